// Stand-in for SectionedRecyclerViewAdapter (luizgrp): lays the sections one after the
// other, each with its header, content rows and footer, and maps adapter positions to sections.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each section gets three consecutive view types here, while the library also reserves types
     * for the loading, failed and empty states of a section.
     */
    private static final int HEADER = 0, FOOTER = 1, ITEM = 2, TYPES_PER_SECTION = 3;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Integer> viewTypeBases = new HashMap<>();
    private int nextViewTypeBase;

    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        viewTypeBases.put(tag, nextViewTypeBase);
        nextViewTypeBase += TYPES_PER_SECTION;
    }

    public void removeSection(String tag) {
        sections.remove(tag);
        viewTypeBases.remove(tag);
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBases.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Every section is counted in this stub, where the library's adapter skips sections that
        // are not visible; positions computed below likewise include every section.
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** The tag of the section holding this adapter position, its first position kept in start[0]. */
    private String findSection(int position, int[] start) {
        int first = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section section = entry.getValue();
            int total = section.getSectionItemsTotal();
            if (position < first + total) {
                start[0] = first;
                return entry.getKey();
            }
            first += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    private int rowType(Section section, int offset) {
        if (section.hasHeader() && offset == 0) return HEADER;
        if (section.hasFooter() && offset == section.getSectionItemsTotal() - 1) return FOOTER;
        return ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        int[] start = new int[1];
        String tag = findSection(position, start);
        return viewTypeBases.get(tag) + rowType(sections.get(tag), position - start[0]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int base = viewType - viewType % TYPES_PER_SECTION;
        for (Map.Entry<String, Integer> entry : viewTypeBases.entrySet()) {
            if (entry.getValue() != base) continue;
            Section section = sections.get(entry.getKey());
            int row = viewType % TYPES_PER_SECTION;
            Integer layout = row == HEADER ? section.parameters.headerResourceId
                    : row == FOOTER ? section.parameters.footerResourceId : section.parameters.itemResourceId;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return row == HEADER ? section.getHeaderViewHolder(view)
                    : row == FOOTER ? section.getFooterViewHolder(view) : section.getItemViewHolder(view);
        }
        throw new IllegalArgumentException("Invalid viewType " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] start = new int[1];
        Section section = sections.get(findSection(position, start));
        int offset = position - start[0];
        switch (rowType(section, offset)) {
            case HEADER: section.onBindHeaderViewHolder(holder); break;
            case FOOTER: section.onBindFooterViewHolder(holder); break;
            default: section.onBindItemViewHolder(holder, offset - (section.hasHeader() ? 1 : 0));
        }
    }

    /** The content row index within its section of an adapter position. */
    public int getPositionInSection(int position) {
        int[] start = new int[1];
        Section section = sections.get(findSection(position, start));
        return position - start[0] - (section.hasHeader() ? 1 : 0);
    }

    /** The adapter position of a section's first row (its header when it has one). */
    public int getSectionPosition(String tag) {
        int first = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            if (entry.getKey().equals(tag)) return first;
            first += entry.getValue().getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Invalid tag " + tag);
    }

    public int getPositionInAdapter(String tag, int position) {
        return getSectionPosition(tag) + (sections.get(tag).hasHeader() ? 1 : 0) + position;
    }

    public void notifyItemRemovedFromSection(String tag, int position) {
        notifyItemRemoved(getPositionInAdapter(tag, position));
    }

    public void notifyItemRangeChangedInSection(String tag, int positionStart, int itemCount) {
        notifyItemRangeChanged(getPositionInAdapter(tag, positionStart), itemCount);
    }
}
