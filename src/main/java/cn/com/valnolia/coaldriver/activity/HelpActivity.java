/*
 * Shows the customer service screen, with a button that places a phone call to the number printed
 * on it and a back button that closes the screen.
 */
package cn.com.valnolia.coaldriver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 帮助
 * 
 */
public class HelpActivity extends BaseActivity {

	// 标题
	@AbIocView(id = R.id.key_for_help_title)
	private TitleBar titleBar;

	// 拨打电话按钮
	@AbIocView(id = R.id.key_for_help_btn_call, click = "callOnClick")
	private Button btnCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.layout_key_for_help);

		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.key_for_help_root));

		initTitleBar();
		// This label and the tel: URI in callOnClick hold the same number, so change both
		// together.
		btnCall.setText("400-000-0000");

	}

	/**
	 * Bound to btnCall through the click attribute of its AbIocView annotation. ACTION_CALL dials
	 * directly instead of opening the dialer, which Android allows only with the CALL_PHONE
	 * permission.
	 */
	public void callOnClick(View v) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
		startActivity(intent);
	}

	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("客服电话");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
