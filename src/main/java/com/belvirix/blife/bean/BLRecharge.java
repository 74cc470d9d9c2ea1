package com.belvirix.blife.bean;

/**
 * Recharge entry shown with its logo and link.
 */
public class BLRecharge {
	
	public String id;            	// 缴费的id,
	public String logo;         	// 缴费图片,
	public String title;            // 名称,
	public String sort; 	        // 排序,
	public String link; 	        // 链接,
	
}
