/*
 * Shows the user's waybill history as a paged list with pull-to-refresh. Each resume and each
 * header pull opens a load dialog whose load callback runs refreshTask, which fetches rows from 0
 * and replaces the list. A footer pull runs loadMoreTask, which uses the current row count as the
 * start row and appends. Both requests fill the one wayBillModeList the adapter was built with.
 * Each sets mDialogFragment before the request starts, and the request's onFinish dismisses it.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.WayBillListModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.WayBillListAdapter;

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
 * 历史运单
 */
public class WayBillListActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	/** 标题 */
	@AbIocView(id = R.id.way_bill_list_title)
	private TitleBar titleBar;

	/** 运单列表 */
	@AbIocView(id = R.id.way_bill_list_lst)
	private ListView mListView;
	/** 运单适配器 */
	private WayBillListAdapter wayBillAdapter;
	/** 运单数据列表 */
	private List<WayBillListModel> wayBillModeList = null;
	/** 下拉刷新 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/** 遮罩 */
	private AbLoadDialogFragment mDialogFragment = null;
	/** 访问网络 */
	private AbHttpUtil mAbHttpUtil = null;
	/** JSON解析 */
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because every view lookup below reads from it.
		setAbContentView(R.layout.layout_way_bill_list);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.way_bill_list_root));
		// 访问网络的初始化
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();
		

		// 下拉刷新布局
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.way_bill_list_ptrv_way);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// 设置进度条的样式
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// 运单数据列表初始化
		wayBillModeList = new ArrayList<WayBillListModel>();

		// The request callbacks never give the adapter a new list; they change wayBillModeList in
		// place and then call notifyDataSetChanged.
		wayBillAdapter = new WayBillListAdapter(this, wayBillModeList);
		mListView.setAdapter(wayBillAdapter);
	}

	/**
	 * Always asks for the first page (start_row 0, 10 rows), so a refresh after loading 30 rows
	 * brings the list back to 10.
	 */
	public void refreshTask() {
		// 组装报文正文
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "demand.getBuyerTransOrderHistory");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		// 向后台发出请求
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					// 成功
					@Override
					public void onSuccess(int statusCode, String content) {
						// A null result means the response could not be parsed and only a toast is
						// shown; the list is left as it was.
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							// 正常返回
							if (1 == result.getRet()) {
								List<Map<String, Object>> ds = result.getDat();
								if (ds != null && !ds.isEmpty()) {
									// The list is cleared only once non-empty data has arrived, so
									// an empty or failed refresh keeps the old rows visible.
									wayBillModeList.clear();
									for (Map<String, Object> map : ds) {
										
										// Each row map becomes one model; every field goes through
										// objectToString, whatever type the JSON value has.
										WayBillListModel wayModel = new WayBillListModel();
										wayModel.setTransorderHisId(AgentUtils
												.objectToString(map
														.get("ut_id")));
										wayModel.setStatus(AgentUtils
												.objectToString(map
														.get("status")));
										wayModel.setMineName(AgentUtils
												.objectToString(map
														.get("mine_name")));
										wayModel.setConsignee(AgentUtils
												.objectToString(map
														.get("consignee")));
										wayModel.setCoalName(AgentUtils
												.objectToString(map
														.get("coal_name")));
										wayModel.setCalories(AgentUtils
												.objectToString(map
														.get("calories")));
										wayModel.setDateline(AgentUtils
												.objectToString(map
														.get("dateline")));

										wayBillModeList.add(wayModel);
									}
									wayBillAdapter.notifyDataSetChanged();
								} else {// 数据解析为空
									// No rows on a refresh shows a dialog instead of emptying the
									// list.
									DialogUtils.getInstance(
											WayBillListActivity.this)
											.createDialog("没有查询到历史记录", "",
													null);
									wayBillAdapter.notifyDataSetChanged();
								}
							} else {
								AbToastUtil.showToast(WayBillListActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(WayBillListActivity.this,
									"数据解析失败");
						}
					}

					// 失败，可在此捕获错误信息
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows a toast; other failures are silent, though
						// onFinish still ends the dialog and refresh bar.
						if (statusCode == 600) {
							PublicToast.showToast(WayBillListActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					// 完成
					@Override
					public void onFinish() {
						// Dismisses whichever dialog mDialogFragment holds now; the field is
						// assigned before this request is sent, in initData or onHeaderRefresh.
						mDialogFragment.dismiss();
						// 隐藏下拉刷新栏
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}
				});
	}

	/**
	 * Pages by offset: with 20 rows loaded start_row is "20", so the next 10 rows are requested
	 * and appended after them.
	 */
	public void loadMoreTask() {
		// 组装报文正文
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "demand.getBuyerTransOrderHistory");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("start_row", String.valueOf(wayBillModeList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		// 向后台发出请求
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					// 成功
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (result != null) {
							// 正常返回
							if (1 == result.getRet()) {
								List<Map<String, Object>> ds = result.getDat();
								if (ds != null && !ds.isEmpty()) {
									// No clear here, unlike refreshTask; new rows are appended to
									// the end.
									for (Map<String, Object> map : ds) {
										WayBillListModel wayModel = new WayBillListModel();
										wayModel.setTransorderHisId(AgentUtils
												.objectToString(map
														.get("ut_id")));
										wayModel.setStatus(AgentUtils
												.objectToString(map
														.get("status")));
										wayModel.setMineName(AgentUtils
												.objectToString(map
														.get("mine_name")));
										wayModel.setConsignee(AgentUtils
												.objectToString(map
														.get("consignee")));
										wayModel.setCoalName(AgentUtils
												.objectToString(map
														.get("coal_name")));
										wayModel.setCalories(AgentUtils
												.objectToString(map
														.get("calories")));
										wayModel.setDateline(AgentUtils
												.objectToString(map
														.get("dateline")));

										wayBillModeList.add(wayModel);
									}
									wayBillAdapter.notifyDataSetChanged();
								} else {// 数据解析为空
									// An empty page means the end was reached; nothing changed, so
									// the adapter is not notified.
									DialogUtils.getInstance(
											WayBillListActivity.this)
											.createDialog("没有更多历史记录", "", null);
								}
							} else {
								AbToastUtil.showToast(WayBillListActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(WayBillListActivity.this,
									"数据解析失败");
						}
					}

					// 失败，可在此捕获错误信息
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(WayBillListActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					// 完成
					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
						// Ends the footer loading bar, the counterpart of onHeaderRefreshFinish in
						// refreshTask.
						mAbPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen reloads page one and drops
		// later pages.
		this.initData();
	}

	private void initData() {
		// The request is sent from the dialog's onLoad callback, not directly, so it starts only
		// once the loading dialog is set up.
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

	/** 初始化标题 */
	private void initTitleBar() {
		// Hides the base class's title bar; this screen uses its own titleBar from the layout.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("历史运单");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Replaces mDialogFragment, so the next onFinish dismisses this new dialog.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						loadMoreTask();
					}
				});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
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

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down finishes the screen and returns false without passing the event to
		// super; key-up events and other keys go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
