/*
 * Shows coal price offers that match a filter of coal type, heat value and payment type passed in
 * as a CoalModel under "transfer_key". Rows come in pages of ten. onCreate wires the
 * pull-to-refresh view to this activity and binds an adapter to mCoalModelList, which it then
 * changes in place. Each onResume opens a loading dialog whose onLoad runs refreshTask, which is
 * also what a header pull runs. refreshTask replaces the list with the first page, while
 * loadMoreTask, run by a footer pull, asks for rows starting at the current list size and appends
 * them. Both copy the filter's type, heat and payment fields into every row, since the response
 * only supplies the row's own fields.
 */
package cn.com.valnolia.coalboss.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coalboss.widget.PriceInfoListAdapter;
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
 * 煤炭价格
 */
public class PriceInfoListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	@AbIocView(id = R.id.price_info_list_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.price_info_list_txt_type)
	private TextView txtType;
	@AbIocView(id = R.id.price_info_list_txt_heat)
	private TextView txtHeat;
	@AbIocView(id = R.id.price_info_list_txt_pay_type)
	private TextView txtPayType;

	/**
	 * Created anew by initData on each resume; both tasks dismiss it in onFinish, which relies on
	 * onResume having run before any pull gesture.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	// 下拉
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;

	private PriceInfoListAdapter mPriceInfoListAdapter;
	private List<CoalModel> mCoalModelList = null;
	/**
	 * The filter read from the intent; both tasks send its ids as request parameters and copy its
	 * names and ids into every result row.
	 */
	private CoalModel mCoalModel;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * json转换
	 */
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局内容
		setAbContentView(R.layout.layout_price_info_list);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.price_info_list_root));

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// 加载头部
		initTitleBar();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.price_info_list_ptrv);
		mListView = (ListView) findViewById(R.id.price_info_list_lstv);

		// This activity implements both listener interfaces, so header pulls go to onHeaderRefresh
		// and footer pulls to onFooterLoad.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

		// The adapter shares this list, so the tasks mutate it and call notifyDataSetChanged
		// instead of replacing the adapter.
		mCoalModelList = new ArrayList<CoalModel>();
		mPriceInfoListAdapter = new PriceInfoListAdapter(this, mCoalModelList);
		mListView.setAdapter(mPriceInfoListAdapter);
		// 获得上一页传递参数
		mCoalModel = (CoalModel) this.getIntent().getSerializableExtra("transfer_key");// 获得传递数据
		// 显示数据
		txtType.setText(mCoalModel.getType());
		// A heat of "5500" displays as "5500(±100)Kcal/kg". These getters need the "transfer_key"
		// extra to be present, as a missing extra leaves mCoalModel null and they throw.
		txtHeat.setText(mCoalModel.getHeat() + "(±100)Kcal/kg");
		txtPayType.setText(mCoalModel.getPayType());
	}

	/**
	 * 初始化头部
	 */
	private void initTitleBar() {
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤炭价格");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PriceInfoListActivity.this.finish();
			}
		});
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnRight().setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the list restarts from the first page whenever the screen
		// returns to the foreground.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mDialogFragment = AbDialogUtil.showLoadDialog(PriceInfoListActivity.this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// A footer pull appends the next page rather than reloading.
		loadMoreTask();

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// A header pull reruns the same first-page query used on resume.
		refreshTask();
	}

	/**
	 * 刷新数据
	 */
	public void refreshTask() {
		// 请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalList");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// Only the filter ids are sent; the display names stay local and are copied into rows
		// after the response.
		map.put("coal_type_id", this.mCoalModel.getTypeId());
		map.put("caloricity_id", this.mCoalModel.getHeatId());
		map.put("payment_type", this.mCoalModel.getPayTypeId());
		map.put("start_row", "0");
		// Always the first page: offset 0, ten rows.
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (result != null) {
					// 判断是否是错误
					if (1 == result.getRet()) {
						// Cleared only on a successful reply, so a failed refresh keeps the rows
						// already shown.
						mCoalModelList.clear();
						List<Map<String, String>> loginList = result.getDat();

						for (Map<String, String> map : loginList) {
							CoalModel coalModel = new CoalModel();
							// 存放数据
							coalModel.setId(map.get("coal_id"));
							// The response supplies only coal_id, colliery, price_old and process,
							// so the type, heat and payment fields are filled from the filter to
							// keep each row self-contained.
							coalModel.setTypeId(mCoalModel.getTypeId());
							coalModel.setType(mCoalModel.getType());
							coalModel.setHeat(mCoalModel.getHeat());
							coalModel.setHeatId(mCoalModel.getHeatId());
							coalModel.setPayType(mCoalModel.getPayType());
							coalModel.setPayTypeId(mCoalModel.getPayTypeId());
							coalModel.setOrefield(map.get("colliery"));
							coalModel.setOldPrice(map.get("price_old"));
							coalModel.setProcess(map.get("process"));
							mCoalModelList.add(coalModel);
						}
						mPriceInfoListAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(PriceInfoListActivity.this, result.getMsg());
					}
				} else {
					// 解析失败
					AbToastUtil.showToast(PriceInfoListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 600 raises the network toast; other failures end silently after
				// onFinish.
				if (statusCode == 600) {
					Toast.makeText(PriceInfoListActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Both header and footer indicators are ended because this method serves the
				// resume load and the header pull alike.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	/**
	 * 加载数据
	 */
	public void loadMoreTask() {
		// 请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalList");
		params.put("ver", "2_0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("coal_type_id", this.mCoalModel.getTypeId());
		map.put("caloricity_id", this.mCoalModel.getHeatId());
		map.put("payment_type", this.mCoalModel.getPayTypeId());
		// The offset is the number of rows already held; for example, with ten rows loaded
		// start_row is "10", asking for the following ten.
		map.put("start_row", String.valueOf(this.mCoalModelList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForString result = AgentUtils.fromJson(gson, content, ResultModelForString.class);
				if (result != null) {
					// 判断是否是错误
					if (1 == result.getRet()) {
						// Nothing is cleared here; new rows are appended after the existing ones,
						// and an empty page adds nothing.
						List<Map<String, String>> loginList = result.getDat();

						for (Map<String, String> map : loginList) {
							CoalModel coalModel = new CoalModel();
							// 存放数据
							coalModel.setId(map.get("coal_id"));
							coalModel.setTypeId(mCoalModel.getTypeId());
							coalModel.setType(mCoalModel.getType());
							coalModel.setHeat(mCoalModel.getHeat());
							coalModel.setHeatId(mCoalModel.getHeatId());
							coalModel.setPayType(mCoalModel.getPayType());
							coalModel.setPayTypeId(mCoalModel.getPayTypeId());
							coalModel.setOrefield(map.get("colliery"));
							coalModel.setOldPrice(map.get("price_old"));
							coalModel.setProcess(map.get("process"));
							mCoalModelList.add(coalModel);
						}
						mPriceInfoListAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(PriceInfoListActivity.this, result.getMsg());
					}
				} else {
					// 解析失败
					AbToastUtil.showToast(PriceInfoListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					Toast.makeText(PriceInfoListActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish() {
				mDialogFragment.dismiss();
				// Only the footer indicator is ended, since this path is started by a footer pull.
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	@Override
	public void onPause() {
		// Only delegates to the superclass; nothing is saved or cancelled here.
		super.onPause();
	}
}
