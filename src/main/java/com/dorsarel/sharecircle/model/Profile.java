/*
 * A user's profile: contact details, coordinates, an avatar, counters and three lists of circles.
 * userId starts at -1 until fromJson or a caller sets it. fromJson skips the avatar object and the
 * circle arrays.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Profile class
 * 
 * 
 */
public class Profile extends BaseModel implements Serializable {

    private static final long serialVersionUID = -454123153231128697L;
    public String name;
    public String mobile;
    public double longitude;
    public double latitude;
    public Avatar avatar;
    public int likeCount;
    public int followerCount;
    public int followingCount;
    public int circleCount;
    public String address;
    public int userId = -1;
    public String gender;
    public String birthday;
    public String emial;
    public ArrayList<SimpleCircle> neighbors;
    public ArrayList<SimpleCircle> colleges;
    public ArrayList<SimpleCircle> companies;
    public boolean isFollowing;
}
