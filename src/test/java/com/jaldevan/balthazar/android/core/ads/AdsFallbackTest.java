/*
 * Checks under Robolectric that a signed-in MainActivity asking for an interstitial, with none
 * loaded, starts no InterstitialAdActivity and stays open. It also checks that an
 * InterstitialAdActivity opened directly finishes on its own. AppDriver signs in and drains queued
 * work between the steps.
 */
package com.jaldevan.balthazar.android.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.ads.interstitial.InterstitialAdActivity;
import com.jaldevan.balthazar.android.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 30: with no ad served (ads stand-in: no fill), the main screen opens no interstitial and the interstitial screen closes itself. */
@RunWith(RobolectricTestRunner.class)
public class AdsFallbackTest {

    @Test
    public void noAdServedKeepsTheUserOnTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppDriver.signedIn("ads-fallback@example.org");
        assertEquals(MainActivity.class, main.getClass());
        // Ads must be enabled for this user, otherwise the missing interstitial below would prove
        // nothing about the no-ad path.
        AdsManager adsManager = AdsManager.getInstance(app, DatasourceFactory.getUserSessionManager(app));
        assertTrue(adsManager.isAdsEnabled());

        ((MainActivity) main).loadInterstitial();
        AppDriver.settle();
        // Drains every activity start Robolectric recorded; an intent with no component yields
        // null, which never equals the interstitial class name.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(InterstitialAdActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        assertNull(adsManager.getInterstitialAd());
        assertTrue(!main.isFinishing());

        // The screen is built from the app's own starting intent, so its setup runs with no ad
        // available; await polls until the screen finishes itself.
        Activity interstitial = Robolectric.buildActivity(InterstitialAdActivity.class,
                InterstitialAdActivity.getInterstitialAdStartingIntent(main)).setup().get();
        assertTrue(AppDriver.await(interstitial::isFinishing));
    }
}
