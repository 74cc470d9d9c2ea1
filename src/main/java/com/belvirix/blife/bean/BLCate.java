/*
 * Category entry whose id, logo path, cate_name and sort are all strings.
 */
package com.belvirix.blife.bean;

public class BLCate {
	
	public String id;                // 餐饮分类的id,
	public String logo;              // 餐饮分类的图片的地址,
	public String cate_name;             // 餐饮分类的名称
	public String sort;
	
}
