package com.jaldevan.balthazar.android.ui.core.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.jaldevan.balthazar.android.R;

/**
 * Factory class used to create custom Snackbar instances.
 */
public final class CustomSnackbar {

    /**
     * Constant matching the duration of a Snackbar during 4 seconds.
     */
    public static final int DURATION_LONG = 4000;

    /**
     * Constant matching the duration of a Snackbar during 8 seconds.
     */
    public static final int DURATION_EXTRA_LONG = 8000;

    /**
     * Private constructor.
     */
    private CustomSnackbar() {
    }

    /**
     * Used to make a custom Snackbar given a message and an optional action.
     *
     * @param activity        Activity instance used to get the layoutInflater.
     * @param snackbar        Snackbar instance used as initializer for our CustomSnackbar.
     * @param backgroundColor Color int for the Snackbar's background.
     * @param textColor       Color int for the Snackbar's message color.
     * @param actionIcon      Optional drawable resource for the Snackbar's action icon.
     * @param message         String to be displayed in the Snackbar.
     * @param onClickListener OnClickListener for the Snackbar's action. This is ignored if actionIcon == 0.
     */
    public static Snackbar makeCustom(Activity activity, Snackbar snackbar, int backgroundColor, int textColor, int actionIcon,
                                      String message, View.OnClickListener onClickListener) {

        //Access the Snackbar's root layout.
        Snackbar.SnackbarLayout parentView = (Snackbar.SnackbarLayout) snackbar.getView();
        //Set the background color.
        parentView.setBackgroundColor(backgroundColor);
        // Padding and minimum height are removed so the inflated layout alone sets the Snackbar's
        // size.
        parentView.setPadding(0, 0, 0, 0);
        parentView.setMinimumHeight(0);

        //Hide the default Snackbar text.
        parentView.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);

        //Instantiate the layout from XML using the LayoutInflater provided by our Activity.
        View snackBarView = activity.getLayoutInflater().inflate(R.layout.layout_snackbar, null);

        //Set the text view of our custom layout.
        TextView text = snackBarView.findViewById(R.id.snackbar_text);
        // Allows messages longer than the default Snackbar's line limit.
        text.setMaxLines(10);
        text.setText(message);
        text.setTextColor(textColor);
        text.setTypeface(ResourcesCompat.getFont(snackBarView.getContext(), R.font.avenir_medium));

        //If an Action icon has to be set.
        if (actionIcon != 0) {
            //Find the action's icon view, set the resource and the on click listener.
            TextView action = snackBarView.findViewById(R.id.snackbar_action);
            // The icon is placed as the top compound drawable, above the text.
            action.setCompoundDrawablesWithIntrinsicBounds(0, actionIcon, 0, 0);

            //Tiny placeholder text so that only the icon is visible.
            action.setTextSize(1f);
            // The text is non-empty so the view keeps its drawable and click area while looking
            // icon-only.
            action.setText(".");
            action.setOnClickListener(onClickListener);
            action.setVisibility(View.VISIBLE);
        }

        //Add the custom view at position 0 into the parent.
        parentView.addView(snackBarView, 0);

        // The same Snackbar passed in is returned, changed in place; the caller still has to show
        // it.
        return snackbar;
    }
}
