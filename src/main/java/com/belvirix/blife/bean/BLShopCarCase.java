/*
 * Cart line used inside BLBusinessOrder, with numeric goods_id, price and quantity.
 */
package com.belvirix.blife.bean;

public class BLShopCarCase {
	
	public int goods_id;
	public String title;
	public double price;
	public int quantity;

}
