/*
 * Shows a screen of three live-report web pages (traffic, weather and coal mines) in one WebView,
 * with tabs that switch between them and a title-bar menu to search or share. Each tab keeps its
 * own keyword. The tab handlers, the search dialogs and the share action all build the page URL
 * from the host constant, a fixed path and that keyword. The shared field `type` records the
 * active tab, and `titleBar()` and the share branch read it to decide which dialog to open or
 * which link to send. The weather keyword comes from a saved "weather_city" value or, when none is
 * saved, from the first valid location fix. A province/city spinner dialog lets the user replace
 * it and saves the choice.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentConstants;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.com.valnolia.coaldriver.widget.TransListTitltPopAdapter;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.model.AbMenuItem;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends BaseActivity {
	
    /**
     * Each field is bound to its view by the AbIocView annotation; where a `click` attribute is
     * given, it names one of the public handler methods below as a string, so renaming a handler
     * means changing the attribute too.
     */
    @AbIocView(id = R.id.weather_title)
    private TitleBar titleBar;
    @AbIocView(id = R.id.weather_webview)
	private WebView mWebView;
    @AbIocView(id = R.id.weather_llyt_trans,  click="transOnClick")
	private LinearLayout llytTrans;
	@AbIocView(id = R.id.weather_llyt_trans_line)
	private LinearLayout llytTransLine;
	@AbIocView(id = R.id.weather_llyt_weather,  click="weatherOnClick")
	private LinearLayout llytWeather;
	@AbIocView(id = R.id.weather_llyt_weather_line)
	private LinearLayout llytWeatherLine;
	@AbIocView(id = R.id.weather_llyt_coal,  click="coalOnClick")
	private LinearLayout llytCoal;
	@AbIocView(id = R.id.weather_llyt_coal_line)
	private LinearLayout llytCoalLine;	
	@AbIocView(id = R.id.weather_txt_trans)
	private TextView txtTrans;
	@AbIocView(id = R.id.weather_txt_weather)
	private TextView txtWeather;
    @AbIocView(id = R.id.weather_txt_coal)
    private TextView txtCoal;
    
    //下拉菜单
    private PopupWindow popupWindow;
    /**
     * Rebuilt each time the right title button is pressed, together with `list`, so both hold only
     * the most recently shown popup.
     */
    private ListView popListView;
    private List<AbMenuItem> list;
    //对话框
    private AlertDialog myDialog = null;
    /**
     * These adapters are passed to `select()`, which builds a fresh adapter from a resource id
     * each time it is called.
     */
    private ArrayAdapter<CharSequence> provinceAdapter;
	private ArrayAdapter<CharSequence> countyAdapter;
	private ArrayAdapter<CharSequence> cityAdapter;
	/**
	 * `provinceId` indexes `AgentConstants.CITY` and picks the county table in the switch of
	 * `loadSpinner()`; `cityId` then indexes into that county table.
	 */
	private Integer provinceId = 0;// 省
	private Integer cityId = 0;// 市
	private Integer countyId = 0;// 县
	/**
	 * Names of the currently chosen items, used to preselect entries whenever a spinner is
	 * refilled.
	 */
	private String provinceSelected;//当前项的值
	private String citySelected;
	private String countySelected;
	
    //type
    private String type=AgentConstants.TRANS;
    /**
     * An empty keyword still loads the page, with `keyword=` left blank in the URL.
     */
    private String searchTrans="";
    private String searchWeather="";
    private String searchCoal="";
    /**
     * Set only when the weather dialog is confirmed with a city, and used to preselect the
     * spinners the next time that dialog opens.
     */
    private String weatherProvince="";
    private String weatherCity="";
    //百度定位
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the scaling call and `initTitleBar()`, because both look
		// up views in it.
		setAbContentView(R.layout.layout_weather);
		//定义全局比例,根据ui的分辨率.
		AbViewUtil.scaleContentView(((LinearLayout) findViewById(R.id.weather_root)));
		// 标题栏
		initTitleBar();
		AbToastUtil.showToast(WeatherActivity.this, "加载中，请稍等");
		//获得城市
		searchWeather = AgentUtils.getKeyValue(WeatherActivity.this,
				"weather_city");
		// With no saved city, the location client is started so the listener can fill
		// `searchWeather` from the device position.
		if (AbStrUtil.isEmpty(searchWeather)) {
			// 定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			option.setCoorType("bd09ll");// 设置坐标类型
			// Requests a fix every 1000 ms until the listener receives a valid one and stops the
			// client.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		// 设置Web视图
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Returning true after loading the URL in the same view keeps link clicks inside this
		// WebView.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// 默认加载路况播报
		getBroadcastTrafficList(searchTrans);
	}
	
	/**
	 * 实时播报煤矿--------------------------------------------------
	 *
	 */
	private void getBroadcastMineList(String keyword) {
		// For example, the keyword "abc" gives the host followed by
		// `/coalboss/webview/getbroadcastmine?uid=123456&keyword=abc`. The share action builds the
		// same URL, so it links to the page currently shown.
		String webViewUrl = AgentProperties.SERVICE_HOST_IP
				+ "/coalboss/webview/getbroadcastmine?uid=123456&keyword="
				+ keyword;
		mWebView.loadUrl(webViewUrl);
	}
	
	/**
	 * 实时播报路况--------------------------------------------------
	 *
	 */
	private void getBroadcastTrafficList(String keyword) {
		String webViewUrl = AgentProperties.SERVICE_HOST_IP
				+ "/coalboss/webview/getbroadcasttraffic?uid=123456&keyword="
				+ keyword;
		mWebView.loadUrl(webViewUrl);
	}
	
	/**
	 * 实时播报天气--------------------------------------------------
	 *
	 */
	private void getBroadcastWeatherList(String keyword) {
		String webViewUrl = AgentProperties.SERVICE_HOST_IP
				+ "/coalboss/webview/getbroadcastweather?uid=123456&keyword="
				+ keyword;
		mWebView.loadUrl(webViewUrl);
	}
	
    /**
     * 煤矿分类按钮
     * 
     * @param view
     */
    public void coalOnClick(View view){
    	// Each of the three tab handlers sets `type`, gives its own tab the highlight line and
    	// text color, resets the other two, and reloads with that tab's stored keyword.
    	type=AgentConstants.COAL;
    	 //weather
    	llytWeatherLine.setBackgroundResource(R.color.personalline);
    	txtWeather.setTextColor(0xFF58616D);
    	//trans
    	llytTransLine.setBackgroundResource(R.color.personalline);
    	txtTrans.setTextColor(0xFF58616D);
    	//coal 
    	llytCoalLine.setBackgroundResource(R.color.tabletxt);
    	txtCoal.setTextColor(0xFF3D98FF);
    	//重新加载界面
		getBroadcastMineList(searchCoal);
    }
    
    /**
     * 路况分类按钮
     * 
     * @param view
     */
    public void transOnClick(View view){
    	type=AgentConstants.TRANS;
   	     //weather
    	llytWeatherLine.setBackgroundResource(R.color.personalline);
    	txtWeather.setTextColor(0xFF58616D);
    	//trans
    	llytTransLine.setBackgroundResource(R.color.tabletxt);
    	txtTrans.setTextColor(0xFF3D98FF);
    	//coal 
    	llytCoalLine.setBackgroundResource(R.color.personalline);
    	txtCoal.setTextColor(0xFF58616D);
    	//重新加载界面
		getBroadcastTrafficList(searchTrans);
    }
    /**
     * 天气分类按钮
     * 
     * @param view
     */
    public void weatherOnClick(View view){
    	type=AgentConstants.WEATHER;
    	//weather
    	llytWeatherLine.setBackgroundResource(R.color.tabletxt);
    	txtWeather.setTextColor(0xFF3D98FF);
    	//trans
    	llytTransLine.setBackgroundResource(R.color.personalline);
    	txtTrans.setTextColor(0xFF58616D);
    	//coal 
    	llytCoalLine.setBackgroundResource(R.color.personalline);
    	txtCoal.setTextColor(0xFF58616D);
    	//重新加载界面
		getBroadcastWeatherList(searchWeather);
    }
    
	/**
	 * The base activity's title bar is hidden, and the layout's own `TitleBar` is used instead.
	 */
	private void initTitleBar() {
		//隐藏本页面ActionBar
	    getTitleBar().setVisibility(View.GONE);
	     //初始设置
		titleBar.getTxtTitle().setText("煤老板·实时播报");
		titleBar.getTxtTitle().setTextSize(0,AbViewUtil.scaleValue(this,
				60.0F));

		// The left button, like the back key in `dispatchKeyEvent`, switches to the home tab
		// instead of finishing this activity.
		titleBar.getBtnLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AgentUtils.selectTab(WeatherActivity.this,
						AgentConstants.TAB_ID_HOME);
			}

		});
		 //设置下拉菜单
	    titleBar.getBtnRight().setVisibility(View.VISIBLE);
	    // Each press inflates a new popup view and a two-item menu, then anchors it under the
	    // title bar through `showWindow`.
	    titleBar.getBtnRight().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		  	    //弹出下拉列表
				LayoutInflater mInflater = WeatherActivity.this.mInflater;
		        View popView=mInflater.inflate(R.layout.item_trans_title_list, null);
	            popListView=(ListView) popView.findViewById(R.id.item_trans_title_list_lst);
	            AbViewUtil.scaleContentView(((LinearLayout) popView.findViewById(R.id.item_trans_title_list_root)));
	            popListView.setSelector(new ColorDrawable(00000000));
	            list=new ArrayList<AbMenuItem>();
	            AbMenuItem item=new AbMenuItem();
	            item.setText("搜索");
	            item.setIconId(R.drawable.trans_list_search);
	            list.add(item);
	            AbMenuItem item1=new AbMenuItem();
	            item1.setText("分享");
	            item1.setIconId(R.drawable.icon_share);
	            list.add(item1);
	            TransListTitltPopAdapter mListPopAdapter=new TransListTitltPopAdapter(WeatherActivity.this,list);
	            popListView.setAdapter(mListPopAdapter);
	            popListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Positions follow the order in which items were added to `list`: 0 is
						// search and opens the dialog for the current tab; 1 is share.
						switch (arg2) {
						case 0:
							titleBar();
							break;
						case 1:
							  String newsTitle = "煤老板·";
							  String url = "";
							  String newsPic = AgentProperties.SERVICE_HOST_IP
					                    + "/coalboss/Public/mlblogo.jpg";
							  String newsType = "";
							  // The share content is chosen from `type`. For example, on the
							  // weather tab with `searchWeather` set to "X", the title gets the
							  // weather suffix, the URL ends in `keyword=X` and the news type is
							  // "6". If `type` matches none of the three values, the URL and news
							  // type stay empty.
							  if(AgentConstants.TRANS.equals(type)){
								  newsTitle=newsTitle+"路况·实时播报";
								  url = AgentProperties.SERVICE_HOST_IP
							                + "/coalboss/webview/getbroadcasttraffic?uid=123456&keyword="
							                + searchTrans;
								  newsType="5";
							  }
							  if(AgentConstants.WEATHER.equals(type)){
								  newsTitle=newsTitle+"天气·实时播报";
								  url = AgentProperties.SERVICE_HOST_IP
							                + "/coalboss/webview/getbroadcastweather?uid=123456&keyword="
							                + searchWeather;
								  newsType="6";
							  }
							  if(AgentConstants.COAL.equals(type)){
								  newsTitle=newsTitle+"煤矿·实时播报";
								  url = AgentProperties.SERVICE_HOST_IP
							                + "/coalboss/webview/getbroadcastmine?uid=123456&keyword="
							                + searchCoal;
								  newsType="7";
							  }
								// 分享
							  OnekeyShare oks = new OnekeyShare();
						      oks.disableSSOWhenAuthorize();
					          oks.setTitle(newsTitle);
					          // titleUrl QQ和QQ空间跳转链接
					          oks.setTitleUrl(url);
					          // text是分享文本，所有平台都需要这个字段
					          oks.setText("");
					          // imageUrl网络路径，分享到微信需要判断imageUrl和imagePath都不为空
					          oks.setImageUrl(newsPic);
					          // url在微信使用，微信好友和微信朋友圈的单享分享使用
					          oks.setUrl(url);
					          // site是分享此内容的网站名称，仅在微信使用
					          oks.setSite(WeatherActivity.this
									.getString(R.string.app_name));
					          // siteUrl是分享此内容的网站地址，仅在微信使用
					          oks.setSiteUrl("http://www.site.example");
					          // The same type code is passed as both the news id type and the news
					          // id.
					          oks.setNewsIdType(newsType);
							  oks.setNewsId(newsType);
					          oks.show(WeatherActivity.this);
							break;
						default:
							break;
						}
						// Runs after every item, including unmatched positions, so the popup
						// always closes once a row is tapped.
						hideWindow();//隐藏窗口
					}
				});
	          showWindow(titleBar, popView, true);//显示窗口
			}	
		});
	}
	
    /**
     * Opens one of two dialogs depending on `type`. Coal and traffic get a single text field whose
     * input becomes that tab's keyword; weather gets province/city spinners whose chosen city
     * becomes the weather keyword and is saved.
     */
    public void titleBar(){
		if(AgentConstants.COAL.equals(type)||AgentConstants.TRANS.equals(type)){
	    	View viewCoal =getLayoutInflater().inflate(R.layout.item_weather_coal_dialog, null);
	    	AbViewUtil.scaleContentView(((LinearLayout) viewCoal.findViewById(R.id.item_weather_coal_root)));
	        final EditText edtCoalMin=(EditText) viewCoal.findViewById(R.id.item_weather_coal_edt_count);
	        Button btnCommit=(Button) viewCoal.findViewById(R.id.item_weather_coal_btn_commit);
	        Button btnNo=(Button) viewCoal.findViewById(R.id.item_weather_coal_btn_no);
	        //生成dialog
	        final AlertDialog.Builder builder=new AlertDialog.Builder(WeatherActivity.this,R.style.dialog);
	        // With no keyword yet, the field shows a hint; otherwise it is prefilled with the
	        // current keyword so the user can edit it.
	        if(AgentConstants.COAL.equals(type)&&AbStrUtil.isEmpty(searchCoal)){
	        	edtCoalMin.setHint("请输入煤矿名称");
	        }
	        if(AgentConstants.COAL.equals(type)&&!AbStrUtil.isEmpty(searchCoal)){
	        	edtCoalMin.setText(searchCoal);
	        }
	        if(AgentConstants.TRANS.equals(type)&&AbStrUtil.isEmpty(searchTrans)){
	        	edtCoalMin.setHint("请输入地名");
	        }
	        if(AgentConstants.TRANS.equals(type)&&!AbStrUtil.isEmpty(searchTrans)){
	        	edtCoalMin.setText(searchTrans);
	        	edtCoalMin.setHint("请输入地名");
	          }
	        // The custom view is set with zero spacing. The button listeners are attached after
	        // `show()`, which still works because clicks can only arrive later.
	        final AlertDialog ad=builder.create();
	    	ad.setView(viewCoal, 0, 0, 0, 0);
	        ad.show();
	        btnCommit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is stored even when it is empty; an empty field resets that tab to
					// its unfiltered page.
					if(AgentConstants.COAL.equals(type)){
						//对其进行网络操作,重新加载界面
						searchCoal=edtCoalMin.getText().toString();
						getBroadcastMineList(searchCoal);
					}
					if(AgentConstants.TRANS.equals(type)){
						//对其进行网络操作,重新加载界面
						searchTrans=edtCoalMin.getText().toString();
						getBroadcastTrafficList(searchTrans);
					}
					ad.dismiss();
				}
			});
	        btnNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
		}

		if(AgentConstants.WEATHER.equals(type)){
			// `show()` comes before `setContentView` on the window, and all later lookups use
			// `myDialog.getWindow()`, so `loadSpinner()` must run after the content view is set.
			myDialog = new AlertDialog.Builder(WeatherActivity.this).create();
			myDialog.show();
			myDialog.getWindow().setContentView(
					R.layout.item_return_alertdialog);
			//定义全局比例,根据ui的分辨率.自适应大小
			AbViewUtil.scaleContentView(((LinearLayout)myDialog.getWindow().findViewById(R.id.return_dlertdialog_root)));
			// Preselects the last confirmed province and city; both are empty until the first
			// confirmation, so the first province is chosen then.
			if (AgentConstants.WEATHER.equals(type)) {
					provinceSelected =weatherProvince;
					citySelected = weatherCity;
				}
				loadSpinner();
				View txtTitle= myDialog.getWindow().findViewById(R.id.return_dlertdialog_txt_title);
				txtTitle.setVisibility(View.GONE);

				// 确定按钮
				myDialog.getWindow().findViewById(R.id.return_dlertdialog_btn_yes)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (AgentConstants.WEATHER.equals(type)) {
									// Nothing changes unless a city is selected. On confirm, the
									// city becomes the weather keyword and is stored under
									// "weather_city", which `onCreate` reads on the next start so
									// location lookup is skipped.
									if(!AbStrUtil.isEmpty(citySelected)){
										//缓存省市
										searchWeather=citySelected;
										weatherProvince=provinceSelected;
										weatherCity=citySelected;
										//缓存
										AgentUtils.saveKeyValue(WeatherActivity.this,
												"weather_city", searchWeather);
										getBroadcastWeatherList(searchWeather);
									}
								}
								myDialog.dismiss();
							}
						});
				// 取消按钮
				myDialog.getWindow().findViewById(R.id.return_dlertdialog_btn_no)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
							}
						});

				// Cancelling only closes the dialog; none of the selection fields are copied into
				// the weather state.
				myDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}

		}
    
    @Override
	public void onPause() {
		super.onPause();
	}
	
    // 点击返回首页
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ( event.getAction() == KeyEvent.ACTION_DOWN
	              && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	  AgentUtils.selectTab(WeatherActivity.this,
						AgentConstants.TAB_ID_HOME);
			return false;
		} else {
		    return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * 
	 * SPINNER
	 *
	 */
	private void loadSpinner() {
		//因为对话框要等它初始化后才有值
		final Spinner sprProvince = (Spinner) myDialog.getWindow().findViewById(
				R.id.return_dlertdialog_spn_sheng);
		final Spinner sprCity = (Spinner) myDialog.getWindow().findViewById(
				R.id.return_dlertdialog_spn_shi);
		final Spinner sprCounty = (Spinner) myDialog.getWindow().findViewById(
				R.id.return_dlertdialog_spn_xian);
		//隐藏县区
		LinearLayout llytXian=(LinearLayout) myDialog.getWindow().findViewById(
				R.id.return_dlertdialog_llyt_xian);
		if(AgentConstants.WEATHER.equals(type)){
			llytXian.setVisibility(View.GONE);
		}
		sprProvince.setPrompt("请选择省份");
		provinceAdapter = ArrayAdapter.createFromResource(WeatherActivity.this,
				R.array.province_item, android.R.layout.simple_spinner_item);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_item);
		sprProvince.setAdapter(provinceAdapter);
		// The province is matched by name against the same array resource the adapter uses. For
		// example, an empty `provinceSelected` matches nothing, so position 0 is selected.
		String[] s = this.getResources().getStringArray(R.array.province_item);
		// 未找到时选中第一项
		int position = 0;
		for (int i = 0; i < s.length; i++) {
			if (s[i].equals(provinceSelected)) {
				position = i;
				break;
			}
		}
		sprProvince.setSelection(position);
		sprProvince.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				provinceId = sprProvince.getSelectedItemPosition();
				provinceSelected = sprProvince.getSelectedItem().toString();
				sprCity.setPrompt("请选择城市");
				// `CITY[provinceId]` holds an array resource id, so `CITY` must have an entry for
				// each row of `province_item`, in the same order.
				select(sprCity, cityAdapter,
						AgentConstants.CITY[provinceId], citySelected);
				sprCity.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						cityId = sprCity.getSelectedItemPosition();
						citySelected = sprCity.getSelectedItem().toString();
						sprCounty.setPrompt("请选择县区");
						// The case number is the province's position in `province_item`, so the
						// county tables must follow that order. A position with no case leaves the
						// county spinner unchanged, and `cityId` must be within the chosen table.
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
						}
						// The county listener is re-attached each time a city is selected; it only
						// records the chosen county's position and name.
						sprCounty
								.setOnItemSelectedListener(new OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										countyId = sprCounty
												.getSelectedItemPosition();
										countySelected = sprCounty
												.getSelectedItem().toString();
									}
									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}
								});
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

	// 为下拉框加载数组资源，并选中与 selected 相同的项（未找到时选中第一项）
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			int arry, String selected) {
		adapter = ArrayAdapter.createFromResource(WeatherActivity.this, arry,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spin.setAdapter(adapter);
		String[] s = this.getResources().getStringArray(arry);
		int position = 0;
		for (int i = 0; i < s.length; i++) {
			if (s[i].equals(selected)) {
				position = i;
				break;
			}
		}
		spin.setSelection(position);
	}	
	
	
	// 定位监听器
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			if (location.getLatitude() != Double.MIN_VALUE
					&& location.getLongitude() != Double.MIN_VALUE
					&& !(180 < location.getLatitude())
					&& !(180 < location.getLongitude())
					&& !(-180 > location.getLatitude())
					&& !(-180 > location.getLongitude())) {
				if (AbStrUtil
						.isEmpty(searchWeather)) {
					// The city is neither saved nor loaded into the page here; it is used the next
					// time the weather tab or the weather share is chosen.
					searchWeather = location.getCity();
				}
				mLocClient.stop();
			}
		}
		/**
		 * Kept empty; points of interest are not used by this screen.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// Null when a saved city skipped location setup in `onCreate`.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
	
	//弹出下拉列表
    public void showWindow(View parent, View view,boolean offsetMode) {
		AbViewUtil.measureView(view);
		int left=0;
		int top=0;
		int with=view.getMeasuredWidth();

		if(view.getMeasuredWidth()>parent.getMeasuredWidth()){
		offsetMode=false;	
		}else{
		left=parent.getMeasuredWidth()-view.getMeasuredWidth()-20;
		left=parent.getMeasuredWidth()-view.getMeasuredWidth()-2;
		}
		
		if(offsetMode){
			popupWindow = new PopupWindow(view, with, LayoutParams.WRAP_CONTENT, true);
		}
		else {
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT ,true);
		}
		// Focus, outside-touch and a background drawable are set together so that a tap outside
		// the popup dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		popupWindow.showAsDropDown(parent, left, top);
	}
    //隐藏窗口
    public void hideWindow(){
    	// The popup exists only after the first `showWindow` call, so this check avoids a dismiss
    	// on a null popup.
    	if (popupWindow!=null)
    		popupWindow.dismiss();

    }
}
