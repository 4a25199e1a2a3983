/*
 * Sends HTTP requests for the platform through one shared static AsyncHttpClient that carries JSON
 * headers and a timeout. setEndpoint picks the base URL, and each request builds its absolute URL
 * from the current base with ENPURLBuilder. GET puts its parameters in the query string, postJSON
 * sends the request JSON encrypted inside a {"data": ...} wrapper, and putJSON sends the JSON as
 * is. Encoding failures reach the caller's handler through onFailure without any request being
 * made.
 */
package com.NORRETIX.mobileplatform.sidekick.kit;

import com.NORRETIX.mobileplatform.sidekick.common.AESUtil;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.AsyncHttpClient;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.AsyncHttpResponseHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.RequestParams;

import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HTTP;

import org.json.JSONException;
import org.json.JSONObject;

public class ENPHTTPClient {
    /**
     * Starts equal to DEFAULT_ENDPOINT and is replaced only by setEndpoint; it is static, so a
     * change affects every later request.
     */
    private static String BASE_URL = "http://203.0.113.10:4000/";
    /**
     * Created once, when the class loads, and shared by all requests, so headers and timeout set
     * in initializeClient apply everywhere.
     */
    private static AsyncHttpClient client = initializeClient();

    public static final int UNSUBSCRIBED_USER_ERROR_CODE=410;

    public static final String DEFAULT_ENDPOINT = "http://203.0.113.10:4000/";        // dev
    public static final String STAGE_ENDPOINT = "http://203.0.113.20:4000/";          // stage
    public static final String LIVE_ENDPOINT = "http://203.0.113.30:4000/";           // live
    public static final String SERVER_API_VERSION = "v1";

    private static AsyncHttpClient initializeClient() {
        AsyncHttpClient asyncClient = new AsyncHttpClient();
        asyncClient.addHeader("Content-Type", "application/json");
        asyncClient.addHeader("Accept", "application/json");
        // 10 * 1000 gives 10000.
        asyncClient.setTimeout(10 * 1000);

        return asyncClient;
    }

    /**
     * A non-null endpoint always wins. With null, the build type picks the dev, stage or live
     * constant, and any other build type leaves BASE_URL unchanged.
     */
    public static void setEndpoint(String endpoint) {
        if (endpoint != null) {
            BASE_URL = endpoint;
        } else if (BuildConfig.BUILD_TYPE.equals("debug")) {
            BASE_URL = DEFAULT_ENDPOINT;                                // dev
        } else if (BuildConfig.BUILD_TYPE.equals("stage")) {
            BASE_URL = STAGE_ENDPOINT;                                  // stage
        } else if (BuildConfig.BUILD_TYPE.equals("release")) {
            BASE_URL = LIVE_ENDPOINT;                                   // live
        }
    }

    public static String getEndpoint() {
        return BASE_URL;
    }

    /**
     * The query string comes from params through getUrlWithQueryString and is appended to the
     * absolute URL built from BASE_URL at call time.
     */
    public static void get(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpGet request = new HttpGet(AsyncHttpClient.getUrlWithQueryString(getAbsoluteUrl(relativeUrl), params));
        client.get(request, responseHandler);
    }

    /**
     * The JSON text is encrypted with AESUtil and sent as the string value of "data", e.g.
     * {"data":"<ciphertext>"}. A JSONException while wrapping is rethrown as an Error, not sent to
     * the handler.
     */
    public static void postJSON(String relativeUrl, JSONObject requestParams, AsyncHttpResponseHandler responseHandler) {
        String sRequestParams = AESUtil.encrypt(requestParams.toString());

        final JSONObject encodedParams = new JSONObject();
        try {
            encodedParams.put("data", sRequestParams);
        } catch (JSONException e) {
            throw new Error("Error creating JSON params for request: " + e);
        }

        StringEntity sEntity = getJSONString(encodedParams);

        HttpPost request = new HttpPost(getAbsoluteUrl(relativeUrl));

        // A null entity means encoding failed; onFailure then runs at once on the caller's thread
        // and no request is sent.
        if (sEntity == null) {
            responseHandler.onFailure(new Throwable("JSON encoding error"), "JSON encoding error");
        } else {
            request.setEntity(sEntity);
            client.post(request, "application/json", responseHandler);
        }
    }

    /**
     * Unlike postJSON, the body is requestParams as plain JSON, with no encryption and no "data"
     * wrapper.
     */
    public static void putJSON(String relativeUrl, JSONObject requestParams, AsyncHttpResponseHandler responseHandler) {
        StringEntity sEntity = getJSONString(requestParams);

        HttpPut request = new HttpPut(getAbsoluteUrl(relativeUrl));

        if (sEntity == null) {
            responseHandler.onFailure(new Throwable("JSON encoding error"), "JSON encoding error");
        } else {
            request.setEntity(sEntity);
            client.put(request, "application/json", responseHandler);
        }
    }

    /**
     * True only for an HttpResponseException whose status is 400 to 499: 410 gives true, 500 gives
     * false, and any other exception type gives false.
     */
    public static boolean isErrorCodeInFourHundreds(Throwable e) {
        if (e instanceof HttpResponseException) {
            int statusCode = ((HttpResponseException)e).getStatusCode();
            if (statusCode >= 400 && statusCode < 500) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null instead of throwing on any failure; both JSON senders check for null before
     * building the request.
     */
    private static StringEntity getJSONString(JSONObject jsonObject) {
        StringEntity sEntity;
        try {
            sEntity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            sEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            sEntity = null;
        }

        return sEntity;
    }

    /**
     * A new builder is made on each call, so a change to BASE_URL applies from the next request
     * on.
     */
    private static String getAbsoluteUrl(String relativeURL) {
        ENPURLBuilder urlBuilder = new ENPURLBuilder(BASE_URL);
        urlBuilder.appendPathComponent(relativeURL);
        return urlBuilder.build();
    }
}
