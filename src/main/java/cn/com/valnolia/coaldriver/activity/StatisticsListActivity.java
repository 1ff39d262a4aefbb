/*
 * Shows the current user's statistics as a list of name/value rows fetched from the server.
 * onCreate builds the views and binds the adapter to an empty list, then initData opens a loading
 * dialog whose load callback runs refreshTask. A successful response clears that shared list,
 * refills it and notifies the adapter. A failed or rejected response shows a toast instead, and
 * the dialog is dismissed in onFinish either way.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.KeyValueModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.StatisticsListAdapter;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人统计
 */
public class StatisticsListActivity extends BaseActivity {

	@AbIocView(id = R.id.statistics_list_title)
	private TitleBar titleBar;

	/**
	 * This is the same list instance handed to the adapter, so it is changed in place and never
	 * reassigned, or the adapter would keep showing the old one.
	 */
	private List<KeyValueModel> mKeyValueModelList = null;
	private StatisticsListAdapter mStatisticsListAdapter;
	private ListView mListView = null;
	private AbLoadDialogFragment mDialogFragment = null;// 对话框

	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局内容
		setAbContentView(R.layout.layout_statistics_list);

		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.statistics_list_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();

		// 初始化ListView视图
		mListView = (ListView) findViewById(R.id.statistics_list_lstv);
		mKeyValueModelList = new ArrayList<KeyValueModel>();
		mStatisticsListAdapter = new StatisticsListAdapter(this,
				mKeyValueModelList);
		mListView.setAdapter(mStatisticsListAdapter);

		initData();
	}

	private void initTitleBar() {
		// Hides the base activity's own title bar so that only the TitleBar from this layout is
		// visible.
		getTitleBar().setVisibility(View.GONE);

		// 标题
		this.titleBar.getTxtTitle().setText("统计功能");
		// 返回按钮
		this.titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsListActivity.this.finish();
			}
		});
		this.titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	}

	private void initData() {
		// The request starts from the dialog's onLoad callback rather than directly, so the dialog
		// exists before onFinish dismisses it.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					public void onLoad() {
						// 下载数据
						refreshTask();
					}
				});
	}

	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		// "fun" and "ver" select the server function and its version, and the user parameters
		// travel as a nested map under "dat".
		params.put("fun", "mine.getUserStats");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						// A null result is treated as a parse failure and produces the "data parse
						// failed" toast below.
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							// A ret of 1 means success; any other value shows the server's own msg
							// text.
							if (1 == result.getRet()) {
								KeyValueModel keyValueModel = null;

								// Clearing first keeps a repeated refresh from duplicating rows.
								mKeyValueModelList.clear();
								for (Map<String, String> m : result.getDat()) {
									keyValueModel = new KeyValueModel();
									
									// Each entry's "name" becomes the row id and its "value" the
									// shown value; a missing key gives null.
									keyValueModel.setId(m.get("name"));
									keyValueModel.setValue(m.get("value"));
									mKeyValueModelList.add(keyValueModel);
								}
								mStatisticsListAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(
										StatisticsListActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(StatisticsListActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 produces a network toast; other failures just close the
						// dialog in onFinish.
						if (statusCode == 600) {
							PublicToast.showToast(StatisticsListActivity.this,
									"请检查您的网络连接是否可用", 1);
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

}
