// Stand-in for the push-message service's instance id (GAPS.md §3): one random id per process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike the SDK's before registration completes.
     */
    public String getToken() {
        return token;
    }
}
