/*
 * Brand record mapped for ORMLite, with a local database key kept separate from brandId.
 */
package com.dorsarel.sharecircle.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Brand class
 * 
 * 
 */
public class Brand extends BaseModel implements Serializable {
	private static final long serialVersionUID = -1601223558060084645L;

	/**
	 * ORMLite assigns this key on insert, and fromJson never touches it because it only finds
	 * public fields.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	public int brandId;
	@DatabaseField
	public long categoryId;
	@DatabaseField
	public String name;
	@DatabaseField
	public String description;
	
	public boolean equals(Object obj){
		if(obj instanceof Brand){
			return this.brandId == ((Brand)obj).brandId; 
		}else{
			return false;
		}
	}

}
