// Stand-in for Snap Creative Kit: entry point to the sharing API and media factory.
package com.snapchat.kit.sdk;

import android.content.Context;

import com.snapchat.kit.sdk.creative.api.SnapCreativeKitApi;
import com.snapchat.kit.sdk.creative.media.SnapMediaFactory;

public final class SnapCreative {
    private SnapCreative() {}

    public static SnapCreativeKitApi getApi(Context context) { return new SnapCreativeKitApi(context); }

    public static SnapMediaFactory getMediaFactory(Context context) { return new SnapMediaFactory(); }
}
