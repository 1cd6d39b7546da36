// Stand-in for ObjectBox's io.objectbox.Factory (supplies the initial database file on demand).
package io.objectbox;

public interface Factory<T> {
    T provide() throws Exception;
}
