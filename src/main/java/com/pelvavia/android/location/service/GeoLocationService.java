/*
 * A bound Android service base that takes geofence commands from a client over a Messenger, keeps
 * each package's geofences in PushGeofencePreference, and sends status codes back to the client
 * Messenger. IncomingHandler routes add, remove, remove-all and start messages to the service.
 * START must come first, because the reply target is set only there. Adds are buffered until the
 * announced batch count is reached. Then the batch is persisted, that package's stored keys
 * missing from the batch are removed, and the in-memory map is reloaded from the store.
 */
package com.pelvavia.android.location.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.pelvavia.android.PushConfig;
import com.pelvavia.android.common.PushStatusCodes;
import com.pelvavia.android.location.PushGeofencePreference;
import com.pelvavia.android.location.PushLocationManager;
import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.location.geofence.RoundGeofence;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.service.CoreMsgIntentService;
import com.pelvavia.android.service.PushService;
import com.pelvavia.android.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class GeoLocationService extends Service{
	/**
	 * Keyed by StrUtil.codeKey(fence id, package name); replaced wholesale by retriveData after
	 * every flushed batch.
	 */
	protected HashMap<String, PushGeofence>mServiceHashMap = new HashMap<String, PushGeofence> ();
	/**
	 * Parallel to mPackageNameList: index i here pairs with index i there, so both are appended
	 * and cleared together.
	 */
	protected List<PushGeofence> mWebGeofencesList = new ArrayList<PushGeofence>();
	protected List<String> mPackageNameList = new ArrayList<String>();
	/**
	 * Scratch list of stored keys to delete, filled and emptied within a single addGeofence flush.
	 */
	protected List<String> mRemovedGeofencesList = new ArrayList<String>();
	protected Messenger mMessenger;
	protected Messenger mClient;
	/**
	 * Static, so it is shared by every service instance; each ADD message overwrites it. With a
	 * value of 3, the first two adds only buffer and the third flushes. With 0, every add flushes
	 * at once.
	 */
	protected static int mNewGeofenceCount = 0;
	
	/**
	 * persistGeofence rejects only when the stored count is greater than this, so a package
	 * holding exactly 50 can still store one more.
	 */
	public static final int PUSH_GEOFENCE_MAX_AMOUNT = 50;
	
	protected static class IncomingHandler extends Handler{
		 GeoLocationService mService;
		public IncomingHandler(GeoLocationService service){
			mService = service;
		}
		@Override
        public void handleMessage(Message message) {
            
            switch (message.what) {
            case PushLocationManager.MESSAGE_WHAT_ADD:
            	// The fence and its owner package both come from the same message Bundle.
            	PushGeofence geofence = new RoundGeofence(message.getData());
            	String packageName = message.getData().getString("packageName");
            	mNewGeofenceCount = message.getData().getInt("push-count");
            	
            	mService.addGeofence(geofence, packageName);
            	return;
            case PushLocationManager.MESSAGE_WHAT_REMOVE:
            	mService.removeGeofence(
            			message.getData().getString("push-geofence-id"),
            			message.getData().getString("packageName"));
            	return;
            case PushLocationManager.MESSAGE_WHAT_REMOVE_ALL:
            	mService.removeAll();
            	return;
            case PushLocationManager.MESSAGE_WHAT_START:
            	// Until this message arrives, mClient is unset, and every reply fails inside
            	// sendMessageToClient's catch and is dropped.
            	mService.mClient = (Messenger) message.obj;
            	return;
            default:
                super.handleMessage(message);
            }
        }
		
		
	}
	
	@Override
	public void onCreate(){
		// The preference store is initialised here so that every later handler call can read and
		// write it.
		PushGeofencePreference.instance().init(getApplicationContext());
		super.onCreate();
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		LogUtil.info("com.pelvavia.android.service.geolocationservice", "onBind:" + this);
		// mMessenger must be assigned before any bind, since its binder is what the client
		// receives.
		return mMessenger.getBinder();
	}
	
	/**
	 * Delivery is fire-and-forget: any exception from send is swallowed, with no retry.
	 */
	protected void sendMessageToClient(int what, Bundle bundle){
		Message message = new Message();
		message.what = what;
		message.setData(bundle);
		try {
        	mClient.send(message);
        	
        } catch (Exception e) {
        	
        }
    	
	}
	
	/**
	 * Uses the same "push-geofence-id" key that the REMOVE handler reads, and adds the outcome
	 * code.
	 */
	protected void sendMessageWithStatusCodeToClient(int what, String id, int statusCode){
		Bundle bundle = new Bundle();
		bundle.putInt("push-status-code", statusCode);
		bundle.putString("push-geofence-id", id);
		sendMessageToClient(what, bundle);
	}
	
	protected void geofenceTriggered(PushGeofence fence, int type, String packageName, Location location){
		LogUtil.debug("com.pelvavia.android.service.geolocationservice", "get permission:" + packageName + "   and fence id:" + fence.getId());
		// The broadcast goes out only when the fence's configured types include this trigger type.
		// Only receivers holding packageName + ".permission.PUSH" get it.
		if(fence.containsType(type)){
			Intent geoIntent = new Intent("com.pelvavia.push.android.intent.GEOFENCE");
			geoIntent.putExtra("push-geofence-trigger-type", type);
			geoIntent.putExtra("lat", location.getLatitude());
			geoIntent.putExtra("long", location.getLongitude());
			geoIntent.putExtra("push-geofence", fence.toGeofenceBundle());
			sendBroadcast(geoIntent, packageName + ".permission.PUSH");
			// For once-only fences, the transition type on this in-memory object is set to NONE
			// after the first broadcast.
			if(fence.getFrequency() == PushGeofence.PUSH_GEOFENCE_TRIGGER_FREQUENCY_ONCE){
				fence.setTransionType(PushGeofence.PUSH_GEOFENCE_TRIGGER_NONE);
			}
		}
	}
	protected void sendLocationToPushService(Location location){
		Intent locationIntent = new Intent(getApplicationContext(), PushService.class);
		// Uses the action configured in PushConfig so that PushService recognises the intent.
		locationIntent.setAction(PushConfig.instance().getServiceAction());
		locationIntent.putExtra("push-location", location);
		getApplicationContext().startService(locationIntent);
	}
	protected void sendLocationToApplication(Location location){
		Intent locationIntent = new Intent("com.pelvavia.push.android.intent.LOCATION");
		locationIntent.putExtra("push-location", location);
		// Delivered through CoreMsgIntentService to the intent service path configured in
		// PushConfig.
		CoreMsgIntentService.runIntentInService(getApplicationContext(), locationIntent, 
				PushConfig.instance().getNotificationIntentServicePath());
	}
	protected void removeGeofence(String fenceId, String packageName){
    	String keyString = StrUtil.codeKey(fenceId, packageName);
		if(mServiceHashMap.containsKey(keyString)){
			mServiceHashMap.remove(keyString);
		}
		// The reply status depends on the store, not the map: a fence only in memory still reports
		// GEOFENCE_NOT_EXIST.
		String value = PushGeofencePreference.instance().getPushGeofenceFromStore(keyString);
		if(StrUtil.isEmpty(value)){
			sendMessageWithStatusCodeToClient(PushLocationManager.MESSAGE_WHAT_REMOVE, fenceId, PushStatusCodes.GEOFENCE_NOT_EXIST);
		}else{
			PushGeofencePreference.instance().removeGeofenceFromStored(keyString);
			sendMessageWithStatusCodeToClient(PushLocationManager.MESSAGE_WHAT_REMOVE, fenceId, PushStatusCodes.SUCCESS);
			
		}
    	
	}
	protected abstract void removeAll();

	
	/**
	 * Returns false when over the limit or when an identical fence is already stored. Returns true
	 * when it stores a new or changed fence, and also when fence is null. A reply is sent only in
	 * the two false cases.
	 */
	protected boolean persistGeofence(PushGeofence fence, String packageName) {
		boolean succes = true;
		if(fence != null){
            LogUtil.info("com.pelvavia.android.service.geolocationservice", "begin to add fence:" + fence + "  packageName:" + packageName);
          //判断fence是否存在，然后进行相应的处理
            if(PushGeofencePreference.instance().getGeofenceCount(packageName) > PUSH_GEOFENCE_MAX_AMOUNT){
            	
            	sendMessageWithStatusCodeToClient(PushLocationManager.MESSAGE_WHAT_ADD, 
            			fence.getId(), 
            			PushStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES);
            	succes = false;
            }else{
            	
            	String keyString = StrUtil.codeKey(fence.getId(), packageName);
            	String value = PushGeofencePreference.instance().getPushGeofenceFromStore(keyString);
            	LogUtil.debug("com.pelvavia.android.service.geolocationservice", value  + "  key:" + keyString);
            	if(StrUtil.isEmpty(value)){
            		PushGeofencePreference.instance().storeGeofence(fence, packageName, keyString);
            	}else{
            		// Rebuilds the stored fence from its saved string so it can be compared field
            		// by field with the incoming one.
            		PushGeofence storedFence = new RoundGeofence().initWithStroeInfo(fence.getId(), value);
            		if(fence.isSameFence(storedFence)){
            			LogUtil.info("com.pelvavia.android.service.geolocationservice", "This fence:" + fence + " is same as old, ignore it");
            	
            			sendMessageWithStatusCodeToClient(PushLocationManager.MESSAGE_WHAT_ADD, 
                			fence.getId(), 
                			PushStatusCodes.SUCCESS);
            			return false;
            		}else{
            			// A changed fence with the same id overwrites the stored entry under the
            			// same key.
            			PushGeofencePreference.instance().storeGeofence(fence, packageName, keyString);
            		}
            	}
            	
            }
		}
		return succes;
	}
	protected void addGeofence(PushGeofence fence, String packageName) {
		// Null fences or empty package names are dropped without any reply to the client.
		if(fence != null && !StrUtil.isEmpty(packageName)){
			mWebGeofencesList.add(fence);
			mPackageNameList.add(packageName);
			// The batch is flushed once the buffer reaches the count announced in the latest ADD
			// message.
			if(mWebGeofencesList.size() >= mNewGeofenceCount){
				for(int i = 0; i < mWebGeofencesList.size(); i++){
					PushGeofence tempFence = mWebGeofencesList.get(i);
					String id = mPackageNameList.get(i);
					persistGeofence(tempFence, id);
				}
				LogUtil.debug("com.pelvavia.android.service.geolocationservice", "webgeofenceList:" +
						mWebGeofencesList.size() + " mNewGeofenceCount:" + mNewGeofenceCount);
				//更新
				mServiceHashMap =PushGeofencePreference.instance().retriveData();
				Set<String> keySet = mServiceHashMap.keySet();
				Iterator<String> itr = keySet.iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					boolean exsists = false;
					for(int i = 0; i < mWebGeofencesList.size(); i++){
						PushGeofence webFence = mWebGeofencesList.get(i);
						String id = mPackageNameList.get(i);
						String webKey = StrUtil.codeKey(webFence.getId(), id);
						if(key.equals(webKey)){
							exsists = true;
							break;
						}
					}
					// Only this package's keys are its batch's to remove.
					if(!exsists && key.endsWith(StrUtil.KEY_SEPARATOR + packageName)){
						LogUtil.info("com.pelvavia.android.service.geolocationservice", "fenceid:" + key + "is deleted from web");
						mRemovedGeofencesList.add(key);
					}
				}
				mWebGeofencesList.clear();
				// Keep the package names aligned with the geofence list
				mPackageNameList.clear();
				if(mRemovedGeofencesList.size() > 0){
					for(int i = 0; i < mRemovedGeofencesList.size(); i++){
						String fenceId = mRemovedGeofencesList.get(i);
						// removeGeofence expects the bare fence id, so the package part is
						// stripped before it rebuilds the key.
						removeGeofence(StrUtil.getKeyWithoutPackage(fenceId, packageName), packageName);
					}
				}
				mRemovedGeofencesList.clear();
				// This reloads the map once more so it reflects the removals just made.
				onAllGeofencesReceived();
			}
		}
		
	}
	protected void onAllGeofencesReceived(){
		mServiceHashMap = PushGeofencePreference.instance().retriveData();
		LogUtil.info("com.pelvavia.android.service.geolocationservice", "All Geofence received, mfence:" + mServiceHashMap);
		
	}
}
