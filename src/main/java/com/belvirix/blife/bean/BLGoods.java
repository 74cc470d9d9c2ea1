/*
 * Serializable goods record with business and store references. price, market_price, buys and
 * stocks are strings, so arithmetic on them needs parsing first.
 */
package com.belvirix.blife.bean;

import java.io.Serializable;

public class BLGoods implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String business_id;
	public String title;
	public String thumb;
	public String summary;
	public String buys;
	public String price;
	public String market_price;
	public String tel;
	public String stocks;
	public String content;
	public String store_name;
}
