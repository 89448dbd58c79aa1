/*
 * User reference with a name, an id and an avatar, attached to comments; fromJson leaves avatar
 * unset.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * User class
 * 
 * 
 */
public class User extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4947934185901993891L;
    public String name;
    public int id;
    public Avatar avatar;
}
