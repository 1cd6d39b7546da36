// Stand-in for Play Games Services v1: a player profile.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getDisplayName();

    Uri getHiResImageUri();
}
