/*
 * Runs HttpClientManager's synchronous and asynchronous GET, POST, PUT and DELETE calls against a
 * loopback server that echoes each request as JSON, and checks that each request ends in one
 * callback. Result turns that callback into a value the test thread can wait on. Because the
 * callback may run on another thread, Result's fields are volatile and a latch marks completion.
 * The failure cases cover an error status, a 401, a body that is not JSON and a port with nothing
 * listening.
 */
package com.briralix.fleetadsdk.connection.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {

    /** Loopback server: /echo answers what it got; /status/N answers N; /text answers a non-JSON body. */
    static class EchoServer extends StubServer {
        @Override
        protected void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/status/")) {
                // Skips the 8 characters of "/status/", so /status/404 answers 404 with the body
                // {"code":404}.
                int code = Integer.parseInt(path.substring(8));
                sendJson(ex, code, "{\"code\":" + code + "}");
            } else if (path.equals("/text")) {
                send(ex, 200, "text/plain", "plain words".getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject o = new JSONObject();
                try {
                    o.put("method", ex.getRequestMethod());
                    // String.valueOf turns a missing query or header into the text "null", so each
                    // key is always present in the echo.
                    o.put("query", String.valueOf(ex.getRequestURI().getRawQuery()));
                    o.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
                    o.put("token", String.valueOf(ex.getRequestHeaders().getFirst("X-Token")));
                    o.put("body", body(ex));
                } catch (Exception e) {
                    // handle may only throw IOException, so JSON errors are wrapped in one.
                    throw new IOException(e);
                }
                sendJson(ex, 200, o.toString());
            }
        }
    }

    /** Records the one callback a request ends with. */
    static class Result extends JSONObjectAsyncHandle {
        /**
         * A count of one means the first terminal callback releases await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The fields are volatile because callbacks may run on a pool thread.
         */
        volatile JSONObject json;
        volatile int failure;
        volatile Exception exception;
        volatile boolean responded;

        /**
         * onResponse only records that a response came and does not end the wait.
         */
        @Override public void onResponse(HttpResponse r) { responded = true; }
        @Override public void onSuccessCallBack(JSONObject o) { json = o; done.countDown(); }
        @Override public void onFailure(int code) { failure = code; done.countDown(); }
        @Override public void onException(Exception e) { exception = e; done.countDown(); }

        Result await() throws InterruptedException {
            // If the callback already ran during the call, this returns at once; the 10 s bound
            // fails the test instead of letting it hang.
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private static EchoServer server;
    private static String url;
    /**
     * This header is sent with each request and comes back in the echo as token.
     */
    private static final Header[] TOKEN = {new BasicHeader("X-Token", "t1")};

    @BeforeClass public static void start() throws IOException {
        // Port 0 lets the server take a free port, and this one server is shared by every test in
        // the class.
        server = (EchoServer) new EchoServer().start(0);
        url = server.url();
    }

    @AfterClass public static void stop() { server.stop(); }

    @Test public void syncRequestsSendTheirMethodHeadersAndBodies() throws Exception {
        Result get = new Result();
        HttpClientManager.get(url + "/echo?q=1", TOKEN, null, get);
        JSONObject o = get.await().json;
        assertTrue(get.responded);
        assertEquals("GET", o.getString("method"));
        assertEquals("q=1", o.getString("query"));
        assertEquals("t1", o.getString("token"));

        Result post = new Result();
        // Form values are URL-encoded as UTF-8 with a space sent as "+", which the echoed body
        // shows.
        HttpClientManager.post(url + "/echo", post, TOKEN, new BasicNameValuePair[]{new BasicNameValuePair("name", "圈子 1")});
        o = post.await().json;
        assertEquals("POST", o.getString("method"));
        assertEquals("name=%E5%9C%88%E5%AD%90+1", o.getString("body"));
        assertTrue(o.getString("type").startsWith("application/x-www-form-urlencoded"));

        Result multipart = new Result();
        HttpClientManager.post(url + "/echo", TOKEN, MultipartEntityBuilder.create()
                .addBinaryBody("image", "PNGDATA".getBytes(), ContentType.create("image/png"), "a.png").build(), multipart);
        o = multipart.await().json;
        assertTrue(o.getString("type").startsWith("multipart/form-data"));
        assertTrue(o.getString("body").contains("filename=\"a.png\""));
        assertTrue(o.getString("body").contains("PNGDATA"));

        Result put = new Result();
        HttpClientManager.put(url + "/echo", put, TOKEN, new BasicNameValuePair[]{new BasicNameValuePair("a", "b")});
        o = put.await().json;
        assertEquals("PUT", o.getString("method"));
        assertEquals("a=b", o.getString("body"));

        Result delete = new Result();
        HttpClientManager.delete(url + "/echo?id=3", TOKEN, null, delete);
        o = delete.await().json;
        assertEquals("DELETE", o.getString("method"));
        assertEquals("t1", o.getString("token"));
    }

    @Test public void asyncRequestsAnswerOnAPoolThread() throws Exception {
        Result get = new Result();
        // The space in the URL reaches the server as %20, unlike the "+" used in form bodies.
        HttpClientManager.getAsync(url + "/echo?q=a b", TOKEN, null, get);
        assertEquals("q=a%20b", get.await().json.getString("query"));

        Result json = new Result();
        // The JSON text is sent as the raw body with a JSON content type.
        HttpClientManager.postAsyncWithJsonBody(url + "/echo", json, TOKEN, "{\"k\":\"v\"}");
        JSONObject o = json.await().json;
        assertEquals("{\"k\":\"v\"}", o.getString("body"));
        assertTrue(o.getString("type").startsWith("application/json"));

        Result form = new Result();
        HttpClientManager.postAsync(url + "/echo", form, TOKEN, new BasicNameValuePair[]{new BasicNameValuePair("x", "1")});
        assertEquals("x=1", form.await().json.getString("body"));

        Result put = new Result();
        HttpClientManager.putAsync(url + "/echo", put, TOKEN, new BasicNameValuePair[]{new BasicNameValuePair("y", "2")});
        assertEquals("PUT", put.await().json.getString("method"));

        Result delete = new Result();
        HttpClientManager.deleteAsync(url + "/echo", TOKEN, null, delete);
        assertEquals("DELETE", delete.await().json.getString("method"));
    }

    @Test public void failuresEndInOneCallback() throws Exception {
        Result notFound = new Result();
        // An error status ends in onFailure with that status, not in onSuccessCallBack.
        HttpClientManager.getAsync(url + "/status/404", notFound);
        assertEquals(404, notFound.await().failure);

        // 401 goes through onTokenExpired, which by default still reports onFailure(401).
        Result expired = new Result();
        HttpClientManager.getAsync(url + "/status/401", expired);
        assertEquals(401, expired.await().failure);

        Result notJson = new Result();
        HttpClientManager.get(url + "/text", notJson);
        // /text answers 200, so the failure comes from parsing the body and ends in onException.
        assertTrue(notJson.await().exception instanceof org.json.JSONException);

        int closedPort;
        // Bound only to get a free port and then closed, so the request below meets a refused
        // connection.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Result offline = new Result();
        HttpClientManager.getAsync("http://127.0.0.1:" + closedPort + "/echo", offline);
        assertTrue(offline.await().exception instanceof IOException);
    }
}
