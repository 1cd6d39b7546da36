// Stand-in for Snap Creative Kit: wraps image files as Snap media.
package com.snapchat.kit.sdk.creative.media;

import java.io.File;

public class SnapMediaFactory {
    public SnapPhotoFile getSnapPhotoFromFile(File file) { return new SnapPhotoFile(file); }

    public SnapSticker getSnapStickerFromFile(File file) { return new SnapSticker(file); }
}
