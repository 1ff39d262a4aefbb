/*
 * Shows a daily market screen with two tabs, coal prices and freight prices, each filled from the
 * server ten rows at a time. Every reload goes through initData, whose loading dialog calls
 * refreshTask; a header pull also calls refreshTask, and a footer pull calls loadMoreTask, which
 * asks for the rows after those already held. The field type is set by the tab handlers and picks
 * the server function, the request fields and how each response row is copied into the shared list
 * behind the adapter. The title bar's right button opens a search dialog: for coal it starts a
 * separate list screen with the chosen filters, and for freight it stores a search word and
 * reloads this list.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.DailyMarketQuotationModel;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.DailyMarketQuotationAdapter;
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
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener, so header and footer gestures reach refreshTask and
 * loadMoreTask.
 */
public class DailyMarketQuotationActivity extends BaseActivity implements
		OnHeaderRefreshListener, OnFooterLoadListener {// 头部控件
	@AbIocView(id = R.id.daily_market_quotation_title)
	private TitleBar titleBar;
	// 下拉刷新
	private AbPullToRefreshView mAbPullToRefreshView = null;
	// 数据容器
	private List<DailyMarketQuotationModel> mOrderModeList = null;
	// listview对象
	private ListView mListView = null;
	// 自定义加载对话框
	private AbLoadDialogFragment mDialogFragment = null;
	// 网络请求工具
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * One parser shared by both response listeners.
	 */
	private Gson gson = new Gson();

	@AbIocView(id = R.id.daily_market_quotation_llyt_coal_line)
	private LinearLayout llytCoalLine;// 煤价线
	@AbIocView(id = R.id.daily_market_quotation_llyt_trans_line)
	private LinearLayout llytTransLine;// 运价线
	@AbIocView(id = R.id.daily_market_quotation_llyt_coal_price, click = "coalPriceOnClick")
	private LinearLayout llytCoalPrice;// 煤价点击
	@AbIocView(id = R.id.daily_market_quotation_llyt_trans_price, click = "transPriceOnClick")
	private LinearLayout llytTransPrice;// 运价点击
	@AbIocView(id = R.id.daily_market_quotation_txt_coal_price)
	private TextView txtCoalPrice;// 煤价
	@AbIocView(id = R.id.daily_market_quotation_txt_trans_price)
	private TextView txtTransPrice;// 运价
	/**
	 * Built with the current type, so it is recreated over a fresh list whenever type changes;
	 * both tasks change that list and then call notifyDataSetChanged on this adapter.
	 */
	private DailyMarketQuotationAdapter mDailyMarketAdapter;
	/**
	 * Selects which request and parsing branch runs; COAL_PRICE or TRANS_PRICE. The coal search
	 * screen is started with SEARCH_RELUST; this list never takes that value.
	 */
	private String type = AgentConstants.COAL_PRICE;

	/**
	 * Coal kind picked in the coal search dialog; it outlives one dialog and is passed to the
	 * search screen as search_coal.
	 */
	private String searchCoal = "";
	/**
	 * Lower calorific bound as typed, or "0" when left empty; it is only passed to the search
	 * screen, never sent by this screen's requests.
	 */
	private String searchCaloMin = "";
	private String searchCaloMax = "";
	/**
	 * Freight search word; sent as search_word only in freight requests, cleared when the freight
	 * tab is chosen and set from the freight dialog.
	 */
	private String searchTrans = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局内容
		setAbContentView(R.layout.layout_daily_market_quotation);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.daily_market_quotation_root));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		initTitleBar();

		// Starts the first coal load; its rows arrive through refreshTask's response listener,
		// which works on the list and adapter set up below.
		initData();

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.daily_market_quotation_ptrv_coal);
		mListView = (ListView) findViewById(R.id.daily_market_quotation_lst_coal_price);

		// Header pull reloads page one; footer pull appends the next page.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// The tasks change this list and then notify the adapter built from it.
		mOrderModeList = new ArrayList<DailyMarketQuotationModel>();
		mDailyMarketAdapter = new DailyMarketQuotationAdapter(this,
				mOrderModeList, type);
		mListView.setAdapter(mDailyMarketAdapter);

	}

	public void coalPriceOnClick(View v) {// 点击煤价（隐藏运价，显示煤价）
		// Set before the adapter is rebuilt and before initData, since both the adapter and the
		// request read type.
		type = AgentConstants.COAL_PRICE;

		// Highlights the coal tab and dims the freight tab by swapping the underline background
		// and the text colors.
		llytCoalLine.setBackgroundResource(R.color.tabletxt);
		txtCoalPrice.setTextColor(0xFF3D98FF);
		llytTransLine.setBackgroundResource(R.color.white);
		txtTransPrice.setTextColor(0xFF58616D);

		// A fresh list and adapter drop the other tab's rows at once and hand the adapter the new
		// type.
		mOrderModeList = new ArrayList<DailyMarketQuotationModel>();
		mDailyMarketAdapter = new DailyMarketQuotationAdapter(this,
				mOrderModeList, type);
		mListView.setAdapter(mDailyMarketAdapter);

		initData();
	}

	public void transPriceOnClick(View v) {// 点击运价（隐藏煤价，显示运价）
		type = AgentConstants.TRANS_PRICE;
		// The freight word is dropped on every switch to this tab, so the reload lists all freight
		// rows; the coal filters need no reset because they never reach this screen's requests.
		searchTrans = "";
		llytTransLine.setBackgroundResource(R.color.tabletxt);
		txtTransPrice.setTextColor(0xFF3D98FF);
		llytCoalLine.setBackgroundResource(R.color.white);
		txtCoalPrice.setTextColor(0xFF58616D);

		mOrderModeList = new ArrayList<DailyMarketQuotationModel>();
		mDailyMarketAdapter = new DailyMarketQuotationAdapter(this,
				mOrderModeList, type);
		mListView.setAdapter(mDailyMarketAdapter);

		initData();
	}

	/**
	 * Loads the first page (start_row 0, ten rows) for the current type and replaces the list with
	 * it; called from initData's loading dialog and from the header pull.
	 */
	public void refreshTask() {// 获得信息
		AbRequestParams params = new AbRequestParams();

		// The coal function also covers SEARCH_RELUST, though this screen never holds that value;
		// a type matching neither check would send no fun.
		if (AgentConstants.COAL_PRICE.equals(type)
				|| AgentConstants.SEARCH_RELUST.equals(type)) {
			params.put("fun", "quotes.getQuotesCollieryList");
		}
		if (AgentConstants.TRANS_PRICE.equals(type)) {
			params.put("fun", "quotes.getQuotesFreightList");
		}
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// Only freight requests carry the search word; coal rows are requested unfiltered.
		if (AgentConstants.TRANS_PRICE.equals(type)) {
			map.put("search_word", searchTrans);
		}
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		params.put("dat", map);

		// The post returns at once; every outcome ends in onFinish, which closes the loading
		// dialog and the header spinner.
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// A null result is treated as content that could not be parsed and gets
						// the parse-failure toast below.
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);

						if (result != null) {
							// ret 1 is the success code; any other value shows the server's msg as
							// a toast and leaves the list as it was.
							if (1 == result.getRet()) {
								// An empty first page means no data at all: the message for the
								// current tab is shown and the list is emptied so rows from an
								// earlier load do not stay.
								if (result.getDat() == null
										|| result.getDat().isEmpty()) {

									if (AgentConstants.COAL_PRICE.equals(type)
											|| AgentConstants.SEARCH_RELUST
													.equals(type)) {
										DialogUtils.getInstance(
												DailyMarketQuotationActivity.this)
												.createDialog("没有查询到煤价信息",
														"确定", null);
									}
									if (AgentConstants.TRANS_PRICE
											.equals(type)) {
										DialogUtils.getInstance(
												DailyMarketQuotationActivity.this)
												.createDialog("没有查询到运费信息",
														"确定", null);
									}
									mOrderModeList.clear();
									mDailyMarketAdapter.notifyDataSetChanged();
									return;

								} else {
									// Coal rows keep only mine_name; any other keys in each row
									// map are ignored.
									if (AgentConstants.COAL_PRICE.equals(type)) {
										mOrderModeList.clear();
										for (Map<String, Object> map : result
												.getDat()) {
											DailyMarketQuotationModel dailyModel = new DailyMarketQuotationModel();
											dailyModel.setName(AgentUtils
													.objectToString(map
															.get("mine_name")));
											mOrderModeList.add(dailyModel);
										}
										mDailyMarketAdapter
												.notifyDataSetChanged();
									}
									// Freight rows copy each listed key; freight, distance and
									// road_toll go through objectToInt, the rest through
									// objectToString.
									if (AgentConstants.TRANS_PRICE.equals(type)) {// 运钱
										mOrderModeList.clear();
										for (Map<String, Object> map : result
												.getDat()) {
											DailyMarketQuotationModel dailyModel = new DailyMarketQuotationModel();
											dailyModel
													.setQuotesFreightId(AgentUtils
															.objectToString(map
																	.get("quotes_freight_id")));
											dailyModel
													.setCollieryTrans(AgentUtils
															.objectToString(map
																	.get("colliery")));
											dailyModel
													.setDestination(AgentUtils
															.objectToString(map
																	.get("destination")));
											dailyModel
													.setFreight(AgentUtils.objectToInt(map
															.get("freight")));
											dailyModel
													.setAllowance(AgentUtils
															.objectToString(map
																	.get("allowance")));
											dailyModel
													.setDistance(
															AgentUtils.objectToInt(map
																	.get("distance")));
											dailyModel
													.setRoadToll(
															AgentUtils.objectToInt(map
																	.get("road_toll")));
											dailyModel
													.setCollieryAddTrans(AgentUtils
															.objectToString(map
																	.get("colliery_address")));
											dailyModel
													.setDestinatioAddress(AgentUtils
															.objectToString(map
																	.get("destinatio_address")));
											dailyModel
													.setRecommRoute(AgentUtils
															.objectToString(map
																	.get("recomm_route")));
											dailyModel
													.setDatelineTrans(AgentUtils
															.objectToString(map
																	.get("dateline")));
											mOrderModeList.add(dailyModel);
										}
										mDailyMarketAdapter
												.notifyDataSetChanged();
									}
								}
							} else {

								AbToastUtil.showToast(
										DailyMarketQuotationActivity.this,
										result.getMsg());
							}
						} else {

							AbToastUtil.showToast(
									DailyMarketQuotationActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 gets a message, asking the user to check the network;
						// other failures just end in onFinish.
						if (statusCode == 600) {
							PublicToast.showToast(
									DailyMarketQuotationActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFinish() {
						// Dismisses the dialog from the latest initData call, which onCreate makes
						// before any request can finish.
						mDialogFragment.dismiss();
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

				});

	}

	/**
	 * Called from the footer pull; it builds the same request as refreshTask except for the
	 * offset, and adds rows instead of replacing them.
	 */
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();
		if (AgentConstants.COAL_PRICE.equals(type)
				|| AgentConstants.SEARCH_RELUST.equals(type)) {
			params.put("fun", "quotes.getQuotesCollieryList");
		}
		if (AgentConstants.TRANS_PRICE.equals(type)) {
			params.put("fun", "quotes.getQuotesFreightList");
		}
		params.put("ver", "2_4");

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		if (AgentConstants.TRANS_PRICE.equals(type)) {
			map.put("search_word", searchTrans);
		}
		// The offset is the number of rows already held: with 10 rows shown this asks for ten rows
		// starting at row 10, with 20 shown it starts at 20.
		map.put("start_row", String.valueOf(mOrderModeList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content,
								ResultModelForObject.class);

						if (result != null) {
							if (1 == result.getRet()) {
								// An empty page here only means the end was reached: a "no more"
								// message is shown and the rows already loaded are kept.
								if (result.getDat() == null
										|| result.getDat().isEmpty()) {

									if (AgentConstants.COAL_PRICE.equals(type)
											|| AgentConstants.SEARCH_RELUST
													.equals(type)) {
										DialogUtils.getInstance(
												DailyMarketQuotationActivity.this)
												.createDialog("没有更多煤价信息",
														"确定", null);
									}
									if (AgentConstants.TRANS_PRICE
											.equals(type)) {
										DialogUtils.getInstance(
												DailyMarketQuotationActivity.this)
												.createDialog("没有更多运费信息",
														"确定", null);

									}
									mDailyMarketAdapter.notifyDataSetChanged();
									return;

								} else {
									// No clear here, unlike refreshTask, so the new rows follow
									// the existing ones.
									if (AgentConstants.COAL_PRICE.equals(type)) {
										for (Map<String, Object> map : result
												.getDat()) {
											DailyMarketQuotationModel dailyModel = new DailyMarketQuotationModel();
											dailyModel.setName(AgentUtils
													.objectToString(map
															.get("mine_name")));
											mOrderModeList.add(dailyModel);
										}
										mDailyMarketAdapter
												.notifyDataSetChanged();
									}
									if (AgentConstants.TRANS_PRICE.equals(type)) {// 运钱
										for (Map<String, Object> map : result
												.getDat()) {
											DailyMarketQuotationModel dailyModel = new DailyMarketQuotationModel();
											dailyModel
													.setQuotesFreightId(AgentUtils
															.objectToString(map
																	.get("quotes_freight_id")));
											dailyModel
													.setCollieryTrans(AgentUtils
															.objectToString(map
																	.get("colliery")));
											dailyModel
													.setDestination(AgentUtils
															.objectToString(map
																	.get("destination")));
											dailyModel
													.setFreight(AgentUtils.objectToInt(map
															.get("freight")));
											dailyModel
													.setAllowance(AgentUtils
															.objectToString(map
																	.get("allowance")));
											dailyModel
													.setDistance(
															AgentUtils.objectToInt(map
																	.get("distance")));
											dailyModel
													.setRoadToll(
															AgentUtils.objectToInt(map
																	.get("road_toll")));
											dailyModel
													.setCollieryAddTrans(AgentUtils
															.objectToString(map
																	.get("colliery_address")));
											dailyModel
													.setDestinatioAddress(AgentUtils
															.objectToString(map
																	.get("destinatio_address")));
											dailyModel
													.setRecommRoute(AgentUtils
															.objectToString(map
																	.get("recomm_route")));
											dailyModel
													.setDatelineTrans(AgentUtils
															.objectToString(map
																	.get("dateline")));
											mOrderModeList.add(dailyModel);
										}
										mDailyMarketAdapter
												.notifyDataSetChanged();
									}
								}
							} else {

								AbToastUtil.showToast(
										DailyMarketQuotationActivity.this,
										result.getMsg());
							}
						} else {

							AbToastUtil.showToast(
									DailyMarketQuotationActivity.this, "数据解析失败");
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (statusCode == 600) {
							PublicToast.showToast(
									DailyMarketQuotationActivity.this,
									"请检查您的网络连接是否可用", Toast.LENGTH_LONG);
						}

					}

					@Override
					public void onFinish() {
						// Ends the footer spinner rather than the header one.
						mDialogFragment.dismiss();
						mAbPullToRefreshView.onFooterLoadFinish();
					}

				});

	}

	// 初始化头部栏
	private void initTitleBar() {
		// 屏蔽原有的title
		getTitleBar().setVisibility(View.GONE);

		// Replaces the base title bar with this layout's own bar, whose left button closes the
		// screen.
		titleBar.getTxtTitle().setText("每日行情");
		// 返回
		titleBar.getBtnLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The right button is shown here and opens the search dialog for whichever tab is active.
		titleBar.getBtnChoose().setVisibility(View.VISIBLE);
		titleBar.getBtnChoose().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				titleRight();
			}
		});

	}

	/**
	 * Builds one of two dialogs from the same layout, chosen by type; the coal block leaves type
	 * at COAL_PRICE, so the freight check after it cannot also match.
	 */
	public void titleRight() {// 查询方法
		if (AgentConstants.COAL_PRICE.equals(type)
				|| AgentConstants.SEARCH_RELUST.equals(type)) {
			// Opening the coal search keeps this list on COAL_PRICE, so later refreshes and page
			// loads still fill rows; the search screen is told SEARCH_RELUST.
			type = AgentConstants.COAL_PRICE;
			View v = this.getLayoutInflater().inflate(
					R.layout.item_daily_market_dialog, null);
			AbViewUtil.scaleContentView((LinearLayout) v
					.findViewById(R.id.item_daily_market_root));
			final TextView txtCountType = (TextView) v
					.findViewById(R.id.item_daily_market_txt_count_type);
			final EditText edtCount = (EditText) v
					.findViewById(R.id.item_daily_market_edt_count);
			final EditText edtCoalMax = (EditText) v
					.findViewById(R.id.item_daily_market_edt_coal_max);
			final EditText edtCoalMin = (EditText) v
					.findViewById(R.id.item_daily_market_edt_coal_min);
			LinearLayout llytMin = (LinearLayout) v
					.findViewById(R.id.item_daily_market_llyt_min);
			TextView txtCount = (TextView) v
					.findViewById(R.id.item_daily_market_txt_count);
			Button btnCommit = (Button) v
					.findViewById(R.id.item_daily_market_btn_commit);
			Button btnNo = (Button) v.findViewById(R.id.item_daily_market_btn_no);
			// The coal dialog hides the free-text box and shows the kind picker and the calorific
			// min and max fields.
			edtCount.setVisibility(View.GONE);
			txtCountType.setVisibility(View.VISIBLE);
			llytMin.setVisibility(View.VISIBLE);
			txtCount.setVisibility(View.VISIBLE);

			// Created before the handlers below so they can dismiss it.
			Builder builder = new Builder(this, R.style.dialog);
			final AlertDialog ad = builder.create();
			ad.setView(v, 0, 0, 0, 0);

			txtCountType.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Builder builder = new Builder(
							DailyMarketQuotationActivity.this);
					// Picking one of the four kinds stores it in searchCoal and shows it on the
					// label.
					builder.setItems(new String[] { "面煤", "籽煤", "中块", "三八块" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// which is the index into the four-item array above, so one of
									// the four cases matches each pick.
									switch (which) {
									case 0:
										searchCoal = "面煤";
										txtCountType.setText(searchCoal);
										break;
									case 1:
										searchCoal = "籽煤";
										txtCountType.setText(searchCoal);
										break;
									case 2:
										searchCoal = "中块";
										txtCountType.setText(searchCoal);
										break;
									case 3:
										searchCoal = "三八块";
										txtCountType.setText(searchCoal);
										break;
									}

								}

							}).create().show();
				}
			});

			btnCommit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// An empty bound is sent as "0" and not compared; text that is not a whole
					// number or is beyond int range is refused with a message.
					int min = 0;
					int max = 0;
					try {
						if (AbStrUtil.isEmpty(edtCoalMin.getText().toString())) {
							searchCaloMin = "0";
						} else {
							searchCaloMin = edtCoalMin.getText().toString();
							min = Integer.valueOf(searchCaloMin);
						}

						if (AbStrUtil.isEmpty(edtCoalMax.getText().toString())) {
							searchCaloMax = "0";
						} else {
							searchCaloMax = edtCoalMax.getText().toString();
							max = Integer.valueOf(searchCaloMax);
						}
					} catch (NumberFormatException e) {
						AbToastUtil.showToast(
								DailyMarketQuotationActivity.this,
								"请输入正确的发热量");
						return;
					}

					// min is checked against max only when both were typed: min 5000 with max 4500
					// is refused, while an empty min with max 4500 sends "0" and "4500" without
					// the check.
					if (!AbStrUtil.isEmpty(edtCoalMin.getText().toString())
							&& !AbStrUtil.isEmpty(edtCoalMax.getText()
									.toString()) && min > max) {
						AbToastUtil.showToast(
								DailyMarketQuotationActivity.this,
								"最小发热量不得大于最大发热量");
						return;
					}

					// If the label still shows the prompt text, no kind was picked in this dialog,
					// so a kind stored from an earlier dialog is not sent.
					if ("请选择煤种".equals(txtCountType.getText().toString())) {
						searchCoal = "";
					}
					// This screen's list does not change; the filtered results appear in the
					// started screen.
					Intent intent = new Intent(
							DailyMarketQuotationActivity.this,
							DailyMarketQuotationListActivity.class);
					intent.putExtra("search_coal", searchCoal);
					intent.putExtra("search_calo_min", searchCaloMin);
					intent.putExtra("search_calo_max", searchCaloMax);
					// No colliery filter is sent from this dialog.
					intent.putExtra("search_colliery", "");
					// Passes SEARCH_RELUST to the search screen.
					intent.putExtra("type", AgentConstants.SEARCH_RELUST);
					startActivity(intent);
					ad.dismiss();
				}
			});

			btnNo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ad.dismiss();
				}
			});
			ad.show();
		}

		// Freight tab: the dialog edits the search word used by this screen's own requests.
		if (AgentConstants.TRANS_PRICE.equals(type)) {
			type = AgentConstants.TRANS_PRICE;
			View v = this.getLayoutInflater().inflate(
					R.layout.item_daily_market_dialog, null);
			AbViewUtil.scaleContentView((LinearLayout) v
					.findViewById(R.id.item_daily_market_root));
			final TextView txtCountType = (TextView) v
					.findViewById(R.id.item_daily_market_txt_count_type);
			final EditText edtCount = (EditText) v
					.findViewById(R.id.item_daily_market_edt_count);
			Button edtCommit = (Button) v
					.findViewById(R.id.item_daily_market_btn_commit);
			Button btnNo = (Button) v.findViewById(R.id.item_daily_market_btn_no);
			// Only the text box is shown, prefilled with the current search word so it can be
			// edited.
			edtCount.setVisibility(View.VISIBLE);
			txtCountType.setVisibility(View.GONE);
			edtCount.setText(searchTrans);

			Builder builder = new Builder(this, R.style.dialog);
			final AlertDialog ad = builder.create();
			ad.setView(v, 0, 0, 0, 0);

			edtCommit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// An empty box clears the filter; initData then reloads from the first row
					// with the new word.
					searchTrans = edtCount.getText().toString();
					initData();
					ad.dismiss();

				}
			});
			btnNo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
			ad.show();
		}

	}

	/**
	 * Shows the loading dialog and runs refreshTask from its onLoad callback; every tab switch and
	 * freight search goes through here, and refreshTask's onFinish dismisses the dialog.
	 */
	private void initData() {
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
					@Override
					public void onLoad() {
						refreshTask();
					}
				});
	}

	/**
	 * Footer pull appends the next page.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	/**
	 * Header pull reloads the first page without opening a new loading dialog.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * A back key press closes the screen on the down event; that event is not passed on to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return false;
			}
		}

		return super.dispatchKeyEvent(event);
	}
}
