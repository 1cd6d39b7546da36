// Stand-in for the Batch SDK 1.x: one attribute value snapshot, compared by value, as StateDiff
// (in the tree) diffs them.
package com.batch.android.diff;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ItemSnapshot {
    public final Object value;

    public ItemSnapshot(Object value) { this.value = value; }

    /** One JSON value per attribute name; a null value becomes JSON null. */
    public static Map<String, Object> toJsonValues(Map<String, ItemSnapshot> entries) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, ItemSnapshot> entry : entries.entrySet()) {
            Object value = entry.getValue() == null ? null : entry.getValue().value;
            result.put(entry.getKey(), value == null ? org.json.JSONObject.NULL : value);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemSnapshot && Objects.equals(value, ((ItemSnapshot) o).value);
    }

    @Override
    public int hashCode() { return Objects.hashCode(value); }
}
