/*
 * Singleton that supplies the app's theme colors, starting from resource defaults and switching to
 * a color taken from the logged-in user's profile. init caches the default colors, the application
 * context, the session manager and the content datasource; if a user is logged in, it calls
 * initUserTheme, which reads the profile's "theme" map into userTheme and parses its color into
 * userColor. Every color getter checks userColor on each call, uses the resource colors while it
 * is 0, and otherwise derives lighter, darker, translucent or hex forms from it. init must run
 * before getTabLayoutBackgroundColor or the logo lookup. resetUserTheme puts the defaults back.
 */
package com.jaldevan.balthazar.android.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.gson.internal.LinkedTreeMap
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils
import timber.log.Timber

/**
 *  This manager defines the main color of the app, it depends of the build flavor
 */
object AppThemeManager {

    // User theme
    const val THEME_PROPERTY_COLOR = "appColor"
    const val THEME_PROPERTY_LOGO = "logoMedia"
    const val THEME_PROPERTY_LIBRARY_ROOT_DESCRIPTION = "libraryRootDescription"

    /**
     * Set only by init; getTabLayoutBackgroundColor dereferences it with !!, so that call throws
     * if init has not run.
     */
    private var appContext: Context? = null
    private var userSessionManager: UserSessionManager? = null
    private var contentDataSource: IContentDatasource? = null

    private var userTheme: UserTheme? = null

    /**
     * All three hold 0 until init; for userColor, 0 means "no user color" to every getter, so a
     * parsed color equal to 0 (fully transparent black) acts as no user color.
     */
    private var defaultColor: Int = 0
    private var defaultLightColor: Int = 0
    private var userColor: Int = 0

    fun init(context: Context) {
        appContext = context.applicationContext

        defaultColor = ContextCompat.getColor(context, R.color.appConfigMainColor)
        defaultLightColor = ContextCompat.getColor(context, R.color.appConfigMainLighterColor)

        userSessionManager = DatasourceFactory.getUserSessionManager(context)
        contentDataSource = DatasourceFactory.contentDatasource(context)

        // Without a logged-in user, userTheme stays null and all getters return the defaults until
        // initUserTheme is called later.
        if(userSessionManager?.isLoggedIn() == true) {
            initUserTheme()
        }
    }

    /**
     * Clears only the user part; cached defaults, context and datasources stay, so getters return
     * resource colors at once.
     */
    fun resetUserTheme() {
        userTheme = null
        userColor = 0
    }

    fun getAppDefaultColor() : Int  = defaultColor

    fun getMainColor(): Int = if(userColor == 0) defaultColor else userColor

    /**
     * Puts alpha byte 0x48 in front of the six hex digits, e.g. 0xFF1E88E5 gives "#481E88E5",
     * about 28% opacity (72/255).
     */
    fun getSemiTransparentMainColor(): Int {
        return Color.parseColor("#48" + getMainColorAsHex().replace("#", ""))
    }

    /**
     * With a user color, the HSV value (brightness) is scaled by 1.15, e.g. 0.60 becomes 0.69;
     * with none, the resource lighter color is used instead.
     */
    fun getLighterMainColor(): Int {
        if(userColor == 0) {
            return defaultLightColor
        }

        val hsv = FloatArray(3)
        Color.colorToHSV(getMainColor(), hsv)
        hsv[2] *= 1.15f // value component
        return Color.HSVToColor(hsv)
    }

    /**
     * Always derived, even for the default color: HSV value times 0.8, e.g. 0.50 becomes 0.40; the
     * one-argument HSVToColor returns an opaque color.
     */
    fun getDarkerMainColor(): Int {
        val darkerColor = FloatArray(3)
        Color.colorToHSV(getMainColor(), darkerColor)
        darkerColor[2] *= 0.8f
        return Color.HSVToColor(darkerColor)
    }

    fun getMainColorStateList(): ColorStateList {
        return ColorStateList.valueOf(getMainColor())
    }

    /**
     * Masks off alpha and left-pads to six lowercase hex digits, e.g. 0xFF00ABCD gives "abcd",
     * padded to "#00abcd"; the mask keeps the length between 1 and 6.
     */
    fun getMainColorAsHex(): String {
        var mainColor = Integer.toHexString(getMainColor() and 0xFFFFFF)
        if (mainColor.length == 5) {
            mainColor = "0$mainColor"
        }
        if (mainColor.length == 4) {
            mainColor = "00$mainColor"
        }
        if (mainColor.length == 3) {
            mainColor = "000$mainColor"
        }
        if (mainColor.length == 2) {
            mainColor = "0000$mainColor"
        }
        if (mainColor.length == 1) {
            mainColor = "00000$mainColor"
        }
        mainColor = "#$mainColor"

        return mainColor
    }

    fun getStatusBarColor(): Int {
        return getMainColor()
    }

    /**
     * The resource tab color is used only when there is no user color and the flavor is the unique
     * app; otherwise it is getDarkerMainColor.
     */
    fun getTabLayoutBackgroundColor(): Int {
        return if(userColor == 0 && FlavorUtils.isAppUnique()) {
            ContextCompat.getColor(appContext!!, R.color.colorTabBackground)
        } else {
            getDarkerMainColor()
        }
    }

    /**
     * Tests userColor directly, so with no user theme this falls back to the icon color resource,
     * not to the main default color.
     */
    fun getDisciplineIconTintColor(context: Context): Int {
        return if(userColor == 0) {
            ContextCompat.getColor(context, R.color.appConfigIconHomeColor)
        } else {
            userColor
        }
    }

    fun getStatsAnimationEndColor(): Int {
        return getMainColor()
    }

    /**
     * The drawable returned by ContextCompat is tinted as is; a null result is passed through
     * untinted.
     */
    fun getThemeTintedDrawable(context: Context, drawableRes: Int): Drawable? {
        var drawable: Drawable? = ContextCompat.getDrawable(context, drawableRes)
        drawable?.let {
            DrawableCompat.setTint(it, getMainColor())
        }

        return drawable
    }

    /**
     * Tints the given instance itself and returns the same reference; null passes through.
     */
    fun getThemeTintedDrawable(context: Context, drawable: Drawable?): Drawable? {
        drawable?.let {
            DrawableCompat.setTint(it, getMainColor())
        }

        return drawable
    }

    /**
     * Returns with no change when there is no logged user or profile, so an earlier userTheme and
     * userColor stay. The profile's "theme" value is used only if it is a Gson LinkedTreeMap, each
     * property is turned into a string, and userColor changes only when appColor is present.
     */
    fun initUserTheme() {
        val loggedUser = userSessionManager?.getLoggedUser() ?: return
        val userProfile = loggedUser.userProfile() ?: return
        (UserProfileUtils.getValueForField(userProfile, "theme")
                as? LinkedTreeMap<String, Any?>)?.let { themeAsMap ->
            userTheme = UserTheme(
                themeAsMap[THEME_PROPERTY_COLOR]?.toString(),
                themeAsMap[THEME_PROPERTY_LOGO]?.toString(),
                themeAsMap[THEME_PROPERTY_LIBRARY_ROOT_DESCRIPTION]?.toString()
            )

            // An unrecognised color string leaves no user color, so the default one is used.
            userTheme?.appColor?.let { colorString ->
                userColor = try {
                    // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB.
                    Color.parseColor(colorString)
                } catch (e: IllegalArgumentException) {
                    0
                }
            }
        }
    }

    /**
     * Null until initUserTheme has found a theme map, and again after resetUserTheme.
     */
    fun getUserThemeRootLibraryDescription(): String? {
        return userTheme?.libraryRootDescription
    }

    /**
     * Looks up the media by its stored id on every call; null when there is no theme, no logo id,
     * or no datasource because init has not run.
     */
    fun getUserThemeLogoMedia(): MediaWithFile? {
        val logoId = userTheme?.logoMediaId ?: return null
        return contentDataSource?.getMedia(logoId)
    }

    /**
     * mutate() keeps the stroke change off other views that share the same background state. Only
     * GradientDrawable backgrounds get a 1dp stroke in the main color; other views are left
     * unchanged, and any exception is logged and swallowed.
     */
    fun applyThemedBorderColor(view: View?) {
        try {
            val border = view?.background?.mutate()
            if (view != null && border is GradientDrawable) {
                border.setStroke(UIUtils.dpToPx(view.context, 1), getMainColor())
            }
        } catch (exception: Exception) {
            Timber.e("Error applying theme color for view border")
        }
    }

    /**
     * Raw strings from the profile theme map; appColor is parsed into userColor by initUserTheme.
     */
    data class UserTheme(val appColor: String?, val logoMediaId: String?, val libraryRootDescription: String?)

}
