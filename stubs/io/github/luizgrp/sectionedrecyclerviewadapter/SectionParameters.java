// Stand-in for SectionedRecyclerViewAdapter (luizgrp): the layouts of a section's rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Unlike the library's SectionParameters, this stub keeps only item, header and footer layouts,
 * with no loading, failed or empty layouts.
 */
public final class SectionParameters {
    final Integer itemResourceId;
    final Integer headerResourceId;
    final Integer footerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
        footerResourceId = builder.footerResourceId;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Integer itemResourceId;
        private Integer headerResourceId;
        private Integer footerResourceId;

        public Builder itemResourceId(int resourceId) { itemResourceId = resourceId; return this; }
        public Builder headerResourceId(int resourceId) { headerResourceId = resourceId; return this; }
        public Builder footerResourceId(int resourceId) { footerResourceId = resourceId; return this; }

        public SectionParameters build() { return new SectionParameters(this); }
    }
}
