/*
 * Holds one latitude/longitude point with its creation time, converts it to and from a JSON string
 * for local storage, and measures great-circle distance in metres. getStoredString writes the keys
 * lat, long and push-time, and initLocationWithString reads the same keys back, restoring the
 * stored time instead of the current one.
 */
package com.pelvavia.android.location;

import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.util.StrUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 地址实体类
 * 
 */

public class PushLocation {
	/**
	 * Radius in metres, so distanceBetween returns metres.
	 */
	public static final double EARTH_RADIUS = 6378137;

	private final double mLatitude;
	private final double mLongitude;
	private Date mCreateDate = null;

	/**
	 * 依据本地数据，生成PushLocation
	 * 
	 * @param locationString
	 * @return
	 */
	public static PushLocation initLocationWithString(String locationString) {
		// Input rejected by StrUtil.isEmpty, a missing or non-numeric lat or long, a missing
		// push-time or an unparseable date all yield null rather than an exception.
		if (StrUtil.isEmpty(locationString)) {
			return null;
		}
		PushLocation ret = null;
		try {
			JSONObject jsonObj = new JSONObject(locationString);
			ret = new PushLocation(jsonObj.getDouble("lat"), jsonObj
					.getDouble("long"));
			// "push-time" may hold a Date object, or the Date.toString() text written by
			// getStoredString, which is parsed back in that format.
			Object pushTime = jsonObj.get("push-time");
			if (pushTime instanceof Date) {
				ret.mCreateDate = (Date) pushTime;
			} else {
				ret.mCreateDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
						Locale.US).parse(pushTime.toString());
			}
		} catch (JSONException e) {
			LogUtil.error("com.pelvavia.android.location", "jsonString is: "
					+ locationString, e);
			ret = null;
		} catch (ParseException e) {
			LogUtil.error("com.pelvavia.android.location", "jsonString is: "
					+ locationString, e);
			ret = null;
		}
		return ret;
	}

	public PushLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
		// Creation time is the moment of construction; initLocationWithString overwrites it with
		// the stored value.
		mCreateDate = new Date();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public Date getCreateDate() {
		return mCreateDate;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("  lat:").append(mLatitude);
		sb.append("  long:").append(mLongitude);
		sb.append("  createTime:").append(mCreateDate);
		return sb.toString();
	}

	/**
	 * 计算经纬度弧度值
	 * 
	 * @param d
	 *            角度值
	 * @return
	 */
	public static double rad(double d) {
		// Degrees to radians, e.g. 180 gives π.
		return d * Math.PI / 180.0;
	}

	/**
	 * 计算两点之间的距离
	 * 
	 * @param lat1
	 *            纬度
	 * @param lng1
	 *            经度
	 * @param lat2
	 *            目标纬度
	 * @param lng2
	 *            目标经度
	 * @return 0...+
	 */
	public static double distanceBetween(double lat1, double lng1, double lat2,
			double lng2) {
		// Haversine formula: izq is the haversine of the central angle, and 2·atan2 turns it into
		// that angle in radians. Example: two points one degree of latitude apart on the same
		// meridian give a = 0.017453, izq ≈ 7.615e-5 and s ≈ 0.017453, which times the radius is
		// about 111,319 m.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double sq_a = Math.pow(Math.sin(a / 2), 2);
		double sq_b = Math.pow(Math.sin(b / 2), 2);
		double cos_radLat = Math.cos(radLat1) * Math.cos(radLat2);

		double izq = sq_a + cos_radLat * sq_b;
		double der = 1 - izq;
		double raizIzq = Math.sqrt(izq);
		double raizDer = Math.sqrt(der);

		double s = 2 * Math.atan2(raizIzq, raizDer);

		s = s * EARTH_RADIUS;

		return s;
	}

	public String getStoredString() {
		JSONObject jsonObj = new JSONObject();
		// If a put fails, the error is logged and the JSON is still returned with whichever keys
		// were set.
		try {
			jsonObj.put("lat", mLatitude);
			jsonObj.put("long", mLongitude);
			jsonObj.put("push-time", mCreateDate);
		} catch (JSONException e) {
			LogUtil.error("com.pelvavia.android.location", "push location:"
					+ this.toString(), e);
		}
		jsonObj.toString();

		return jsonObj.toString();
	}

	public boolean isSame(PushLocation loc) {
		// Exact double comparison on both coordinates, ignoring creation time; loc must be
		// non-null.
		if (loc.getLatitude() == mLatitude && loc.getLongitude() == mLongitude) {
			return true;
		}
		return false;
	}
}
