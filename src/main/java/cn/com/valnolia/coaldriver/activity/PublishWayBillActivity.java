/*
 * Shows a title bar over a WebView that loads the server's order-transport page for the current
 * user. The user id is appended as the uid query parameter. The history button opens
 * CommonWebviewActivity on the transports-list page for the same uid.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentProperties;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

public class PublishWayBillActivity extends BaseActivity {

    @AbIocView(id = R.id.publish_way_bill_title)
    private TitleBar titleBar;
    @AbIocView(id = R.id.publish_way_bill_webview)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle b) {
	super.onCreate(b);
	setAbContentView(R.layout.layout_publish_way_bill);
	AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.publish_way_bill_root));

	initTitleBar();

	// 加载webview
	String strUrl = AgentProperties.SERVICE_HOST_IP
		+ "/coalboss/customers/ordertransport?uid="
		+ AgentUtils.getUserId(this);
	// JavaScript is turned on, and the client reloads every followed link inside this WebView,
	// returning true so the link stays on this screen.
	mWebView.getSettings().setJavaScriptEnabled(true);
	mWebView.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	    }
	});
	mWebView.loadUrl(strUrl);
    }

    private void initTitleBar() {

	// 不显示系统默认标题栏
	getTitleBar().setVisibility(View.GONE);
	titleBar.getTxtTitle().setText("发布运单");
	titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		PublishWayBillActivity.this.finish();
	    }
	});

	// The list URL and the title text are passed in the Intent under the keys "url" and "title".
	titleBar.getBtnHistory().setVisibility(View.VISIBLE);
	titleBar.getBtnHistory().setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		String strUrl = AgentProperties.SERVICE_HOST_IP
			+ "/coalboss/customers/transportsList?uid="
			+ AgentUtils.getUserId(PublishWayBillActivity.this);
		Intent intent = new Intent(PublishWayBillActivity.this,
			CommonWebviewActivity.class);
		intent.putExtra("url",
			strUrl);
		intent.putExtra("title",
			"历史运单");
		startActivity(intent);
	    }
	});
    }
}
