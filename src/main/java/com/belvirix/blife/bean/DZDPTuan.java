/*
 * Deal list reply carrying a status, counts and DZDPTuanCase entries. Each entry keeps its prices
 * as floats, purchase_count as an int, and its other fields as strings.
 */
package com.belvirix.blife.bean;

import java.util.List;

public class DZDPTuan {
	public String status;
	public int total_count;
	public int count;
	public List<DZDPTuanCase> deals;

	
	/**
	 * This is a non-static inner class, so creating one directly needs an enclosing DZDPTuan
	 * instance.
	 */
	public class DZDPTuanCase
	{	
		public String description;    
		//团购简单描述
		public String deal_id ;    
		//团购id
		public float current_price;
		//当前售价
		public String purchase_deadline;     
		//有效期
		public String s_image_url;
		//小图片url
		public String image_url;
		//大图片url
		public String deal_h5_url;   
		//团购详情页
		public int purchase_count ;   
		//已销售数量
		public String title ;    
		//团购标题
		public String city;    
		//城市
		public float  list_price;//	列表价
		public String distance;//	距离
		public String details;//	团购详细信息
	
	}
}
