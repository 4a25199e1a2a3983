/*
 * Every request passes through send, which adds the default headers, takes the instance's client
 * built from the current timeout and queues the call on one static pool shared by all instances.
 * The worker reads the whole body and closes the response before it routes by status: an exception
 * or a status of 300 or more goes to handleFailure, and anything lower goes to handleSuccess.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.asynchttp;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests with cz.msebera's HttpClient on a pool of worker threads and calls the handler on
 * the worker thread that ran the request.
 */
public class AsyncHttpClient {
    /**
     * Daemon threads let the process exit with requests still pending; the cached pool adds
     * threads as needed and reuses idle ones.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final List<Header> headers = new ArrayList<Header>();
    /**
     * Milliseconds, applied as the connect, socket and connection-pool lease timeouts.
     */
    private int timeout = 10 * 1000;
    private CloseableHttpClient httpClient;

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
        // Dropping the client makes the next send build one with the new timeout; requests already
        // holding the old client keep its timeouts.
        httpClient = null;
    }

    public static String getUrlWithQueryString(String url, RequestParams params) {
        if (params == null) {
            return url;
        }
        String query = params.getParamString();
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public void get(HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
        send(request, responseHandler);
    }

    public void post(HttpEntityEnclosingRequestBase request, String contentType, AsyncHttpResponseHandler responseHandler) {
        // setHeader replaces any Content-Type already on the request, and send then skips a
        // default header of the same name.
        request.setHeader("Content-Type", contentType);
        send(request, responseHandler);
    }

    public void put(HttpEntityEnclosingRequestBase request, String contentType, AsyncHttpResponseHandler responseHandler) {
        request.setHeader("Content-Type", contentType);
        send(request, responseHandler);
    }

    private synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(timeout)
                    .setSocketTimeout(timeout)
                    .setConnectionRequestTimeout(timeout)
                    .build();
            httpClient = HttpClientBuilder.create()
                    .setDefaultRequestConfig(config)
                    .setMaxConnPerRoute(20)
                    .setMaxConnTotal(20)
                    .build();
        }
        return httpClient;
    }

    private void send(final HttpUriRequest request, final AsyncHttpResponseHandler responseHandler) {
        for (Header header : headers) {
            // A header set on the request itself wins over a default of the same name.
            if (!request.containsHeader(header.getName())) {
                request.addHeader(header);
            }
        }
        // The client is taken on the caller's thread, so a later setTimeout does not change this
        // request.
        final CloseableHttpClient client = getHttpClient();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String reason;
                String body;
                try {
                    CloseableHttpResponse response = client.execute(request);
                    try {
                        status = response.getStatusLine().getStatusCode();
                        reason = response.getStatusLine().getReasonPhrase();
                        HttpEntity entity = response.getEntity();
                        // The body is read fully before close; UTF-8 applies only when the reply
                        // names no charset, and a reply without an entity gives null.
                        body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    // Connection errors, timeouts and failures while reading the body arrive here
                    // with null content.
                    responseHandler.handleFailure(e, null);
                    return;
                }
                // For example, 200 goes to handleSuccess, while 302 or 404 goes to handleFailure
                // with the status, reason phrase and body.
                if (status >= 300) {
                    responseHandler.handleFailure(new HttpResponseException(status, reason), body);
                    return;
                }
                responseHandler.handleSuccess(body);
            }
        });
    }
}
