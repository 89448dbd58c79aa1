/*
 * One comment on an item. fromJson does not fill user or commentedUser, because it skips values
 * that are JSON objects.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * Comment class
 * 
 * 
 */
public class Comment extends BaseModel implements Serializable {
    private static final long serialVersionUID = 5506963969562343896L;

    public int id;
    public int itemId;
    public User user;
    public User commentedUser;
    public String content;
    public String created;
}
