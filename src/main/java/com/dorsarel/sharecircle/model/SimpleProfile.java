/*
 * Short profile with a name, an avatar and a long id; fromJson does not fill the avatar object.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * SimpleProfile class
 * 
 * 
 */
public class SimpleProfile extends BaseModel implements Serializable {

    private static final long serialVersionUID = -7312623153231128697L;
    public String name;
    public Avatar avatar;
    public long id;
}
