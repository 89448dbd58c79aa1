/*
 * Circle record holding location, name, pinyin, type, description and a user id, with circleId as
 * the ORMLite id field.
 */
package com.dorsarel.sharecircle.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Circle class
 * 
 * 
 */
public class Circle extends BaseModel implements Serializable {
	private static final long serialVersionUID = 6976445031815569295L;

	@DatabaseField
	public String address;

	@DatabaseField
	public double lat;

	@DatabaseField
	public double longitude;

	@DatabaseField
	public String name;

	@DatabaseField
	public String pinyin;

	@DatabaseField
	public String type;

	@DatabaseField
	public String description;

	@DatabaseField
	public int userId;

	/**
	 * ORMLite matches rows on this id, so saving a circle a second time with the same circleId
	 * updates that row.
	 */
	@DatabaseField(id = true)
	public int circleId;

	@DatabaseField
	public int locationId;
}
