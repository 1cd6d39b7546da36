/*
 * Drives sign-up, sign-in and sign-out through the app's login datasource and checks the outcomes
 * it posts on the EventBus. A second test checks that a sign-in through the UI leaves the synced
 * sample content in the local database. Results arrive asynchronously: the Events subscriber
 * collects them, and each await polls for one and consumes it, so the same event is never matched
 * twice. Both tests read the session manager from DatasourceFactory as shared state.
 */
package com.jaldevan.balthazar.android.core.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.core.datasources.events.LoginCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.RegisterUserCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager;
import com.jaldevan.balthazar.android.core.model.content.Category;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 5, 6, 8: sign-up and sign-in through LoginDatasource, and the content sync, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndSynchronizationTest {

    /**
     * Registered on the default EventBus for one test; the copy-on-write list lets delivery
     * threads append while the test thread scans and removes.
     */
    public static class Events {
        final List<Object> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(RegisterUserCompletedEvent event) {
            received.add(event);
        }

        @Subscribe
        public void on(LoginCompletedEvent event) {
            received.add(event);
        }

        <T> T await(Class<T> type) throws InterruptedException {
            // Waits for the first event of the type, then removes exactly that instance, so a
            // later await for the same type needs a new delivery; on timeout the failure message
            // names the type.
            assertTrue("no " + type.getSimpleName(), AppDriver.await(() -> received.stream().anyMatch(type::isInstance)));
            Object event = received.stream().filter(type::isInstance).findFirst().get();
            received.remove(event);
            return type.cast(event);
        }
    }

    @Test
    public void signUpThenSignInWithWrongAndRightPassword() throws Exception {
        AppDriver.backend();
        Application app = RuntimeEnvironment.getApplication();
        ILoginDatasource login = DatasourceFactory.loginDatasource(app);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            Map<String, Object> form = new HashMap<>();
            // A mixed-case address: registration is expected to return it lower-cased, and the
            // later sign-in with different casing must still reach the same account.
            form.put("identifier", "Zoe.Storage@Example.org");
            form.put("password", "secret-123");
            form.put("firstname", "Zoé");
            form.put("lastname", "Martin");
            form.put("cgu", true);
            login.registerNewUser(form);
            RegisterUserCompletedEvent registered = events.await(RegisterUserCompletedEvent.class);
            assertTrue(registered.isSuccessful());
            assertEquals("zoe.storage@example.org", registered.user().email());
            assertTrue(DatasourceFactory.getUserSessionManager(app).isLoggedIn());
            login.logout();
            // Logout clears the session asynchronously, so the check polls instead of asserting
            // once.
            assertTrue(AppDriver.await(() -> !DatasourceFactory.getUserSessionManager(app).isLoggedIn()));

            login.loginWithEmail("zoe.storage@example.org", "wrong-password");
            // A wrong password must report failure and leave no session behind.
            assertFalse(events.await(LoginCompletedEvent.class).isSuccessful());
            assertFalse(DatasourceFactory.getUserSessionManager(app).isLoggedIn());

            login.loginWithEmail("Zoe.Storage@example.org", "secret-123");
            LoginCompletedEvent signedIn = events.await(LoginCompletedEvent.class);
            assertTrue(signedIn.isSuccessful());
            // The same user id shows that the differently cased email reached the account created
            // above; the accented first name shows the text survived storage.
            assertEquals(registered.user().id(), signedIn.user().id());
            assertEquals("Zoé", DatasourceFactory.getUserSessionManager(app).getLoggedUser().firstname());
            login.logout();
            assertTrue(AppDriver.await(() -> !DatasourceFactory.getUserSessionManager(app).isLoggedIn()));
        } finally {
            // Unregistering in finally keeps this subscriber out of later tests that share the
            // default bus, even when an assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void synchronizationStartedBySignInStoresTheSampleContent() throws Exception {
        Activity main = AppDriver.signedIn("storage-sync@example.org");
        // Taps the visible label on the main screen and lets pending work finish before the texts
        // are read.
        AppDriver.tap(main.getWindow().getDecorView(), "Matières");
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(main).contains("Français"));

        IStaticContentManager database = DatasourceFactory.getDatabaseContentManager(main);
        Category french = DatasourceFactory.contentDatasource(main).getCategoryById("cat_french");
        assertNotNull(french);
        assertEquals("Français", french.getTitle());
        // Two chapters for the discipline, a titled post and more than one question for a quiz are
        // read straight from the local store, showing that the sync wrote them.
        assertEquals(2, database.getCategoryChaptersForDiscipline(french, false).size());
        assertEquals("L'accord du participe passé", database.getPost("post_accords").getTitle());
        assertTrue(database.getQuestionsForQuiz("quiz_accords", "lb_admin_a").size() > 1);
    }

}
