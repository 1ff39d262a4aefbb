/*
 * Opens a web page whose URL comes from the transfer_key Intent extra, titled by the title extra.
 * JavaScript is enabled, and link clicks are loaded back into the same WebView rather than handed
 * to another app. Both the title bar's left button and the back key close the activity through
 * back().
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 日行情首页图二级网页
 * 
 * 
 */
public class DailyMarketQuotationWebviewActivity extends BaseActivity {
	@AbIocView(id = R.id.daily_market_quotation_webview_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.daily_market_quotation_webview_webview)
	private WebView mWebView;
	// 页面传递的标题
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.layout_daily_market_quotation_webview);
		AbViewUtil
				.scaleContentView((LinearLayout) findViewById(R.id.daily_market_quotation_webview_root));
		title = getIntent().getStringExtra("title");
		initTitleBar();
		// shouldOverrideUrlLoading returns true after calling loadUrl, so every navigated link
		// stays inside this WebView.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(getIntent()
				.getStringExtra("transfer_key"));
	}

	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText(title);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is the scaled value of 60 in raw
		// pixels.
		titleBar.getTxtTitle().setTextSize(0,
				AbViewUtil.scaleValue(this, 60.0f));
		titleBar.getTxtBtnLeft().setText("\u9996\u9875");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		titleBar.getTxtClose().setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnValue = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The back key finishes the activity rather than moving back through the WebView's
			// history, and returns false.
			back();
		} else {
			returnValue = super.dispatchKeyEvent(event);
		}
		return returnValue;
	}

	private void back() {
		finish();
	}
}
