/*
 * Serializable address node whose _child list nests further BLAddress entries, forming a tree.
 */
package com.belvirix.blife.bean;

import java.io.Serializable;
import java.util.List;

public class BLAddress implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int pid;
	public int type;
	public String name;
	public List<BLAddress> _child;
}
