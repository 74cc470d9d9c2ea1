package com.lanrilor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilor.util.ZDevInjectUtils;

/**
 * Fragment base: inflates initLayoutView(), sets the @BindID fields from that view, then calls
 * initData() and initViewListener(). initData() may be called again later to reload.
 */
public abstract class ZDevFragment extends Fragment {

	/** @return the layout resource of this fragment. */
	public abstract int initLayoutView();

	/** Loads the fragment's data; the @BindID fields are set. */
	public abstract void initData();

	public abstract void initViewListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View view = inflater.inflate(initLayoutView(), container, false);
		// This runs before initData and initViewListener, which both rely on the bound fields.
		ZDevInjectUtils.injectView(this, view);
		initData();
		initViewListener();
		return view;
	}
}
