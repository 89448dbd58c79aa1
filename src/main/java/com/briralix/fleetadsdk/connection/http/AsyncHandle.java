/*
 * Callbacks through which HTTP request runners report a response, a success body, an error status
 * or an exception.
 */
package com.briralix.fleetadsdk.connection.http;

import org.apache.http.HttpResponse;

public interface AsyncHandle {

    void onFailure(int statusCode);

    void onSuccess(String response);

    void onException(Exception e);

    void onResponse(HttpResponse httpResponse);
}
