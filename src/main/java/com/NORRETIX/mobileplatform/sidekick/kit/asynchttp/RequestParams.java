package com.NORRETIX.mobileplatform.sidekick.kit.asynchttp;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters of a GET request, kept in the order they were put.
 */
public class RequestParams {
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    public void put(String key, String value) {
        params.add(new BasicNameValuePair(key, value));
    }

    String getParamString() {
        return URLEncodedUtils.format(params, "UTF-8");
    }
}
