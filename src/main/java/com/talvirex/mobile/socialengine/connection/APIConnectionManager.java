/*
 * Sends each server call as one HTTP request whose form body is built by form and which request
 * runs on a new thread. request reports OK only for HTTP 200 with no errcode field in the JSON
 * body. Any other status, an errcode, unparsable text or an I/O exception gives ERROR with an
 * SnsError. On OK the result is the raw JSONObject, or, when a result class is passed, that class
 * built by Gson from the same text. onFinish always runs on the main thread, where AugSnsSDK
 * starts its next chained call.
 */
package com.talvirex.mobile.socialengine.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.talvirex.mobile.socialengine.common.SnsError;
import com.talvirex.mobile.socialengine.model.SnsAccount;
import com.talvirex.mobile.socialengine.model.SnsInfo;
import com.talvirex.mobile.socialengine.model.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls of the TalviRex social server: the platform authorisation, WeChat's code exchange, the
 * connection of an SNS account to a TalviRex user and the share post. Each call runs on its own
 * thread; the handler's onStart runs on the caller's thread, onFinish on the main thread with OK
 * and the result, or ERROR and an SnsError.
 */
public class APIConnectionManager {

    public enum ConnectionResult {
        OK, ERROR
    }

    public interface ConnectionHandler {
        void onStart();

        void onFinish(ConnectionResult result, Object o);
    }

    public static String getServerUrl() {
        // The talvirex.sns.url system property overrides the default and is read on every call, so
        // a change takes effect for the next request.
        return System.getProperty("talvirex.sns.url", "https://sns.talvirex.example");
    }

    /** Lets the platform grant an access token; onFinish gets the grant as a JSONObject. */
    public static void authorize(String platform, String appPackage, ConnectionHandler handler) {
        // The returned JSON is where authorise reads openid, access_token, expires_in and
        // refresh_token.
        request("POST", getServerUrl() + "/oauth/authorize",
                form("platform", platform, "app_package", appPackage), handler, null);
    }

    /** Exchanges WeChat's authorisation code; onFinish gets the token as a JSONObject. */
    public static void getWechatAccessToken(String code, String appId, String secret,
            ConnectionHandler handler) {
        // GET: every value goes into the query string, so no body is written.
        request("GET", getServerUrl() + "/sns/oauth2/access_token?"
                + form("appid", appId, "secret", secret, "code", code,
                        "grant_type", "authorization_code"), null, handler, null);
    }

    /**
     * Connects the SNS account to a TalviRex user; onFinish gets the UserInfo. With bind the
     * account joins the user of the current TalviRex token, otherwise the user the account
     * belongs to (a new one for a new account).
     */
    public static void connectWithToken(String provider, String openId, String accessToken,
            String expiresAt, String refreshToken, boolean bind, ConnectionHandler handler) {
        // form drops null values, so without bind, or with no stored token, sc_token is left out
        // of the body.
        request("POST", getServerUrl() + "/connect",
                form("provider", provider, "openid", openId, "access_token", accessToken,
                        "expires_at", expiresAt, "refresh_token", refreshToken,
                        "sc_token", bind ? SnsAccount.getScToken() : null), handler, UserInfo.class);
    }

    /** Posts the SnsInfo to the platform with the account's token; onFinish gets the post. */
    public static void share(String platform, SnsAccount account, SnsInfo info,
            ConnectionHandler handler) {
        // Null fields of info, such as a missing image, are left out of the form rather than sent
        // empty.
        request("POST", getServerUrl() + "/share",
                form("platform", platform, "openid", account.openId,
                        "access_token", account.accessToken, "title", info.mTitle,
                        "link", info.mLink, "content", info.mContent, "image", info.mImage),
                handler, null);
    }

    private static void request(final String method, final String url, final String body,
            final ConnectionHandler handler, final Class<?> resultType) {
        // Runs synchronously on the calling thread, before the worker thread starts.
        handler.onStart();
        new Thread(new Runnable() {

            @Override
            public void run() {
                ConnectionResult result;
                Object o;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each time out after 30 seconds, which ends in the catch as
                    // ERROR_CONNECTION.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod(method);
                    // Output is enabled only when there is a body; GET calls pass null.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // Statuses of 400 and above read the error stream, which can be null and then
                    // reads as empty text.
                    int status = connection.getResponseCode();
                    String text = read(status < 400 ? connection.getInputStream()
                            : connection.getErrorStream());
                    // Empty text becomes an empty object, so a 200 with no content is OK. Text
                    // that is not JSON throws and ends as ERROR_CONNECTION.
                    JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    // Other 2xx statuses count as ERROR, and so does a 200 whose body has errcode.
                    // The code is errcode when present, else the status: a 502 with an empty body
                    // gives SnsError(502, "HTTP 502").
                    if (status == HttpURLConnection.HTTP_OK && !json.has("errcode")) {
                        result = ConnectionResult.OK;
                        o = resultType == null ? json : new Gson().fromJson(text, resultType);
                    } else {
                        result = ConnectionResult.ERROR;
                        o = new SnsError(json.optInt("errcode", status),
                                json.optString("errmsg", "HTTP " + status));
                    }
                } catch (Exception e) {
                    result = ConnectionResult.ERROR;
                    // Any exception, including timeouts and JSON parse failures, maps to
                    // ERROR_CONNECTION with the exception's text.
                    o = new SnsError(SnsError.ERROR_CONNECTION, e.toString());
                }
                final ConnectionResult finalResult = result;
                final Object finalObject = o;
                // Posting to the main looper lets handlers touch UI and makes chained calls start
                // from the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        handler.onFinish(finalResult, finalObject);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        // A null stream (no error body) reads as empty; bytes are decoded as UTF-8 whatever
        // charset the response declares.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** "k1=v1&k2=v2", URL-encoded; pairs with a null value are left out. */
    private static String form(String... pairs) {
        // Arguments alternate key and value, and an odd count throws
        // ArrayIndexOutOfBoundsException. Only values are encoded: form("a", "x y", "b", null,
        // "c", "1") gives "a=x+y&c=1".
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] == null) {
                    continue;
                }
                // The separator goes in only after something is written, so a skipped first pair
                // leaves no leading '&'.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return builder.toString();
    }
}
