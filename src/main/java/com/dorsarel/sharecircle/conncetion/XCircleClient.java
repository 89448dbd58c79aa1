/*
 * Sends the app's HTTP requests through HttpClientManager and puts BASE_URL in front of relative
 * paths. Every public method first calls isAvailable(). When that fails, no request is made and
 * the handle's onException gets a NetWorkUnAvailableException. Most methods attach the Cookie
 * header from toSingleHeaders, which reads the stored cookie again on each call. The getAsync
 * overloads, getAsyncWithFullURL and postAsyncWithOutToken send no headers. The map-taking GET and
 * DELETE variants add an encoded query string to the path before sending.
 */
package com.dorsarel.sharecircle.conncetion;

import com.briralix.fleetadsdk.BaseApplication;
import com.briralix.fleetadsdk.connection.NetWorkInfo;
import com.briralix.fleetadsdk.connection.http.AsyncHandle;
import com.briralix.fleetadsdk.connection.http.HttpClientManager;
import com.briralix.fleetadsdk.connection.http.JSONObjectAsyncHandle;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.XCircleApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.params.HttpParams;

public class XCircleClient {
	/**
	 * Read once from the sharecircle.api.url system property when the class loads. Paths are
	 * appended with no separator, so each path must bring its own leading slash.
	 */
	public final static String BASE_URL = System.getProperty("sharecircle.api.url", "https://api.app-service.example");

	
	public final static String SHARE_BASE_URL = "";
	public final static String BASE_IMAGE_URL = "";
	
	public final static String BASE_SHARE_URL = "http://www.app-service.example/";
	public final static String BASE_DOWNLOAD_URL = "http://www.app-service.example/";
	
	/** Post Method
	 */
	
	public static void postAsync(String url, JSONObjectAsyncHandle handle,
			NameValuePair... nameValuePairArray) {
		// Sends the same request as the varargs postAsyncWithToken, including the cookie header
		// when one is stored.
		if (isAvailable()) {
			HttpClientManager.postAsync(BASE_URL + url, handle,
					toSingleHeaders(), nameValuePairArray);
		} else {
			// Called directly before this method returns, not through HttpClientManager.
			handle.onException(new NetWorkUnAvailableException());
		}
	}
	
	public static void postAsyncWithOutToken(String url, JSONObjectAsyncHandle handle,
			NameValuePair... nameValuePairArray) {
		if (isAvailable()) {
			// Null headers mean no Cookie is sent even when one is stored.
			HttpClientManager.postAsync(BASE_URL + url, handle,null,
					nameValuePairArray);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}

	public static void postAsyncWithToken(String url, JSONObjectAsyncHandle handle,
			NameValuePair... nameValuePairArray) {
		if (isAvailable()) {
			HttpClientManager.postAsync(BASE_URL + url, handle,
					toSingleHeaders(), nameValuePairArray);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}
	
	public static void postAsyncWithTokenWithJsonBody(String url, String jsonBody, JSONObjectAsyncHandle handle) {
		if (isAvailable()) {
			HttpClientManager.postAsyncWithJsonBody(BASE_URL + url, handle,
					toSingleHeaders(), jsonBody);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}
	
	
	public static void postAsync(String url, JSONObjectAsyncHandle handle,
			List<NameValuePair> nameValuePairList) {
		// The array is sized to the list so toArray fills it in place. A null list throws here,
		// before the network check.
		NameValuePair[] nameValuePairArray = new NameValuePair[nameValuePairList
				.size()];
		if (isAvailable()) {
			HttpClientManager.postAsync(BASE_URL + url, handle,
					toSingleHeaders(), nameValuePairList
							.toArray(nameValuePairArray));
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}

	public static void postAsyncWithToken(String url,
			JSONObjectAsyncHandle handle, List<NameValuePair> nameValuePairList) {
		NameValuePair[] nameValuePairArray = new NameValuePair[nameValuePairList
				.size()];
		if (isAvailable()) {
			HttpClientManager.postAsync(BASE_URL + url, handle,
					toSingleHeaders(), nameValuePairList
							.toArray(nameValuePairArray));
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}

	/**
	 * Passes no parameters, only the cookie header when one is present.
	 */
	public static void postAsync(String url, JSONObjectAsyncHandle handle) {
		if (isAvailable()) {
			HttpClientManager.postAsync(BASE_URL + url, toSingleHeaders(),
					handle);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}

	/** Get Method
	 */

	public static void getAsync(String url, AsyncHandle handle) {
		if (isAvailable()) {
			// No headers are passed, so the stored cookie is not sent.
			HttpClientManager.getAsync(BASE_URL + url, handle);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}

	}
	
	public static void getAsyncWithFullURL(String url, AsyncHandle handle) {
		if (isAvailable()) {
			// The url is used as given, without BASE_URL, so it must be a complete address.
			HttpClientManager.getAsync(url, handle);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}

	}
	
	public static void getAsyncWithToken(String url, JSONObjectAsyncHandle handle) {
		if (isAvailable()) {
			// Null fills the HttpParams slot, so only the cookie header goes with the request.
			HttpClientManager.getAsync(BASE_URL + url, toSingleHeaders(),null,
					handle);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}

	}
	
	public static void getAsyncWithToken(String url, HttpParams[] param,JSONObjectAsyncHandle httpHandle) {
		if (isAvailable()) {
			HttpClientManager.getAsync(BASE_URL + url, toSingleHeaders(), param,
					httpHandle);
		} else {
			httpHandle.onException(new NetWorkUnAvailableException());
		}

	}
	
	public static void getAsync(String url,  Map<String, String> mapParams, final AsyncHandle handle) {
		if (isAvailable()) {
			// An empty map leaves the path unchanged and adds no '?'.
			if (mapParams.size() > 0) {
				url += "?";
			}
			for (Map.Entry<String, String> entry : mapParams.entrySet()) {
				// Only values are URL-encoded, using the platform default charset. Keys are
				// appended as given, and pairs follow the map's iteration order.
				url += entry.getKey() + "=" + URLEncoder.encode(entry.getValue())+ "&";
			}
			// Drops the trailing '&'. With {page=2, q=a b} iterated in that order, /list becomes
			// /list?page=2&q=a+b& and then /list?page=2&q=a+b.
			url = mapParams.size() > 0 ? url.substring(0,url.length() - 1) : url;
			HttpClientManager.getAsync(BASE_URL + url,null,handle);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}
	
	
	/**
	 * Builds the query string the same way as the map-taking getAsync, but sends the cookie
	 * header.
	 */
	public static void getAsyncWithToken(String url, Map<String, String> mapParams, final JSONObjectAsyncHandle handle) {
		if (isAvailable()) {
			if (mapParams.size() > 0) {
				url += "?";
			}
			for (Map.Entry<String, String> entry : mapParams.entrySet()) {
				url += entry.getKey() + "=" + URLEncoder.encode(entry.getValue())+ "&";
			}
			url = mapParams.size() > 0 ? url.substring(0,url.length() - 1) : url;
			HttpClientManager.getAsync(BASE_URL + url, toSingleHeaders(),null,handle);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}
	
	/** File方法
	 */
	public static void postFileWithToken(String url, HttpEntity httpEntity,
			JSONObjectAsyncHandle jsonHandler) {
		if (isAvailable()) {
			HttpClientManager.postAsync(BASE_URL + url, toSingleHeaders(),
					httpEntity, jsonHandler);
		} else {
			jsonHandler.onException(new NetWorkUnAvailableException());
		}
	}
	
	public static void postFileWithTokenSync(String url, HttpEntity httpEntity,
			JSONObjectAsyncHandle jsonHandler) {
		if (isAvailable()) {
			// Goes through HttpClientManager.post instead of postAsync; otherwise it matches
			// postFileWithToken.
			HttpClientManager.post(BASE_URL + url, toSingleHeaders(), httpEntity, jsonHandler);
		} else {
			jsonHandler.onException(new NetWorkUnAvailableException());
		}
	}
	
	
	/** delete 方法
	 */
	public static void deleteAsyncWithToken(String url, JSONObjectAsyncHandle jsonHandler) {
		if (isAvailable()) {
			HttpClientManager.deleteAsync(BASE_URL + url, toSingleHeaders(), null, jsonHandler);
		} else {
			jsonHandler.onException(new NetWorkUnAvailableException());
		}
	}
	
	/**
	 * Same query-string building as getAsyncWithToken, sent as a DELETE with the cookie header.
	 */
	public static void deleteAsyncWithToken(String url, Map<String, String> mapParams, final JSONObjectAsyncHandle handle) {
		if (isAvailable()) {
			if (mapParams.size() > 0) {
				url += "?";
			}
			for (Map.Entry<String, String> entry : mapParams.entrySet()) {
				url += entry.getKey() + "=" + URLEncoder.encode(entry.getValue())+ "&";
			}
			url = mapParams.size() > 0 ? url.substring(0,url.length() - 1) : url;
			HttpClientManager.deleteAsync(BASE_URL + url, toSingleHeaders(), null,handle);
		} else {
			handle.onException(new NetWorkUnAvailableException());
		}
	}

	/**
	 * Before returning false, this calls BaseApplication.stopWaitingDialog and shows a toast
	 * asking the user to turn on the network. Every request method that fails this check therefore
	 * does both.
	 */
	private static boolean isAvailable() {
		if (!NetWorkInfo.isAvailable()) {
			BaseApplication.stopWaitingDialog(BaseApplication.getContext());
			ToastUtil.showMessage("请先打开网络连接");
			return false;
		}
		return true;
	}
	
	/**
	 * Returns an empty array, never null, when no cookie is stored. Otherwise it returns one
	 * header, Cookie: XCIRCLE_TOKEN=<cookie>.
	 */
	private static Header[] toSingleHeaders() {
		List<Header> headerList = new ArrayList<Header>();

		if (!StrUtils.isEmpty(XCircleApplication.getCookie())) {
			headerList.add(toHeader("Cookie", "XCIRCLE_TOKEN="+ XCircleApplication.getCookie()));
		}

		Header[] headerArray = new Header[headerList.size()];
		return headerList.toArray(headerArray);
	}
	
	/**
	 * Header that carries only the given name and value; getElements returns null instead of
	 * parsing the value.
	 */
	private static Header toHeader(final String key, final String value) {
		return new Header() {
			
			@Override
			public String getValue() {
				return value;
			}
			
			@Override
			public String getName() {
				return key;
			}
			
			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}
		};
	}

}
