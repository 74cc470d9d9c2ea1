/*
 * Serializable order record in which every field, including ids, times and status, is a String,
 * except rate, which is an int.
 */
package com.belvirix.blife.bean;

import java.io.Serializable;

public class BLBaoXiuDan implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String type_id;
	public String order_no;
	public String type_text;
	public String weixiu_name;
	public String weixiu_time;
	public String weixiu_tel;
	public String summary;
	public String thumb;
	public String accept_time;
	public String comment;
	public String comment_time;
	public String status;
	public int rate;
}
