// Stand-in for ExoPlayer 2.10: HLS media source.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource {
    private HlsMediaSource() {}

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {}

        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) { return this; }

        /**
         * Keeps only the URI, and no playlist is fetched.
         */
        public MediaSource createMediaSource(Uri uri) { return new MediaSource(uri); }
    }
}
