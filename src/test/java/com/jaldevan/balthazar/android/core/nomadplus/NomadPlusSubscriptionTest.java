/*
 * Checks that a signed-in member with no purchase is not subscribed to Nomad Plus. The member
 * stays unsubscribed when checked directly, after restoring purchases, and after opening and
 * leaving the purchase page. The subscription manager comes from DatasourceFactory, and the
 * session must hold a user profile before the subscription checks mean anything.
 */
package com.jaldevan.balthazar.android.core.nomadplus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 29: with the billing stand-in (no purchase), a signed-in member is not subscribed; restoring purchases or leaving the purchase page changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class NomadPlusSubscriptionTest {

    @Test
    public void memberWithoutPurchaseIsNotSubscribed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.app.Activity main = AppDriver.signedIn("nomadplus-unpaid@example.org");
        INomadPlusManager nomadPlus = DatasourceFactory.nomadPlusManager(app);
        // Guard: if the manager were not configured, the false answers below would prove nothing
        // about purchases.
        assertTrue(nomadPlus.isNomadPlusConfigured());
        assertNotNull(DatasourceFactory.getUserSessionManager(app).getLoggedUser().userProfile());

        assertFalse(nomadPlus.isUserSubscribed());
        assertFalse(nomadPlus.isUserSubscribedToProduct(NomadPlusSubscriptionManager.NOMAD_PLUS_PRODUCT_VENDOR_ID));
        nomadPlus.restorePurchases();
        // Restoring runs asynchronously, so the main looper must settle before the state is read
        // again.
        AppDriver.settle();
        assertFalse(nomadPlus.isUserSubscribed());

        // The purchase page the library opens shows the store's page; leaving it buys nothing.
        NomadPlusPurchaseActivity purchase = Robolectric.buildActivity(NomadPlusPurchaseActivity.class,
                NomadPlusPurchaseActivity.Companion.getStartingIntent(main)).setup().get();
        AppDriver.settle();
        // The page is counted as shown only once its fragment with this tag is attached.
        assertNotNull(purchase.getSupportFragmentManager().findFragmentByTag("ply-fragment"));
        purchase.getOnBackPressedDispatcher().onBackPressed();
        // Back press only starts finishing, so the test waits for isFinishing rather than reading
        // it once.
        assertTrue(AppDriver.await(purchase::isFinishing));
        assertFalse(nomadPlus.isUserSubscribed());
    }
}
