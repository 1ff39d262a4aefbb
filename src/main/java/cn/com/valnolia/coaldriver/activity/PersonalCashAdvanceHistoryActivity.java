/*
 * Shows the signed-in user's account history records as a pull-to-refresh list backed by server
 * paging. onCreate wires the list to an adapter over the shared list field, then initData opens a
 * loading dialog whose load callback starts the first refreshTask. Pulling down calls refreshTask,
 * which requests rows from 0 and replaces the list; pulling up calls loadMoreTask, which requests
 * from the current list size and appends. Both requests map each returned row into a model object,
 * and their onFinish dismisses the loading dialog and ends the matching pull animation. The title
 * bar's left button and the back key both open the wallet screen and finish this one.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CashAdvancsHistoryModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.CashAdvanceHishtoryAdapter;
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

public class PersonalCashAdvanceHistoryActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	@AbIocView(id = R.id.cash_advance_history_title)
	private TitleBar titleBar;
	@AbIocView(id = R.id.cash_advance_history_lst)
	private ListView lstOrder;
	/**
	 * Holds every loaded row; the adapter is built over this same instance, so the code changes it
	 * in place and calls notifyDataSetChanged rather than replacing it.
	 */
	private List<CashAdvancsHistoryModel> list = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();;
	/**
	 * Set in initData and dismissed in each request's onFinish, so initData must run before any
	 * refresh or load request completes.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private CashAdvanceHishtoryAdapter myListViewAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_cash_advance_history);
		//执行缩放处理
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.cash_advance_history_root));
		initTitleBar();
		
		// A zero-color drawable makes the row selector transparent, so tapping a row shows no
		// highlight.
		lstOrder.setSelector(new ColorDrawable(0));
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.cash_advance_history_list_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
		list = new ArrayList<CashAdvancsHistoryModel>();
		myListViewAdapter = new CashAdvanceHishtoryAdapter(this, list);
		lstOrder.setAdapter(myListViewAdapter);
		
		initData();
	}
	
	/**
	 * Fetches the first page (start row 0, ten rows) and replaces what the list holds, so a
	 * refresh after several loads drops back to one page.
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getUserAccountList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// Runs after success or failure alike, ending the header spinner so the view can
				// accept another pull.
				mDialogFragment.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 响应结果
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// 查询成功
						if (result.getDat() == null || result.getDat().isEmpty()) {
							// An empty or missing result still clears the list, so stale rows do
							// not stay on screen after a refresh that finds nothing.
							DialogUtils.getInstance(PersonalCashAdvanceHistoryActivity.this).createDialog("没有查询到历史记录", "确定", null);
							list.clear();
							myListViewAdapter.notifyDataSetChanged();
						} else {
							// Cleared only after a non-empty success; on a server error, a parse
							// failure or a network failure the old rows stay.
							list.clear();
							// Each field goes through objectToString; a key absent from the row
							// map gives null from map.get, which is passed on as is.
							for (Map<String, Object> map : result.getDat()) {
								CashAdvancsHistoryModel ca = new CashAdvancsHistoryModel();
								ca.setHisId(AgentUtils.objectToString(map.get("his_id")));
								ca.setPayType(AgentUtils.objectToString(map.get("pay_type")));
								ca.setMoneyType(AgentUtils.objectToString(map.get("money_type")));
								ca.setAmount(AgentUtils.objectToString(map.get("amount")));
								ca.setMoneyStatus(AgentUtils.objectToString(map.get("money_status")));
								ca.setMoneyName(AgentUtils.objectToString(map.get("money_name")));
								ca.setPayTime(AgentUtils.objectToString(map.get("pay_time")));
								ca.setContent(AgentUtils.objectToString(map.get("content")));

								list.add(ca);
							}
							myListViewAdapter.notifyDataSetChanged();
						}
					} else {
						// 查询失败
						AbToastUtil.showToast(PersonalCashAdvanceHistoryActivity.this, result.getMsg());
					}
				} else {
					// Reached when fromJson returns null for the response body.
					AbToastUtil.showToast(PersonalCashAdvanceHistoryActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 shows the connection message; any other failure ends with just
				// onFinish.
				if (statusCode == 600) {
					PublicToast.showToast(PersonalCashAdvanceHistoryActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}
		});
	}

	/**
	 * Fetches the next page by offsetting from the current list size and appends, without
	 * clearing.
	 */
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "mine.getUserAccountList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// The offset equals the rows already held: after a refresh returns 10 rows this sends
		// "10", and if that page returns 7 the next load sends "17".
		map.put("start_row", String.valueOf(list.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Ends the footer spinner whether or not the page loaded.
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 响应结果
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// 查询成功
						if (result.getDat() == null || result.getDat().isEmpty()) {
							// An empty page leaves the list unchanged and only tells the user
							// there are no more records.
							DialogUtils.getInstance(PersonalCashAdvanceHistoryActivity.this).createDialog("没有更多历史记录", "确定", null);
						} else {
							for (Map<String, Object> map : result.getDat()) {
								CashAdvancsHistoryModel ca = new CashAdvancsHistoryModel();
								ca.setHisId(AgentUtils.objectToString(map.get("his_id")));
								ca.setPayType(AgentUtils.objectToString(map.get("pay_type")));
								ca.setMoneyType(AgentUtils.objectToString(map.get("money_type")));
								ca.setAmount(AgentUtils.objectToString(map.get("amount")));
								ca.setMoneyStatus(AgentUtils.objectToString(map.get("money_status")));
								ca.setMoneyName(AgentUtils.objectToString(map.get("money_name")));
								ca.setPayTime(AgentUtils.objectToString(map.get("pay_time")));
								ca.setContent(AgentUtils.objectToString(map.get("content")));

								// Rows are appended without checking his_id, so a row returned
								// again by a later page would appear twice.
								list.add(ca);
							}
							myListViewAdapter.notifyDataSetChanged();
						}
					} else {
						// 查询失败
						AbToastUtil.showToast(PersonalCashAdvanceHistoryActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(PersonalCashAdvanceHistoryActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Same rule as the refresh path: only status 600 is reported to the user.
				if (statusCode == 600) {
					PublicToast.showToast(PersonalCashAdvanceHistoryActivity.this, "请检查您的网络连接是否可用", 1);
				}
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
	
	private void initData() {
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		// The listener's onLoad runs refreshTask, whose onFinish then dismisses this same dialog.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}
	
	private void initTitleBar() {
		// Hides the base activity's title bar so only the layout's own TitleBar is shown.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("历史记录");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			// 返回钱包页面
			@Override
			public void onClick(View v) {
				// Starts a new wallet activity rather than only finishing, then finishes this one
				// so it leaves the back stack.
				Intent intent = new Intent(PersonalCashAdvanceHistoryActivity.this,PersonalWalletActivity.class);
				startActivity(intent);
				finish();
			}
		});

		
	}
	
	/** 
	 * 功能描述： 捕获返回键事件
	 * @param event
	 * @return 
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the press (ACTION_DOWN) of the back key is handled here; its release and every
		// other key go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 按下返回键事件
			Intent intent = new Intent(PersonalCashAdvanceHistoryActivity.this,PersonalWalletActivity.class);
			startActivity(intent);
			finish();
			// Returning without calling super keeps the framework's default back handling from
			// also running on this press.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	
}
