// Replacement of the com.ab framework written for this app from its callers.
package com.ab.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base activity: its window holds a title bar (showing the activity's title) above a content
 * frame. setAbContentView / setContentView(int) inflate the layout into that frame and then
 * inject every @AbIocView field.
 */
public class AbActivity extends Activity {

	/** This activity's inflater, for the subclasses' own views. */
	protected LayoutInflater mInflater;

	private LinearLayout mTitleBar;
	private FrameLayout mContentFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new LinearLayout(this);
		mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		mTitleBar.setPadding(pad, pad, pad, pad);
		mTitleBar.setBackgroundColor(0xff1ea883);
		TextView title = new TextView(this);
		title.setText(getTitle());
		title.setTextColor(0xffffffff);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleBar.addView(title);
		root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mContentFrame = new FrameLayout(this);
		root.addView(mContentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
	}

	/** Sets the layout below the title bar and injects the @AbIocView fields. */
	public void setAbContentView(int layoutResID) {
		mContentFrame.removeAllViews();
		mInflater.inflate(layoutResID, mContentFrame, true);
		injectViews();
	}

	/** Same as setAbContentView: the title bar stays and the fields are injected. */
	@Override
	public void setContentView(int layoutResID) {
		setAbContentView(layoutResID);
	}

	/** The base title bar; the app's screens hide it in favour of their own. */
	public View getTitleBar() {
		return mTitleBar;
	}

	private void injectViews() {
		for (Class<?> c = getClass(); c != AbActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AbIocView ioc = field.getAnnotation(AbIocView.class);
				if (ioc == null) {
					continue;
				}
				View view = findViewById(ioc.id());
				field.setAccessible(true);
				try {
					field.set(this, view);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new IllegalStateException("@AbIocView " + c.getSimpleName() + "." + field.getName()
							+ " cannot hold " + view, e);
				}
				if (view != null && ioc.click().length() > 0) {
					bindClick(view, ioc.click());
				}
			}
		}
	}

	private void bindClick(View view, String name) {
		final Method method;
		try {
			method = getClass().getMethod(name, View.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(AbActivity.this, v);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
