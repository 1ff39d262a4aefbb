/*
 * Lists the calorific value entries for one coal type passed in by the launching intent. onCreate
 * binds an adapter to an empty list, reads the CoalModel extra and shows its type, then initData
 * shows a loading dialog whose load callback runs refreshTask. refreshTask requests the first 10
 * entries for that coal type id and replaces the list, while loadMoreTask requests the entries
 * after those already held and appends them. Every row copies the type id and type name from the
 * passed-in model and takes its heat value and heat id from the reply.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CoalModel;
import cn.com.valnolia.coaldriver.model.ResultModelForString;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.HeatInfoListAdapter;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 煤炭发热量列表页
 */
public class HeatInfoListActivity extends BaseActivity {

	// 标题栏
	@AbIocView(id = R.id.heat_info_list_title)
	private TitleBar titleBar;

	// 煤炭品种标签
	@AbIocView(id = R.id.heat_info_list_txt_type)
	private TextView txtType;

	// 煤炭实例
	private CoalModel mCoalModel;

	// 发热量列表适配器
	private HeatInfoListAdapter mHeatInfoListAdapter;

	// 煤炭实例列表
	private List<CoalModel> mCoalModelList = null;

	// 列表控件
	private ListView mListView = null;

	// 进度条
	private AbLoadDialogFragment mDialogFragment = null;

	// 网络请求
	private AbHttpUtil mAbHttpUtil = null;

	// JSON转换变量
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.layout_heat_info_list);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.heat_info_list_root));

		// 初始化网络变量
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();

		// 获取列表
		mListView = (ListView) findViewById(R.id.heat_info_list_lstv);
		mCoalModelList = new ArrayList<CoalModel>();
		mHeatInfoListAdapter = new HeatInfoListAdapter(this, mCoalModelList);
		mListView.setAdapter(mHeatInfoListAdapter);

		// The intent must carry a CoalModel under transfer_key: the next line dereferences it, and
		// both request tasks read its type id.
		mCoalModel = (CoalModel) getIntent().getSerializableExtra("transfer_key");
		txtType.setText(mCoalModel.getType());

		// Runs after the adapter and mCoalModel are set, since refreshTask uses both.
		initData();
	}

	/**
	 * 标题
	 */
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤炭发热量");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 显示进度框
		mDialogFragment = AbDialogUtil.showLoadDialog(HeatInfoListActivity.this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	/**
	 * 刷新
	 */
	public void refreshTask() {
		// 创建请求实体
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalCaloricityList");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(HeatInfoListActivity.this));
		map.put("user_type", "2");
		// Limits the reply to the coal type received from the intent.
		map.put("coal_type_id", mCoalModel.getTypeId());
		map.put("start_row", "0");
		map.put("rows_per_page", "10");

		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (result != null) {
					// A successful reply clears the list before filling it, so an empty dat leaves
					// the list empty, with no dialog shown.
					if (1 == result.getRet()) {
						// 清空后重新填充数据
						mCoalModelList.clear();
						for (Map<String, String> coalMap : result.getDat()) {
							CoalModel coalModel = new CoalModel();
							// The type fields come from the passed-in model, not from the reply,
							// so every row shares the type shown in the header. Only calor_value
							// and caloricity_id are read for each row.
							coalModel.setTypeId(mCoalModel.getTypeId());
							coalModel.setType(mCoalModel.getType());
							coalModel.setHeat(coalMap.get("calor_value"));
							coalModel.setHeatId(coalMap.get("caloricity_id"));

							mCoalModelList.add(coalModel);
						}
						mHeatInfoListAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(HeatInfoListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(HeatInfoListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 shows a network message; other failures show nothing.
				if (statusCode == 600) {
					PublicToast.showToast(HeatInfoListActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}

			@Override
			public void onFinish() {
				// This screen has no pull-to-refresh view, so finishing only dismisses the loading
				// dialog created in initData.
				mDialogFragment.dismiss();
			}
		});
	}

	/**
	 * 加载更多数据
	 */
	public void loadMoreTask() {
		// 创建请求实体
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalCaloricityList");
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(HeatInfoListActivity.this));
		map.put("user_type", "2");
		map.put("coal_type_id", mCoalModel.getTypeId());
		// The offset is the count already held: with 10 rows loaded, start_row is 10 and up to 10
		// more are requested.
		map.put("start_row", String.valueOf(mCoalModelList.size()));
		map.put("rows_per_page", "10");

		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (result != null) {
					if (1 == result.getRet()) {
						// 追加数据后刷新
						for (Map<String, String> coalMap : result.getDat()) {
							CoalModel coalModel = new CoalModel();
							coalModel.setTypeId(mCoalModel.getTypeId());
							coalModel.setType(mCoalModel.getType());
							coalModel.setHeat(coalMap.get("calor_value"));
							coalModel.setHeatId(coalMap.get("caloricity_id"));

							mCoalModelList.add(coalModel);
						}
						mHeatInfoListAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(HeatInfoListActivity.this, result.getMsg());
					}
				} else {
					AbToastUtil.showToast(HeatInfoListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					PublicToast.showToast(HeatInfoListActivity.this, "请检查您的网络连接是否可用", 1);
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
