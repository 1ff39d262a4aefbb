/*
 * Shows one picture full screen. onCreate inflates and scales the layout, hides the base class's
 * title bar in favour of the layout's own TitleBar, then gives the "photo" URL to
 * AgentUtils.displayImageView to load into imgBig. The title bar's back button and a tap on the
 * image both end the activity.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentUtils;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;

/**
 * 查看大图
 * Shows the picture whose full URL comes in the "photo" extra; tapping it closes the screen.
 */
public class CirclePostInfoImageActivity extends BaseActivity {

	/**
	 * Bound from the layout by the AbIocView annotation, so initTitleBar can only use it once
	 * setAbContentView has run.
	 */
	@AbIocView(id = R.id.circle_post_info_image_big_title)
	private TitleBar titleBar;

	/**
	 * The click attribute names imageOnClick, which is why that method is public and takes a View.
	 */
	@AbIocView(id = R.id.circle_post_info_image_big_img, click = "imageOnClick")
	private ImageView imgBig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initTitleBar and the image load, since both use the injected views.
		setAbContentView(R.layout.layout_circle_post_info_image_big);
		// 屏幕适配
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.circle_post_info_image_big_llyt_root));
		initTitleBar();
		AgentUtils.displayImageView(getIntent().getStringExtra("photo"), imgBig);
	}

	private void initTitleBar() {
		// Hides the base class's default bar so that only the layout's TitleBar shows.
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("查看图片");
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
	}

	public void imageOnClick(View v) {
		finish();
	}
}
