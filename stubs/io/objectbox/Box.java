// Stand-in for ObjectBox's io.objectbox.Box: puts go through the generated cursors inside a
// transaction, reads turn stored rows back into entities (no-arg constructor, then each property's field,
// through its converter when it has one).
package io.objectbox;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final Map<Property<T>, Field> fields = new ConcurrentHashMap<>();
    private final Map<Property<T>, PropertyConverter<Object, Object>> converters = new ConcurrentHashMap<>();

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    public long put(T entity) {
        long[] id = new long[1];
        store.write(tx -> id[0] = tx.createCursor(entityInfo).put(entity));
        return id[0];
    }

    public void put(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        store.write(tx -> {
            Cursor<T> cursor = tx.createCursor(entityInfo);
            for (T entity : entities) {
                cursor.put(entity);
            }
        });
    }

    /** Puts the entities in batches of batchSize, one transaction per batch. */
    public void putBatched(Collection<T> entities, int batchSize) {
        Iterator<T> iterator = entities.iterator();
        while (iterator.hasNext()) {
            List<T> batch = new ArrayList<>();
            while (iterator.hasNext() && batch.size() < Math.max(1, batchSize)) {
                batch.add(iterator.next());
            }
            put(batch);
        }
    }

    public void remove(T entity) {
        long id = entityInfo.getIdGetter().getId(entity);
        store.write(tx -> tx.remove(entityInfo.getEntityId(), id));
    }

    public void remove(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        store.write(tx -> {
            for (T entity : entities) {
                tx.remove(entityInfo.getEntityId(), entityInfo.getIdGetter().getId(entity));
            }
        });
    }

    public QueryBuilder<T> query() {
        store.checkOpen();
        return new QueryBuilder<>(this);
    }

    @Internal
    public TreeMap<Long, Map<Integer, Object>> rows() {
        return store.snapshot(entityInfo.getEntityId());
    }

    /**
     * Unlike the library, this stub builds entities by reflection, so each entity needs a no-arg
     * constructor and a declared field named after each property.
     */
    @Internal
    public T toEntity(long id, Map<Integer, Object> row) {
        try {
            java.lang.reflect.Constructor<T> constructor = entityInfo.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property<T> property : entityInfo.getAllProperties()) {
                Field field = field(property);
                Object value = property.isId ? (Object) id : row.get(property.id);
                if (property.converterClass != null) {
                    value = converter(property).convertToEntityProperty(value);
                }
                // A null value on a primitive field leaves the constructor's default in place,
                // since only non-primitive fields are set to null.
                if (value != null) {
                    field.set(entity, toFieldType(value, field.getType()));
                } else if (!field.getType().isPrimitive()) {
                    field.set(entity, null);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read " + entityInfo.getEntityName(), e);
        }
    }

    private Field field(Property<T> property) throws NoSuchFieldException {
        Field field = fields.get(property);
        if (field == null) {
            field = entityInfo.getEntityClass().getDeclaredField(property.name);
            field.setAccessible(true);
            fields.put(property, field);
        }
        return field;
    }

    @SuppressWarnings("unchecked")
    private PropertyConverter<Object, Object> converter(Property<T> property) throws ReflectiveOperationException {
        PropertyConverter<Object, Object> converter = converters.get(property);
        if (converter == null) {
            converter = property.converterClass.getDeclaredConstructor().newInstance();
            converters.put(property, converter);
        }
        return converter;
    }

    /** Numbers are stored as the cursor passed them (booleans as 1 or 0, ints in long slots...). */
    private static Object toFieldType(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == boolean.class || type == Boolean.class) {
            return number.longValue() != 0;
        } else if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        return value;
    }
}
