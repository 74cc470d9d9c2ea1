/*
 * Stand-in for the Baidu map SDK's route overlay (a renderer; the SDK's own spelling):
 * addToMap() hands the route line to the BaiduMap, which keeps it; nothing is drawn.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOvelray implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private DrivingRouteLine line;

	public DrivingRouteOvelray(BaiduMap baiduMap) {
		map = baiduMap;
	}

	public void setData(DrivingRouteLine line) {
		this.line = line;
	}

	public void addToMap() {
		if (line != null)
			map.getRoutes().add(line);
	}

	/** Accepted; there is no camera to move. */
	public void zoomToSpan() {
	}

	/** The start icon; null = the default. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end icon; null = the default. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** No markers are drawn, so no click is handled. */
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
