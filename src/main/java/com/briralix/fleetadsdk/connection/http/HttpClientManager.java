/*
 * Builds HTTP GET, POST, PUT and DELETE requests from a URL plus optional headers, form pairs,
 * HttpParams or a ready entity, and hands each to a runner together with an AsyncHandle. Methods
 * without the Async suffix run a SyncHttpRequest on the calling thread. The Async ones queue an
 * AsyncHttpRequest on a shared five-thread pool, and that runner uses the one lazily created
 * HttpClient from getHttpClient. The short overloads only fill absent arguments with null and
 * forward to the full forms.
 */
package com.briralix.fleetadsdk.connection.http;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientManager {
    
    /**
     * Charset for form bodies and for decoding successful response bodies in AsyncHttpRequest.
     */
    protected static final String CHARSET = "UTF-8";

    /**
     * Shared client, created on first use by getHttpClient and replaced only by clear.
     */
    private static HttpClient customerHttpClient;

    // Thread pool for asynchronous requests
    private static Executor mExecutor = Executors.newFixedThreadPool(5);

    private HttpClientManager() {
    }

    /**
     * Synchronized so that concurrent first calls build only one client; later calls return the
     * cached instance.
     */
    @SuppressWarnings("deprecation")
    public static synchronized HttpClient getHttpClient() {
        if (null == customerHttpClient) {
            HttpParams params = new BasicHttpParams();
            // Protocol defaults applied to every request: HTTP/1.1, UTF-8 content charset and a
            // fixed User-Agent.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams
                    .setUserAgent(
                            params,
                            "Mozilla/5.0 (Linux; U; Android 4.0; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3");

            // Timeout in milliseconds for obtaining a connection from the connection manager.
            ConnManagerParams.setTimeout(params, 30 * 1000);
            // Connection timeout and socket timeout (SO_TIMEOUT) in milliseconds.
            HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
            // 30 * 1000 = 30,000 ms, so each of the three waits is capped at 30 seconds.
            HttpConnectionParams.setSoTimeout(params, 30 * 1000);

            // Plain sockets on port 80 serve http and SSL sockets on port 443 serve https; URLs
            // with any other scheme have no registered handler.
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // A thread-safe manager lets the pool threads and synchronous callers use this single
            // client at the same time.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

            customerHttpClient = new DefaultHttpClient(conMgr, params);
            HttpParams httpParams = customerHttpClient.getParams();
            // Sets expect-continue to false on the client's parameters after construction, so the
            // client is left with it off despite the true set above.
            httpParams.setParameter("http.protocol.expect-continue", false);
        }
        return customerHttpClient;
    }

    /**
     * Discards the cached client and immediately builds a fresh one with the same settings;
     * callers already holding the old reference keep using it.
     */
    public static synchronized void clear(){
        customerHttpClient = null;
        getHttpClient();
    }

    /**
     * Synchronous POST with headers only and no body.
     */
    public static void post(String url, Header[] headers, AsyncHandle handle) {
        post(url, handle, headers, null);
    }

    public static void post(String url, AsyncHandle handle, NameValuePair... params) {
        post(url, handle, null, params);
    }

    /**
     * post(url, handle) resolves to the Header[] overload with null headers, then to the full form
     * with no headers and no body.
     */
    public static void post(String url, AsyncHandle handle) {
        post(url, null, handle);
    }

    public static void postAsync(String url, Header[] headers, AsyncHandle handle) {
        // Queues a POST with the given headers and no body.
        postAsync(url, handle, headers, null);
    }

    public static void postAsync(String url, AsyncHandle handle, NameValuePair... params) {
        postAsync(url, handle, null, params);
    }

    /**
     * Same resolution as post(url, handle), ending in an asynchronous POST with neither headers
     * nor body.
     */
    public static void postAsync(String url, AsyncHandle handle) {
        postAsync(url, null, handle);
    }

    /**
     * Builds a POST whose body, when params is non-null, is the pairs url-encoded as a form in
     * CHARSET. It then adds each header and runs the request synchronously on this thread. Any
     * exception while building or running goes to handle.onException, so handle must not be null.
     */
    public static void post(String url, AsyncHandle handle, Header[] headers, NameValuePair[] params) {
        try {
            HttpPost request = new HttpPost(url);
            if (params != null) {
                // Copies the varargs array into the list that UrlEncodedFormEntity takes; an empty
                // array gives an empty form body.
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                // Name/value pairs are sent as a form body encoded in CHARSET.
                for (NameValuePair p : params) {
                    formParams.add(p);
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, CHARSET);
                request.setEntity(entity);
            }

            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header);
                }
            }

            SyncHttpRequest syncHttpRequest = new SyncHttpRequest(request, handle);
            syncHttpRequest.run();
        } catch (Exception e) {
            handle.onException(e);
        }
    }
    
    /**
     * Queues a POST whose body is the UTF-8 bytes of jsonBody; a null or empty string gives an
     * empty body.
     */
    public static void postAsyncWithJsonBody(String url, AsyncHandle handle, Header[] headers, String jsonBody) {
        try {
            HttpPost request = new HttpPost(url);

            ByteArrayEntity entity = null;

            try {
                if (jsonBody != null && jsonBody.length() > 0) {
                    entity = new ByteArrayEntity(jsonBody.toString().getBytes("UTF-8"));
                } else {
                    entity = new ByteArrayEntity("".getBytes());
                }
            } catch (Exception exception) {
            }

            request.setEntity(entity);

            // Caller headers are added before the JSON Content-Type. Because addHeader appends
            // rather than replaces, a caller-supplied Content-Type is sent alongside it.
            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header);
                }
            }
            // content type for json body
            request.addHeader("Content-Type", "application/json;charset=utf-8");

            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(request, handle);
            mExecutor.execute(asyncHttpRequest);
        } catch (Exception e) {
            handle.onException(e);
        }
    }

    /**
     * Works like the JSON variant but uses an XML content type and adds a fixed browser User-Agent
     * header before the caller's headers.
     */
    public static void postAsyncWithXml(String url, AsyncHandle handle, Header[] headers, String doc) {
        try {
            HttpPost request = new HttpPost(url);

            request.addHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.66 Safari/537.36");

            ByteArrayEntity entity = null;

            try {
                if (doc != null && doc.length() > 0) {
                    entity = new ByteArrayEntity(doc.getBytes("UTF-8"));
                } else {
                    entity = new ByteArrayEntity("".getBytes());
                }
            } catch (Exception exception) {
            }

            request.setEntity(entity);

            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header);
                }
            }
            // content type for xml body
            request.addHeader("Content-Type", "application/xml;charset=utf-8");

            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(request, handle);
            mExecutor.execute(asyncHttpRequest);
        } catch (Exception e) {
            handle.onException(e);
        }
    }

    /**
     * Asynchronous counterpart of the form-body post, with the same body and header handling. The
     * request is queued on the executor and this method returns at once, so only failures while
     * building or queueing reach onException here.
     */
    public static void postAsync(String url, AsyncHandle handle, Header[] headers,
            NameValuePair[] params) {
        try {
            HttpPost request = new HttpPost(url);
            if (params != null) {
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                for (NameValuePair p : params) {
                    formParams.add(p);
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, CHARSET);
                request.setEntity(entity);
            }
            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header);
                }
            }
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(request, handle);
            mExecutor.execute(asyncHttpRequest);
        } catch (Exception e) {
            handle.onException(e);
        }
    }

    /**
     * Synchronous POST with a caller-built entity; a null entity sends no body.
     */
    public static void post(String url, Header[] headers, HttpEntity entity, AsyncHandle handle) {

        try {
            HttpPost request = new HttpPost(url);
            if (entity != null) {
                request.setEntity(entity);
            }
            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header);
                }
            }

            SyncHttpRequest syncHttpRequest = new SyncHttpRequest(request, handle);
            syncHttpRequest.run();
        } catch (Exception e) {
            handle.onException(e);
        }
    }

    /**
     * Asynchronous form of the entity POST above.
     */
    public static void postAsync(String url, Header[] headers, HttpEntity entity,
            AsyncHandle handle) {

        try {
            HttpPost request = new HttpPost(url);
            if (entity != null) {
                request.setEntity(entity);
            }
            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header);
                }
            }
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(request, handle);
            mExecutor.execute(asyncHttpRequest);
        } catch (Exception e) {
            handle.onException(e);
        }
    }

    public static void get(String url, AsyncHandle handle) {
        get(url, null, null, handle);
    }

    public static void get(String url, HttpParams[] params, AsyncHandle handle) {
        get(url, null, params, handle);
    }

    public static void getAsync(String url, AsyncHandle handle) {
        getAsync(url, null, null, handle);
    }

    public static void getAsync(String url, HttpParams[] params, AsyncHandle handle) {
        getAsync(url, null, params, handle);
    }

    /**
     * Synchronous GET. Unlike the POST forms it has no try block, so an invalid URL or a failing
     * runner throws to the caller instead of reaching onException.
     */
    public static void get(String url, Header[] headers, HttpParams[] params, AsyncHandle handle) {

        HttpUriRequest request = new HttpGet(url);

        // setParams replaces the request's params each time, so only the last HttpParams in the
        // array takes effect; with two entries, for example, the first is discarded.
        if (params != null) {
            for (HttpParams p : params) {
                request.setParams(p);
            }
        }

        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }

        SyncHttpRequest syncHttpRequest = new SyncHttpRequest(request, handle);
        syncHttpRequest.run();
    }

    public static void getAsync(String url, Header[] headers, HttpParams[] params,
            AsyncHandle handle) {
    	
    	// Only spaces are escaped before the URI is parsed, so "a b" becomes "a%20b". Other
    	// illegal characters still fail in HttpGet, and the synchronous get does no such escaping.
    	url = url.replace(" ", "%20");
    	
        HttpUriRequest request = new HttpGet(url);

        if (params != null) {
            for (HttpParams p : params) {
                request.setParams(p);
            }
        }

        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(request, handle);
        mExecutor.execute(asyncHttpRequest);
    }

    public static void put(String url, Header[] headers, AsyncHandle handle) {
        put(url, handle, headers, null);
    }

    public static void put(String url, AsyncHandle handle, NameValuePair... params) {
        put(url, handle, null, params);
    }

    /**
     * put(url, handle) resolves like post(url, handle) and ends in a PUT with no headers and no
     * body.
     */
    public static void put(String url, AsyncHandle handle) {
        put(url, null, handle);
    }

    public static void putAsync(String url, Header[] headers, AsyncHandle handle) {
        putAsync(url, handle, headers, null);
    }

    public static void putAsync(String url, AsyncHandle handle, NameValuePair... params) {
        putAsync(url, handle, null, params);
    }

    public static void putAsync(String url, AsyncHandle handle) {
        putAsync(url, null, handle);
    }

    /**
     * Synchronous PUT with an optional url-encoded form body; exceptions while building or running
     * go to onException.
     */
    public static void put(String url, AsyncHandle handle, Header[] headers, NameValuePair[] params) {
        try {
            HttpPut request = new HttpPut(url);
            if (params != null) {
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                for (NameValuePair p : params) {
                    formParams.add(p);
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, CHARSET);
                request.setEntity(entity);
            }
            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header);
                }
            }
            SyncHttpRequest syncHttpRequest = new SyncHttpRequest(request, handle);
            syncHttpRequest.run();
        } catch (Exception e) {
            handle.onException(e);
        }
    }

    /**
     * Entity PUT without a try block, so exceptions reach the caller rather than onException; a
     * null entity sends no body.
     */
    public static void put(String url, Header[] headers, HttpEntity entity, AsyncHandle handle) {
        HttpPut request = new HttpPut(url);
        if (entity != null) {
            request.setEntity(entity);
        }
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        SyncHttpRequest syncHttpRequest = new SyncHttpRequest(request, handle);
        syncHttpRequest.run();
    }

    /**
     * Asynchronous form-body PUT, queued on the executor.
     */
    public static void putAsync(String url, AsyncHandle handle, Header[] headers,
            NameValuePair[] params) {

        try {
            HttpPut request = new HttpPut(url);
            if (params != null) {
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                for (NameValuePair p : params) {
                    formParams.add(p);
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, CHARSET);
                request.setEntity(entity);
            }
            if (headers != null) {
                for (Header header : headers) {
                    request.addHeader(header);
                }
            }
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(request, handle);
            mExecutor.execute(asyncHttpRequest);

        } catch (Exception e) {
            handle.onException(e);
        }
    }

    /**
     * Like the synchronous entity PUT, this has no try block, so a bad URL or a rejected task
     * throws to the caller.
     */
    public static void putAsync(String url, Header[] headers, HttpEntity entity, AsyncHandle handle) {
        HttpPut request = new HttpPut(url);
        if (entity != null) {
            request.setEntity(entity);
        }
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(request, handle);
        mExecutor.execute(asyncHttpRequest);
    }

    public static void delete(String url, AsyncHandle handle) {
        delete(url, null, null, handle);
    }

    public static void delete(String url, HttpParams[] params, AsyncHandle handle) {
        delete(url, null, params, handle);
    }

    public static void deleteAsync(String url, AsyncHandle handle) {
        deleteAsync(url, null, null, handle);
    }

    public static void deleteAsync(String url, HttpParams[] params, AsyncHandle handle) {
        deleteAsync(url, null, params, handle);
    }

    /**
     * Synchronous DELETE, handled like get: only the last HttpParams applies, and exceptions are
     * not routed to onException.
     */
    public static void delete(String url, Header[] headers, HttpParams[] params, AsyncHandle handle) {

        HttpUriRequest request = new HttpDelete(url);

        if (params != null) {
            for (HttpParams p : params) {
                request.setParams(p);
            }
        }

        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        SyncHttpRequest syncHttpRequest = new SyncHttpRequest(request, handle);
        syncHttpRequest.run();
    }

    /**
     * Asynchronous DELETE; unlike getAsync, it does not escape spaces in the URL.
     */
    public static void deleteAsync(String url, Header[] headers, HttpParams[] params,
            AsyncHandle handle) {

        HttpUriRequest request = new HttpDelete(url);

        if (params != null) {
            for (HttpParams p : params) {
                request.setParams(p);
            }
        }
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(request, handle);
        mExecutor.execute(asyncHttpRequest);
    }

    /**
     * Shuts down the cached client's connection manager but keeps the client cached, so later
     * requests reuse it until clear builds a new one. If no client exists yet, one is created
     * first.
     */
    public static void shutdown() {
        getHttpClient().getConnectionManager().shutdown();
    }

    public static void closeExpiredConnections() {
        getHttpClient().getConnectionManager().closeExpiredConnections();
    }

    /**
     * Closes pooled connections idle longer than idletime in tunit, for example 30 and SECONDS; it
     * creates the client first if none exists.
     */
    public static void closeIdleConnections(long idletime, TimeUnit tunit) {
        getHttpClient().getConnectionManager().closeIdleConnections(idletime, tunit);
    }

}
