// Stand-in for Google Mobile Ads (play-services-ads 20+): native ad options.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) { return this; }

        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
