/*
 * Groups one store_id with its amount and the BLShopCarCase lines in goodlist.
 */
package com.belvirix.blife.bean;

import java.util.List;

public class BLBusinessOrder {
	public double amount;
	public int store_id;
	public List<BLShopCarCase> goodlist;
}
