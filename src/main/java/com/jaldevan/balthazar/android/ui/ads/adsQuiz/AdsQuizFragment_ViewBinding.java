/*
 * Connects AdsQuizFragment to its inflated layout. The constructor looks up the ad image, loader
 * and click-progress views and assigns them to the fragment's fields, then wires the continue
 * button to onClickContinueButton. unbind reverses all of it and may run only once.
 */
package com.jaldevan.balthazar.android.ui.ads.adsQuiz;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.views.LoaderView;

public class AdsQuizFragment_ViewBinding implements Unbinder {
    private AdsQuizFragment target;

    private View continueButtonView;

    public AdsQuizFragment_ViewBinding(final AdsQuizFragment target, View source) {
        this.target = target;

        // Each required lookup fails at bind time if its id is missing from the layout or has the
        // wrong type.
        target.adImageView = Utils.findRequiredViewAsType(source, R.id.quiz_ad_imageview, "field 'adImageView'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.ad_progress_bar, "field 'progressBar'", LoaderView.class);
        target.progressAdClicked = Utils.findRequiredView(source, com.jaldevan.fonctionpublique.R.id.progress, "field 'progressAdClicked'");

        continueButtonView = Utils.findRequiredView(source, R.id.quiz_validate_current_question_textview, "method 'onClickContinueButton'");
        // The debouncing listener drops rapid repeat clicks, so one tap triggers one continue.
        continueButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickContinueButton();
            }
        });
    }

    @Override
    public void unbind() {
        AdsQuizFragment target = this.target;
        // A second unbind throws, because target has already been cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.adImageView = null;
        target.progressBar = null;
        target.progressAdClicked = null;

        // Removing the listener stops the button from keeping the fragment reachable.
        continueButtonView.setOnClickListener(null);
        continueButtonView = null;
    }
}
