/*
 * Wraps the user's shop-order server calls: the order list comes from BLHttp.list, and confirming
 * or cancelling an order by order_sn goes through BLHttp.ok.
 */
package com.belvirix.blife.net.service;

import java.util.ArrayList;

import com.belvirix.blife.bean.BLIndent;

/** The user's shop orders. */
public class BLMyIndentService {

	/** null = no orders. */
	public ArrayList<BLIndent> getMyOrderList(String userid) {
		return BLHttp.list(BLIndent.class, "getMyOrderList", "userid", userid);
	}

	/** Confirms receipt of order order_sn. */
	public boolean takeMyOrder(String userid, String order_sn) {
		return BLHttp.ok("takeMyOrder", "userid", userid, "order_sn", order_sn);
	}

	/**
	 * Cancels order order_sn; the boolean is BLHttp.ok's answer for the call.
	 */
	public boolean cancelMyOrder(String userid, String order_sn) {
		return BLHttp.ok("cancelMyOrder", "userid", userid, "order_sn", order_sn);
	}
}
