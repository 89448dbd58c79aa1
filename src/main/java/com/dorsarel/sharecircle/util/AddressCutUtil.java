/*
 * Splits an address at its first "区", or at its first "市" when there is no "区". cut keeps the text
 * after that character, and cutProvince keeps the text up to and including it. For "A市B区C路", cut
 * returns "C路" and cutProvince returns "A市B区". A marker at index 0 or no marker returns the input
 * unchanged, and a null input comes back as null because the exception is caught.
 */
package com.dorsarel.sharecircle.util;

public class AddressCutUtil {
	/**
	 * 去掉省或者市
	 *
	 */
	public static String cut(String addr){
		int cityIndex = 0;
		int districtIndex = 0;
		String ret = addr;
		try {

			cityIndex = addr.indexOf("市");
			districtIndex = addr.indexOf("区");

			if (districtIndex > 0) {
				ret = addr.substring(districtIndex + 1);
			} else {
				if (cityIndex > 0) {
					ret = addr.substring(cityIndex + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 保留省或者市
	 *
	 */
	public static String cutProvince(String addr) {
		int cityIndex = 0;
		int districtIndex = 0;
		String ret = addr;
		try {

			cityIndex = addr.indexOf("市");
			districtIndex = addr.indexOf("区");

			if (districtIndex > 0) {
				ret = addr.substring(0, districtIndex + 1);
			} else {
				if (cityIndex > 0) {
					ret = addr.substring(0, cityIndex + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
