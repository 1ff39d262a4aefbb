/*
 * Shows a web page, taking the page address from the intent's url extra and the heading from its
 * title extra. Links clicked in the page load in the same WebView, and the back key steps back
 * through that history before normal back handling applies.
 */
package cn.com.valnolia.coalboss.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

public class CommonWebviewActivity extends AbActivity{

	//Titlebar
	@AbIocView(id=R.id.common_webview_title)
	private TitleBar titleBar;
	//Html
	@AbIocView(id=R.id.common_webview)
	private WebView mWebView;
	private String title;
	private String url;
	
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载主视图   
		this.setAbContentView(R.layout.layout_common_webview);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.common_webview_root));
		
		// Both extras are read before initTitleBar runs, because it puts title into the title bar.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		
		WebSettings webSettings =  mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
		
		initTitleBar();
	}

	/**
	 * 设置titlebar
	 * */
	private void initTitleBar()
	{
		//隐藏父类的titlebar
		getTitleBar().setVisibility(View.GONE);
		//标题
		titleBar.getTxtTitle().setText(title);
		//左键处理
		titleBar.getBtnLeft().setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});
		//右键
		titleBar.getBtnRight().setVisibility(View.GONE);
	}
	
	//按了返回键时，网页可后退则在网页中后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no page history left, the key falls through to super's handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
