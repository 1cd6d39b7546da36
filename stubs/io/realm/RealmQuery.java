// Stand-in for Realm Java's io.realm.RealmQuery. Conditions are ANDed, or() starts another alternative of
// the current group (so AND binds tighter), beginGroup()/endGroup() nest. A field name may follow links
// ("link.field", "list.field"): the condition holds when any object reached that way satisfies it.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final RealmStore store;
    private final Supplier<List<RealmObject>> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private String sortField;

    private static final class Group {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        boolean test(Object object) {
            boolean any = false;
            for (List<Predicate<Object>> conditions : alternatives) {
                if (conditions.isEmpty()) {
                    continue;
                }
                any = true;
                if (conditions.stream().allMatch(condition -> condition.test(object))) {
                    return true;
                }
            }
            return !any;
        }
    }

    RealmQuery(RealmStore store, Supplier<List<RealmObject>> source) {
        this.store = store;
        this.source = source;
        groups.push(new Group());
    }

    /**
     * Realm checks the field name when the condition is added and throws IllegalArgumentException
     * for an unknown one. Here an unknown name throws only when the query runs and an object is
     * tested.
     */
    private RealmQuery<E> add(String fieldName, Predicate<Object> valueTest) {
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(object -> values(object, fieldName).stream().anyMatch(valueTest));
        return this;
    }

    /** The values reached from an object by a field name, following links and lists. */
    private static List<Object> values(Object object, String fieldName) {
        List<Object> current = new ArrayList<>();
        current.add(object);
        String[] names = fieldName.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item == null) {
                    continue;
                }
                Object value = RealmStore.get(item, names[i]);
                if (value instanceof RealmList && i < names.length - 1) {
                    next.addAll((RealmList<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Subgroup was not started (beginGroup)");
        }
        Group group = groups.pop();
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(group::test);
        return this;
    }

    /**
     * Realm rejects an or() with no condition before it in the group. Group.test skips empty
     * alternatives, so this stub silently ignores such an or().
     */
    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return add(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(fieldName, stored -> stored != null && list.contains(stored));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, Objects::isNull);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, stored -> stored instanceof String && ((String) stored).contains(value));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, stored -> stored instanceof Number && ((Number) stored).longValue() < value);
    }

    public RealmQuery<E> sort(String fieldName) {
        sortField = fieldName;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<E> matches() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing right-parenthesis (endGroup)");
        }
        Group root = groups.peek();
        List<E> found = new ArrayList<>();
        for (RealmObject object : source.get()) {
            if (root.test(object)) {
                found.add((E) object);
            }
        }
        if (sortField != null) {
            found.sort(Comparator.comparing(object -> (Comparable) RealmStore.get(object, sortField),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return found;
    }

    public long count() {
        return matches().size();
    }

    /**
     * Realm returns live results that follow later changes to the data; these results are fixed at
     * the moment findAll() runs.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, matches());
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }
}
