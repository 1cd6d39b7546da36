// Stand-in for the Amplitude Android SDK: one shared client.
package com.amplitude.api;

public class Amplitude {
    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    public static AmplitudeClient getInstance() { return INSTANCE; }
}
