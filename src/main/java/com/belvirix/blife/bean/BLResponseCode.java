/*
 * Generic reply whose status can be checked against OK (1) and FAIL (0).
 */
package com.belvirix.blife.bean;

public class BLResponseCode {
	public static final int OK = 1;
	public static final int FAIL = 0;
	public int status;
	public String info;
	public String msg;
	public String avatar;
}
