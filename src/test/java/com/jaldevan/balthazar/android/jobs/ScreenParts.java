package com.jaldevan.balthazar.android.jobs;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jaldevan.balthazar.android.AppDriver;

import java.util.List;

/** Finds the fragments and dialogs an activity shows, the texts of a dialog and the field under a label. */
final class ScreenParts {

    /**
     * Static helpers only, never instantiated.
     */
    private ScreenParts() {
    }

    /** The first fragment of this type shown by the activity or one of its fragments. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth first: a fragment's children are searched before its later siblings. Returns null when
     * nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text field of the form field whose label a user reads. */
    static android.widget.EditText field(View root, String label) {
        View view = AppDriver.viewWithText(root, label);
        // Walks up the parents until one holds an EditText. The loop only ends by returning or by
        // an exception.
        while (true) {
            view = (View) view.getParent();
            try {
                // AppDriver.editText signals that there is no field by throwing an AssertionError.
                return AppDriver.editText(view);
            } catch (AssertionError notHere) {
                // look one level up
            }
        }
    }

    /** The texts of the dialog a dialog fragment shows. */
    static List<String> texts(DialogFragment dialog) {
        // The dialog must be showing: its texts are read from its window's views.
        return AppDriver.visibleTexts(dialog.getDialog().getWindow().getDecorView());
    }
}
