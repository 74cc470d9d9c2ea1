package com.belvirix.blife.bean;

import java.util.List;

/**
 * A building of a community (an entry of its build_list), listing the house numbers in it.
 */
public class BLFloor {
	public int id;
	public String name;
	public List<BLHouseNumber> house_list;
}
