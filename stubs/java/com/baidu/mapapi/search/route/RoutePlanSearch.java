/*
 * Stand-in for the Baidu map route search (a server): drivingSearch() answers the listener, posted on
 * the main thread, with one route from the start node to the end node (its length the great-circle
 * distance), or RESULT_NOT_FOUND with no lines when a node or its location is missing or lies outside the
 * area the service covers (China: latitude 3-54, longitude 73-136).
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: results still on their way reach no listener. */
	public void destroy() {
		listener = null;
	}

	private static boolean covered(LatLng p) {
		return p != null && p.latitude >= 3 && p.latitude <= 54 && p.longitude >= 73 && p.longitude <= 136;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		PlanNode from = option.from, to = option.to;
		DrivingRouteLine line = null;
		// The length is the straight-line distance here; the real search gives the length along
		// roads.
		if (from != null && to != null && covered(from.location) && covered(to.location))
			line = new DrivingRouteLine(from.location, to.location,
					(int) Math.round(DistanceUtil.getDistance(from.location, to.location)));
		final DrivingRouteResult result = new DrivingRouteResult(line);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetDrivingRouteResult(result);
			}
		});
	}
}
