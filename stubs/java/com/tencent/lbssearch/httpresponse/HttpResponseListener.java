package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

/**
 * Stand-in for the Tencent search SDK's response listener (not served).
 */
public interface HttpResponseListener {
    void onSuccess(int statusCode, Header[] headers, BaseObject baseObject);

    void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
