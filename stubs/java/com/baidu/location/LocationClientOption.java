/* Stand-in for the Baidu location SDK (a device): the options of a LocationClient. */
package com.baidu.location;

public class LocationClientOption {
	/** Milliseconds between fixes; 0 = one fix per start(). */
	int scanSpan;

	/** Accepted; the stand-in has no GPS to switch. */
	public void setOpenGps(boolean openGps) {
	}

	/** Accepted; the stand-in's positions are given in the app's bd09ll already. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
