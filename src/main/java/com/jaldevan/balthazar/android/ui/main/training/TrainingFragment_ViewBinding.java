/*
 * Binds and unbinds the ViewPager field of TrainingFragment: the constructor looks the view up by
 * id in the inflated layout and stores it in the fragment, and unbind clears it again.
 */
package com.jaldevan.balthazar.android.ui.main.training;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class TrainingFragment_ViewBinding implements Unbinder {
    private TrainingFragment target;

    @UiThread
    public TrainingFragment_ViewBinding(TrainingFragment target, View source) {
        this.target = target;

        // The lookup throws if the layout has no view of this type with this id.
        target.trainingViewPager = Utils.findRequiredViewAsType(source, R.id.training_viewpager, "field 'trainingViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TrainingFragment target = this.target;
        // A second unbind throws, since target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.trainingViewPager = null;
    }
}
