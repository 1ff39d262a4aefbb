/*
 * Builds prompt dialogs in code: a white vertical panel with an optional title, a message, and one
 * or two equal-width buttons. Both createDialog overloads fill in default button texts and hand
 * off to show. show first closes any tracked dialog, then records the new one in the static
 * mDialog, so only one dialog is tracked at a time. A button click closes its own dialog before
 * running its listener, so a listener that opens another dialog is not undone by that close.
 */
package cn.com.valnolia.coaldriver.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.valnolia.coaldriver.R;

/**
 * 提示对话框：一次只显示一个，按钮点击后关闭对话框再执行按钮的监听
 */
public class DialogUtils {

	/** 当前显示的对话框 */
	private static Dialog mDialog = null;

	private Context mContext;

	private DialogUtils(Context context) {
		// A screen embedded in a tab host shows its dialogs through the host.
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		mContext = context;
	}

	/**
	 * Each call makes a new instance bound to the given context; only the tracked dialog is
	 * shared, through the static field.
	 */
	public static DialogUtils getInstance(Context context) {
		return new DialogUtils(context);
	}

	/**
	 * 单按钮对话框
	 *
	 * @param buttonText 按钮文字，为空时为"确定"
	 * @param l 按钮监听，为null时只关闭对话框
	 */
	public void createDialog(String message, String buttonText, View.OnClickListener l) {
		show(null, message, new String[] {defaultText(buttonText, "确定")}, new View.OnClickListener[] {l});
	}

	/**
	 * 双按钮对话框
	 *
	 * @param title 标题，为空时不显示
	 * @param leftText 左按钮文字，为空时为"取消"
	 * @param rightText 右按钮文字，为空时为"确定"
	 */
	public void createDialog(String title, String message, String leftText, View.OnClickListener left,
			String rightText, View.OnClickListener right) {
		show(title, message, new String[] {defaultText(leftText, "取消"), defaultText(rightText, "确定")},
				new View.OnClickListener[] {left, right});
	}

	/**
	 * 关闭当前显示的对话框，没有时什么也不做
	 */
	public static void dismissDialog() {
		if (mDialog != null) {
			Dialog dialog = mDialog;
			// The field is cleared even when the dialog is no longer showing, so a stale reference
			// never lingers for the next show.
			mDialog = null;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	private static String defaultText(String text, String defaultText) {
		return TextUtils.isEmpty(text) ? defaultText : text;
	}

	private void show(String title, String message, String[] buttonTexts, View.OnClickListener[] listeners) {
		dismissDialog();
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);

		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dp(280));
		if (!TextUtils.isEmpty(title)) {
			root.addView(text(title, 18, Color.BLACK));
		}
		root.addView(text(message, 16, Color.DKGRAY));

		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < buttonTexts.length; i++) {
			TextView button = text(buttonTexts[i], 16, Color.rgb(30, 168, 131));
			// Copied into a final local so each anonymous click handler keeps the listener for its
			// own index i.
			final View.OnClickListener listener = listeners[i];
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the static slot only if this dialog is still the tracked one; if a
					// newer dialog has replaced it, only this one is closed and the newer one
					// stays.
					if (mDialog == dialog) {
						dismissDialog();
					} else {
						dialog.dismiss();
					}
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly: two buttons each take half, and a
			// single button takes the whole row.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttons);

		dialog.setContentView(root);
		// Recorded before show() so dismissDialog can reach it as soon as it is visible.
		mDialog = dialog;
		dialog.show();
	}

	private TextView text(String text, int sp, int color) {
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		textView.setTextColor(color);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(dp(16), dp(14), dp(16), dp(14));
		return textView;
	}

	private int dp(int dp) {
		// Adds 0.5 before the int cast to round to the nearest pixel: at density 1.5, dp(14) gives
		// 21.0+0.5 → 21 and dp(15) gives 22.5+0.5 → 23.
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
