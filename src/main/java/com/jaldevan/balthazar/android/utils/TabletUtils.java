package com.jaldevan.balthazar.android.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.jaldevan.balthazar.android.R;

/**
 * Tablet layouts are chosen from the tablet_mode resource, which is true in the large-screen
 * resource folders.
 */
public final class TabletUtils {

    private TabletUtils() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.tablet_mode);
    }

    /**
     * Phones stay in portrait; tablets follow the device.
     */
    public static int getRequestedOrientation(Context context) {
        // UNSPECIFIED lets the system choose, so tablets rotate with the device.
        return isTablet(context) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getDefaultGridSpanCount(boolean isTablet) {
        // Columns per row: grids get 4 on tablets and 2 on phones, lists 2 and 1.
        return isTablet ? 4 : 2;
    }

    public static int getDefaultListSpanCount(boolean isTablet) {
        return isTablet ? 2 : 1;
    }
}
