/*
 * Quality option in an ORMLite table named after the class, keyed by qualityId, with a name.
 */
package com.dorsarel.sharecircle.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Quality class
 * 
 * 
 */

@DatabaseTable
public class Quality extends BaseModel implements Serializable {
    private static final long serialVersionUID = -5788767376936256599L;

    @DatabaseField(id = true)
    public int qualityId;

    @DatabaseField
    public String name;
}
