/*
 * Sender summary used by Messages, whose equals compares this id.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * SimpleSender class
 * 
 * 
 */
public class SimpleSender extends BaseModel implements Serializable {
	private static final long serialVersionUID = -32126234564128697L;

	public String name;
	public int id;
	public Avatar avatar;
}
