// Replacement of the com.ab framework written for this app from its callers.
package com.ab.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The loading dialog: a turning icon above a message. Made by AbDialogUtil. */
public class AbLoadDialogFragment extends AbDialogFragment {

	/**
	 * Shows the dialog on the Context's top-level Activity. A dialog dims what is behind it and is
	 * modal; a panel leaves the screen undimmed.
	 */
	public void show(Context context, int indeterminateDrawable, String message, boolean dim) {
		Context owner = windowContext(context);
		Dialog dialog = new Dialog(owner);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, owner.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(owner);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xcc000000);
		ImageView icon = new ImageView(owner);
		icon.setImageResource(indeterminateDrawable);
		layout.addView(icon);
		TextView text = new TextView(owner);
		text.setText(message);
		text.setTextColor(0xffffffff);
		text.setPadding(0, pad / 2, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		if (!dim) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(1000);
		turn.setRepeatCount(Animation.INFINITE);
		turn.setInterpolator(new LinearInterpolator());
		icon.startAnimation(turn);

		show(dialog);
	}
}
