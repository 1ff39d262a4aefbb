/*
 * Lists coal types with pull-down refresh and pull-up paging. Each onResume shows a loading dialog
 * whose onLoad runs refreshTask; a header pull runs it too. refreshTask asks "buy.getCoalTypeList"
 * for the first ten rows and replaces the list. A footer pull runs loadMoreTask, which asks for
 * ten rows starting at the current list size and appends them. Both tasks fill the same list that
 * the adapter displays. Both also dismiss the dialog and end their own pull animation when the
 * request finishes.
 */
package cn.com.valnolia.coalboss.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valnolia.coalboss.widget.CoalInfoListAdapter;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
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
 * 煤炭信息列表Activity
 * 
 */
public class CoalInfoListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	@AbIocView(id = R.id.coal_info_list_title)
	private TitleBar titleBar;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * This list is shared by reference with the adapter, so both tasks change it in place and then
	 * notify the adapter.
	 */
	private List<CoalModel> mCoalModelList = null;
	private CoalInfoListAdapter mCoalInfoListAdapter;
	private ListView mListView = null;
	// ----------------网络参数-----------------
	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();// Json解析
	/**
	 * Holds the dialog from the latest initData. Both tasks dismiss it in onFinish, including when
	 * they were started by a pull gesture.
	 */
	private AbLoadDialogFragment mDialogFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_coal_info_list);
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.coal_info_list_root);
		// 根据Density适应屏幕
		AbViewUtil.scaleContentView(linearLayout);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();
		// 下拉列表
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.coal_info_list_ptrv);
		mListView = (ListView) findViewById(R.id.coal_info_list_lstv);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// The header and footer use the same circular progress drawable.
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

		mCoalModelList = new ArrayList<CoalModel>();
		mCoalInfoListAdapter = new CoalInfoListAdapter(this, mCoalModelList);
		mListView.setAdapter(mCoalInfoListAdapter);

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// 去除ab_activity_tittle_bar_for_tab的下方间隔线
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤老板·买煤客户端");
		titleBar.getBtnLeft().setVisibility(View.GONE);
		titleBar.getBtnRight().setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first page is reloaded every time the activity returns to the foreground, not only
		// on first creation.
		initData();
	}

	/**
	 * 初始化数据(包括第一次请求)
	 */
	private void initData() {
		// 查询
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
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

	/**
	 * 刷新任务
	 */
	public void refreshTask() {
		// 设置请求链接
		// ---------------拼接查询条件和数据---------------
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalTypeList");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// A refresh always asks for rows 0 to 9, whatever has already been loaded.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			// 请求开始的回调接口
			@Override
			public void onStart() {
			}

			// 网络访问成功的回调
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				// 服务器访问成功
				if (result != null) {
					// 业务处理成功
					if (1 == result.getRet()) {
						// Clearing first means a refresh drops any pages loaded earlier, so the
						// list holds only what this response returned.
						mCoalModelList.clear();
						for (Map<String, String> coalMap : result.getDat()) {
							CoalModel coalModel = new CoalModel();
							coalModel.setTypeId(coalMap.get("coal_type_id"));
							coalModel.setType(coalMap.get("coal_type_name"));
							coalModel.setHeat(coalMap.get("dis_caloricity"));
							// The "dis_price" text is stored through setOrefield on the model.
							coalModel.setOrefield(coalMap.get("dis_price"));
							// The image address is the resource base URL followed by the row's
							// "picture" path.
							coalModel.setBgUrl(AgentUtils.getResourceUrl(CoalInfoListActivity.this) + coalMap.get("picture"));
							mCoalModelList.add(coalModel);
						}
						mCoalInfoListAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(CoalInfoListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CoalInfoListActivity.this, "数据解析失败");
				}
			}

			// 网络访问失败的回调
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				switch (statusCode) {
				case 600: {
					Toast.makeText(CoalInfoListActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG).show();
					break;
				}
				default:
					break;
				}
			}

			// 网络访问结束的回调
			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// This ends the header animation after success or failure alike.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

		});

	}

	/**
	 * 加载更多任务
	 */
	public void loadMoreTask() {
		// 设置请求链接
		// ---------------拼接查询条件和数据---------------
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalTypeList");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// The offset is the number of rows already held. After one full page it is "10", after two
		// it is "20"; a short last page moves the next offset by only the rows that actually
		// arrived.
		map.put("start_row", String.valueOf(mCoalModelList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			// 请求开始的回调接口
			@Override
			public void onStart() {
			}

			// 网络访问成功的回调
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				// 服务器访问成功
				if (result != null) {
					// 业务处理成功
					if (1 == result.getRet()) {
						// There is no clear here, so new rows are appended after the existing
						// ones.
						for (Map<String, String> coalMap : result.getDat()) {
							CoalModel coalModel = new CoalModel();
							coalModel.setTypeId(coalMap.get("coal_type_id"));
							coalModel.setType(coalMap.get("coal_type_name"));
							coalModel.setHeat(coalMap.get("dis_caloricity"));
							coalModel.setOrefield(coalMap.get("dis_price"));
							coalModel.setBgUrl(AgentUtils.getResourceUrl(CoalInfoListActivity.this) + coalMap.get("picture"));
							mCoalModelList.add(coalModel);
						}
						mCoalInfoListAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(CoalInfoListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CoalInfoListActivity.this, "数据解析失败");
				}
			}

			// 网络访问失败的回调
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				switch (statusCode) {
				case 600: {
					Toast.makeText(CoalInfoListActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG).show();
					break;
				}
				default:
					break;
				}
			}

			// 网络访问结束的回调
			@Override
			public void onFinish() {
				// Dismissing the dialog here lets a pull-up also close the dialog opened by
				// initData.
				mDialogFragment.dismiss();
				// This ends the footer animation, whichever way the request finished.
				mAbPullToRefreshView.onFooterLoadFinish();
			}

		});

	}

	/**
	 * onPause only delegates to the superclass; no request is cancelled here.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

}
