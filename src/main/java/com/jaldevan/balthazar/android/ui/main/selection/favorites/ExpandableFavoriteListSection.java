/*
 * One collapsible group in the favorites list: a header with the group title and, while expanded,
 * one row per MyFavoriteItem in the list it was given. It shares that list and the sectioned
 * adapter with the screen that builds it. Tapping a row's favorite icon removes the entry from the
 * list, notifies the adapter, and drops the whole section once it is empty. Tapping the header
 * flips the expanded flag and refreshes the adapter, which recounts the rows.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevan.balthazar.android.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

import timber.log.Timber;

public class ExpandableFavoriteListSection extends StatelessSection {

    private final SectionedRecyclerViewAdapter adapter;
    private final List<MyFavoriteItem> list;
    /**
     * Starts expanded; while false the section reports zero content rows, which hides them without
     * touching the list.
     */
    private boolean expanded = true;
    private MyFavoritesMvp.IPresenter presenter;
    private final String disciplineTitle;

    ExpandableFavoriteListSection(String disciplineTitle, List<MyFavoriteItem> list,
                                  MyFavoritesMvp.IPresenter presenter, SectionedRecyclerViewAdapter adapter) {
        super(SectionParameters.builder()
            .itemResourceId(R.layout.item_favorite)
                .headerResourceId(R.layout.item_course_chapter_list_section_header)
                .build());
        this.disciplineTitle = disciplineTitle;
        // The list is kept by reference, so removals made here change the same list object the
        // caller passed in.
        this.list = list;
        this.adapter = adapter;
        this.presenter = presenter;
    }

    @Override
    public int getContentItemsTotal() {
        return expanded ? list.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return MyFavoriteItemViewHolder.newInstance(view.getContext(), (ViewGroup) view, presenter);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MyFavoriteItem favoriteItem = list.get(position);
        if (holder instanceof MyFavoriteItemViewHolder && favoriteItem != null) {
            MyFavoriteItemViewHolder itemViewHolder = (MyFavoriteItemViewHolder) holder;
            itemViewHolder.update(position, favoriteItem);

            itemViewHolder.setOnFavoriteClickListener(view -> {
                // The position bound earlier can be stale after other removals, so the current
                // adapter position is read at click time; NO_POSITION means the row is no longer
                // in the adapter and the click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                try {
                    // Converts the adapter-wide position to an index inside this section, which
                    // equals the list index. For example, with this as the first section, header
                    // at 0 and rows at 1 to 3, adapter position 3 gives index 2.
                    int sectionedPosition = adapter.getPositionInSection(adapterPosition);
                    list.remove(sectionedPosition);
                    adapter.notifyItemRemovedFromSection(disciplineTitle, sectionedPosition);
                    // Once the last entry is gone, the section is removed by its title key and
                    // everything is rebound. Otherwise every remaining row is rebound, because
                    // each row's background depends on its position and the list size.
                    if (getContentItemsTotal() == 0) {
                        adapter.removeSection(String.valueOf(disciplineTitle));
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeChangedInSection(disciplineTitle,
                            0, list.size());
                    }
                } catch (Exception ex) {
                    Timber.e("Could not remove chapter from favorite list ");
                }
            });
        }

        // The background is picked by distance from the end of the list. A lone row gets a fully
        // bordered rounded shape, the last row a rounded bottom, the second-to-last side borders
        // only, and the rest sides plus bottom. With 4 items, rows 0 and 1 get sides and bottom,
        // row 2 sides only, and row 3 the rounded bottom.
        if (list.size() == 1) {
            holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_and_bottom_pale_grey_radius_8dp);
        } else if (position == list.size() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.border_bottom_radius_pale_grey);
        } else if (position == list.size() - 2) {
            holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_pale_grey);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_and_bottom_pale_grey);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return MyFavoriteItemHeaderViewHolder.newInstance(view.getContext(), (ViewGroup) view, false);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        MyFavoriteItemHeaderViewHolder itemViewHolder = (MyFavoriteItemHeaderViewHolder) holder;
        itemViewHolder.update(0, disciplineTitle);
        // Only the collapsed state is reapplied on rebind, without animation; an expanded header
        // keeps the look it was inflated with.
        if (!expanded) {
            itemViewHolder.displayAsExpanded(expanded, false);
        }
        itemViewHolder.itemView.setOnClickListener(v -> {
            // Flipping the flag changes getContentItemsTotal, and the full refresh makes the
            // adapter recount so this section's rows appear or vanish.
            expanded = !expanded;
            itemViewHolder.displayAsExpanded(expanded, true);
            adapter.notifyDataSetChanged();
        });
    }
}
