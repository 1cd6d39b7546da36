// Stand-in for Snap Creative Kit: a photo snap.
package com.snapchat.kit.sdk.creative.models;

import com.snapchat.kit.sdk.creative.media.SnapPhotoFile;

public class SnapPhotoContent extends SnapContent {
    public final SnapPhotoFile photo;

    public SnapPhotoContent(SnapPhotoFile photo) { this.photo = photo; }
}
