/*
 * One order line in which price and quantity are strings, not numbers.
 */
package com.belvirix.blife.bean;

public class BLIndentList {
	public String goods_id;
	public String goods_name;
	public String price;
	public String quantity;
	public String thumb;
}
