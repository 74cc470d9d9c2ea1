/*
 * Store name and tel, nested as the store field of BLStoreGood.
 */
package com.belvirix.blife.bean;

public class BLStore {
	public String name;
	public String tel;
}
