/*
 * Persists push geofences in a private SharedPreferences file. Each geofence's store string sits
 * under its id as the key, and a reserved key holds a comma-joined list of the package names that
 * stored fences. storeGeofence records the package and writes the fence; retriveData reads every
 * entry back and rebuilds a RoundGeofence for each key that contains a recorded package name; the
 * remove and clear methods delete entries. The class is a lazily created singleton whose
 * preferences handle is static, so init(Context) has to run once before any read or write.
 */
package com.pelvavia.android.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.location.geofence.RoundGeofence;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.util.StrUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushGeofencePreference {
	public static final String PRE_NAME = "com.pelvavia.android.push.geofence";
	private static final String PUSH_PACKAGE_NAME = "push-package-name";

	private static PushGeofencePreference mInstance = null;
	private static SharedPreferences db = null;
	private static Context mContext = null;

	private PushGeofencePreference() {
	}

	/**
	 * Sets the shared static handle; until this runs, db is null and every other instance method
	 * throws NullPointerException.
	 */
	public void init(Context context) {
		mContext = context;
		db = mContext.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 
	 * 获取存储了电子围栏的所有包
	 * 
	 * @return
	 */
	public String getPackageNames() {
		return db.getString(this.PUSH_PACKAGE_NAME, "");
	}

	public static synchronized PushGeofencePreference instance() {
		if (mInstance == null) {
			mInstance = new PushGeofencePreference();
		}

		return mInstance;
	}

	/**
	 * 记录哪些报存储过电子围栏，依据此列表加载数据
	 */
	public void addPackageName(String packageName) {
		// Builds the joined list by adding a comma only when the list is non-empty: "" plus "a.b"
		// gives "a.b", and adding "c.d" then gives "a.b,c.d"; commit writes synchronously.
		String packageNames = this.getPackageNames();
		if (packageNames.contains(packageName) == false) {
			packageNames += packageNames.length() > 0 ? "," : "";
			packageNames += packageName;

			SharedPreferences.Editor editor = db.edit();
			editor.putString(PUSH_PACKAGE_NAME, packageNames);
			editor.commit();
		}

	}

	/**
	 * 获取本地数据库中存储的所有电子围栏
	 * 
	 * @return
	 */
	public Map<String, ?> getAllGeofences() {
		return db.getAll();
	}

	/**
	 * 获取所有电子围栏
	 * 
	 * @return
	 */
	public HashMap<String, PushGeofence> retriveData() {

		HashMap<String, PushGeofence> geofences = new HashMap<String, PushGeofence>();

		try {
			// Any exception in this block is logged, and the map built so far is returned,
			// possibly empty.
			Map<String, ?> storeInfo = instance().getAllGeofences();
			Iterator<String> iter = storeInfo.keySet().iterator();

			List<String> packageNames = StrUtil.spliteString(instance().getPackageNames(), ",");

			while (iter.hasNext()) {

				String id = iter.next();
				String saveData = instance().getPushGeofenceFromStore(id);

				for (int index = 0; index < packageNames.size(); index++) {

					String pkgName = packageNames.get(index);

					// Results stay keyed by the full stored id, while the RoundGeofence is
					// initialised with the id minus the package part.
					if (id.contains(pkgName)) {
						String key = StrUtil.getKeyWithoutPackage(id, pkgName);
						PushGeofence geofence = new RoundGeofence().initWithStroeInfo(key, saveData);
						geofences.put(id, geofence);
					}
				}

			}

		} catch (Exception e) {
			LogUtil.error("com.pelvavia.android.service.geolocationservice", e);
		}
		return geofences;
	}

	/**
	 * 清楚本地数据库中存储的所有的电子围栏
	 */
	public void clear() {
		SharedPreferences.Editor editor = db.edit();
		editor.clear();
		editor.commit();
	}

	public int getGeofenceCount(String packageName) {
		int count = 0;
		Iterator<String> iter = db.getAll().keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// A key counts when packageName appears anywhere in it as a substring.
			if (key.contains(packageName)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 存储电子围栏，在向LocationService发送memssage时用于本地存储函数
	 * 
	 * @param pushGeofence
	 * @param packageName
	 * @param id
	 */
	public void storeGeofence(PushGeofence pushGeofence, String packageName, String id) {

		this.addPackageName(packageName);

		// A null package or fence writes nothing further; otherwise the fence is stored under id
		// exactly as given, replacing any earlier value.
		if (packageName == null || pushGeofence == null) {
			return;
		}
		SharedPreferences.Editor editor = db.edit();
		String storeInfo = pushGeofence.getStoreString();
		editor.putString(id, storeInfo);
		editor.commit();
	}

	/**
	 * 删除本地数据库中的电子围栏
	 * 
	 * @param geofenceId
	 */
	public void removeGeofenceFromStored(String geofenceId) {
		LogUtil.debug("com.pelvavia.android.geofence", "begin to remove geofence:" + geofenceId);

		SharedPreferences.Editor editor = db.edit();
		editor.remove(geofenceId);
		editor.commit();
	}

	public String getPushGeofenceFromStore(String geofenceId) {
		return db.getString(geofenceId, "");
	}

}
