/*
 * Shows a paged list of daily coal price quotes fetched from the server, filtered by search values
 * passed in the launching Intent. onCreate reads the extras, hides the base title bar and titles
 * the layout's own bar by type, then opens a loading dialog whose load callback runs refreshTask
 * for the first page. refreshTask replaces the shared mOrderModeList with the first ten rows,
 * while loadMoreTask appends the next rows, offset by the current list size. Both requests end by
 * dismissing the dialog and finishing the matching pull-to-refresh animation. The adapter reads
 * mOrderModeList directly, so each change is followed by notifyDataSetChanged.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.DailyMarketQuotationModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.DailyMarketQuotationListAdapter;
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

/**
 * 日行情列表
 * 
 * 
 */
public class DailyMarketQuotationListActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Injected by the AbIocView annotation from the layout; it stands in for the base activity's
	 * title bar, which initTitleBar hides.
	 */
	@AbIocView(id = R.id.daily_market_quotation_list_title)
	private TitleBar titleBar;

	/**
	 * Both response callbacks touch this view, the list and the adapter, which onCreate assigns
	 * after initData starts the first load, so they must be set before any response arrives.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	// 请求列表数据
	private List<DailyMarketQuotationModel> mOrderModeList = null;
	// 列表
	private ListView mListView = null;
	// 请求列表数据适配器
	private DailyMarketQuotationListAdapter mDailyMarketAdapter = null;
	/**
	 * Created in initData; its load listener starts the first refresh, and every request's
	 * onFinish calls dismiss on it.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	// 页面传递的日行情信息
	private DailyMarketQuotationModel dailyMode;
	// 转换json变量
	private Gson gson = new Gson();
	// 首页传递过来的判断变量
	private String type = "";
	// 搜索的参数
	private String searchCoal = "";
	/**
	 * The search fields are copied from Intent extras and sent unchanged with every request; a
	 * missing extra leaves the field null.
	 */
	private String searchCaloMin = "";
	private String searchCaloMax = "";
	private String searchColliery = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_daily_market_quotation_list);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.daily_market_quotation_list_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// Used only to title the bar when type equals COAL_PRICE.
		dailyMode = (DailyMarketQuotationModel) getIntent()
				.getSerializableExtra("transfer_key");
		Intent intent = getIntent();
		// Selects the title in initTitleBar and the empty-result dialog text. It is also passed to
		// the adapter.
		type = intent.getStringExtra("type");
		searchCoal = intent.getStringExtra("search_coal");
		searchColliery = intent.getStringExtra("search_colliery");
		searchCaloMin = intent.getStringExtra("search_calo_min");
		searchCaloMax = intent.getStringExtra("search_calo_max");
		initTitleBar();
		// initData must run after initTitleBar and before the views below are looked up, because
		// it only schedules the first refresh through the dialog callback.
		initData();
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.daily_market_quotation_list_ptrv_coal);
		mListView = (ListView) findViewById(R.id.daily_market_quotation_list_lst_coal_price);

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// This list is shared by reference with the adapter. Both tasks change it in place instead
		// of replacing it, so the adapter keeps seeing the same list.
		mOrderModeList = new ArrayList<DailyMarketQuotationModel>();
		mDailyMarketAdapter = new DailyMarketQuotationListAdapter(this,
				mOrderModeList, type);
		mListView.setAdapter(mDailyMarketAdapter);
	}

	/**
	 * 刷新任务
	 */
	public void refreshTask() {

		// Builds the first-page request: the function name and version go at the top level, and
		// the query goes in the dat map.
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "quotes.getQuotesPriceList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// Always restarts at row 0 with a page size of 10, whatever is already shown.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		map.put("search_colliery", searchColliery);
		map.put("search_word", searchCoal);
		map.put("search_calo_min", searchCaloMin);
		map.put("search_calo_max", searchCaloMax);
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {

						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);

						// A null result means the body could not be parsed; ret 1 is success, and
						// any other ret shows the server's message.
						if (result != null) {
							if (1 == result.getRet()) {

								// 返回数据
								if (result.getDat() == null
										|| result.getDat().isEmpty()) {
									// The dialog is shown only for the two known types. For any
									// other type an empty result just clears the list without a
									// message.
									if (AgentConstants.COAL_PRICE.equals(type)) {
										DialogUtils.getInstance(
												DailyMarketQuotationListActivity.this)
												.createDialog(
														"\u6ca1\u6709\u67e5\u8be2\u5230\u7164\u4ef7\u4fe1\u606f",
														"\u786e\u5b9a",
														null);
									}
									if (AgentConstants.SEARCH_RELUST
											.equals(type)) {
										DialogUtils.getInstance(
												DailyMarketQuotationListActivity.this)
												.createDialog(
														"\u672a\u641c\u7d22\u5230\u60a8\u60f3\u8981\u7684\u5185\u5bb9",
														"\u786e\u5b9a",
														null);
									}
									// The list is cleared on an empty result, so a refresh that
									// finds nothing empties the screen.
									mOrderModeList.clear();
									mDailyMarketAdapter.notifyDataSetChanged();
								} else {
									// The list is cleared before copying, so the rows are replaced
									// rather than appended. Each server map is converted field by
									// field, with objectToInt for caloricity and both prices and
									// objectToString for everything else.
									mOrderModeList.clear();
									for (Map<String, Object> map : result
											.getDat()) {
										DailyMarketQuotationModel dailyModel = new DailyMarketQuotationModel();
										dailyModel
												.setQuotesPriceId(AgentUtils.objectToString(map
														.get("quotes_price_id")));
										dailyModel
												.setCollieryCoal(AgentUtils.objectToString(map
														.get("colliery")));
										dailyModel
												.setCoalName(AgentUtils.objectToString(map
														.get("coal_name")));
										dailyModel
												.setCaloricity(AgentUtils.objectToInt(map
														.get("caloricity")));
										dailyModel
												.setProcess(AgentUtils.objectToString(map
														.get("process")));
										dailyModel
												.setPrice(AgentUtils.objectToInt(map
														.get("price")));
										dailyModel
												.setPriceTwo(AgentUtils.objectToInt(map
														.get("price2")));
										dailyModel
												.setCollieryFullName(AgentUtils.objectToString(map
														.get("colliery_full_name")));
										dailyModel
												.setCollieryAddCoal(AgentUtils.objectToString(map
														.get("colliery_address")));
										dailyModel
												.setDatelineCoal(AgentUtils.objectToString(map
														.get("dateline")));
										dailyModel
												.setCoalAsh(AgentUtils.objectToString(map
														.get("coal_ash")));
										dailyModel
												.setCoalMoi(AgentUtils.objectToString(map
														.get("coal_moi")));
										dailyModel
												.setCoalSulfurCon(AgentUtils.objectToString(map
														.get("coal_sulfur_con")));
										dailyModel
												.setCoalVolatiles(AgentUtils.objectToString(map
														.get("coal_volatiles")));
										dailyModel
												.setCoalFixedCarbon(AgentUtils.objectToString(map
														.get("coal_fixed_carbon")));
										dailyModel
												.setCoalHydrogen(AgentUtils.objectToString(map
														.get("coal_hydrogen")));
										dailyModel
												.setCoalCokeButton(AgentUtils.objectToString(map
														.get("coal_coke_button")));
										mOrderModeList.add(dailyModel);
									}
									mDailyMarketAdapter.notifyDataSetChanged();
								}
							} else {
								AbToastUtil
										.showToast(
												DailyMarketQuotationListActivity.this,
												result.getMsg());
							}
						} else {
							AbToastUtil.showToast(
									DailyMarketQuotationListActivity.this,
									"\u6570\u636e\u89e3\u6790\u5931\u8d25");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows the network-connection toast. Other failures show
						// nothing and rely on onFinish to stop the spinner.
						if (statusCode == 600) {
							PublicToast
									.showToast(
											DailyMarketQuotationListActivity.this,
											"\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u53ef\u7528",
											1);
						}
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the loading dialog and header
						// spinner are always cleared.
						mDialogFragment.dismiss();
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

				});
	}

	/**
	 * 加载任务
	 */
	public void loadMoreTask() {

		AbRequestParams params = new AbRequestParams();
		params.put("fun", "quotes.getQuotesPriceList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("search_word", "");
		// The offset is the number of rows already loaded; for example, after two full pages of 10
		// the request asks for rows starting at 20.
		map.put("start_row", String.valueOf(mOrderModeList.size()));
		map.put("search_colliery", searchColliery);
		// This second put on search_word replaces the empty string set above, so the request
		// carries searchCoal.
		map.put("search_word", searchCoal);
		map.put("search_calo_min", searchCaloMin);
		map.put("search_calo_max", searchCaloMax);
		map.put("rows_per_page", "10");
		params.put("dat", map);
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {

						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);

						if (result != null) {
							if (1 == result.getRet()) {

								// 返回数据
								if (result.getDat() == null
										|| result.getDat().isEmpty()) {
									if (AgentConstants.COAL_PRICE.equals(type)) {
										DialogUtils.getInstance(
												DailyMarketQuotationListActivity.this)
												.createDialog(
														"\u6ca1\u6709\u66f4\u591a\u7164\u4ef7\u4fe1\u606f",
														"\u786e\u5b9a",
														null);
									}
									if (AgentConstants.SEARCH_RELUST
											.equals(type)) {
										DialogUtils.getInstance(
												DailyMarketQuotationListActivity.this)
												.createDialog(
														"\u6ca1\u6709\u641c\u5230\u66f4\u591a\u60a8\u60f3\u8981\u7684\u5185\u5bb9",
														"\u786e\u5b9a",
														null);
									}
									// On an empty page the list is kept as it is, and only the
									// type-specific dialog is shown.
									mDailyMarketAdapter.notifyDataSetChanged();
								} else {
									// Unlike refreshTask, the list is not cleared, so converted
									// rows are appended after the existing ones.
									for (Map<String, Object> map : result
											.getDat()) {
										DailyMarketQuotationModel dailyModel = new DailyMarketQuotationModel();
										dailyModel
												.setQuotesPriceId(AgentUtils.objectToString(map
														.get("quotes_price_id")));
										dailyModel
												.setCollieryCoal(AgentUtils.objectToString(map
														.get("colliery")));
										dailyModel
												.setCoalName(AgentUtils.objectToString(map
														.get("coal_name")));
										dailyModel
												.setCaloricity(AgentUtils.objectToInt(map
														.get("caloricity")));
										dailyModel
												.setProcess(AgentUtils.objectToString(map
														.get("process")));
										dailyModel
												.setPrice(AgentUtils.objectToInt(map
														.get("price")));
										dailyModel
												.setPriceTwo(AgentUtils.objectToInt(map
														.get("price2")));
										dailyModel
												.setCollieryFullName(AgentUtils.objectToString(map
														.get("colliery_full_name")));
										dailyModel
												.setCollieryAddCoal(AgentUtils.objectToString(map
														.get("colliery_address")));
										dailyModel
												.setDatelineCoal(AgentUtils.objectToString(map
														.get("dateline")));
										dailyModel
												.setCoalAsh(AgentUtils.objectToString(map
														.get("coal_ash")));
										dailyModel
												.setCoalMoi(AgentUtils.objectToString(map
														.get("coal_moi")));
										dailyModel
												.setCoalSulfurCon(AgentUtils.objectToString(map
														.get("coal_sulfur_con")));
										dailyModel
												.setCoalVolatiles(AgentUtils.objectToString(map
														.get("coal_volatiles")));
										dailyModel
												.setCoalFixedCarbon(AgentUtils.objectToString(map
														.get("coal_fixed_carbon")));
										dailyModel
												.setCoalHydrogen(AgentUtils.objectToString(map
														.get("coal_hydrogen")));
										dailyModel
												.setCoalCokeButton(AgentUtils.objectToString(map
														.get("coal_coke_button")));
										mOrderModeList.add(dailyModel);
									}
									mDailyMarketAdapter.notifyDataSetChanged();
								}

							} else {
								AbToastUtil
										.showToast(
												DailyMarketQuotationListActivity.this,
												result.getMsg());

							}
						} else {
							AbToastUtil.showToast(
									DailyMarketQuotationListActivity.this,
									"\u6570\u636e\u89e3\u6790\u5931\u8d25");

						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast
									.showToast(
											DailyMarketQuotationListActivity.this,
											"\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u53ef\u7528",
											1);
						}
					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
						// Stops the footer spinner instead of the header one, matching the pull
						// direction that started this load.
						mAbPullToRefreshView.onFooterLoadFinish();
					}

				});
	}

	/**
	 * 初始化头部
	 */
	private void initTitleBar() {
		// The base activity's bar is hidden and the layout's own TitleBar is used instead.
		getTitleBar().setVisibility(View.GONE);
		if (AgentConstants.COAL_PRICE.equals(type)) {
			// If type matches neither constant, the title text is left as the layout default.
			titleBar.getTxtTitle().setText(dailyMode.getName());
		}
		if (AgentConstants.SEARCH_RELUST.equals(type)) {
			titleBar.getTxtTitle().setText("搜索结果");
		}
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DailyMarketQuotationListActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {

		// 实例化对话框
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "\u67e5\u8be2\u4e2d,\u8bf7\u7b49\u4e00\u5c0f\u4f1a");
		// 设置事件回调监听
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						DailyMarketQuotationListActivity.this.refreshTask();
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key press finishes the activity and returns false. All other key events go to the
		// default dispatch.
		boolean returnValue = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			returnValue = super.dispatchKeyEvent(event);
		}
		return returnValue;
	}
}
