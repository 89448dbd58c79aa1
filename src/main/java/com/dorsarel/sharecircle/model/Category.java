/*
 * Category record in an ORMLite table named after the class and keyed by order, not by categoryId.
 */
package com.dorsarel.sharecircle.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Category class
 * 
 * 
 */
@DatabaseTable
public class Category extends BaseModel implements Serializable {
	private static final long serialVersionUID = 37259495346248875L;

	@DatabaseField
    public Integer categoryId;

    @DatabaseField
    public Integer level;

    @DatabaseField
    public String name;

    @DatabaseField(id = true)
    public int order;
    
    /**
     * Compares categoryId by int value, because == on two Integer objects can be false for equal
     * values.
     */
    public boolean equals(Object obj) {
		if(obj instanceof Category){
			return ((Category) obj).categoryId.intValue() == categoryId.intValue();
		}
		
		return false;
	}

}
