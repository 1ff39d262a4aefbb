/*
 * Shows a sequence of full-screen guide images chosen by the launching intent's action. Each tap
 * stacks the next ImageView with an 800 ms fade-in, and tapping the last image finishes the
 * activity.
 */
package cn.com.valnolia.coaldriver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import com.ab.view.ioc.AbIocView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class IntroductionActivity extends BaseActivity {

	@AbIocView(id = R.id.introduction_rlyt_root)
	private RelativeLayout rlytRoot;

	// 引导页图
	private ImageView imageView;

	/**
	 * Index into mList of the image currently shown.
	 */
	private int introductionCount = 0;

	private List<Integer> mList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_introduction);

		getTitleBar().setVisibility(View.GONE);

		mList.clear();
		// Drawable resource ids for the images. The list must hold at least one, since addImagView
		// reads index 0 straight away.
		mList.addAll(AgentUtils.getIntroductionList(getIntent().getAction()));

		addImagView();
	}

	/**
	 * 添加引导页
	 */
	private void addImagView() {
		imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(imgOnClickListener);
		imageView.setBackgroundResource(mList.get(introductionCount));
		// Each new image is added on top of the earlier ones, which stay in the layout.
		rlytRoot.addView(imageView);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
		alphaAnimation.setDuration(800);
		imageView.startAnimation(alphaAnimation);
	}

	/** 监听器 **/
	private View.OnClickListener imgOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With three images, taps at indexes 0 and 1 advance to 1 and 2. A tap at index 2
			// makes 2 + 1 equal 3, which finishes the activity.
			if ((introductionCount + 1) == mList.size()) {
				introductionCount = 0;
				finish();
			} else {
				introductionCount += 1;
				addImagView();
			}
		}
	};
}
