// Stand-in for the Amplitude Android SDK: keeps the user id and sends nothing.
package com.amplitude.api;

import android.content.Context;

public class AmplitudeClient {
    private String userId;

    AmplitudeClient() {}

    public AmplitudeClient initialize(Context context, String apiKey) { return this; }

    public AmplitudeClient trackSessionEvents(boolean trackingSessionEvents) { return this; }

    public AmplitudeClient enableCoppaControl() { return this; }

    /**
     * Empty here: nothing is queued or uploaded, unlike the SDK.
     */
    public void logEvent(String eventType) {}

    public String getUserId() { return userId; }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void clearUserProperties() {}

    public void regenerateDeviceId() {}

    public void identify(Identify identify) {}
}
