/*
 * Holds the avatar_s, avatar_m, avatar_l and image_url strings, which BaseModel.fromJson fills
 * from JSON keys spelled the same way.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * AvatarImageVo class
 * 
 * 
 */
public class AvatarImageVo extends BaseModel implements Serializable {
    private static final long serialVersionUID = -2930372823463192193L;

    public String avatar_s;
    public String avatar_m;
    public String avatar_l;
    public String image_url;
}
