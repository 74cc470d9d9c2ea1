package com.belvirix.blife.bean;

/**
 * Convenience store listing with coordinates kept as strings.
 */
public class BLConvenienceStore {
	
	public String id;                	// ID,
	public String title;              	// 门店名称,
	public String content;      		// 内容,
	public String catid;      			// 分类
	public String tel;  				// 电话,
	public String address;      		// 地址,
	public String latitude;             // 纬度
	public String longitude;            // 经度
	
}
