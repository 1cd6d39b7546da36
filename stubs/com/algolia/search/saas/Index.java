// Stand-in for the Algolia Android client v3: a named index.
package com.algolia.search.saas;

public class Index {
    Index(String name) {}

    public void enableSearchCache() {}
}
