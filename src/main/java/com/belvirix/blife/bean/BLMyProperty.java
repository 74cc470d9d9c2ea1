/*
 * Property record for one house; discount starts at 1 rather than 0 unless it is assigned.
 */
package com.belvirix.blife.bean;

public class BLMyProperty {
	public int build_id;
	public String build_name;
	public String comm_name;
	public int cid;
	public String fee_enddate;
	public String house_number;
	public double area;
	public double property_fee;
	public double discount = 1;
}
