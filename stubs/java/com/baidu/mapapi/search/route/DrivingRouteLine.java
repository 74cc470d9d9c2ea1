/* Stand-in for the Baidu map route search (a server): one driving route, kept as its two ends and length. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
	public final LatLng start, end;
	/** Metres (the great-circle distance between the ends). */
	public final int distance;

	DrivingRouteLine(LatLng start, LatLng end, int distance) {
		this.start = start;
		this.end = end;
		this.distance = distance;
	}
}
