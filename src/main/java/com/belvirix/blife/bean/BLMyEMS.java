/*
 * Delivery record with express_company and express_number, tied to a cid, build_id and
 * house_number. Every field is a String.
 */
package com.belvirix.blife.bean;

public class BLMyEMS {
	public String addtime;
	public String box_type;
	public String build_id;
	public String cid;
	public String customer;
	public String id;
	public String express_company;
	public String express_number;
	public String express_type;
	public String house_number;
	public String remark;
	public String status;
}
