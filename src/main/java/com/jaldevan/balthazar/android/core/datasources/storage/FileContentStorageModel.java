/*
 * Pairs each kind of locally stored content with a JSON file name and a Class object, both fixed
 * per constant and read back through two accessors. IStaticContentManager.isFileDataExists takes
 * one of these constants to ask whether that content is present.
 */
package com.jaldevan.balthazar.android.core.datasources.storage;

import com.jaldevan.balthazar.android.core.datasources.network.entities.ApiApplicationDescription;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiCategory;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiMedia;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiPost;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuestion;
import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiQuiz;
import com.jaldevan.balthazar.android.core.datasources.network.entities.events.ApiEvent;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBook;
import com.jaldevan.balthazar.android.core.datasources.network.entities.library.ApiLibraryBox;
import com.jaldevan.balthazar.android.core.datasources.network.entities.myfuture.ApiMyFuture;
import com.jaldevan.balthazar.android.core.datasources.network.entities.others.ApiAppConfigurations;
import com.jaldevan.balthazar.android.core.datasources.network.entities.ranking.ApiRanking;
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorInfo;
import com.jaldevan.balthazar.android.core.datasources.network.entities.stats.ApiCoachingObjective;
import com.jaldevan.balthazar.android.core.datasources.storage.files.entities.FileUser;

public enum FileContentStorageModel {

    /**
     * USER and USER_PARENT share the FileUser class and differ only in file name, so the class
     * alone cannot tell the two stored users apart.
     */
    USER("loggedUser.json", FileUser.class),
    USER_PARENT("parentUser.json", FileUser.class),
    /**
     * MEDIA and MEDIA_LIBRARY_BOOK both hold ApiMedia under different files, so it is the chosen
     * constant, not the class, that decides which file name storageFileName returns.
     */
    MEDIA("medias.json", ApiMedia.class),
    CATEGORY("categories.json", ApiCategory.class),
    POST("posts.json", ApiPost.class),
    QUESTION("questions.json", ApiQuestion.class),
    QUIZ("quizzes.json", ApiQuiz.class),
    SPONSOR("sponsors.json", ApiSponsorInfo.class),
    EVENT("events.json", ApiEvent.class),
    APPLICATION_DESCRIPTION("catalogapps.json", ApiApplicationDescription.class),
    APP_CONFIGURATION("appconfiguration.json", ApiAppConfigurations.class),
    COACHING_OBJECTIVES("coachingObjectives.json", ApiCoachingObjective.class),
    LIBRARY("library.json", ApiLibraryBox.class),
    LIBRARY_BOOKS_BY_SCORE("librarybooks_by_score.json", ApiLibraryBook.class),
    MEDIA_LIBRARY_BOOK("media.json", ApiMedia.class),
    RANKING("memberRanking.json", ApiRanking.class),
    MY_FUTURE("myFuture.json", ApiMyFuture.class);

    private final String storageFileName;
    /**
     * Held as a raw Class, so callers receive it without a type parameter and must cast whatever
     * they build from it.
     */
    private final Class jsonStorageClass;

    /**
     * Runs once per constant when the enum is initialised, and both fields are final, so a
     * constant's file name and class cannot change afterwards.
     */
    FileContentStorageModel(String storageFileName, Class jsonStorageClass) {
        this.storageFileName = storageFileName;
        this.jsonStorageClass = jsonStorageClass;
    }

    public String storageFileName() {
        return storageFileName;
    }

    public Class jsonStorageClass() {
        return jsonStorageClass;
    }
}
