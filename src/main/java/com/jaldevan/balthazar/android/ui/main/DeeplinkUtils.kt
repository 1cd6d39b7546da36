/*
 * Routes an incoming deeplink intent to the matching app screen, and pulls "refresh" hints out of
 * deeplink URIs. processDeeplinkForActivity is the entry point: it records a deeplink-opened
 * event, then tests the URI against a fixed chain of feature path segments (substring tests) and
 * path patterns (regex tests). The first match wins, and a URI that matches nothing goes to
 * processDeeplinkDefault. Handlers that look content up locally report missing content through
 * onDeeplinkContentNotAvailable and return false. The shared lastDeeplinkProceeded field keeps
 * that report from repeating for the same URI, even across separate calls.
 */
package com.jaldevan.balthazar.android.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.appsflyer.AppsFlyerLib
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.SimpleFragmentActivity
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.login.LoginActivity
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.AnnalOrEssentialActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list.DisciplineChaptersListActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.CourseActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList.DisciplineListActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.events.details.EventActivity
import com.jaldevan.balthazar.android.ui.main.family.FamilyActivity
import com.jaldevan.balthazar.android.ui.main.games.PlayGamesActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusVoucherDialogActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.NomadPlusLibraryBoxContentFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.LibraryBoxShelfFragment
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.shelf.details.LibraryShelfBoxDetailsFragment
import com.jaldevan.balthazar.android.ui.main.partners.details.SponsorInfoDetailsSingleActivity
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureBoxActivity
import com.jaldevan.balthazar.android.ui.main.partners.schoolBasket.SchoolBasketActivity
import com.jaldevan.balthazar.android.ui.profile.UserProfileActivity
import com.jaldevan.balthazar.android.ui.profile.menu.ProfileAndSecondaryMenuActivity
import com.jaldevan.balthazar.android.utils.ContentUtils
import com.jaldevan.balthazar.android.utils.IntentUtils
import com.jaldevan.balthazar.android.utils.SponsorsUtils
import timber.log.Timber

/**
 * Singleton, so lastDeeplinkProceeded is one value shared by every caller and every activity that
 * routes deeplinks.
 */
object DeeplinkUtils {
    /**
     * Query parameter names read from deeplink URIs: "refresh" carries one of the REFRESH_VALUE_*
     * values below, and "lockRedirectTab" set to "true" stops handlers from switching the main
     * bottom tab.
     */
    const val PARAM_REFRESH = "refresh"
    const val PARAM_LOCK_REDIRECT_TAB = "lockRedirectTab"

    /**
     * The only refresh values the two checkParamRefresh* methods recognise; any other value makes
     * them return null.
     */
    const val REFRESH_VALUE_BUSINESS = "myfuture"
    const val REFRESH_VALUE_ALL = "all"
    const val REFRESH_VALUE_EDITO = "edito"

    /**
     * Data string of the last deeplink whose content was reported missing. Each handler compares
     * the current URI with it before calling onDeeplinkContentNotAvailable, so the same URI
     * triggers the callback only once. Only a report for a different URI replaces it.
     */
    var lastDeeplinkProceeded: String? = null

    /**
     * @param intent intent where we want to extract param : "refresh"
     * @return Pair<String, String> where first is refresh param extracted and second is URI of the concerned refresh content without this param, or null
     */
    fun checkParamRefreshAll(intent: Intent?): Pair<String, String>? {
        // A null intent or a URI without data gives a null parameter, which falls to the else
        // branch and yields null.
        val paramRefresh = intent?.data?.getQueryParameter(PARAM_REFRESH)
        val deeplinkRefreshUri = when (paramRefresh) {
            REFRESH_VALUE_BUSINESS -> getDeeplinkFromOneLinkOrSchemeDeeplink(intent.data)?.let { removeRefreshParam(it, REFRESH_VALUE_BUSINESS) }
            REFRESH_VALUE_ALL -> getDeeplinkFromOneLinkOrSchemeDeeplink(intent.data)?.let { removeRefreshParam(it, REFRESH_VALUE_ALL) }
            REFRESH_VALUE_EDITO -> getDeeplinkFromOneLinkOrSchemeDeeplink(intent.data)?.let { removeRefreshParam(it, REFRESH_VALUE_EDITO) }
            else -> null
        }

        // Both parts must be present: an unrecognised refresh value, or a URI from which no
        // deeplink string can be obtained, gives null rather than a half-filled pair.
        return if (paramRefresh != null && deeplinkRefreshUri != null) {
            Pair(paramRefresh, deeplinkRefreshUri)
        } else {
            null
        }
    }

    /**
     * Same result as checkParamRefreshAll, but for a deeplink already held as a string. No onelink
     * extraction is done, so the refresh parameter is removed from the given string itself.
     */
    fun checkParamRefreshAllBatchDeeplink(deeplink: String?) : Pair<String, String>? {
        deeplink ?: return null
        // Uri.parse does not validate, so a string without a query simply yields a null parameter
        // and the method returns null.
        val paramRefresh = Uri.parse(deeplink).getQueryParameter(PARAM_REFRESH)
        val deeplinkRefreshUri = when (paramRefresh) {
            REFRESH_VALUE_EDITO -> removeRefreshParam(deeplink, REFRESH_VALUE_EDITO)
            REFRESH_VALUE_ALL ->  removeRefreshParam(deeplink, REFRESH_VALUE_ALL)
            REFRESH_VALUE_BUSINESS ->  removeRefreshParam(deeplink, REFRESH_VALUE_BUSINESS)
            else -> null
        }
        return if (paramRefresh != null && deeplinkRefreshUri != null) {
            Pair(paramRefresh, deeplinkRefreshUri)
        } else {
            null
        }
    }

    /**
     * Removes "refresh=value" from the query; a parameter after it keeps the "?", e.g.
     * "path?refresh=all&id=3" gives "path?id=3".
     */
    private fun removeRefreshParam(deeplink: String, value: String): String {
        // The three replacements cover the three places the pair can sit. First, it is the first
        // parameter with others after it: "a?refresh=all&id=3" gives "a?id=3". Second, it is the
        // only parameter: "a?refresh=all" gives "a", and the "?" goes too. Third, it follows
        // another parameter: "a?id=3&refresh=all" gives "a?id=3". The first must run before the
        // second, or "?refresh=all" would be cut from "?refresh=all&id=3", leaving "a&id=3" with
        // no "?".
        return deeplink.replace("?$PARAM_REFRESH=$value&", "?").replace("?$PARAM_REFRESH=$value", "").replace("&$PARAM_REFRESH=$value", "")
    }

    /**
     * @param intent deeplink intent to process
     * @param activity activity used to open the content linked to the deeplink
     * @param onDeeplinkContentNotAvailable called with the deeplink URI when the content linked to the deeplink is not locally available
     * @return false if the content linked to the deeplink is not locally available and onDeeplinkContentNotAvailable was called, true otherwise
     */
    fun processDeeplinkForActivity(intent: Intent?, activity: Activity, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {

        // Nothing to route: a null intent or one without a data URI counts as handled, and no
        // analytics event is sent.
        val deeplinkIntent = intent ?: return true
        val deeplinkUri = deeplinkIntent.dataString ?: return true

        //track when a user opens the app via a deeplink
        DatasourceFactory.appEventsManager(activity).apply{
            // Sent before routing, so every deeplink with data is recorded, including ones no
            // handler recognises.
            trackAppEvent(
                createDeeplinkOpenedEvent(deeplinkUri)
            )
        }

        // Stays true unless a handler that checks local content reports it missing. Handlers that
        // return nothing leave it at true.
        var deeplinkContentIsOver = true

        //FEATURE - Voucher
        if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_nomadplus_voucher_path))) {
            // The branches are checked in order, with contains on the full URI string. A URI
            // holding several segments goes to the first branch that matches, so reordering the
            // chain changes routing.
            processDeeplinkNomadPlusVoucher(activity, deeplinkIntent)

        //FEATURE - Nomad +
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_nomad_plus_path))) {
            processDeeplinkNomadPlus(activity, deeplinkIntent)

        //FEATURE - Member ranking
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_ranking_path))) {
            processDeeplinMemberRanking(activity, deeplinkIntent)

        //FEATURE - MyFuture - Box
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_myfuturebox_path_segment))) {
            // This branch and the other assigning branches can return false when the referenced
            // content is missing locally.
            deeplinkContentIsOver = processDeeplinkMyFutureBox(activity, deeplinkIntent, onDeeplinkContentNotAvailable)

        //FEATURE - Livre à lire
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_librarybook_path_segment))) {
            deeplinkContentIsOver = processDeeplinkLibraryBook(activity, deeplinkIntent, onDeeplinkContentNotAvailable)

        //FEATURE - Box nomad +
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_librarybox_path_segment))) {
            deeplinkContentIsOver = processDeeplinkLibraryBox(activity, deeplinkIntent, onDeeplinkContentNotAvailable)

        //FEATURE - MyFuture - Sponsor
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_sponsorinfos_path_segment))) {
            deeplinkContentIsOver = processDeeplinkSponsorInfos(activity, deeplinkIntent, onDeeplinkContentNotAvailable)

        //FEATURE - MyFuture - Agenda
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_agenda_path))) {
            // The agenda branch comes before the event branch. A URI containing both path strings
            // is treated as agenda.
            processDeeplinkAgenda(activity, deeplinkIntent)

        //FEATURE - MyFuture - Event
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_event_path_segment))) {
            deeplinkContentIsOver = processDeeplinkEvents(activity, deeplinkIntent, onDeeplinkContentNotAvailable)

        //FEATURE - Coaching - results
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_coaching_results_path))) {
            // Coaching results only switch the main tab; nothing is read from the URI.
            processDeeplinkCoachingResults(activity, deeplinkIntent)

        } else if (matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_discipline_path)
            ||matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_discipline_path_pattern_compat)) {
            //FEATURE - Discipline
            deeplinkContentIsOver = processDeeplinkDiscipline(activity, deeplinkIntent, onDeeplinkContentNotAvailable)

        } else if (matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_quiz_path_pattern_compat)
            ||matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_exam_path_pattern_compat)
            ||matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_testing_path_pattern_compat)
            ||matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_secondary_quiz_path_pattern_compat) ) {
            //FEATURE - Quiz
            deeplinkContentIsOver = processDeeplinkQuiz(activity, deeplinkIntent, onDeeplinkContentNotAvailable)

        //FEATURE - Course
        } else if (matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_course_path_pattern_compat)) {
            // From the discipline branch onward, most tests use matchesDeeplinkPathPattern. That
            // treats the resource string as a regular expression rather than a plain substring, so
            // patterns can match ids or wildcards inside the URI.
            deeplinkContentIsOver = processDeeplinkCourse(activity, deeplinkIntent, onDeeplinkContentNotAvailable)

        //FEATURE - Annals
        } else if (matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_annals_path_pattern)) {
            // Annals and annals-quiz hand the raw URI to their target activity without checking
            // that the content exists, so they never return false.
            processDeeplinkAnnals(activity, deeplinkIntent)

        } else if (matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_annals_quiz_path_pattern)) {
            processDeeplinkAnnalsQuiz(activity, deeplinkIntent)

        //FEATURE - School basket
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_schoolBasket_path))) {
            processDeeplinkSchoolBasket(activity, deeplinkIntent)

        //FEATURE -  User profiling
        } else if (deeplinkUri.contains(activity.getString(R.string.app_deeplink_profiling_path))) {
            processDeeplinkProfiling(activity, deeplinkIntent)

        //FEATURE -  Family invitation code login
        } else if (matchesDeeplinkPathPattern(deeplinkIntent, activity, R.string.app_deeplink_family_invitation_path_pattern)) {
            processDeeplinkFamilyInvitation(activity, deeplinkIntent)

        //FEATURE - Default: open application (and the associated main tab for content)
        } else {
            // Reached only when no feature segment or pattern matched. Content-type routing and
            // onelink/AppsFlyer extraction happen there.
            processDeeplinkDefault(activity)
        }
        // False only when a handler called onDeeplinkContentNotAvailable synchronously and
        // returned false.
        return deeplinkContentIsOver
    }

    /**
     * Returns false only when lockRedirectTab equals "true" ignoring case, e.g.
     * "?lockRedirectTab=TRUE". A null intent, a missing parameter or any other value returns true.
     */
    fun canRedirectToOtherTab(intent: Intent?): Boolean {
        var lockRedirectTab = intent?.data?.getQueryParameter(PARAM_LOCK_REDIRECT_TAB)
        return !"true".equals(lockRedirectTab, true)
    }
    private fun processDeeplinkProfiling(sourceActivity: Activity, deeplinkIntent: Intent) {
        // The URI content is ignored; any profiling deeplink opens the profiling edit screen.
        sourceActivity.startActivity(LoginActivity.getEditProfilingStartingIntent(sourceActivity))
    }

    /**
     * Returns false when the intent has no data string.
     */
    private fun matchesDeeplinkPathPattern(intent: Intent, context: Context, pathPatternId: Int) : Boolean {
        val dataString = intent.dataString
        dataString ?: return false
        // Regex matches requires the whole string to match, so the pattern is wrapped in ".*" to
        // allow any prefix and suffix. The resource text itself is used as a regex, so characters
        // such as "." or "*" in it act as wildcards.
        val pathPattern = ".*"+context.getString(pathPatternId)+".*"
        return pathPattern.toRegex().matches(dataString)
    }

    fun processDeeplinkNomadPlusVoucher(activity: Activity, intent: Intent) {
        // Opens the voucher dialog whatever the rest of the URI holds.
        activity.startActivity(NomadPlusVoucherDialogActivity.getStartingIntent(activity))
    }

    /**
     * Only a MainActivity reacts; this tab switch does not consult lockRedirectTab.
     */
    fun processDeeplinkNomadPlus(activity: Activity, intent: Intent) {
        (activity as? MainActivity)?.selectMainBottomTab(ContentType.NOMAD_PLUS)
    }

    private fun processDeeplinMemberRanking(sourceActivity: Activity, deeplinkIntent: Intent) {
        // The tab switch honours lockRedirectTab, but the ranking screen is started either way.
        if(canRedirectToOtherTab(deeplinkIntent)){
            (sourceActivity as? MainActivity)?.selectMainBottomTab(ContentType.HOME)
        }
        // The localised ranking title is the argument SimpleFragmentActivity receives for this
        // screen.
        val ranking= sourceActivity.getString(R.string.ranking_title_text)
        sourceActivity.startActivity(SimpleFragmentActivity.getStartingIntent(sourceActivity, ranking))
    }

    private fun processDeeplinkMyFutureBox(sourceActivity: Activity, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {
        if(DeeplinkUtils.canRedirectToOtherTab(deeplinkIntent)){
            (sourceActivity as? MainActivity)?.selectMainBottomTab(ContentType.PARTNERS)
        }

        // The id or alias is whatever IntentUtils extracts from the URI around the MyFuture box
        // path segment.
        val mfBoxIdOrAlias = IntentUtils.getIdFromDeeplinkUri(deeplinkIntent.data, sourceActivity.getString(R.string.app_deeplink_myfuturebox_path_segment))
        // An empty id opens nothing and returns true; only the tab switch above may have happened.
        if(!TextUtils.isEmpty(mfBoxIdOrAlias)){
            //try to obtain a local MyFuturBox given the id
            val sponsorInfos = DatasourceFactory.businessDataSource(sourceActivity)
            val mfBox = SponsorsUtils.findMyFutureBoxById(mfBoxIdOrAlias!!, sponsorInfos)
            // Three outcomes. A box found locally opens its screen and returns true. A missing box
            // on a URI not yet reported records the URI, fires the callback and returns false. A
            // missing box on an already reported URI does nothing and returns true.
            if(mfBox!= null){
                sourceActivity.startActivity(MyFutureBoxActivity.getStartingIntent(sourceActivity, mfBox))
            }
            else if(!TextUtils.isEmpty(deeplinkIntent.dataString) && deeplinkIntent.dataString != lastDeeplinkProceeded){
                //doesn't exist so call to onDeeplinkContentNotAvailable view callback
                lastDeeplinkProceeded = deeplinkIntent.data?.toString()
                // The callback gets the raw data string, the same text just stored in
                // lastDeeplinkProceeded, so later comparisons match it.
                onDeeplinkContentNotAvailable(deeplinkIntent.dataString!!)  //call to onDeeplinkContentNotAvailable view callback
                return false
            }
        }
        return true
    }

    /**
     * Switches to the Nomad+ tab unless locked, then resolves the id through the library book
     * manager. That manager can answer with either a book or a box.
     */
    private fun processDeeplinkLibraryBook(sourceActivity: Activity, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {
        if(DeeplinkUtils.canRedirectToOtherTab(deeplinkIntent)) {
            (sourceActivity as? MainActivity)?.selectMainBottomTab(ContentType.NOMAD_PLUS)
        }
        val libraryBookIdOrAlias = IntentUtils.getIdFromDeeplinkUri(deeplinkIntent.data, sourceActivity.getString(R.string.app_deeplink_librarybook_path_segment))
        if(!TextUtils.isEmpty(libraryBookIdOrAlias)){
            val libraryBookManager = DatasourceFactory.libraryBookManager(sourceActivity)
            val libraryItemToDisplayForLibraryBook = libraryBookManager.getLibraryItemForLibraryBookDeeplink(libraryBookIdOrAlias!!)
            // A LibraryBook opens its info activity. A LibraryBox is shown in MainActivity as a
            // shelf-details sub-page whose fragment tag ends with the box id, e.g. id 12 gives
            // "fragment-box-shelf-details12". Any other non-null result does nothing and returns
            // true.
            if(libraryItemToDisplayForLibraryBook is LibraryBook){
                sourceActivity.startActivity(LibraryBookInfoActivity.getStartingIntent(sourceActivity, libraryItemToDisplayForLibraryBook))
            }
            else if(libraryItemToDisplayForLibraryBook is LibraryBox){
                (sourceActivity as? MainActivity)?.replaceContentFragment(LibraryShelfBoxDetailsFragment.newInstance(libraryItemToDisplayForLibraryBook), "fragment-box-shelf-details" + libraryItemToDisplayForLibraryBook.id, true, isSubPage = true)
            }
            else if(libraryItemToDisplayForLibraryBook ==null && !TextUtils.isEmpty(deeplinkIntent.dataString) && deeplinkIntent.dataString != lastDeeplinkProceeded){
                //doesn't exist so call to onDeeplinkContentNotAvailable view callback
                lastDeeplinkProceeded = deeplinkIntent.data?.toString()
                onDeeplinkContentNotAvailable(deeplinkIntent.dataString!!)
                return false
            }
        }
        return true
    }

    /**
     * Uses the same manager lookup as the library-book handler but with the box id. Only a
     * LibraryBox result is displayed; a LibraryBook result opens nothing and returns true.
     */
    private fun processDeeplinkLibraryBox(sourceActivity: Activity, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {
        if(DeeplinkUtils.canRedirectToOtherTab(deeplinkIntent)) {
            (sourceActivity as? MainActivity)?.selectMainBottomTab(ContentType.NOMAD_PLUS)
        }
        val libraryBoxIdOrAlias = IntentUtils.getIdFromDeeplinkUri(deeplinkIntent.data, sourceActivity.getString(R.string.app_deeplink_librarybox_path_segment))
        if(!TextUtils.isEmpty(libraryBoxIdOrAlias)){
            val libraryBookManager = DatasourceFactory.libraryBookManager(sourceActivity)
            val libraryItemToDisplayForLibraryBook = libraryBookManager.getLibraryItemForLibraryBookDeeplink(libraryBoxIdOrAlias!!)
            if(libraryItemToDisplayForLibraryBook is LibraryBox){

                // Boxes typed "shelf" open the shelf fragment, tagged "fragment-box-shelf" plus
                // the id. Every other type opens the box content fragment, tagged "fragment-box"
                // plus the id. Fragments are only replaced when sourceActivity is a MainActivity.
                if(libraryItemToDisplayForLibraryBook.type == "shelf"){
                    (sourceActivity as? MainActivity)?.replaceContentFragment(LibraryBoxShelfFragment.newInstance(libraryItemToDisplayForLibraryBook), "fragment-box-shelf"+libraryItemToDisplayForLibraryBook.id, true, isSubPage = true)
                }
                else {
                    (sourceActivity as? MainActivity)?.replaceContentFragment(NomadPlusLibraryBoxContentFragment.newInstance(libraryItemToDisplayForLibraryBook), "fragment-box" + libraryItemToDisplayForLibraryBook.id, true, isSubPage = true)
                }
            }
            else if(libraryItemToDisplayForLibraryBook ==null && !TextUtils.isEmpty(deeplinkIntent.dataString) && deeplinkIntent.dataString != lastDeeplinkProceeded){
                // The URI is recorded before the callback runs, so a re-entrant call for the same
                // URI from inside the callback is not reported twice.
                lastDeeplinkProceeded = deeplinkIntent.data?.toString()
                //doesn't exist so call to onDeeplinkContentNotAvailable view callback
                onDeeplinkContentNotAvailable(deeplinkIntent.dataString!!)
                return false
            }
        }
        return true
    }

    /**
     * Unlike the other lookups, the sponsor is fetched through a callback. Missing content is
     * reported from inside that callback rather than through the return value.
     */
    private fun processDeeplinkSponsorInfos(sourceActivity: Activity, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {
        if(DeeplinkUtils.canRedirectToOtherTab(deeplinkIntent)) {
            (sourceActivity as? MainActivity)?.selectMainBottomTab(ContentType.PARTNERS)
        }
        var isDeeplinkTraitementIsEnded = true
        val deeplinkUrl = deeplinkIntent.dataString
        deeplinkUrl?.let {
            // A URI that ends with the sponsor segment carries no id, so only the tab switch
            // happens.
            if(!deeplinkUrl.endsWith(sourceActivity.getString(R.string.app_deeplink_sponsorinfos_path_segment))) {
                val sponsorOrAlias =
                    IntentUtils.getIdFromDeeplinkUri(deeplinkIntent.data, sourceActivity.getString(R.string.app_deeplink_sponsorinfos_path_segment))
                if (!TextUtils.isEmpty(sponsorOrAlias)) {
                    DatasourceFactory.businessDataSource(sourceActivity).hasSponsorInfos()
                    // The fetched result is delivered to the lambda, which decides between opening
                    // the sponsor page and reporting it missing.
                    DatasourceFactory.businessDataSource(sourceActivity).fetchSponsorInfoWithMedias(sponsorOrAlias!!) {
                        val sponsorToBeDisplay = it?.sponsorInfo
                        // Only a sponsor whose isDraft is exactly false is shown. Drafts, a null
                        // isDraft and a null result all go to the not-available branch.
                        if (sponsorToBeDisplay != null && sponsorToBeDisplay.isDraft == false) {
                            //start the sponsor activity for this sponsorInfo
                            SponsorInfoDetailsSingleActivity.start(sourceActivity, sponsorOrAlias, SponsorLeadEngagmentType.SPONSOR)
                        } else if (!TextUtils.isEmpty(deeplinkIntent.dataString) && deeplinkIntent.dataString != lastDeeplinkProceeded) {
                            lastDeeplinkProceeded = deeplinkIntent.data?.toString()
                            //doesn't exist so call to onDeeplinkContentNotAvailable view callback
                            onDeeplinkContentNotAvailable(deeplinkIntent.dataString!!)  //call to onDeeplinkContentNotAvailable view callback
                        }
                    }
                }
            }
        }
        // Nothing on any path changes this flag, so the method returns true. Missing sponsors
        // surface only through onDeeplinkContentNotAvailable.
        return isDeeplinkTraitementIsEnded
    }

    /**
     * Switches to the partners tab unless locked. The events screen opens only when the business
     * data source reports events; otherwise the tab switch is the only effect.
     */
    private fun processDeeplinkAgenda(sourceActivity: Activity, deeplinkIntent: Intent) {
        if(DeeplinkUtils.canRedirectToOtherTab(deeplinkIntent)) {
            (sourceActivity as? MainActivity)?.selectMainBottomTab(ContentType.PARTNERS)
        }
        if(DatasourceFactory.businessDataSource(sourceActivity).hasEvents()) {
            val events = sourceActivity.getString(R.string.partnersScreen_tab_events_title)
            sourceActivity.startActivity(SimpleFragmentActivity.getStartingIntent(sourceActivity, events))
        }
    }

    /**
     * Same shape as the sponsor handler, but the event lookup is synchronous. A missing event
     * therefore flips the returned flag to false.
     */
    private fun processDeeplinkEvents(sourceActivity: Activity, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {
        if(DeeplinkUtils.canRedirectToOtherTab(deeplinkIntent)) {
            (sourceActivity as? MainActivity)?.selectMainBottomTab(ContentType.PARTNERS)
        }
        var isDeeplinkTraitementIsEnded = true
        val deeplinkUrl = deeplinkIntent.dataString
        deeplinkUrl?.let {
            if (!deeplinkUrl.endsWith(sourceActivity.getString(R.string.app_deeplink_event_path_segment))) {
                val eventOrAlias = IntentUtils.getIdFromDeeplinkUri(deeplinkIntent.data, sourceActivity.getString(R.string.app_deeplink_event_path_segment))
                if (!TextUtils.isEmpty(eventOrAlias)) {
                    val event = DatasourceFactory.businessDataSource(sourceActivity).getEvent(eventOrAlias!!)
                    if (event != null) {
                        // The activity receives the id or alias string, not the event object
                        // found, so it must resolve the event again itself.
                        EventActivity.start(sourceActivity, eventOrAlias)
                    } else if (!TextUtils.isEmpty(deeplinkIntent.dataString) && deeplinkIntent.dataString != lastDeeplinkProceeded) {
                        lastDeeplinkProceeded = deeplinkIntent.data?.toString()
                        onDeeplinkContentNotAvailable(deeplinkIntent.dataString!!)
                        isDeeplinkTraitementIsEnded = false
                    }
                }
            }
        }
        return isDeeplinkTraitementIsEnded
    }

    /**
     * The URI is ignored; any school-basket deeplink opens the same screen.
     */
    private fun processDeeplinkSchoolBasket(sourceActivity: Activity, deeplinkUri: Intent) {
        sourceActivity.startActivity(SchoolBasketActivity.getStartingIntent(sourceActivity))
    }

    /**
     * Selects the home tab with an extra argument and, unlike most tab switches here, does not
     * consult lockRedirectTab.
     */
    private fun processDeeplinkCoachingResults(sourceActivity: Activity, deeplinkUri: Intent) {
        (sourceActivity as? MainActivity)?.selectMainBottomTab(ContentType.HOME, 1)
    }

    /**
     * Two URI forms reach this handler. The compat pattern carries a category id, which is looked
     * up by id and can be reported missing. The other form carries a discipline name, which is
     * looked up by title; a miss there is not reported and the method still returns true.
     */
    private fun processDeeplinkDiscipline(sourceActivity: Activity, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {
        if(matchesDeeplinkPathPattern(deeplinkIntent, sourceActivity, R.string.app_deeplink_discipline_path_pattern_compat)){
            return isCategoryFromDeeplinkExists(sourceActivity, deeplinkIntent, onDeeplinkContentNotAvailable) { category ->
                category?.let { doOpenDisciplinePage(sourceActivity, it) }
            }
        }
        else{
            //match discipline by discipline name id
            val disciplineName = IntentUtils.getDisciplineNameFromDeeplinkUri(sourceActivity, deeplinkIntent.data)
            // No category with that title means nothing opens, silently.
            val category = DatasourceFactory.libraryBookContentDatasource(sourceActivity).getCategoryByTitle(disciplineName, null)
            category?.let { doOpenDisciplinePage(sourceActivity, it) }
            return true
        }
    }

    /**
     * Categories that contain disciplines, super-disciplines, sections or interdisciplines open
     * the discipline list. Any other category is treated as a leaf and opens its chapter list.
     */
    private fun doOpenDisciplinePage(sourceActivity: Activity, category: Category) {
        val libraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(sourceActivity)
        if(ContentUtils.containsDisciplineOrSuperDisciplinesOrSectionsOrInterdisciplines(libraryBookContentDatasource, category)){
            sourceActivity.startActivity(DisciplineListActivity.getStartingIntent(sourceActivity, category))
        }
        else {
            sourceActivity.startActivity(DisciplineChaptersListActivity.getStartingIntent(sourceActivity, category))
        }
    }

    /**
     * The category resolved from the URI is passed to the course screen; a missing category is
     * reported as not available.
     */
    private fun processDeeplinkCourse(sourceActivity: Activity, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {
        return isCategoryFromDeeplinkExists(sourceActivity, deeplinkIntent, onDeeplinkContentNotAvailable) { category ->
            sourceActivity.startActivity(CourseActivity.getCourseStartingIntent(sourceActivity, category))
        }

    }

    /**
     * The category is only checked for existence here. The quiz activity gets the original URI as
     * its data and reads what it needs from it.
     */
    private fun processDeeplinkQuiz(sourceActivity: Activity, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit) : Boolean {
        return isCategoryFromDeeplinkExists(sourceActivity, deeplinkIntent, onDeeplinkContentNotAvailable) { category ->
            val quizStartingIntent = Intent(sourceActivity, QuizActivity::class.java)
            quizStartingIntent.data = deeplinkIntent.data   //copy the data url intent from the source activity
            sourceActivity.startActivity(quizStartingIntent)
        }
    }

    /**
     * Returns false only when an id is parsed, no category has that id, and the URI was not
     * reported before. When no id can be parsed, nothing runs and true is returned. The action
     * lambda is only ever called with a non-null category, even though its parameter is nullable.
     */
    private fun isCategoryFromDeeplinkExists(sourceActivity: Context, deeplinkIntent: Intent, onDeeplinkContentNotAvailable: (deeplinkURI: String) -> Unit, isActionNeedCategory: (category: Category?) -> Unit): Boolean {
        val categoryId = IntentUtils.getCategoryIdFromDeeplinkUri(sourceActivity, deeplinkIntent.data)
        if(categoryId != null){
            val category = DatasourceFactory.libraryBookContentDatasource(sourceActivity).getCategoryById(categoryId)
            if (category != null) {
                isActionNeedCategory(category)
            } else if(!TextUtils.isEmpty(deeplinkIntent.dataString) && deeplinkIntent.dataString != lastDeeplinkProceeded){
                lastDeeplinkProceeded = deeplinkIntent.data?.toString()
                onDeeplinkContentNotAvailable(deeplinkIntent.dataString!!)  //call to onDeeplinkContentNotAvailable view callback
                return false
            }
        }
        return true
    }


    /**
     * No existence check is made: the annal screen receives the deeplink URI unchanged and parses
     * it itself.
     */
    private fun processDeeplinkAnnals(sourceActivity: Activity, deeplinkIntent: Intent) {
        val annalStartingIntent = Intent(sourceActivity, AnnalOrEssentialActivity::class.java)
        annalStartingIntent.data = deeplinkIntent.data   //copy the data url intent from the source activity
        sourceActivity.startActivity(annalStartingIntent)
    }

    /**
     * Same as the quiz handler but without the category check, so an annals quiz URI always opens
     * QuizActivity.
     */
    private fun processDeeplinkAnnalsQuiz(sourceActivity: Activity, deeplinkIntent: Intent) {
        val quizStartingIntent = Intent(sourceActivity, QuizActivity::class.java)
        quizStartingIntent.data = deeplinkIntent.data   //copy the data url intent from the source activity
        sourceActivity.startActivity(quizStartingIntent)
    }

    /**
     * The alias is passed on as extracted, even if empty or null; FamilyActivity decides what an
     * invitation without an alias does.
     */
    private fun processDeeplinkFamilyInvitation(sourceActivity: Activity, deeplinkIntent: Intent) {
        val alias = IntentUtils.getIdFromDeeplinkUri(deeplinkIntent.data, sourceActivity.getString(R.string.app_deeplink_family_invitation_path_segment))
        sourceActivity.startActivity(FamilyActivity.getStartingIntentFromInvitation(sourceActivity, alias))
    }

    /**
     * The URI is read from sourceActivity.intent, not from the intent handed to
     * processDeeplinkForActivity.
     */
    private fun processDeeplinkDefault(sourceActivity: Activity) {
        val deeplinkUri = sourceActivity.intent?.data
        if(deeplinkUri!= null){
            val contentType = IntentUtils.getContentTypeFromDeeplinkUri(sourceActivity, deeplinkUri)
            // A known content type first tries a dedicated activity. When none exists, the
            // matching main tab is selected, which only works in MainActivity. Nomad+ opens are
            // also tracked with the "autopromo" label.
            if(contentType != null && ContentType.UNKNOWN != contentType) {
                if(!openActivityByContentType(sourceActivity, contentType)) {
                    (sourceActivity as? MainActivity)?.selectMainBottomTab(contentType)
                }
                if (ContentType.NOMAD_PLUS == contentType) {
                    AnalyticsUtils.trackNomadPlusOpen(DatasourceFactory.analyticsManager(sourceActivity), "autopromo")
                }
            }
            else {
                // May be contains onelink => This may contain some query param (some of them contains a potential apps deeplink string)

                // Test if this is well structured, in that case, we handle this one.
                val deeplinkParamResult = IntentUtils.getDeeplinkParamFromOnelink(sourceActivity.intent?.data)
                // A well-formed onelink carrying a deeplink parameter is launched as a URL, which
                // needs a BaseMvpActivity.
                if (deeplinkParamResult != null) {
                    val url = deeplinkParamResult
                    (sourceActivity as? BaseMvpActivity<*>)?.launchUrlIntent(url)
                }

                // Also try the appsflyer way
                try {
                    // Also registers an AppsFlyer deeplink listener; any deep link value it later
                    // reports is launched the same way. The outer try guards the subscription
                    // call, while the inner try guards the listener body, which runs when
                    // AppsFlyer delivers the result.
                    AppsFlyerLib.getInstance().subscribeForDeepLink {
                        try {
                            it.deepLink?.deepLinkValue?.let { url ->
                                Timber.d("Appsflyer Deeplink result found = $deeplinkParamResult")
                                (sourceActivity as? BaseMvpActivity<*>)?.launchUrlIntent(url)
                            }
                        } catch (e: Exception) {
                            Timber.e("Error extracting deep_link_value from Onelink")
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("Error extracting deep_link_value from Onelink")
                }
            }
        }
    }

    /**
     * Try to create and open the suitable activity for this content type.
     * @param sourceActivity : source activity
     * @param contentType: content type given in the deeplink URI
     * @return true if the activity was opened, false otherwise (need to load specific tab in this case)
     */
    private fun openActivityByContentType(sourceActivity: Activity, contentType: ContentType): Boolean {
        // Only profile, secondary menu, game and application rating have their own activity. Any
        // other type returns false so the caller selects the matching tab instead.
        when (contentType) {
            ContentType.PROFILE -> {
                sourceActivity.startActivity(UserProfileActivity.getStartingIntent(sourceActivity))
                return true
            }
            ContentType.SECONDARY_MENU -> {
                sourceActivity.startActivity(ProfileAndSecondaryMenuActivity.getStartingIntent(sourceActivity))
                return true
            }
            ContentType.GAME -> {
                sourceActivity.startActivity(PlayGamesActivity.getStartingIntent(sourceActivity))
                return true
            }
            ContentType.APPLICATION_RATING -> {
                // Opens the store page for this app's own package name.
                sourceActivity.startActivity(IntentUtils.createStoreIntent(sourceActivity, sourceActivity.packageName))
                return true
            }
            else -> return false
        }
    }

    /**
     * Different nomad schemes deeplink coexist with custom Balthazar scheme deeplink.
     * On deeplink intent receive, this method helps to transform backend links with Nomad schemes to current app deeplink scheme.
     * @param uriScheme is the uri given to the deeplink
     * @return the part following the app deeplink host, prefixed with the app scheme and host, or [uriScheme] itself if null or if nothing follows the host
     */
    fun transformNomadSchemeDeeplinkToCurrentAppScheme(activity: Context, uriScheme: String?): String? {
        if (uriScheme != null) {
            val hostWithSpaceSeparation = activity.getString(R.string.app_deeplink_host)
            val host = uriScheme.substringAfter(hostWithSpaceSeparation)
            if(!TextUtils.isEmpty(host)){
                //rebuild the link with the app scheme and host
                return activity.getString(R.string.app_deeplink_scheme) + "://" + activity.getString(R.string.app_deeplink_host) +host
            }
        }
        return uriScheme
    }

    /**
     * Extract onelink deeplink param to use it directly in app.
     * @param uri is the current deeplink uri from which we want to extract the deeplink param, returned as is if there is no such param.
     */
    fun getDeeplinkFromOneLinkOrSchemeDeeplink(uri: Uri?): String? {
        // A null URI gives null. A onelink with a deeplink parameter gives that parameter. Any
        // other URI is returned as its string form.
        uri ?: return null
        // Special case from onelink.
        val deeplinkParam = IntentUtils.getDeeplinkParamFromOnelink(uri)
        if (deeplinkParam != null) {
            return deeplinkParam
        }

        return uri.toString()
    }

    /**
     * [intent] may contain our app deeplink path segment for auth
     * @return true if the deeplink data of [intent] contains the auth token segment
     */
    fun isDeeplinkAuthToken(intent: Intent?, context: Context) : Boolean {
        // Only a substring test on the data string; the token itself is neither extracted nor
        // checked here. A null intent or missing data gives false.
        intent ?: return false
        val data = intent.dataString
        data ?: return false
        return data.contains(context.getString(R.string.app_deeplink_auth_token_segment))
    }

}
