package com.NORRETIX.mobileplatform.sidekick.kit.asynchttp;

/**
 * Receives the outcome of one AsyncHttpClient request, on the client's worker thread. An HTTP error
 * status arrives as cz.msebera's HttpResponseException.
 */
public class AsyncHttpResponseHandler {

    public void onFailure(Throwable error, String content) {
    }

    /**
     * Called with the body of a reply whose status is below 300.
     */
    protected void handleSuccess(String content) {
    }

    /**
     * Called when the request failed or the reply has an error status; content is its body, or
     * null.
     */
    protected void handleFailure(Throwable error, String content) {
        onFailure(error, content);
    }
}
