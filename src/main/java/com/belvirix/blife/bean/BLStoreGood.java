/*
 * Bundles one store with its coupon list and goods list.
 */
package com.belvirix.blife.bean;

import java.util.List;

public class BLStoreGood {
	public BLStore store;
	public List<BLCoupon> coupons;
	public List<BLGoods> goodlist;
}
