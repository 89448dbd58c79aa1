package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Tencent search SDK's TencentSearch (not served). address2geo asks the geocoder of the
 * replacement app server (system property "sharecircle.geocoder.url", default Tencent's geocoder address)
 * with region and address, on a background thread, and reports to the listener on the main thread:
 * onSuccess with an Address2GeoResultObject when the reply's status is 0, onFailure otherwise.
 */
public class TencentSearch {
    private static final String GEOCODER_URL = "http://apis.map.qq.com/ws/geocoder/v1/";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void address2geo(final Address2GeoParam param, final HttpResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                try {
                    // The query carries only region and address; the real SDK also sends the app's
                    // key, which Tencent's geocoder service needs.
                    String url = System.getProperty("sharecircle.geocoder.url", GEOCODER_URL)
                            + "?region=" + encode(param.getRegion()) + "&address=" + encode(param.getAddress());
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? "" : read(in);
                    connection.disconnect();
                    final Address2GeoResultObject result = new Gson().fromJson(body, Address2GeoResultObject.class);
                    if (code == 200 && result != null && result.status == 0 && result.result != null
                            && result.result.location != null) {
                        final int status = code;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(status, new Header[0], result);
                            }
                        });
                        return;
                    }
                    fail(listener, code, body, null);
                } catch (final Exception e) {
                    fail(listener, code, body, e);
                }
            }
        }).start();
    }

    private void fail(final HttpResponseListener listener, final int code, final String body, final Throwable t) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, new Header[0], body, t);
            }
        });
    }

    private static String encode(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
