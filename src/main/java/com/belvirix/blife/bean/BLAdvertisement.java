/*
 * Serializable advertisement record; every field, including id, cid and hits, is kept as a String.
 */
package com.belvirix.blife.bean;

import java.io.Serializable;

public class BLAdvertisement implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String cid;
	public String title;
	public String content;
	public String pic;
	public String addtime;
	public String hits;
	public String redirecturl;
}
