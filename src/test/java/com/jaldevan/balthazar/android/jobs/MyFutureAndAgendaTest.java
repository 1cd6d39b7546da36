/*
 * Signs in, opens two partner screens by deeplink and follows a tap from each list to its detail
 * screen. The my-future box leads to a partner page that must show SCHOOL, and the agenda leads to
 * an event page that must mention Lyon. The @After step logs out through the login datasource and
 * settles, so no session carries into the next test.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity;
import com.jaldevan.balthazar.android.ui.main.events.details.EventActivity;
import com.jaldevan.balthazar.android.ui.main.partners.details.SponsorInfoDetailsPagerActivity;
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureBoxActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 24 and 26: my future's partner boxes and the events agenda, each opened by its link. */
@RunWith(RobolectricTestRunner.class)
public class MyFutureAndAgendaTest {

    /**
     * Partner name the sponsor page must show after the "prepa" entry is tapped in the box.
     */
    private static final String SCHOOL = "École des métiers publics";

    @After
    public void signOut() throws Exception {
        DatasourceFactory.loginDatasource(RuntimeEnvironment.getApplication()).logout();
        AppDriver.settle();
    }

    @Test
    public void myFutureBoxListsPartnersAndOpensOne() throws Exception {
        AppDriver.signedIn("future-24@example.org");
        Activity box = AppDriver.openDeeplink("balthazar://app/myfuturebox/box_shelf");
        assertEquals(MyFutureBoxActivity.class, box.getClass());
        assertTrue(AppDriver.visibleTexts(box).contains("Nos partenaires"));
        // The box screen keeps its agenda button hidden.
        assertEquals(View.GONE, box.findViewById(R.id.btn_agenda).getVisibility());

        // Taps by visible text anywhere in the window, then settles so the started activity can be
        // picked up.
        AppDriver.tap(box.getWindow().getDecorView(), "prepa");
        AppDriver.settle();
        Activity sponsor = AppDriver.followStartedActivities();
        assertEquals(SponsorInfoDetailsPagerActivity.class, sponsor.getClass());
        assertTrue(AppDriver.visibleTexts(sponsor).contains(SCHOOL));
    }

    @Test
    public void agendaListsEventsAndOpensOne() throws Exception {
        AppDriver.signedIn("agenda-26@example.org");
        Activity agenda = AppDriver.openDeeplink("balthazar://app/agenda");
        assertEquals(SimpleFragmentActivity.class, agenda.getClass());
        assertTrue(AppDriver.visibleTexts(agenda).contains("Salon des concours"));

        AppDriver.tap(agenda.getWindow().getDecorView(), "Salon des concours");
        AppDriver.settle();
        Activity event = AppDriver.followStartedActivities();
        assertEquals(EventActivity.class, event.getClass());
        // The texts are joined with toString so "Lyon" matches inside a longer text, not only as a
        // whole entry.
        assertTrue(AppDriver.visibleTexts(event).toString().contains("Lyon"));
    }
}
