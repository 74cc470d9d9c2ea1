/*
 * Links a coupons_id and coupons_title to a store, business and userid; all its fields are
 * strings.
 */
package com.belvirix.blife.bean;

public class BLSale {
	public String business_id;
	public String coupons_title;
	public String id;
	public String thumb;
	public String addtime;
	public String coupons_id;
	public String remark;
	public String store_name;
	public String userid;
	public String validity_date;
}
