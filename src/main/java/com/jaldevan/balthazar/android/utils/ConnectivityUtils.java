/*
 * Checks whether the device has an active network, through the platform ConnectivityManager.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public final class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    /**
     * True when a network is connected (or connecting).
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        // With no connectivity service or no active network, the answer is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
