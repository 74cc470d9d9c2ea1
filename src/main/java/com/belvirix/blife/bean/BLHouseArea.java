/*
 * Community record with coordinates as strings and a build_list of BLFloor entries, each listing
 * its houses.
 */
package com.belvirix.blife.bean;

import java.util.List;

public class BLHouseArea {
	public int id;
	public String address;
	public String latitude;
	public String longitude;
	public String logo;
	public String title;
	public List<BLFloor> build_list;
}
