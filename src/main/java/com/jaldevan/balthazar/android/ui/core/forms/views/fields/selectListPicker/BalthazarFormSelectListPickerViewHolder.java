/*
 * Binds one picker option to a list row. The row shows the option title, a check mark for its
 * selected state, and a click behaviour chosen by whether the selection cap is reached. Rows that
 * may still be toggled flip their check and report the new state to the shared presenter. Rows
 * blocked by the cap only show a toast naming the maximum.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.form.FormFieldOption;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;
import com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker.BalthazarFormSelectListPickerMvp.IPresenter;

/**
 * View holder for choice items.
 */
class BalthazarFormSelectListPickerViewHolder extends BaseListViewHolder<FormFieldOption> {

    @BindView(R.id.item_form_select_list_picker_title_textview)
    TextView titleTextView;

    @BindColor(R.color.warm_grey)
    int colorEnabled;

    @BindColor(R.color.greyish_4)
    int colorDisabled;

    private final IPresenter presenter;

    private BalthazarFormSelectListPickerViewHolder(View itemView, IPresenter presenter) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.presenter = presenter;
    }

    /**
     * Inflates the row without attaching it to the parent, so the list can attach it itself. The
     * presenter is handed to the holder so row clicks can be routed back to it.
     */
    static BalthazarFormSelectListPickerViewHolder newInstance(Context context, ViewGroup parent, IPresenter presenter) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_view_form_field_autocomplete, parent, false);
        return new BalthazarFormSelectListPickerViewHolder(view, presenter);
    }

    @Override
    public void update(int position, FormFieldOption item) {
        if (item != null) {
            titleTextView.setText(item.title());
        }
    }

    /**
     * titleTextView is cast to CheckedTextView here, so the layout must use that widget for the
     * title id or this method throws ClassCastException.
     */
    public void update(int position, final FormFieldOption item,final boolean isSelected, boolean isMaxNumberReached, int maxSelectionNumber) {
        update(position,item);
        ((CheckedTextView)titleTextView).setChecked(isSelected);
        // Only unselected rows are blocked once the cap is hit, so a selected row can still be
        // unchecked. For example, with a cap of 3 and 3 options chosen, a fourth row gets grey
        // text and a click that only shows the toast.
        if(!isSelected&&isMaxNumberReached) {
            itemView.setOnClickListener(v->Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.profilingScreen_options_maxNumberReached, maxSelectionNumber),Toast.LENGTH_SHORT).show());
            titleTextView.setTextColor(colorDisabled);
        } else {
            itemView.setOnClickListener(v-> {
                if(itemView instanceof CheckedTextView) {
                    ((CheckedTextView)itemView).setChecked(!((CheckedTextView)itemView).isChecked());
                    presenter.onOptionSelected(item,position,((CheckedTextView)itemView).isChecked());
                }
            });
            titleTextView.setTextColor(colorEnabled);
        }
    }

}
