/*
 * Stand-in for the Baidu map SDK (a renderer): the map of a MapView. It keeps the settings and the
 * route lines added to it (tests read getRoutes()) and draws nothing.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.route.DrivingRouteLine;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<DrivingRouteLine> routes = new ArrayList<DrivingRouteLine>();
	MyLocationConfigeration locationConfig;
	boolean myLocationEnabled;
	OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public void setMyLocationConfigeration(MyLocationConfigeration config) {
		locationConfig = config;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Removes every overlay (here: the route lines). */
	public void clear() {
		routes.clear();
	}

	/** The route lines added by overlays, oldest first. */
	public List<DrivingRouteLine> getRoutes() {
		return routes;
	}
}
