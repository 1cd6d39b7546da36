// Stand-in for ObjectBox's io.objectbox.BoxStore: an in-memory store, pure Java (no native library), so
// it behaves the same on every CPU. Data lives for the process, keyed by the store's directory, so a
// store reopened on the same directory finds its data again until deleteAllFiles().
package io.objectbox;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BoxStore implements Closeable {
    private static final Map<String, Map<Integer, Table>> FILES = new HashMap<>();

    private final String directory;
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new ConcurrentHashMap<>();
    private final Map<Integer, Table> tables;
    private volatile boolean closed;

    /** Rows of one entity: object id to (property id to value). */
    static final class Table {
        final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
        long lastId;
    }

    BoxStore(BoxStoreBuilder builder, String directory) {
        this.directory = directory;
        String model = "\n" + new String(builder.model, StandardCharsets.UTF_8);
        for (EntityInfo<?> info : builder.entities) {
            if (!model.contains("\n" + info.getEntityName() + ":" + info.getEntityId() + "\n")) {
                throw new IllegalStateException("Entity " + info.getEntityName() + " is not in the model");
            }
            entities.put(info.getEntityClass(), info);
        }
        // Another store on the same directory shares these tables here. ObjectBox instead throws
        // IllegalStateException while another store is still open on that directory.
        synchronized (FILES) {
            Map<Integer, Table> existing = FILES.get(directory);
            if (existing == null) {
                existing = new HashMap<>();
                FILES.put(directory, existing);
            }
            tables = existing;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        checkOpen();
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
            if (info == null) {
                throw new IllegalArgumentException(entityClass + " is not a known entity");
            }
            box = new Box<>(this, info);
            boxes.put(entityClass, box);
        }
        return box;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** Removes the store's data; the store must be closed first. */
    public boolean deleteAllFiles() {
        if (!closed) {
            throw new IllegalStateException("Store must be closed");
        }
        synchronized (FILES) {
            FILES.remove(directory);
        }
        return true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Store is closed");
        }
    }

    /** Runs one write transaction: the changes become visible together, or not at all if it throws. */
    void write(TxWork work) {
        checkOpen();
        Transaction tx = new Transaction(this);
        try {
            work.run(tx);
            synchronized (tables) {
                tx.applyTo(this);
            }
        } finally {
            tx.close();
        }
    }

    interface TxWork {
        void run(Transaction tx);
    }

    /** Takes the next free id of an entity, or notes an id given by the caller. */
    long assignId(int entityId, long id) {
        synchronized (tables) {
            Table table = table(entityId);
            if (id == 0) {
                return ++table.lastId;
            }
            table.lastId = Math.max(table.lastId, id);
            return id;
        }
    }

    void putRow(int entityId, long id, Map<Integer, Object> row) {
        if (row == null) {
            table(entityId).rows.remove(id);
        } else {
            table(entityId).rows.put(id, row);
        }
    }

    /** A copy of the rows of an entity, in id order. */
    TreeMap<Long, Map<Integer, Object>> snapshot(int entityId) {
        checkOpen();
        synchronized (tables) {
            return new TreeMap<>(table(entityId).rows);
        }
    }

    private Table table(int entityId) {
        Table table = tables.get(entityId);
        if (table == null) {
            table = new Table();
            tables.put(entityId, table);
        }
        return table;
    }
}
