// Stand-in for Realm Java's io.realm.RealmList. Unmanaged it is a plain list; the list of a managed object
// is managed: changing it needs a write transaction, and unmanaged objects added to it are copied in.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
    final List<E> items = new ArrayList<>();
    private final RealmStore store;

    public RealmList() {
        this.store = null;
    }

    RealmList(RealmStore store) {
        this.store = store;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, managed(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, managed(element));
    }

    @Override
    public E remove(int index) {
        if (store != null) {
            store.checkWrite();
        }
        return items.remove(index);
    }

    @SuppressWarnings("unchecked")
    private E managed(E element) {
        if (store == null) {
            return element;
        }
        store.checkWrite();
        return element instanceof RealmObject ? (E) store.copyIn((RealmObject) element, true) : element;
    }

    /**
     * Always true here, while in Realm a managed list turns invalid once its Realm is closed or
     * its owner is deleted.
     */
    public boolean isValid() {
        return true;
    }

    /** Deletes every object of the list from the Realm, and empties the list. */
    @SuppressWarnings("unchecked")
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        store.remove((List<? extends RealmObject>) new ArrayList<>(items));
        items.clear();
        return true;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new RealmQuery<>(store, () -> new ArrayList<>((List<RealmObject>) items));
    }
}
