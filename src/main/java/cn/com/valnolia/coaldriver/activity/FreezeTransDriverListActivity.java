/*
 * Shows a paged list of drivers for one transport id, each row built from the reply's driver name,
 * freeze time and license number. Each onResume reads trans_id from the launching intent and shows
 * a loading dialog whose load callback runs refreshTask, which requests the first page and
 * replaces the list. Pulling the header reruns refreshTask, and pulling the footer runs
 * loadMoreTask, which asks for the rows after those already held and appends them. Both tasks
 * share the list, the adapter wrapping it, and mDialogFragment, which their onFinish callbacks
 * dismiss.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.FreezeTransDriverListModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.FreezeTransDriverListAdapter;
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

public class FreezeTransDriverListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	@AbIocView(id = R.id.freeze_trans_list_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.freeze_trans_list_lst_order)
	private ListView lstOrder;

	/**
	 * Backing rows for the adapter. It is only assigned in onCreate and afterwards cleared or
	 * appended to in place, so the adapter created there stays bound to this same instance.
	 */
	private List<FreezeTransDriverListModel> list = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;

	private AbHttpUtil mAbHttpUtil = null;

	private Gson gson = new Gson();

	/**
	 * Set by initData on every resume. Both request tasks dismiss this instance in onFinish, so it
	 * must be set before any request completes.
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	private FreezeTransDriverListAdapter myListViewAdapter = null;

	/**
	 * Sent with every request and overwritten from the intent extra in onResume; getStringExtra
	 * yields null when the extra is missing.
	 */
	private String trans_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.layout_freeze_trans_list);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.freeze_trans_list_root));

		// 初始化网络变量
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.freeze_trans_list_ptrv);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		// The list is created before the adapter so the adapter holds this exact instance; later
		// changes only need notifyDataSetChanged.
		list = new ArrayList<FreezeTransDriverListModel>();
		myListViewAdapter = new FreezeTransDriverListAdapter(FreezeTransDriverListActivity.this, list);
		lstOrder.setAdapter(myListViewAdapter);
	}

	public void refreshTask() {
		// 创建请求实体
		AbRequestParams params = new AbRequestParams();
		// Same function and version as loadMoreTask, and only start_row differs: it is fixed at 0
		// here, so a refresh always asks for the first page of 10 rows.
		params.put("fun", "trans.getFreezeTransDriverList");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(FreezeTransDriverListActivity.this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		map.put("trans_id", trans_id);

		params.put("dat", map);

		// The reply is handled in the callbacks below, and onFinish dismisses the loading dialog
		// and ends the header refresh animation.
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					// A ret of 1 counts as success. Any other value shows the server's msg as a
					// toast and leaves the list unchanged.
					if (1 == result.getRet()) {
						if (result.getDat() != null && !result.getDat().isEmpty()) {
							// The list is cleared only once a non-empty page has arrived, so the
							// old rows stay visible until their replacements exist.
							list.clear();
							for (Map<String, Object> map : result.getDat()) {
								FreezeTransDriverListModel freezeModel = new FreezeTransDriverListModel();
								freezeModel.setDriverName(AgentUtils.objectToString(map.get("driver_name")));
								freezeModel.setFreezeTime(AgentUtils.objectToString(map.get("freeze_time")));
								freezeModel.setLicenseNumber(AgentUtils.objectToString(map.get("license_number")));

								list.add(freezeModel);
							}
							myListViewAdapter.notifyDataSetChanged();
						} else {
							// An empty or missing dat on refresh means there are no rows. A dialog
							// reports it and the list is emptied so rows from an earlier load are
							// not left on screen.
							DialogUtils.getInstance(FreezeTransDriverListActivity.this).createDialog("没有查询到信息", "确定", null);
							list.clear();
							myListViewAdapter.notifyDataSetChanged();
						}
					} else {
						AbToastUtil.showToast(FreezeTransDriverListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(FreezeTransDriverListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 produces a message; other failures end without one, apart from
				// onFinish.
				if (statusCode == 600) {
					PublicToast.showToast(FreezeTransDriverListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
	}

	public void loadMoreTask() {
		// 创建请求实体
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "trans.getFreezeTransDriverList");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(FreezeTransDriverListActivity.this));
		map.put("user_type", "2");
		// The offset equals the rows already held. For example, after a refresh of 10 rows,
		// start_row is 10 and the server is asked for rows 10 to 19.
		map.put("start_row", String.valueOf(list.size()));
		map.put("trans_id", trans_id);
		map.put("rows_per_page", "10");

		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// An empty page here means the end has been reached: a dialog says so and
						// the existing rows are kept.
						if (result.getDat() != null && !result.getDat().isEmpty()) {
							for (Map<String, Object> map : result.getDat()) {
								FreezeTransDriverListModel freezeModel = new FreezeTransDriverListModel();
								freezeModel.setDriverName(AgentUtils.objectToString(map.get("driver_name")));
								freezeModel.setFreezeTime(AgentUtils.objectToString(map.get("freeze_time")));
								freezeModel.setLicenseNumber(AgentUtils.objectToString(map.get("license_number")));

								list.add(freezeModel);
							}
							myListViewAdapter.notifyDataSetChanged();
						} else {
							DialogUtils.getInstance(FreezeTransDriverListActivity.this).createDialog("没有更多信息", "确定", null);
						}
					} else {
						AbToastUtil.showToast(FreezeTransDriverListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(FreezeTransDriverListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					PublicToast.showToast(FreezeTransDriverListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Ends the footer animation, the counterpart of onHeaderRefreshFinish in
				// refreshTask.
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume rather than once in onCreate, and initData follows, so the first
		// page is reloaded each time the activity returns to the foreground.
		trans_id = getIntent().getStringExtra("trans_id");

		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initData() {
		// 显示进度框
		mDialogFragment = AbDialogUtil.showLoadDialog(FreezeTransDriverListActivity.this, R.drawable.ic_load, "查询中,请等一小会");
		// The request starts from the dialog's load callback, so the dialog exists before
		// refreshTask's onFinish dismisses it.
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	private void initTitleBar() {
		// Hides the base activity's own title bar in favour of the TitleBar from this layout.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("已抢司机列表");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// A back key down finishes the activity and returns false without passing the event to
		// super. All other events, including the back key up, go through normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ret = false;
			finish();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}
}
