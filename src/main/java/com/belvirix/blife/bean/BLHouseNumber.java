/*
 * Pairs an integer id with its house_number text.
 */
package com.belvirix.blife.bean;

public class BLHouseNumber {
	public int id;
	public String house_number;
}
