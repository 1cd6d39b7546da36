// Stand-in for Realm Java's io.realm.RealmResults: the managed objects a query found, as a snapshot, so
// deleting some of them while iterating is safe.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    /**
     * This is a fixed snapshot, unlike Realm's results, which update live.
     */
    private final List<E> items;

    RealmResults(RealmStore store, List<E> items) {
        this.store = store;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    public boolean deleteAllFromRealm() {
        store.remove((List<? extends RealmObject>) items);
        return true;
    }
}
