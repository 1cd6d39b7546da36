// Stand-in for the Batch SDK 1.x: the payload of a received push, read from the bundle extra
// "com.batch.payload" (custom keys, plus "deeplink").
package com.batch.android;

import android.content.Intent;
import android.os.Bundle;

public class BatchPushPayload {
    static final String EXTRA_PAYLOAD = "com.batch.payload";

    private final Bundle bundle;

    private BatchPushPayload(Bundle bundle) { this.bundle = bundle; }

    public static BatchPushPayload payloadFromReceiverIntent(Intent intent) throws ParsingException {
        Bundle bundle = intent == null ? null : intent.getBundleExtra(EXTRA_PAYLOAD);
        if (bundle == null) {
            throw new ParsingException("No Batch payload in intent");
        }
        return new BatchPushPayload(bundle);
    }

    public Bundle getPushBundle() { return bundle; }

    public boolean hasDeeplink() { return bundle.getString("deeplink") != null; }

    public String getDeeplink() { return bundle.getString("deeplink"); }

    public static class ParsingException extends Exception {
        public ParsingException(String message) { super(message); }
    }
}
