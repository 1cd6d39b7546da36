/*
 * Builds data for the default image template, with fixed asset and font base URLs and an optional
 * image width and height.
 */
package com.jaldevan.balthazar.android.ui.core.webview;

import androidx.annotation.Nullable;

public abstract class TemplateDefaultImgMustacheItem {

    public static TemplateDefaultImgMustacheItem create(String imgURL, String body) {
        // The short form leaves width and height null.
        return create(imgURL, body, null, null);
    }

    public static TemplateDefaultImgMustacheItem create(String imgURL, String body, String imgWidth, String imgHeight) {
        // A null body becomes empty, but a null imgURL is still rejected by the value constructor.
        if (body == null) body = "";
        return new AutoValue_TemplateDefaultImgMustacheItem("file:///android_asset/MathJax", "file:///android_res/font", imgURL, body, imgWidth, imgHeight);
    }

    public abstract String webResourcesBaseUrl();
    public abstract String fontResourcesBaseUrl();
    public abstract String imgURL();
    public abstract String body();

    @Nullable
    public abstract String imgWidth();
    @Nullable
    public abstract String imgHeight();
}
