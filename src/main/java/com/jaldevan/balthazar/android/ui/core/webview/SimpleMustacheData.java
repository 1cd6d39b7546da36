/*
 * Builds data for simple title and body templates, adding the theme's main colour and fixed asset
 * and font base URLs.
 */
package com.jaldevan.balthazar.android.ui.core.webview;

import com.jaldevan.balthazar.android.utils.AppThemeManager;

public abstract class SimpleMustacheData {

    public static SimpleMustacheData create(String title, String body) {
        if (body == null) body = "";
        return create(title, body, AppThemeManager.INSTANCE.getMainColorAsHex());
    }

    public static SimpleMustacheData create(String title, String body, String mainColorCSS) {
        // A null body becomes empty; title may stay null, and mainColorCSS must not be null.
        if (body == null) body = "";
        // Both spellings of the triple-brace colour placeholder in the body are replaced before
        // construction, e.g. color:{{{mainColorCSS}}} with #ff0000 becomes color:#ff0000.
        body = body.replaceAll("\\{\\{\\{mainColorCSS\\}\\}\\}", mainColorCSS);
        body = body.replaceAll("\\{\\{\\{maincolorcss\\}\\}\\}", mainColorCSS);

        return new AutoValue_SimpleMustacheData(title, body, mainColorCSS);
    }

    public abstract String title();
    public abstract String body();
    public abstract String mainColorCSS();
    public String webResourcesBaseUrl() { return "file:///android_asset/MathJax"; }
    public String fontResourcesBaseUrl() { return "file:///android_res/font"; }
}
