// Part of the Realm Java stand-in (io.realm): the in-memory database behind one RealmConfiguration path.
// It holds the managed objects per class, serialises write transactions with a lock and keeps an undo
// list so that a cancelled transaction takes back its inserts and deletes.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private List<Runnable> undo;
    private long version;
    private int openInstances;

    /** Opens the store of a path, running the migration when the stored schema version is older. */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore();
                store.version = configuration.getSchemaVersion();
                STORES.put(configuration.getPath(), store);
            } else if (store.version > configuration.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                        + " is less than last set version " + store.version);
            } else if (store.version < configuration.getSchemaVersion()) {
                // Realm signals this case with RealmMigrationNeededException. This stub throws a
                // plain IllegalStateException, so code that catches the Realm exception type will
                // not see it.
                if (configuration.getMigration() == null) {
                    throw new IllegalStateException("Migration is required due to schema version change");
                }
                store.begin();
                try {
                    configuration.getMigration().migrate(new DynamicRealm(store), store.version, configuration.getSchemaVersion());
                    store.commit();
                } catch (RuntimeException e) {
                    store.rollback();
                    throw e;
                }
                store.version = configuration.getSchemaVersion();
            }
            store.openInstances++;
            return store;
        }
    }

    static boolean delete(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store != null && store.openInstances > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm");
            }
            return STORES.remove(configuration.getPath()) != null;
        }
    }

    void release() {
        synchronized (STORES) {
            openInstances--;
        }
    }

    // Transactions

    void begin() {
        writeLock.lock();
        undo = new ArrayList<>();
    }

    void commit() {
        undo = null;
        writeLock.unlock();
    }

    /**
     * Only the steps recorded in undo are taken back: inserts, deletes and cleared links. Realm's
     * cancelTransaction also reverts changed field values. Here a value written into a managed
     * object, including by insertOrUpdate over a stored object or by a migration transform, stays
     * after rollback.
     */
    synchronized void rollback() {
        for (int i = undo.size() - 1; i >= 0; i--) {
            undo.get(i).run();
        }
        undo = null;
        writeLock.unlock();
    }

    /**
     * Realm throws for any change to a managed object outside a write transaction. In this stub
     * only list edits and store methods call this check, and a field set directly on a managed
     * object goes unchecked.
     */
    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // Objects

    synchronized List<RealmObject> objects(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    synchronized List<RealmObject> objectsNamed(String className) {
        List<RealmObject> objects = new ArrayList<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            if (table.getKey().getSimpleName().equals(className)) {
                objects.addAll(table.getValue());
            }
        }
        return objects;
    }

    synchronized <E extends RealmObject> E create(Class<E> clazz) {
        checkWrite();
        E object = newInstance(clazz);
        for (Field field : fields(clazz).values()) {
            if (field.getType() == RealmList.class) {
                setField(object, field, new RealmList<>(this));
            }
        }
        add(object);
        return object;
    }

    /**
     * Copies an unmanaged object (and the unmanaged objects it links to) into the store and returns the
     * managed copy; a managed object of this store is returned as it is. With update, an object whose
     * primary key is already stored overwrites that stored object; without, that is an error.
     */
    synchronized <E extends RealmObject> E copyIn(E source, boolean update) {
        checkWrite();
        return copyIn(source, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyIn(E source, boolean update, Map<RealmObject, RealmObject> copies) {
        if (source.realmStore == this) {
            return source;
        }
        if (copies.containsKey(source)) {
            return (E) copies.get(source);
        }
        Class<E> clazz = (Class<E>) source.getClass();
        E target = findByPrimaryKey(clazz, source);
        // For a duplicate key, Realm's copyToRealm throws RealmPrimaryKeyConstraintException; this
        // stub throws IllegalArgumentException instead.
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists in " + clazz.getSimpleName());
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
        }
        copies.put(source, target);
        for (Field field : fields(clazz).values()) {
            Object value = getField(source, field);
            if (value instanceof RealmObject) {
                value = copyIn((RealmObject) value, update, copies);
            } else if (value instanceof RealmList || (value == null && field.getType() == RealmList.class)) {
                RealmList<Object> list = new RealmList<>(this);
                if (value != null) {
                    for (Object item : (RealmList<?>) value) {
                        list.items.add(item instanceof RealmObject ? copyIn((RealmObject) item, update, copies) : item);
                    }
                }
                value = list;
            }
            setField(target, field, value);
        }
        if (isNew) {
            add(target);
        }
        return target;
    }

    private <E extends RealmObject> E findByPrimaryKey(Class<E> clazz, E source) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = getField(source, field);
                for (RealmObject stored : table(clazz)) {
                    if (Objects.equals(key, getField(stored, field))) {
                        return clazz.cast(stored);
                    }
                }
            }
        }
        return null;
    }

    private void add(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        table.add(object);
        object.realmStore = this;
        undo.add(() -> {
            table.remove(object);
            object.realmStore = null;
            object.realmDeleted = true;
        });
    }

    synchronized void remove(RealmObject object) {
        remove(Collections.singletonList(object));
    }

    /** Deletes the objects; as in Realm, links to them become null and lists drop them. */
    synchronized void remove(Collection<? extends RealmObject> objects) {
        checkWrite();
        Set<RealmObject> removed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject object : objects) {
            List<RealmObject> table = table(object.getClass());
            int index = indexOf(table, object);
            if (index < 0) {
                continue;
            }
            table.remove(index);
            removed.add(object);
            object.realmStore = null;
            object.realmDeleted = true;
            undo.add(() -> {
                table.add(Math.min(index, table.size()), object);
                object.realmStore = this;
                object.realmDeleted = false;
            });
        }
        if (!removed.isEmpty()) {
            unlink(removed);
        }
    }

    private void unlink(Set<RealmObject> removed) {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject holder : table) {
                for (Field field : fields(holder.getClass()).values()) {
                    Object value = getField(holder, field);
                    if (value instanceof RealmObject && removed.contains(value)) {
                        setField(holder, field, null);
                        undo.add(() -> setField(holder, field, value));
                    } else if (value instanceof RealmList) {
                        List<?> items = ((RealmList<?>) value).items;
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (removed.contains(items.get(i))) {
                                unlinkItem(items, i);
                            }
                        }
                    }
                }
            }
        }
    }

    private <T> void unlinkItem(List<T> items, int index) {
        T item = items.remove(index);
        undo.add(() -> items.add(index, item));
    }

    synchronized void removeAll(Class<?> clazz) {
        remove(new ArrayList<>(table(clazz)));
    }

    private static int indexOf(List<RealmObject> table, RealmObject object) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    // Fields of the model classes, reached by name as queries name them

    static Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            // Realm also leaves out fields marked @Ignore. This walk keeps every field that is
            // neither static nor transient, so such fields are copied into the store and can be
            // reached by queries here.
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Object get(Object object, String fieldName) {
        Field field = fields(object.getClass()).get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in " + object.getClass().getSimpleName());
        }
        return getField(object, field);
    }

    static void set(Object object, String fieldName, Object value) {
        Field field = fields(object.getClass()).get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' not found in " + object.getClass().getSimpleName());
        }
        setField(object, field, value);
    }

    private static Object getField(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getSimpleName(), e);
        }
    }
}
