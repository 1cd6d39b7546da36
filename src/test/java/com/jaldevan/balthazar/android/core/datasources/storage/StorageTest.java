/*
 * Checks local storage after a real sign-in. It covers a chapter's check state stored and then
 * replaced, a favorite added then removed with the removal queued for sync, and static categories
 * kept apart by library book. It also checks that the stored user file does not hold the refresh
 * token as plain text. signIn registers and logs in a separate address per test, so the tests
 * share no user. categories builds backend-shaped JSON and runs it through the app's category
 * mapper before storing it.
 */
package com.jaldevan.balthazar.android.core.datasources.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory;
import com.jaldevan.balthazar.android.core.datasources.network.mappers.ApiCategoryMapper;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.core.model.content.favorite.FavoriteToSynchronize;
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgressionStatus;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8, 10, 21, 5: progressions and favorites through RealmManager, static content through DBContentManager, the encrypted refresh token. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void chapterProgressionIsReadBackReplacedOnUpdateAndSent() throws Exception {
        Application app = signIn("storage-progress@example.org");
        IContentProgressionManager progressions = DatasourceFactory.contentProgressionManager(app);
        Category chapter = new Category("cat_french_1", "Les accords", ContentType.CHAPTER);

        // Setting CHECKED and then UNCHECKED on the same chapter must leave one progression record
        // holding the later state.
        progressions.setNewChapterCheckState(chapter, ChapterCheckProgressionStatus.CHECKED);
        assertEquals(ChapterCheckProgressionStatus.CHECKED, progressions.getChapterCheckProgression(chapter).status());
        // Settles between the two writes so the first one is processed before it is replaced.
        AppDriver.settle();
        progressions.setNewChapterCheckState(chapter, ChapterCheckProgressionStatus.UNCHECKED);
        assertEquals(ChapterCheckProgressionStatus.UNCHECKED, progressions.getChapterCheckProgression(chapter).status());

        IDynamicContentManager dynamic = DatasourceFactory.getDynamicContentManager(app);
        // Exactly one progression for the chapter context shows that the update replaced the first
        // record instead of adding a second.
        assertEquals(1, dynamic.getProgressionForContext(new ContentChild(chapter)).size());
        // Polls until the pending sync queue is empty, showing the progression was sent.
        assertTrue(AppDriver.await(() -> dynamic.getProgressionToSynchronizeList().isEmpty()));
    }

    @Test
    public void favoriteIsAddedThenRemovedAndTheRemovalQueued() throws Exception {
        Application app = signIn("storage-favorite@example.org");
        IMemberSyncedDataSource favorites = DatasourceFactory.getMemberSyncedDataSource(app);
        Category chapter = new Category("cat_french_2", "La ponctuation", ContentType.CHAPTER);

        favorites.addFavorite(Favorite.create(null, chapter.id(), "chapter"));
        assertTrue(favorites.isFavorite(chapter));
        assertEquals(chapter.id(), favorites.getFavoriteList().get(0).contextId());

        // The removal uses a new Favorite with the same context id and type, not the instance that
        // was added.
        favorites.removeFavorite(Favorite.create(null, chapter.id(), "chapter"));
        assertFalse(favorites.isFavorite(chapter));
        assertTrue(favorites.getFavoriteList().isEmpty());
        List<FavoriteToSynchronize> pending = DatasourceFactory.getDynamicContentManager(app).getFavoriteToSynchronizeList();
        // After an add and a remove, the queue holds one entry, and that entry is flagged for
        // deletion.
        assertEquals(1, pending.size());
        assertTrue(pending.get(0).getDelete());
    }

    @Test
    public void categoriesAreStoredPerLibraryBookAndReplacedOrDeletedByBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStaticContentManager database = DatasourceFactory.getDatabaseContentManager(app);
        // Each book gets a discipline named book plus -d; lb-one has ch-1 and ch-2, and lb-two has
        // ch-3.
        database.storeCategoryList(categories("lb-one", "ch-1", "ch-2"), "lb-one", false);
        database.storeCategoryList(categories("lb-two", "ch-3"), "lb-two", false);
        assertEquals(List.of("ch-1", "ch-2"), ids(database.getCategoryChaptersForDiscipline(database.getCategory("lb-one-d", "lb-one"), false)));

        // Storing lb-one again with only ch-2 replaces that book's set: ch-1 is gone, while ch-3
        // of lb-two is untouched.
        database.storeCategoryList(categories("lb-one", "ch-2"), "lb-one", false);
        assertEquals(List.of("ch-2"), ids(database.getCategoryChaptersForDiscipline(database.getCategory("lb-one-d", "lb-one"), false)));
        assertNull(database.getCategory("ch-1", "lb-one"));
        assertEquals("Chapitre ch-3", database.getCategory("ch-3", "lb-two").getTitle());

        // Deleting lb-two removes only that book's categories.
        database.deleteLibraryBookContent("lb-two");
        assertNull(database.getCategory("ch-3", "lb-two"));
        assertNotNull(database.getCategory("ch-2", "lb-one"));
    }

    @Test
    public void refreshTokenSurvivesTheFileRoundTripEncrypted() throws Exception {
        Application app = signIn("storage-token@example.org");
        // The token comes from the sign-in response for this test's own user.
        String refreshToken = DatasourceFactory.getUserSessionManager(app).getLoggedUser().refreshToken();
        assertNotNull(refreshToken);

        User stored = DatasourceFactory.getFileContentStorage(app).readLoggedUser();
        assertEquals(refreshToken, stored.refreshToken());
        // Reads the raw user file, found next to the bundle directory under the USER storage
        // model's file name.
        String file = new String(Files.readAllBytes(new File(DatasourceFactory.getFileContentStorage(app).getBundleDir().getParentFile(), FileContentStorageModel.USER.storageFileName()).toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("storage-token@example.org"));
        // The email appears as plain text but the refresh token does not, even though
        // readLoggedUser returned it intact, so the token is transformed on write and restored on
        // read.
        assertFalse(file.contains(refreshToken));
    }

    private static Application signIn(String email) throws Exception {
        // Registers first so the sign-in below has an account; every caller uses the same
        // password.
        AppDriver.register(email, "secret-123");
        Application app = RuntimeEnvironment.getApplication();
        UserSessionManager session = DatasourceFactory.getUserSessionManager(app);
        DatasourceFactory.loginDatasource(app).loginWithEmail(email, "secret-123");
        // Waits until the session holds this exact email, not just any signed-in user.
        assertTrue(AppDriver.await(() -> session.isLoggedIn() && email.equals(session.getLoggedUser().email())));
        AppDriver.settle();
        return app;
    }

    /** A discipline "<book>-d" with the given chapters, shaped as the backend sends them. */
    private static List<Category> categories(String book, String... chapters) {
        // Builds one JSON array: the discipline comes first with each chapter as a child
        // reference, then one chapter object per name pointing back to the discipline. For
        // example, lb-two with ch-3 gives lb-two-d with child ch-3, plus a chapter ch-3 titled
        // Chapitre ch-3.
        StringBuilder json = new StringBuilder("[{\"id\":\"" + book + "-d\",\"appId\":\"" + book + "\",\"title\":\"Discipline\",\"contentType\":\"discipline\",\"children\":[");
        for (int i = 0; i < chapters.length; i++) {
            // A comma goes only before the second and later children, so the array stays valid;
            // with no chapters, the children list is empty.
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(chapters[i]).append("\",\"type\":\"category\"}");
        }
        json.append("]}");
        for (String chapter : chapters) {
            json.append(",{\"id\":\"").append(chapter).append("\",\"appId\":\"").append(book).append("\",\"title\":\"Chapitre ").append(chapter)
                    .append("\",\"contentType\":\"chapter\",\"categories\":[{\"id\":\"").append(book).append("-d\",\"type\":\"category\"}]}");
        }
        List<Category> list = new ArrayList<>();
        // The closing bracket of the outer array is added here, and each parsed entry is mapped to
        // a Category by ApiCategoryMapper.
        for (ApiCategory api : new Gson().fromJson(json + "]", ApiCategory[].class)) {
            list.add(new ApiCategoryMapper().map(api));
        }
        return list;
    }

    /**
     * Keeps the order of the given list, so the assertions also check chapter order.
     */
    private static List<String> ids(List<Category> categories) {
        List<String> ids = new ArrayList<>();
        categories.forEach(category -> ids.add(category.id()));
        return ids;
    }
}
