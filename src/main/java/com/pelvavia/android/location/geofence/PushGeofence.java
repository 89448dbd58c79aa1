/*
 * Holds the common state of a push geofence (id, transition type, creation time, expiration,
 * frequency and an extra string) and the checks every shape shares, while geometry, serialization
 * and identity are left to subclasses. Builder collects the fields and validates them in build(),
 * which always produces a RoundGeofence. That constructor stamps the creation time that isValid
 * measures from. haveTriggerType is public and mutable so callers can record the last transition
 * seen, and RoundGeofence reads it to shift its boundary.
 */
package com.pelvavia.android.location.geofence;

import android.os.Bundle;

import com.pelvavia.android.location.PushLocation;
import com.pelvavia.android.util.StrUtil;

import java.util.Date;

public abstract class PushGeofence {
	/**
	 * Transition codes run from 0 to 4. BOTH acts as a wildcard in containsType, and build()
	 * accepts only ENTER through BOTH.
	 */
	public static final int PUSH_GEOFENCE_TRIGGER_NONE = 0;
    public static final int PUSH_GEOFENCE_TRIGGER_ENTER = 1;
    public static final int PUSH_GEOFENCE_TRIGGER_EXIT = 2;
    public static final int PUSH_GEOFENCE_TRIGGER_BOTH = 3;
    public static final int PUSH_GEOFENCE_TRIGGER_DEWLL = 4;
    
    /**
     * Frequency codes start at 10, so they never overlap the transition codes. FREQUENCY_ONCE is
     * the only value acted on when a fence fires.
     */
    public static final int PUSH_GEOFENCE_TRIGGER_FREQUENCY_NONE = 10;
    public static final int PUSH_GEOFENCE_TRIGGER_FREQUENCY_ONCE = 11;
    public static final int PUSH_GEOFENCE_TRIGGER_FREQUENCY_EVERY = 12;
    public static final int PUSH_GEOFENCE_TRIGGER_FREQUENCY_COUNT = 13;
    
    /**
     * Sentinel for mExpirationDuration meaning the fence never expires; isValid checks it before
     * it touches mCreateDate.
     */
    public static final int PUSH_GEOFNCE_NEVER_EXPIRA = -1;
	/**
	 * Last transition recorded for this fence, NONE until set. RoundGeofence writes it to the
	 * store string under lastType and restores it from there.
	 */
	public int haveTriggerType = PUSH_GEOFENCE_TRIGGER_NONE;
	public static final int PUSH_GEOFENCE_DWELL_TIME = 20000;
	public int haveTriggerTime = 0;
	protected String mId;
    protected int mTransitionType;
    protected Date mCreateDate;
    protected long mExpirationDuration;
    protected int mFreqency;
    protected String mExtra; 
	public PushGeofence() {
		
	}
	public abstract String getId();
	public abstract double getRadius();
	/**
	 * True when the fence listens for exactly this type or for BOTH. For example, a BOTH (3) fence
	 * matches ENTER (1) and EXIT (2), an ENTER fence matches only 1, and DEWLL (4) is matched only
	 * by a fence of type 4.
	 */
	public boolean containsType(int trigerType){
		if(trigerType == mTransitionType || mTransitionType == PushGeofence.PUSH_GEOFENCE_TRIGGER_BOTH){
			return true;
		}
		return false;
	}
	
	/**
	 * Age is measured from mCreateDate, which is set whenever the object is constructed, including
	 * when it is rebuilt from a bundle or a stored string. With a duration of 60000 ms, a time
	 * 59999 ms after creation is valid and 60000 ms is not.
	 */
	public boolean isValid(Date curTime){
		if(mExpirationDuration == PUSH_GEOFNCE_NEVER_EXPIRA){
			return true;
		}
		if(curTime.getTime() - mCreateDate.getTime() < mExpirationDuration){
			return true;
		}
		return false;
	}
	public int getFrequency(){
		return mFreqency;
	}
	
	public abstract boolean hasLocation(PushLocation location);
	public abstract boolean isSameFence(PushGeofence fence);
	public abstract double distanceToOrigin(PushLocation location);
	public abstract Bundle toGeofenceBundle();
	public abstract String getStoreString();
	public abstract PushGeofence initWithStroeInfo(String idString, String storeString);
	public String getExtra(){
		return mExtra;
	}
	public void setTransionType(int transionType){
		mTransitionType = transionType;
	}
	public int getTransionType(){
		return mTransitionType;
	}
	/**
	 * Fluent builder in which each setter returns this. By default id and origin are unset,
	 * expiration is 0 and transition is NONE, so all four must be set before build() succeeds.
	 */
	public static final class Builder {
        private String mId;
        private PushLocation mOrigin;
        private double mRadius;
        private int mTransitionType;
        private int mFreqency;
        private long mExpirationDuration;
        private String mExtra;
        
        public Builder() {
            mTransitionType = PushGeofence.PUSH_GEOFENCE_TRIGGER_NONE;
            mRadius = 0.0;
            mFreqency = 0;
            mExtra = "";
            mExpirationDuration = 0;
        }
        
        public Builder setExtra(String extra){
        	mExtra = extra;
        	return this;
        }
        public Builder setFrequency(int freq){
        	mFreqency = freq;
        	return this;
        }
        
        public Builder setExpirationDuration(long expirationDuration){
        	mExpirationDuration = expirationDuration;
        	return this;
        }

        public Builder setOriginLocation(double latitude, double longitude) {
            mOrigin = new PushLocation(latitude, longitude);
            return this;
        }

        public Builder setTransitionType(int transitionType) {
            mTransitionType = transitionType;
            return this;
        }

        public Builder setId(String id) {
            mId = id;
            return this;
        }

        public Builder setRadius(double radius) {
            mRadius = radius;
            return this;
        }

        /**
         * Build the {@link PushGeofence} object the builder is building.
         * 
         * @return The {@link PushGeofence} object.
         */
        public PushGeofence build() {
            // Check for fields that are not set.
            if (StrUtil.isEmpty(mId)) {
                throw new IllegalArgumentException(
                        "PushGeofence id not set.");
            } else if (mOrigin == null) {
                throw new IllegalArgumentException(
                        "PushGeofence origin is not set.");
            } else if (mExpirationDuration <= 0 && mExpirationDuration != PushGeofence.PUSH_GEOFNCE_NEVER_EXPIRA) {
                // The expiration must be positive or exactly PUSH_GEOFNCE_NEVER_EXPIRA, so the
                // default of 0 is rejected here.
                throw new IllegalArgumentException(
                        "PushGeofence Expiration duration not set or is illeagal.");
            } else if(mTransitionType < PUSH_GEOFENCE_TRIGGER_ENTER || mTransitionType > PUSH_GEOFENCE_TRIGGER_BOTH){
            	// Only ENTER, EXIT and BOTH (1 to 3) pass; NONE and DEWLL are rejected.
            	throw new IllegalArgumentException(
                        "PushGeofence transitionType is not set or is illeagal.");
            	
            }else if(mFreqency > PUSH_GEOFENCE_TRIGGER_FREQUENCY_COUNT && mFreqency < PUSH_GEOFENCE_TRIGGER_FREQUENCY_NONE){
            	throw new IllegalArgumentException(
                        "PushGeofence trigger frequency is not set or is illeagal.");
            	
            }
            // Radius is never checked, so the default 0.0 reaches the fence. The creation time is
            // stamped inside this constructor.
            return new RoundGeofence(mOrigin, mRadius, mId, mExpirationDuration, mTransitionType,mFreqency, mExtra);
        }
    }
}
