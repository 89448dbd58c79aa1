/*
 * Adapts AsyncHandle for responses whose body is a JSON array. onSuccess parses the body and
 * passes the JSONArray to onSuccessCallBack, while a parse failure goes to onException.
 */
package com.briralix.fleetadsdk.connection.http;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class JSONArrayAsyncHandle implements AsyncHandle {
    private String mResponse;

    @Override
    public final void onSuccess(String response) {
        mResponse = response;
        sendMessage();
    }
    
    private void sendMessage(){
        try {
            JSONArray jsonArray = new JSONArray(mResponse);
            onSuccessCallBack(jsonArray);
        } catch (JSONException e) {
            onException(e);
            e.printStackTrace();
        }
    }

    /**
     * No-op by default; subclasses may override it to inspect the raw response.
     */
    @Override
    public void onResponse(HttpResponse httpResponse) {
        
    }
    
    /**
     * Redeclared abstract so every subclass must handle exceptions and error statuses.
     */
    @Override
    public abstract void onException(Exception e);

    @Override
    public abstract void onFailure(int statusCode);

    public abstract void onSuccessCallBack(JSONArray jsonArray);

}
