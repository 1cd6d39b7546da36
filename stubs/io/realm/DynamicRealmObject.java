// Stand-in for Realm Java's io.realm.DynamicRealmObject: a stored object reached by field name.
package io.realm;

public class DynamicRealmObject {
    private final RealmObject object;

    DynamicRealmObject(RealmObject object) {
        this.object = object;
    }

    public void setString(String fieldName, String value) {
        RealmStore.set(object, fieldName, value);
    }
}
