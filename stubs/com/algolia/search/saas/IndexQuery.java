// Stand-in for the Algolia Android client v3: one query aimed at one index.
package com.algolia.search.saas;

public class IndexQuery {
    public IndexQuery(Index index, Query query) {}
}
