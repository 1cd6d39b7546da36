/*
 * Hosts a stack of child fragments inside a dialog with a toolbar. changeFragment swaps the
 * content and can push it onto the child back stack, recording a toolbar title under the back
 * stack name. The toolbar navigation button and the back key share onCloseClicked: with more than
 * one entry it pops one level, otherwise it closes the dialog. onBackStackChanged switches the
 * close and back icons and restores the recorded title of the top entry. changeFragment needs
 * onCreateDialog to have run first, because it writes to toolbarTextView.
 */
package com.jaldevan.balthazar.android.ui.core.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaldevan.balthazar.android.R;

import java.util.HashMap;
import java.util.Map;

public class ModalDialogFragment extends DialogFragment implements FragmentManager.OnBackStackChangedListener {

    protected ViewGroup fragmentContainer;
    protected ViewGroup view;
    protected TextView toolbarTextView;
    private Toolbar toolbar;
    /**
     * Entries are never removed, and reusing a back stack name overwrites its title.
     */
    private Map<String, String> titleChildFragments = new HashMap<String, String>();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_modal, null);
        fragmentContainer = view.findViewById(R.id.dialog_fragment_container);
        toolbarTextView = view.findViewById(R.id.txt_toolbar_title);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        // Keeps the icon and title in step with every push and pop of the child fragments.
        getChildFragmentManager().addOnBackStackChangedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setView(view);

        Dialog dialog = builder.create();
        // The dialog's own setting overrides the builder's, so touching outside closes it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private void onCloseClicked()
    {
        // With one entry, the first screen, the dialog closes; with two, it returns to the first
        // screen.
        if(getChildFragmentManager().getBackStackEntryCount()<=1){
            dismissAllowingStateLoss();
        } else {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns the view inflated in onCreateDialog, so the dialog and the fragment share one
        // hierarchy.
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //catch back key
                    // Both key-down and key-up are consumed, but only key-down acts, so one press
                    // goes back exactly one level.
                    if(event.getAction()==KeyEvent.ACTION_DOWN) {
                        onCloseClicked();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void addTitle(String backStackName, String title) {
        // Both values must be non-empty, so a screen added without a back stack name does not
        // change the title here.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(backStackName)) {
            titleChildFragments.put(backStackName, title);
            toolbarTextView.setText(title);
        }
    }

    public void addTitle(String title) {
        // Sets the text without recording it, so the next back stack change may replace it.
        toolbarTextView.setText(title);
    }

    public void changeFragment(Fragment fragment, String backStackName, String title){

        // Only named transactions go on the back stack and can be popped by onCloseClicked.
        if(backStackName!=null){
            getChildFragmentManager().beginTransaction().
                    replace(R.id.dialog_fragment_container, fragment).addToBackStack(backStackName).
                    commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().
                    replace(R.id.dialog_fragment_container, fragment).
                    commitAllowingStateLoss();
        }
        addTitle(backStackName,title);
    }

    @Override
    public void onBackStackChanged() {
        // Two or more entries mean there is a screen to return to, so the back arrow shows;
        // otherwise the close icon does.
        if(getChildFragmentManager().getBackStackEntryCount()>1){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        }

        int index = getChildFragmentManager().getBackStackEntryCount()-1;
        String backEntry=getChildFragmentManager().getBackStackEntryAt(index).getName();
        // The title is restored only if one was recorded for the top entry's name.
        String title = titleChildFragments.get(backEntry);
        if (!TextUtils.isEmpty(title)) {
            toolbarTextView.setText(title);
        }
    }
}
