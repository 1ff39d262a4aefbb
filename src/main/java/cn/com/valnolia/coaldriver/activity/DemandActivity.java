/*
 * Shows a publish-demand screen made of three swipeable tabs, backed by a buy fragment, a sell
 * fragment and a freight fragment. onCreate hides the base title bar in favor of the layout's
 * TitleBar, then initNewsList builds the fragment list and a tab label list in matching positions
 * and hands both to the AbSlidingTabView.
 */
package cn.com.valnolia.coaldriver.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.widget.TitleBar;

import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingTabView;

import java.util.ArrayList;
import java.util.List;

public class DemandActivity extends BaseActivity {

	@AbIocView(id = R.id.demand_title)
	private TitleBar titleBar;

	private AbSlidingTabView mAbSlidingTabView;

	private DemandBuyFragment buyFragment;
	private DemandSellFragment sellFragment;
	private DemandFreightFragment freightFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setAbContentView(R.layout.layout_demand);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.demand_llyt_root));
		initTitleBar();
		mAbSlidingTabView = (AbSlidingTabView) findViewById(R.id.demand_mAbSlidingTabView);
		// A limit of 3 keeps the pages on both sides of the current one alive, so none of the
		// three fragments is destroyed when the user swipes between tabs.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(3);
		initNewsList();
	}

	protected void initNewsList() {
		// The fragment and label lists are paired by index, so each label must be added in the
		// same position as its fragment.
		List<Fragment> mFragments = new ArrayList<Fragment>();
		List<String> tabTexts = new ArrayList<String>();

		// 加载Fragment跟title
		// 我要买煤Fragment
		buyFragment = new DemandBuyFragment();
		mFragments.add(buyFragment);
		tabTexts.add("\u6211\u8981\u4e70\u7164");
		// 我要卖煤Fragment
		sellFragment = new DemandSellFragment();
		mFragments.add(sellFragment);
		tabTexts.add("\u6211\u8981\u5356\u7164");
		// 有货要运Fragment
		freightFragment = new DemandFreightFragment();
		mFragments.add(freightFragment);
		tabTexts.add("\u6709\u8d27\u8981\u8fd0");

		mAbSlidingTabView.setTabTextColor(Color.BLACK);// 设置tab的字体颜色
		// The size is a raw value passed to the library, not scaled here.
		mAbSlidingTabView.setTabTextSize(50);// 设置tab的字体大小
		mAbSlidingTabView.setTabSelectColor(Color.rgb(30, 168, 131));// 设置tab选中颜色，不设置使用默认值
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.slide_tab_bg);
		mAbSlidingTabView
				.setTabLayoutBackgroundResource(R.drawable.slide_top);
		// Styling is set before addItemViews, so the tabs it creates use these settings; padding
		// is applied afterward to the created tabs.
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView.setTabPadding(10, 8, 10, 8);
	}

	/**
	 * 初始化头部
	 */
	private void initTitleBar() {
		getTitleBar().setVisibility(View.GONE);
		titleBar.getTxtTitle().setText("\u53d1\u5e03\u9700\u6c42");
		// The left button is made visible explicitly, and finishes this activity when tapped.
		titleBar.getBtnLeft().setVisibility(View.VISIBLE);
		titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DemandActivity.this.finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
