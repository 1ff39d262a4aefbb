/*
 * Shows the logistics records for the order whose id arrives in the "transfer_key" extra, ten rows
 * per request. onCreate shows a load dialog whose onLoad runs refreshTask. A pull-down refresh
 * reloads the list from row 0, and a pull-up appends rows starting at the current list size. Both
 * handlers write into listItem, which the adapter displays, and then call notifyDataSetChanged.
 * The title back button and the hardware back key both reopen OrderInfoActivity with the same
 * order id and finish this screen. A RESULT_OK return marks the matching record as evaluated.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.LogisticsModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.LogisticsListAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流跟踪页面
 * 
 * 
 */
public class LogisticsListActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	@AbIocView(id = R.id.logistics_list_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.logistics_list_list)
	private ListView list;
	
	/**
	 * Replaced in onCreate by the intent extra, which is null when "transfer_key" is absent.
	 */
	private String orderId = "";
	
	// 数据
	private List<LogisticsModel> listItem = null;

	// 下拉刷新组件
	private AbPullToRefreshView mAbPullToRefreshView = null;

	// 网络请求
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();

	private LogisticsListAdapter myListViewAdapter = null;
	
	private AbLoadDialogFragment mDialogFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_logistics_list);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.logistics_list_root));
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		orderId = getIntent().getStringExtra("transfer_key");

		initTitleBar();
		
		initData();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.logistics_list_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// The adapter shows this very list instance, and both request handlers mutate it, so it
		// must not be reassigned.
		listItem = new ArrayList<LogisticsModel>();
		myListViewAdapter = new LogisticsListAdapter(this, listItem,orderId);
		list.setAdapter(myListViewAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initData(){
		// The first fetch starts from the dialog's onLoad callback, not directly from onCreate.
		mDialogFragment = AbDialogUtil.showLoadDialog(LogisticsListActivity.this,R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	// 下拉刷新
	public void refreshTask() {
		AbRequestParams params=new AbRequestParams();
		params.put("fun", "buy.getLogistics");
		params.put("ver", "2_4");
		
		Map<String,String> map =new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("order_id", orderId);
		// Always the first page: offset 0, size 10.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),params,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if(result != null){
					if(1 == result.getRet()){
						// The list is cleared only when ret is 1, so a failed refresh keeps the
						// rows already shown.
						listItem.clear();
						for(Map<String,String> map : result.getDat()){
							LogisticsModel logisticsModel = new LogisticsModel();
							// Unlike loadMoreTask, these values are stored as returned, without
							// going through AgentUtils.objectToString.
							logisticsModel.setTransId(map.get("trans_id"));
							logisticsModel.setTransStatus(map.get("trans_status"));
							logisticsModel.setTransTime(map.get("trans_time"));
							logisticsModel.setFreezeTime(map.get("freeze_time"));
							logisticsModel.setLicenseNumber(map.get("license_number"));
							logisticsModel.setIsEvaluation(map.get("is_evaluation"));
							listItem.add(logisticsModel);
						}
						
						myListViewAdapter.notifyDataSetChanged();
					}else{
						AbToastUtil.showToast(LogisticsListActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(LogisticsListActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {

			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Only status 600 shows the network toast; other failures are silent.
				if(600 == statusCode){
					PublicToast.showToast(LogisticsListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}
			@Override
			public void onFinish() {
				// Runs after every refresh, including pull-downs, and ends both the header and
				// footer animations.
				mDialogFragment.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
		    }
		});
	}

	public void loadMoreTask() {
		AbRequestParams params=new AbRequestParams();
		params.put("fun", "buy.getLogistics");
		params.put("ver", "2_4");
		
		Map<String,String> map =new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("order_id", orderId);
		// The offset is the current row count: with 10 rows loaded, start_row is "10" and the next
		// ten rows are appended.
		map.put("start_row", String.valueOf(listItem.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),params,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if(result != null){
					if(1 == result.getRet()){
						for(Map<String,String> map : result.getDat()){
							LogisticsModel logisticsModel = new LogisticsModel();
							logisticsModel.setTransId(AgentUtils.objectToString(map.get("trans_id")));
							logisticsModel.setTransStatus(AgentUtils.objectToString(map.get("trans_status")));
							logisticsModel.setTransTime(AgentUtils.objectToString(map.get("trans_time")));
							logisticsModel.setFreezeTime(AgentUtils.objectToString(map.get("freeze_time")));
							logisticsModel.setLicenseNumber(AgentUtils.objectToString(map.get("license_number")));
							logisticsModel.setIsEvaluation(AgentUtils.objectToString(map.get("is_evaluation")));
							listItem.add(logisticsModel);
						}
						
						myListViewAdapter.notifyDataSetChanged();
					}else{
						AbToastUtil.showToast(LogisticsListActivity.this, result.getMsg());
					}
				}else{
					AbToastUtil.showToast(LogisticsListActivity.this, "数据解析失败");
				}
			}
			
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if(600 == statusCode){
					PublicToast.showToast(LogisticsListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}
			@Override
			public void onFinish() {
				// Dismisses the initial dialog again and stops only the footer animation, since
				// this path starts only from a pull-up.
				mDialogFragment.dismiss();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	
	private void initTitleBar(){
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("物流信息");
		
		// Goes back by starting the order detail screen with the same order id rather than
		// returning to an earlier activity.
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LogisticsListActivity.this, OrderInfoActivity.class);
				intent.putExtra("transfer_key",orderId);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override 
    public boolean dispatchKeyEvent(KeyEvent event) { 
        // Back is handled on key down, before the key reaches onKeyDown. It returns false without
        // passing this event to super.
        if(event.getAction()==KeyEvent.ACTION_DOWN){ 
            switch(event.getKeyCode()){ 
                case KeyEvent.KEYCODE_BACK: // 返回订单详情
                	Intent intent = new Intent();
    				intent.setClass(LogisticsListActivity.this, OrderInfoActivity.class);
    				intent.putExtra("transfer_key",orderId);
    				startActivity(intent);
    				finish();
                	return false;
            } 
        } 

        return super.dispatchKeyEvent(event); 
       } 

	/**
	 * 底部加载监听器
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	/**
	 * 头部刷新监听器
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode only, so a RESULT_OK from any launched activity reaches this
		// branch.
		switch (resultCode) {
		case RESULT_OK: {
			String transId = data.getStringExtra("transId");
			for(LogisticsModel logisticsModel : listItem){
				// Every row whose transId matches is set to evaluated with status "124". A null
				// extra matches no row.
				if(logisticsModel.getTransId().equals(transId)){
					logisticsModel.setIsEvaluation("1");
					logisticsModel.setTransStatus("124");
					myListViewAdapter.notifyDataSetChanged();
				}
			}
		}
			break;
		default:
			break;
		}
	}
}
