/*
 * Shows the transport routes of one province, taken from the ProvinceModel in the launching
 * intent, as a paged pull-to-refresh list. On start a load dialog is shown, and its load callback
 * runs refreshTask, which posts the trans.getRouteProList request and replaces the list from row
 * 0. Pulling down repeats that refresh, and pulling up runs loadMoreTask, which appends the next
 * page starting at the current list size. Both requests finish by dismissing the shared load
 * dialog and ending the matching pull gesture. The title bar's right button opens a popup menu
 * that either asks for a destination city or opens the user's own routes, sending the user to
 * login first when no credentials are stored.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ProvinceModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.TransListAdapter;
import cn.com.valnolia.coaldriver.widget.TransListTitltPopAdapter;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.model.AbMenuItem;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	
	private ListView mListView = null;
	
	/**
	 * Backing list shared with mTransListAdapter; both request callbacks change it in place and
	 * then call notifyDataSetChanged, so the list object must never be replaced.
	 */
	private List<TransOrderModel> mOrderModeList = null;
	
	private TransListAdapter mTransListAdapter = null;
	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	
	private AbLoadDialogFragment mDialogFragment = null;
	
	private AbHttpUtil mAbHttpUtil = null;
	
	@AbIocView(id = R.id.trans_list_title)
	private TitleBar titleBar;
	
	private ListView popListView;
	
	private PopupWindow popupWindow;
	
	private ProvinceModel provinceModel;
	
	private List<AbMenuItem> list;
	
    private Gson gson = new Gson();
    
    /**
     * Last destination city submitted in the search dialog; it prefills the dialog the next time
     * it opens during this activity's life.
     */
    private String fromAdd = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_trans_list);
		//得到布局最外层的layout
		LinearLayout root = (LinearLayout)findViewById(R.id.trans_list_root);
		AbViewUtil.scaleContentView(root);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		// The province must be present before initTitleBar and the requests run, since its name
		// and id are read from it.
		provinceModel = (ProvinceModel)getIntent().getSerializableExtra("transfer_key");
		
		initTitleBar();
		
	    mAbPullToRefreshView = (AbPullToRefreshView) this.findViewById(R.id.trans_list_ptrv_coal);
	    mListView = (ListView) this.findViewById(R.id.trans_list_lst);
	    mAbPullToRefreshView.setOnHeaderRefreshListener(this);
	    mAbPullToRefreshView.setOnFooterLoadListener(this);
	    mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
	    mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
	    
	    mOrderModeList = new ArrayList<TransOrderModel>();
	    
	    mTransListAdapter = new TransListAdapter(this, mOrderModeList);
	    mListView.setAdapter(mTransListAdapter);
	    
	    //加载停止滚动暂停加载图片，否则会因为滚动频繁而造成卡顿。
	    mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true));
	    
	    //初始化数据
	    initData();
	}
	
	private void initTitleBar() {
		// The base activity's own title bar is hidden, and the layout's TitleBar bound by the
		// annotation above is used instead.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText(provinceModel.getProvinceName());
		
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		titleBar.getBtnRight().setVisibility(View.VISIBLE);
		titleBar.getBtnRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup view, menu list and adapter are rebuilt on every tap, so the menu
				// always has exactly the two entries added below.
				View popView = mInflater.inflate(R.layout.item_trans_title_list, null);
				popListView = (ListView)popView.findViewById(R.id.item_trans_title_list_lst);
				//布局根节点
				LinearLayout root = (LinearLayout)popView.findViewById(R.id.item_trans_title_list_root);
				AbViewUtil.scaleContentView(root);
				popListView.setSelector(new ColorDrawable(0));
				
				list = new ArrayList<AbMenuItem>();
				AbMenuItem item = new AbMenuItem();
				item.setText("搜索路线");
				item.setIconId(R.drawable.trans_list_search);
				list.add(item);
				item = new AbMenuItem();
				item.setText("我的路线");
				item.setIconId(R.drawable.trans_list_my);
				list.add(item);
				TransListTitltPopAdapter mListPopAdapter = new TransListTitltPopAdapter(TransListActivity.this, list);
				popListView.setAdapter(mListPopAdapter);
				popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						UserInfoModel userInfoModel;
						// The position maps to the order of the items added to list: 0 is route
						// search and 1 is the user's own routes.
						switch(arg2){
							case 0:  
								transSearch();
								break;
							case 1:
								userInfoModel = AgentUtils.getUserInfo(TransListActivity.this);
								// The user counts as logged in only when stored user info exists
								// with both a non-empty user name and a non-empty password.
								if(userInfoModel != null && !AbStrUtil.isEmpty(userInfoModel.getUserName()) && !AbStrUtil.isEmpty(userInfoModel.getPassword())){
									Intent mIntent = new Intent(TransListActivity.this, TransListSearchActivity.class);
									mIntent.putExtra("type", AgentConstants.MY_TRANS);
							        startActivity(mIntent);
								}else{
									Intent mIntent = new Intent(TransListActivity.this, LoginActivity.class);
									// If a LoginActivity is already in the task, CLEAR_TOP removes
									// the activities above it and SINGLE_TOP hands this intent to
									// that instance; the action is set to this activity's class
									// name.
									mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
									mIntent.setAction(TransListActivity.class.getName());
									startActivity(mIntent);
								}
								break;
						}
						// The popup is dismissed whichever entry was chosen, after the next screen
						// or dialog has been started.
						hideWindow();
					}
				});
				showWindow(titleBar, popView, true);
			}
		});
	}
	
	public void transSearch(){
		//自定义布局
		View viewCoal = getLayoutInflater().inflate(R.layout.item_weather_coal_dialog, null);
		//得到最外层的layout
		LinearLayout rootLinearLayout = (LinearLayout)viewCoal.findViewById(R.id.item_weather_coal_root);
		//自动缩放
		AbViewUtil.scaleContentView(rootLinearLayout);
		final EditText edtCoalMin = (EditText)viewCoal.findViewById(R.id.item_weather_coal_edt_count);
		Button btnCommit = (Button)viewCoal.findViewById(R.id.item_weather_coal_btn_commit);
		Button btnNo = (Button)viewCoal.findViewById(R.id.item_weather_coal_btn_no);
		
		// The dialog is built before show so that setView can attach the custom layout with zero
		// padding on all four sides.
		AlertDialog.Builder builder = new AlertDialog.Builder(TransListActivity.this,R.style.dialog);
		edtCoalMin.setHint("请输入目的城市");
		final AlertDialog ad = builder.create();
		ad.setView(viewCoal, 0, 0, 0, 0);
		ad.show();
		
		edtCoalMin.setText(fromAdd);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The entered text is stored before the search starts, so cancelling the next
				// dialog still keeps it as the prefill.
				fromAdd = edtCoalMin.getText().toString();
				//进入路线查询
				Intent intent = new Intent(TransListActivity.this, TransListSearchActivity.class);
				intent.putExtra("fromAdd", fromAdd);
				intent.putExtra("type", AgentConstants.SEARCH_TRANS);
				startActivity(intent); 
				ad.dismiss();
			}
		});
		
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	
	/**
	 * 下拉刷新 
	 */
	public void refreshTask(){
    	AbRequestParams params = new AbRequestParams();
    	String url = "";
        params.put("fun", "trans.getRouteProList");
        params.put("ver", "2_4");

        Map<String, String> dataMap = new HashMap<String, String>();
        // The same user, user type and page size are sent by loadMoreTask; only start_row differs
        // between the two requests.
        dataMap.put("user_id", AgentUtils.getUserId(this));
        dataMap.put("user_type", "2");
        dataMap.put("province_id", provinceModel.getId());
        // A refresh always asks for the first page, rows 0 to 9.
        dataMap.put("start_row", "0");
        dataMap.put("rows_per_page", "10");
        params.put("dat", dataMap);
        url = AgentUtils.getServerUrl(getApplicationContext());
        // The callbacks run after the request returns, so the list is only touched in onSuccess
        // and the spinners only stop in onFinish.
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject resultModel = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if(resultModel != null){
					if(1 == resultModel.getRet()){
						//刷新
						if(null != resultModel.getDat() && !resultModel.getDat().isEmpty()){
							mOrderModeList.clear();
							for(Map<String,Object> routemap:resultModel.getDat()){
								TransOrderModel model = new TransOrderModel();
								model.setRouteId(AgentUtils.objectToString(routemap.get("route_id")));
								
								// The image URL is built only when route_img is non-empty, by
								// prefixing the resource server base URL; otherwise the model's
								// image stays unset.
								if(!AbStrUtil.isEmpty(AgentUtils.objectToString(routemap.get("route_img")))){
									model.setRouteImg(AgentUtils.getResourceUrl(getApplicationContext()) + AgentUtils.objectToString(routemap.get("route_img")));
								}
								
								model.setAddressFrom(AgentUtils.objectToString(routemap.get("address_from")));
								model.setAddressEnd(AgentUtils.objectToString(routemap.get("address_end")));
								model.setIsAttention(AgentUtils.objectToString(routemap.get("is_attention")));
								model.setTransNum(AgentUtils.objectToString(routemap.get("trans_num")));
								mOrderModeList.add(model);
							}
							mTransListAdapter.notifyDataSetChanged();
						}else{
							// An empty result clears the list as well, so rows from an earlier
							// refresh are not left showing.
							DialogUtils.getInstance(TransListActivity.this).createDialog("没有查询到路线", "", null);
							mOrderModeList.clear();
							mTransListAdapter.notifyDataSetChanged();
							
						}
					}else{
						AbToastUtil.showToast(TransListActivity.this, resultModel.getMsg());
					}
				}else{
					AbToastUtil.showToast(TransListActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Only status 600 produces a toast; other failures show nothing apart from the
				// spinners stopping in onFinish.
				if(statusCode == 600){
					PublicToast.showToast(TransListActivity.this,"请检查您的网络连接是否可用",1);
				}
			}
			
			@Override
			public void onFinish() {
				// The load dialog is dismissed on every finish, including refreshes started by
				// pulling down after the first load.
				mDialogFragment.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
	}
	
	/**
	 * 上拉加载
	 */
	public void loadMoreTask(){
		AbRequestParams params = new AbRequestParams();
        params.put("fun", "trans.getRouteProList");
        params.put("ver", "2_4");

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("user_id", AgentUtils.getUserId(this));
        dataMap.put("user_type", "2");
        // The offset is the current row count: with 10 rows loaded, the next request starts at row
        // 10 and asks for rows 10 to 19.
        dataMap.put("start_row", String.valueOf(mOrderModeList.size()));
        dataMap.put("rows_per_page", "10");
        dataMap.put("province_id", provinceModel.getId());
        params.put("dat", dataMap);
        String url = AgentUtils.getServerUrl(getApplicationContext());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject resultModel = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if(resultModel != null){
					if(1 == resultModel.getRet()){
						//加载更多
						if(null != resultModel.getDat() && !resultModel.getDat().isEmpty()){
							for(Map<String,Object> routemap:resultModel.getDat()){
								TransOrderModel model = new TransOrderModel();
								model.setRouteId(AgentUtils.objectToString(routemap.get("route_id")));
								
								if(!AbStrUtil.isEmpty(AgentUtils.objectToString(routemap.get("route_img")))){
									model.setRouteImg(AgentUtils.getResourceUrl(getApplicationContext()) + AgentUtils.objectToString(routemap.get("route_img")));
								}
								
								model.setAddressFrom(AgentUtils.objectToString(routemap.get("address_from")));
								model.setAddressEnd(AgentUtils.objectToString(routemap.get("address_end")));
								model.setIsAttention(AgentUtils.objectToString(routemap.get("is_attention")));
								model.setTransNum(AgentUtils.objectToString(routemap.get("trans_num")));
								mOrderModeList.add(model);
							}
							mTransListAdapter.notifyDataSetChanged();
						}else{
							DialogUtils.getInstance(TransListActivity.this).createDialog("没有更多路线", "", null);
						}
					}else{
						AbToastUtil.showToast(TransListActivity.this, resultModel.getMsg());
					}
				}else{
					AbToastUtil.showToast(TransListActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if(statusCode == 600){
					PublicToast.showToast(TransListActivity.this,"请检查您的网络连接是否可用",1);
				}
			}
			
			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Ends the footer gesture rather than the header one, so the pull-up spinner
				// stops.
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	
	/**
	 * 加载数据
	 */
    private void initData() {
    	//显示进度框
    	mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
    	// The first refresh starts from the load dialog's load callback, so mDialogFragment is
    	// already assigned when a request's onFinish dismisses it.
    	mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
    	
    }

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}

	@Override
	public void onPause() {
        super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key down by finishing at once; returning false keeps the event from
		// being dispatched further.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				finish();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 从控件底部弹出PopupWindow
	 * @param parentV 弹出位置所依附的view
	 * @param view 自定义的View
	 */
	public void showWindow(View parentV, View view, boolean matchWidthMode) {
		
		// The popup view is measured before it is shown, so its measured width can be compared
		// with the anchor's width.
		AbViewUtil.measureView(view);
		
		//调整位置
		int popupWidth = view.getMeasuredWidth();
		
		int x = 0;
		int y = 0;
		// A popup wider than the anchor falls back to full width with no x offset; otherwise it is
		// right-aligned 2 pixels from the anchor's right edge, for example anchor 720 and popup
		// 300 give x = 418.
		if(view.getMeasuredWidth()  > parentV.getMeasuredWidth()){
			matchWidthMode = false;
		}else{
			x = (parentV.getMeasuredWidth() - view.getMeasuredWidth())-20;
			x = parentV.getMeasuredWidth()-view.getMeasuredWidth()-2;
			
		}
		// In match mode the window keeps the popup's measured width; otherwise it spans the parent
		// width with wrapped height.
		if(matchWidthMode){
			popupWindow = new PopupWindow(view,popupWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}else{
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);	
		}
		
		//设置PopupWindow外部可点击
		popupWindow.setFocusable(true);
		// Focus, outside touch and a background drawable together let a touch outside the popup
		// dismiss it.
		popupWindow.setOutsideTouchable(true); 
		
		// 设置弹出窗体可点击
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

		// The popup appears below the title bar at the computed x offset; y stays 0.
		popupWindow.showAsDropDown(parentV,x,y);
				
	}
	
	/**
	 * 隐藏PopupWindow
	 */
	public void hideWindow() {
		// The null check covers a call made before any popup has been created.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
}
