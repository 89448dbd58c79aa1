/*
 * Runs push-related network requests one at a time on a background thread and hands each result
 * back on the main thread. Callers get the singleton through instance() and call
 * runRequestInBackground with one of the request-type constants, a parameter and an optional
 * callback. A ParamRunnable dispatches on the type to PushManager, XgcmManager or a direct HTTP
 * GET. It then posts the PushResponse, as its toString form, to mHandler, which rebuilds it from
 * that string and calls the callback. Because the pool has one thread, requests finish in the
 * order they were submitted.
 */
package com.pelvavia.android.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvavia.android.PushManager;
import com.pelvavia.android.common.PushResponse;
import com.pelvavia.android.http.request.BaseRequest;
import com.pelvavia.android.http.response.BaseResponse;
import com.pelvavia.android.location.PushLocationManager;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.util.StrUtil;
import com.pelvavia.android.xgcm.XgcmManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public final class RegisterAssistant {
    /**
     * A pool of exactly one thread, so queued requests never run concurrently and complete in
     * submission order.
     */
    private final ExecutorService mExecutorService = Executors
    .newFixedThreadPool(1);
    
    private static RegisterAssistant mInstance = null;
    
    /**
     * Receives the outcome of a background request on the main thread.
     */
    public interface PushRequestCallBack {
        void onFinishRequest(PushResponse response);
    }
    
    /**
     * Carries one queued request: its type constant, its parameter and the callback to notify.
     */
    public class ParamRunnable implements Runnable {
        private int mType;
        private PushRequestCallBack mCallBack;
        private Object mParam;

        public ParamRunnable(int type, Object param, PushRequestCallBack callBack) {
            try {
                this.mType = type;
                this.mCallBack = callBack;

                // Only JSONObject and String parameters are kept; any other type, including null,
                // leaves mParam null, and run() then throws on mParam.toString(), which is caught
                // and logged without calling back.
                if (param instanceof JSONObject) {
                    this.mParam = (JSONObject) param;
                } else if (param instanceof String) {
                    this.mParam = param.toString();
                }
            } catch (Exception e) {
                LogUtil.error("com.pelvavia.android.register", e);
            }
        }

        /**
         * If any exception is thrown, it is logged with the parameter, type and partial response,
         * and no message is posted, so the callback is not called; a type that matches no case
         * posts the default new PushResponse().
         */
        public void run() {
            PushResponse pushResponse = new PushResponse();
            try {
                LogUtil.debug("com.pelvavia.android.push",  Thread.currentThread().getName()
                        +" start with param "+mParam);
                BaseResponse response = null;
                switch (this.mType) {
                case REGISTER_TAG:
                    pushResponse = PushManager.registerTag(mParam.toString());
                    break;
                case REGISTER_USER_VAR:
                    // The cast expects a JSONObject for REGISTER_USER_VAR; a String here throws
                    // ClassCastException, which is caught and logged with no callback.
                    pushResponse = PushManager.registerUserVar((JSONObject) mParam);
                    break;
                case UNREGISTER_TAG:
                    pushResponse = PushManager.unregisterTag(mParam.toString());
                    break;
                case SEND_LOCATION:
                    // Locations are sent with the token from RegisterManager.getToken(), which is
                    // the empty string if the app version changed since registration.
                    pushResponse = XgcmManager.sendLocationsToServer(RegisterManager.getToken(),
                            mParam.toString());
                    break;
                case SEND_TRIGGER_GEOFENCE_EVENT:
                    pushResponse = PushManager.sendTriggeredGeofence(mParam.toString());
                    break;
                case DOWNLOAD_RICH_MEDIA:
                    BaseRequest request = new BaseRequest("GET",
                            mParam.toString());
                    response = request.execute();
                    
                    // A missing response or a non-OK status gives code 2; otherwise the body
                    // itself is returned with code 0, or code 1 with a message when the body is
                    // empty.
                    if (response == null || !response.isStatusOk()) {
                        pushResponse = new PushResponse(2);
                        break;
                    }
                    
                    String responseBody = response.body();
                    if (!StrUtil.isEmpty(responseBody)) {
                        pushResponse = new PushResponse(0, responseBody);
                    } else {
                        pushResponse = new PushResponse(1, "Server url body is empty.");
                    }
                    
                    break;
                case GEO_LOCATION:
                    BaseRequest geoRequest = new BaseRequest("GET",
                            System.getProperty("pelvavia.geocoder.url", "https://gc.ditu.aliyun.com/regeocoding") + "?l=" 
                            + mParam.toString() + "&type=100");
                    response = geoRequest.execute();
                    // Whether or not geocoding succeeds, both paths end by fetching geofences from
                    // the web, and that result is what gets posted.
                    if (response == null || !response.isStatusOk()) {
                        pushResponse = new PushResponse(2);
                        
                        pushResponse = PushManager.retrieveGeofenceFromWeb();
                        
                        break;
                    } 
                    
                    pushResponse = new PushResponse(0);
                    
                    // reverse-geocoded address of the current location
                    JSONObject dataJsonObject = response.getJSONData();

                    // The decoded address is stored as the latest location with a success status
                    // before the geofence fetch.
                    PushManager.setLatestLocation(dataJsonObject,
                            PushLocationManager.lOCATION_STATUS_SUCCESS);
                    
                    pushResponse.setExtra(dataJsonObject);
                    
                    pushResponse = PushManager.retrieveGeofenceFromWeb();
                    break;
                case RETRIEVE_GEOFENCE:
                    pushResponse = PushManager.retrieveGeofenceFromWeb();
                    break;
                }
                // Only the string form of the response crosses threads, so anything
                // PushResponse.toString does not carry is lost; the callback travels in msg.obj.
                Message msg = new Message();
                Bundle data = new Bundle();//Mapping：String-to-String
                data.putString("data", pushResponse.toString());
                msg.setData(data);
                msg.obj = this.mCallBack;
                mHandler.sendMessage(msg);//send message to mHandler(main thread Handler)
            } catch (Exception e) {
                LogUtil.error("com.pelvavia.android.register", 
                            "param is: "+mParam+"  type: "+mType+"  pushresponse is: "+pushResponse,  e);
            }
        }
    }
    
    /**
     * Request-type values accepted by runRequestInBackground and matched in ParamRunnable.run.
     */
    public static final int REGISTER_TAG = 0;
    public static final int REGISTER_USER_VAR = 1;
    public static final int UNREGISTER_TAG = 2;
    public static final int SEND_LOCATION = 3;
    public static final int DOWNLOAD_RICH_MEDIA = 4;
    public static final int GEO_LOCATION = 5;
    public static final int RETRIEVE_GEOFENCE = 6;
    public static final int SEND_TRIGGER_GEOFENCE_EVENT = 7;
    
    private static final String MESSAGE_DATA = "data";
    
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(PushManager.getApplicationContext().getMainLooper()){
        public void handleMessage(android.os.Message msg) {
            try {
                PushRequestCallBack callBack;
                callBack = (PushRequestCallBack) msg.obj;
                // A null callback makes the request fire-and-forget: the result is dropped here.
                if(callBack!=null){
                    Bundle data = msg.getData();
                    callBack.onFinishRequest(new PushResponse(data.getString(MESSAGE_DATA)));
                }
            } catch (Exception e) {
                LogUtil.error("com.pelvavia.android.register", e);
            }
        }
    };
    
    private RegisterAssistant() {
        super();
    }

    public static synchronized RegisterAssistant instance() {
        return mInstance;
    }
    
    static {
        mInstance = new RegisterAssistant();
    }
    
    /**
     * Returns at once; the request waits behind any earlier ones on the single worker thread.
     */
    public synchronized void runRequestInBackground(int type, Object param,  PushRequestCallBack callBack){
            ParamRunnable run = new ParamRunnable(type, param, callBack);
            this.mExecutorService.execute(run);
    }
}
