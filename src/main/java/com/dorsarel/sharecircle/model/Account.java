/*
 * Account record with a numeric id and a name, filled by BaseModel.fromJson; its annotated id maps
 * to the ORMLite table named Account.
 */
package com.dorsarel.sharecircle.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Account class
 * 
 * 
 */
@DatabaseTable(tableName = "Account")
public class Account extends BaseModel {
    private static final long serialVersionUID = 242572343535807085L;

    @DatabaseField
    public long id;
    public String name;
}
