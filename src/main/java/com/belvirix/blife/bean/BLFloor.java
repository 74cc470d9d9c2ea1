package com.belvirix.blife.bean;

import java.util.List;

/**
 * A building floor listing the house numbers on it.
 */
public class BLFloor {
	public int id;
	public String name;
	public List<BLHouseNumber> house_list;
}
