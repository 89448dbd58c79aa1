/*
 * Computes the great-circle distance in kilometres from degree coordinates on a sphere of radius
 * 6371 km. getDistance is only another name for GetLongDistance.
 */
package com.dorsarel.sharecircle.util;

/**
 * Distance in kilometres between two points given in degrees. Note the order of the arguments: both
 * latitudes first, then both longitudes.
 */
public class DistanceUtil {
	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * Great-circle distance (haversine), exact over any range.
	 */
	public static double GetLongDistance(double lat1, double lat2, double lng1, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Rounding can push sqrt(a) slightly above 1 for nearly opposite points, where asin would
		// give NaN; the min keeps the value in range. One degree of latitude works out to
		// 2·6371·π/360, about 111.2 km.
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	public static double getDistance(double lat1, double lat2, double lng1, double lng2) {
		return GetLongDistance(lat1, lat2, lng1, lng2);
	}
}
