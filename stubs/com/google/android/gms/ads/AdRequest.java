// Stand-in for Google Mobile Ads (play-services-ads 20+): base ad request; no ad is ever served here.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
}
