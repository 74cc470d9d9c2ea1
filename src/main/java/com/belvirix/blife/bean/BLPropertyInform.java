package com.belvirix.blife.bean;

/**
 * Property notice list item; it has no content field.
 */
public class BLPropertyInform {
	
	public String id;           // 项ID,
	public String title;        // 标题,
	public String thumb;        // 图片,
	public String summary;      // 简介,
	public String cid;         	// 公告类型
	public String published;    // 时间
}
