package com.lanrilor.activity;

import android.os.Bundle;
import android.app.Activity;

import com.lanrilor.util.ZDevInjectUtils;

/**
 * Screen base: shows initLayoutView(), sets the @BindID fields, then calls initData() and
 * initViewListener().
 */
public abstract class ZDevActivity extends Activity {

	/** @return the layout resource of this screen. */
	public abstract int initLayoutView();

	/** Loads the screen's data; the @BindID fields are set. */
	public abstract void initData();

	public abstract void initViewListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(initLayoutView());
		// The layout must be set first, because the @BindID lookup searches the decor view.
		ZDevInjectUtils.injectView(this, getWindow().getDecorView());
		// Views are bound, then the data loads, then the listeners are attached.
		initData();
		initViewListener();
	}
}
