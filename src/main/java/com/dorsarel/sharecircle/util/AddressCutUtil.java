package com.dorsarel.sharecircle.util;

public class AddressCutUtil {
	/**
	 * 去掉省或者市
	 *
	 */
	public static String cut(String addr){
		int provice = 0;
		int city = 0;
		String ret = addr;
		try {

			provice = addr.indexOf("市");
			city = addr.indexOf("区");

			if (city > 0) {
				ret = addr.substring(city + 1);
			} else {
				if (provice > 0) {
					ret = addr.substring(provice + 1);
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
		int provice = 0;
		int city = 0;
		String ret = addr;
		try {

			provice = addr.indexOf("市");
			city = addr.indexOf("区");

			if (city > 0) {
				ret = addr.substring(0, city + 1);
			} else {
				if (provice > 0) {
					ret = addr.substring(0, provice + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
