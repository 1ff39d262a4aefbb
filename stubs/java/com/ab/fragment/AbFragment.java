// Replacement of the com.ab framework written for this app from its callers.
package com.ab.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Fragment base: the subclass builds its content in onCreateContentView; the base holds it in its
 * own frame, hidden behind a progress indicator until showContentView is called.
 */
public abstract class AbFragment extends Fragment {

	private View mContentView;
	private View mLoadingView;

	public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		mLoadingView = new ProgressBar(getActivity());
		root.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mContentView = onCreateContentView(inflater, container, savedInstanceState);
		if (mContentView != null) {
			mContentView.setVisibility(View.GONE);
			root.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return root;
	}

	/** Leaves the loading state: the content view shows, the progress indicator goes. */
	public void showContentView() {
		if (mContentView != null) {
			mContentView.setVisibility(View.VISIBLE);
		}
		mLoadingView.setVisibility(View.GONE);
	}
}
