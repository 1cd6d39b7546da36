// Stand-in for Google Mobile Ads (play-services-ads 20+): Ad Manager request; its targeting goes
// nowhere, as no ad is ever requested here.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import java.util.List;

public class AdManagerAdRequest extends AdRequest {
    public static class Builder {
        public Builder addCustomTargeting(String key, String value) { return this; }

        public Builder addCustomTargeting(String key, List<String> values) { return this; }

        public AdManagerAdRequest build() { return new AdManagerAdRequest(); }
    }
}
