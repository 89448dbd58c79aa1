/*
 * Summary of an item's owner with id, name, avatar string, mobile and item count, filled by
 * fromJson.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

public class Owner  extends BaseModel implements Serializable{

	public int ownerId;
	
	public String ownerName;
	
	public String avatar;
	
	public String mobile;
	
	public int itemsCount;
	
}
