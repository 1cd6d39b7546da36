/*
 * Runs the app's networking against a MockWebServer that records every request and answers each
 * path with fixed JSON. The tests check the headers the client sends and that user, profile, quiz,
 * category and progression data come back through the app's mappers. The dispatcher also enforces
 * a member token: a request whose AdamMemberToken differs from validToken gets a 401, and
 * /refresh-token switches validToken to the new token, which lets a test force a refresh. Setup
 * points the app's debug base URL at the server before each test. The result and last helpers turn
 * asynchronous callbacks and the recorded requests into plain assertions.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.BuildConfig;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.MultiProgressionCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.progression.ApiProgressionInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Question;
import com.jaldevan.balthazar.android.core.model.content.Quiz;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils;
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Jobs 5 and 8: the headers the app's Retrofit client sends, and the JSON of user, profile, quizzes, categories and progressions read back through the app's mappers. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitManagerTest {

    /**
     * The sign-in body: its tokens become the first valid pair, tok-1 and ref-1, and the nested
     * member carries the member id and education level read back later.
     */
    private static final String USER = "{\"id\":\"u-1\",\"username\":\"ann\",\"firstname\":\"Ann\",\"lastname\":\"Lee\",\"email\":\"ann@example.org\","
            + "\"birthdate\":\"2001-02-03T10:00:00.000Z\",\"token\":\"tok-1\",\"refreshToken\":\"ref-1\",\"member\":{\"id\":\"m-1\",\"levelOfEducation\":\"terminale\"}}";
    /**
     * The sign-in test expects two profile items from these three; only the last one lacks a name.
     */
    private static final String PROFILE = "[{\"name\":\"firstname\",\"title\":\"Prénom\",\"value\":\"Ann\"},"
            + "{\"name\":\"school\",\"title\":\"École\",\"value\":\"Lycée Hugo\",\"valueId\":\"sch-9\"},{\"title\":\"no name\"}]";
    /**
     * One quiz whose categories, medias, dimensions and questions each hold a single entry, so the
     * mapping test can read index 0 of every list.
     */
    private static final String QUIZZES = "[{\"id\":\"quiz-1\",\"title\":\"Quiz : les accords\",\"contentType\":\"exercise\",\"mixAnswers\":true,\"mixQuestions\":false,"
            + "\"categories\":[{\"id\":\"cat-fr\",\"type\":\"category\"}],\"medias\":[{\"id\":\"med-1\",\"type\":\"media\"}],"
            + "\"dimensions\":[{\"id\":\"dim-1\",\"name\":\"Rigueur\",\"min\":0,\"max\":10}],"
            + "\"questions\":[{\"id\":\"q-1\",\"quizzId\":\"quiz-1\",\"index\":0,\"title\":\"Question 1\",\"content\":\"Elles sont ... hier.\",\"explanation\":\"Avec être.\","
            + "\"allowMultipleResponses\":false,\"choices\":[{\"content\":\"venues\",\"weight\":1},{\"content\":\"venu\",\"weight\":0}]}]}]";
    private static final String CATEGORIES = "[{\"id\":\"cat-fr\",\"appId\":\"lb-a\",\"title\":\"Français\",\"contentType\":\"discipline\","
            + "\"mediaIcon\":\"med-icon\",\"children\":[{\"id\":\"cat-ch-1\",\"type\":\"category\"}],\"categories\":[{\"id\":\"cat_menu\",\"type\":\"category\"}]}]";
    /**
     * Two rows for the same question in the same quiz context that differ only by key; the app is
     * expected to read them as one Progression, and posting it back must reproduce both rows.
     */
    private static final String PROGRESSIONS = "[{\"id\":\"p-1\",\"key\":\"state\",\"value\":\"correct\",\"contentId\":\"q-1\",\"contentModel\":\"question\",\"contentType\":\"question\",\"contextId\":\"quiz-1\",\"contextModel\":\"quiz\",\"appId\":\"lb-a\"},"
            + "{\"id\":\"p-2\",\"key\":\"questionAnswersIndexes\",\"value\":\"0;2\",\"contentId\":\"q-1\",\"contentModel\":\"question\",\"contentType\":\"question\",\"contextId\":\"quiz-1\",\"contextModel\":\"quiz\",\"appId\":\"lb-a\"}]";

    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because the dispatcher appends on server threads while the test thread reads;
     * last copies the list before iterating it.
     */
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the test thread sets it to force a 401, and the dispatcher thread changes
     * it on refresh.
     */
    private volatile String validToken = "tok-1";
    private Application app;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Query strings are stripped, so a path matches the switch whatever parameters the
                // client adds.
                String path = request.getPath().replaceAll("\\?.*", "");
                String token = request.getHeader("AdamMemberToken");
                // Handled before the token check, so the refresh succeeds even while the current
                // token is being rejected.
                if (path.equals("/refresh-token")) {
                    validToken = "tok-2";
                    return json("{\"token\":\"tok-2\",\"refreshToken\":\"ref-2\"}");
                }
                // Requests with no member token, such as sign-in, pass; only a token that is
                // present and wrong is refused.
                if (token != null && !token.equals(validToken)) {
                    return new MockResponse().setResponseCode(401);
                }
                switch (path) {
                    case "/auth/local": return json(USER);
                    case "/profile": return json(PROFILE);
                    case "/quizzes": return json(QUIZZES);
                    case "/categories": return json(CATEGORIES);
                    case "/progressions": return json(PROGRESSIONS);
                    // A limit of 1 makes the batching test send one row per request.
                    case "/appconfigurations": return json("{\"appId\":\"lb-a\",\"multiProgressionLimit\":1}");
                    case "/memberRanking": return json("{\"total\":12}");
                    case "/multi-progressions": return new MockResponse().setResponseCode(200);
                    // Any other path gets an empty JSON array, so other calls the app makes around
                    // sign-in still receive a parseable answer.
                    default: return json("[]");
                }
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The debug settings' base URL takes effect at the next launch, whose start names the app version.
        DebugModeManager.Companion.getInstance(app).setAdamEnvinronmentUrl(server.url("/").toString());
        // The sign-in test reads BuildConfig.VERSION_NAME back from the nomad-app-version header.
        DatasourceFactory.getNetworkManager(app).setApplicationIdAndVersion(BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME, "?", "?");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Returns the most recent request whose path starts with the prefix, because each later match
     * overwrites found. It iterates a copy so the dispatcher can keep adding, and it fails with
     * the full request list when nothing matches.
     */
    private RecordedRequest last(String path) {
        RecordedRequest found = null;
        for (RecordedRequest request : new ArrayList<>(requests)) {
            if (request.getPath().startsWith(path)) {
                found = request;
            }
        }
        assertNotNull("no request to " + path + " in " + requests, found);
        return found;
    }

    /**
     * Turns a callback-style call into a return value: the callback puts either the data or the
     * error into one slot, and the test waits until that slot is filled.
     */
    private <T> T result(java.util.function.Consumer<NetworkCallback<T>> call) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new NetworkCallback<T>() {
            @Override
            public void onSuccess(T data) {
                // A null success is stored as the text null, so the slot still becomes non-null
                // and the wait ends.
                answer.set(data == null ? "null" : data);
            }

            @Override
            public void onError(Error error) {
                // A null error becomes the text error for the same reason, and the next check
                // treats that text as a failure.
                answer.set(error == null ? "error" : error);
            }
        });
        assertTrue("no answer", AppDriver.await(() -> answer.get() != null));
        // Fails with the error in the message when the callback reported one in either form.
        assertTrue("error: " + answer.get(), !(answer.get() instanceof Error) && !"error".equals(answer.get()));
        @SuppressWarnings("unchecked") T data = (T) answer.get();
        return data;
    }

    @Test
    public void signInSendsTheApiKeyThenTheMemberTokenAndRefreshesItOn401() throws Exception {
        UserSessionManager session = DatasourceFactory.getUserSessionManager(app);
        // The posted credentials are expected to carry this address lower-cased.
        DatasourceFactory.loginDatasource(app).loginWithEmail("Ann@Example.org", "secret-123");
        // Waits until the user is stored and the profile was requested, then settles so the
        // profile response is also processed.
        assertTrue(AppDriver.await(() -> session.getLoggedUser() != null && requests.toString().contains("/profile")));
        AppDriver.settle();

        RecordedRequest login = last("/auth/local");
        // Sign-in carries only the API key, since no member token exists yet.
        assertEquals("Basic " + app.getString(R.string.adam_api_token), login.getHeader("Authorization"));
        assertNull(login.getHeader("AdamMemberToken"));
        Map<?, ?> credentials = new Gson().fromJson(login.getBody().readUtf8(), Map.class);
        assertEquals("ann@example.org", credentials.get("email"));
        assertEquals(BuildConfig.VERSION_NAME, login.getHeader("nomad-app-version"));
        // After sign-in, tok-1 from USER is sent on later calls alongside the API key.
        assertEquals("tok-1", last("/profile").getHeader("AdamMemberToken"));
        assertEquals("Basic " + app.getString(R.string.adam_api_token), last("/profile").getHeader("Authorization"));

        User user = session.getLoggedUser();
        assertEquals("u-1", user.id());
        assertEquals("ann@example.org", user.email());
        assertEquals("m-1", user.memberId());
        assertEquals("terminale", user.getLevelOfEducation());
        // These are the epoch milliseconds of the birthdate in USER read with its Z offset, so the
        // timestamp must be parsed as UTC.
        assertEquals(new java.util.Date(981194400000L), user.birthdate());
        assertTrue(AppDriver.await(() -> session.getLoggedUser().userProfile() != null));
        // Two items out of the three in PROFILE.
        assertEquals(2, session.getLoggedUser().userProfile().profileItemList().size());
        assertEquals("Lycée Hugo", UserProfileUtils.getValueForField(session.getLoggedUser(), "school"));
        assertEquals("sch-9", UserProfileUtils.getValueIdForField(session.getLoggedUser(), "school"));

        // The member token expires: the next call gets a new one through /refresh-token and is replayed with it.
        validToken = "expired";
        // Trace: the ranking call sends tok-1, which no longer equals validToken, so it gets a
        // 401. /refresh-token then sets validToken to tok-2, the replay with tok-2 passes, and
        // result receives the ranking body.
        this.<ApiRanking>result(cb -> DatasourceFactory.getNetworkManager(app).getRanking(cb));
        // The refresh must send the stored refresh token, ref-1, from USER.
        assertEquals("ref-1", last("/refresh-token").getHeader("AdamMemberRefreshToken"));
        assertEquals("tok-2", last("/memberRanking").getHeader("AdamMemberToken"));
        // The session now holds the new pair from the refresh response.
        assertEquals("tok-2", session.getLoggedUser().token());
        assertEquals("ref-2", session.getLoggedUser().refreshToken());
        // The new pair is on disk too, where the next launch reads the session from.
        User stored = DatasourceFactory.getFileContentStorage(app).readLoggedUser();
        assertEquals("tok-2", stored.token());
        assertEquals("ref-2", stored.refreshToken());
    }

    @Test
    public void contentAndProgressionsSurviveTheTripThroughTheAppsMappers() throws Exception {
        NetworkManager network = DatasourceFactory.getNetworkManager(app);

        // The fetched quizzes are stored for library book lb-a so the assertions below read them
        // back through the database, not the network entities.
        List<ApiQuiz> apiQuizzes = result(cb -> network.getQuizListSynchro(cb, "lb-a", false, false));
        IStaticContentManager database = DatasourceFactory.getDatabaseContentManager(app);
        database.storeApiQuizList(apiQuizzes, "lb-a", true);
        Quiz quiz = database.getQuiz("quiz-1");
        assertNotNull(quiz);
        assertEquals("Quiz : les accords", quiz.getTitle());
        assertTrue(quiz.getMixAnswers());
        assertEquals("exercise", quiz.getContentType().apiValue());
        assertEquals("cat-fr", quiz.getLinkedParentsList().get(0).getId());
        assertEquals("med-1", quiz.getMediaList().get(0).getId());
        assertEquals("q-1", quiz.getQuestionList().get(0).getId());
        assertEquals("Rigueur", quiz.getDimensionsList().get(0).getName());
        // A delta of 0 because the max of 10 from the JSON must come through exactly.
        assertEquals(10, quiz.getDimensionsList().get(0).getMax(), 0);
        List<Question> questions = database.getQuestionsForQuiz("quiz-1", "lb-a");
        assertEquals(1, questions.size());
        assertEquals("Elles sont ... hier.", questions.get(0).getContent());
        assertEquals("venues", questions.get(0).getChoices().get(0).getContent());
        // Weights 1 and 0 come from the two JSON choices, in their original order.
        assertEquals(1, questions.get(0).getChoices().get(0).getWeight());
        assertEquals(0, questions.get(0).getChoices().get(1).getWeight());

        List<Category> categories = result(cb -> network.getCategoryList(cb, "lb-a", false, false));
        Category category = categories.get(0);
        assertEquals("Français", category.getTitle());
        assertEquals("cat-ch-1", category.getChildList().get(0).getId());

        // The two PROGRESSIONS rows are expected back as a single Progression, since both describe
        // q-1 within quiz-1.
        List<Progression> progressions = result(network::getProgressionList);
        assertEquals(1, progressions.size());
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // Posted before the app configuration is loaded; either callback outcome fills sent, which
        // ends the wait.
        network.postProgressionList(progressions, new MultiProgressionCallback() {
            public void onProgressionBatchSuccess(List<Progression> p) { sent.set(true); }
            public void onProgressionBatchError(List<Progression> p, Error error) { sent.set(false); }
            public void onAllProgressionsProcessed() { }
        });
        assertTrue(AppDriver.await(() -> sent.get() != null));
        assertTrue(sent.get());
        List<Map<String, String>> received = new Gson().fromJson(PROGRESSIONS, new TypeToken<List<Map<String, String>>>() { }.getType());
        List<Map<String, String>> posted = new Gson().fromJson(last("/multi-progressions").getBody().readUtf8(), new TypeToken<List<Map<String, String>>>() { }.getType());
        // Compared as sets of maps, so the order of rows in the posted body does not matter.
        assertEquals(new java.util.HashSet<>(received), new java.util.HashSet<>(posted));

        // The app configuration allows one row per request: each batch that succeeds reports only the row it sent.
        network.onAppConfigurationChanged(result(network::appConfigurations));
        // Each successful batch records the ids of the rows it carried, found by mapping its
        // Progressions back to API rows.
        List<Set<String>> batches = Collections.synchronizedList(new ArrayList<>());
        AtomicReference<Boolean> done = new AtomicReference<>();
        network.postProgressionList(progressions, new MultiProgressionCallback() {
            public void onProgressionBatchSuccess(List<Progression> p) {
                Set<String> ids = new HashSet<>();
                p.forEach(each -> new ApiProgressionInverseMapper().map(each).forEach(row -> ids.add(row.id)));
                batches.add(ids);
            }
            // An error ends the wait with false, which fails the assertion below.
            public void onProgressionBatchError(List<Progression> p, Error error) { done.set(false); }
            public void onAllProgressionsProcessed() { done.set(true); }
        });
        assertTrue(AppDriver.await(() -> done.get() != null));
        assertTrue(done.get());
        // With a limit of 1, the two rows go out in two requests, {p-1} and {p-2}, in either order
        // since a set of sets is compared.
        assertEquals(2, batches.size());
        assertEquals(Set.of(Set.of("p-1"), Set.of("p-2")), new HashSet<>(batches));
    }
}
