/*
 * Minimal circle reference with an id and a name, as held in Profile's circle lists.
 */
package com.dorsarel.sharecircle.model;

/**
 * SimpleCircle class
 * 
 * 
 */
public class SimpleCircle extends BaseModel {
    private static final long serialVersionUID = -73485622631128697L;

    public int id;
    public String name;
}
