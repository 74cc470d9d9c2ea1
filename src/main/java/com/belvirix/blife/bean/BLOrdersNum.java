/*
 * Holds trade_no and serial_no together with an info message and an int status.
 */
package com.belvirix.blife.bean;

public class BLOrdersNum {
	public String trade_no;
	public String serial_no;
	public String info;
	public int status;
}
