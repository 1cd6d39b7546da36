// Stand-in for ExoPlayer 2.10: data sources are never opened here.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
