/*
 * User summary with avatar, id, name, a status string and an isFollowing flag; fromJson leaves
 * avatar unset.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * SimpleUser class
 * 
 * 
 */
public class SimpleUser extends BaseModel implements Serializable {
    private static final long serialVersionUID = -62930372323872193L;
    public Avatar avatar;
    public int id;
    public String name;
    public String status;
    public boolean isFollowing;
}
