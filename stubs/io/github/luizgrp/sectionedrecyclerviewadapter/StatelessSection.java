// Stand-in for SectionedRecyclerViewAdapter (luizgrp): a section with no loading/failed states.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {
    public StatelessSection(SectionParameters parameters) { super(parameters); }
}
