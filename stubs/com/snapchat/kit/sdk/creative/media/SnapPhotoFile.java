// Stand-in for Snap Creative Kit: a photo to share.
package com.snapchat.kit.sdk.creative.media;

import java.io.File;

public class SnapPhotoFile {
    public final File file;

    SnapPhotoFile(File file) { this.file = file; }
}
