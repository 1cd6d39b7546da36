// Stand-in for ExoPlayer 2.10: default data source factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * Ignores its arguments and creates nothing.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {}

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {}
}
