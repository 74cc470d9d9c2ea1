/*
 * Serializable category entry; id and pid are ints, while name, value and the sort key stay
 * strings.
 */
package com.belvirix.blife.bean;

import java.io.Serializable;

public class BLBaoXiuCate implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;        // ID,
	public int pid;       // ID,
	public String name;     // 名称,
	public String value;    // 值,
	public String sort;     // 排序
	
}
