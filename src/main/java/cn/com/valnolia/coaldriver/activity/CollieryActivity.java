/*
 * Shows a paged list of colliery broadcast entries fetched from the server, and lets the user
 * narrow it by a region picked in three linked spinners. Every query follows one pattern: a
 * loading dialog fragment is shown, its load callback fires refreshTask or loadMoreTask, and the
 * HTTP listener's onFinish dismisses whatever mDialogFragment points at and ends the
 * pull-to-refresh animation. refreshTask replaces the contents of weatherModeList starting from
 * row 0, while loadMoreTask appends the next page of ten, and both then notify the shared
 * CollieryAdapter. The search word set by the region dialog is kept in a field and sent by both
 * requests, so paging continues under the current filter.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.WeatherCollieryTrafficModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.CollieryAdapter;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.fragment.AbDialogFragment.AbDialogOnLoadListener;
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
 * 煤矿播报
 * 
 */
public class CollieryActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	//煤炭显示列表对象
	@AbIocView(id = R.id.colliery_lst)
	private ListView mListView = null;
	//list适配器
	private CollieryAdapter collieryAdapter;
	//省份适配器
	private ArrayAdapter<CharSequence> provinceAdapter;
	//城市适配器
	private ArrayAdapter<CharSequence> cityAdapter;
	//县区适配器
	private ArrayAdapter<CharSequence> countyAdapter;
	//省份序号
	private Integer provinceId = 0;
	//城市序号
	private Integer cityId = 0;
	//县区序号
	private Integer countyId = 0;
	//所选省份
	private String provinceSelected;
	//所选城市
	private String citySelected;
	//所选县区
	private String countySelected;
	//煤炭信息
	private List<WeatherCollieryTrafficModel> weatherModeList = null;
	//刷新上拉下拉
	private AbPullToRefreshView mAbPullToRefreshView = null;
	//Load界面控件
	private AbLoadDialogFragment mDialogFragment = null;
	//网络引擎
	private AbHttpUtil mAbHttpUtil = null;
	//json引擎
	private Gson gson = new Gson();
	//标题栏
	@AbIocView(id = R.id.colliery_title)
	private TitleBar titleBar;
	//弹出框
	private AlertDialog myDialog;
	//搜索项
	private String searchWord = "";

	/**
	 * Wires the pull-to-refresh view and binds the list, but requests no data; the first query is
	 * started from onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_colliery);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.colliery_root));
		// One HTTP helper is obtained here and reused by both refreshTask and loadMoreTask.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Called after the content view is set, since it works on views from this layout.
		initTitleBar();

		// This activity is registered for both pull directions: pulling down calls onHeaderRefresh
		// and pulling up calls onFooterLoad.
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.colliery_ptrv_weather);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		// This is the list passed to the adapter. Both tasks change it in place and then call
		// notifyDataSetChanged instead of building a new list.
		weatherModeList = new ArrayList<WeatherCollieryTrafficModel>();

		collieryAdapter = new CollieryAdapter(this, weatherModeList);
		mListView.setAdapter(collieryAdapter);
	}

	/**
	 * 更新操作
	 */
	public void refreshTask() {
		// The function name and version go in the top-level params, while the query itself travels
		// as the map stored under "dat".
		AbRequestParams params = new AbRequestParams();

		params.put("fun", "quotes.getBroadcastMineList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		map.put("search_word", this.searchWord);
		// Asking for row 0 with a page size of 10 always fetches the first ten rows, whatever is
		// on screen, which is why the success path clears the list before adding.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");

		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// mDialogFragment is set by every caller before this task runs, because
						// the task is started from that dialog's onLoad callback.
						mDialogFragment.dismiss();
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// A null parse result leads to the "数据解析失败" toast at the end. A ret of 1
						// marks success, and any other ret shows the server's msg instead.
						ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);

						if (result != null) {
							if (1 == result.getRet()) {
								// On refresh, a missing or empty dat means the filter matched
								// nothing. The list is emptied as well as the dialog being shown,
								// so rows from an earlier filter do not stay visible.
								if (result.getDat() == null || result.getDat().isEmpty()) {
									// 没有查询到煤矿信息
									DialogUtils.getInstance(CollieryActivity.this).createDialog(
											"没有查询到煤矿信息", "", null);
									weatherModeList.clear();
									collieryAdapter.notifyDataSetChanged();
								} else {
									weatherModeList.clear();

									// Each row map is copied key by key into a model, with
									// AgentUtils.objectToString turning the raw Gson values into
									// strings.
									for (Map<String, Object> item : result
											.getDat()) {
										WeatherCollieryTrafficModel weatherModel = new WeatherCollieryTrafficModel();

										weatherModel.setMineId(AgentUtils
												.objectToString(item
														.get("mine_id")));
										weatherModel.setMine(AgentUtils
												.objectToString(item.get("mine")));
										weatherModel
												.setTrafficFlow(AgentUtils
														.objectToString(item
																.get("traffic_flow")));
										weatherModel
												.setQueue(AgentUtils
														.objectToString(item.get("queue")));
										weatherModel.setStore(AgentUtils
												.objectToString(item.get("store")));
										weatherModel.setDateline(AgentUtils
												.objectToString(item.get("dateline")));

										weatherModeList.add(weatherModel);
									}
									collieryAdapter.notifyDataSetChanged();
								}

							} else {
								AbToastUtil.showToast(
										CollieryActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(CollieryActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Only status 600 shows a message. For any other failure code the list
						// stays as it was, and onFinish still closes the loading dialog.
						if(statusCode == 600){
							PublicToast.showToast(CollieryActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
						}
					}
				});

	}

	/**
	 * Requests the page that follows the rows already held in weatherModeList and appends it to
	 * them.
	 */
	public void loadMoreTask() {
		AbRequestParams params = new AbRequestParams();

		params.put("fun", "quotes.getBroadcastMineList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(this));
		map.put("user_type", "2");
		// Reuses the current searchWord so that the extra page belongs to the same filtered result
		// set.
		map.put("search_word", this.searchWord);
		// The offset is the current row count. With 20 rows loaded, start_row is "20", and with a
		// page size of 10 the server is asked for rows 20 to 29.
		map.put("start_row", String.valueOf(weatherModeList.size()));
		map.put("rows_per_page", "10");
		params.put("dat", map);

		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						mDialogFragment.dismiss();
						// Ends the footer animation, where refreshTask ends the header one.
						mAbPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);

						if (result != null) {
							if (1 == result.getRet()) {
								// An empty page here leaves the existing rows untouched; only the
								// dialog reports that there is nothing more.
								if (result.getDat() == null || result.getDat().isEmpty()) {
									// 没有更多煤矿信息
									DialogUtils.getInstance(CollieryActivity.this).createDialog(
											"没有更多煤矿信息", "", null);
								} else {
									// Unlike refreshTask there is no clear, so new rows are added
									// after the rows already shown.
									for (Map<String, Object> item : result
											.getDat()) {
										WeatherCollieryTrafficModel weatherModel = new WeatherCollieryTrafficModel();

										weatherModel.setMineId(AgentUtils
												.objectToString(item
														.get("mine_id")));
										weatherModel.setMine(AgentUtils
												.objectToString(item.get("mine")));
										weatherModel
												.setTrafficFlow(AgentUtils
														.objectToString(item
																.get("traffic_flow")));
										weatherModel
												.setQueue(AgentUtils
														.objectToString(item.get("queue")));
										weatherModel.setStore(AgentUtils
												.objectToString(item.get("store")));
										weatherModel.setDateline(AgentUtils
												.objectToString(item.get("dateline")));

										weatherModeList.add(weatherModel);
									}
									collieryAdapter.notifyDataSetChanged();
								}

							} else {
								AbToastUtil.showToast(
										CollieryActivity.this,
										result.getMsg());
							}
						} else {
							AbToastUtil.showToast(CollieryActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if(statusCode == 600){
							PublicToast.showToast(CollieryActivity.this, "请检查您的网络连接是否可用", Toast.LENGTH_LONG);
						}
					}
				});

	}

	@Override
	protected void onResume() {

		// Runs on every resume, the first one after onCreate included. Returning to the screen
		// therefore reloads the first page and resets paging to ten rows.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						refreshTask();
					}
				});

		super.onResume();
	}

	private void initTitleBar() {
		// The base activity's own title bar is hidden, and the TitleBar from this layout is used
		// instead.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("煤矿播报");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If the intent action equals the EventsWebviewActivity class name, going back
				// closes this activity; otherwise the home tab is selected. dispatchKeyEvent
				// applies the same rule to the back key.
				if(EventsWebviewActivity.class.getName().equals(getIntent().getAction())){
					finish();
				} else {
					AgentUtils.selectTab(CollieryActivity.this, AgentConstants.TAB_ID_HOME);	
				}
			}
		});
		titleBar.getBtnChoose().setVisibility(View.VISIBLE);
		titleBar.getBtnChoose().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is shown first and its window content is then replaced with
						// the custom layout that holds the three spinners and the yes and no
						// buttons.
						myDialog = new AlertDialog.Builder(
								CollieryActivity.this).create();
						myDialog.show();

						myDialog.getWindow().setContentView(
								R.layout.item_return_alertdialog);
						AbViewUtil.scaleContentView((LinearLayout) myDialog
								.getWindow().findViewById(
										R.id.return_dlertdialog_root));
						
						// Must run after setContentView, since it looks up the spinners in the
						// dialog window. Each time the dialog opens, the province spinner is set
						// back to the last province chosen.
						loadSpinner();

						myDialog.getWindow()
								.findViewById(R.id.return_dlertdialog_txt_title)
								.setVisibility(View.GONE);
						myDialog.getWindow()
								.findViewById(
										R.id.return_dlertdialog_btn_yes)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										// Confirming the filter starts a fresh query from row 0
										// using the region chosen in the spinners.
										searchWord = provinceSelected + citySelected + countySelected;
										// Assigning the new loading dialog to mDialogFragment lets
										// refreshTask's onFinish dismiss this one.
										mDialogFragment = AbDialogUtil.showLoadDialog(CollieryActivity.this,
												R.drawable.ic_load, "查询中,请等一小会");
										mDialogFragment.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {

											@Override
											public void onLoad() {
												refreshTask();
											}
										});
									}
								});
						myDialog.getWindow()
								.findViewById(R.id.return_dlertdialog_btn_no)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										myDialog.dismiss();
									}
								});

						myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {

							}
						});
					}
				});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pulling up shows a loading dialog whose onLoad runs loadMoreTask, and that task's
		// onFinish then calls onFooterLoadFinish.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						loadMoreTask();
					}
				});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pulling down runs refreshTask the same way, and the header animation is ended in its
		// onFinish.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						refreshTask();
					}
				});
	}

	/**
	 *
	 * @Description: 更新数据下拉框
	 */
	private void loadSpinner() {
		// The three spinners form a cascade. Picking a province loads that province's city array,
		// and picking a city loads the county array for that city.
		final Spinner sprProvince = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_sheng);
		final Spinner sprCity = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_shi);
		final Spinner sprCounty = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_xian);

		sprProvince.setPrompt("请选择省份");
		// A new province adapter is built on every call, since the dialog and its spinners are
		// created afresh each time.
		provinceAdapter = ArrayAdapter.createFromResource(this,
				R.array.province_item, android.R.layout.simple_spinner_item);
		provinceAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		sprProvince.setAdapter(provinceAdapter);
		String[] provinceArry = getResources().getStringArray(
				R.array.province_item);
		// Finds the stored provinceSelected in the resource array. When it is null or not present,
		// equals never matches and the index stays 0, the first province.
		int provinceIndex = 0;
		for (int i = 0; i < provinceArry.length; i++) {
			if (provinceArry[i].equals(provinceSelected)) {
				provinceIndex = i;
				break;
			}
		}
		sprProvince.setSelection(provinceIndex);
		sprProvince
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// provinceId is the spinner position, so it is both the index into
						// AgentConstants.CITY and the case value of the switch below. The order of
						// province_item must therefore match both.
						provinceId = sprProvince.getSelectedItemPosition();
						provinceSelected = sprProvince.getSelectedItem().toString();
						sprCity.setPrompt("请选择城市");
						select(sprCity, cityAdapter, AgentConstants.CITY[provinceId], citySelected);
						// The city listener is replaced on each province pick, so it always reads
						// the provinceId that was just set.
						sprCity.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// cityId indexes the county table of the chosen province, so each
								// COUNTYOF table needs one entry for every item in that province's
								// city array.
								cityId = sprCity.getSelectedItemPosition();
								citySelected = sprCity.getSelectedItem().toString();
								sprCounty.setPrompt("请选择县区");
								// Case k picks the county table for province position k, for
								// positions 0 to 33. Any other position falls to default and
								// leaves the county spinner with its previous adapter.
								switch (provinceId) {
								case 0:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFBEIJING[cityId],
											countySelected);
									break;
								case 1:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFTIANJING[cityId],
											countySelected);
									break;
								case 2:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHEBEI[cityId],
											countySelected);
									break;
								case 3:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSHANXI[cityId],
											countySelected);
									break;
								case 4:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFNEIMENGGU[cityId],
											countySelected);
									break;
								case 5:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFLIAONING[cityId],
											countySelected);
									break;
								case 6:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFJILIN[cityId],
											countySelected);
									break;
								case 7:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHEILONGJIANG[cityId],
											countySelected);
									break;
								case 8:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSHANGHAI[cityId],
											countySelected);
									break;
								case 9:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFJIANGSU[cityId],
											countySelected);
									break;
								case 10:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFZHEJIANG[cityId],
											countySelected);
									break;
								case 11:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFANHUI[cityId],
											countySelected);
									break;
								case 12:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFFUJIAN[cityId],
											countySelected);
									break;
								case 13:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFJIANGXI[cityId],
											countySelected);
									break;
								case 14:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSHANDONG[cityId],
											countySelected);
									break;
								case 15:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHENAN[cityId],
											countySelected);
									break;
								case 16:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHUBEI[cityId],
											countySelected);
									break;
								case 17:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHUNAN[cityId],
											countySelected);
									break;
								case 18:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFGUANGDONG[cityId],
											countySelected);
									break;
								case 19:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFGUANGXI[cityId],
											countySelected);
									break;
								case 20:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHAINAN[cityId],
											countySelected);
									break;
								case 21:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFCHONGQING[cityId],
											countySelected);
									break;
								case 22:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSICHUAN[cityId],
											countySelected);
									break;
								case 23:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFGUIZHOU[cityId],
											countySelected);
									break;
								case 24:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFYUNNAN[cityId],
											countySelected);
									break;
								case 25:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFXIZANG[cityId],
											countySelected);
									break;
								case 26:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFSHAANXI[cityId],
											countySelected);
									break;
								case 27:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFGANSU[cityId],
											countySelected);
									break;
								case 28:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFQINGHAI[cityId],
											countySelected);
									break;
								case 29:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFNINGXIA[cityId],
											countySelected);
									break;
								case 30:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFXINJIANG[cityId],
											countySelected);
									break;
								case 31:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFHONGKONG[cityId],
											countySelected);
									break;
								case 32:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFAOMEN[cityId],
											countySelected);
									break;
								case 33:
									select(sprCounty, countyAdapter,
											AgentConstants.COUNTYOFTAIWAN[cityId],
											countySelected);
									break;
								default:
									break;
								}
								// Like the city listener, this is reinstalled on every city pick.
								sprCounty
										.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

											public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
													long arg3) {
												countyId = sprCounty.getSelectedItemPosition();
												countySelected = sprCounty.getSelectedItem().toString();
												// The search word is built from province, city and
												// county joined with no separator, only when the
												// filter is confirmed.
											}

											public void onNothingSelected(AdapterView<?> arg0) {

											}
										});
							}

							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	/**
	 * 对spinner数据进行绑定操作
	 * 
	 * @param spin
	 *            spinner对象
	 * @param adapter
	 *            ArrayAdapter<CharSequence>
	 * @param arry
	 *            数据项数组ID
	 * @param selected
	 *            所选对象
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			int arry, String selected) {
		// 绑定为简单下拉框风格
		adapter = ArrayAdapter.createFromResource(this, arry,
				android.R.layout.simple_spinner_item);
		// 绑定下拉项风格
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		// 绑定适配器
		spin.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press is handled here and not passed to super, so the activity's default back
		// handling does not see it. Other keys, and the back key release, go through the normal
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(EventsWebviewActivity.class.getName().equals(getIntent().getAction())){
					finish();
				} else {
					AgentUtils.selectTab(CollieryActivity.this, AgentConstants.TAB_ID_HOME);
				}
				return false;
			}
		}
		return super.dispatchKeyEvent(event); // 如果拦截某个事件，就不继续传递
	}
}
