/*
 * Generated-style ButterKnife binder that assigns the activity's toolbar fields from its view
 * hierarchy and clears them on unbind.
 */
package com.jaldevan.balthazar.android.ui.main.games;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class PlayGamesActivity_ViewBinding implements Unbinder {
    private PlayGamesActivity target;

    public PlayGamesActivity_ViewBinding(PlayGamesActivity target) {
        // Defaults the lookup root to the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public PlayGamesActivity_ViewBinding(PlayGamesActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the view is missing or has the wrong type, and
        // includes the field description in the error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_toolbar_title, "field 'toolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        PlayGamesActivity target = this.target;
        // A second unbind throws, because the target reference is dropped on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.toolbarTitle = null;
    }
}
