// Stand-in for SectionedRecyclerViewAdapter (luizgrp): a section is an optional header, its content
// rows and an optional footer.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {
    final SectionParameters parameters;

    protected Section(SectionParameters parameters) { this.parameters = parameters; }

    public final boolean hasHeader() { return parameters.headerResourceId != null; }

    public final boolean hasFooter() { return parameters.footerResourceId != null; }

    /** Content rows plus the header and footer rows. */
    public final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) { return new RecyclerView.ViewHolder(view) {}; }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {}

    public RecyclerView.ViewHolder getFooterViewHolder(View view) { return new RecyclerView.ViewHolder(view) {}; }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {}
}
