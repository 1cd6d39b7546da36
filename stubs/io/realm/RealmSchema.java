// Stand-in for Realm Java's io.realm.RealmSchema. The in-memory store takes its classes from the model
// classes themselves, so a schema step only matters through the data transforms it runs.
package io.realm;

public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema(store, className);
    }

    /**
     * This is never null here, while Realm returns null for an unknown class.
     */
    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(store, className);
    }
}
