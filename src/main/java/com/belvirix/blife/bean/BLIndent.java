/*
 * Order record whose recipient, address, status and payment fields are all strings. goodlist holds
 * BLIndentList lines with each item's id, name, price and quantity.
 */
package com.belvirix.blife.bean;

import java.util.List;

public class BLIndent {
	public String addtime;
	public String address;
	public String amount;
	public String id;
	public String express_number;
	public String mobile;
	public String order_sn;
	public String status;
	public String pay_type;
	public String receiver;
	public String userid;
	public List<BLIndentList> goodlist;
	public String express_company;
	public String store_id;
	public String store_name;
	public String remark;
	public String serial_no;
}
