// Stand-in for the Algolia Android client v3: a cancellable pending request.
package com.algolia.search.saas;

public class Request {
    private boolean cancelled;
    boolean finished;

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }

    public boolean isFinished() { return finished; }
}
