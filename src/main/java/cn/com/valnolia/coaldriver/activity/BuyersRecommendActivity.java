/*
 * Lists recommended buyers in a pull-to-refresh ListView. Each onResume opens a loading dialog
 * whose load callback runs refreshTask. Pulling the header also runs refreshTask, which requests
 * the first page and replaces the list; pulling the footer runs loadMoreTask, which requests the
 * rows after those already held and appends them. Both post the same fun, ver and dat fields to
 * the server URL, parse the reply into ResultModelForObject, fill the one list that backs
 * BuyersRecommendAdapter, and then notify the adapter. The add button opens
 * BuyersRecommendAddActivity.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.BuyersRecommendModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.BuyersRecommendAdapter;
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

public class BuyersRecommendActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	/*
	 * 推荐买家列表
	 */
	private List<BuyersRecommendModel> list = null;

	/**
	 * 下拉刷新布局
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;

	/**
	 * 网络请求
	 */
	private AbHttpUtil mAbHttpUtil = null;

	@AbIocView(id = R.id.burers_recommend_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.burers_recommend_lst_order)
	private ListView lstOrder;

	@AbIocView(id = R.id.burers_recommend_btn_add, click = "addOnClick")
	private Button btnAdd;

	private Gson gson = new Gson();
	/*
	 * 弹出框
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private BuyersRecommendAdapter myListViewAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_buyers_recommend);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.burers_recommend_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.burers_recommend_list_ptrv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// Built once and never replaced, so the adapter stays bound to the same instance that the
		// request callbacks change.
		list = new ArrayList<BuyersRecommendModel>();
		myListViewAdapter = new BuyersRecommendAdapter(this, list);
		lstOrder.setAdapter(myListViewAdapter);
	}

	/**
	 * 点击“推荐买家”按钮，进行“推荐买家”
	 * 
	 * @param v
	 */
	public void addOnClick(View v) {
		Intent intent = new Intent(this, BuyersRecommendAddActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Asks for the first page: start_row 0 with 10 rows per page, sent as the dat map beside fun
	 * and ver, with user_type fixed at 2.
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		String fun = "waybill.getWaybillList";
		String ver = "2_4";
		params.put("fun", fun);
		params.put("ver", ver);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(BuyersRecommendActivity.this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");

		params.put("dat", map);
		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject resultModel = null;
						resultModel = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (resultModel != null) {
							// ret 1 marks success; any other value shows the server's msg and
							// leaves the current rows as they are.
							if (1 == resultModel.getRet()) {
								// An empty or missing dat still clears the list, so rows from an
								// earlier load disappear before the dialog reports that nothing
								// was found.
								if (resultModel.getDat() == null
										|| resultModel.getDat().isEmpty()) {
									DialogUtils.getInstance(
											BuyersRecommendActivity.this)
											.createDialog("没有查询到推荐买家",
													"", null);
									list.clear();
									myListViewAdapter.notifyDataSetChanged();
									return;
								}
								list.clear();
								// One BuyersRecommendModel is added per returned map, so the list
								// length equals the row count of this page.
								for (Map<String, Object> m : resultModel
										.getDat()) {
									BuyersRecommendModel buyersModel = new BuyersRecommendModel();

									list.add(buyersModel);
								}
								myListViewAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(
										BuyersRecommendActivity.this,
										resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(BuyersRecommendActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a network message; other failure codes end with
						// nothing but onFinish.
						if (statusCode == 600) {
							PublicToast.showToast(BuyersRecommendActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					// Runs after both success and failure, closing the loading dialog and the
					// header spinner. It relies on mDialogFragment having been set by initData,
					// which onResume runs.
					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}
				});
	}

	/**
	 * Uses the current list size as start_row: with 20 rows loaded it asks for 10 rows from offset
	 * 20 and appends them.
	 */
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		String fun = "waybill.getWaybillList";
		String ver = "2_4";
		params.put("fun", fun);
		params.put("ver", ver);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(BuyersRecommendActivity.this));
		map.put("user_type", "2");
		map.put("start_row", String.valueOf(list.size()));
		map.put("rows_per_page", "10");

		params.put("dat", map);
		mAbHttpUtil.post(
				AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject resultModel = null;
						resultModel = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);
						if (resultModel != null) {
							if (1 == resultModel.getRet()) {
								// An empty page marks the end, so the existing rows stay and only
								// the dialog is shown.
								if (resultModel.getDat() == null
										|| resultModel.getDat().isEmpty()) {
									DialogUtils.getInstance(
											BuyersRecommendActivity.this)
											.createDialog("没有更多推荐买家",
													"", null);
									return;
								}
								for (Map<String, Object> m : resultModel
										.getDat()) {
									BuyersRecommendModel buyersModel = new BuyersRecommendModel();
									list.add(buyersModel);
								}
								myListViewAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(
										BuyersRecommendActivity.this,
										resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(BuyersRecommendActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(BuyersRecommendActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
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

		// Runs on every return to this screen, including coming back from
		// BuyersRecommendAddActivity, so the list reloads from the first page each time.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化信息
	 */
	private void initData() {

		// The request starts from the dialog's load listener, so the dialog is stored in
		// mDialogFragment before onFinish dismisses it.
		mDialogFragment = AbDialogUtil.showLoadDialog(
				BuyersRecommendActivity.this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						refreshTask();
					}
				});

	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		// The base activity's title bar is hidden in favour of the TitleBar in this layout, whose
		// left button closes the screen.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("推荐买家");

		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BuyersRecommendActivity.this.finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key down finishes the activity and returns false without passing that event to
		// super; all other keys and actions get the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return false;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
