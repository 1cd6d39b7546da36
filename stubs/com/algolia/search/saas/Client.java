// Stand-in for the Algolia Android client v3: the search service can't be reached from here, so
// every request completes, on the main thread, with an AlgoliaException.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Client {
    public enum MultipleQueriesStrategy { NONE, STOP_IF_ENOUGH_MATCHES }

    public Client(String applicationID, String apiKey) {}

    public Index getIndex(String indexName) { return new Index(indexName); }

    public Request listIndexesAsync(CompletionHandler handler) { return unreachable(handler); }

    public Request multipleQueriesAsync(List<IndexQuery> queries, MultipleQueriesStrategy strategy, CompletionHandler handler) {
        return unreachable(handler);
    }

    private static Request unreachable(CompletionHandler handler) {
        Request request = new Request();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!request.isCancelled()) {
                request.finished = true;
                handler.requestCompleted(null, new AlgoliaException("Search service unreachable"));
            }
        });
        return request;
    }
}
