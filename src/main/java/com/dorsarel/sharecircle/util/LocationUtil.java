/*
 * Starts a Baidu LocationClient with GPS on, bd09ll coordinates and a 2000 ms scan span, reporting
 * to the listener passed to initLocation. On the first non-null fix the listener stops the client
 * and writes latitude and longitude into XCircleApplication's statics. It persists them with save
 * unless either is zero. Client and listener live in static fields, so each initLocation call
 * replaces both.
 */
package com.dorsarel.sharecircle.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorsarel.sharecircle.XCircleApplication;

public class LocationUtil {

	private static LocationClient mLocationClient = null;
    private static LocationListenner mLocationListener = new LocationListenner();
	
	/**
	 * Each call builds and starts a new client around the given listener.
	 */
	public static void initLocation(Context mContext, LocationListenner listener) {
    	mLocationListener = listener;
    	registLocationListener(mContext);
    }
	
	//注册地理位置监听器
	private static void registLocationListener(Context mContext) {
		//声明LocationClient类
		mLocationClient = new LocationClient(mContext);
		//注册监听函数
		mLocationClient.registerLocationListener(mLocationListener);
		
		//设置定位参数
		setLocationOption();
		//开始定位
        mLocationClient.start();
	}
	
	//设置相关参数
	private static void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);					//打开GPS
		option.setCoorType("bd09ll");				//设置返回经纬度坐标类型为 bd09ll
		option.setScanSpan(2000);					//设置发起定位请求的间隔时间为2000ms
		mLocationClient.setLocOption(option);		//设置option
	}
	
	/**
     * 实现定位监听接口
     */
	public static class LocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Stopping here means one fix per initLocation, despite the 2000 ms span.
			mLocationClient.stop();
			XCircleApplication.latitude = location.getLatitude();
			XCircleApplication.longitude = location.getLongitude();
			// A zero coordinate is kept in the statics but not saved.
			if (XCircleApplication.latitude != 0 && XCircleApplication.longitude != 0) {
				XCircleApplication.save("latitude", String.valueOf(XCircleApplication.latitude));
				XCircleApplication.save("longitude", String.valueOf(XCircleApplication.longitude));
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
}
