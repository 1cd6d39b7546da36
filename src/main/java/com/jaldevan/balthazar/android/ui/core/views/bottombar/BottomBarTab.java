/*
 * Describes one bottom-bar tab by an icon (bitmap, drawable resource, resource name or Drawable)
 * and a title (string or string resource), set through one of several constructors. BottomBar
 * calls getIcon and getTitle with its Context when it builds each tab view, so resources are
 * resolved only at that moment.
 */
package com.jaldevan.balthazar.android.ui.core.views.bottombar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.utils.UIUtils;

public class BottomBarTab {

    protected Drawable icon;
    protected int iconResource;
    protected Bitmap iconBitmap;
    protected String iconName;

    protected String title;
    protected int titleResource;

    /**
     * An iconResource of 0 means no resource was given, which is how getIcon tells the forms
     * apart.
     */
    public BottomBarTab(int iconRessource, String title) {
        super();

        this.iconResource = iconRessource;
        this.title = title;
    }

    public BottomBarTab(Drawable icon, String title) {
        super();

        this.icon = icon;
        this.title = title;
    }

    public BottomBarTab(Bitmap icon, String title) {
        super();

        this.iconBitmap = icon;
        this.title = title;
    }

    public BottomBarTab(Drawable icon, int titleResource) {
        super();

        this.icon = icon;
        this.titleResource = titleResource;
    }

    public BottomBarTab(int iconRessource, int titleResource) {
        super();

        this.iconResource = iconRessource;
        this.titleResource = titleResource;
    }

    public BottomBarTab(Bitmap icon, int titleResource) {
        super();

        this.iconBitmap = icon;
        this.titleResource = titleResource;
    }

    /**
     * Unlike the other constructors, the title comes first here, followed by the name of a
     * drawable resource.
     */
    public BottomBarTab(String title, String iconName) {
        this.iconName = iconName;
        this.title = title;
    }

    /**
     * Return tab icon
     *
     * @param context context
     * @return icon drawable
     */
    protected Drawable getIcon(Context context) {

        // Sources are tried in order: bitmap, resource id, resource name, then the Drawable; for
        // example, a tab with both a bitmap and a Drawable shows the bitmap.
        if (iconBitmap != null)
            return new BitmapDrawable(context.getResources(), iconBitmap);
        else if (iconResource != 0)
            return ContextCompat.getDrawable(context, iconResource);
        else if (iconName != null) {
            // extract icon resource corresponding to iconName
            iconName = iconName.replaceAll("&","");
            // A positive id is kept in iconResource, so later calls take the resource branch
            // without another name lookup.
            iconResource = UIUtils.getDrawableByResourceName(context, iconName);
            if (iconResource > 0)
                return ContextCompat.getDrawable(context, iconResource);
        }

        return icon;
    }

    /**
     * return tab title
     *
     * @param context context
     * @return tab title
     */
    protected String getTitle(Context context) {

        // A non-zero titleResource takes precedence over the plain title string.
        if (titleResource != 0)
            return context.getString(titleResource);

        return title;
    }
}
