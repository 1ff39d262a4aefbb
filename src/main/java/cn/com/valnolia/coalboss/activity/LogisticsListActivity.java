/*
 * Shows the logistics records of one order in a pull-to-refresh list, fetched from the server ten
 * rows per request. The order id comes from the launching intent under "transfer_key". It is sent
 * with every request and passed back when the screen returns to OrderInfoActivity. Each resume
 * opens a load dialog whose onLoad callback runs refreshTask, which replaces the list with the
 * first page. A header pull does the same, while a footer pull runs loadMoreTask, which appends
 * the next rows. Both requests fill the shared listItem that the adapter reads, and their onFinish
 * callbacks dismiss the dialog and stop the pull indicators.
 */
package cn.com.valnolia.coalboss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.model.LogisticsModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.LogisticsListAdapter;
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

public class LogisticsListActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	@AbIocView(id = R.id.logistics_list_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.logistics_list_list)
	private ListView list;

	/**
	 * Order whose logistics are listed. It is set from the intent in onCreate and sent as order_id
	 * in both requests.
	 */
	private String orderId = "";

	/**
	 * Backing list shared with the adapter. refreshTask clears and refills it, loadMoreTask
	 * appends to it, and its size is the paging offset.
	 */
	private List<LogisticsModel> listItem = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;

	private AbHttpUtil mAbHttpUtil = null;

	private Gson gson = new Gson();

	private LogisticsListAdapter myListViewAdapter = null;

	/**
	 * Load dialog created on each resume. Both request callbacks dismiss it in onFinish, including
	 * requests started by a pull gesture.
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_logistics_list);

		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.logistics_list_root));

		initTitleBar();

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// getStringExtra returns null when the extra is absent, so orderId can then be null rather
		// than the empty default.
		orderId = getIntent().getStringExtra("transfer_key");

		mAbPullToRefreshView = (AbPullToRefreshView) this
				.findViewById(R.id.logistics_list_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// The adapter holds this same list instance, so the screen is updated by clear/add on it
		// followed by notifyDataSetChanged. Assigning a new list to listItem would leave the
		// adapter on the old one.
		listItem = new ArrayList<LogisticsModel>();
		myListViewAdapter = new LogisticsListAdapter(this, listItem);
		list.setAdapter(myListViewAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Because this runs on every resume, the list reloads from row 0 each time the screen
		// comes back to the foreground, not only on first creation.
		initData();
	}

	/**
	 * 初始化
	 */
	private void initData() {

		// 初始化dialog
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		// The request is started from the dialog's onLoad callback rather than directly here.
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						refreshTask();
					}
				});
	}

	/**
	 * 刷新事件(下拉刷新完成,请在完成后执行mAbPullToRefreshView.onHeaderRefreshFinish())
	 */
	public void refreshTask() {

		// fun names the server call, ver and user_type are fixed values, and dat carries the query
		// fields.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getLogistics");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("order_id", orderId);
		// Always the first page: rows 0 to 9 for this order.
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
								// A null result from AgentUtils.fromJson is treated as an
								// unparseable reply and reported with a toast.
								ResultModelForString result = AgentUtils.fromJson(gson,
										content, ResultModelForString.class);
								if (result != null) {
									// Only ret == 1 counts as success. Any other value shows the
									// server's msg and leaves the list as it was.
									if (1 == result.getRet()) {

										// The list is cleared before the null check, so a
										// successful reply without dat still leaves the list
										// empty.
										listItem.clear();

										// A reply without data leaves the list empty.
										if (result.getDat() != null)
										for (Map<String, String> o : result
												.getDat()) {
											// Each row map is copied key by key into a
											// LogisticsModel through objectToString.
											LogisticsModel model = new LogisticsModel();
											model.setTransId(AgentUtils
													.objectToString(o
															.get("trans_id")));
											model.setTransStatus(AgentUtils
													.objectToString(o
															.get("trans_status")));
											model.setTransTime(AgentUtils
													.objectToString(o
															.get("trans_time")));
											model.setFreezeTime(AgentUtils
													.objectToString(o
															.get("freeze_time")));
											model.setLicenseNumber(AgentUtils
													.objectToString(o
															.get("license_number")));
											listItem.add(model);
										}

										myListViewAdapter.notifyDataSetChanged();
									} else {
										AbToastUtil.showToast(
												LogisticsListActivity.this,
												result.getMsg());
									}
								} else {
									AbToastUtil.showToast(
											LogisticsListActivity.this, "数据解析失败");
								}
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								// 网络连接失败
								if (statusCode == 600) {
									// Reached only for status 600. Any other failure status shows
									// nothing, and the list stays as it was.
									Toast.makeText(
											LogisticsListActivity.this,
											"请检查您的网络连接是否可用", Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onFinish() {
								// This finishes both the header and the footer indicator, so it
								// also ends a footer load that was in progress.
								mDialogFragment.dismiss();
								mAbPullToRefreshView.onHeaderRefreshFinish();
								mAbPullToRefreshView.onFooterLoadFinish();
							}

						});

	}

	/**
	 * 加载更多(加载完成,请在完成后执行mAbPullToRefreshView.onFooterLoadFinish())
	 */
	public void loadMoreTask() {

		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getLogistics");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("order_id", orderId);
		// The offset is the number of rows already held. After a first page of 10, the request
		// asks for start_row 10; if only 7 came back, it asks for 7.
		map.put("start_row", String.valueOf(listItem.size()));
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

										// Nothing is cleared here. New rows go after the existing
										// ones, and a reply with null dat adds nothing.
										if (result.getDat() != null)
										for (Map<String, String> o : result
												.getDat()) {
											LogisticsModel model = new LogisticsModel();
											model.setTransId(AgentUtils
													.objectToString(o
															.get("trans_id")));
											model.setTransStatus(AgentUtils
													.objectToString(o
															.get("trans_status")));
											model.setTransTime(AgentUtils
													.objectToString(o
															.get("trans_time")));
											model.setFreezeTime(AgentUtils
													.objectToString(o
															.get("freeze_time")));
											model.setLicenseNumber(AgentUtils
													.objectToString(o
															.get("license_number")));
											listItem.add(model);
										}

										myListViewAdapter.notifyDataSetChanged();
									} else {
										AbToastUtil.showToast(
												LogisticsListActivity.this,
												result.getMsg());
									}
								} else {
									AbToastUtil.showToast(
											LogisticsListActivity.this, "数据解析失败");
								}
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								// 网络连接失败
								if (statusCode == 600) {
									Toast.makeText(
											LogisticsListActivity.this,
											"请检查您的网络连接是否可用", Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onFinish() {
								mDialogFragment.dismiss();
								// Only the footer indicator is finished here, unlike refreshTask,
								// which finishes both.
								mAbPullToRefreshView.onFooterLoadFinish();
							}

						});

	}

	/**
	 * Hides the base activity's title bar and uses the TitleBar from this layout instead; its left
	 * button leads back to the order details.
	 */
	private void initTitleBar() {
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("物流信息");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens OrderInfoActivity with the same order id under transfer_key, then finishes
				// this screen so it does not stay on the back stack.
				Intent intent = new Intent();
				intent.setClass(LogisticsListActivity.this,
						OrderInfoActivity.class);
				intent.putExtra("transfer_key", orderId);
				startActivity(intent);
				finish();
			}
		});
		titleBar.getBtnRight().setVisibility(View.GONE);
	}

	/**
	 * 按键事件处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// A back key press does the same as the title's left button. Every other event goes to the
		// default dispatch.
		boolean result;

		// 返回键
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(LogisticsListActivity.this, OrderInfoActivity.class);
			intent.putExtra("transfer_key", orderId);
			startActivity(intent);
			finish();
			// Returning false without calling super means the default back handling does not run
			// for this event.
			result = false;
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {

		// A header pull reloads the first page and replaces the current rows.
		refreshTask();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A footer pull asks for the rows after those already shown.
		loadMoreTask();
	}

}
