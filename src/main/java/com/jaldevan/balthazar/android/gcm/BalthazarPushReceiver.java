package com.jaldevan.balthazar.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push broadcasts and hands each one to BalthazarPushService, which decides whether a
 * notification is shown.
 */
public class BalthazarPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The work is queued instead of done here, as onReceive must return quickly.
        BalthazarPushService.enqueueWork(context, intent);
    }
}
