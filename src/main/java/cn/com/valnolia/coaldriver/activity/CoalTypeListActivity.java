/*
 * Shows the coal types the server returns for the current user in a list. Each time the screen
 * resumes, initData opens a loading dialog whose onLoad callback calls refreshTask. That method
 * posts a buy.getCoalTypeList request and, when ret is 1, rebuilds mCoalModelList in place and
 * tells the adapter bound in onCreate to redraw. Both request methods dismiss the dialog stored by
 * initData when they finish, so they rely on initData having run first. The back key and the
 * title-bar back button both close the screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.CoalTypeListAdapter;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoalTypeListActivity extends BaseActivity {

	/**
	 * The same list instance is handed to the adapter in onCreate, so it must be changed in place
	 * with clear and add; assigning a new list would leave the adapter showing the old rows.
	 */
	private List<CoalModel> mCoalModelList = null;
	private CoalTypeListAdapter mCoalTypeListAdapter;
	private ListView mListView = null;
	// 对话框
	private AbLoadDialogFragment mDialogFragment = null;
	// 网络操作类
	private AbHttpUtil mAbHttpUtil = null;
	@AbIocView(id = R.id.coal_type_list_title)
	private TitleBar titleBar;
	/**
	 * One instance is shared by both response listeners for parsing.
	 */
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initTitleBar and the ListView lookup, because both read views
		// from this layout.
		setAbContentView(R.layout.layout_coal_type_list);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.coal_type_list_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();

		mListView = (ListView) findViewById(R.id.coal_type_list);
		mCoalModelList = new ArrayList<CoalModel>();
		mCoalTypeListAdapter = new CoalTypeListAdapter(CoalTypeListActivity.this, mCoalModelList);
		mListView.setAdapter(mCoalTypeListAdapter);
	}

	/**
	 * 初始化按钮bar
	 */
	private void initTitleBar() {
		// The base activity's own title bar is hidden because this layout carries its own
		// TitleBar.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("买煤");
		// 为返回按钮添加事件
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Loading from onResume means the list is queried again every time the screen returns to
		// the foreground, for example after coming back from another screen.
		super.onResume();
		// 显示进度框
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The returned dialog is kept in the field so onFinish can dismiss it; the request itself
		// only starts when the dialog fires onLoad.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	/**
	 * 刷新方法响应.
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		// The function name and version go at the top level, while the user-specific query goes in
		// the nested dat map.
		params.put("fun", "buy.getCoalTypeList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// The query asks for rows starting at 0 with ten per page, so only the first page is
		// requested.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// Gson returns null for empty content, which lands in the parse-failure toast.
				// Malformed JSON is caught and also lands there.
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (result != null) {
					// A ret of 1 is treated as success; any other value shows the server's msg as
					// a toast and leaves the current list untouched.
					if (1 == result.getRet()) {
						// Clearing first keeps repeated resumes from appending the same types
						// again.
						mCoalModelList.clear();
						// 将列表中的id name取出，构建listivew对象
						CoalModel coalModel = null;
						// Each map in dat becomes one row. Three maps give three CoalModels in
						// server order, with dis_caloricity stored as heat and dis_price stored as
						// orefield.
						for (Map<String, String> coalMap : result.getDat()) {
							coalModel = new CoalModel();
							coalModel.setTypeId(coalMap.get("coal_type_id"));
							coalModel.setType(coalMap.get("coal_type_name"));
							coalModel.setHeat(coalMap.get("dis_caloricity"));
							coalModel.setOrefield(coalMap.get("dis_price"));
							// bgUrl is set only when the picture value is non-empty. The value is
							// appended straight to the resource base URL with no separator added,
							// so a base B and a picture P give B followed by P.
							if (!AbStrUtil.isEmpty(AgentUtils.objectToString(coalMap.get("picture")))) {
								coalModel.setBgUrl(AgentUtils.getResourceUrl(CoalTypeListActivity.this) + coalMap.get("picture"));
							}
							mCoalModelList.add(coalModel);
						}
						// The adapter is notified once, after the whole list is rebuilt.
						mCoalTypeListAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(CoalTypeListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CoalTypeListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 produces the network toast; any other failure code shows
				// nothing, and the dialog is still closed in onFinish.
				if (statusCode == 600) {
					PublicToast.showToast(CoalTypeListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the loading dialog closes in
				// both cases.
				mDialogFragment.dismiss();
			}
		});
	}

	/**
	 * 加载更多方法响应.
	 */
	public void loadMoreTask() {
		// This method sends the same parameters as refreshTask, including start_row 0, and handles
		// the reply the same way by clearing and refilling the list. It also dismisses
		// mDialogFragment, so that field must already be set.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalTypeList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (result != null) {
					if (1 == result.getRet()) {
						mCoalModelList.clear();
						// 将列表中的id name取出，构建listivew对象
						CoalModel coalModel;
						for (Map<String, String> coalMap : result.getDat()) {
							coalModel = new CoalModel();
							coalModel.setTypeId(coalMap.get("coal_type_id"));
							coalModel.setType(coalMap.get("coal_type_name"));
							coalModel.setHeat(coalMap.get("dis_caloricity"));
							coalModel.setOrefield(coalMap.get("dis_price"));
							if (!AbStrUtil.isEmpty(AgentUtils.objectToString(coalMap.get("picture")))) {
								coalModel.setBgUrl(AgentUtils.getResourceUrl(CoalTypeListActivity.this) + coalMap.get("picture"));
							}
							mCoalModelList.add(coalModel);
						}
						mCoalTypeListAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(CoalTypeListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(CoalTypeListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					PublicToast.showToast(CoalTypeListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// 点击返回键时关闭页面
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Returning false after finish keeps the back key-down from reaching super.
			finish();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
