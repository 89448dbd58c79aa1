/*
 * Holds the status and body of one HTTP exchange, neither of which changes. The body is never
 * null, so body() and getJSONData() need no null checks.
 */
package com.pelvavia.android.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a {@link com.pelvavia.android.http.request.BaseRequest}: HTTP status and body text.
 */
public class BaseResponse {
    private final int mStatusCode;
    private final String mBody;

    public BaseResponse(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body == null ? "" : body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** Any 2xx status counts as ok. */
    public boolean isStatusOk() {
        return mStatusCode >= 200 && mStatusCode < 300;
    }

    public String body() {
        return mBody;
    }

    /** The body parsed as a JSON object; an empty body gives an empty object. */
    public JSONObject getJSONData() throws JSONException {
        // A non-empty body that is not a JSON object, such as a JSON array or plain text, makes
        // this throw JSONException.
        return mBody.length() == 0 ? new JSONObject() : new JSONObject(mBody);
    }

    @Override
    public String toString() {
        return mStatusCode + " " + mBody;
    }
}
