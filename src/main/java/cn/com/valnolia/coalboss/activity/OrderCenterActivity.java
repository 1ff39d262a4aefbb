/*
 * Lists the current user's coal orders in a pull-to-refresh list, ten rows per request. Every
 * resume runs first(), which checks the saved login info. If a user name and password are stored,
 * it opens a load dialog whose onLoad callback calls refreshTask; otherwise it sends the user to
 * LoginActivity and finishes. refreshTask replaces the shared list from row 0, and loadMoreTask,
 * fired by the footer pull, appends rows starting at the current list size; the adapter reads that
 * same list. The back key and the left title button both switch to the home tab instead of passing
 * the event on.
 */
package cn.com.valnolia.coalboss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coalboss.widget.OrderCenterListAdapter;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.activity.LoginActivity;
import cn.com.valnolia.coaldriver.model.OrderModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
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
 * 订单中心
 * 
 */
public class OrderCenterActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	@AbIocView(id = R.id.order_center_lst_order)
	private ListView lstOrder;

	@AbIocView(id = R.id.order_center_title)
	private TitleBar titleBar;

	/**
	 * Shared with the adapter. refreshTask replaces its contents, loadMoreTask appends to it, and
	 * its size is the next start_row.
	 */
	private List<OrderModel> list = null;

	private AbHttpUtil mAbHttpUtil = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;

	/**
	 * Created only when first() finds login info. Both requests dismiss it in onFinish.
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	private OrderCenterListAdapter myListViewAdapter = null;

	private Gson gson = new Gson();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_order_center);
		AbViewUtil
				.scaleContentView((LinearLayout) findViewById(R.id.order_center_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();

		mAbPullToRefreshView = (AbPullToRefreshView) this
				.findViewById(R.id.order_center_list_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		list = new ArrayList<OrderModel>();
		// The adapter holds this exact list, which is why every update changes list in place and
		// then calls notifyDataSetChanged.
		myListViewAdapter = new OrderCenterListAdapter(this, list);
		lstOrder.setAdapter(myListViewAdapter);
	}

	/**
	 * 刷新事件(下拉刷新完成,请在完成后执行mAbPullToRefreshView.onHeaderRefreshFinish())
	 */
	public void refreshTask() {

		AbRequestParams params = new AbRequestParams();
		params.put("fun", "order.getOrderList");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// Always rows 0 to 9. Only user_id and user_type identify whose orders are listed.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");

		params.put("dat", map);

		mAbHttpUtil
				.post(AgentUtils.getServerUrl(getApplicationContext()), params,
						new AbStringHttpResponseListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode, String content) {
								ResultModelForString result = AgentUtils.fromJson(gson,
										content, ResultModelForString.class);
								if (result != null) {
									// ret == 1 is the only success value. Other values show the
									// server's msg and keep the current rows.
									if (1 == result.getRet()) {

										// The list is cleared only inside this non-empty branch,
										// so old rows stay visible until replacement rows have
										// arrived.
										if (result.getDat() != null
												&& (!result.getDat().isEmpty())) {
											list.clear();

											for (Map<String, String> o : result
													.getDat()) {
												OrderModel model = new OrderModel();
												model.setOrderId(AgentUtils
														.objectToString(o
																.get("order_id")));
												model.setOrderStatus(AgentUtils
														.objectToString(o
																.get("order_status")));
												model.setCoalName(AgentUtils
														.objectToString(o
																.get("coal_name")));
												model.setOrderType(AgentUtils
														.objectToString(o
																.get("order_type")));
												model.setCaloricity(AgentUtils
														.objectToString(o
																.get("caloricity")));
												model.setTon(AgentUtils
														.objectToString(o
																.get("ton")));
												// order_freight is stored through setYunFei and
												// order_count_price through setOrderFreight, so the
												// setter names do not match the JSON keys they
												// receive.
												model.setYunFei(AgentUtils
														.objectToString(o
																.get("order_freight")));
												model.setOrderFreight(AgentUtils
														.objectToString(o
																.get("order_count_price")));
												model.setOrderFirsePrice(AgentUtils
														.objectToString(o
																.get("order_first_price")));
												model.setOnePrice(AgentUtils
														.objectToString(o
																.get("price")));
												model.setCoalId(AgentUtils.objectToString(o
														.get("coal_id")));
												model.setOrderTime(AgentUtils
														.objectToString(o
																.get("order_time")));
												model.setPaymentType(AgentUtils
														.objectToString(o
																.get("payment_type")));

												
												list.add(model);
											}
											myListViewAdapter
													.notifyDataSetChanged();
										} else {
											// An empty or missing dat on refresh shows a no-orders
											// dialog and also clears the list, so stale orders do
											// not remain.
											DialogUtils
													.createNormalDialog(
															OrderCenterActivity.this,
															"没有查询到订单", "确定");
											list.clear();
											myListViewAdapter
													.notifyDataSetChanged();
										}
									} else {
										AbToastUtil.showToast(
												OrderCenterActivity.this,
												result.getMsg());
									}
								} else {
									AbToastUtil.showToast(
											OrderCenterActivity.this, "数据解析失败");
								}
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								// 网络连接失败
								if (statusCode == 600) {
									// Only status 600 shows a toast. Other failure statuses show
									// nothing.
									Toast.makeText(
											OrderCenterActivity.this,
											"请检查您的网络连接是否可用", Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onFinish() {
								// Only the header indicator is finished here. A footer load is
								// ended by loadMoreTask's own onFinish.
								mDialogFragment.dismiss();
								mAbPullToRefreshView.onHeaderRefreshFinish();
							}

						});

	}

	/**
	 * 加载更多(加载完成,请在完成后执行mAbPullToRefreshView.onFooterLoadFinish())
	 */
	public void loadMoreTask() {

		AbRequestParams params = new AbRequestParams();
		params.put("fun", "order.getOrderList");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// The offset equals the rows held. With 10 shown, the request is start_row 10 with
		// rows_per_page 10; if 4 rows come back, the next offset is 14.
		map.put("start_row", String.valueOf(list.size()));
		map.put("rows_per_page", "10");

		params.put("dat", map);

		mAbHttpUtil
				.post(AgentUtils.getServerUrl(getApplicationContext()), params,
						new AbStringHttpResponseListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode, String content) {
								ResultModelForString result = AgentUtils.fromJson(gson,
										content, ResultModelForString.class);
								if (result != null) {
									if (1 == result.getRet()) {

										// Rows are appended without clearing. An empty page adds
										// nothing and shows a no-more-orders dialog instead.
										if (result.getDat() != null
												&& !result.getDat().isEmpty()) {
											for (Map<String, String> o : result
													.getDat()) {
												OrderModel model = new OrderModel();
												model.setOrderId(AgentUtils
														.objectToString(o
																.get("order_id")));
												model.setOrderStatus(AgentUtils
														.objectToString(o
																.get("order_status")));
												model.setCoalName(AgentUtils
														.objectToString(o
																.get("coal_name")));
												model.setOrderType(AgentUtils
														.objectToString(o
																.get("order_type")));
												model.setCaloricity(AgentUtils
														.objectToString(o
																.get("caloricity")));
												model.setTon(AgentUtils
														.objectToString(o
																.get("ton")));
												model.setYunFei(AgentUtils
														.objectToString(o
																.get("order_freight")));
												model.setOrderFreight(AgentUtils
														.objectToString(o
																.get("order_count_price")));
												model.setOrderFirsePrice(AgentUtils
														.objectToString(o
																.get("order_first_price")));
												model.setOnePrice(AgentUtils
														.objectToString(o
																.get("price")));
												model.setCoalId(AgentUtils.objectToString(o
														.get("coal_id")));
												model.setOrderTime(AgentUtils
														.objectToString(o
																.get("order_time")));
												model.setPaymentType(AgentUtils
														.objectToString(o
																.get("payment_type")));

												list.add(model);
											}
											myListViewAdapter
													.notifyDataSetChanged();
										} else {
											DialogUtils.createNormalDialog(
													OrderCenterActivity.this,
													"没有更多订单", "确定");
										}
									} else {
										AbToastUtil.showToast(
												OrderCenterActivity.this,
												result.getMsg());
									}
								} else {
									AbToastUtil.showToast(
											OrderCenterActivity.this, "数据解析失败");
								}
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								// 网络连接失败
								if (statusCode == 600) {
									Toast.makeText(
											OrderCenterActivity.this,
											"请检查您的网络连接是否可用", Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onFinish() {
								// Only the footer indicator is finished here.
								mDialogFragment.dismiss();
								mAbPullToRefreshView.onFooterLoadFinish();
							}

						});

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {

		// A header pull reloads from row 0 and replaces the current rows.
		refreshTask();

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A footer pull fetches the rows after those already shown.
		loadMoreTask();

	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen rechecks the login info and reloads
		// the first page.
		first();

	}

	/**
	 * 已登录则加载订单，否则跳转到登录页
	 */
	public void first() {

		// 判断用户账户信息是否存在，是否能够计算自动登录成功
		UserInfoModel userInfo = AgentUtils.getUserInfo(this);
		// Login counts as present only when the saved info exists and both the user name and the
		// password are non-empty. Otherwise no request is sent.
		if (userInfo != null && !AbStrUtil.isEmpty(userInfo.getUserName())
				&& !AbStrUtil.isEmpty(userInfo.getPassword())) {
			initData();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on the stack and removes
			// the activities above it. The action carries this class's name to LoginActivity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(OrderCenterActivity.class.getName());
			startActivity(intent);
			// Finishing here means no load dialog is created for this screen.
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化
	 */
	private void initData() {

		// The dialog's onLoad callback starts refreshTask, and refreshTask's onFinish dismisses
		// the dialog again.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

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
		// The base title bar is hidden in favour of this layout's TitleBar. Its left button is
		// relabelled and switches to the home tab.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("买煤订单");
		titleBar.getBtnRight().setVisibility(View.GONE);
		titleBar.getTxtBtnLeft().setText("首页");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AgentUtils.selectTab(OrderCenterActivity.this,
						AgentConstants.TAB_ID_HOME);
			}
		});
	}

	/**
	 * 按键事件处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// A back key press switches to the home tab and returns false without calling super, so
		// the default back handling does not run. Other events are dispatched normally.
		boolean result;

		// 返回键
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AgentUtils.selectTab(OrderCenterActivity.this,
					AgentConstants.TAB_ID_HOME);
			result = false;
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

}
