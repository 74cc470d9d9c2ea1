/*
 * Cart row in which _ID is separate from the goods id, and counts starts at 1.
 */
package com.belvirix.blife.bean;

public class BLShopingCarDBCase {
	public int _ID;
	public int id;
	public int counts = 1;
	public String title;
	public String thumb;
	public double price;
	public int userid;
	public int business_id;
	public String business_name;
}
