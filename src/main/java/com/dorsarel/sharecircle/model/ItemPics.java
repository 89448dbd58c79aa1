/*
 * One item picture, made of an original URL and three thumbnail strings. It passes between
 * components as a Parcelable and is compared by originalUrl.
 */
package com.dorsarel.sharecircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * ItemPics class
 * 
 * 
 */
public class ItemPics extends BaseModel implements Serializable, Parcelable {
    private static final long serialVersionUID = -2175654364800138715L;

    public String originalUrl;
    public String thumbnailSmall;
    public String thumbnailLarge;
    public String thumbnailLarge2x;

    /**
     * Reads originalUrl, thumbnailSmall, thumbnailLarge and thumbnailLarge2x in the order
     * writeToParcel writes them; both sides have to change together.
     */
    public static final Parcelable.Creator<ItemPics> CREATOR = new Parcelable.Creator<ItemPics>() {

        @Override
        public ItemPics createFromParcel(Parcel source) {
            ItemPics image = new ItemPics();
            image.originalUrl = source.readString();
            image.thumbnailSmall = source.readString();
            image.thumbnailLarge = source.readString();
            image.thumbnailLarge2x = source.readString();
            return image;
        }

        @Override
        public ItemPics[] newArray(int size) {
            return new ItemPics[size];
        }

    };

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.originalUrl);
        dest.writeString(this.thumbnailSmall);
        dest.writeString(this.thumbnailLarge);
        dest.writeString(this.thumbnailLarge2x);
    }
    
    /**
     * Two pictures are equal when originalUrl matches exactly, case included, whatever their
     * thumbnails. This object's originalUrl has to be set before equals is called.
     */
    public boolean equals(Object obj) {
        if(obj instanceof ItemPics) {
            return originalUrl.equals(((ItemPics)obj).originalUrl);
        } else {
            return false;
        }
    }
}
