package com.belvirix.blife.bean;

/**
 * Business store; latitude and longitude are strings, while distance is an int.
 */
public class BLBusiness {
	
	public String id;
	public String catid;
	public String logo;
	public String title;
	public String summary;
	public String latitude;    // 纬度,
	public String longitude;    // 经度,
	public int distance;      // 距离
	public String name;      // 门店,
	public String tel;       // 电话, 为门店电话
	public String address;   // 地址,
}
