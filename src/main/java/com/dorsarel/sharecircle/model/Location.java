/*
 * Location record with a parent id, a level, a name, pinyin and coordinates; locationId is the
 * ORMLite id field.
 */
package com.dorsarel.sharecircle.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Location class
 * 
 * 
 */

public class Location extends BaseModel implements Serializable {
    private static final long serialVersionUID = 9070622576260706361L;

    @DatabaseField
    public int parentId;

    @DatabaseField(id = true)
    public int locationId;

    @DatabaseField
    public String name;

    @DatabaseField
    public int level;

    @DatabaseField
    public String pinyin;

    @DatabaseField
    public double longitude;

    @DatabaseField
    public double lat;

    /**
     * Has no annotation, so it exists only in memory and ORMLite never stores it.
     */
    public boolean isDefault;
}
