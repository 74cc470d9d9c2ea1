/*
 * Parking fee terms for one carport; park_fee and discount are doubles.
 */
package com.belvirix.blife.bean;

public class BLMyParkFee {
	public int cid;
	public String fee_enddate;
	public String carport_number;
	public String car_number;
	public double park_fee;
	public double discount;
}
