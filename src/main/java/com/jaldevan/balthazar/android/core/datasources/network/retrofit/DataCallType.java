/*
 * Lists the kinds of data calls, each tied to a suffix used to build a shared-preferences key.
 */
package com.jaldevan.balthazar.android.core.datasources.network.retrofit;

public enum DataCallType {
    PROFILING_FORM("profilingForm"),
    CATEGORIES("categories"),
    POSTS("posts"),
    QUIZZES("quizzes"),
    MEDIAS("medias"),
    QUESTIONS("questions"),
    PROGRESSION("progressions"),
    FAVORITE("favorite"),
    SPONSORS("sponsors"),
    SPONSOR("sponsor"),
    EVENTS("events"),
    APPS_CATALOG("catalogapps");

    private final String sharedPrefsKey;

    DataCallType(String sharedPrefsKey){
        this.sharedPrefsKey = sharedPrefsKey;
    }

    /**
     * Prefixes the stored suffix, so POSTS yields "md5json_posts" and PROGRESSION yields
     * "md5json_progressions".
     */
    public String sharedPrefsKey() {
        return "md5json_"+ sharedPrefsKey;
    }

}
