package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 目的地地图
 * Shows the destination address handed in under "transfer_key". No map SDK is built into this
 * app, so the address is shown as text where the map would be.
 */
public class MapActivity extends BaseActivity {

	@AbIocView(id = R.id.map_title)
	private TitleBar titleBar;

	@AbIocView(id = R.id.map_txt_address)
	private TextView txtAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_map);
		// 屏幕适配
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.map_llyt_root));
		initTitleBar();
		String address = getIntent().getStringExtra("transfer_key");
		txtAddress.setText("目的地：" + (address == null ? "" : address));
	}

	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("目的地");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	}
}
