/*
 * Shows the driver's orders from the server's order.getOrderList function, ten at a time, with
 * pull-down refresh and pull-up load-more. Every onResume calls first(): when the stored user info
 * is null or lacks a user name or password, it opens LoginActivity and finishes; otherwise
 * initData shows a load dialog whose onLoad runs refreshTask. refreshTask replaces the list with
 * the first page, and loadMoreTask appends the page starting at list.size(). Both mutate the one
 * list the adapter wraps. The back key and the title bar's left button both switch to the mine tab
 * through AgentUtils.selectTab instead of finishing.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.OrderModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.OrderCenterListAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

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

/**
 * 功能:订单列表显示页面
 */
public class OrderCenterActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {
    /** 订单集合 **/
    private List<OrderModel> list = null;
    /** 初始化网络请求对象 **/
    private AbHttpUtil mAbHttpUtil = null;
    /** 上拉，下拉对象 **/
    private AbPullToRefreshView mAbPullToRefreshView = null;
    /** 加载 对话框 **/
    private AbLoadDialogFragment mDialogFragment = null;
    /** 订单列表适配器 **/
    private OrderCenterListAdapter myListViewAdapter = null;
    /** 转化Gson **/
    private Gson gson = new Gson();
    /** 订单列表集合的显示 **/
    @AbIocView(id=R.id.order_center_lst_order)
    private ListView lstOrder;
    /** 标题栏 **/
    @AbIocView(id=R.id.order_center_title)
    private TitleBar titleBar;
	/**
	 * No data is fetched here; loading starts in onResume, which follows onCreate and runs again
	 * each time the screen returns to the foreground.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_order_center);
		// The layout's root must be a LinearLayout, or this cast throws.
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.order_center_root));
		// The HTTP helper must be ready before onResume triggers the first refreshTask.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//初始化标题栏
		initTitleBar();
	
		// A pull-down calls onHeaderRefresh and then refreshTask; a pull-up calls onFooterLoad and
		// then loadMoreTask.
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.order_center_list_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		//初始化订单列表集合
		list = new ArrayList<>();
		//初始化订单列表的适配器
	    myListViewAdapter = new OrderCenterListAdapter(this,list);
		// The adapter holds the same list object that both requests clear or extend, so they only
		// need to call notifyDataSetChanged.
		lstOrder.setAdapter(myListViewAdapter);
		
	}
	
	/**
	 * 功能:刷新加载数据
	 */
	public void refreshTask(){
		//初始化网络请求对象参数
        AbRequestParams params = new AbRequestParams();
		//设置请求功能
		params.put("fun","order.getOrderList");
		//设置接口版本
		params.put("ver","2_4");
		//初始化业务数据的map
        Map<String,String> map = new HashMap<>();
		//用户id
		map.put("user_id", AgentUtils.getUserId(OrderCenterActivity.this));
		//用户类型 ，司机类型
		map.put("user_type", "2");
		//起始行
		map.put("start_row", "0");
		//每页展示的条数
		map.put("rows_per_page", "10");
		//将业务数据的map加入到请求对象参数
        params.put("dat", map);
		//网络请求
        mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			// The request uses start_row 0 and 10 rows per page, so this handles the first page. A
			// ret of 1 means success, and dat holds one string map per order.
			@Override
			public void onSuccess(int statusCode, String content) {
				
				//进行数据解析
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                
                if (result != null) {
                	
                	if (1 == result.getRet()) {
						// A null or empty dat shows the "no orders" dialog and also clears the
						// list, so orders shown earlier disappear. The return skips only the rest
						// of onSuccess.
						if (result.getDat() == null||result.getDat().isEmpty()) {
							
							DialogUtils.getInstance(OrderCenterActivity.this).createDialog("没有查询到订单", "确定", null);
							list.clear();
							myListViewAdapter.notifyDataSetChanged();
							return;
						}
						// Each dat map becomes an OrderModel with every value passed through
						// AgentUtils.objectToString. Note the key mapping: order_freight is stored
						// through setYunFei, while order_count_price is stored through
						// setOrderFreight.
						list.clear();
						//循环解析data
						for (Map<String,String> map : result.getDat()) {
							
							//初始化订单实体
							OrderModel orderModel = new OrderModel();
							//订单ID
							orderModel.setOrderId(AgentUtils.objectToString(map.get("order_id")));
							//订单状态
							orderModel.setOrderStatus(AgentUtils.objectToString(map.get("order_status")));
							//煤种名称
							orderModel.setCoalName(AgentUtils.objectToString(map.get("coal_name")));
							//订单类型
							orderModel.setOrderType(AgentUtils.objectToString(map.get("order_type")));
							//热值
	                		orderModel.setCaloricity(AgentUtils.objectToString(map.get("caloricity")));
	                		//煤数量
	                		orderModel.setTon(AgentUtils.objectToString(map.get("ton")));
	                		//运费
	                		orderModel.setYunFei(AgentUtils.objectToString(map.get("order_freight")));
	                		//订单费用
	                		orderModel.setOrderFreight(AgentUtils.objectToString(map.get("order_count_price")));
	                		//订单价格
	                		orderModel.setOrderFirsePrice(AgentUtils.objectToString(map.get("order_first_price")));
	                		//单价
	                		orderModel.setOnePrice(AgentUtils.objectToString(map.get("price")));
	                		//煤种ID
	                		orderModel.setCoalId(AgentUtils.objectToString(map.get("coal_id")));
	                		//订单下单时间
	                		orderModel.setOrderTime(AgentUtils.objectToString(map.get("order_time")));
	                		//结算方式
	                		orderModel.setPaymentType(AgentUtils.objectToString(map.get("payment_type")));
	                		//每一个订单实体加入到订单列表集合
	                		list.add(orderModel);
	                	}
                		//更新子项
	                	myListViewAdapter.notifyDataSetChanged();
					}else{
						
					//提示消息	
                	AbToastUtil.showToast(OrderCenterActivity.this, result.getMsg());
					}
                
                }else{
                	//提示数据解析失败
                	AbToastUtil.showToast(OrderCenterActivity.this, "数据解析失败");
                }
			}
			
			// Nothing is needed at start, because the load dialog is already visible.
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				
				// Only statusCode 600 shows the network toast; other failures pass silently and
				// keep the current list.
				if (statusCode == 600) {
					PublicToast.showToast(OrderCenterActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}
			
			// mDialogFragment is the dialog created by the most recent initData; dismissing it
			// here and ending the header state happen after every refresh.
			@Override
			public void onFinish() {
				//取消对话框
				mDialogFragment.dismiss();
				//头部刷新完成
				mAbPullToRefreshView.onHeaderRefreshFinish();
				
			}
		});
		
	}
	
	/**
	 * 功能:加载更多数据
	 */
	public void loadMoreTask(){
		//初始化网络请求对象参数
		AbRequestParams params = new AbRequestParams();
		//设置请求功能
		params.put("fun","order.getOrderList");
		//接口版本
		params.put("ver","2_4");
		//业务数据map
		Map<String, String> map = new HashMap<>();
		//用户id
		map.put("user_id", AgentUtils.getUserId(OrderCenterActivity.this));
		//用户类型， 司机类型
		map.put("user_type", "2");
		//查询的起始行
		map.put("start_row", String.valueOf(list.size()));
		//每页显示的条数
		map.put("rows_per_page", "10");
		//将业务数据的map加入到请求对象参数中
		params.put("dat", map);
		//网络请求
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			
			// start_row is list.size(), so with 20 orders shown the request starts at row 20 and
			// new orders are appended without a clear.
			@Override
			public void onSuccess(int statusCode, String content) {
				
				//进行数据解析
                ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
                
                if (result != null) {
                	
                	if (1 == result.getRet()) {
						// Unlike a refresh, an empty page keeps the current list and only shows
						// the "no more orders" dialog.
						if (result.getDat() == null||result.getDat().isEmpty()) {
							
							DialogUtils.getInstance(OrderCenterActivity.this).createDialog("没有更多订单", "确定", null);
							
							return;
						}
						
						//循环解析data
						for (Map<String,String> map : result.getDat()) {
							
							//初始化订单实体
							OrderModel orderModel = new OrderModel();
							//订单ID
							orderModel.setOrderId(AgentUtils.objectToString(map.get("order_id")));
							//订单状态
							orderModel.setOrderStatus(AgentUtils.objectToString(map.get("order_status")));
							//煤种名称
							orderModel.setCoalName(AgentUtils.objectToString(map.get("coal_name")));
							//热值
	                		orderModel.setCaloricity(AgentUtils.objectToString(map.get("caloricity")));
	                		//煤数量
	                		orderModel.setTon(AgentUtils.objectToString(map.get("ton")));
	                		//运费
	                		orderModel.setYunFei(AgentUtils.objectToString(map.get("order_freight")));
	                		//订单费用
	                		orderModel.setOrderFreight(AgentUtils.objectToString(map.get("order_count_price")));
	                		//订单价格
	                		orderModel.setOrderFirsePrice(AgentUtils.objectToString(map.get("order_first_price")));
	                		//单价
	                		orderModel.setOnePrice(AgentUtils.objectToString(map.get("price")));
	                		//煤种ID
	                		orderModel.setCoalId(AgentUtils.objectToString(map.get("coal_id")));
	                		// As in a refresh, order_type is read so appended orders have their
	                		// order type set.
	                		orderModel.setOrderType(AgentUtils.objectToString(map.get("order_type")));
	                		// Order time and payment type are copied the same way as in
	                		// refreshTask.
	                		orderModel.setOrderTime(AgentUtils.objectToString(map.get("order_time")));
	                		orderModel.setPaymentType(AgentUtils.objectToString(map.get("payment_type")));
	                		//每一个订单实体加入到订单列表集合
	                		list.add(orderModel);
	                	}
                		//更新数据
	                	myListViewAdapter.notifyDataSetChanged();
					}else{
						
					//提示消息	
                	AbToastUtil.showToast(OrderCenterActivity.this, result.getMsg());
					}
                
                }else{
                	//提示数据解析失败
                	AbToastUtil.showToast(OrderCenterActivity.this, "数据解析失败");
                }
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				
				// As with a refresh, only statusCode 600 leads to a toast.
				if (statusCode == 600) {
					
					PublicToast.showToast(OrderCenterActivity.this, "请检查您的网络连接是否可用", 1);
				}
				
			}
			
			// This ends the footer state and calls dismiss on the dialog from the last initData.
			@Override
			public void onFinish() {
				//取消对话框
				mDialogFragment.dismiss();
				//尾部刷新完成
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		
		// A pull-up fetches the page after the rows already loaded.
		loadMoreTask();
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down reloads from row 0 and replaces the list.
		refreshTask();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
		// Running first() here repeats the login check and reloads page one each time the screen
		// resumes, for example after returning from another screen.
		first();
    }
	
	public void first() {
        UserInfoModel userInfo = AgentUtils.getUserInfo(this);
        // A null user info, or an empty user name or password, counts as logged out.
        if (userInfo == null || AbStrUtil.isEmpty(userInfo.getUserName()) || AbStrUtil.isEmpty(userInfo.getPassword())) {
            Intent intent = new Intent(this, LoginActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task is brought
            // forward, and the activities above it are cleared, rather than a new instance being
            // stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The intent's action carries this activity's class name to LoginActivity.
            intent.setAction(OrderCenterActivity.class.getName());
            this.startActivity(intent);
            // Finishing removes this screen, so it is not left behind the login screen.
            this.finish();
        } else {
            // Only a logged-in user reaches the dialog and the first-page request.
            initData();
        }


    }
	
	@Override
    public void onPause() {
        // Nothing is paused here beyond the base class's own handling.
        super.onPause();
       
    }
	/**
	 * Each call shows a new load dialog and replaces mDialogFragment, which the onFinish callbacks
	 * later dismiss.
	 */
	private void initData() {
        //显示正在加载的动画
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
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
        // The BaseActivity title bar is hidden in favour of the layout's TitleBar.
        this.getTitleBar().setVisibility(View.GONE);
        titleBar.getTxtTitle().setText("我的订单");
        titleBar.getTxtBtnLeft().setText("返回");
        titleBar.getBtnLeft().setVisibility(View.VISIBLE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The left button switches to the mine tab rather than closing this activity.
            	AgentUtils.selectTab(OrderCenterActivity.this, AgentConstants.TAB_ID_MINE);
            }
        });
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	
    	boolean flag = false;
    	// Only the key-down event is intercepted; key-up events of every key fall through to the
    	// super call.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		int keyCode = event.getKeyCode();
    		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// On back key down the app switches to the mine tab, and the event is not passed
				// to super, so the default handling of that down event does not run.
				AgentUtils.selectTab(OrderCenterActivity.this, AgentConstants.TAB_ID_MINE);
				return flag;

			default:
				break;
			}
    	}
    	// All other keys, and all non-down events, get the normal dispatch.
    	return 	super.dispatchKeyEvent(event);
    }
}
