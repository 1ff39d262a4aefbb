package cn.com.valnolia.coaldriver.widget.guide;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.activity.BaseActivity;

import com.ab.view.ioc.AbIocView;

/**
 * 引导页
 * Pages of pictures that the user swipes (or taps) through; the last page is Guide4, whose
 * start button leaves the guide.
 */
public class GuideActivity extends BaseActivity {

	// 引导页图片
	private static final int[] GUIDE_PICS = new int[] { R.drawable.introduction_1,
			R.drawable.introduction_2, R.drawable.introduction_3 };

	@AbIocView(id = R.id.guide_vp)
	private ViewFlipper vfGuide;

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.layout_guide);
		getTitleBar().setVisibility(View.GONE);

		// 图片页放在最后一页之前
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < GUIDE_PICS.length; i++) {
			View page = inflater.inflate(R.layout.view_guide_page, vfGuide, false);
			((ImageView) page.findViewById(R.id.view_guide_page_img)).setImageResource(GUIDE_PICS[i]);
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vfGuide.showNext();
				}
			});
			// Index i puts each picture ahead of the page already in the layout, keeping that page
			// last.
			vfGuide.addView(page, i);
		}
		// Inserting before the shown page moves the flipper along with it, so start again at the first.
		vfGuide.setDisplayedChild(0);
		// After recreation the FragmentManager restores Guide4 itself. Adding it again would stack
		// a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.guide_flyt_last, new Guide4()).commit();
		}

		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// For example, three pictures plus the last page give four children, so last is
				// index 3. Flings stop at both ends with no wrap-around.
				int last = vfGuide.getChildCount() - 1;
				// A negative velocityX is a swipe to the left, which moves forward.
				if (velocityX < 0 && vfGuide.getDisplayedChild() < last) {
					vfGuide.showNext();
					return true;
				}
				if (velocityX > 0 && vfGuide.getDisplayedChild() > 0) {
					vfGuide.showPrevious();
					return true;
				}
				// Returning false leaves the touch uncancelled, so a tap still reaches the page.
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A swipe that turned the page is cancelled for the views below, so it is not also a tap.
		if (mGestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
