/*
 * Counts its text from 0 up to a set number over 1.5 seconds. Call withNumber first, then start.
 */
package cn.com.valnolia.coaldriver.widget.risenumbertextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字增长动画文本
 * withNumber sets the number to reach; start counts the text up from 0 to it.
 */
public class RiseNumberTextView extends TextView {
	// 动画时长
	private static final long DURATION = 1500;

	/**
	 * Defaults to 0, so start before withNumber animates from 0 to 0.
	 */
	private int number;

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		return this;
	}

	public void start() {
		// Each start builds a new animator. A negative number counts down from 0.
		ValueAnimator animator = ValueAnimator.ofInt(0, number);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame shows the current integer value as plain digits.
				setText(String.valueOf(animation.getAnimatedValue()));
			}
		});
		animator.start();
	}
}
