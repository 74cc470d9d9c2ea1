/*
 * One progress step: a time string, its text and an int status.
 */
package com.belvirix.blife.bean;

public class BLProgress {
	public String time;
	public String text;
	public int status;
}
