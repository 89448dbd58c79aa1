/*
 * Holds the three strings avatar, avatarL and avatarS, and passes them between Android components
 * as a Parcelable. writeToParcel and CREATOR must handle the strings in the same order.
 */
package com.dorsarel.sharecircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Avatar class
 * 
 * 
 */
public class Avatar extends BaseModel implements Serializable, Parcelable {
    private static final long serialVersionUID = -2930372823463192193L;
    /**
     * All three strings start as empty strings, so a newly built Avatar holds no nulls until
     * something overwrites them.
     */
    public String avatar = "";
    public String avatarL = "";
    public String avatarS = "";

    /**
     * Rebuilds an Avatar by reading the three strings back in exactly the order writeToParcel
     * wrote them.
     */
    public static final Parcelable.Creator<Avatar> CREATOR = new Parcelable.Creator<Avatar>() {

        @Override
        public Avatar createFromParcel(Parcel source) {
            Avatar image = new Avatar();
            image.avatar = source.readString();
            image.avatarL = source.readString();
            image.avatarS = source.readString();
            return image;
        }

        @Override
        public Avatar[] newArray(int size) {
            return new Avatar[size];
        }

    };

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.avatar);
        dest.writeString(this.avatarL);
        dest.writeString(this.avatarS);
    }
}
