/*
 * Shows a nearby-services web page in a WebView, loaded only once the location SDK reports a
 * usable position. onCreate enables JavaScript, keeps link navigation inside the WebView, hides
 * the framework title bar in favour of the layout's TitleBar, and starts location requests in
 * bd09ll coordinates. The first accepted fix loads the base url with longitude and latitude
 * appended, then stops the client. The back key walks WebView history before leaving, and
 * onDestroy stops the location client.
 */
package cn.com.valnolia.coaldriver.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MapWebviewActivity extends AbActivity {

	@AbIocView(id = R.id.common_webview)
	private WebView mWebView;

	@AbIocView(id = R.id.common_webview_title)
	private TitleBar titleBar;

	private Handler mHandler = new Handler();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_common_webview);
		// 注册屏幕适应函数
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.common_webview_root));

		title = "周边服务";
		// The fix later appends "/lng/<longitude>/lat/<latitude>" to this base.
		url = AgentProperties.SERVICE_HOST_IP + "/coalboss/Webview/Servicelist";
		// 设置支持javascript
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading into the same view and returning true keeps followed links inside the
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});

		this.initTitleBar();
		/***
		 * 1.注册定位监听 2.设置定位参数 3.开启定位SDK
		 */
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms span keeps callbacks arriving until the listener calls stop.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		AbToastUtil.showToast(this, "正在定位您的位置..");
	}

	private String title, url;

	/**
	 * 
	 * initTitleBar:初始化标题栏目.
	 * 
	 * @return value type: void
	 * 
	 */
	private void initTitleBar() {
		// title must be assigned before this runs, because it is written into the TitleBar here.
		this.getTitleBar().setVisibility(View.GONE);

		titleBar.getTxtTitle().setText(title);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapWebviewActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the WebView has history; otherwise default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Rejects null, a Double.MIN_VALUE coordinate, or any value outside ±180. A rejected
			// fix leaves the client running, so the next callback a second later can retry.
			if (null == location || location.getLatitude() == Double.MIN_VALUE
					|| location.getLongitude() == Double.MIN_VALUE
					|| 180.0 < location.getLatitude()
					|| 180.0 < location.getLongitude()
					|| location.getLatitude() < -180.0
					|| location.getLongitude() < -180.0) {
				return;
			}
			// 按定位坐标加载页面
			mWebView.loadUrl(url + "/lng/" + location.getLongitude() + "/lat/"
					+ location.getLatitude());
			// Stopping after the first accepted fix means the page loads once rather than on every
			// callback.
			mLocClient.stop();
			AbToastUtil.showToast(MapWebviewActivity.this, "定位完成");
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Guarded because the client is assigned only in onCreate.
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}
}
