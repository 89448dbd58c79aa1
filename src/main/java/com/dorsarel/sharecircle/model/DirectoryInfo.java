/*
 * Describes a directory by its name, the path of a cover thumbnail, a size count and an update
 * value.
 */
package com.dorsarel.sharecircle.model;

/**
 * DirectoryInfo class
 * 
 * 
 */
public class DirectoryInfo {
    public String name;
    public String thumbnailsCoverPath;
    public int size;
    public long updateDate;

    /**
     * Leaves updateDate at 0, for callers that have no update value.
     */
    public DirectoryInfo(String name, String thumbnailsCoverPath, int size) {
        super();
        this.name = name;
        this.thumbnailsCoverPath = thumbnailsCoverPath;
        this.size = size;
    }
    
    /**
     * Works like the three-argument constructor and also records updateDate.
     */
    public DirectoryInfo(String name, String thumbnailsCoverPath, int size, long updateDate) {
        super();
        this.name = name;
        this.thumbnailsCoverPath = thumbnailsCoverPath;
        this.size = size;
        this.updateDate = updateDate;
    }

}
