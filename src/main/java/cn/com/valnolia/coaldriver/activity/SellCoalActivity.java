/*
 * Static coal-selling screen that hides the shared title bar, shows its own titled bar and offers
 * one button that dials a fixed customer-service number.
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

public class SellCoalActivity extends BaseActivity {
	
	@AbIocView(id = R.id.sell_coal_title)
	private TitleBar titleBar;
	/**
	 * click="callOnClick" binds this button to the public method of that name, so renaming
	 * callOnClick breaks the binding.
	 */
	@AbIocView(id = R.id.sell_coal_btn_call,click="callOnClick")
	private Button btnCall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_sell_coal);
		AbViewUtil.scaleContentView((LinearLayout)findViewById(R.id.sell_coal_root));
		initTitleBar();
		btnCall.setText("拨打客服电话:400-0000-000");
	}
	
	public void callOnClick(View v){
		// ACTION_CALL places the call directly instead of opening the dialer, which on Android
		// requires the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-0000-000"));
		startActivity(intent);
	}
	
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("卖煤");
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back button opens MainMenuActivity as a new screen without calling finish,
				// so this screen remains on the back stack beneath it.
				Intent intent = new Intent(SellCoalActivity.this, MainMenuActivity.class);
				startActivity(intent);
			}
		});
	}
}
