// Stand-in for Google Play services' instance id (the service is not rebuilt): it hands out one
// token per sender id and scope for this app instance.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();

    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return tokens.computeIfAbsent(authorizedEntity + "|" + scope,
                key -> authorizedEntity + ":" + UUID.randomUUID());
    }
}
