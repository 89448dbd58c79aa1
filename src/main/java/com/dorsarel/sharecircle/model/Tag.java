/*
 * Tag record keyed by tagId for ORMLite, with a name and a usage count.
 */
package com.dorsarel.sharecircle.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Tag class
 * 
 * 
 */
public class Tag extends BaseModel implements Serializable {
	private static final long serialVersionUID = -287422877039503161L;

	@DatabaseField(id = true)
	public int tagId;

	@DatabaseField
	public String name;

	@DatabaseField
	public int countUsed;

	
}
