/*
 * Lists nearby services returned by the server. onCreate binds a NearByListAdapter to an empty
 * list and calls initData, which shows a load dialog whose onLoad runs refreshTask. That posts
 * users.getServiceList with the user id and user_type "2". On success it rebuilds the shared list
 * in place from each returned map and notifies the adapter. Server errors, parse failures and
 * status 600 are reported by toast, and the dialog is dismissed in onFinish.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.NearByModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.NearByListAdapter;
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

/**
 * 周边服务
 */
@SuppressWarnings("deprecation")
public class NearByListActivity extends BaseActivity {
	@AbIocView(id = R.id.near_by_list_title)
	private TitleBar titleBar;

	private List<NearByModel> mNearByList = null;
	private ListView mListView = null;
	private NearByListAdapter mNearByListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_near_by_list);
		// 注册屏幕适应函数
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.near_by_list_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		this.initTitleBar();

		// 周边服务列表
		mListView = (ListView) findViewById(R.id.near_by_list_lstv);
		// The adapter keeps this same list instance, so refreshTask must mutate it in place rather
		// than replace it.
		mNearByList = new ArrayList<NearByModel>();

		mNearByListAdapter = new NearByListAdapter(this, mNearByList);
		mListView.setAdapter(mNearByListAdapter);

		this.initData();
	}

	/**
	 * initTitleBar:初始化标题栏目.
	 * 
	 * @return value type: void
	 * 
	 */
	private void initTitleBar() {
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("周边服务");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NearByListActivity.this.finish();
			}
		});
		// The left button is made visible here explicitly.
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private AbHttpUtil mAbHttpUtil = null;
	private Gson gson = new Gson();
	private AbLoadDialogFragment mDialogFragment = null;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// refreshTask is started from the dialog's onLoad, so the dialog is shown before any
		// request and is available to onFinish.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");

		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		// "fun" selects the server function and "ver" the protocol version; user fields go in the
		// "dat" map below.
		params.put("fun", "users.getServiceList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString resultModel = AgentUtils.fromJson(gson,
								content, ResultModelForString.class);
						if (null != resultModel) {
							if (1 == resultModel.getRet()) {
								NearByModel nearByModel;
								// Clearing before refilling stops repeated refreshes from
								// duplicating rows.
								mNearByList.clear();
								for (Map<String, String> coalMap : resultModel
										.getDat()) {
									nearByModel = new NearByModel();

									nearByModel.setServiceExplain(coalMap
											.get("service_explain"));
									nearByModel.setServiceName(coalMap
											.get("service_name"));
									// The image is set only when service_img is non-empty, and is
									// then prefixed with the resource base. For example, "a.png"
									// becomes the resource url followed by "a.png". Otherwise the
									// model's image stays unset.
									if (!AbStrUtil.isEmpty(AgentUtils
											.objectToString(coalMap
													.get("service_img")))) {
										nearByModel
												.setServiceImg(AgentUtils
														.getResourceUrl(NearByListActivity.this)
														+ coalMap
																.get("service_img"));
									}
									mNearByList.add(nearByModel);
								}

								// The adapter is notified once, after the whole list is rebuilt.
								mNearByListAdapter.notifyDataSetChanged();
							} else {
								// ret other than 1 leaves the previous rows in place and shows the
								// server message.
								AbToastUtil
										.showToast(NearByListActivity.this,
												resultModel.getMsg());
							}
						} else {
							AbToastUtil.showToast(NearByListActivity.this,
									"数据解析失败");
						}
					}

					// 开始执行前
					@Override
					public void onStart() {
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 gets a network toast; other failure codes only close the
						// dialog.
						if (statusCode == 600) {
							PublicToast.showToast(NearByListActivity.this,
									"请检查您的网络连接是否可用", 1);
						}
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						// Runs for both outcomes, so the load dialog never stays open.
						mDialogFragment.dismiss();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
