/*
 * Assigns the fragment's ViewPager from the inflated layout, and clears it again when unbind is
 * called.
 */
package com.jaldevan.balthazar.android.ui.main.partners;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class PartnersFragment_ViewBinding implements Unbinder {

    private PartnersFragment target;

    public PartnersFragment_ViewBinding(PartnersFragment target, View source) {
        this.target = target;
        // Fails if the layout has no view with this id or the view is not a ViewPager.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.home_main_content_viewpager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        PartnersFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes a second unbind call throw.
        this.target = null;

        target.viewPager = null;
    }
}
