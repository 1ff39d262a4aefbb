// Replacement of the com.ab framework written for this app from its callers.
package com.ab.util;

import android.content.Context;

import com.ab.fragment.AbLoadDialogFragment;

public class AbDialogUtil {

	/**
	 * Shows a modal loading dialog with the icon and message. Its on-load listener, set on the
	 * returned object right after this call, runs once the dialog is shown.
	 */
	public static AbLoadDialogFragment showLoadDialog(Context context, int indeterminateDrawable, String message) {
		AbLoadDialogFragment dialog = new AbLoadDialogFragment();
		dialog.show(context, indeterminateDrawable, message, true);
		return dialog;
	}

	/** Like showLoadDialog, as a panel that does not dim the screen behind it. */
	public static AbLoadDialogFragment showLoadPanel(Context context, int indeterminateDrawable, String message) {
		AbLoadDialogFragment dialog = new AbLoadDialogFragment();
		dialog.show(context, indeterminateDrawable, message, false);
		return dialog;
	}
}
