/*
 * Sends one request per execute() call on the calling thread, writes the body as UTF-8 JSON and
 * reads the whole answer into a BaseResponse. Any exception along the way is logged and turned
 * into null, which PushResponse maps to code 2. Each call opens and disconnects its own
 * connection, so an instance can be executed again.
 */
package com.pelvavia.android.http.request;

import com.pelvavia.android.http.response.BaseResponse;
import com.pelvavia.android.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A synchronous JSON call to the push server. GET, POST and DELETE go out as they are; PATCH, which
 * HttpURLConnection refuses, goes out as a POST carrying "X-HTTP-Method-Override: PATCH".
 */
public class BaseRequest {
    /**
     * The timeout applies separately to connecting and to reading, so one call can wait up to
     * about a minute.
     */
    private static final int TIMEOUT_MS = 30000;

    private final String mMethod;
    private final String mUrl;
    private final String mBody;

    public BaseRequest(String method, String url) {
        this(method, url, null);
    }

    public BaseRequest(String method, String url, String body) {
        mMethod = method;
        mUrl = url;
        mBody = body;
    }

    /**
     * @return the server's answer, or null when the server could not be reached
     */
    public BaseResponse execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if ("PATCH".equals(mMethod)) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                conn.setRequestMethod(mMethod);
            }
            conn.setRequestProperty("Accept", "application/json");
            // A body is never sent with GET, and an empty body sends no Content-Type. Fixed-length
            // streaming needs the byte count, not the char count, and the two differ for non-ASCII
            // text.
            if (mBody != null && mBody.length() > 0 && !"GET".equals(mMethod)) {
                byte[] data = mBody.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = conn.getResponseCode();
            // getInputStream throws on a 4xx or 5xx status, so error bodies come from the error
            // stream. That stream may be null when the server sent no body, and then the text
            // stays empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = "";
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0;) {
                    buf.write(chunk, 0, n);
                }
                in.close();
                text = buf.toString("UTF-8");
            }
            LogUtil.debug("com.pelvavia.android.http", mMethod + " " + mUrl + " -> " + status);
            return new BaseResponse(status, text);
        } catch (Exception e) {
            LogUtil.warn("com.pelvavia.android.http", mMethod + " " + mUrl + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
