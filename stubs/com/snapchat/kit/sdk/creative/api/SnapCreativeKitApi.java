// Stand-in for Snap Creative Kit: sending needs the Snapchat app, which is never there, so content
// is dropped.
package com.snapchat.kit.sdk.creative.api;

import android.content.Context;

import com.snapchat.kit.sdk.creative.models.SnapContent;

public class SnapCreativeKitApi {
    public SnapCreativeKitApi(Context context) {}

    public void send(SnapContent content) {}
}
