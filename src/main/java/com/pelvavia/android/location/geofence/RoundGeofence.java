/*
 * Implements a circular geofence: an origin point plus a radius compared against
 * PushLocation.distanceBetween. Instances come from the Builder, from a Bundle made by
 * toGeofenceBundle, or from the JSON made by getStoreString via initWithStroeInfo. The bundle and
 * JSON keys must match the readers in this class. Only the JSON form carries haveTriggerType (as
 * lastType), and neither form carries the creation date, so every rebuild restarts the expiration
 * clock.
 */
package com.pelvavia.android.location.geofence;

import android.os.Bundle;

import com.pelvavia.android.location.PushLocation;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.util.StrUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RoundGeofence extends PushGeofence{
	private PushLocation mOrigin;
	private double mRadius = 0.0;
	/**
	 * Width added to or taken from the radius in hasLocation, in the same units as
	 * distanceBetween.
	 */
	private final int MARGIN = 50;
	
	/**
	 * Exists so a throwaway instance can call initWithStroeInfo. Its origin is null, so the
	 * geometry methods throw on it.
	 */
	public RoundGeofence(){
		
	}
	public RoundGeofence(PushLocation origin, double radius, String idString, long expirationDuration, int transitionType, int frequency, String extra){
		mOrigin = origin;
		mRadius  = radius;
		mId = idString;
		mExpirationDuration = expirationDuration;
		mTransitionType = transitionType;
		mCreateDate = new Date();
		mFreqency = frequency;
		mExtra = extra;
	}
	
	public PushLocation getOrigin(){
		return mOrigin;
	}
	/**
	 * Reads the keys written by toGeofenceBundle. A missing numeric key reads back as 0 from
	 * Bundle, which for exp would mean an already expired fence.
	 */
	public RoundGeofence(Bundle bundle){
		mId = bundle.getString("push-geofence-id");
		mOrigin = new PushLocation(bundle.getDouble("lat"), bundle.getDouble("long"));
		mRadius = bundle.getDouble("rad");
		mTransitionType = bundle.getInt("push-geofence-trigger-type");
		mExpirationDuration = bundle.getLong("exp");
		mCreateDate = new Date();
		mFreqency = bundle.getInt("frequency");
		mExtra = bundle.getString("extras");
	}
	public double getRadius(){
		return mRadius;
	}
	/**
	 * Checks whether the location lies inside the fence; the radius is widened
	 * or narrowed by a margin depending on the last trigger type.
	 * */
	public boolean hasLocation(PushLocation location){
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		
		double distance = PushLocation.distanceBetween(latitude, longitude, mOrigin.getLatitude(), mOrigin.getLongitude());
		LogUtil.debug("com.pelvavia.android.geofence", "the distance is: " + distance + "  mRadius:" + mRadius);
		
		// After an ENTER the boundary grows, and after an EXIT it shrinks, so a position near the
		// edge does not flip state. With radius 200 and MARGIN 50, after ENTER a distance of 240
		// still counts as inside, after EXIT the distance must be under 150, and otherwise under
		// 200.
		if (haveTriggerType == PUSH_GEOFENCE_TRIGGER_ENTER){
			return (distance < mRadius + MARGIN);
		}else if(haveTriggerType == PUSH_GEOFENCE_TRIGGER_EXIT){
			return (distance < mRadius - MARGIN);
		}else {
			return distance < mRadius;
		}
		

	}
	
	@Override
	public String toString(){
		return "id:" + mId + "  origin:" + mOrigin.getLatitude() + "," + mOrigin.getLongitude() + "  radius:" 
	            + mRadius + "   mExpirationDuration:" + mExpirationDuration + "   mTransitionType" + mTransitionType
	            + "   havaTrigger:" + haveTriggerType
	            + " mFrequency:" + mFreqency
	            + " mExtra:" + mExtra;
	}

	/**
	 * Writes everything except the id and creation date, plus lastType. A JSONException is only
	 * logged, and whatever was already put is returned.
	 */
	public String getStoreString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("lat", mOrigin.getLatitude());
			jsonObject.put("long", mOrigin.getLongitude());
			jsonObject.put("rad", mRadius);
			jsonObject.put("push-geofence-trigger-type", mTransitionType);
			jsonObject.put("exp", mExpirationDuration);
			jsonObject.put("lastType", haveTriggerType);
			jsonObject.put("frequency", mFreqency);
			jsonObject.put("extras", mExtra);
		

			
		} catch (JSONException e) {
			LogUtil.error("com.pelvavia.android.geofence", "push geofence:" + toString(), e);
			
		}
		jsonObject.toString();
		return jsonObject.toString();
	}
	public String getId(){
		return mId;
	}
	/**
	 * Ignores this instance's own state and returns a new fence, taking the id from the caller
	 * because the JSON does not hold it. A missing key or malformed string is logged and yields
	 * null, so callers must handle null.
	 */
	public PushGeofence initWithStroeInfo(String idString, String storeString){
		RoundGeofence fence = null;
		try {
			JSONObject jsonObject = new JSONObject(storeString);
			PushLocation origin = new PushLocation(jsonObject.getDouble("lat"), jsonObject.getDouble("long"));
			int transionType = jsonObject.getInt("push-geofence-trigger-type");
			int frequency = jsonObject.getInt("frequency");
			String extra = jsonObject.getString("extras");
			fence = new RoundGeofence(origin, jsonObject.getDouble("rad"), 
					idString, 
					jsonObject.getLong("exp"), 
					transionType,
					frequency,
					extra);
			// lastType is set after construction because the constructor has no parameter for it.
			fence.haveTriggerType = jsonObject.getInt("lastType");
			
		} catch (JSONException e) {
			LogUtil.error("com.pelvavia.android.geofence", "id:" + idString + "   jsonString:" + storeString, e);
			fence = null;
		}
		return fence;
	}
	
	@Override
	public Bundle toGeofenceBundle(){
		Bundle bundle = new Bundle();
		bundle.putString("push-geofence-id", mId);
		bundle.putDouble("lat",mOrigin.getLatitude());
		bundle.putDouble("long", mOrigin.getLongitude());
		bundle.putDouble("rad", mRadius);
		bundle.putInt("push-geofence-trigger-type", mTransitionType);
		bundle.putLong("exp", mExpirationDuration);
		bundle.putInt("frequency", mFreqency);
		bundle.putString("extras", mExtra);
		return bundle;
	}
	@Override
	public boolean isSameFence(PushGeofence fence) {
		boolean isSame = false;
		String idOfServer = StrUtil.getFirstKeyPart(fence.getId());
		isSame = StrUtil.isEqual(idOfServer, StrUtil.getFirstKeyPart(mId));
		
		return isSame;
	}
	@Override
	public double distanceToOrigin(PushLocation location) {
		
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		
		return PushLocation.distanceBetween(latitude, longitude, mOrigin.getLatitude(), mOrigin.getLongitude());
	}
	

	
}
