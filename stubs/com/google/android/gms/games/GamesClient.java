// Stand-in for Play Games Services v1: games popups are never shown.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    GamesClient() {}

    public Task<Void> setViewForPopups(View gamesContentView) { return Games.refused(); }
}
