/*
 * Displays one activity page in an in-app WebView, lets the user share it, and sends the submit
 * button to a follow-up screen. All of its data comes from intent extras read in onCreate. These
 * are the page URL and title, an order id and lock flag used by submit, and a picture and
 * description used only when sharing. Without an order id, submit opens the province grid; with
 * one, it opens the transport detail screen for that order.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.TransOrderModel;
import cn.com.valnolia.coaldriver.widget.TitleBar;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.activity.AbActivity;
import com.ab.util.AbStrUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

public class EventsWebviewActivity extends AbActivity {
	private String title;
	private String url;
	private String orderId;
	private String isLock;

	// 下面为分享需要
	private String eventsPic;
	private String description;

	@AbIocView(id = R.id.events_webview_title)
	private TitleBar titleBar; // 标题栏
	@AbIocView(id = R.id.events_webview)
	private WebView mWebView;
	@AbIocView(id = R.id.events_webview_llyt_submit)
	private LinearLayout llytSubmit;
	@AbIocView(id = R.id.events_webview_btn_submit, click = "submitOnClick")
	private Button btnSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_events_webview);
		LinearLayout rootLayout = (LinearLayout) this
				.findViewById(R.id.events_webview_root);
		AbViewUtil.scaleContentView(rootLayout);
		// 从传过来的参数中获取数据
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		orderId = intent.getStringExtra("order_id");
		isLock = intent.getStringExtra("is_lock");
		// 下面是分享需要
		eventsPic = intent.getStringExtra("events_pic");
		description = intent.getStringExtra("description");

		// 允许JS
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 添加客户端支持
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside
				// this WebView instead of handing the URL to another app.
				view.loadUrl(url); // 表示当点击网页里面的链接还是在当前的webview里跳转
				return true;
			}
		});

		mWebView.loadUrl(url);
		initTitleBar();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		this.getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("活动详情");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The share sheet is filled from the same extras as the page: title, URL, description and
		// picture, with orderId passed as the news id.
		titleBar.getBtnShare().setVisibility(View.VISIBLE);
		titleBar.getBtnShare().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				// title标题，微信、QQ和QQ空间等平台使用
				oks.setTitle(title);
				// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
				oks.setTitleUrl(url);
				// text是分享文本，所有平台都需要这个字段
				oks.setText(description);
				// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
				oks.setImageUrl(eventsPic);
				oks.setUrl(url);// 微信、QQ
				// site是分享此内容的网站名称，仅在QQ空间使用
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址，仅在QQ空间使用
				oks.setSiteUrl("http://www.sample-site.example");
				oks.setNewsIdType("0");
				oks.setNewsId(orderId);
				// 启动分享GUI
				oks.show(EventsWebviewActivity.this);
			}
		});

	}

	/* 使webview支持返回键回退历史记录 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when there is no earlier page does the
		// default handling close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交按钮
	 */
	public void submitOnClick(View v) {
		Intent intent = new Intent();

		// A null or empty order id counts as no order and takes the province grid branch.
		if (AbStrUtil.isEmpty(orderId)) {
			intent.setClass(EventsWebviewActivity.this,
					ProvinceGridActivity.class);
			intent.setAction(EventsWebviewActivity.class.getName());
		} else {
			// 跳转到运输详情页
			TransOrderModel transTemp = new TransOrderModel();
			transTemp.setTransId(orderId);
			// Integer.valueOf parses the is_lock extra, so on this branch it has to hold a decimal
			// integer string.
			transTemp.setLockStatus(Integer.valueOf(isLock));
			intent.setClass(EventsWebviewActivity.this,
					TransDetailActivity.class);
			intent.putExtra("transfer_key", transTemp);
			// Both branches set the action to this class's name, so either target screen receives
			// the same action.
			intent.setAction(EventsWebviewActivity.class.getName());
		}

		startActivity(intent);
	}
}
