// Stand-in for Play Games Services v1: leaderboards; scores go nowhere, the UI intent is refused.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    LeaderboardsClient() {}

    public void submitScore(String leaderboardId, long score) {}

    public Task<Intent> getAllLeaderboardsIntent() { return Games.refused(); }
}
