package com.dorsarel.sharecircle.model;

import android.util.Log;

import com.dorsarel.sharecircle.databse.DBHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for models: fills public fields from JSON and stores itself
 * through DBHelper.
 * 
 */
public abstract class BaseModel implements Serializable {

	private static final long serialVersionUID = -7312728622631128697L;
	private static DBHelper<BaseModel> mDbHelper = new DBHelper<BaseModel>();

	/**
	 * Copies top-level JSON values into this object's public fields of the same name. Returns
	 * false only when json is null or has no keys, and true otherwise, even if no field matched.
	 */
	public boolean fromJson(JSONObject json) throws JSONException {
		if (json == null || json.length() == 0) {
			return false;
		}

		Iterator<?> iter = json.keys();
		Field field;
		while (iter.hasNext()) {
			String key = iter.next().toString();
			Object obj = json.get(key);
			// Nested objects and arrays are skipped, so fields holding models or lists have to be
			// filled by the caller.
			if (obj instanceof JSONObject || obj instanceof JSONArray) {
				continue;
			}

			try {
				// getField finds public fields only, including inherited ones; keys with no
				// matching public field are logged and skipped.
				field = this.getClass().getField(key);
				field.setAccessible(true);
				try {

					try {
						// A value whose type does not fit the field, such as a JSON null or a
						// string for an int, is logged and the field is left unchanged. A float
						// field takes any number, since reflection does not narrow a Double.
						if (obj instanceof Number && field.getType() == float.class) {
							obj = ((Number) obj).floatValue();
						}
						field.set(this, obj);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						Log.e(this.getClass().getName(), "Error when handle field "
										+ key);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						Log.e(this.getClass().getName(), "Error when handle field "
										+ key);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(this.getClass().getName(), "Error when handle field " + key);
				}

			} catch (NoSuchFieldException e) {
				Log.e(this.getClass().getName(), "Not find field " + key);
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public void remove(){
		getDbHelper().remove(this);
	}
	
	public void update(){
		getDbHelper().update(this);
	}
	
	public void createOrUpdate(){
		getDbHelper().createOrUpdate(this);
	}
	
	/**
	 * Creates the shared helper again if the static field has been cleared.
	 */
	private DBHelper<BaseModel> getDbHelper(){
		if(mDbHelper == null){
			mDbHelper = new DBHelper<BaseModel>();
		}
		return mDbHelper;
	}
}
