// Stand-in for ObjectBox's io.objectbox.query.Query: evaluates the built conditions over the stored rows
// (id order unless an order was given) and returns entities.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query<T> {
    private final Box<T> box;
    private final QueryBuilder.Condition condition;
    private final Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    Query(Box<T> box, QueryBuilder.Condition condition, Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        this.box = box;
        this.condition = condition;
        this.order = order;
    }

    List<Map.Entry<Long, Map<Integer, Object>>> matchingRows() {
        List<Map.Entry<Long, Map<Integer, Object>>> rows = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : box.rows().entrySet()) {
            if (condition.test(row.getKey(), row.getValue())) {
                rows.add(row);
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }

    public List<T> find() {
        List<T> entities = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : matchingRows()) {
            entities.add(box.toEntity(row.getKey(), row.getValue()));
        }
        return entities;
    }

    public T findFirst() {
        List<Map.Entry<Long, Map<Integer, Object>>> rows = matchingRows();
        return rows.isEmpty() ? null : box.toEntity(rows.get(0).getKey(), rows.get(0).getValue());
    }

    public PropertyQuery property(Property<T> property) {
        return new PropertyQuery(this, property);
    }
}
