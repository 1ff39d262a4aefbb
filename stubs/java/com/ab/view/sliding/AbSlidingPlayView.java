// Replacement of the com.ab framework written for this app from its callers.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A carousel: the slides added with addView show one at a time, with a row of dots marking the
 * current one. startPlay moves on to the next slide every few seconds; a sideways fling moves too.
 */
public class AbSlidingPlayView extends FrameLayout {

	private static final long PLAY_INTERVAL = 5000;

	private final FrameLayout mSlides;
	private final LinearLayout mNav;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final GestureDetector mGestureDetector;
	private int mCurrent;
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mSlides.getChildCount() > 1) {
				show(mCurrent + 1);
			}
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlides = new FrameLayout(context);
		super.addView(mSlides, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mNav = new LinearLayout(context);
		int pad = dot();
		mNav.setPadding(pad, pad, pad, pad);
		super.addView(mNav, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (mSlides.getChildCount() > 1 && Math.abs(vx) > Math.abs(vy) * 2) {
					show(mCurrent + (vx < 0 ? 1 : -1));
					return true;
				}
				return false;
			}
		});
	}

	/** Where the row of dots sits along the bottom edge (a horizontal Gravity). */
	public void setNavHorizontalGravity(int horizontalGravity) {
		LayoutParams lp = (LayoutParams) mNav.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | (horizontalGravity & Gravity.HORIZONTAL_GRAVITY_MASK);
		mNav.setLayoutParams(lp);
	}

	/** Adds one slide. */
	@Override
	public void addView(View slide) {
		mSlides.addView(slide, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View dot = new View(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot(), dot());
		lp.setMargins(dot() / 2, 0, dot() / 2, 0);
		mNav.addView(dot, lp);
		show(mCurrent);
	}

	/** Removes all slides; the carousel itself stays. */
	@Override
	public void removeAllViews() {
		mSlides.removeAllViews();
		mNav.removeAllViews();
		mCurrent = 0;
	}

	/** Starts (or restarts) moving on automatically. */
	public void startPlay() {
		mHandler.removeCallbacks(mNext);
		mHandler.postDelayed(mNext, PLAY_INTERVAL);
	}

	public void stopPlay() {
		mHandler.removeCallbacks(mNext);
	}

	private void show(int index) {
		int count = mSlides.getChildCount();
		if (count == 0) {
			return;
		}
		mCurrent = (index % count + count) % count;
		for (int i = 0; i < count; i++) {
			mSlides.getChildAt(i).setVisibility(i == mCurrent ? VISIBLE : GONE);
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == mCurrent ? 0xffffffff : 0x80ffffff);
			mNav.getChildAt(i).setBackground(d);
		}
	}

	private int dot() {
		return (int) (6 * getResources().getDisplayMetrics().density);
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
