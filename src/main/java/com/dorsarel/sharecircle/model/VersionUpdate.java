/*
 * Version strings for android and ios plus androidDesc, each filled by fromJson from a key with
 * the same name.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * VersionUpdate class
 * 
 * 
 */
public class VersionUpdate extends BaseModel implements Serializable{
	private static final long serialVersionUID = 3615004948313717095L;
	public String android;
	public String ios;
	public String androidDesc;
}
