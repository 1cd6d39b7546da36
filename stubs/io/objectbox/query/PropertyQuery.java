// Stand-in for ObjectBox's io.objectbox.query.PropertyQuery: the values of one property over the rows a
// query matches; null values are skipped, distinct() ignores case for strings as in ObjectBox 2.x.
package io.objectbox.query;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PropertyQuery {
    private final Query<?> query;
    private final Property<?> property;
    private boolean distinct;

    PropertyQuery(Query<?> query, Property<?> property) {
        this.query = query;
        this.property = property;
    }

    public PropertyQuery distinct() {
        distinct = true;
        return this;
    }

    public String[] findStrings() {
        List<String> values = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : query.matchingRows()) {
            String value = (String) QueryBuilder.value(property, row.getKey(), row.getValue());
            if (value != null && (!distinct || seen.add(value.toLowerCase(Locale.ROOT)))) {
                values.add(value);
            }
        }
        return values.toArray(new String[0]);
    }
}
