// Stand-in for Play Games Services v1: achievements; steps go nowhere, the UI intent is refused.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    AchievementsClient() {}

    public void setSteps(String achievementId, int numSteps) {}

    public Task<Intent> getAchievementsIntent() { return Games.refused(); }
}
