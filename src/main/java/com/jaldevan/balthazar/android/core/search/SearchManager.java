/*
 * Sends a text query to each index the Algolia application lists and hands the parsed hits to a
 * SearchListener. The constructor starts an asynchronous index listing and builds one filter from
 * the user's profile fields and the app id in preferences. search() stores the query, and
 * searchInternal() sends it to all indexes in one multi-query request once indexes are known and
 * nothing is in flight. Only one request is tracked in currentRequest. Each search completion
 * releases it and calls searchInternal() again, so a query stored meanwhile goes next, and only
 * the latest stored query is kept.
 */
package com.jaldevan.balthazar.android.core.search;

import android.text.TextUtils;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.IndexQuery;
import com.algolia.search.saas.Query;
import com.algolia.search.saas.Request;
import com.cloudinary.utils.StringUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class SearchManager {

    /**
     * Once a hit at this position or later in one index's page is accepted, scanning of that index
     * stops.
     */
    private static final int MAX_ITEM_BY_INDEX = 10;
    private static final boolean DEBUG = false;
    private static final String TAG = SearchManager.class.getSimpleName();

    private static final int NB_HITS_PER_PAGE = 20;

    private static String APP_ID = "YOUR_ALGOLIA_APP_ID";
    private static String API_KEY_PROD = "YOUR_ALGOLIA_API_KEY";

    private static final String KEY_FIELD_ID = "id";

    /**
     * Recognised values of a hit's type attribute, matched exactly against apiKey. UNKNOWN covers
     * empty or unmatched strings and causes the hit to be dropped.
     */
    public static enum ALLOWED_TYPE {
        CATEGORY("category"), POST("post"), UNKNOWN("");

        String apiKey;

        ALLOWED_TYPE(String string) {
            apiKey = string;
        }
    }

    /**
     * Recognised values of a hit's contentType attribute; UNKNOWN drops a hit only when its type
     * is POST.
     */
    public static enum ALLOWED_CONTENT_TYPE {
        COURSE("course"), EXERCISE("exercise"), UNKNOWN("");

        String apiKey;

        ALLOWED_CONTENT_TYPE(String string) {
            apiKey = string;
        }
    }

    /**
     * Set by the index listing: it is true only if the listing succeeded and left at least one
     * index. While it is false, searches wait.
     */
    private boolean isInitialized = false;

    /**
     * One accepted hit; indexName names the index whose result page held it, and contentType can
     * be UNKNOWN for category hits.
     */
    public class HitResult {
        public final String id;
        public final ALLOWED_TYPE type;
        public final String indexName;
        public final ALLOWED_CONTENT_TYPE contentType;
        public final String title;

        HitResult(String id, ALLOWED_TYPE type, String indexName, ALLOWED_CONTENT_TYPE contentType, String title) {
            this.id = id;
            this.type = type;
            this.indexName = indexName;
            this.contentType = contentType;
            this.title = title;
        }
    }

    /**
     * Called with the hits of one finished search, or with null when the request failed.
     */
    public interface SearchListener {
        void onHitReceived(List<HitResult> results);
    }

    private final Client algoliaClient;
    private final List<Index> indexes;

    private SearchListener listener;

    private Request currentRequest;

    /**
     * Text of the search in flight, kept so pause() can make it pending again.
     */
    private String runningSearch;

    /**
     * Pending query, cleared when sent. A later search() overwrites it, so at most one query
     * waits.
     */
    private String search;
    private String filter;

    private SharedPreferencesUtils preferences;

    public SearchManager(SearchListener listener, SharedPreferencesUtils preferences, final UserProfile userProfile) {
        indexes = new ArrayList<>();
        algoliaClient = new Client(APP_ID, API_KEY_PROD);

        this.listener = listener;
        this.preferences = preferences;

        // The listing finishes later and does not start a search by itself, so an earlier query
        // waits for the next search() or resume().
        setUpIndex();

        // userProfile must be non-null; a null field list leaves only the app id term.
        setUpFilters(userProfile.profileItemList());
    }

    /**
     * Builds filter as the app id term AND an OR of matching profile field terms. Example:
     * levelOfEducation with value id L1, major with list entries m1 and m2, and app id A give
     * (appIds:A) AND (levelOfEducation:L1 OR major:m1 OR major:m2).
     */
    private void setUpFilters(List<UserProfileField> userProfileFields) {
        Map<String, Object> fieldByNames = new HashMap<>();
        List<String> possibleFieldsToSearch = new ArrayList<>();
        possibleFieldsToSearch.add("levelOfEducation");
        possibleFieldsToSearch.add("currentDegree");
        possibleFieldsToSearch.add("major");
        possibleFieldsToSearch.add("branch");
        possibleFieldsToSearch.add("minor");
        possibleFieldsToSearch.add("obtainedDegree");
        possibleFieldsToSearch.add("languageChoice");
        possibleFieldsToSearch.add("optionalTeaching");

        possibleFieldsToSearch.add("specialty");

        if (userProfileFields != null) {
            for (UserProfileField userProfileField : userProfileFields) {
                // A field counts when its value is non-null, but the term uses valueId; a repeated
                // name keeps the last one.
                if (userProfileField.value() != null) {
                    fieldByNames.put(userProfileField.name(), userProfileField.valueId());
                }
            }
        }

        List<String> topLevelFilters = new ArrayList<>();
        List<String> levelOneFilters = new ArrayList<>();
        // Terms follow the fixed name order above, not profile order. A value id that is neither a
        // String nor a List adds nothing.
        for (String possibleField : possibleFieldsToSearch) {
            if (fieldByNames.containsKey(possibleField)) {
                final Object fieldValue = fieldByNames.get(possibleField);
                if (fieldValue instanceof String) {
                    levelOneFilters.add(possibleField + ":" + fieldByNames.get(possibleField));
                } else if (fieldValue instanceof List) {
                    extractIdsFromMultichoicesField(levelOneFilters, possibleField, fieldValue);
                }
            }
        }
        topLevelFilters.add("appIds:" + preferences.getAdamAppId());
        filter = "(" + StringUtils.join(topLevelFilters, " AND ") + ")";
        if (!levelOneFilters.isEmpty()) {
            filter += " AND (" + StringUtils.join(levelOneFilters, " OR ") + ")";
        }
    }

    /**
     * Adds one name:id term per element that is a Gson LinkedTreeMap with a String id entry and
     * skips other elements. Any exception only logs the field name and keeps the terms added so
     * far.
     */
    private void extractIdsFromMultichoicesField(List<String> filters, String fieldName, Object field) {
        try {
            List<Object> list = (List) field;
            for(Object oneObject : list) {
                if (oneObject instanceof LinkedTreeMap) {
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) oneObject;
                    final Object subfieldValue = linkedTreeMap.get(KEY_FIELD_ID);
                    if (subfieldValue instanceof String) {
                        filters.add(fieldName + ":" + subfieldValue);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e("Could not parse user field " + fieldName);
        }
    }

    private void setUpIndex() {
        isInitialized = false;

        currentRequest = algoliaClient.listIndexesAsync(new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {
                if (e == null) {
                    JSONArray items = jsonObject.optJSONArray("items");
                    if (items != null) {
                        // The list is cleared only when items is present, so a reply without items
                        // keeps the earlier indexes and the initialized state they imply.
                        indexes.clear();
                        for (int i = 0 ; i < items.length() ; i++) {
                            JSONObject object = items.optJSONObject(i);
                            if (object != null) {
                                Index index = algoliaClient.getIndex(object.optString("name"));
                                index.enableSearchCache();
                                indexes.add(index);
                            }
                        }
                    }
                    isInitialized = !indexes.isEmpty();
                } else {
                    isInitialized = false;
                }
                // Drops the reference so hasARunningRequest() reports idle.
                releaseRequest();
            }
        });
    }

    /**
     * If not ready or busy, the query stays pending until a search request completes or resume()
     * is called.
     */
    public void search(String query) {
        this.search = query;
        searchInternal();
    }


    private Query getQuery(String query) {
        Query q = new Query(query);
        q.setHitsPerPage(NB_HITS_PER_PAGE);
        q.setFilters(filter);
        return q;
    }

    /**
     * Does nothing unless indexes are known, no request runs and a query is pending. The same
     * query and filter then go to every index.
     */
    private void searchInternal() {
        if (!isInitialized) {
            return;
        }
        if (isSearching()) {
            return;
        }
        if (TextUtils.isEmpty(search)) {
            return;
        }
        Query query = getQuery(search);

        List<IndexQuery> indexQueries = new ArrayList<>();
        for(Index index : indexes) {
            indexQueries.add(new IndexQuery(index, query));
        }

        // Moving the text out of search lets a search() made during this request become the next
        // pending query.
        runningSearch = search;
        search = null;


        currentRequest = algoliaClient.multipleQueriesAsync(indexQueries, null, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {
                if (e == null) {
                    List<HitResult> hits = new ArrayList<>();

                    JSONArray results = jsonObject.optJSONArray("results");
                    if (results != null) {
                        for (int j = 0; j < results.length(); j++) {
                            JSONObject resultObject = results.optJSONObject(j);
                            if (resultObject != null) {
                                String indexName = resultObject.optString("index");
                                if (!TextUtils.isEmpty(indexName)) {
                                    JSONArray hitsArray = resultObject.optJSONArray("hits");
                                    if (hitsArray != null && hitsArray.length() != 0) {
                                        for (int i = 0; i < hitsArray.length(); i++) {
                                            JSONObject hit = hitsArray.optJSONObject(i);
                                            if (hit != null) {
                                                String id = hit.optString("id");
                                                String type = hit.optString("type");
                                                String contentType = hit.optString("contentType");
                                                String title = hit.optString("title");

                                                ALLOWED_TYPE parsedType = getTypeFromApiKey(type);
                                                ALLOWED_CONTENT_TYPE parsedContentType = getContentTypeFromApiKey(contentType);

                                                // A hit needs a non-empty id and a known type, and a
                                                // post also needs a known content type. Example:
                                                // type category with an empty contentType is kept as
                                                // UNKNOWN, while type post with contentType video is
                                                // dropped.
                                                if (!TextUtils.isEmpty(id) && parsedType != ALLOWED_TYPE.UNKNOWN && (parsedType != ALLOWED_TYPE.POST || parsedContentType != ALLOWED_CONTENT_TYPE.UNKNOWN)) {
                                                    hits.add(new HitResult(id, parsedType, indexName, parsedContentType, title));
                                                    // Rejected hits never trigger the break, so an index
                                                    // whose first eleven hits are all accepted
                                                    // contributes all eleven.
                                                    if (i >= MAX_ITEM_BY_INDEX) {
                                                        break;
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    hitReceivedInternal(hits);
                } else {
                    // Failure reaches the listener as a null list, not an empty one.
                    hitReceivedInternal(null);
                }

                // Releasing first makes isSearching() false, so the following searchInternal() can
                // send a query that arrived meanwhile.
                releaseRequest();
                searchInternal();

            }
        });

    }

    /**
     * Case-sensitive linear match against each constant's apiKey; an empty string returns UNKNOWN
     * before the loop, and so does an unlisted value such as Post.
     */
    private ALLOWED_TYPE getTypeFromApiKey(String apiKey) {
        if (TextUtils.isEmpty(apiKey)) {
            return ALLOWED_TYPE.UNKNOWN;
        }
        for(int i = 0 ; i < ALLOWED_TYPE.values().length ; i++) {
            if (apiKey.equals(ALLOWED_TYPE.values()[i].apiKey)) {
                return ALLOWED_TYPE.values()[i];
            }
        }
        return ALLOWED_TYPE.UNKNOWN;
    }

    private ALLOWED_CONTENT_TYPE getContentTypeFromApiKey(String apiKey) {
        if (TextUtils.isEmpty(apiKey)) {
            return ALLOWED_CONTENT_TYPE.UNKNOWN;
        }
        for(int i = 0 ; i < ALLOWED_CONTENT_TYPE.values().length ; i++) {
            if (apiKey.equals(ALLOWED_CONTENT_TYPE.values()[i].apiKey)) {
                return ALLOWED_CONTENT_TYPE.values()[i];
            }
        }
        return ALLOWED_CONTENT_TYPE.UNKNOWN;
    }

    private void hitReceivedInternal(List<HitResult> results) {
        if (listener != null) {
            listener.onHitReceived(results);
        }
    }

    /**
     * Stays false during index listing because setUpIndex resets isInitialized first.
     */
    private boolean isSearching() {
        return isInitialized && hasARunningRequest();
    }

    /**
     * Makes the in-flight query pending again only if no newer one waits, then cancels the
     * request. Cancelling a listing leaves isInitialized false, so resume() lists again.
     */
    public void pause() {
        if (isSearching() && search == null) {
            search = runningSearch;
        }
        releaseRequest();
    }

    public void resume() {
        if (!isInitialized) {
            setUpIndex();
        } else {
            searchInternal();
        }
    }

    private boolean hasARunningRequest() {
        return currentRequest != null && !currentRequest.isCancelled() && !currentRequest.isFinished();
    }

    /**
     * Cancels only a request that is still running, and always clears the reference.
     */
    private void releaseRequest() {
        if (hasARunningRequest()) {
            currentRequest.cancel();
        }
        currentRequest = null;
    }
}
