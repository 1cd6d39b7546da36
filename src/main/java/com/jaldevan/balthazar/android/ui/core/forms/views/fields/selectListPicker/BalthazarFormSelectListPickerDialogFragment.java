/*
 * Shows the options of a select field in a frameless full-screen dialog and posts the user's
 * choice on EventBus. newInstance stores everything in the arguments, and onCreate reads back the
 * options, the starting selection and the two mode flags. onViewCreated then builds the adapter
 * and the search box, and hands the options to the presenter. Taps come back through
 * onOptionSelected. A single choice posts its option and dismisses at once. A multiple choice
 * edits the shared selection list until the validate button posts a copy of it. Typing in the
 * search box filters the adapter, and the filter runs again whenever a new item list arrives
 * through setItemList.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerMvp.IPresenter;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerMvp.IView;
import com.jaldevan.balthazar.android.ui.core.mvp.MvpDialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen list to pick the option(s) of a select field, with a search box for autocomplete
 * fields. The choice is posted as an OnSelectListOptionSelectedEvent: at once for a single choice,
 * on validation for a multiple choice.
 */
public class BalthazarFormSelectListPickerDialogFragment extends MvpDialogFragment<IPresenter> implements IView {

    /**
     * Argument keys carry the full class name so they stay apart from other keys another part of
     * the program may put in a Bundle.
     */
    private static final String OPTIONS_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment.options";
    private static final String AUTOCOMPLETE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment.autocomplete";
    private static final String MIN_CHARACTERS_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment.minCharacters";
    private static final String PLACEHOLDER_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment.placeholder";
    private static final String MULTIPLE_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment.multiple";
    private static final String MAX_CHOICES_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment.maxChoices";
    private static final String SELECTION_BUNDLE_KEY = "com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerDialogFragment.selection";

    /**
     * Not final, because setOptionsList may replace it. onCreate only fills it from the arguments
     * while it is still empty, so a non-empty list set before onCreate is kept.
     */
    private List<FormFieldOption> options = new ArrayList<>();
    /**
     * Holds the chosen options of a multiple choice. onOptionSelected changes it in place, and it
     * is copied when posted, so later taps do not change an event already posted.
     */
    private final List<FormFieldOption> selection = new ArrayList<>();
    private boolean autocomplete;
    private boolean multipleChoice;
    private BalthazarFormSelectListPickerAdapter adapter;
    private EditText searchEditText;

    public static BalthazarFormSelectListPickerDialogFragment newInstance(List<FormFieldOption> options, boolean isAutocomplete,
                                                                          int minCharactersForAutocomplete, String placeholder,
                                                                          boolean multipleChoice) {
        // Shorthand with no limit on choices (maxChoices 0) and no starting selection.
        return newInstance(options, isAutocomplete, minCharactersForAutocomplete, placeholder, multipleChoice, 0, null);
    }

    /**
     * maxChoices 0 means no limit; selectedOptions are the options already chosen in a multiple
     * choice.
     */
    public static BalthazarFormSelectListPickerDialogFragment newInstance(List<FormFieldOption> options, boolean isAutocomplete,
                                                                          int minCharactersForAutocomplete, String placeholder,
                                                                          boolean multipleChoice, int maxChoices,
                                                                          List<FormFieldOption> selectedOptions) {
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, so the list is copied. Null options become an
        // empty list, so onCreate always finds a list under this key.
        args.putParcelableArrayList(OPTIONS_BUNDLE_KEY, options != null ? new ArrayList<>(options) : new ArrayList<>());
        args.putBoolean(AUTOCOMPLETE_BUNDLE_KEY, isAutocomplete);
        args.putInt(MIN_CHARACTERS_BUNDLE_KEY, minCharactersForAutocomplete);
        args.putString(PLACEHOLDER_BUNDLE_KEY, placeholder);
        args.putBoolean(MULTIPLE_BUNDLE_KEY, multipleChoice);
        args.putInt(MAX_CHOICES_BUNDLE_KEY, maxChoices);
        // With no selection the key is left out. getParcelableArrayList then returns null in
        // onCreate, and the selection starts empty.
        if (selectedOptions != null) {
            args.putParcelableArrayList(SELECTION_BUNDLE_KEY, new ArrayList<>(selectedOptions));
        }
        BalthazarFormSelectListPickerDialogFragment fragment = new BalthazarFormSelectListPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IPresenter createPresenter() {
        return new BalthazarFormSelectListPickerPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, which happens after onCreate.
        // STYLE_NO_FRAME drops the default dialog frame.
        setStyle(STYLE_NO_FRAME, 0);
        Bundle args = requireArguments();
        List<FormFieldOption> argOptions = args.getParcelableArrayList(OPTIONS_BUNDLE_KEY);
        if (argOptions != null && options.isEmpty()) {
            options = argOptions;
        }
        List<FormFieldOption> argSelection = args.getParcelableArrayList(SELECTION_BUNDLE_KEY);
        if (argSelection != null) {
            // selection is final, so the arguments are added into the existing list instead of
            // replacing it.
            selection.addAll(argSelection);
        }
        autocomplete = args.getBoolean(AUTOCOMPLETE_BUNDLE_KEY);
        multipleChoice = args.getBoolean(MULTIPLE_BUNDLE_KEY);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window exists only once the dialog is built. Setting MATCH_PARENT here makes the
        // frameless dialog fill the screen.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_form_select_list_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        // Max choices 0 means no limit, as newInstance's doc states.
        adapter = new BalthazarFormSelectListPickerAdapter(presenter, args.getInt(MIN_CHARACTERS_BUNDLE_KEY), args.getInt(MAX_CHOICES_BUNDLE_KEY));
        // The starting selection is set before the presenter sends any items.
        adapter.setSelectedOptions(selection);
        RecyclerView recyclerView = view.findViewById(R.id.form_select_list_picker_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        searchEditText = view.findViewById(R.id.form_select_list_picker_search_edittext);
        searchEditText.setHint(args.getString(PLACEHOLDER_BUNDLE_KEY));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the adapter again with the whole current text, not just the
                // change.
                adapter.getFilter().filter(s);
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v -> finishScreen());
        View validateButton = view.findViewById(R.id.form_select_list_picker_validate_button);
        // Only a multiple choice needs a validate button, because a single choice ends on the
        // first tap.
        validateButton.setVisibility(multipleChoice ? View.VISIBLE : View.GONE);
        validateButton.setOnClickListener(v -> {
            // A copy is posted, so later changes to selection do not reach listeners. An empty
            // selection is posted as well.
            EventBus.getDefault().post(new OnSelectListOptionSelectedEvent(new ArrayList<>(selection)));
            finishScreen();
        });

        // These calls come last, after adapter and searchEditText are set, because setItemList and
        // the autocomplete show and hide methods do nothing while those are null.
        presenter.setAutocomplete(autocomplete);
        presenter.setOptionsToDisplay(options, multipleChoice);
    }

    /**
     * For options that arrive after the picker was opened.
     */
    public void setOptionsList(List<FormFieldOption> options) {
        // Null becomes an empty list. Before the view exists (adapter still null) the list is only
        // stored, and onViewCreated passes it to the presenter later.
        this.options = options != null ? options : new ArrayList<>();
        if (adapter != null && presenter != null) {
            presenter.setOptionsToDisplay(this.options, multipleChoice);
        }
    }

    @Override
    public void setItemList(List<FormFieldOption> formFieldOptions) {
        if (adapter == null) {
            return;
        }
        adapter.setItemList(formFieldOptions);
        // The new list replaces the filtered one, so the filter runs again with the current search
        // text to keep what the user typed applied. With an empty box the full list stays shown.
        if (searchEditText != null && searchEditText.length() > 0) {
            adapter.getFilter().filter(searchEditText.getText());
        }
    }

    @Override
    public void displayAutocompleteEditText() {
        if (searchEditText != null) {
            searchEditText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAutocompleteEditText() {
        if (searchEditText != null) {
            searchEditText.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishScreen() {
        // Unlike dismiss, dismissAllowingStateLoss does not throw when the host's state is already
        // saved, so a late choice still closes the picker.
        dismissAllowingStateLoss();
    }

    @Override
    public void onOptionSelected(FormFieldOption option, int index, boolean isChecked) {
        if (multipleChoice) {
            // Removing then re-adding keeps at most one copy of an option (by equals) and moves a
            // re-checked option to the end. An unchecked option is just removed.
            selection.remove(option);
            if (isChecked) {
                selection.add(option);
            }
            adapter.setSelectedOptions(selection);
        } else {
            // For a single choice the option itself is posted and the picker closes; selection is
            // not used.
            EventBus.getDefault().post(new OnSelectListOptionSelectedEvent(option));
            finishScreen();
        }
    }
}
