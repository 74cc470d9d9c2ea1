/*
 * Feeds a ViewPager from a fixed list of GridViews, one per page. instantiateItem adds the grid
 * for a position to the container and returns that grid itself as the page key, and destroyItem
 * removes it again.
 */
package com.belvirix.blife.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * ViewPager adapter whose pages are the given category grids, one grid per page.
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private List<GridView> mLists;

	public MyViewPagerAdapter(Activity pContext, List<GridView> mLists) {
		this.mLists = mLists;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// This identity test works because the key returned by instantiateItem is the page view
		// itself.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mLists.get(position));
		return mLists.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
