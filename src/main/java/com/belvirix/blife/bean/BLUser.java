/*
 * User record that AppContext stores as JSON; its id and cid become push tags there.
 */
package com.belvirix.blife.bean;

public class BLUser {
	public int id;
	public String name;           // 名,
	public String nickname;            // 昵称
	public String tel;       // 手机号,
	public String email;     // 邮箱,
	public String avatar;    // 头像
	public String card_id;   // 身份证ID
	public int status;       // 登陆状态，	
	public String address;
	public int build_id;
	public String house_number;
	/**
	 * When cid is zero, logout skips deleting the cid push tag.
	 */
	public int cid;
	public int checkin;// 是否登记
	public int peroperty;// 是否通过审核
	public String comm_name;
	public String build_name;
	public String info;
	public String msg;
	public String pwd;
	public int credits; 
}
