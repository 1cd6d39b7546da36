// Stand-in for ExoPlayer 2.10: a media source, here only its URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public class MediaSource {
    public final Uri uri;

    public MediaSource(Uri uri) { this.uri = uri; }
}
