/* Stand-in for the Baidu map SDK (a renderer): how the map shows the user's position (the SDK's own spelling). */
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
	public enum LocationMode {
		NORMAL
	}

	final LocationMode locationMode;

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		locationMode = mode;
	}
}
