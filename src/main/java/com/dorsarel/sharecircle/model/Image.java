/*
 * Describes one image by id, thumbnail and original paths, folder and display name, size text, a
 * selection flag, an upload status and a date. It passes between components as a Parcelable, with
 * CREATOR reading the fields in exactly the order writeToParcel writes them. compareTo sorts
 * images newest first, and equals treats two images as the same when their imageID matches.
 */
package com.dorsarel.sharecircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Image class
 * 
 * 
 */
public class Image implements Parcelable, Comparable<Image>, Serializable{

    private static final long serialVersionUID = -2133302907669099265L;
    private int imageID;
    private String thumbnailsPath;
    private String size;
    private String originalPath;
    private String folderName;
    private String displayName;
    private boolean isSelected = false;
    /**
     * Starts at STATUS_NOT_UPLOAD. setStatus does not check its argument; the four STATUS_
     * constants are the only values defined here.
     */
    private int status = STATUS_NOT_UPLOAD;
    private boolean isUpload = false;

    /**
     * The upload states are numbered 101 to 104 and are stored in status.
     */
    public static final int STATUS_NOT_UPLOAD = 101;
    public static final int STATUS_UPLOADING = 102;
    public static final int STATUS_COMPLETE = 103;
    public static final int STATUS_ERROR = 104;

    /**
     * Sort key for compareTo; larger values sort first.
     */
    private long date;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Image() {

    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.displayName = mDisplayName;
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int mImageID) {
        this.imageID = mImageID;
    }

    public String getThumbnailsPath() {
        return this.thumbnailsPath;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public void setFolderName(String mFolderName) {
        this.folderName = mFolderName;
    }

    public void setThumbnailsPath(String mThumbnailsPath) {
        this.thumbnailsPath = mThumbnailsPath;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String mSize) {
        this.size = mSize;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public void setOriginalPath(String mOriginalPath) {
        this.originalPath = mOriginalPath;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(this.imageID);
        dest.writeString(this.thumbnailsPath);
        dest.writeString(this.size);
        dest.writeString(this.originalPath);
        dest.writeString(this.folderName);
        dest.writeString(this.displayName);
        // The flag is written as a one-element array, so the reader has to pass a boolean array of
        // length 1 to match it.
        dest.writeBooleanArray(new boolean[] {
                this.isSelected
        });
        dest.writeLong(this.date);
    }

    /**
     * Reads the fields back in write order: the int id, five strings, the flag array, then the
     * date. Any change to writeToParcel has to be made here as well.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel source) {
            Image image = new Image();
            image.imageID = source.readInt();
            image.thumbnailsPath = source.readString();
            image.size = source.readString();
            image.originalPath = source.readString();
            image.folderName = source.readString();
            image.displayName = source.readString();
            // readBooleanArray fills an array the caller supplies, and its length must equal the
            // length that was written, here 1.
            boolean[] selectedFlag = new boolean[1];
            source.readBooleanArray(selectedFlag);
            image.isSelected = selectedFlag[0];
            image.date = source.readLong();
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }

    };

    /**
     * Orders by date, largest first, without subtracting the values. For dates 200 and 100, the
     * image dated 200 returns -1 and comes first; equal dates return 0.
     */
    @Override
    public int compareTo(Image another) {
        return ((this.date > another.date) ? -1 : ((this.date == another.date) ? 0 : 1));
    }

    /**
     * Matches on imageID only, so two images with the same id but different paths or flags are
     * equal. A non-Image argument falls back to Object.equals, which returns false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Image) {
            return ((Image)obj).imageID == imageID;
        }
        
        return super.equals(obj);
    }

}
