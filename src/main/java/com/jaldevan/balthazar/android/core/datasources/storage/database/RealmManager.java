/*
 * Keeps a user's learning progressions, coaching day stats, library-media links and quiz retry
 * modes in the default Realm, and queues progressions, forms and coaching stats for later sync.
 * App events, favorites, local notification reads and quiz retry reads are handed entirely to
 * databaseManagerV2. Notification deletes, coaching stats and quiz retry updates are written to
 * both stores. Progression queries match the logged user's id or a null userId, while coaching
 * stats, quiz retries and the profiling form are keyed by the logged member id. Most methods open
 * their own Realm and close it, cancel an open transaction on failure through cancelAndClose, log
 * the error and return an empty or null result.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.database;

import android.os.Looper;

import androidx.core.util.Pair;

import com.jaldevan.balthazar.android.core.datasources.network.entities.content.ApiFavorite;
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmCoachingDayStats;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmCoachingDayStatsToSynchronize;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmFavorite;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmFavoriteToSynchronize;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmFormToSynchronize;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmLocalNotification;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmMedia;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmProgression;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmProgressionToSynchronize;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmProgressionValue;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmQuizRetry;
import com.jaldevan.balthazar.android.core.datasources.storage.database.databaseModel.RealmSponsorToSynchronize;
import com.jaldevan.balthazar.android.core.datasources.storage.database.mappers.RealmCoachingStatMapper;
import com.jaldevan.balthazar.android.core.datasources.storage.database.mappers.RealmCoachingStatMapperInverse;
import com.jaldevan.balthazar.android.core.datasources.storage.database.mappers.RealmFormToSynchronizeInverseMapper;
import com.jaldevan.balthazar.android.core.datasources.storage.database.mappers.RealmFormToSynchronizeMapper;
import com.jaldevan.balthazar.android.core.datasources.storage.database.mappers.RealmProgressionMapper;
import com.jaldevan.balthazar.android.core.datasources.storage.database.mappers.RealmProgressionMapperInverse;
import com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.DBDynamicContentManager;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.appEvents.AppEvent;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;
import com.jaldevan.balthazar.android.core.model.content.favorite.FavoriteToSynchronize;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ChapterCheckProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.content.progression.QuestionProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorAppointmentLeadProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.SponsorLeadProgressionStatus;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode;
import com.jaldevan.balthazar.android.core.model.form.FormToSynchronize;
import com.jaldevan.balthazar.android.core.model.form.FormType;
import com.jaldevan.balthazar.android.core.model.notifications.LocalNotification;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorAppointmentDate;
import com.jaldevan.balthazar.android.core.model.stats.CoachingDayStats;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.ContentManagerUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Single shared manager. getInstance must be called with the session manager and second store
 * before any other method, because both fields stay null until then.
 */
public class RealmManager implements IDynamicContentManager
{
    /**
     * The one instance built by getInstance. volatile lets threads that skip the lock in
     * getInstance see the stored reference.
     */
    private static volatile RealmManager instance = null;
    /**
     * Public constants for the Realm file name and schema version; nothing in this class reads
     * them.
     */
    public static final String REALM_DATABASE_NAME = "balthazar.realm";
    public static final int REALM_DATABASE_SCHEMA_VERSION = 7;

    /**
     * Source of the logged user id (progression scoping) and the logged member id (coaching stats,
     * quiz retry, profiling form).
     */
    private UserSessionManager userSessionManager;
    /**
     * Second store. It takes all app event and favorite calls, and receives a copy of several
     * writes made to Realm here.
     */
    private DBDynamicContentManager databaseManagerV2;


    /**
     * Log tag and debug flag; neither is read in this class.
     */
    public static final String TAG = RealmManager.class.getSimpleName();
    public static final boolean DEBUG = false;

    //region constructor
    private RealmManager()
    {
    }

    //endregion


    //region getter
    public static RealmManager getInstance(
            UserSessionManager userSessionManager, DBDynamicContentManager databaseManagerV2)
    {
        // The unlocked check skips synchronization on every call after the first.
        if (instance == null)
        {
            synchronized (RealmManager.class)
            {
                // Checked again under the lock, so if two threads both saw null, only the first
                // one to enter builds the instance.
                if (instance == null)
                {
                    instance = new RealmManager();

                    // The collaborators are set only when the instance is first created, so
                    // arguments passed to later getInstance calls are ignored.
                    instance.userSessionManager = userSessionManager;
                    instance.databaseManagerV2 = databaseManagerV2;
                }
            }
        }

        return instance;
    }


    //endregion

    private String getLoggedUserId()
    {
        // Stays null when there is no session manager or no logged user. Callers pass the value
        // straight into their userId query filters.
        String loggedUserId = null;

        if (userSessionManager != null)
        {
            User loggedUser = userSessionManager.getLoggedUser();
            if (loggedUser != null)
            {
                loggedUserId = loggedUser.id();
            }
        }

        return loggedUserId;
    }

    private String getLoggedMemberId()
    {
        // Unlike getLoggedUserId, this does not check userSessionManager for null.
        return userSessionManager.getLoggedMemberId();
    }

    /**
     * Shared cleanup for catch blocks. Calling cancelTransaction when no transaction is open
     * raises IllegalStateException, which is swallowed here, so one helper serves failures both
     * inside and outside a transaction.
     */
    private static void cancelAndClose(Realm realm)
    {
        if (realm != null)
        {
            try
            {
                realm.cancelTransaction();
            }
            catch (IllegalStateException notInTransaction)
            {
            }
            realm.close();
        }
    }

    /**
     * App event storage, queuing, lookup and removal are all handed to the second store; Realm is
     * not touched.
     */
    @Override
    public void storeAppEvents(final List<AppEvent> appEvents)
    {
        databaseManagerV2.storeAppsEvents(appEvents);
    }


    @Override
    public void addAppEventsToSynchronize(List<AppEvent> appEventList)
    {
        databaseManagerV2.addAppEvents(appEventList);
    }

    @Override
    public Map<Long, AppEvent> getAppEventsToSynchronize()
    {
        return databaseManagerV2.getAppEventsToSynchronize();
    }

    @Override
    public void deleteAppEventsToSynchronize(List<Long> appEventsId)
    {
        databaseManagerV2.onAppEventsSynchronized(appEventsId);
    }


    @Override
    public List<AppEvent> getAppEventsByTypeAndContentId(String contentId, String eventType)
    {
        return databaseManagerV2.getAppEventsByTypeAndContentId(contentId, eventType);
    }

    /**
     * Replaces all progressions of the current user (plus rows with a null userId) with the given
     * list, in one transaction. With three stored progressions and a list of two, two remain
     * afterwards. An empty list clears them all. If anything fails, the transaction is cancelled
     * and the old rows stay.
     */
    @Override
    public void storeProgression(final List<Progression> progressions)
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            // The old progressions are deleted before the inserts, so none of them survive the
            // replace.
            RealmResults<RealmProgression> realmProgressions = realm.where(RealmProgression.class)
                    .beginGroup()
                    .equalTo("userId", getLoggedUserId())
                    .or()
                    .isNull("userId")
                    .endGroup()
                    .findAll();
            realmProgressions.deleteAllFromRealm();

            // Progression values are separate objects carrying their own userId, so they are
            // deleted in their own query rather than only through their parent progression.
            RealmResults<RealmProgressionValue> realmProgressionValues = realm.where(RealmProgressionValue.class)
                    .beginGroup()
                    .equalTo("userId", getLoggedUserId())
                    .or()
                    .isNull("userId")
                    .endGroup()
                    .findAll();
            realmProgressionValues.deleteAllFromRealm();

            RealmProgressionMapperInverse realmProgressionMapperInverse = new RealmProgressionMapperInverse();
            for (Progression progression : progressions)
            {
                // The inverse mapper splits each Progression into a Realm progression and its
                // value list. createOrUpdateRealmProgression attaches the values and stamps the
                // user id before the insert.
                Pair<RealmProgression, List<RealmProgressionValue>> pair = realmProgressionMapperInverse.map(progression);
                realm.insertOrUpdate(createOrUpdateRealmProgression(realm, pair.first, pair.second));
            }

            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            // On any failure the transaction is cancelled and the realm closed. The error is only
            // logged.
            cancelAndClose(realm);
            Timber.e("Could not storeProgression");
        }
    }

    /**
     * Favorite storage goes only to the second store.
     */
    @Override
    public void storeFavorite(final List<Favorite> favorites)
    {
        databaseManagerV2.storeFavorites(favorites);
    }


    /**
     * Returns the progressions whose contextId and contextModel match the given context, scoped to
     * the logged user or a null user. A null context returns an empty list. On failure, the list
     * holds whatever was mapped before the error.
     */
    @Override
    public List<Progression> getProgressionForContext(ContentChild context)
    {
        List<Progression> progressionList = new ArrayList<>();

        if (context != null)
        {
            try
            {
                Realm realm = Realm.getDefaultInstance();

                RealmResults<RealmProgression> realmProgressionList = realm
                        .where(RealmProgression.class)
                        .beginGroup()
                        .equalTo("userId", getLoggedUserId())
                        .or()
                        .isNull("userId")
                        .endGroup()
                        .equalTo("contextId", context.getId())
                        .equalTo("contextModel", context.getType().apiValue())
                        .findAll();

                RealmProgressionMapper realmProgressionMapper = new RealmProgressionMapper();
                for (RealmProgression realmProgression : realmProgressionList)
                {
                    Progression progression = realmProgressionMapper.map(realmProgression);
                    progressionList.add(progression);
                }

                realm.close();
            }
            catch (Exception e)
            {
                Timber.e("Could not getRealmCoachingStat ", e);
            }
        }

        return progressionList;
    }

    /**
     * The question ids only decide whether anything runs (null skips the call), and the context
     * argument is not used. The delete removes every progression of the current user whose
     * contentId and contentType equal the content's id and type value.
     */
    private void deleteQuestionProgressionForContent(List<String> questionsIds, ContentChild context, ContentChild content)
    {
        if (questionsIds != null)
        {
            Realm realm = null;
            try
            {
                realm = Realm.getDefaultInstance();

                realm.beginTransaction();
                realm
                    .where(RealmProgression.class)
                    .beginGroup()
                        .equalTo("userId", getLoggedUserId())
                        .or()
                        .isNull("userId")
                    .endGroup()
                    .equalTo("contentId", content.getId())
                    .equalTo("contentType", content.getType().apiValue())
                    .findAll()
                    .deleteAllFromRealm();

                realm.commitTransaction();
                realm.close();
            }
            catch (Exception e)
            {
                cancelAndClose(realm);
                Timber.e("Could not deleteQuestionProgressionForContent ", e);
            }
        }
    }

    /**
     * Returns progressions attached to the context or to any of the parent ids. A null parentIds
     * gives an empty list. A null context raises an exception inside the try, so the result is
     * also empty.
     */
    @Override
    public List<Progression> getProgressionsForParentsOrContext(List<String> parentIds, ContentChild context)
    {
        List<Progression> progressionList = new ArrayList<>();

        if (parentIds != null)
        {
            try
            {
                Realm realm = Realm.getDefaultInstance();

                RealmResults<RealmProgression> realmProgressionList =
                        findProgressionsForParentsOrContext(parentIds, context, realm);

                // Each Realm row is mapped into a Progression while the Realm is still open,
                // because the mapped objects must be built before realm.close.
                RealmProgressionMapper realmProgressionMapper = new RealmProgressionMapper();
                for (RealmProgression realmProgression : realmProgressionList)
                {
                    Progression progression = realmProgressionMapper.map(realmProgression);
                    progressionList.add(progression);
                }

                realm.close();
            }
            catch (Exception e)
            {
                Timber.e("Could not getProgressionsForParentsOrContext ", e);
            }
        }

        return progressionList;
    }


    /**
     * The query is (user matches OR userId is null) AND ((contextId AND contextModel match) OR
     * parentId is in parentIds). For example, with context C and parents [P1, P2], a row under C
     * matches, and so does a row with parentId P2 and any context.
     */
    private RealmResults<RealmProgression> findProgressionsForParentsOrContext(List<String> parentIds, ContentChild context, Realm realm)
    {
        return realm
                .where(RealmProgression.class)
                .beginGroup()
                    .equalTo("userId", getLoggedUserId())
                    .or()
                    .isNull("userId")
                .endGroup()
                .beginGroup()
                    .beginGroup()
                        .equalTo("contextId", context.getId())
                        .equalTo("contextModel", context.getType().apiValue())
                    .endGroup()
                    .or()
                    .in("parentId", parentIds.toArray(new String[0]))
                .endGroup()
                .findAll();

    }

    /**
     * Looks up the first progression for the content with the given progression kind. The context,
     * if given, narrows only by contextId (not contextModel). A null contentType raises inside the
     * try, so null is returned.
     */
    @Override
    public Progression getProgressionForContentType(ContentChild content, ContentChild context, ContentType contentType)
    {
        Progression progression = null;

        if (content != null)
        {
            try
            {
                Realm realm = Realm.getDefaultInstance();

                RealmQuery<RealmProgression> query = realm.where(RealmProgression.class)
                        .beginGroup()
                        .equalTo("userId", getLoggedUserId())
                        .or()
                        .isNull("userId")
                        .endGroup()
                        .equalTo("contentId", content.getId())
                        .equalTo("contentModel", content.getType().apiValue());

                if (context != null)
                {
                    query.equalTo("contextId", context.getId());
                }

                query.equalTo("contentType", contentType.apiValue());

                // findFirst yields null when nothing matches, and that null is passed straight to
                // the mapper.
                RealmProgression realmProgression = query.findFirst();
                RealmProgressionMapper realmProgressionMapper = new RealmProgressionMapper();
                progression = realmProgressionMapper.map(realmProgression);

                realm.close();
            }
            catch (Exception e)
            {
                Timber.e("Could not getRealmCoachingStat ", e);
            }
        }

        return progression;
    }

    /**
     * Like getProgressionForContentType, but without a progression-kind filter. A given context is
     * matched on both its id and its model.
     */
    @Override
    public Progression getProgressionForContent(ContentChild content, ContentChild context)
    {
        Progression progression = null;

        if (content != null)
        {
            try
            {
                Realm realm = Realm.getDefaultInstance();

                RealmQuery<RealmProgression> query = realm.where(RealmProgression.class)
                        .beginGroup()
                        .equalTo("userId", getLoggedUserId())
                        .or()
                        .isNull("userId")
                        .endGroup()
                        .equalTo("contentId", content.getId())
                        .equalTo("contentModel", content.getType().apiValue());

                if (context != null)
                {
                    query.equalTo("contextId", context.getId())
                            .equalTo("contextModel", context.getType().apiValue());
                }

                RealmProgression realmProgression = query.findFirst();
                RealmProgressionMapper realmProgressionMapper = new RealmProgressionMapper();
                progression = realmProgressionMapper.map(realmProgression);

                realm.close();
            }
            catch (Exception e)
            {
                Timber.e("Could not getProgressionForContent ", e);
            }
        }

        return progression;
    }

    /**
     * Finds the first progression of the content that sits under the given context or has the
     * given parent. For content A, context C and parent P, the query is content A AND ((context C)
     * OR (parent P)). With both null, only the content and user filters apply.
     */
    @Override
    public Progression getProgressionForContentAndContextOrParent(ContentChild content, ContentChild context, ContentChild parent)
    {
        Progression progression = null;

        if (content != null)
        {
            try
            {
                Realm realm = Realm.getDefaultInstance();

                RealmQuery<RealmProgression> query = realm.where(RealmProgression.class)
                        .beginGroup()
                        .equalTo("userId", getLoggedUserId())
                        .or()
                        .isNull("userId")
                        .endGroup()
                        .equalTo("contentId", content.getId())
                        .equalTo("contentModel", content.getType().apiValue());

                if (context != null || parent != null)
                {
                    query.beginGroup();
                    {
                        if (context != null)
                        {
                            query.beginGroup();
                            {
                                query.equalTo("contextId", context.getId())
                                        .equalTo("contextModel", context.getType().apiValue());
                            }
                            query.endGroup();
                        }

                        // The parent branch is joined to the context branch with or(), so either
                        // branch alone is enough for a row to match.
                        if (parent != null)
                        {
                            query.or();

                            query.beginGroup();
                            {
                                query.equalTo("parentId", parent.getId())
                                        .equalTo("parentModel", parent.getType().apiValue());
                            }
                            query.endGroup();
                        }
                    }
                    query.endGroup();
                }

                RealmProgression realmProgression = query.findFirst();
                RealmProgressionMapper realmProgressionMapper = new RealmProgressionMapper();
                progression = realmProgressionMapper.map(realmProgression);

                realm.close();
            }
            catch (Exception e)
            {
                Timber.e("Could not getProgressionForContentAndContextOrParent ", e);
            }
        }

        return progression;
    }

    /**
     * Groups progressions of one kind by their context id. For X and Y under ctx1 and Z under
     * ctx2, the result is {ctx1: [X, Y], ctx2: [Z]}. Progressions with no context are left out.
     */
    @Override
    public Map<String, List<Progression>> getAllProgressionsForContentType(ContentType contentType)
    {
        Map<String, List<Progression>> progressionList = new HashMap<>();

        try
        {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<RealmProgression> query = realm.where(RealmProgression.class)
                    .beginGroup()
                    .equalTo("userId", getLoggedUserId())
                    .or()
                    .isNull("userId")
                    .endGroup()
                    .equalTo("contentType", contentType.apiValue());

            // The count check skips the findAll and mapping when nothing matches, leaving the map
            // empty.
            if (query.count() > 0)
            {
                RealmResults<RealmProgression> realmResults = query.findAll();
                RealmProgressionMapper mapper = new RealmProgressionMapper();

                for (RealmProgression realmProgression : realmResults)
                {
                    Progression progression = mapper.map(realmProgression);

                    if (progression.context() != null)
                    {
                        // A key is given a new list the first time its context id appears, so the
                        // get below never returns null.
                        if (!progressionList.containsKey(progression.context().getId()))
                        {
                            progressionList.put(progression.context().getId(), new ArrayList<>());
                        }

                        progressionList.get(progression.context().getId()).add(progression);
                    }
                }
            }

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not getRealmCoachingStat ");
        }
        return progressionList;
    }

    /**
     * Same as getAllProgressionsForContentType, but grouped by content id. Progressions with no
     * content are dropped.
     */
    @Override
    public Map<String, List<Progression>> getAllProgressionsForContentTypeByContentId(ContentType contentType)
    {
        Map<String, List<Progression>> progressionList = new HashMap<>();

        try
        {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<RealmProgression> query = realm.where(RealmProgression.class)
                    .beginGroup()
                    .equalTo("userId", getLoggedUserId())
                    .or()
                    .isNull("userId")
                    .endGroup()
                    .equalTo("contentType", contentType.apiValue());

            if (query.count() > 0)
            {
                RealmResults<RealmProgression> realmResults = query.findAll();
                RealmProgressionMapper mapper = new RealmProgressionMapper();

                for (RealmProgression realmProgression : realmResults)
                {
                    Progression progression = mapper.map(realmProgression);

                    if (progression.content() != null)
                    {
                        if (!progressionList.containsKey(progression.content().getId()))
                        {
                            progressionList.put(progression.content().getId(), new ArrayList<>());
                        }

                        progressionList.get(progression.content().getId()).add(progression);
                    }
                }
            }

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not getRealmCoachingStat ");
        }
        return progressionList;
    }

    /**
     * Filters on the contentModel string rather than the progression kind, and groups by context
     * id like getAllProgressionsForContentType.
     */
    @Override
    public Map<String, List<Progression>> getAllProgressionsForContentModel(String contentModel)
    {
        Map<String, List<Progression>> progressionList = new HashMap<>();

        try
        {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<RealmProgression> query = realm.where(RealmProgression.class)
                    .beginGroup()
                    .equalTo("userId", getLoggedUserId())
                    .or()
                    .isNull("userId")
                    .endGroup()
                    .equalTo("contentModel", contentModel);

            if (query.count() > 0)
            {
                RealmResults<RealmProgression> realmResults = query.findAll();
                RealmProgressionMapper mapper = new RealmProgressionMapper();

                for (RealmProgression realmProgression : realmResults)
                {
                    Progression progression = mapper.map(realmProgression);

                    if (progression.context() != null)
                    {
                        if (!progressionList.containsKey(progression.context().getId()))
                        {
                            progressionList.put(progression.context().getId(), new ArrayList<>());
                        }

                        progressionList.get(progression.context().getId()).add(progression);
                    }
                }
            }

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not getRealmCoachingStat ");
        }
        return progressionList;
    }

    /**
     * contains on values.key is a substring match against the keys of each progression's values.
     * So a keyValue of "sta" also matches a "state" key. The results are grouped by context id.
     */
    @Override
    public Map<String, List<Progression>> getAllProgressionsForContentTypeWithKeyValue(ContentType contentType, String keyValue)
    {
        Map<String, List<Progression>> progressionList = new HashMap<>();

        try
        {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<RealmProgression> query = realm.where(RealmProgression.class)
                    .beginGroup()
                    .equalTo("userId", getLoggedUserId())
                    .or().isNull("userId")
                    .endGroup()
                    .equalTo("contentType", contentType.apiValue())
                    .contains("values.key", keyValue);

            if (query.count() > 0)
            {
                RealmResults<RealmProgression> realmResults = query.findAll();
                RealmProgressionMapper mapper = new RealmProgressionMapper();

                for (RealmProgression realmProgression : realmResults)
                {
                    Progression progression = mapper.map(realmProgression);

                    if (progression.context() != null)
                    {
                        if (!progressionList.containsKey(progression.context().getId()))
                        {
                            progressionList.put(progression.context().getId(), new ArrayList<>());
                        }

                        progressionList.get(progression.context().getId()).add(progression);
                    }
                }
            }

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not getRealmCoachingStat ", e);
        }

        return progressionList;
    }


    /**
     * Finds the stored chapter-check progression for content and context, maps it (null if
     * absent), and passes it with this manager to ContentManagerUtils, which builds the new state.
     */
    @Override
    public Progression setNewChapterProgression(String memberId, ContentChild content, ContentChild context, ChapterCheckProgressionStatus newState)
    {
        Progression progression = null;

        try
        {

            // The Realm opened here keeps this thread's reference-counted instance alive. That way
            // the object returned by getRealmProgression, which closes its own handle, can still
            // be read by the mapper before this close.
            Realm realm = Realm.getDefaultInstance();

            RealmProgression realmProgression = getRealmProgression(content, context, ChapterCheckProgression.CONTENT_TYPE);

            progression = ContentManagerUtils.setNewChapterCheckProgression(this, memberId, content, context, newState, new RealmProgressionMapper().map(realmProgression));

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not set Progression ", e);
        }

        return progression;
    }

    /**
     * Removes the stored progressions of this content first, then has ContentManagerUtils build
     * the new one with no previous progression. A null question raises inside the try, and null is
     * returned.
     */
    @Override
    public Progression setNewQuestionProgression(String memberId, ContentChild content, ContentChild context,
                                                 ContentChild question, QuestionProgressionStatus newState,
                                                 List<Integer> newAnswerIndexes)
    {
        Progression progression = null;

        try
        {
            Realm realm = Realm.getDefaultInstance();

            deleteQuestionProgressionForContent(Collections.singletonList(question.getId()), context, content);
            progression = ContentManagerUtils.setNewQuestionProgression(this, memberId, content, context,
                    question, newState, newAnswerIndexes,
                    null);

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not set Progression ", e);
        }

        return progression;
    }

    /**
     * Unlike the other set methods, this one has no try block, so any exception from the lookup or
     * from ContentManagerUtils reaches the caller.
     */
    @Override
    public Progression setNewExamProgression(String memberId, ContentChild content, ContentChild context, ExamProgressionStatus examProgressionStatus, int score)
    {
        // Kept open so that the progression returned by getRealmProgression stays readable until
        // it is mapped.
        Realm realm = Realm.getDefaultInstance();

        RealmProgression realmProgression = getRealmProgression(content, context, ExamProgression.CONTENT_TYPE);

        Progression progression = ContentManagerUtils.setNewExamProgression(this, memberId, content, context, examProgressionStatus, score, new RealmProgressionMapper().map(realmProgression));

        realm.close();

        return progression;
    }

    /**
     * The stored sponsor-lead progression is looked up with null context values, while the real
     * context goes to ContentManagerUtils. The stored row is therefore found by content alone.
     */
    @Override
    public Progression setNewSponsorLeadProgression(ContentChild content, ContentChild context, SponsorLeadProgressionStatus status)
    {
        Progression progression = null;

        try
        {
            Realm realm = Realm.getDefaultInstance();

            RealmProgression realmProgression = getRealmProgression(content, null, SponsorLeadProgression.CONTENT_TYPE);

            progression = ContentManagerUtils.setNewSponsorLeadProgression(this, content, context, status, new RealmProgressionMapper().map(realmProgression));

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not set SponsorLeadProgression ", e);
        }

        return progression;
    }

    /**
     * Same lookup as setNewSponsorLeadProgression, using the sponsor-appointment kind. The member
     * id and the appointment dates are passed through to ContentManagerUtils.
     */
    @Override
    public Progression setNewSponsorLeadAppointmentProgression(String memberId, ContentChild content, ContentChild context, SponsorLeadProgressionStatus status, List<SponsorAppointmentDate> sponsorAppointmentDates)
    {
        Progression progression = null;

        try
        {
            Realm realm = Realm.getDefaultInstance();

            RealmProgression realmProgression = getRealmProgression(content, null, SponsorAppointmentLeadProgression.CONTENT_TYPE);

            progression = ContentManagerUtils.setNewSponsorLeadApppointmentProgression(this, memberId, content, context, status, new RealmProgressionMapper().map(realmProgression), sponsorAppointmentDates);

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not set SponsorLeadProgression ", e);
        }

        return progression;
    }

    /**
     * Writes one progression over its stored version. If a stored row exists and the mapper
     * produced a new object, the old row is deleted and the new one used. If the mapper produced
     * none, the stored row is reused. Either way, the new values are attached and the result is
     * inserted or updated in a single transaction.
     */
    @Override
    public void updateProgression(Progression progression)
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            // The lookup runs before beginTransaction, with this method's Realm kept open so the
            // returned managed object stays usable.
            RealmProgression realmProgression = getRealmProgression(progression);

            Pair<RealmProgression, List<RealmProgressionValue>> pair = new RealmProgressionMapperInverse().map(progression);

            List<RealmProgressionValue> newValues = pair.second;

            realm.beginTransaction();

            RealmProgression result;

            if (realmProgression != null)
            {
                if (pair.first != null)
                {
                    // The isValid guard keeps deleteFromRealm from being called on a row that is
                    // no longer in the Realm.
                    if (realmProgression.isValid())
                    {
                        realmProgression.deleteFromRealm();
                    }

                    result = pair.first;
                }
                else
                {
                    result = realmProgression;
                }

                // After deleteFromRealm above, the object is no longer valid and reading its
                // values would throw. So the old values are cleared only when the stored row is
                // reused.
                if (realmProgression.isValid())
                {
                    RealmList<RealmProgressionValue> existingValues = realmProgression.getValues();
                    if (existingValues.isValid())
                    {
                        existingValues.deleteAllFromRealm();
                    }
                }
            }
            else
            {
                result = pair.first;
            }

            // Appends the new values and stamps the user id. insertOrUpdate then writes the
            // result, replacing a row with the same primary key if the model has one.
            result = createOrUpdateRealmProgression(realm, result, newValues);

            realm.insertOrUpdate(result);
            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not update Progression ", e);
            // Besides the Timber log, the stack trace is printed; the failure is not passed to the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Clears favorites, queued favorites, local notifications, queued forms and queued sponsors
     * from Realm. Progressions and coaching stats are not touched; deleteAllProgressions removes
     * progressions.
     */
    @Override
    public void deleteStoredContent()
    {
        try
        {
            Realm realm = Realm.getDefaultInstance();

            // The deletes run in one transaction before the realm is closed. An
            // IllegalStateException from them is swallowed.
            realm.getConfiguration();

            try
            {
                realm.beginTransaction();
                realm.delete(RealmFavorite.class);
                realm.delete(RealmFavoriteToSynchronize.class);
                realm.delete(RealmLocalNotification.class);
                realm.delete(RealmFormToSynchronize.class);
                realm.delete(RealmSponsorToSynchronize.class);
                realm.commitTransaction();
                realm.close();
            }
            catch (IllegalStateException ignored)
            {
                // If the transaction failed with IllegalStateException, it is cancelled and the
                // Realm closed. Other exceptions reach the outer catch, which only logs.
                cancelAndClose(realm);
            }
        }
        catch (Exception e)
        {
            Timber.e("Could not deleteStoredContent ", e);
        }
    }


    /**
     * Queues the stored version of this progression for sync. Nothing is queued when no valid
     * stored row exists, so updateProgression must run first. Repeated calls add repeated queue
     * rows; getProgressionToSynchronizeList drops the extras.
     */
    @Override
    public void addProgressionToSynchronize(Progression progression)
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            RealmProgression realmProgression = getRealmProgression(progression);

            if (RealmProgression.isValid(realmProgression))
            {
                realm.beginTransaction();
                // Each queue entry links to the stored progression rather than a copy, and records
                // its creation time for oldest-first ordering and the user id for scoping.
                RealmProgressionToSynchronize realmProgressionToSynchronize = realm.createObject(RealmProgressionToSynchronize.class);
                realmProgressionToSynchronize.setProgression(realmProgression);
                realmProgressionToSynchronize.setCreatedAt(new Date());
                realmProgressionToSynchronize.setUserId(getLoggedUserId());
                realm.commitTransaction();
            }

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not add Progression ", e);
        }
    }

    /**
     * Returns queued progressions oldest first, without duplicates. For queue rows e1→P, e2→Q,
     * e3→P, it returns [P, Q] and deletes e3. Duplicates are found by Progression equality through
     * List.contains.
     */
    @Override
    public List<Progression> getProgressionToSynchronizeList()
    {
        List<Progression> progressionToSynchronizeList = new ArrayList<>();

        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            // Without explicit grouping, this is "userId equals OR userId is null". With only
            // these two conditions, that matches the grouped form used elsewhere.
            RealmResults<RealmProgressionToSynchronize> realmProgressionToSynchronizes = realm
                    .where(RealmProgressionToSynchronize.class)
                    .equalTo("userId", getLoggedUserId())
                    .or()
                    .isNull("userId")
                    .sort("createdAt")
                    .findAll();

            RealmProgressionMapper realmProgressionMapper = new RealmProgressionMapper();
            for (RealmProgressionToSynchronize realmProgressionToSynchronize : realmProgressionToSynchronizes)
            {
                Progression progression = realmProgressionMapper.map(realmProgressionToSynchronize.getProgression());

                if (!progressionToSynchronizeList.contains(progression))
                {
                    progressionToSynchronizeList.add(progression);
                }
                else
                {
                    // Each extra queue row is removed in its own short transaction, while the loop
                    // over the results continues.
                    realm.beginTransaction();
                    realmProgressionToSynchronize.deleteFromRealm();
                    realm.commitTransaction();
                }
            }

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not getFormToSynchronizeList");
        }

        return progressionToSynchronizeList;
    }

    /**
     * Removes one queue entry per given progression, in an asynchronous transaction on a
     * background Realm. The query uses whichever of content, context and progression kind are set,
     * plus an exact userId match, and deletes only the first hit. A null list does nothing.
     */
    @Override
    public void deleteProgressionToSynchronize(final List<Progression> progressionList)
    {
        if (progressionList == null)
        {
            return;
        }

        try
        {
            final Realm realm = Realm.getDefaultInstance();

            // Realm's async transactions need a Looper thread. If none is present, the call
            // throws, the outer catch logs it, and nothing is deleted.
            realm.executeTransactionAsync(
                    bgRealm ->
                    {
                        for (Progression progression : progressionList)
                        {
                            // A failure on one progression is logged and the loop moves to the
                            // next, so a single bad entry does not abort the whole batch.
                            try
                            {
                                RealmQuery<RealmProgressionToSynchronize> query = bgRealm.where(RealmProgressionToSynchronize.class)
                                        .equalTo("userId", getLoggedUserId());

                                if (progression.content() != null)
                                {
                                    query.equalTo("progression.contentId", progression.content().getId());
                                    if (progression.content().getType() != null && progression.content().getType().apiValue() != null)
                                    {
                                        query.equalTo("progression.contentModel", progression.content().getType().apiValue());
                                    }
                                }

                                if (progression.context() != null)
                                {
                                    query.equalTo("progression.contextId", progression.context().getId());
                                    if (progression.context().getType() != null && progression.context().getType().apiValue() != null)
                                    {
                                        query.equalTo("progression.contextModel", progression.context().getType().apiValue());
                                    }
                                }

                                if (progression.contentType() != null && progression.contentType().apiValue() != null)
                                {
                                    query.equalTo("progression.contentType", progression.contentType().apiValue());
                                }

                                RealmProgressionToSynchronize realmProgressionToSynchronize = query.findFirst();

                                if (realmProgressionToSynchronize != null)
                                {
                                    realmProgressionToSynchronize.deleteFromRealm();
                                }
                            }
                            catch (Exception e)
                            {
                                Timber.e("Could not delete progression");
                            }
                        }
                    },
                    realm::close,
                    error -> realm.close()

            );
        }
        catch (Exception e)
        {
            Timber.e("Could not delete progressions at all ");
        }
    }

    /**
     * Stores a form in the sync queue. A null form is ignored. insertOrUpdate replaces an earlier
     * row with the same primary key, if the model defines one.
     */
    @Override
    public void addFormToSynchronize(FormToSynchronize formToSynchronize)
    {
        if (formToSynchronize == null)
        {
            return;
        }

        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            realm.insertOrUpdate(new RealmFormToSynchronizeInverseMapper().map(formToSynchronize));

            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not add Form ", e);
        }
    }

    /**
     * Returns every queued form oldest first. Unlike the progression queue, there is no user or
     * member filter.
     */
    @Override
    public List<FormToSynchronize> getFormToSynchronizeList()
    {
        List<FormToSynchronize> formToSynchronizeList = new ArrayList<>();

        try
        {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<RealmFormToSynchronize> realmFormToSynchronizes = realm
                    .where(RealmFormToSynchronize.class)
                    .sort("createdAt")
                    .findAll();

            RealmFormToSynchronizeMapper formToSynchronizeInverseMapper = new RealmFormToSynchronizeMapper();
            for (RealmFormToSynchronize realmFormToSynchronize : realmFormToSynchronizes)
            {
                FormToSynchronize formToSynchronize = formToSynchronizeInverseMapper.map(realmFormToSynchronize);

                formToSynchronizeList.add(formToSynchronize);
            }

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not getFormToSynchronizeList");
        }

        return formToSynchronizeList;
    }

    /**
     * Returns the queued profiling form whose formId equals the logged member id. findFirst gives
     * null when there is none, and that null goes to the mapper.
     */
    @Override
    public FormToSynchronize getProfilingFormToSend()
    {
        FormToSynchronize formToSynchronize = null;
        try
        {
            Realm realm = Realm.getDefaultInstance();
            RealmFormToSynchronize realmFormToSynchronize = realm.where(RealmFormToSynchronize.class)
                    .equalTo("formType", FormType.PROFILING.name())
                    .equalTo("formId", getLoggedMemberId())
                    .findFirst();

            RealmFormToSynchronizeMapper formToSynchronizeInverseMapper = new RealmFormToSynchronizeMapper();
            formToSynchronize = formToSynchronizeInverseMapper.map(realmFormToSynchronize);

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not getProfilingFormToSend");
        }

        return formToSynchronize;
    }

    /**
     * Deletes every queued form sharing this formId, not just one row. A null form raises inside
     * the try, and the error is only logged.
     */
    @Override
    public void deleteFormToSynchronize(FormToSynchronize formToSynchronize)
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            RealmResults<RealmFormToSynchronize> realmFormToSynchronizes = realm.where(RealmFormToSynchronize.class)
                    .equalTo("formId", formToSynchronize.formId())
                    .findAll();

            realm.beginTransaction();
            realmFormToSynchronizes.deleteAllFromRealm();
            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not delete form ", e);
        }
    }


    /**
     * Looks up the stored row for a progression by its content, context and progression kind.
     */
    private RealmProgression getRealmProgression(Progression progression)
    {
        return getRealmProgression(progression.content(), progression.context(), progression.contentType());
    }

    /**
     * A null contentType or context becomes null filter values. content must be non-null, because
     * its id and type are read without a check.
     */
    private RealmProgression getRealmProgression(ContentChild content, ContentChild context, ContentType contentType)
    {
        String contentTypeString = contentType != null ? contentType.apiValue() : null;
        String contextId = null, contextType = null;

        if (context != null)
        {
            contextId = context.getId();
            contextType = context.getType().apiValue();
        }

        // The content's type value is passed second and the progression kind third. The
        // five-argument overload matches its second parameter against contentModel and its third
        // against contentType.
        return getRealmProgression(content.getId(), content.getType().apiValue(), contentTypeString, contextId, contextType);
    }


    /**
     * Every filter is an exact equalTo, including the context filters. A lookup with null context
     * values therefore does not match rows that have a context.
     */
    private RealmProgression getRealmProgression(String contentId, String contentType, String contentModel, String contextId, String contextType)
    {
        Realm realm = Realm.getDefaultInstance();

        RealmProgression realmProgression = realm
                .where(RealmProgression.class)
                .beginGroup()
                .equalTo("userId", getLoggedUserId())
                .or().isNull("userId")
                .endGroup()
                .equalTo("contentId", contentId)
                .equalTo("contentModel", contentType)
                .equalTo("contentType", contentModel)
                .equalTo("contextId", contextId)
                .equalTo("contextModel", contextType)
                .findFirst();

        // The result is a managed object of this thread's Realm. It stays readable after this
        // close only because each caller holds its own Realm instance open until it has finished
        // using it.
        realm.close();

        return realmProgression;
    }

    /**
     * Reports whether the current user has any chapter-check progression in the checked state.
     * There is no try block, so Realm exceptions reach the caller.
     */
    @Override
    public boolean isChapterCheckProgressionExists()
    {
        boolean result = false;

        Realm realm = Realm.getDefaultInstance();

        // contains on values.value is only a coarse substring filter. The loop below checks each
        // candidate for a value whose key is exactly "state" and whose value is exactly CHECKED.
        RealmQuery<RealmProgression> query = realm.where(RealmProgression.class)
                .beginGroup()
                .equalTo("userId", getLoggedUserId())
                .or()
                .isNull("userId")
                .endGroup()
                .equalTo("contentType", ChapterCheckProgression.CONTENT_TYPE.apiValue())
                .contains("values.value", ChapterCheckProgressionStatus.CHECKED.apiValue());

        if (query.count() > 0)
        {
            RealmResults<RealmProgression> realmResults = query.findAll();

            for (RealmProgression realmProgression : realmResults)
            {
                long count = realmProgression.getValues().where().equalTo("key", "state")
                        .equalTo("value", ChapterCheckProgressionStatus.CHECKED.apiValue())
                        .count();
                if (count > 0)
                {
                    result = true;
                    // The first confirmed progression is enough, so the loop stops there.
                    break;
                }
            }
        }

        realm.close();

        return result;
    }

    /**
     * Must run inside an open transaction, since copyToRealm needs one. The given values are
     * appended to the progression's existing list, not swapped in. Each copied value and the
     * progression itself are stamped with the logged user id. A null value list leaves the values
     * untouched.
     */
    private RealmProgression createOrUpdateRealmProgression(Realm realm, RealmProgression realmProgression, List<RealmProgressionValue> realmProgressionValues)
    {
        if (realmProgressionValues != null)
        {
            RealmList<RealmProgressionValue> result = realmProgression.getValues();

            for (RealmProgressionValue realmProgressionValue : realmProgressionValues)
            {
                RealmProgressionValue realmProgressionValue1 = realm.copyToRealm(realmProgressionValue);
                realmProgressionValue1.setUserId(getLoggedUserId());

                result.add(realmProgressionValue1);
            }
        }

        realmProgression.setUserId(getLoggedUserId());

        return realmProgression;
    }

    /**
     * Favorite reads, writes, sync queue and id updates are all handed to the second store.
     */
    @Override
    public List<Favorite> getFavoriteList()
    {
        return databaseManagerV2.getFavorites();
    }

    @Override
    public void addFavorite(Favorite favorite)
    {
        databaseManagerV2.addFavorite(favorite);
    }

    @Override
    public void removeFavorite(Favorite favorite)
    {
        databaseManagerV2.removeFavorite(favorite);
    }

    @Override
    public boolean isFavorite(String id, String model)
    {
        return databaseManagerV2.isFavorite(id, model);
    }

    @Override
    public List<FavoriteToSynchronize> getFavoriteToSynchronizeList()
    {
        return databaseManagerV2.getFavoritesToSynchronize();
    }

    @Override
    public void updateFavoriteId(ApiFavorite favorite)
    {
        databaseManagerV2.updateFavoriteId(favorite);
    }

    @Override
    public void removeFavoriteToSynchronize(String id, String model)
    {
        databaseManagerV2.removeFavoriteToSynchronize(id, model);
    }

    /**
     * Deletes a matching notification row from Realm, then always deletes it from the second store
     * too, even if the Realm step failed. The lookup id comes from LocalNotification.getId on an
     * object built from id and when. A non-null paramLabel also has to match, and only the first
     * match is removed.
     */
    public void deleteLocalNotification(final int id, final long when, final boolean uniquePerHour, final String paramLabel)
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            LocalNotification localNotification = new LocalNotification(String.valueOf(id), when);
            localNotification.setUniquePerHour(uniquePerHour);

            RealmLocalNotification realmLocalNotification;
            if (paramLabel == null)
            {
                realmLocalNotification = realm
                        .where(RealmLocalNotification.class)
                        .equalTo(RealmLocalNotification.FIELD_ID, localNotification.getId())
                        .findFirst();

            }
            else
            {
                realmLocalNotification = realm
                        .where(RealmLocalNotification.class)
                        .equalTo(RealmLocalNotification.FIELD_ID, localNotification.getId())
                        .equalTo(RealmLocalNotification.FIELD_PARAM_LABEL, paramLabel)
                        .findFirst();
            }

            if (realmLocalNotification != null)
            {
                realmLocalNotification.deleteFromRealm();
            }

            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not delete local notif ", e);
        }

        databaseManagerV2.deleteLocalNotification(id, when, uniquePerHour, paramLabel);
    }

    /**
     * Notification reads and stores go only to the second store. Realm rows are only removed, here
     * and in deleteOldNotifications.
     */
    public LocalNotification getLocalNotification(int id, long when, boolean uniquePerHour, String paramLabel)
    {
        return databaseManagerV2.getLocalNotification(id, when, uniquePerHour, paramLabel);
    }

    public void storeLocalNotiication(LocalNotification localNotification)
    {
        databaseManagerV2.storeLocalNotiication(localNotification);
    }

    public List<LocalNotification> getLocalNotificationList()
    {
        return databaseManagerV2.getLocalNotificationList();
    }

    /**
     * Deletes Realm notifications whose time is earlier than the current epoch milliseconds, then
     * runs the same cleanup in the second store whether or not the Realm step succeeded.
     */
    public void deleteOldNotifications()
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();
            RealmResults<RealmLocalNotification> localNotificationRealmResults = realm
                    .where(RealmLocalNotification.class)
                    .lessThan(RealmLocalNotification.FIELD_WHEN, System.currentTimeMillis())
                    .findAll();

            realm.beginTransaction();

            localNotificationRealmResults.deleteAllFromRealm();

            realm.commitTransaction();
            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Impossible to delete old notifications");
        }

        databaseManagerV2.deleteOldNotifications();
    }

    /**
     * Writes one day's stats in three steps. First, it replaces the member's row for that day and
     * app. Second, it queues that row for sync. Third, it copies the stats to the second store.
     * The queueing step looks up the row just written, so it has to come after the Realm
     * transaction.
     */
    @Override
    public void addCoachingStat(CoachingDayStats coachingDayStats)
    {

        try (Realm realm = Realm.getDefaultInstance())
        {
            realm.executeTransaction(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {

                    RealmCoachingStatMapperInverse realmCoachingStatMapper = new RealmCoachingStatMapperInverse();
                    // Any rows for the same member, day and app are removed first, so each day and
                    // app keeps a single stored row.
                    final RealmResults<RealmCoachingDayStats> realmResults = realm.where(RealmCoachingDayStats.class).equalTo("memberId", getLoggedMemberId())
                            .equalTo("date", coachingDayStats.getDay()).equalTo("appId", coachingDayStats.getAppId()).findAll();
                    if (realmResults != null)
                    {
                        realmResults.deleteAllFromRealm();
                    }
                    RealmCoachingDayStats realmCoachingDayStats = realmCoachingStatMapper.map(coachingDayStats);
                    realmCoachingDayStats.setMemberId(getLoggedMemberId());
                    realm.insertOrUpdate(realmCoachingDayStats);
                }
            });
            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not add CoachingStat ");
        }

        addCoachingStatsToSynchronize(coachingDayStats);

        databaseManagerV2.addCoachingStat(coachingDayStats);
    }

    /**
     * Returns the logged member's stats for one app, sorted by date. Rows the mapper turns into
     * null are skipped.
     */
    @Override
    public List<CoachingDayStats> getCoachingStats(String appId)
    {
        List<CoachingDayStats> userCoachingStats = new ArrayList<>();
        try
        {
            Realm realm = Realm.getDefaultInstance();

            final RealmResults<RealmCoachingDayStats> realmResults = realm.where(RealmCoachingDayStats.class).equalTo("memberId", getLoggedMemberId()).equalTo("appId", appId).sort("date").findAll();

            RealmCoachingStatMapper realmCoachingStatMapper = new RealmCoachingStatMapper();
            for (RealmCoachingDayStats realmCoachingStat : realmResults)
            {
                CoachingDayStats coachingDayStat = realmCoachingStatMapper.map(realmCoachingStat);
                if (coachingDayStat != null)
                {
                    userCoachingStats.add(coachingDayStat);
                }
            }

            realm.close();
        }
        catch (Exception e)
        {
            Timber.e("Could not getCoachingStats");
        }

        return userCoachingStats;
    }

    /**
     * Replaces all of the member's stored stats, across every app, with the given list in one
     * transaction, then passes the list to the second store whether or not the Realm step
     * succeeded. The sync queue is left unchanged.
     */
    @Override
    public void storeCoachingStats(final List<CoachingDayStats> coachingDayStatsList)
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            RealmResults<RealmCoachingDayStats> realmCoachingDayStatsList = realm
                    .where(RealmCoachingDayStats.class)
                    .equalTo("memberId", getLoggedMemberId())
                    .findAll();

            realmCoachingDayStatsList.deleteAllFromRealm();

            RealmCoachingStatMapperInverse realmCoachingStatMapperInverse = new RealmCoachingStatMapperInverse();

            for (CoachingDayStats coachingDayStats : coachingDayStatsList)
            {
                RealmCoachingDayStats realmCoachingDayStats = realmCoachingStatMapperInverse.map(coachingDayStats);
                // Entries the inverse mapper cannot convert are skipped, and the rest of the list
                // is still stored.
                if (realmCoachingDayStats != null)
                {
                    realmCoachingDayStats.setMemberId(getLoggedMemberId());

                    realm.insertOrUpdate(realmCoachingDayStats);
                }
            }

            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not storeCoachingStats");
        }

        databaseManagerV2.storeCoachingStats(coachingDayStatsList);

    }


    /**
     * Must be called inside a transaction. It deletes the member's queue rows whose linked stats
     * row has this day and app id.
     */
    private void removeCoachingStatsToSynchronizeInsideTransaction(CoachingDayStats coachingDayStats, Realm data)
    {
        data
                .where(RealmCoachingDayStatsToSynchronize.class)
                .equalTo("memberId", getLoggedMemberId())
                .equalTo("realmCoachingDayStats.date", coachingDayStats.getDay())
                .equalTo("realmCoachingDayStats.appId", coachingDayStats.getAppId())
                .findAll()
                .deleteAllFromRealm();
    }

    /**
     * Queues the member's stored stats row for the given day for sync. The row may have the given
     * app id or a null one. If no valid row exists, nothing is queued. Earlier queue entries for
     * that day and app are removed first, so for day D and app A, two calls still leave one entry.
     */
    @Override
    public void addCoachingStatsToSynchronize(CoachingDayStats coachingDayStatsToSynchronize)
    {
        try (Realm data = Realm.getDefaultInstance())
        {
            data.executeTransaction((realm) ->
            {

                RealmCoachingDayStats realmCoachingDayStats = realm
                        .where(RealmCoachingDayStats.class)
                        .equalTo("memberId", getLoggedMemberId())
                        .equalTo("date", coachingDayStatsToSynchronize.getDay())
                        .beginGroup()
                        .equalTo("appId", coachingDayStatsToSynchronize.getAppId())
                        .or()
                        .isNull("appId")
                        .endGroup()
                        .findFirst();

                if (RealmCoachingDayStats.isValid(realmCoachingDayStats))
                {
                    // A failure while removing earlier entries is logged but does not stop the new
                    // queue entry from being created in the same transaction.
                    try
                    {
                        removeCoachingStatsToSynchronizeInsideTransaction(coachingDayStatsToSynchronize, realm);
                    }
                    catch (Exception e)
                    {

                        Timber.e(e,"Could not removeCoachingStatsToSynchronizeInsideTransaction first");
                    }
                    RealmCoachingDayStatsToSynchronize realmCoachingDayStatsToSynchronize = realm.createObject(RealmCoachingDayStatsToSynchronize.class);
                    realmCoachingDayStatsToSynchronize.setRealmCoachingStat(realmCoachingDayStats);
                    realmCoachingDayStatsToSynchronize.setCreatedAt(new Date());
                    realmCoachingDayStatsToSynchronize.setMemberId(getLoggedMemberId());
                }
            });
            data.close();
        }
        catch (Exception e)
        {
            Timber.e(e,"Could not add Coaching Stats to Synchronize ");
        }
    }

    /**
     * Returns the member's queued stats oldest first, without duplicates by CoachingDayStats
     * equality. Queue rows that map to null or repeat an earlier entry are deleted as they are
     * met. Rows that are no longer valid are skipped.
     */
    @Override
    public List<CoachingDayStats> getCoachingStatsToSynchronizeList()
    {
        List<CoachingDayStats> coachingDayStatsToSynchronizeList = new ArrayList<>();

        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            RealmQuery<RealmCoachingDayStatsToSynchronize> realmCoachingStatToSynchronizeRealmQuery = realm.where(RealmCoachingDayStatsToSynchronize.class).equalTo("memberId", getLoggedMemberId()).sort("createdAt");

            if (realmCoachingStatToSynchronizeRealmQuery.count() > 0)
            {
                final RealmResults<RealmCoachingDayStatsToSynchronize> realmCoachingDayStatsToSynchronizeResults = realmCoachingStatToSynchronizeRealmQuery.findAll();
                RealmCoachingStatMapper realmCoachingStatMapper = new RealmCoachingStatMapper();

                for (RealmCoachingDayStatsToSynchronize realmCoachingDayStatsToSynchronize : realmCoachingDayStatsToSynchronizeResults)
                {
                    if (RealmCoachingDayStatsToSynchronize.isValid(realmCoachingDayStatsToSynchronize))
                    {
                        CoachingDayStats coachingDayStat = realmCoachingStatMapper.map(realmCoachingDayStatsToSynchronize.getRealmCoachingStat());
                        if (coachingDayStat != null && !coachingDayStatsToSynchronizeList.contains(coachingDayStat))
                        {
                            coachingDayStatsToSynchronizeList.add(coachingDayStat);
                        }
                        else
                        {
                            // Each stale queue row is removed in its own short transaction during
                            // the loop.
                            realm.beginTransaction();
                            realmCoachingDayStatsToSynchronize.deleteFromRealm();
                            realm.commitTransaction();
                        }
                    }
                }
            }
            realm.close();

        }
        catch (Exception ex){
            cancelAndClose(realm);
            ex.printStackTrace();
            Timber.e("Could not getCoachingStatsToSynchronizeList");

        }
        return coachingDayStatsToSynchronizeList;
    }

    /**
     * Removes queue rows for one day and app. The removal runs asynchronously only when asked to
     * and when on the main thread, since Realm's async transactions need a Looper. Otherwise it
     * runs synchronously. The second store is updated right away either way, without waiting for
     * the async Realm work.
     */
    @Override
    public void removeCoachingStatsToSynchronize(CoachingDayStats coachingDayStats, boolean asynch)
    {
        try
        {
            if (Looper.getMainLooper().getThread() == Thread.currentThread() && asynch){
                /* Do this if main thread*/
                Realm data = Realm.getDefaultInstance();

                // The background transaction works on its own Realm. The main-thread instance
                // opened above is closed in both the success and the error callback.
                data.executeTransactionAsync(
                        (bgRealm) ->
                        {
                            removeCoachingStatsToSynchronizeInsideTransaction(coachingDayStats, bgRealm);
                        },
                        () ->
                        {
                             data.close();
                        },
                        (error) ->
                        {
                             data.close();
                        }
                );

            }else{
                try(Realm data = Realm.getDefaultInstance())
                {
                    data.executeTransaction((realm) -> removeCoachingStatsToSynchronizeInsideTransaction(coachingDayStats, realm));
                    data.close();
                }
                catch (Exception e)
                {
                    Timber.e(e,"Could not add Coaching Stats to Synchronize ");
                }
            }
        }
        catch (Exception e)
        {
            Timber.e("Could not removeCoachingStatsToSynchronizeList");
        }
        databaseManagerV2.removeCoachingStatsToSynchronize(coachingDayStats);

    }

    /**
     * Clears the member's whole coaching stats queue in Realm. The second store is not called.
     */
    @Override
    public void removeCoachingStatsToSynchronizeList()
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            realm
                    .where(RealmCoachingDayStatsToSynchronize.class)
                    .equalTo("memberId", getLoggedMemberId())
                    .findAll()
                    .deleteAllFromRealm();

            realm.commitTransaction();


            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not removeCoachingStatsToSynchronizeList");
        }
    }

    /**
     * Removes every progression, progression value and queued progression of all users, in one
     * transaction.
     */
    @Override
    public void deleteAllProgressions()
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            realm.delete(RealmProgression.class);

            realm.delete(RealmProgressionValue.class);

            realm.delete(RealmProgressionToSynchronize.class);

            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e(e,"Could not deleteAllProgressions");
        }
    }

    /**
     * Records that app appId uses each given media. A media row is looked up by mediaId or created
     * with the media's id, then gets appId added and is written back. Null entries are skipped,
     * and a null list raises and is logged.
     */
    @Override
    public void addMediasForLibraryBook(List<Media> mediaList, String appId)
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            RealmMedia realmMedia;
            for (Media media : mediaList)
            {
                if (media != null)
                {
                    realmMedia = realm.where(RealmMedia.class).equalTo("mediaId", media.getId()).findFirst();
                    if (realmMedia == null)
                    {
                        realmMedia = new RealmMedia();
                        realmMedia.setId(media.getId());
                    }

                    realmMedia.addAppId(appId);
                    realm.insertOrUpdate(realmMedia);
                }
            }
            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not addMediasForLibraryBook  ", e);
        }
    }
    /**
     * Releases appId's hold on its media and returns the ids no other app uses. For M1 with apps
     * [a] and M2 with apps [a, b], a call with a returns [M1] and deletes M1, while M2 is kept
     * with apps [b].
     */
    @Override
    public List<String> getMediasIdsSafeToDelete(String appId)
    {
        List<String> mediaIds = new ArrayList<>();
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            // The contains filter on the flattened app ids is a substring match and can also catch
            // other apps' media. The exact check on getAppIds below decides which rows are
            // affected.
            RealmResults<RealmMedia> realmMedias = realm.where(RealmMedia.class).contains("appIdsFlatten", appId).findAll();

            for (RealmMedia realmMediaObject : realmMedias){
                if (realmMediaObject.getAppIds().contains(appId))
                {
                    // Fewer than two app ids, with appId among them, means this app is the only
                    // user, so the media can be deleted.
                    if (realmMediaObject.getAppIds().size() < 2){
                        mediaIds.add(realmMediaObject.getId());
                        if (realmMediaObject.isValid())
                        {
                            realmMediaObject.deleteFromRealm();
                        }
                    }
                    else
                    {
                        if (realmMediaObject.isValid())
                        {
                            realmMediaObject.removeAppId(appId);
                            realm.insertOrUpdate(realmMediaObject);
                        }
                    }
                }

            }


            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            // On failure the changes are cancelled and the list is emptied, so the caller is given
            // no ids to delete.
            mediaIds.clear();
            Timber.e("Could not getMediasIdsSafeToDelete  ");
            e.printStackTrace();
        }

        return mediaIds;
    }

    @Override
    public List<String> getMediasIds(String appId)
    {
        List<String> mediaIds = new ArrayList<>();
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            // This read runs inside a transaction that changes nothing. The ids come from the same
            // substring match on the flattened app ids, followed by the exact list check.
            RealmResults<RealmMedia> realmMedias = realm.where(RealmMedia.class).contains("appIdsFlatten", appId).findAll();

            for (RealmMedia realmMediaObject : realmMedias){
                if (realmMediaObject.getAppIds().contains(appId))
                {
                    mediaIds.add(realmMediaObject.getId());
                }

            }

            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            // Unlike getMediasIdsSafeToDelete, the list is not cleared on failure, so ids found
            // before the error are still returned.
            cancelAndClose(realm);
            Timber.e("Could not getMediasIds  ");
            e.printStackTrace();
        }
        return mediaIds;
    }

    /**
     * Saves the retry mode for this quiz and member in Realm, creating the row if it is missing.
     * The incorrect ids are not stored in Realm; they are passed only to the second store, which
     * is updated even if the Realm step fails.
     */
    @Override
    public void updateQuizRetryModeForQuiz(String quizId, QuizRetryMode quizRetryMode, final List<String> incorrectIds)
    {
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();

            RealmQuizRetry realmQuizRetry = realm.where(RealmQuizRetry.class)
                    .equalTo("quizId", quizId)
                    .equalTo("memberId", getLoggedMemberId())
                    .findFirst();
            if (realmQuizRetry == null)
            {
                realmQuizRetry = new RealmQuizRetry();
                realmQuizRetry.setQuizId(quizId);
            }
            realmQuizRetry.setMemberId(getLoggedMemberId());
            // The mode is stored by its enum constant name.
            realmQuizRetry.setRetryMode(quizRetryMode.name());

            realm.insertOrUpdate(realmQuizRetry);

            realm.commitTransaction();

            realm.close();
        }
        catch (Exception e)
        {
            cancelAndClose(realm);
            Timber.e("Could not updateQuizRetryModeForQuiz  ");
        }

        databaseManagerV2.updateQuizRetryModeForQuiz(quizId, quizRetryMode,incorrectIds);

    }

    /**
     * Retry mode and incorrect ids are read only from the second store; the Realm rows written by
     * updateQuizRetryModeForQuiz are not read here.
     */
    @Override
    public QuizRetryMode getQuizRetryMode(String quizId)
    {
        return databaseManagerV2.getQuizRetryMode(quizId);
    }

    @Override
    public List<String> getIncorrectIdsForQuizRetry(String quizId)
    {
        return   databaseManagerV2.getIncorrectIdsForQuizRetry(quizId);
    }
}
