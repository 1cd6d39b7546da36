// Stand-in for Play Games Services v1: the current player is never available.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    PlayersClient() {}

    public Task<Player> getCurrentPlayer() { return Games.refused(); }
}
