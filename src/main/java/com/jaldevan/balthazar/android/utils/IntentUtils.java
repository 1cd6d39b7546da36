/*
 * Builds Android intents for maps, URLs, email, sharing, calendar events and store pages, and
 * reads IDs and content types out of app deeplinks. The email helpers get the recipient from
 * getEmailSupportAddress, which prefers the address in the app configuration from the content
 * datasource and otherwise falls back to a constant. The deeplink parsers first unwrap a onelink,
 * whose af_dp query parameter carries the real deeplink, and then match path segments named by
 * string resources. launchUrl ties these together: mailto links and app deeplinks go to an
 * ACTION_VIEW intent, and any other URL opens in the in-app webview dialog.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.main.DeeplinkUtils;
import com.jaldevan.balthazar.android.ui.main.webview.WebviewDialogActivity;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class IntentUtils {
    /**
     * Used when the app configuration gives no support address.
     */
    private static final String DEFAULT_EMAIL_SUPPORT = "support@company.example";
    /**
     * This query parameter holds a complete deeplink URI, which the parsers parse again in place
     * of the outer link.
     */
    public static final String ONELINK_DEEPLINK_PARAM = "af_dp";

    public static String INTENT_URL = "intent://";
    public static String INTENT__URL_PLAY_STORE_MARKET = "market://";
    public static String PLAY_STORE_URL = "https://play.google.com";

    private IntentUtils() {
        // utility class, never instanciated
    }

    public static Intent createGeolocationIntent(String address) {
        // Encoding keeps spaces, ampersands and similar characters inside the single q value. The
        // geo:0,0 base lets the map app search for the address.
        address = Uri.encode(address);
        return new Intent(Intent.ACTION_VIEW).setData(Uri.parse("geo:0,0?q=" + address));
    }

    public static Intent createUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A question mark stays in place of the email and member ID when nobody is logged in. The
     * subject is the resource text, a space, then the app name.
     */
    public static Intent createEmailEmptyContentSupportIntent(Context context, UserSessionManager sessionManager) {
        String emailTo = getEmailSupportAddress(context);
        User loggedUser = sessionManager.getLoggedUser();
        String memberId = "?";
        String userEmail = "?";
        if (loggedUser != null) {
            userEmail = loggedUser.email();
            memberId = loggedUser.memberId();
        }
        String emailSubject = context.getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_supportEmail_object_text)
                + " " + context.getString(R.string.app_name);
        String emailContent = context.getString(R.string.courseAndQuizDisciplineListScreen_no_content_error_supportEmail_content_text,
                userEmail, memberId);

        return createEmailIntent(emailTo, emailSubject, emailContent);
    }

    /**
     * A null datasource, a null configuration or an empty configured address all lead to the
     * default constant.
     */
    public static String getEmailSupportAddress(Context context) {
        IContentDatasource contentDatasource = DatasourceFactory.contentDatasource(context);
        if (contentDatasource != null && contentDatasource.getAppConfigurations() != null) {
            String addressSupport = contentDatasource.getAppConfigurations().emailSupport();
            if (!TextUtils.isEmpty(addressSupport)) {
                return addressSupport;
            }
        }

        return DEFAULT_EMAIL_SUPPORT;
    }

    public static Intent createEmailSupportIntent(Context context) {
        // Only the recipient is set; there is no subject or body.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + getEmailSupportAddress(context)));
    }

    public static Intent createFileShareIntent(Uri fileUri, String mimeType) {
        // The read-permission flag lets the receiving app open a content URI that it could not
        // otherwise read.
        return new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, fileUri)
                .setType(mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Open the calendar to insert the event
     * @param eventTitle    The event title
     * @param beginTime     The event begin date
     * @param endTime       The event end date
     * @param location      The event location
     * @param allDay        Is all day event ?
     * @return  insert calendar intent
     */
    public static Intent createInsertCalendarIntent(String eventTitle, Date beginTime, Date endTime, String location, boolean allDay) {
        // The times are passed as epoch milliseconds. A null date is left out so the calendar app
        // fills in its own value, and allDay false adds no extra at all.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, eventTitle)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location);

        if (beginTime != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTime());
        }

        if (endTime != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTime());
        }

        if (allDay) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        }

        return intent;
    }

    public static Intent createStoreIntent(Context context, String applicationId) {

        // The market scheme is preferred. If no activity resolves it, the https store page is
        // used, which a browser can open.
        Intent storeApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
        if (!isIntentAvailable(context, storeApp)) {
            storeApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
        }

        return storeApp;
    }

    public static Intent createIntentForPackageName(Context context, String packageName) {
        // Returns null when the package is not installed or has no launcher activity, and
        // isAppInstalled depends on that.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, which are the ones that
        // startActivity could pick for this implicit intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static Intent createShareIntent(String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);

        return intent;
    }

    public static Intent createShareIntent(Context context, int subjectStringRes, String shareText) {
        Intent intent = createShareIntent(shareText);
        // Resource IDs are positive, so 0 or a negative value means no subject.
        if (subjectStringRes > 0) {
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectStringRes));
        }

        return intent;
    }

    public static Intent createReportContentEmailIntent(Context context, String yourIssueText, String userInfo) {
        // The body is the issue text, a blank line, the footer, the user info, and then one line
        // with the Android release and fixed app identifier and version strings.
        String sharedText = yourIssueText + "\n\n" +
                context.getString(R.string.errorReporting_email_footer_text) + "\n" +
                userInfo + String.format(Locale.US,"\nAndroid/%s %s/%s", Build.VERSION.RELEASE, "com.jaldevan.fonctionpublique", "5.6.5");
        String emailTo =  getEmailSupportAddress(context);
        String emailTitle = context.getString(R.string.errorReporting_email_title);

        return createEmailIntent(emailTo, emailTitle, sharedText);
    }

    public static Intent createShareByEmailIntent(String emailTo, String emailSubject, String emailContent) {

        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mailto. NEW_TASK
        // allows starting it from a context that is not an activity.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + emailTo));
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailTo});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);


        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return  emailIntent;
    }

    public static Intent createEmailIntent(String emailTo, String emailSubject, String emailContent) {
        // ACTION_SEND with the message/rfc822 type reaches apps that accept that MIME type. The
        // recipient goes in the EXTRA_EMAIL array rather than in a URI.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailTo});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);

        return emailIntent;
    }

    public static Intent createGmailIntent(String emailTo, String emailSubject, String emailContent) {
        // Subject and body are put in the mailto query. Only newlines are rewritten, into a
        // percent-encoded CR LF, so that line breaks survive in the body.
        Uri uri = Uri.parse("mailto:" + emailTo + "?subject=" + emailSubject +
                "&body=" + emailContent.replaceAll("\n","%0D%0A"));


        Intent gmailIntent = new Intent(Intent.ACTION_SENDTO);
        gmailIntent.setData(uri);
        return gmailIntent;
    }

    /**
     * Returns the segment that directly follows the first segment equal to type. For type "course"
     * and the path /course/42/x, the result is "42". If no segment matches, if the match is the
     * last segment, or if the URI is null, the result is null.
     */
    public static String getIdFromDeeplinkUri(Uri deeplinkUri, String type) {
        String id = null;
        if (deeplinkUri != null) {
            // Check if we have an onelink to parse
            String deeplinkParamParsedFromOnelink = deeplinkUri.getQueryParameter(IntentUtils.ONELINK_DEEPLINK_PARAM);
            if (deeplinkParamParsedFromOnelink != null) { // Deeplink uri was parsed from one link
                deeplinkUri = Uri.parse(deeplinkParamParsedFromOnelink);
            }

            // Parse deeplink id
            if (deeplinkUri != null) {
                List<String> uriPathSegments = deeplinkUri.getPathSegments();
                int segmentsSize = uriPathSegments.size();
                int i = 0;
                for (String urlSegment : uriPathSegments) {
                    // i is the index of urlSegment, which the for-each loop does not expose, so it
                    // is counted by hand.
                    boolean hasNextSegment = i + 1 < segmentsSize;
                    if (type.equals(urlSegment) && hasNextSegment) {
                        id = uriPathSegments.get(i + 1);
                        break;
                    }
                    i++;
                }

            }
        }

        return id;
    }

    public static String getDeeplinkParamFromOnelink(Uri deeplinkUri) {
        String deeplinkParamParsedFromOnelink = null;
        if (deeplinkUri != null) {
            deeplinkParamParsedFromOnelink = deeplinkUri.getQueryParameter(IntentUtils.ONELINK_DEEPLINK_PARAM);
        }

        return deeplinkParamParsedFromOnelink;
    }

    public static String getAnnalsQuizIdFromDeeplinkUri(Context context, Uri deeplinkUri) {
        String id = null;
        // This is a substring test on the whole URI string. The ID is taken only when the path has
        // exactly three segments, and it is the third one.
        if (deeplinkUri != null && deeplinkUri.toString().contains(context.getString(R.string.app_deeplink_annals_quiz_path_segment))) {
            List<String> uriPathSegments = deeplinkUri.getPathSegments();
            if (uriPathSegments.size() == 3) {
                id = uriPathSegments.get(2);
            }
        }

        return id;
    }

    public static String getCategoryIdFromDeeplinkUri(Context context, Uri deeplinkUri) {
        // This wrapper and the three below differ only in the path-segment name they pass to
        // getIdFromDeeplinkUri.
        return getIdFromDeeplinkUri(deeplinkUri, context.getString(R.string.app_deeplink_category_path_segment));
    }

    public static String getCourseIdFromDeeplinkUri(Context context, Uri deeplinkUri) {
        return getIdFromDeeplinkUri(deeplinkUri, context.getString(R.string.app_deeplink_course_path_segment));
    }

    public static String getDisciplineNameFromDeeplinkUri(Context context, Uri deeplinkUri) {
        return getIdFromDeeplinkUri(deeplinkUri, context.getString(R.string.app_deeplink_discipline_path_segment));
    }

    public static String getNomadPlusProductIdFromDeeplinkUri(Context context, Uri deeplinkUri) {
        return getIdFromDeeplinkUri(deeplinkUri, context.getString(R.string.app_deeplink_nomad_plus_product_path_segment));
    }

    public static ContentType getContentTypeFromDeeplinkUri(Context context, Uri deeplinkUri) {
        ContentType contentType = ContentType.UNKNOWN;
        if (deeplinkUri != null) {
            String deeplinkPath = deeplinkUri.toString();

            // Every test is a substring match on the whole URI, and the first branch that matches
            // wins. A URI that contains both a course path and the profile path therefore gives
            // COURSE_AND_QUIZ. The coaching path maps to HOME, and no match leaves UNKNOWN.
            if (deeplinkPath.contains(context.getString(R.string.app_deeplink_course_and_quiz_path))
                    || deeplinkPath.contains(context.getString(R.string.app_deeplink_courses_path))
                    || deeplinkPath.contains(context.getString(R.string.app_deeplink_quizzes_path))) {
                contentType = ContentType.COURSE_AND_QUIZ;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_sponsorinfos_path))) {
                contentType = ContentType.PARTNERS;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_profile_path))) {
                contentType = ContentType.PROFILE;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_nomad_plus_path))) {
                contentType = ContentType.NOMAD_PLUS;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_events_path))) {
                contentType = ContentType.AGENDA;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_exams_path))) {
                contentType = ContentType.EXAM;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_tests_path))) {
                contentType = ContentType.TESTING;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_training_path))) {
                contentType = ContentType.TRAINING;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_menu_path))) {
                contentType = ContentType.SECONDARY_MENU;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_rating_path))) {
                contentType = ContentType.APPLICATION_RATING;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_catalog_path))) {
                contentType = ContentType.APPLICATION_CATALOG;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_game_path))) {
                contentType = ContentType.GAME;
            } else if (deeplinkPath.contains(context.getString(R.string.app_deeplink_coaching_path))) {
                contentType = ContentType.HOME;
            }
        }

        return contentType;
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        Intent intent = createIntentForPackageName(context, packageName);
        // A launch intent exists only for installed packages with a launcher activity.
        return intent != null;
    }

    public static void launchUrl(Context context, String urlStr) {
        // A null or empty URL does nothing.
        if (!TextUtils.isEmpty(urlStr)) {
            try {
                // mailto links pass through unchanged. A URL that starts with the deeplink host
                // gets the scheme and "://" put in front. A URL with the scheme prefix is
                // rewritten by DeeplinkUtils to the current app's scheme.
                if (urlStr.startsWith("mailto:")
                        || urlStr.startsWith(context.getString(R.string.app_deeplink_scheme_prefix))
                        || urlStr.startsWith(context.getString(R.string.app_deeplink_host))) {
                    if (urlStr.startsWith(context.getString(R.string.app_deeplink_host))) {
                        // Add the deeplink scheme before opening intent as a deeplink
                        urlStr = context.getString(R.string.app_deeplink_scheme) + "://" + urlStr;

                    } else if (urlStr.startsWith(context.getString(R.string.app_deeplink_scheme_prefix))) {
                        urlStr = DeeplinkUtils.INSTANCE.transformNomadSchemeDeeplinkToCurrentAppScheme(context, urlStr);
                    }

                    context.startActivity(createUrlIntent(urlStr));
                } else {
                    WebviewDialogActivity.Companion.start(context, urlStr);
                }
            } catch (Exception e) {
                // Any failure, for example no activity able to handle the intent, is only logged,
                // so the caller gets no error.
                Timber.e("Could not open url from webview " + urlStr);
            }
        }
    }

}
