/*
 * Turns a date into a short Chinese relative-time phrase. It measures the gap from the current
 * clock, then tests ever larger thresholds in order, so the first bucket that fits wins.
 */
package com.briralix.fleetadsdk.lib.utils;

import java.util.Date;

public class TimeAgo {
	public static String timeAgo(Date date) {
	    long diff = System.currentTimeMillis() - date.getTime();
	    // Math.abs makes future dates read like past ones, and the long division drops leftover
	    // milliseconds before the value becomes a double.
	    double seconds = Math.abs(diff) / 1000;
	    double minutes = seconds / 60;
	    double hours = minutes / 60;
	    double days = hours / 24;
	    double years = days / 365;

	    String words;

	    if (seconds < 45) {
	        words = "刚刚";
	    } else if (seconds < 90) {
	        words = "1分钟前";
	    } else if (minutes < 45) {
	        words = Math.round(minutes) + "分钟前";
	    } else if (minutes < 90) {
	        words = "1小时前";
	    } else if (hours < 24) {
	        // For example, 6000 seconds gives 100 minutes, which passes the minute checks, and
	        // then hours 1.67, which rounds to "2小时前".
	        words = Math.round(hours) + "小时前";
	    } else if (hours < 42) {
	        words = "1天前";
	    } else if (days < 30) {
	        words = Math.round(days) + "天前";
	    } else if (days < 45) {
	        words = "1月前";
	    } else if (days < 365) {
	        words = Math.round(days / 30) + "月前";
	    } else if (years < 1.5) {
	        words = "1年前";
	    } else {
	        words = Math.round(years) + "年前";
	    }

	    return words;
	}
}
