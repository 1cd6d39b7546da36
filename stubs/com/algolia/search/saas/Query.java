// Stand-in for the Algolia Android client v3: search parameters.
package com.algolia.search.saas;

public class Query {
    public Query(String query) {}

    /**
     * Ignored here, while the real Query sends it with the search.
     */
    public Query setHitsPerPage(Integer hitsPerPage) { return this; }

    public Query setFilters(String filters) { return this; }
}
