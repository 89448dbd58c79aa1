/*
 * Adds nothing to AsyncHttpRequest but a package-private type, so only code in this package can
 * name a synchronous request.
 */
package com.briralix.fleetadsdk.connection.http;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * The same request and callbacks as AsyncHttpRequest, run on the caller's thread by calling
 * run() directly.
 */
class SyncHttpRequest extends AsyncHttpRequest {

    public SyncHttpRequest(HttpUriRequest httpRequest, AsyncHandle handle) {
        super(httpRequest, handle);
    }
}
