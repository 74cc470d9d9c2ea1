package com.belvirix.blife.bean;

/**
 * Property notice detail; unlike the inform list it has content.
 */
public class BLPropertyDetails {

	public String id;           // 项ID,
	public String title;        // 标题,
	public String thumb;        // 图片,
	public String summary;      // 简介,
	public String content;      // 内容,
	public String cid;         	// 公告类型
	public String published;    	// 时间
	
}
