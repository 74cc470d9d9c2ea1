/* Stand-in for the Baidu location SDK (a device): one position fix in bd09ll degrees. */
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** The position set in system property blife.location ("lat,lng"), default 28.228,112.939. */
	static BDLocation fromSetting() {
		String[] p = System.getProperty("blife.location", "28.228,112.939").split(",");
		return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
