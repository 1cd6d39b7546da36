// Stand-in for the Algolia Android client v3: a failed request.
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
    public AlgoliaException(String message) { super(message); }
}
