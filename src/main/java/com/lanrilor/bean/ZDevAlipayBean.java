package com.lanrilor.bean;

/** One Alipay order: what is paid for, the amount and the server's notify/return URLs. */
public class ZDevAlipayBean {
	public String out_trade_no;
	public String subject;
	public String body;
	/**
	 * The amount is kept as text, e.g. "0.01", not as a number.
	 */
	public String total_fee;
	public String notify_url;
	public String return_url;
}
