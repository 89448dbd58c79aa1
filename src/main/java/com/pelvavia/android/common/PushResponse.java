/*
 * Reduces every outcome of a push call to one ack code and message, whether it starts from a plain
 * code, an HTTP answer or its own JSON text. Callers check getAckCode() against 0 for success. The
 * extra object enters only through setExtra or the string form.
 */
package com.pelvavia.android.common;

import com.pelvavia.android.http.response.BaseResponse;

import org.json.JSONObject;

/**
 * The result of a push request: an ack code (0 ok; 1 error; 2 network or HTTP failure; 300 no
 * token; 401 bad user vars; 402 tag not LNCC; server codes as in HttpUtil.ACKCODE_*), a message and
 * an optional extra. toString() gives {"ACK":int,"Message":string[,"Extra":{..}]}, which the String
 * constructor reads back.
 */
public class PushResponse {
    private int mAckCode;
    private String mMessage;
    private JSONObject mExtra;

    /** Nothing was done yet: code 1 (error). */
    public PushResponse() {
        this(PushStatusCodes.ERROR, "");
    }

    public PushResponse(int ackCode) {
        this(ackCode, "");
    }

    public PushResponse(int ackCode, String message) {
        mAckCode = ackCode;
        mMessage = message == null ? "" : message;
    }

    /**
     * Reads the server's answer: null (no answer) gives 2; otherwise the body's "ACK" and "Message"
     * if it has them, else 0 for an ok status and 2 for any other.
     */
    public PushResponse(BaseResponse response) {
        // Starting from code 2 lets a null response return at once with that code and message.
        this(2, "the response is null");
        if (response == null) {
            return;
        }
        // The raw body is kept as the message until the JSON overrides it. For example, a 404 with
        // body {"ACK":401} ends with code 401, while a 200 with plain text ends with 0 and that
        // text.
        mAckCode = response.isStatusOk() ? 0 : 2;
        mMessage = response.body();
        try {
            JSONObject json = new JSONObject(response.body());
            mAckCode = json.optInt("ACK", mAckCode);
            mMessage = json.optString("Message", mMessage);
        } catch (Exception e) {
            // not a JSON object: the status decides
        }
    }

    /** Rebuilds a response from its toString(). */
    public PushResponse(String serialized) {
        this(PushStatusCodes.ERROR, "");
        try {
            JSONObject json = new JSONObject(serialized);
            // getInt throws when ACK is missing, so text without it falls to the catch and is kept
            // whole as the message with code 1.
            mAckCode = json.getInt("ACK");
            mMessage = json.optString("Message", "");
            mExtra = json.optJSONObject("Extra");
        } catch (Exception e) {
            // String.valueOf keeps a null input as the text "null" rather than failing.
            mMessage = String.valueOf(serialized);
        }
    }

    public int getAckCode() {
        return mAckCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public JSONObject getExtra() {
        return mExtra;
    }

    public void setExtra(JSONObject extra) {
        mExtra = extra;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("ACK", mAckCode);
            json.put("Message", mMessage);
            if (mExtra != null) {
                json.put("Extra", mExtra);
            }
        } catch (Exception e) {
            // put only fails on NaN numbers, which none of these are
        }
        return json.toString();
    }
}
