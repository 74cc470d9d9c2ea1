/*
 * One fee record; amount, pay_status and addtime are strings, and pay_status_text sits alongside
 * pay_status.
 */
package com.belvirix.blife.bean;

public class BLFee {
	public String addtime;
	public String amount;
	public String comm_name;
	public String house_number;
	public String pay_status;
	public String pay_status_text;
	public String trade_no;
	public String operator;
	public String remark;
	public String fee_name;
}
