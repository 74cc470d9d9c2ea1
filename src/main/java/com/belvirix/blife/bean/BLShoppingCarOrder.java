/*
 * Whole order: receiver, mobile and address for a userid, plus a BLBusinessOrder list where each
 * entry carries its own store_id.
 */
package com.belvirix.blife.bean;

import java.util.List;

public class BLShoppingCarOrder {
	
	public int userid;
	public String receiver;
	public String mobile;
	public String address;
	public List<BLBusinessOrder> businessOrderList;

}
