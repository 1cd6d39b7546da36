// Stand-in for ObjectBox's io.objectbox.query.QueryBuilder (2.x behaviour): conditions are ANDed; and()
// or or() joins the previous condition with the next one. String conditions and string order ignore
// case, as ObjectBox 2.x does by default; nulls sort first.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QueryBuilder<T> {
    public static final int DESCENDING = 1;

    interface Condition {
        boolean test(long id, Map<Integer, Object> row);
    }

    private static final int AND = 1, OR = 2;

    private final Box<T> box;
    private final List<Condition> conditions = new ArrayList<>();
    private Comparator<Map.Entry<Long, Map<Integer, Object>>> order;
    private int combine;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> and() {
        return combineNext(AND);
    }

    public QueryBuilder<T> or() {
        return combineNext(OR);
    }

    private QueryBuilder<T> combineNext(int operator) {
        if (conditions.isEmpty()) {
            throw new IllegalStateException("No previous condition. Use operators like and() and or() only between two conditions.");
        }
        // ObjectBox throws when and() or or() is called while another operator is still pending;
        // this stub lets the second call replace the first.
        combine = operator;
        return this;
    }

    private QueryBuilder<T> add(Condition condition) {
        if (combine != 0) {
            Condition previous = conditions.remove(conditions.size() - 1);
            Condition next = condition;
            condition = combine == AND ? (id, row) -> previous.test(id, row) && next.test(id, row)
                    : (id, row) -> previous.test(id, row) || next.test(id, row);
            combine = 0;
        }
        conditions.add(condition);
        return this;
    }

    static Object value(Property<?> property, long id, Map<Integer, Object> row) {
        return property.isId ? (Object) id : row.get(property.id);
    }

    private static boolean sameString(Object value, String expected) {
        return value == null ? expected == null : expected != null && ((String) value).equalsIgnoreCase(expected);
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return add((id, row) -> sameString(value(property, id, row), value));
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return add((id, row) -> {
            Object stored = value(property, id, row);
            return stored != null && (((Number) stored).longValue() != 0) == value;
        });
    }

    public QueryBuilder<T> notEqual(Property<T> property, String value) {
        return add((id, row) -> !sameString(value(property, id, row), value));
    }

    public QueryBuilder<T> in(Property<T> property, String[] values) {
        return add((id, row) -> {
            Object stored = value(property, id, row);
            for (String value : values) {
                if (stored != null && sameString(stored, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public QueryBuilder<T> in(Property<T> property, long[] values) {
        return add((id, row) -> {
            Object stored = value(property, id, row);
            for (long value : values) {
                if (stored instanceof Number && ((Number) stored).longValue() == value) {
                    return true;
                }
            }
            return false;
        });
    }

    public QueryBuilder<T> isNull(Property<T> property) {
        return add((id, row) -> value(property, id, row) == null);
    }

    public QueryBuilder<T> notNull(Property<T> property) {
        return add((id, row) -> value(property, id, row) != null);
    }

    public QueryBuilder<T> less(Property<T> property, long value) {
        return add((id, row) -> {
            Object stored = value(property, id, row);
            return stored instanceof Number && ((Number) stored).longValue() < value;
        });
    }

    public QueryBuilder<T> order(Property<T> property) {
        return order(property, 0);
    }

    /**
     * Only the DESCENDING bit of flags is read. ObjectBox flags such as CASE_SENSITIVE and
     * NULLS_LAST are ignored, so strings always sort ignoring case and nulls always come first.
     */
    public QueryBuilder<T> order(Property<T> property, int flags) {
        Comparator<Map.Entry<Long, Map<Integer, Object>>> comparator = (a, b) -> {
            Object x = value(property, a.getKey(), a.getValue());
            Object y = value(property, b.getKey(), b.getValue());
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            if (x instanceof String) {
                return String.CASE_INSENSITIVE_ORDER.compare((String) x, (String) y);
            }
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        };
        if ((flags & DESCENDING) != 0) {
            comparator = comparator.reversed();
        }
        order = order == null ? comparator : order.thenComparing(comparator);
        return this;
    }

    /**
     * ObjectBox's build() rejects a trailing and() or or() that has no condition after it, and a
     * builder can be built only once. This stub drops the pending operator and can be built
     * repeatedly.
     */
    public Query<T> build() {
        List<Condition> all = new ArrayList<>(conditions);
        return new Query<>(box, (id, row) -> {
            for (Condition condition : all) {
                if (!condition.test(id, row)) {
                    return false;
                }
            }
            return true;
        }, order);
    }
}
