// Stand-in for ExoPlayer 2.10: progressive media source.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {
    private ExtractorMediaSource() {}

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {}

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) { return this; }

        /**
         * Keeps only the URI, and nothing is loaded or extracted.
         */
        public MediaSource createMediaSource(Uri uri) { return new MediaSource(uri); }
    }
}
