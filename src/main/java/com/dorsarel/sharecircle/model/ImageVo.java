/*
 * Refers to one image through thumbnail_l, thumbnail_l_2x, thumbnail_s and image_url, plus an id.
 * fromJson fills these fields from JSON keys spelled the same way, and the object passes between
 * components as a Parcelable.
 */
package com.dorsarel.sharecircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * ImageVo class
 * 
 * 
 */
public class ImageVo extends BaseModel implements Serializable, Parcelable {
    private static final long serialVersionUID = -1756731076630218195L;
    public int id;
    public String thumbnail_l;
    public String image_url;
    public String thumbnail_l_2x;
    public String thumbnail_s;

    /**
     * Reads the four strings back in exactly the order writeToParcel writes them; the two methods
     * must change together.
     */
    public static final Parcelable.Creator<ImageVo> CREATOR = new Parcelable.Creator<ImageVo>() {

        @Override
        public ImageVo createFromParcel(Parcel source) {
            ImageVo image = new ImageVo();
            image.thumbnail_l = source.readString();
            image.image_url = source.readString();
            image.thumbnail_l_2x = source.readString();
            image.thumbnail_s = source.readString();
            return image;
        }

        @Override
        public ImageVo[] newArray(int size) {
            return new ImageVo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.thumbnail_l);
        dest.writeString(this.image_url);
        dest.writeString(this.thumbnail_l_2x);
        dest.writeString(this.thumbnail_s);
    }
    
	/**
	 * Compares image_url ignoring case, so two URLs that differ only in letter case count as the
	 * same image.
	 */
	public boolean equals(Object obj){
		if(obj instanceof ImageVo){
			return ((ImageVo)obj).image_url.equalsIgnoreCase(this.image_url); 
		}else{
			return false;
		}
	}
}
