/*
 * Shows a paged list of road traffic reports from the server, with pull-down refresh, pull-up
 * loading and a province/city/county filter. refreshTask and loadMoreTask post the same request
 * and differ only in the starting row and in whether weatherModeList is cleared first. Every
 * request is started from a load dialog's onLoad callback, and that dialog is kept in
 * mDialogFragment so the request's onFinish can dismiss it. The region dialog fills three linked
 * spinners whose selected names are stored in fields and joined into searchWord. Both the title
 * bar's left button and the hardware back key leave the screen the same way, chosen by the Intent
 * action.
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
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.ResultModelForObject;
import cn.com.valnolia.coaldriver.model.WeatherCollieryTrafficModel;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.utils.DialogUtils;
import cn.com.valnolia.coaldriver.widget.PublicToast;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.TrafficAdapter;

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
 * 路况信息列表页面
 */
public class TrafficActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{

	//title
	@AbIocView(id=R.id.traffic_title)
	private TitleBar titleBar;
	/**
	 * Built again each time the choose button is pressed; loadSpinner and select look up their
	 * spinners in this dialog's window, so it must be shown and given its content view first.
	 */
	private AlertDialog myDialog;// 选择地区的弹出框
	private ArrayAdapter<CharSequence> provinceAdapter;
	private ArrayAdapter<CharSequence> cityAdapter;
	private ArrayAdapter<CharSequence> countyAdapter;
	/**
	 * Names last picked in the spinners; they outlive the dialog, so reopening it selects the
	 * earlier choice again, and they are concatenated into searchWord on confirm.
	 */
	private String provinceSelected;
	private String citySelected;
	private String countySelected;
	
	@AbIocView(id=R.id.traffic_txt_province)
	private TextView txtProvince;
	@AbIocView(id=R.id.traffic_txt_time)
	private TextView txtTime;
	/**
	 * Spinner positions: provinceId picks the row of AgentConstants.CITY and the case of the
	 * county switch, and cityId picks the county array within that province.
	 */
	private Integer provinceId = 0;
	private Integer cityId = 0;
	private Integer countyId = 0;
	/**
	 * The same list instance is handed to TrafficAdapter, so it is changed in place and never
	 * replaced; a new list would not reach the ListView.
	 */
	private List<WeatherCollieryTrafficModel> weatherModeList = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Overwritten each time a load dialog is shown; the request callbacks dismiss whichever dialog
	 * this field holds when they finish.
	 */
	private AbLoadDialogFragment mDialogFragment = null;
	private AbHttpUtil mAbHttpUtil = null;
	private TrafficAdapter trafficAdapter;
	@AbIocView(id=R.id.traffic_lst)
	private ListView mListView = null;
	//处理返回的json数据
	private Gson gson = new Gson(); 
	/**
	 * Sent as search_word; it stays empty, so no region filter applies, until a region is
	 * confirmed in the dialog, and it then persists for later refreshes and loads.
	 */
	private String searchWord = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAbContentView(R.layout.layout_traffic);
        //页面自适应
        AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.traffic_root));
        // Must be set before any request is made, because refreshTask and loadMoreTask both post
        // through it.
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        //title初始化
        initTitleBar();
        //下拉刷新
        mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.traffic_ptrv_weather);
		// The activity itself handles both gestures: the header gesture starts a fresh load from
		// row 0, and the footer gesture appends the next page.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// Starts empty; rows arrive only when onResume triggers the first refresh.
		weatherModeList = new ArrayList<WeatherCollieryTrafficModel>();
		trafficAdapter = new TrafficAdapter(this,weatherModeList);
		mListView.setAdapter(trafficAdapter);
		
		
	}
	
	/**
	 * 用户刷新数据
	 */
	public void refreshTask(){
		//提交请求
		AbRequestParams params = new AbRequestParams();
		// The method name and version tell the server which list to return; loadMoreTask sends the
		// same values, so the two must change together.
		params.put("fun", "quotes.getBroadcastTrafficList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(TrafficActivity.this));
		map.put("user_type", "2");
		map.put("search_word", searchWord);
		// A refresh always asks for the first page of 10 rows, starting at row 0.
		map.put("start_row", "0");
		map.put("rows_per_page", "10");
		
    	// The request parameters are nested as a map under the "dat" key.
    	params.put("dat", map);
    	// 绑定参数
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener(){
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// Empty or malformed content parses to null, which falls through to the
				// parse-failure toast below.
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				// A null result means the response could not be parsed, and only the toast at the
				// end is shown.
				if(result!=null){
					// A ret of 1 marks success; any other value shows the server's msg text as a
					// toast and leaves the list untouched.
					if(1 == result.getRet()){
						// No rows on a refresh means nothing matches the current filter, so the
						// old rows are cleared as well as the dialog being shown.
						if((result.getDat() == null) || (result.getDat().isEmpty())){
							DialogUtils.getInstance(TrafficActivity.this).createDialog("没有查询到路况信息", "",null);
							weatherModeList.clear();
							trafficAdapter.notifyDataSetChanged();
						}else{
							// The list is cleared before the new page is added, so a refresh
							// replaces rather than appends.
							weatherModeList.clear();
							for(Map<String,Object> resultModel: result.getDat()) {
								WeatherCollieryTrafficModel model = new WeatherCollieryTrafficModel();
								model.setTrafficId(AgentUtils.objectToString(resultModel.get("traffic_id")));
								model.setArea(AgentUtils.objectToString(resultModel.get("area")));
								model.setRoad(AgentUtils.objectToString(resultModel.get("road")));
								model.setSection(AgentUtils.objectToString(resultModel.get("section")));
								model.setState(AgentUtils.objectToString(resultModel.get("state")));
								// Set once per row, so the label ends up showing the dateline of
								// the last row in the response.
								txtTime.setText(AgentUtils.objectToString(resultModel.get("dateline")));
								weatherModeList.add(model);
							}
							trafficAdapter.notifyDataSetChanged();
						}
					}else{
						// Non-success responses carry their own message from the server.
						AbToastUtil.showToast(TrafficActivity.this, result.getMsg());
					}
                }else{
                	AbToastUtil.showToast(TrafficActivity.this, "数据解析失败");
                }
			}
			
			// 开始执行前
			@Override
			public void onStart() {
			}
			
			// 失败，调用
			public void onFailure(int statusCode, String content,Throwable error) {
				// Only status 600 shows the network toast; any other failure code shows nothing,
				// and onFinish still hides the dialog.
				if(statusCode == 600){
					PublicToast.showToast(TrafficActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}
			
			// 完成后调用，失败，成功
			public void onFinish() {
				//隐藏对话框
				mDialogFragment.dismiss();
				//停止刷新
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
	}
	
	/**
	 * 用户加载数据
	 */
	public void loadMoreTask(){
		//提交请求
		AbRequestParams params = new AbRequestParams();
		params.put("fun", "quotes.getBroadcastTrafficList");
		params.put("ver", "2_4");
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AgentUtils.getUserId(TrafficActivity.this));
		map.put("user_type", "2");
		map.put("search_word", searchWord);
		// The offset is the count already shown; for example, after one full page of 10 rows,
		// start_row is "10" and the server returns rows 10 to 19.
		map.put("start_row", String.valueOf(weatherModeList.size()));
		map.put("rows_per_page", "10");
		
    	params.put("dat", map);
    	// 绑定参数
		mAbHttpUtil.post(AgentUtils.getServerUrl(getApplicationContext()), params, new AbStringHttpResponseListener(){
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				ResultModelForObject result = AgentUtils.fromJson(gson, content, ResultModelForObject.class);
				if(result!=null){
					if(1 == result.getRet()){
						// Unlike a refresh, an empty page keeps the rows already shown and only
						// reports that there are no more.
						if((result.getDat() == null) || (result.getDat().isEmpty())){
							DialogUtils.getInstance(TrafficActivity.this).createDialog("没有更多路况信息", "",null);
						}else{
							// Rows are appended to the existing list, with no clear first, so the
							// new page follows the earlier ones.
							for(Map<String,Object> resultModel: result.getDat()) {
								WeatherCollieryTrafficModel model = new WeatherCollieryTrafficModel();
								model.setTrafficId(AgentUtils.objectToString(resultModel.get("traffic_id")));
								model.setArea(AgentUtils.objectToString(resultModel.get("area")));
								model.setRoad(AgentUtils.objectToString(resultModel.get("road")));
								model.setSection(AgentUtils.objectToString(resultModel.get("section")));
								model.setState(AgentUtils.objectToString(resultModel.get("state")));
								// As in refreshTask, the time label keeps the dateline of the last
								// row received.
								txtTime.setText(AgentUtils.objectToString(resultModel.get("dateline")));
								weatherModeList.add(model);
							}
							trafficAdapter.notifyDataSetChanged();
						}
					}else{
						AbToastUtil.showToast(TrafficActivity.this, result.getMsg());
					}
                }else{
                	AbToastUtil.showToast(TrafficActivity.this, "数据解析失败");
                }
			}
			
			// 开始执行前
			@Override
			public void onStart() {
			}
			
			// 失败，调用
			public void onFailure(int statusCode, String content,Throwable error) {
				if(statusCode == 600){
					PublicToast.showToast(TrafficActivity.this, "请检查您的网络连接是否可用", 1);
				}
			}
			
			// 完成后调用，失败，成功
			public void onFinish() {
				//隐藏对话框
				mDialogFragment.dismiss();
				//停止加载
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}
	
	/**
	 * Each resume shows the load dialog and refreshes from row 0 with the current searchWord, so
	 * coming back to the screen reloads the list.
	 */
	@Override
    protected void onResume() {
		//显示加载框
		mDialogFragment = AbDialogUtil.showLoadDialog(TrafficActivity.this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
		// super.onResume runs after the dialog and its listener are set up.
		super.onResume();
    }
	
    /**
     * Hides the base activity's title bar and wires the layout's own TitleBar, including the
     * button that opens the region dialog.
     */
    private void initTitleBar() {
		
		// The base title bar is hidden so that only the layout's own bar, injected as titleBar, is
		// visible.
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("路况播报");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An Intent action equal to EventsWebviewActivity's class name means the screen
				// should just close; otherwise the home tab is selected, and dispatchKeyEvent
				// repeats this rule for the back key.
				if(EventsWebviewActivity.class.getName().equals(getIntent().getAction())){
					TrafficActivity.this.finish();
				}else{
					AgentUtils.selectTab(TrafficActivity.this, AgentConstants.TAB_ID_HOME);
				}
			}
		});
		// The choose button is made visible here; its listener opens the region filter dialog.
		titleBar.getBtnChoose().setVisibility(View.VISIBLE);
		titleBar.getBtnChoose().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A fresh dialog is built on every press, and it is assigned to myDialog before
				// loadSpinner runs because loadSpinner reads the spinners through that field.
				myDialog = new AlertDialog.Builder(TrafficActivity.this).create();

				// show comes before setContentView because AlertDialog installs its own content
				// when first shown, which would replace a view set earlier.
				myDialog.show();

				// The custom layout's views exist only after this call, so the scaling,
				// loadSpinner and the button lookups must follow it.
				myDialog.getWindow().setContentView(R.layout.item_return_alertdialog);
				
				AbViewUtil.scaleContentView((LinearLayout)myDialog.getWindow().findViewById(R.id.return_dlertdialog_root));
				
				// Fills and restores the three spinners from the stored province, city and county
				// names.
				loadSpinner();
				
				myDialog.getWindow().findViewById(R.id.return_dlertdialog_txt_title).setVisibility(View.GONE);
				
				// Confirm closes the region dialog, builds searchWord from the spinner names and
				// starts a refresh.
				myDialog.getWindow().findViewById(R.id.return_dlertdialog_btn_yes).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						myDialog.dismiss();
						
						// After a region is confirmed, the list is refetched with the searchWord
						// built from the spinners: the three names joined with no separator.
						searchWord = provinceSelected + citySelected + countySelected;
						// A new load dialog is shown and the refresh starts from its onLoad
						// callback, so the filtered list starts again from row 0.
						mDialogFragment = AbDialogUtil.showLoadDialog(TrafficActivity.this, R.drawable.ic_load, "查询中,请等一小会");
						mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
							@Override
							public void onLoad() {
								refreshTask();
							}
						});
						
					}
				});
				// Cancel only closes the dialog; names picked in the spinners stay in the fields,
				// though searchWord keeps its old value.
				myDialog.getWindow().findViewById(R.id.return_dlertdialog_btn_no).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						myDialog.dismiss();
					}
				});

				// The cancel listener is empty, so cancelling the dialog also leaves the stored
				// names and searchWord as they were.
				myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
			}
		});
    }

	/**
	 * The footer gesture opens a load dialog whose onLoad callback appends the next page;
	 * loadMoreTask's onFinish then ends the footer animation.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		//显示加载框
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				loadMoreTask();
			}
		});
	}

	/**
	 * The header gesture opens a load dialog whose onLoad callback reloads the list from row 0.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		//显示加载框
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}
		});
	}
	@Override
	public void onPause() {

		super.onPause();
	}
	//处理物理键盘返回按钮
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of the back key is handled here, by the same rule as the title bar's
		// left button, and super is not called for it.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(EventsWebviewActivity.class.getName().equals(getIntent().getAction())){
				finish();
			}else{
				AgentUtils.selectTab(this, AgentConstants.TAB_ID_HOME);
			}
			// Returning false here skips super.dispatchKeyEvent, so the activity's default back
			// handling is not run for this key-down.
			return false;
		} else {
			// Every other key event, including the back key's key-up, goes through the normal
			// dispatch.
			return super.dispatchKeyEvent(event);
		}
	}
	// 处理spinner(省,直辖市,地区)
	private void loadSpinner() {
		// spinner和数据绑定
		final Spinner sprProvince = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_sheng);
		// The spinners are looked up in the dialog's window rather than the activity, since they
		// belong to the dialog's layout.
		final Spinner sprCity = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_shi);
		final Spinner sprCounty = (Spinner) myDialog.getWindow().findViewById(R.id.return_dlertdialog_spn_xian);
		sprProvince.setPrompt("请选择省份");
		// The order of R.array.province_item must match the rows of AgentConstants.CITY and the
		// cases of the county switch, because positions index both.
		provinceAdapter = ArrayAdapter.createFromResource(this, R.array.province_item, android.R.layout.simple_spinner_item);
		provinceAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		sprProvince.setAdapter(provinceAdapter);
		// The earlier province is found by name; if there is none or no match, idProvince stays 0
		// and the first province is selected.
		String[] strProvince = getResources().getStringArray(R.array.province_item);
		int idProvince = 0;
		for (int i = 0; i < strProvince.length; i++) {
			if (strProvince[i].equals(provinceSelected)) {
				idProvince = i;
				break;
			}
		}
		// Selecting a province fires the listener below, which rebuilds the city spinner for it.
		sprProvince.setSelection(idProvince);
		sprProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Each province choice rebuilds the city spinner from
				// AgentConstants.CITY[provinceId] and attaches a new city listener, so the three
				// listeners are nested.
				provinceId = sprProvince.getSelectedItemPosition();
				provinceSelected = sprProvince.getSelectedItem().toString();
				sprCity.setPrompt("请选择城市");

				// select restores citySelected if the new city list contains that name; otherwise
				// the first city is used.
				select(sprCity, cityAdapter, AgentConstants.CITY[provinceId], citySelected);
				sprCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						// Each city choice refills the county spinner from the county array for
						// the current province, indexed by cityId.
						cityId = sprCity.getSelectedItemPosition();
						citySelected = sprCity.getSelectedItem().toString();
						sprCounty.setPrompt("请选择县区");
						
						// Picks the county arrays by province position; for example, provinceId 3
						// and cityId 2 load AgentConstants.COUNTYOFSHANXI[2].
						switch (provinceId) {
						case 0:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFBEIJING[cityId], countySelected);
							break;
						case 1:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFTIANJING[cityId], countySelected);
							break;
						case 2:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHEBEI[cityId], countySelected);
							break;
						case 3:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSHANXI[cityId], countySelected);
							break;
						case 4:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFNEIMENGGU[cityId], countySelected);
							break;
						case 5:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFLIAONING[cityId], countySelected);
							break;
						case 6:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFJILIN[cityId], countySelected);
							break;
						case 7:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHEILONGJIANG[cityId], countySelected);
							break;
						case 8:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSHANGHAI[cityId], countySelected);
							break;
						case 9:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFJIANGSU[cityId], countySelected);
							break;
						case 10:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFZHEJIANG[cityId], countySelected);
							break;
						case 11:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFANHUI[cityId], countySelected);
							break;
						case 12:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFFUJIAN[cityId], countySelected);
							break;
						case 13:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFJIANGXI[cityId], countySelected);
							break;
						case 14:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSHANDONG[cityId], countySelected);
							break;
						case 15:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHENAN[cityId], countySelected);
							break;
						case 16:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHUBEI[cityId], countySelected);
							break;
						case 17:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHUNAN[cityId], countySelected);
							break;
						case 18:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFGUANGDONG[cityId], countySelected);
							break;
						case 19:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFGUANGXI[cityId], countySelected);
							break;
						case 20:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHAINAN[cityId], countySelected);
							break;
						case 21:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFCHONGQING[cityId], countySelected);
							break;
						case 22:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSICHUAN[cityId], countySelected);
							break;
						case 23:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFGUIZHOU[cityId], countySelected);
							break;
						case 24:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFYUNNAN[cityId], countySelected);
							break;
						case 25:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFXIZANG[cityId], countySelected);
							break;
						case 26:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFSHAANXI[cityId], countySelected);
							break;
						case 27:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFGANSU[cityId], countySelected);
							break;
						case 28:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFQINGHAI[cityId], countySelected);
							break;
						case 29:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFNINGXIA[cityId], countySelected);
							break;
						case 30:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFXINJIANG[cityId], countySelected);
							break;
						case 31:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFHONGKONG[cityId], countySelected);
							break;
						case 32:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFAOMEN[cityId], countySelected);
							break;
						case 33:
							select(sprCounty, countyAdapter, AgentConstants.COUNTYOFTAIWAN[cityId], countySelected);
							break;
						// A position past 33 leaves the county spinner as it was.
						default:
							break;
						}
						// The county listener only records the position and name; it triggers no
						// further spinner changes.
						sprCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// countySelected is the last of the three names joined into
								// searchWord when the dialog is confirmed.
								countyId = sprCounty.getSelectedItemPosition();
								countySelected = sprCounty.getSelectedItem().toString();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	// 辅助处理spinner(省,直辖市,地区)
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, int arrayId, String selectedItem) {

		// A new adapter is built from the resource on every call, so the spinner's items are
		// replaced and the earlier choice is selected again; if it is not in the list, the first
		// item is used.
		adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
		// Dropdown rows use the platform's select_dialog_item layout, the same as the province
		// spinner.
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spin.setAdapter(adapter);
		// Items are compared as strings, so a null selectedItem matches nothing and the spinner
		// keeps its default first item.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(selectedItem)) {
				spin.setSelection(i);
				break;
			}
		}
	}

}
