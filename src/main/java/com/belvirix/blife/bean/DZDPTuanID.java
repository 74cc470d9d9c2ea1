/*
 * Reply carrying a status, a count and an id_list of string ids.
 */
package com.belvirix.blife.bean;

import java.util.List;

public class DZDPTuanID {
	public String status;
	public int count;
	public List<String> id_list;
}
