/*
 * Serializable coupon record whose fields, including validity_date and receives, are all strings.
 */
package com.belvirix.blife.bean;

import java.io.Serializable;

public class BLCoupon implements Serializable{
	
	public String id;
	public String summary;
	public String thumb;
	public String validity_date;
	public String receives;
	public String title;
}
