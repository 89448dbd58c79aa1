/*
 * Runs one prepared request on the shared HttpClient and routes the outcome to an AsyncHandle,
 * usually on an executor thread from HttpClientManager.
 */
package com.briralix.fleetadsdk.connection.http;

import com.briralix.fleetadsdk.lib.utils.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

class AsyncHttpRequest implements Runnable {
    private HttpUriRequest httpRequest;
    private AsyncHandle handle;

    public AsyncHttpRequest(HttpUriRequest httpRequest, AsyncHandle handle) {
        this.httpRequest = httpRequest;
        this.handle = handle;
    }

    @Override
    public void run() {
        try {
            HttpClient httpClient = HttpClientManager.getHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // onResponse fires first for every received response, whatever its status.
            handle.onResponse(httpResponse);
            // Only exactly 200 counts as success; a 201 or 204, for instance, goes to onFailure.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String response;
                HttpEntity resEntity = httpResponse.getEntity();
                // A response without an entity passes null to onSuccess.
                response = (resEntity == null) ? null : EntityUtils
                        .toString(resEntity, HttpClientManager.CHARSET);
                handle.onSuccess(response);
            } else {
                // Logs the error body only when the response has an entity.
                if (httpResponse.getEntity() != null) {
                    Logger.debug("Http",EntityUtils.toString(httpResponse.getEntity(),"UTF-8"));
                }
                if (httpResponse.getStatusLine().getStatusCode() != 401) {
                    handle.onFailure(httpResponse.getStatusLine().getStatusCode());
                } else {
                    // A 401 calls onTokenExpired only for a JSONObjectAsyncHandle; any other
                    // handle gets no callback after onResponse.
                    if (handle instanceof JSONObjectAsyncHandle) {
                        ((JSONObjectAsyncHandle) handle).onTokenExpired();
                    }
                }
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by the handle's own callbacks, which then reach
            // onException.
            handle.onException(e);
            e.printStackTrace();
        }
    }
}
