// Stand-in for ExoPlayer 2.10: bandwidth meter.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultBandwidthMeter {
    private DefaultBandwidthMeter() {}

    public static final class Builder {
        public Builder(Context context) {}

        /**
         * Measures nothing, and no transfer reports to it.
         */
        public DefaultBandwidthMeter build() { return new DefaultBandwidthMeter(); }
    }
}
