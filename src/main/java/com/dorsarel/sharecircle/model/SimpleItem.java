/*
 * Item summary with id, status, title and one picture; fromJson leaves picture unset because it
 * skips JSON objects.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * SimpleItem class
 * 
 * 
 */
public class SimpleItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = 562757986157134559L;

    public int itemId;

    public String status;

    public String title;

    public ItemPics picture;

}
