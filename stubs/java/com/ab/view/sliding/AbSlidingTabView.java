// Replacement of the com.ab framework written for this app from its callers.
package com.ab.view.sliding;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of tabs above a pager of android.app.Fragment pages. A tap on a tab, or a sideways
 * fling on the pager, shows that page. Pages are added through the FragmentManager of the
 * Activity this view belongs to (also when that Activity is embedded in an ActivityGroup), each in
 * its own container, once they come within the offscreen limit of the current page; the current
 * page gets a user-visible hint of true, the others false.
 */
public class AbSlidingTabView extends LinearLayout {

	private final HorizontalScrollView mTabScroll;
	private final LinearLayout mTabLayout;
	private final Pager mViewPager;
	private final List<TextView> mTabs = new ArrayList<TextView>();
	private int mTabTextColor = Color.BLACK;
	private int mTabSelectColor = Color.BLACK;
	private int mTabTextSize = 30;
	private int mTabBackgroundResource;
	private int[] mTabPadding;

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabScroll = new HorizontalScrollView(context);
		mTabScroll.setHorizontalScrollBarEnabled(false);
		mTabScroll.setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabScroll.addView(mTabLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mTabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new Pager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public Pager getViewPager() {
		return mViewPager;
	}

	public void setTabTextColor(int color) {
		mTabTextColor = color;
		updateTabs();
	}

	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
		updateTabs();
	}

	/** The tab text size in pixels. */
	public void setTabTextSize(int size) {
		mTabTextSize = size;
		for (TextView tab : mTabs) {
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/** The background of each tab (its selected state marks the current tab). */
	public void setTabBackgroundResource(int resId) {
		mTabBackgroundResource = resId;
		for (TextView tab : mTabs) {
			tab.setBackgroundResource(resId);
		}
	}

	/** The background of the whole tab strip. */
	public void setTabLayoutBackgroundResource(int resId) {
		mTabScroll.setBackgroundResource(resId);
	}

	/** Padding of every tab, those already added and those added later. */
	public void setTabPadding(int left, int top, int right, int bottom) {
		mTabPadding = new int[] { left, top, right, bottom };
		for (TextView tab : mTabs) {
			tab.setPadding(left, top, right, bottom);
		}
	}

	/** Adds one tab per text and one page per fragment, matched by position. */
	public void addItemViews(List<String> tabTexts, List<Fragment> fragments) {
		for (int i = 0; i < tabTexts.size(); i++) {
			final int index = mTabs.size();
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
			if (mTabBackgroundResource != 0) {
				tab.setBackgroundResource(mTabBackgroundResource);
			}
			if (mTabPadding != null) {
				tab.setPadding(mTabPadding[0], mTabPadding[1], mTabPadding[2], mTabPadding[3]);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabs.add(tab);
			mTabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		mViewPager.addPages(fragments);
	}

	private void updateTabs() {
		for (int i = 0; i < mTabs.size(); i++) {
			TextView tab = mTabs.get(i);
			boolean selected = i == mViewPager.getCurrentItem();
			tab.setSelected(selected);
			tab.setTextColor(selected ? mTabSelectColor : mTabTextColor);
			if (selected) {
				mTabScroll.requestChildRectangleOnScreen(mTabLayout,
						new Rect(tab.getLeft(), 0, tab.getRight(), tab.getHeight()), false);
			}
		}
	}

	/** The pager: one container per page, only the current one visible. */
	public class Pager extends FrameLayout {
		private final List<Fragment> mPages = new ArrayList<Fragment>();
		private final List<FrameLayout> mContainers = new ArrayList<FrameLayout>();
		private final List<Boolean> mAdded = new ArrayList<Boolean>();
		private int mOffscreenPageLimit = 1;
		private int mCurrentItem;
		private final GestureDetector mGestureDetector;

		Pager(Context context) {
			super(context);
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
					if (Math.abs(vx) > Math.abs(vy) * 2) {
						int next = mCurrentItem + (vx < 0 ? 1 : -1);
						if (next >= 0 && next < mPages.size()) {
							setCurrentItem(next);
							return true;
						}
					}
					return false;
				}
			});
		}

		/** Pages within this distance of the current one are built too. */
		public void setOffscreenPageLimit(int limit) {
			mOffscreenPageLimit = Math.max(1, limit);
			populate();
		}

		public int getCurrentItem() {
			return mCurrentItem;
		}

		public void setCurrentItem(int item) {
			mCurrentItem = item;
			populate();
		}

		void addPages(List<Fragment> fragments) {
			for (Fragment fragment : fragments) {
				FrameLayout container = new FrameLayout(getContext());
				container.setId(View.generateViewId());
				addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mPages.add(fragment);
				mContainers.add(container);
				mAdded.add(false);
			}
			populate();
		}

		private void populate() {
			FragmentTransaction transaction = null;
			for (int i = 0; i < mPages.size(); i++) {
				mContainers.get(i).setVisibility(i == mCurrentItem ? VISIBLE : GONE);
				if (!mAdded.get(i) && Math.abs(i - mCurrentItem) <= mOffscreenPageLimit) {
					if (transaction == null) {
						transaction = activity().getFragmentManager().beginTransaction();
					}
					transaction.add(mContainers.get(i).getId(), mPages.get(i));
					mAdded.set(i, true);
				}
				mPages.get(i).setUserVisibleHint(i == mCurrentItem);
			}
			if (transaction != null) {
				transaction.commitAllowingStateLoss();
			}
			updateTabs();
		}

		private Activity activity() {
			Context c = getContext();
			while (!(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			return (Activity) c;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// A fling the detector takes is not also a tap on the child below.
			return mGestureDetector.onTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return mGestureDetector.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		}
	}
}
