/* Stand-in for the Baidu map SDK (a renderer): an empty view holding a BaiduMap; it draws no map. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	/**
	 * The options are ignored in this stub, unlike the Baidu SDK's MapView, which applies them.
	 */
	public MapView(Context context, BaiduMapOptions options) {
		super(context);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onDestroy() {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
