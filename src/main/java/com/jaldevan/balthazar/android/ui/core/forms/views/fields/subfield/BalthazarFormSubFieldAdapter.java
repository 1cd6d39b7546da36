/*
 * Binds each sub-option item to a checkable row and forwards row taps to the presenter given at
 * construction. The presenter changes the item, then asks for a redraw of just that row through
 * notifyItemChanged(item).
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields.subfield;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;

/**
 * Checkable rows of the sub-options; a tap goes to the presenter.
 */
class BalthazarFormSubFieldAdapter extends BaseListAdapter<BalthazarFormSubFieldAdapter.OptionViewHolder, BalthazarFormSubFieldOptionItem> {

    private final BalthazarFormSubFieldMvp.IPresenter presenter;

    BalthazarFormSubFieldAdapter(BalthazarFormSubFieldMvp.IPresenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_form_field_autocomplete, parent, false);
        return new OptionViewHolder(view, presenter);
    }

    void notifyItemChanged(BalthazarFormSubFieldOptionItem item) {
        // indexOf uses the item's equals, which is identity, so only the same item object is
        // found. An item not in the list gives -1, and nothing is redrawn.
        int position = itemList.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    static class OptionViewHolder extends BaseListViewHolder<BalthazarFormSubFieldOptionItem> {

        private final CheckedTextView titleTextView;
        private final BalthazarFormSubFieldMvp.IPresenter presenter;

        OptionViewHolder(View itemView, BalthazarFormSubFieldMvp.IPresenter presenter) {
            super(itemView);
            this.titleTextView = itemView.findViewById(R.id.item_form_select_list_picker_title_textview);
            this.presenter = presenter;
        }

        @Override
        public void update(int position, BalthazarFormSubFieldOptionItem item) {
            if (item == null) {
                return;
            }
            titleTextView.setText(item.getOption().title());
            titleTextView.setChecked(item.isSelected());
            // The listener is set on each bind, so a recycled row always reports the item it now
            // shows.
            itemView.setOnClickListener(v -> presenter.onOptionItemClicked(item));
        }
    }
}
