/*
 * Lists coal prices for the coal type, heat value and payment type carried by the CoalModel
 * received under "transfer_key", paging through buy.getCoalList ten rows at a time. Each onResume
 * opens a loading dialog whose onLoad runs refreshTask, which replaces the list with the first
 * page. Pulling the header also runs refreshTask, while pulling the footer runs loadMoreTask,
 * which appends the next page. Both tasks copy the filter fields from mCoalModel into each new
 * row, add per-row fields from the response, and notify the adapter, which holds this same list
 * instance. Their onFinish callbacks close the dialog and end the pull animations.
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
import cn.com.valnolia.coaldriver.widget.PriceInfoListAdapter;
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

public class PriceInfoListActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	@AbIocView(id = R.id.price_info_list_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.price_info_list_txt_type)
	private TextView txtType;

	@AbIocView(id = R.id.price_info_list_txt_heat)
	private TextView txtHeat;

	@AbIocView(id = R.id.price_info_list_txt_pay_type)
	private TextView txtPayType;

	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Shared with the adapter by reference, so the tasks change it in place and then call
	 * notifyDataSetChanged instead of handing over a new list.
	 */
	private List<CoalModel> mCoalModelList = null;
	private ListView mListView = null;
	private PriceInfoListAdapter mPriceInfoListAdapter;
	/**
	 * Assigned in initData; both tasks dismiss it in onFinish, so it must be set before any
	 * request finishes.
	 */
	private AbLoadDialogFragment mDialogFragment = null;// 对话框
	/**
	 * Filter sent with every request and copied into each row. It is read from the intent in
	 * onCreate, so it is in place before onResume starts the first query.
	 */
	private CoalModel mCoalModel;
	private AbHttpUtil mAbHttpUtil = null;

	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_price_info_list);
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.price_info_list_root);
		AbViewUtil.scaleContentView(layoutMain);

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		initTitleBar();
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.price_info_list_ptrv);
		mListView = (ListView) findViewById(R.id.price_info_list_lstv);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.progress_circular));

		mCoalModelList = new ArrayList<CoalModel>();
		mPriceInfoListAdapter = new PriceInfoListAdapter(this, mCoalModelList);
		mListView.setAdapter(mPriceInfoListAdapter);

		// The starting activity must put a CoalModel under this key; the three labels below and
		// every request read from it.
		mCoalModel = (CoalModel) getIntent().getSerializableExtra(
				"transfer_key");
		txtType.setText(mCoalModel.getType());
		// Heat is shown with a fixed ±100 Kcal/kg range appended.
		txtHeat.setText(mCoalModel.getHeat() + "(±100)Kcal/kg");
		txtPayType.setText(mCoalModel.getPayType());

	}

	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤炭价格");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Runs on every resume, so returning to this screen reloads from the first row and drops
		// any pages loaded by scrolling.
		initData();

	}

	private void initData() {
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"查询中,请等一小会");

		// 加载监听器
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {

				refreshTask();
			}
		});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A header pull reloads the first page, the same as a resume.
		refreshTask();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A footer pull appends the page after the rows already shown.
		loadMoreTask();
	}

	/**
	 * 下拉刷新任务
	 */
	public void refreshTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalList");
		params.put("ver", "2_4");

		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(this));
		dat.put("user_type", "2");
		dat.put("coal_type_id", mCoalModel.getTypeId());
		dat.put("caloricity_id", mCoalModel.getHeatId());
		dat.put("payment_type", mCoalModel.getPayTypeId());
		// Always the first page: rows 0 to 9.
		dat.put("start_row", String.valueOf(0));
		dat.put("rows_per_page", String.valueOf(10));
		params.put("dat", dat);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// Clears before adding so a refresh replaces the old rows; if the
								// request fails or ret is not 1, the old rows stay.
								mCoalModelList.clear();
								for (Map<String, String> map : result.getDat()) {
									// Each response entry becomes a new row: coal_id, colliery,
									// price_old and process come from the entry, and the rest
									// comes from mCoalModel.
									CoalModel coalModel = new CoalModel();
									coalModel.setId(map.get("coal_id"));
									coalModel.setTypeId(mCoalModel.getTypeId());
									coalModel.setType(mCoalModel.getType());
									coalModel.setHeat(mCoalModel.getHeat());
									coalModel.setHeatId(mCoalModel.getHeatId());
									coalModel.setPayType(mCoalModel
											.getPayType());
									coalModel.setPayTypeId(mCoalModel
											.getPayTypeId());
									coalModel.setOrefield(map.get("colliery"));
									coalModel.setOldPrice(map.get("price_old"));
									// process is set only here; rows appended by loadMoreTask do
									// not set it.
									coalModel.setProcess(map.get("process"));

									mCoalModelList.add(coalModel);
								}

								mPriceInfoListAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(PriceInfoListActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(PriceInfoListActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows a network message; other failures leave the list
						// unchanged without feedback.
						if (statusCode == 600) {
							PublicToast.showToast(PriceInfoListActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}

					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
						// Ends both the header and footer animations, whichever one started the
						// request.
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
					}

				});
	}

	/**
	 * 更多任务
	 */
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "buy.getCoalList");
		params.put("ver", "2_4");

		Map<String, String> dat = new HashMap<String, String>();
		dat.put("user_id", AgentUtils.getUserId(this));
		dat.put("user_type", "2");
		dat.put("coal_type_id", mCoalModel.getTypeId());
		dat.put("caloricity_id", mCoalModel.getHeatId());
		dat.put("payment_type", mCoalModel.getPayTypeId());
		// The offset is the number of rows already held. After a first page of 10, start_row is 10
		// and the next page covers rows 10 to 19. After a short page of 7, the next footer pull
		// asks from row 7.
		dat.put("start_row", String.valueOf(mCoalModelList.size()));
		dat.put("rows_per_page", String.valueOf(10));
		params.put("dat", dat);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForString result = AgentUtils.fromJson(gson, content,
								ResultModelForString.class);
						if (result != null) {
							if (1 == result.getRet()) {
								// No clear here: results are appended after the existing rows. An
								// empty dat adds nothing and the list stays as it was.
								for (Map<String, String> map : result.getDat()) {
									CoalModel coalModel = new CoalModel();
									coalModel.setId(map.get("coal_id"));
									coalModel.setTypeId(mCoalModel.getTypeId());
									coalModel.setType(mCoalModel.getType());
									coalModel.setHeat(mCoalModel.getHeat());
									coalModel.setHeatId(mCoalModel.getHeatId());
									coalModel.setPayType(mCoalModel
											.getPayType());
									coalModel.setPayTypeId(mCoalModel
											.getPayTypeId());
									coalModel.setOrefield(map.get("colliery"));
									coalModel.setOldPrice(map.get("price_old"));

									mCoalModelList.add(coalModel);
								}

								mPriceInfoListAdapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(PriceInfoListActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(PriceInfoListActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(PriceInfoListActivity.this,
									"请检查您的网络连接是否可用",
									1);
						}

					}

					@Override
					public void onFinish() {
						// Also dismisses the dialog created in initData, which the first-page
						// request may already have closed.
						mDialogFragment.dismiss();
						mAbPullToRefreshView.onFooterLoadFinish();
					}

				});
	}

	public void onPause() {
		super.onPause();
	}


}
