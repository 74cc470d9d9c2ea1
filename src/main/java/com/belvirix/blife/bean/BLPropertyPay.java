/*
 * Payment fields: a double amount, an int mount, and the user, cid, building and house they
 * concern.
 */
package com.belvirix.blife.bean;

public class BLPropertyPay {
	public int build_id;
	public String car_number;
	public double amount;
	public String fee_name;
	public int mount;
	public String remark;
	public int userid;
	public String house_number;
	public int cid;
}
