// Stand-in for Realm Java's io.realm.RealmObject. A managed object is the very instance held by the
// in-memory store (so its setters write to the database); an unmanaged one is a plain object, always valid.
package io.realm;

public abstract class RealmObject {
    transient RealmStore realmStore;
    transient boolean realmDeleted;

    public final boolean isValid() {
        return isValid(this);
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static boolean isValid(RealmObject object) {
        // Unlike Realm, closing the Realm leaves objects valid here.
        return object != null && !object.realmDeleted;
    }

    public static void deleteFromRealm(RealmObject object) {
        if (object.realmStore == null) {
            throw new IllegalStateException("Object not managed by Realm, or already removed");
        }
        object.realmStore.remove(object);
    }
}
