/*
 * Shows a driver's transport orders as a list that pages through the server's waybill list ten
 * rows at a time, with pull-down refresh and pull-up load-more. Each onResume checks the stored
 * login; if the login is missing it opens the login screen and finishes, and otherwise initData
 * shows a load dialog whose onLoad callback runs the first refresh. refreshTask replaces the
 * shared list with the first page, and loadMoreTask appends the page that starts at the current
 * list size. Both notify the one adapter bound in onCreate, and both dismiss the dialog set by
 * initData when they finish. The back key and the title's left button both switch to the mine tab.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.TransOrderCenterListAdapter;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransOrderCenterActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	
	//运单信息列表
	@AbIocView(id = R.id.order_center_lst_order)
	private ListView lstOrder;
	
	@AbIocView(id = R.id.order_center_title)
	private TitleBar titleBar;
	
	/**
	 * Shared by the adapter and both request callbacks, so the list object must never be
	 * reassigned. Its size doubles as the next page's start row, so clearing it on refresh
	 * restarts paging at zero.
	 */
	private List<TransOrderModel> list = null;
	//下拉刷新
	private AbPullToRefreshView mAbPullToRefreshView = null;
	//http
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * One Gson instance is reused to parse every response from both requests.
	 */
	private Gson gson = new Gson();
	//对话框1
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Wraps the same list instance, so the callbacks only mutate the list and call
	 * notifyDataSetChanged to update the screen.
	 */
	private TransOrderCenterListAdapter myListViewAdapter = null;
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_trans_order_center);
		
		//调整布局
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.order_center_root));
		
		//获取实例
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		//初始化控件
		initTitleBar();
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.order_list_ptrv);
		// Routes pull-down to onHeaderRefresh and pull-up to onFooterLoad, which start refreshTask
		// and loadMoreTask.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		// Created before the adapter because the adapter is built around this exact list.
		list = new ArrayList<TransOrderModel>();
		myListViewAdapter = new TransOrderCenterListAdapter(this,list);
		lstOrder.setAdapter(myListViewAdapter);
		
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshTask(){
		
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "waybill.getWaybillList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// The start row is fixed at 0, so a refresh always asks for the first page whatever was
		// loaded before.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		
		// The post runs asynchronously, and the list is only touched inside these callbacks once
		// the response arrives.
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// Gson returns null for an empty body, and malformed JSON is treated as null too,
				// so both fall through to the parse-failure toast below.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					// Only ret equal to 1 is handled as success; any other value shows the
					// server's msg text as a toast.
					if (1 == result.getRet()) {
						//清空数据
						if (result.getDat()!= null && !result.getDat().isEmpty()) {
							// Clearing happens only once a non-empty page has arrived, so a failed
							// or unparsable refresh leaves the old rows on screen.
							list.clear();
							for (Map<String, Object> map : result.getDat()) {
								// Copies each row map into a model: numeric fields go through
								// objectToInt, the rest through objectToString, and is_lock
								// becomes the lock status.
								TransOrderModel orderModel  = new TransOrderModel();
								orderModel.setTransId(AgentUtils.objectToString(map.get("trans_id")));
								orderModel.setTransStatus(AgentUtils.objectToString(map.get("trans_status")));
								orderModel.setTransTime(AgentUtils.objectToString(map.get("trans_time")));
								orderModel.setFreezeTime(AgentUtils.objectToString(map.get("freeze_time")));
								orderModel.setFromAdds(AgentUtils.objectToString(map.get("from_adds")));
								orderModel.setToAdds(AgentUtils.objectToString(map.get("to_adds")));
								orderModel.setDistance(AgentUtils.objectToString(map.get("distance")));
								orderModel.setTon(AgentUtils.objectToInt(map.get("ton")));
								orderModel.setFreight(AgentUtils.objectToInt(map.get("freight")));
								orderModel.setAllowanceType(AgentUtils.objectToInt(map.get("allowance_type")));
								orderModel.setAllowance(AgentUtils.objectToInt(map.get("allowance")));
								orderModel.setTransDate(AgentUtils.objectToString(map.get("trans_date")));
								orderModel.setLockStatus(AgentUtils.objectToInt(map.get("is_lock")));
								orderModel.setCaloricity(AgentUtils.objectToInt(map.get("caloricity")));
								orderModel.setCoaltype(AgentUtils.objectToString(map.get("coal_type_id")));
								
								list.add(orderModel);
							}
							myListViewAdapter.notifyDataSetChanged();
						}else {
							// An empty first page shows a dialog and also empties the list, so
							// stale rows are not kept.
							DialogUtils.getInstance(TransOrderCenterActivity.this).createDialog("没有查询到运单", "确定", null);
							list.clear();
							myListViewAdapter.notifyDataSetChanged();
						}
					} else {
						AbToastUtil.showToast(TransOrderCenterActivity.this, result.getMsg());
						
					}
				}else {
					AbToastUtil.showToast(TransOrderCenterActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 produces the network toast; any other failure shows nothing, and
				// onFinish still runs.
				if (statusCode == 600) {
					PublicToast.showToast(TransOrderCenterActivity.this,"请检查您的网络连接是否可用",Toast.LENGTH_LONG);
				} 
			}

			// Runs after success or failure. It relies on mDialogFragment having been set by
			// initData and stops the header spinner.
			@Override
			public void onFinish() {
				//隐藏对话框
				mDialogFragment.dismiss();
				//业务最后一定要调用这个隐藏当前控件
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
		
	}
	
	/**
	 * 加载更多
	 */
	public void loadMoreTask(){
	
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "waybill.getWaybillList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// Paging continues from the rows already held. With 10 rows loaded and another 10
		// appended, the next call sends start_row "20"; after a refresh that returned 7 rows, it
		// sends "7".
		map.put("start_row", String.valueOf(list.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						//追加数据
						if (result.getDat()!= null && !result.getDat().isEmpty()) {
							
							for (Map<String, Object> map : result.getDat()) {
								TransOrderModel orderModel  = new TransOrderModel();
								orderModel.setTransId(AgentUtils.objectToString(map.get("trans_id")));
								orderModel.setTransStatus(AgentUtils.objectToString(map.get("trans_status")));
								orderModel.setTransTime(AgentUtils.objectToString(map.get("trans_time")));
								orderModel.setFreezeTime(AgentUtils.objectToString(map.get("freeze_time")));
								orderModel.setFromAdds(AgentUtils.objectToString(map.get("from_adds")));
								orderModel.setToAdds(AgentUtils.objectToString(map.get("to_adds")));
								orderModel.setDistance(AgentUtils.objectToString(map.get("distance")));
								orderModel.setTon(AgentUtils.objectToInt(map.get("ton")));
								orderModel.setFreight(AgentUtils.objectToInt(map.get("freight")));
								orderModel.setAllowanceType(AgentUtils.objectToInt(map.get("allowance_type")));
								orderModel.setAllowance(AgentUtils.objectToInt(map.get("allowance")));
								orderModel.setTransDate(AgentUtils.objectToString(map.get("trans_date")));
								orderModel.setLockStatus(AgentUtils.objectToInt(map.get("is_lock")));
								orderModel.setCaloricity(AgentUtils.objectToInt(map.get("caloricity")));
								orderModel.setCoaltype(AgentUtils.objectToString(map.get("coal_type_id")));
								
								// Appends without clearing, so rows already shown keep their
								// positions.
								list.add(orderModel);
							}
							myListViewAdapter.notifyDataSetChanged();
						}else {
							// An empty page only shows the no-more dialog and leaves the list
							// unchanged.
							DialogUtils.getInstance(TransOrderCenterActivity.this).createDialog("没有更多运单", "确定", null);
						}
					} else {
						AbToastUtil.showToast(TransOrderCenterActivity.this, result.getMsg());
						
					}
				}else {
					AbToastUtil.showToast(TransOrderCenterActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					PublicToast.showToast(TransOrderCenterActivity.this,"请检查您的网络连接是否可用",Toast.LENGTH_LONG);
				} 
			}

			@Override
			public void onFinish() {
				//隐藏对话框
				mDialogFragment.dismiss();
				//业务最后一定要调用这个隐藏当前控件
				mAbPullToRefreshView.onFooterLoadFinish();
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
	protected void onResume() {
		super.onResume();
		//判断用户是否登录
		UserInfoModel userInfo = AgentUtils.getUserInfo(this);
		// Treats a missing user record, an empty user name or an empty password as logged out.
		if (userInfo == null || AbStrUtil.isEmpty(userInfo.getUserName()) 
				|| AbStrUtil.isEmpty(userInfo.getPassword())) {
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a login activity already in the task instead of
			// stacking a new one. The action carries PersonalCenterActivity's class name.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);//该组件的执行方式
			intent.setAction(PersonalCenterActivity.class.getName());
			startActivity(intent);//启动用于显示该意图的 Activity
			// Finishing here means initData never runs for a logged-out user.
			finish();//结束当前的 activity
		}else{
			// Runs on every resume, so coming back to this screen reloads the first page and
			// resets paging.
			initData();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initData() {
		// A new dialog replaces the stored reference on each resume. Its onLoad callback starts
		// the refresh, whose onFinish then dismisses that dialog.
		mDialogFragment = AbDialogUtil.showLoadDialog(TransOrderCenterActivity.this, R.drawable.ic_load,"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Hides the base activity's title bar in favour of the one in this layout.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("运输订单");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button leaves by switching tabs rather than finishing the activity.
				AgentUtils.selectTab(TransOrderCenterActivity.this, AgentConstants.TAB_ID_MINE);
			}
		});
	}
	
	/**
	 * 监听返回事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		boolean result;
		//只监听一种事件
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			AgentUtils.selectTab(this, AgentConstants.TAB_ID_MINE);
			// Returning false without calling super keeps this down event away from the default
			// back handling, so the tab switch replaces it.
			result = false;
		}
		else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
}
