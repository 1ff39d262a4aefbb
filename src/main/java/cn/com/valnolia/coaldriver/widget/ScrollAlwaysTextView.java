package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本
 * A single-line TextView whose text keeps scrolling: it reports itself focused, so the marquee
 * runs inside list rows that never take focus.
 */
public class ScrollAlwaysTextView extends TextView {

	public ScrollAlwaysTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
