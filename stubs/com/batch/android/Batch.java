// Stand-in for the Batch SDK 1.x (push and user data): no push service is reached; activity
// lifecycle calls are accepted and ignored.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class Batch {
    private Batch() {}

    public static void setConfig(Config config) {}

    public static void onStart(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    public static void onNewIntent(Activity activity, Intent intent) {}

    public static final class Push {
        private static final PushChannelsManager CHANNELS = new PushChannelsManager();
        private static boolean manualDisplay;

        public static void setManualDisplay(boolean manualDisplay) { Push.manualDisplay = manualDisplay; }

        public static PushChannelsManager getChannelsManager() { return CHANNELS; }

        /** A push is shown when the app displays pushes itself and the intent carries a payload. */
        public static boolean shouldDisplayPush(Context context, Intent intent) {
            return manualDisplay && intent != null && intent.getExtras() != null;
        }

        /** Copies the push payload onto the intent the notification opens. */
        public static void appendBatchData(Intent pushIntent, Intent targetIntent) {
            if (pushIntent != null && targetIntent != null && pushIntent.hasExtra(BatchPushPayload.EXTRA_PAYLOAD)) {
                targetIntent.putExtra(BatchPushPayload.EXTRA_PAYLOAD, pushIntent.getBundleExtra(BatchPushPayload.EXTRA_PAYLOAD));
            }
        }

        public static void onNotificationDisplayed(Context context, Intent intent) {}
    }

    public static final class User {
        /**
         * A new id on each process start here, while the SDK keeps one per install.
         */
        private static final String INSTALLATION_ID = UUID.randomUUID().toString();

        public static String getInstallationID() { return INSTALLATION_ID; }

        public static BatchUserDataEditor editor() { return new BatchUserDataEditor(); }

        public static void trackEvent(String event) {}
    }

    public static final class PushChannelsManager {
        public void setChannelIdOverride(String channelId) {}
    }
}
