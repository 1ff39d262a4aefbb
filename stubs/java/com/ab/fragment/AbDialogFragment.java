// Replacement of the com.ab framework written for this app from its callers.
package com.ab.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/**
 * A dialog of the framework. It is a plain android.app.Dialog shown on the top-level Activity of
 * the given Context (an Activity embedded in an ActivityGroup has no window of its own to show a
 * dialog on, so its parent's is used). The on-load listener is called once the dialog has been
 * shown, from a later main-loop turn, so it may be set after show returns.
 */
public class AbDialogFragment {

	public interface AbDialogOnLoadListener {
		void onLoad();
	}

	private AbDialogOnLoadListener mAbDialogOnLoadListener;
	private Dialog mDialog;

	public void setAbDialogOnLoadListener(AbDialogOnLoadListener listener) {
		mAbDialogOnLoadListener = listener;
	}

	/** Closes the dialog; nothing happens if it is already closed. */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	protected void show(Dialog dialog) {
		mDialog = dialog;
		// The show listener runs from a message Dialog.show posts, whatever happens to the dialog
		// in the meantime, so each shown dialog calls onLoad exactly once.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				if (mAbDialogOnLoadListener != null) {
					mAbDialogOnLoadListener.onLoad();
				}
			}
		});
		dialog.show();
	}

	/** The Activity that owns the window dialogs of this Context are shown on. */
	protected static Context windowContext(Context context) {
		Context c = context;
		while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != null) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		if (!(c instanceof Activity)) {
			return context;
		}
		Activity activity = (Activity) c;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}
}
