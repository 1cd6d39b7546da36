/*
 * Static helpers for Android views and resources. They check whether the installed WebView
 * provider falls in certain version ranges, report screen size and convert between dp, sp and
 * pixels. They apply color, size, font, underline and image spans to TextView text, tint compound
 * and standalone drawables, and swap backgrounds and foregrounds without losing padding. They also
 * rewire ConstraintLayout start and end constraints, format colors as hex strings, and blur a
 * snapshot of a view into an ImageView. The class keeps no mutable state: the only shared values
 * are the two package-name constants used by the WebView checks, and no method has to be called
 * before another.
 */
package com.jaldevan.balthazar.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.analytics.FirebaseCrashlyticsTracker;
import com.jaldevan.balthazar.android.ui.core.views.CustomTypefaceSpan;
import com.jaldevan.balthazar.android.ui.core.views.theme.ThemedUnderlineSpan;
import com.squareup.picasso.Picasso;

import java.io.File;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import timber.log.Timber;

public final class UIUtils {

    /**
     * Private so no instance can be created; every member is reached statically.
     */
    private UIUtils(){

    }

    /**
     * Package name compared to the current WebView provider in hasDefectiveChrome and looked up
     * through PackageManager in getWebviewInfo on API 24 and 25.
     */
    public static final String COM_ANDROID_CHROME = "com.android.chrome";
    /**
     * Package name looked up through PackageManager on API 21 to 23 in hasDefectiveChrome and
     * below API 24 in getWebviewInfo.
     */
    public static final String COM_GOOGLE_ANDROID_WEBVIEW = "com.google.android.webview";

    /**
     * Checks run in order and the first one that decides returns, so a device that matches the
     * first branch never reaches the later ones. Any exception thrown anywhere, such as a version
     * segment that is not a number, lands in the outer catch and yields false.
     */
    public static boolean hasDefectiveChrome (Context context) {
        try {
            // The first rule needs API 29 or higher, a tablet according to TabletUtils, and
            // Build.BRAND equal, ignoring case, to one of the two names. If the version name is
            // missing, control falls through to the later checks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && TabletUtils.isTablet(context) && ("samsung".equalsIgnoreCase(Build.BRAND) || "lenovo".equalsIgnoreCase(Build.BRAND))){
                PackageInfo webviewInfo = WebView.getCurrentWebViewPackage();
                if(webviewInfo != null && webviewInfo.versionName != null){
                    FirebaseCrashlyticsTracker.log("-- Possibly defective Chrome version installed on this device : " + webviewInfo.versionName  );

                    // String.split takes a regex, so the dot is escaped to split on literal dots;
                    // "87.0.4280.101" gives four segments.
                    final String[] versionNumbers = webviewInfo.versionName.split("\\.");
                    if (versionNumbers!=null && versionNumbers.length>=0) {
                        // Only the first segment is parsed; Integer.valueOf throws
                        // NumberFormatException for a non-numeric segment, which the outer catch
                        // turns into false.
                        Integer majorVersion = Integer.valueOf(versionNumbers[0]);
                        FirebaseCrashlyticsTracker.log("-- Possibly defective Chrome version installed on this device : " + webviewInfo.versionName  );

                        // Major versions up to 86 return false and versions from 87 up return
                        // true. For example, "86.0.4240.99" gives 86 and returns false, while
                        // "87.0.4280.101" gives 87 and returns true.
                        if(majorVersion<=86){
                            return false;
                        }
                        return true;
                    }
                }
            }

            // This is reached only when the first rule did not return. On API 28, a device that
            // TabletUtils calls a tablet is judged defective without looking at any version.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P && TabletUtils.isTablet(context)){
                return true;
            }

            // API 28 and up inspect the current provider, including API 29+ devices that failed
            // the first rule. Only the COM_ANDROID_CHROME package in the 73.0.3683 line is judged,
            // by its last segment: "73.0.3683.86" gives 86 < 90 and returns true, while
            // "73.0.3683.90" returns false. Every other provider or version falls through to the
            // final false.
            if (Build.VERSION.SDK_INT > 27) {
                PackageInfo webview = WebView.getCurrentWebViewPackage();
                if(webview != null){
                    Timber.i("Chrome version: " + webview.versionName);
                    if(webview.packageName != null && UIUtils.COM_ANDROID_CHROME.equalsIgnoreCase(webview.packageName)){
                        if(webview.versionName != null){
                            final String[] versionNumbers = webview.versionName.split("\\.");
                            if(versionNumbers != null && versionNumbers.length>=0){
                                if(webview.versionName.startsWith("73.0.3683")) {
                                    Integer minorVersion = Integer.valueOf(versionNumbers[versionNumbers.length - 1]);
                                    FirebaseCrashlyticsTracker.log("-- Possibly defective Chrome version installed on this device : " + webview.versionName  );
                                    return minorVersion < 90;
                                }
                            }
                        }
                    }
                }
            } else if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)) {
                // API 21, 22 and 23 apply the same 73.0.3683 rule to the
                // COM_GOOGLE_ANDROID_WEBVIEW package read from PackageManager. API 24 to 27 and
                // anything below 21 go straight to the final false.
                PackageManager pm = context.getPackageManager();
                try {
                    // Throws PackageManager.NameNotFoundException when the package is absent; the
                    // inner catch logs it and the method returns false.
                    PackageInfo packageInfo = pm.getPackageInfo(COM_GOOGLE_ANDROID_WEBVIEW, 0);
                    final String versionName = packageInfo.versionName;
                    String[] versionNumbers = versionName.split("\\.");
                    if(versionNumbers != null && versionNumbers.length>=0){
                        if(packageInfo.versionName.startsWith("73.0.3683")) {
                            Timber.i("Android System Webview version name: " + packageInfo.versionName);
                            final Integer minVersion = Integer.valueOf(versionNumbers[versionNumbers.length - 1]);
                            FirebaseCrashlyticsTracker.log("-- Possibly defective Android System version installed on this device : " + packageInfo.versionName  );
                            return minVersion < 90;
                        }
                    }
                } catch (Exception e) {
                    Timber.i(" Android System WebView is not found");
                }
                return false;
            }
        } catch (Exception e) {
            // Errors are logged without the exception and swallowed, so a device that cannot be
            // checked always yields false.
            Timber.e("Could not check Chrome webview version");
        }
        return false;
    }

    /**
     * Returns a (package name, version name) pair, starting from ("Unknown webview", "?") and
     * keeping it when no package is found or any exception is thrown. The source depends on API
     * level: the current WebView provider from API 26, the COM_ANDROID_CHROME package on API 24
     * and 25, and the COM_GOOGLE_ANDROID_WEBVIEW package below that.
     */
    public static Pair<String, String> getWebviewInfo(Context context) {
        Pair<String, String> webviewInfos = new Pair<>("Unknown webview", "?");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo webviewInfo = WebView.getCurrentWebViewPackage();
                if (webviewInfo != null) {
                    // The version name is copied as is and can be null, unlike the "?" default.
                    webviewInfos = new Pair<>(webviewInfo.packageName, webviewInfo.versionName);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PackageManager pm = context.getPackageManager();
                // A missing package throws PackageManager.NameNotFoundException, which the catch
                // below turns into the default pair.
                PackageInfo packageInfo = pm.getPackageInfo(COM_ANDROID_CHROME, 0);
                if (packageInfo != null) {
                    webviewInfos = new Pair<>(COM_ANDROID_CHROME, packageInfo.versionName);
                }
            }else{
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(COM_GOOGLE_ANDROID_WEBVIEW, 0);
                if (packageInfo != null) {
                    webviewInfos = new Pair<>(COM_GOOGLE_ANDROID_WEBVIEW, packageInfo.versionName);
                }
            }
        }catch (Exception e) {
            Timber.e("Could not get webview information");
        }
        return webviewInfos;
    }

    /**
     * Returns 0 when no WindowManager is available. Display.getSize reports the area available to
     * the app, which can be smaller than the physical panel when system bars take space, and it
     * follows the current orientation.
     */
    public static int getScreenWidth(Context context) {
        int width = 0;
        WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWinMgr != null) {
            Display display = mWinMgr.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            width = screenSize.x;
        }
        return width;
    }

    /**
     * Same lookup as getScreenWidth, taking the y coordinate; 0 when no WindowManager is
     * available.
     */
    public static int getScreenHeight(Context context) {
        int height = 0;
        WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWinMgr != null) {
            Display display = mWinMgr.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            height = screenSize.y;
        }
        return height;
    }

    /**
     * Returns the first child of the android.R.id.content frame, which is the root of the layout
     * passed to setContentView. Only an exception, such as a null content view or a failed cast,
     * triggers the decor-view fallback. If the content frame has no child, getChildAt returns null
     * and so does this method.
     */
    public static ViewGroup getActivityRootView(Activity activity) {
        ViewGroup rootView = null;
        try {
            rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        }catch (Exception e) {
            rootView = (ViewGroup) activity.getWindow().getDecorView();
        }
        return rootView;
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it meets an Activity; a
     * ContextThemeWrapper around an Activity resolves after one step. Returns null for a null
     * context, or when the chain ends in a context that is neither, as with the application
     * context.
     */
    public static Activity getActivityContext(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivityContext(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Hides the soft keyboard for the window that holds view; a null view or a missing service
     * throws inside the try and is only logged.
     */
    public static void closeKeyboard(View view){
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e) {
            Timber.e("Could not force close Keyboard");
        }
    }

    /**
     * Reads the textColor attribute from the given style resource; 0 (fully transparent black)
     * comes back when the style does not define it. recycle returns the TypedArray to its pool, so
     * it must follow the read and the array must not be touched afterwards.
     */
    public static int getTextColorFromStyle(Context context, int styleIdentifier) {
        TypedArray arr = context.obtainStyledAttributes(styleIdentifier, new int[]{android.R.attr.textColor});
        int textColor = arr.getColor(0, 0);
        arr.recycle();
        return textColor;
    }

    /**
     * The work is posted so it runs after the pending layout pass, when getHitRect holds real
     * bounds instead of zeros. The hit rect is in the parent's coordinates, so the delegate goes
     * on the view's direct parent, not on container; a 48 px wide view with addPixelX 10 gets a 68
     * px wide touch area. A View holds a single TouchDelegate, so a later call for another child
     * of the same parent replaces this one.
     */
    public static void increaseTouchArea(final View container, final View view, final int addPixelX, final int addPixelY) {
        container.post(new Runnable() {
            @Override public void run() {
                Rect r = new Rect();
                view.getHitRect(r);

                r.left -= addPixelX;
                r.right += addPixelX;
                r.top -= addPixelY;
                r.bottom += addPixelY;

                final TouchDelegate lastDelegate = new TouchDelegate(r, view);

                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(lastDelegate);
                }
            }
        });
    }

    /**
     * Does nothing unless the direct parent is a RelativeLayout, which makes the cast of the
     * layout params valid; the CENTER_VERTICAL rule is added or removed on the existing params
     * object.
     */
    public static void setCenterVerticalInRelativeLayout(View view, boolean centerVertical){
        if(view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if(centerVertical){
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }else{
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Converts with the logical density through applyDimension and truncates: 3 dp at density
     * 2.625 is 7.875 and returns 7. An int argument such as dpToPx(context, 4) picks this
     * overload.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Scales by the physical horizontal dpi (xdpi) divided by 160 instead of the logical density,
     * then rounds. For the same dp it can give a different pixel count than the int overload: 10f
     * dp at xdpi 320 gives 20.
     */
    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Inverse of the float dpToPx, dividing by xdpi / 160 and rounding: 45 px at xdpi 480 gives
     * 15.
     */
    public static int pxToDp(Context context, int px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * scaledDensity includes the user's font-size setting, and adding 0.5 before the cast rounds
     * positive values to the nearest pixel: 14 sp at 2.75 is 38.5, plus 0.5 gives 39.
     */
    public static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static void colorTextView( final TextView textView, final String fullText, final String partialText, final int color )
    {
        // The text must first be set with BufferType.SPANNABLE so that getText returns a Spannable
        // owned by the TextView. The span is added to that buffer, so the view shows it without a
        // second setText.
        textView.setText( fullText, TextView.BufferType.SPANNABLE );
        Spannable textSpan = (Spannable) textView.getText();
        // Only the first occurrence is colored, and when partialText is absent the text stays
        // uncolored. partialText must not be null, because String.indexOf throws on null.
        int start = fullText.indexOf(partialText);
        if(start < 0 || start + partialText.length() > fullText.length()) {
            return ;
        }
        textSpan.setSpan(
                new ForegroundColorSpan( color ),
                start,
                start + partialText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same flow as colorTextView with a RelativeSizeSpan; a proportion of 0.5 draws the first
     * occurrence at half the current text size.
     */
    public static void resizeTextView( final TextView textView, final String fullText, final String partialText, final float fontProportion )
    {
        textView.setText( fullText, TextView.BufferType.SPANNABLE );
        Spannable textSpan = (Spannable) textView.getText();
        int start = fullText.indexOf(partialText);
        if(start < 0 || start + partialText.length() > fullText.length()) {
            return ;
        }

        textSpan.setSpan(
                new RelativeSizeSpan(fontProportion),
                start,
                start + partialText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Applies one CustomTypefaceSpan over the whole string, using the font resource resolved
     * through ResourcesCompat.getFont; an empty string gets a zero-length span.
     */
    public static SpannableString getSpannableStringWithFont( final Context context, final int font, final String initialString) {
        Typeface face = ResourcesCompat.getFont(context, font);
        CustomTypefaceSpan customTypefaceSpanFont= new CustomTypefaceSpan(face);
        SpannableString ss = new SpannableString(initialString);
        ss.setSpan(customTypefaceSpanFont, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static void setLeftDrawableTextView( final TextView textView, final String text, final int drawableId )
    {
        // The two leading spaces are placeholders: the first is replaced on screen by the image,
        // and the second leaves a gap before the text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("  " + text);
        Drawable mDrawable = ContextCompat.getDrawable(textView.getContext(), drawableId);
        // The right and bottom bounds use the intrinsic width and height, but the top starts at 4
        // dp instead of 0.
        mDrawable.setBounds(0, dpToPx(textView.getContext(), 4), mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        ImageSpan span1 = new ImageSpan(mDrawable, ImageSpan.ALIGN_BASELINE);
        // The ImageSpan covers only the first placeholder space, from index 0 to 1.
        spannableStringBuilder.setSpan(span1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
        // The existing right padding is read and increased, so each call on the same view adds
        // another 4 dp.
        textView.setPadding(textView.getPaddingLeft(),textView.getPaddingTop(),textView.getPaddingRight() + dpToPx(textView.getContext(), 4),textView.getPaddingBottom());
    }

    public static void setRightDrawableTextView( final TextView textView, final String text, final int drawableId )
    {
        // Two trailing spaces: the image replaces the first one, at index text.length(), and the
        // second follows it.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text + "  ");

        Drawable mDrawable = ContextCompat.getDrawable(textView.getContext(), drawableId);
        mDrawable.setBounds(0, dpToPx(textView.getContext(), 4), mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        ImageSpan span1 = new ImageSpan(mDrawable, ImageSpan.ALIGN_BASELINE);
        spannableStringBuilder.setSpan(span1, text.length(), text.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(spannableStringBuilder);
        // As in setLeftDrawableTextView, the right padding grows by 4 dp on every call.
        textView.setPadding(textView.getPaddingLeft(),textView.getPaddingTop(),textView.getPaddingRight() + dpToPx(textView.getContext(), 4),textView.getPaddingBottom());
    }

    /**
     * Beware, this will color every cell that uses this drawable
     */
    public static void colorCompoundDrawableLeft(Context context, int colorIdRes, TextView textView, boolean mutate ) {
        // Index 0 of the relative array is the start drawable, which is the left one in
        // left-to-right layouts. colorIdRes goes through getTextColorFromStyle, so it must be a
        // style resource with a textColor, not a color resource. mutate gives this drawable its
        // own state, which keeps the tint off other views sharing it. The final call passes null
        // for the other three slots, which removes any top, end or bottom compound drawable.
        final Drawable[] result = TextViewCompat.getCompoundDrawablesRelative(textView);
        if (result[0] != null) {
            if (mutate) {
                result[0].mutate();
            }
            Drawable wrappedDrawable = DrawableCompat.wrap(result[0]);
            DrawableCompat.setTint(wrappedDrawable, getTextColorFromStyle(context, colorIdRes));
            TextViewCompat.setCompoundDrawablesRelative(textView, result[0], null, null, null);
        }
    }

    /**
     * Beware, this will color every cell that uses this drawable
     */
    public static void colorCompoundDrawableLeftWithColor(Context context, int colorIdRes, TextView textView, boolean mutate) {
        // Same as colorCompoundDrawableLeft, but colorIdRes is a color resource resolved with
        // ContextCompat.getColor; the top, end and bottom drawables are cleared as well.
        final Drawable[] result = TextViewCompat.getCompoundDrawablesRelative(textView);
        if (result[0] != null) {
            if (mutate) {
                result[0].mutate();
            }
            Drawable wrappedDrawable = DrawableCompat.wrap(result[0]);
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, colorIdRes));
            TextViewCompat.setCompoundDrawablesRelative(textView, result[0], null, null, null);
        }
    }

    /**
     * Color with color (already resolved)
     */
    public static void colorCompoundDrawableLeftWithColorResolved(Context context, int color, TextView textView, boolean mutate) {
        // Takes an ARGB color int; otherwise identical, including clearing the other three
        // compound drawables.
        final Drawable[] result = TextViewCompat.getCompoundDrawablesRelative(textView);
        if (result[0] != null) {
            if (mutate) {
                result[0].mutate();
            }
            Drawable wrappedDrawable = DrawableCompat.wrap(result[0]);
            DrawableCompat.setTint(wrappedDrawable, color);
            TextViewCompat.setCompoundDrawablesRelative(textView, result[0], null, null, null);
        }
    }

    /**
     * Beware, this will color every cell that uses this drawable
     */
    public static void colorCompoundDrawableTopWithColor(Context context, int color, TextView textView, boolean mutate) {
        // Index 1 is the top drawable; the start, end and bottom drawables are cleared when it is
        // set back.
        final Drawable[] result = TextViewCompat.getCompoundDrawablesRelative(textView);
        if (result[1] != null) {
            if (mutate) {
                result[1].mutate();
            }
            Drawable wrappedDrawable = DrawableCompat.wrap(result[1]);
            DrawableCompat.setTint(wrappedDrawable, color);
            TextViewCompat.setCompoundDrawablesRelative(textView, null, result[1], null, null);
        }
    }


    /**
     * The third argument is passed straight to setTint, so it must be a resolved ARGB color rather
     * than a resource id. A null drawable is ignored.
     */
    public static void tintDrawable(Context context, Drawable drawable , int colorIdRes, boolean mutate) {
        if (drawable != null) {
            if (mutate) {
                drawable.mutate();
            }
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(wrappedDrawable, colorIdRes);
        }
    }

    /**
     * Beware, this will color every cell that uses this drawable
     */
    public static void colorCompoundDrawableLeftWithColorAndSize(Context context, int colorIdRes, TextView textView, boolean mutate, int sizePx) {
        // Besides the color-resource tint, the drawable gets square bounds of sizePx from the
        // origin. setCompoundDrawablesRelative keeps a drawable's existing bounds, so this is the
        // size that is drawn. The other three compound drawables are cleared.
        final Drawable[] result = TextViewCompat.getCompoundDrawablesRelative(textView);
        if (result[0] != null) {
            if (mutate) {
                result[0].mutate();
            }
            Drawable wrappedDrawable = DrawableCompat.wrap(result[0]);
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, colorIdRes));
            result[0].setBounds(0,0, sizePx, sizePx);
            TextViewCompat.setCompoundDrawablesRelative(textView, result[0], null, null, null);
        }
    }

    /**
     * Builds a standalone SpannableString and always calls setText, even when partialText is
     * absent, in which case the plain text is shown. Only the first occurrence is underlined.
     */
    public static void underlinePartialTextView( final TextView textView, final String fullText, final String partialText  )
    {
        Spannable textSpan = new SpannableString( fullText );
        int start = fullText.indexOf(partialText);
        if(start < 0 || start + partialText.length() > fullText.length()) {
            textView.setText(textSpan);
            return ;
        }

        textSpan.setSpan(
                new ThemedUnderlineSpan(),
                start,
                start + partialText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(textSpan);
    }

    /**
     * Sets the background while keeping the view's current padding.
     * @param context       - Activity context
     * @param view          - View we want to set the new background on.
     * @param backgroundRes - Res to set
     */
    public static void setViewBackground(Context context, View view, int backgroundRes) {
        // Resolves the resource and delegates to the Drawable overload, so padding is kept the
        // same way.
        Drawable drawable = ContextCompat.getDrawable(context, backgroundRes);
        setViewBackground(context, view, drawable);
    }

    /**
     * Sets the background while keeping the view's current padding.
     * @param context    - Activity context
     * @param view       - View we want to set the new background on.
     * @param background - Drawable to set
     */
    public static void setViewBackground(Context  context, View view, Drawable background) {
        // Padding is captured first because a background drawable that carries its own padding,
        // such as a nine-patch, replaces the view's padding when set. The captured values are
        // written back afterwards.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static void setViewForeground(Context context, View view, int foregroundResId) {
        // Resolves the resource and delegates to the Drawable overload.
        Drawable drawable = ContextCompat.getDrawable(context, foregroundResId);
        setViewForeground(context, view, drawable);
    }

    /**
     * Sets the foreground (Android M and above) while keeping the view's current padding.
     * @param context    - Activity context
     * @param view       - View we want to set the new foreground on.
     * @param foreground - Drawable to set
     */
    public static void setViewForeground(Context context, View view, final Drawable foreground) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        // View.setForeground exists only from API 23, so on older versions the foreground is
        // skipped and only the captured padding is written back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForeground(foreground);
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Returns the x offset of the view's left edge within its window. A null view gives 0, the
     * same value as a view at the window's left edge, so callers cannot tell the two apart.
     */
    public static int getXLocationOnWindow(View view) {
        if (view == null) {
            return 0;
        }
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /* Below Android M, emoji characters are removed from the string. */
    public static String removeSmileyFromString(String string) {
        // From API 23 the string is returned unchanged, including null.
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            return string;
        }
        // Regex matching emoji characters.
        String emojiPattern = "[\uD83C\uDF00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]";
        // Each range is written with surrogate pairs. Java regex matches them as whole code
        // points, so a match removes the full character and leaves no lone surrogate. A null
        // string throws here.
        return string.replaceAll(emojiPattern, "");
    }

    /**
     * Below API 23 only the idNoSmey resource is used. Otherwise idSmey is tried first, and any
     * exception, such as a missing resource or a format mismatch with formatArgs, falls back to
     * idNoSmey. That fallback is not guarded, so its own exceptions reach the caller.
     */
    public static String getLabelWithSmiley(Context context, int idSmey, int idNoSmey, Object... formatArgs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getString(idNoSmey, formatArgs);
        }
        try {
            return context.getString(idSmey, formatArgs);
        } catch (Exception e) {
            return context.getString(idNoSmey, formatArgs);
        }

    }

    /**
     * Same choice without format arguments, so any placeholders in the resource are returned as
     * written.
     */
    public static String getLabelWithSmiley(Context context, int idSmey, int idNoSmey) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getString(idNoSmey);
        }
        try {
            return context.getString(idSmey);
        } catch (Exception e) {
            return context.getString(idNoSmey);
        }
    }

    /**
     * clone copies all current constraints, only viewId's start and end are reconnected (each to
     * the matching side of the given view, with zero margin), and applyTo writes the set back.
     * START and END follow layout direction, so in right-to-left layouts leftViewId governs the
     * right side. ConstraintSet.PARENT_ID can be passed to pin to the parent. A null layout is
     * ignored.
     */
    public static void changedLeftAndRightConstraints(ConstraintLayout constraintLayout, int viewId, int leftViewId, int rightViewId) {
        if (constraintLayout ==null) {
            return;
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(viewId, ConstraintSet.START, leftViewId, ConstraintSet.START, 0);
        constraintSet.connect(viewId, ConstraintSet.END, rightViewId, ConstraintSet.END, 0);
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Rewires only viewId's START to leftViewId's START with zero margin; clone keeps every other
     * constraint.
     */
    public static void changeLeftConstraint(ConstraintLayout constraintLayout, int viewId, int leftViewId) {
        if (constraintLayout ==null) {
            return;
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(viewId, ConstraintSet.START, leftViewId, ConstraintSet.START, 0);
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Rewires only viewId's END to rightViewId's END with zero margin; other constraints are kept.
     */
    public static void changeRightConstraint(ConstraintLayout constraintLayout, int viewId, int rightViewId) {
        if (constraintLayout ==null) {
            return;
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(viewId, ConstraintSet.END, rightViewId, ConstraintSet.END, 0);
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Get the actual selectableItemBackground inside appcompat.
     */
    public static int getAppCompatSselectableItemBackground(Context context) {
        // Resolves the attribute from the context's theme; 0 comes back when the theme does not
        // define it. The TypedArray is recycled only after the read.
        int[] attrs = new int[]{ R.attr.selectableItemBackground  /* index 0 */};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        return resId;
    }

    /**
     * Get the actual selectableItemBackgroundBorderless inside appcompat.
     */
    public static int getAppCompatSselectableItemBackgroundBorderless(Context context) {
        // Same lookup for the borderless variant; 0 when the theme lacks it.
        int[] attrs = new int[]{ R.attr.selectableItemBackgroundBorderless  /* index 0 */};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        return resId;
    }

    /**
     * Looks the name up as a drawable in the app's own package. Returns 0 for a null context or
     * name, and getIdentifier also returns 0 when nothing matches, so callers must check for 0
     * before using the id.
     */
    public static int getDrawableByResourceName(Context context, String aString) {
        int drawableId = 0;
        if ((context != null) && (aString != null)) {
            drawableId = context.getResources().getIdentifier(aString, "drawable", context.getPackageName());
        }
        return drawableId;
    }

    /**
     * On Lollipop and below, the background is tinted with a color filter instead of a tint list.
     */
    public static void tintBackground(View view, int color) {
        if (view==null) {
            return;
        }
        // Background tint lists are applied natively only after Lollipop, so API 21 and below use
        // a color filter instead. The color must be a resolved color value.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            if (view.getBackground()!=null) {
                // SRC_IN keeps the background's alpha shape and replaces its colors with color; a
                // view without a background is left as is.
                view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else {
            // ColorStateList.valueOf applies the same color in every state.
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    /**
     * Always mutates before tinting, so the tint stays on this drawable instance and off others
     * sharing its state; null is ignored.
     */
    public static void tintDrawableMutate(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        drawable.mutate();
        DrawableCompat.setTint(DrawableCompat.wrap(drawable), color);
    }

    public static String getHexColorWithoutTransparencyFromResColor(Context context, int colorRes) {
        // Masking with 0x00ffffff drops the alpha, and zeros are prepended to reach six digits.
        // For example, 0xFF00FF80 masks to 0x00FF80, toHexString gives "ff80", padding gives
        // "00ff80", and the result is "#00ff80". Letters are lowercase.
        String colorString = Integer.toHexString(ContextCompat.getColor(context,colorRes) & 0x00ffffff);
        while (colorString.length() < 6) {
            colorString = "0" + colorString;
        }
        return "#" + colorString;
    }

    public static String getHexColorWithoutTransparency(int color) {
        // Same formatting for an already resolved color: 0x80000000 masks to 0, giving "#000000".
        String colorString = Integer.toHexString(color & 0x00ffffff);
        while (colorString.length() < 6) {
            colorString = "0" + colorString;
        }
        return "#" + colorString;
    }

    public static boolean isBackgroundColorDark(int backgroundColor) {
        // calculateLuminance returns relative luminance from 0 (black) to 1 (white). Mid grey
        // 0x808080 is about 0.216, so it counts as dark, while white does not.
        return ColorUtils.calculateLuminance(backgroundColor) < 0.3;
    }

    /**
     * Returns false when the toolbar has no overflow icon and true once the filter is set. A null
     * color clears any filter. Otherwise MULTIPLY scales each channel by the color, so a white
     * icon takes the color exactly and darker pixels stay darker.
     */
    public static boolean colorizeToolbarOverflowButton(Toolbar toolbarView, Integer toolbarIconsColor){
        final Drawable overflowIcon = toolbarView.getOverflowIcon();
        if(overflowIcon == null){
            return false;
        }
        overflowIcon.setColorFilter(toolbarIconsColor == null ? null
                :new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.MULTIPLY));
        return true;
    }

    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts the screen width to dp and rounds the column count. For example, 1080 px at
        // density 2.625 is about 411 dp; with 180 dp columns that is 2.29, plus 0.5 is 2.79,
        // giving 2. A column wider than twice the screen gives 0, and a column width of 0 gives
        // Integer.MAX_VALUE.
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
        return noOfColumns;
    }

    public static void blurView(Context context, View contentView, ImageView backgroundView, int radius) {
        // Calls deleteOldSharingFile with the same "blur" tag that prefixes the new file's name,
        // before the new file is written.
        SharingUtils.INSTANCE.deleteOldSharingFile(context, "blur");
        File blurFile;
        try {
            // The timestamp gives each snapshot a distinct file name.
            blurFile = SharingUtils.INSTANCE.convertViewToPNGFile (context, contentView, "blur" + System.currentTimeMillis() + ".png");
            // Picasso loads and blurs asynchronously, with BlurTransformation given radius and a
            // sampling of 2. Only failures up to the start of the request, such as writing the
            // PNG, reach the catch below.
            Picasso.get().load(blurFile)
                    .transform(new BlurTransformation(context, radius, 2))
                    .into(backgroundView);
        } catch (Exception e) {
            Timber.e("Error blurring view");
        }
    }


}
