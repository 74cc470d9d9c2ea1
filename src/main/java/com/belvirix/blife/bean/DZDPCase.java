package com.belvirix.blife.bean;

import java.util.List;

/**
 * Business search result from the Dianping API, with counts and matched businesses.
 */
public class DZDPCase {
	public String status;
	public int total_count;
	public int count;
	public List<DPCase> businesses;//	商户基本信息
	
	/**
	 * DPCase is a non-static inner class, so it cannot be created without an outer DZDPCase
	 * instance. A JSON library that cannot build inner classes could fail to fill it.
	 */
	public  class DPCase
	{
		public String business_id;
		public String name;//商户名
		public String photo_count;//商户图片张数
		public List<String> regions;//商户所在行政区域
		public String longitude;//经度
		public String telephone;//电话
		public String latitude;//纬度
		public String branch_name;//	商户分店名
		/**
		 * Distance is kept as a string, as the response gives it, and not parsed.
		 */
		public String distance;
		public String has_online_reservation ;
		public List<Deal> deals;//	团购信息
		public String city;//	城市
		public String deal_count;//团购信息的数量
		public String address;//	地址
		/**
		 * The has_* flags are strings, so compare their text and do not treat them as booleans.
		 */
		public String has_coupon ;
		public String business_url;//商户团购页
		public String coupon_description;//	优惠活动的描述
		public String coupon_url;//优惠活动的链接
		public String coupon_id;//优惠活动的id
		public List<String> categories;//商户类型
		public String online_reservation_url;//预订链接
		public String has_deal ;
		public String photo_url;//  商户点评图片入口URL
		public String rating_img_url;//星级评分图片
		public String photo_list_url;//   商户点评图片入口URL
		public String review_list_url;//  网友点评列表
		public String review_count;//   网友点评数量
		public String rating_s_img_url;//星级评分小图片
		public String avg_rating;//网友点评星级
		public String avg_price ;//人均价格
		public String decoration_score;//  环境评分
		public String product_score;//   商户点评分数
		public String decoration_grade ;//商户环境分数
		public String product_grade;//     商户点评分数
		public String service_score;//   服务评分
		public String service_grade;//      服务分数
		public String s_photo_url;//   商户点评图片入口URL
	}
		
	/**
	 * Deal is also a non-static inner class and needs an outer DZDPCase instance to exist.
	 */
	public  class Deal
	{
		public String description;//团购简单描述
		public String id ;//团购ID
		public String url;//团购页地址
	}
	
}
