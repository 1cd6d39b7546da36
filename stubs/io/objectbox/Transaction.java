// Stand-in for ObjectBox's io.objectbox.Transaction: collects the rows written through its cursors and
// applies them to the in-memory BoxStore on commit.
package io.objectbox;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This stub has no public commit or abort, unlike the library; changes reach the store only when
 * BoxStore.write calls applyTo.
 */
public class Transaction implements Closeable {
    private static final AtomicLong CURSOR_HANDLES = new AtomicLong();

    private final BoxStore store;
    /** entity id to (object id to row); a null row is a removal. */
    private final Map<Integer, Map<Long, Map<Integer, Object>>> changes = new LinkedHashMap<>();
    private final List<Cursor<?>> cursors = new ArrayList<>();

    Transaction(BoxStore store) {
        this.store = store;
    }

    <T> Cursor<T> createCursor(EntityInfo<T> info) {
        Cursor<T> cursor = info.getCursorFactory().createCursor(this, CURSOR_HANDLES.incrementAndGet(), store);
        cursors.add(cursor);
        return cursor;
    }

    long put(int entityId, long id, Map<Integer, Object> row) {
        long assigned = store.assignId(entityId, id);
        changes(entityId).put(assigned, row);
        return assigned;
    }

    void remove(int entityId, long id) {
        changes(entityId).put(id, null);
    }

    void applyTo(BoxStore target) {
        for (Map.Entry<Integer, Map<Long, Map<Integer, Object>>> entity : changes.entrySet()) {
            for (Map.Entry<Long, Map<Integer, Object>> row : entity.getValue().entrySet()) {
                target.putRow(entity.getKey(), row.getKey(), row.getValue());
            }
        }
    }

    private Map<Long, Map<Integer, Object>> changes(int entityId) {
        Map<Long, Map<Integer, Object>> map = changes.get(entityId);
        if (map == null) {
            map = new LinkedHashMap<>();
            changes.put(entityId, map);
        }
        return map;
    }

    @Override
    public void close() {
        for (Cursor<?> cursor : cursors) {
            cursor.close();
        }
        cursors.clear();
    }
}
