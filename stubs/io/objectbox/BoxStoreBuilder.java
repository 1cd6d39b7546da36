// Stand-in for ObjectBox's io.objectbox.BoxStoreBuilder (2.x API as the generated MyObjectBox calls it).
// The store it builds is the in-memory BoxStore of this stand-in; an initial database file (the native
// ObjectBox format) cannot be read by it, so the initialDbFile factory is kept but never called.
package io.objectbox;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    public static final String DEFAULT_NAME = "objectbox";

    final byte[] model;
    final List<EntityInfo<?>> entities = new ArrayList<>();
    private String name = DEFAULT_NAME;
    private File baseDirectory;
    Factory<InputStream> initialDbFileFactory;

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
    }

    public BoxStoreBuilder androidContext(Object context) {
        baseDirectory = new File(((Context) context).getFilesDir(), "objectbox");
        return this;
    }

    public BoxStoreBuilder name(String name) {
        this.name = name;
        return this;
    }

    /**
     * The factory is only stored here and never called. ObjectBox reads it to seed a new database.
     */
    public BoxStoreBuilder initialDbFile(Factory<InputStream> initialDbFileFactory) {
        this.initialDbFileFactory = initialDbFileFactory;
        return this;
    }

    public BoxStore build() {
        File directory = baseDirectory != null ? new File(baseDirectory, name) : new File(name);
        return new BoxStore(this, directory.getAbsolutePath());
    }
}
