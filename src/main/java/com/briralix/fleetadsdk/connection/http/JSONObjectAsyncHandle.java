/*
 * Bridges the raw AsyncHandle callbacks to parsed JSON: onSuccess stores the body and parses it at
 * once on the calling thread, and subclasses only implement the three abstract callbacks.
 */
package com.briralix.fleetadsdk.connection.http;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a successful body as a JSON object. Parse errors go to onException instead of
 * onSuccessCallBack.
 */
public abstract class JSONObjectAsyncHandle implements AsyncHandle {
    /**
     * Holds only the last body; it is set and read within one onSuccess call.
     */
    private String mResponse;

    @Override
    public final void onSuccess(String response) {
        // final so that subclasses receive only parsed data, through onSuccessCallBack.
        mResponse = response;
        sendMessage();
    }

    private void sendMessage() {
        try {
            // A null body, which happens with no entity, makes the JSONObject constructor throw, so
            // onException is called.
            JSONObject jsonObject = new JSONObject(mResponse);
            onSuccessCallBack(jsonObject);
        } catch (JSONException e) {
            onException(e);
            e.printStackTrace();
        }
    }

    /**
     * Left empty so subclasses that only want JSON need not handle the raw response.
     */
    @Override
    public void onResponse(HttpResponse httpResponse) {

    }

    /**
     * Called on HTTP 401 instead of onFailure; by default it still ends the request with
     * onFailure(401), so every request gets one final callback.
     */
    public void onTokenExpired() {
        onFailure(401);
    }

    @Override
    public abstract void onException(Exception e);

    @Override
    public abstract void onFailure(int statusCode);

    public abstract void onSuccessCallBack(JSONObject jsonObject);

}
