/*
 * Recycler adapter for the select-list picker. It keeps three lists: the unfiltered allOptions,
 * the currently shown list held by the base adapter, and selectedOptions, which drives check marks
 * and the limit state. setItemList replaces both the full list and the shown list. The filter only
 * replaces the shown list, built from allOptions, and never touches selectedOptions, so a
 * selection survives filtering. Each view holder is created with the presenter.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker;

import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerMvp.IPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a select list, with their checked state; the filter searches the titles once at least
 * minCharactersForFilter characters are typed. maxSelectionNumber 0 means no limit.
 */
public class BalthazarFormSelectListPickerAdapter extends BaseListAdapter<BalthazarFormSelectListPickerViewHolder, FormFieldOption> implements Filterable {

    private final IPresenter presenter;
    private final int minCharactersForFilter;
    private final int maxSelectionNumber;
    private List<FormFieldOption> allOptions = new ArrayList<>();
    private final List<FormFieldOption> selectedOptions = new ArrayList<>();

    public BalthazarFormSelectListPickerAdapter(IPresenter presenter, int minCharactersForFilter, int maxSelectionNumber) {
        this.presenter = presenter;
        this.minCharactersForFilter = minCharactersForFilter;
        this.maxSelectionNumber = maxSelectionNumber;
    }

    @NonNull
    @Override
    public BalthazarFormSelectListPickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BalthazarFormSelectListPickerViewHolder.newInstance(parent.getContext(), parent, presenter);
    }

    @Override
    public void onBindViewHolder(BalthazarFormSelectListPickerViewHolder holder, int position) {
        FormFieldOption option = getItemAt(position);
        // The limit counts every selected option, visible or not. For example, with a maximum of 3
        // and 3 selected, every row is bound with maxNumberReached true. A maximum of 0 skips the
        // check.
        boolean maxNumberReached = maxSelectionNumber > 0 && selectedOptions.size() >= maxSelectionNumber;
        // The checked state depends on FormFieldOption.equals, so selected options must equal the
        // listed ones.
        holder.update(position, option, selectedOptions.contains(option), maxNumberReached, maxSelectionNumber);
    }

    /**
     * The full list, which the filter searches.
     */
    @Override
    public void setItemList(List<FormFieldOption> itemList) {
        // A null list becomes an empty full list so filtering never reads null, while the base
        // adapter still receives the original argument.
        allOptions = itemList != null ? itemList : new ArrayList<>();
        super.setItemList(itemList);
    }

    /**
     * The full list, with the single option shown checked.
     */
    public void setItemList(List<FormFieldOption> itemList, FormFieldOption selectedOption) {
        // Any earlier multiple selection is replaced by at most this one option before the lists
        // are reset.
        selectedOptions.clear();
        if (selectedOption != null) {
            selectedOptions.add(selectedOption);
        }
        // This goes through the override above, so allOptions is refreshed too.
        setItemList(itemList);
    }

    public void setSelectedOptions(List<FormFieldOption> options) {
        selectedOptions.clear();
        if (options != null) {
            selectedOptions.addAll(options);
        }
        // Every row is rebound, since each row's check mark and limit flag may change.
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Constraints shorter than the minimum, floored at 1, show the full list. For
                // example, with a minimum of 3, "ab" lists all options and "abc" is searched. A
                // minimum of 0 still needs one character.
                List<FormFieldOption> filtered = constraint == null || constraint.length() < Math.max(1, minCharactersForFilter)
                        ? allOptions
                        : SelectListFilterUtils.filter(constraint.toString(), allOptions);
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This calls the base setItemList directly so allOptions keeps the full list.
                // Going through the override would shrink later searches to these filtered
                // results.
                BalthazarFormSelectListPickerAdapter.super.setItemList((List<FormFieldOption>) results.values);
            }
        };
    }
}
