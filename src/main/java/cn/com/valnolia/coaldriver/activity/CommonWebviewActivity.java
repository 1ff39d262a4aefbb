/*
 * Opens the URL passed in the intent inside a WebView with JavaScript enabled, and keeps link
 * clicks in the same view. It also sets up a title bar whose share button appears only when the
 * intent action is NewsActivity's or MainActivity's class name and a user id is present. Sharing
 * sends the news fields read from the intent extras, with a news-id type chosen by the launching
 * screen. The back key steps back through web history before it closes the screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.activity.AbActivity;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

public class CommonWebviewActivity extends AbActivity {
	@AbIocView(id = R.id.common_webview)
	private WebView mWebView;
	private String url;
	private String title;
	private Handler mHandler = new Handler();
	
	private String newsId;// 新闻id
	private String newsTitle;// 新闻标题
	private String description;// 新闻描述
	private String newsPic;// 新闻图片

	@AbIocView(id = R.id.common_webview_title)
	private TitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_common_webview);
		
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.common_webview_root));

		// All extras are read once here; the share listener uses these fields later, and any extra
		// that is absent stays null.
		title = getIntent().getStringExtra("title");
		newsTitle = getIntent().getStringExtra("news_title");
		newsPic = getIntent().getStringExtra("news_pic");
		url = getIntent().getStringExtra("url");
		newsId = getIntent().getStringExtra("news_id");
		description = getIntent().getStringExtra("description");
		mWebView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本

		mWebView.setWebViewClient(new WebViewClient() { // 不跳出应用程序
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// title was read from the intent above, before initTitleBar puts it into the bar.
		mWebView.loadUrl(url); // 调用loadUrl方法为WebView加入链接

		initTitleBar();
	}

	/**
	 * 初始化自定义标题栏.
	 */
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText(title);

		// 为返回按钮添加事件
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 仅从新闻或首页进入且已登录时显示分享按钮
		if (NewsActivity.class.getName().equals(getIntent().getAction()) || MainActivity.class.getName().equals(getIntent().getAction())) {
			// Even when the launch source matches, the share button stays hidden unless AgentUtils
			// reports a non-empty user id.
			if (!AbStrUtil.isEmpty(AgentUtils.getUserId(this))) {
				titleBar.getBtnShare().setVisibility(View.VISIBLE);
				//设置分享点击事件
				titleBar.getBtnShare().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// 分享相关
						OnekeyShare oks = new OnekeyShare();
						// 关闭sso授权
						oks.disableSSOWhenAuthorize();

						// 设置分享标题
						oks.setTitle(newsTitle);
						// 设置标题的跳转链接
						oks.setTitleUrl(url);
						// 设置分享内容 
						oks.setText(description);
						// 图片地址 
						oks.setImageUrl(newsPic);
						// 设置分享链接
						oks.setUrl(url);
						// site是分享此内容的网站名称
						oks.setSite(getString(R.string.app_name));
						// siteUrl是分享此内容的网站地址
						oks.setSiteUrl("http://www.coalshop.example");
						
						// 按来源设置新闻类型
						if (MainActivity.class.getName().equals(getIntent().getAction())) {
							oks.setNewsIdType("3");
						} else {
							oks.setNewsIdType("0");
						}
						oks.setNewsId(newsId);
						oks.show(CommonWebviewActivity.this);
					}
				});
			} else {
				titleBar.getBtnShare().setVisibility(View.GONE);
			}
		} else {
			titleBar.getBtnShare().setVisibility(View.GONE);
		}
	}

	/**
	 * 覆盖物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with history is consumed by goBack. Without history it falls to super, so
		// after opening page A and following a link to B, the first back shows A and the second
		// closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
