package com.batch.android.diff;

import com.batch.android.json.JSONArray;
import com.batch.android.json.JSONException;
import com.batch.android.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Computes the changes between two snapshots of single-value entries and of string-set values, and
 * serializes them as a versioned JSON diff.
 */
public class StateDiff {
    
    public static class Changes {
        public Map<String, ItemSnapshot> added;
        public Map<String, ItemSnapshot> removed;
        
        public Map<String, Set<String>> addedValues;
        public Map<String, Set<String>> removedValues;
        
        private Changes() {}
        
        /**
         * The constructor always assigns all four maps, so none of them is null here.
         */
        public boolean hasChanges() {
            return added.size() > 0 || removed.size() > 0 || addedValues.size() > 0 || removedValues.size() > 0;
        }
    
        /**
         * Example: one changed entry and one new set value give
         * {"version":v,"added":{...},"removed":{...}}, and each section can be empty.
         */
        public JSONObject toJson(long version) throws JSONException {
            JSONObject diff = new JSONObject();
            diff.put("version", version);
            
            diff.put("added", toJsonSection(added, addedValues));
            diff.put("removed", toJsonSection(removed, removedValues));
        
            return diff;
        }
        
        /**
         * Builds one section (added or removed) of the json diff
         * @param entries Map of attribute name / attribute to add or remove
         * @param values Map of attribute name / values added or removed to StringSet attribute
         * @return the json section
         */
        private JSONObject toJsonSection(Map<String, ItemSnapshot> entries, Map<String, Set<String>> values) throws JSONException {
            JSONObject section = new JSONObject();
            
            if (!entries.isEmpty()) {
                Map<String, Object> values_result = ItemSnapshot.toJsonValues(entries);
                for (Map.Entry<String, Object> entry : values_result.entrySet()) {
                    section.put(entry.getKey(), entry.getValue());
                }
            }
            
            // Append set values
            for (Map.Entry<String, Set<String>> value : values.entrySet()) {
                // Set values use a "t." prefix, so set "tags" becomes key "t.tags" beside plain
                // entry keys. The set becomes a JSON array with no guaranteed order.
                section.put("t." + value.getKey(), new JSONArray(value.getValue()));
            }
            
            return section;
        }
    }
    
    public Changes changes;
    
    public StateDiff(
        Map<String, ItemSnapshot> previousEntries, Map<String, ItemSnapshot> newEntries,
        Map<String, Set<String>> previousValues, Map<String, Set<String>> newValues) {
        // Each half falls back to empty maps when either of its inputs is null, so a null input
        // gives "no changes" instead of a failure.
        this.changes = new Changes();
        
        // Entries diff
        if (previousEntries != null && newEntries != null) {
            diffEntries(previousEntries, newEntries);
        } else {
            // Entries diff is not computable, start with empty changes
            changes.added = new HashMap<>();
            changes.removed = new HashMap<>();
        }
        
        // Diff sets
        if (previousValues != null && newValues != null) {
            diffStringSets(previousValues, newValues);
        } else {
            changes.addedValues = new HashMap<>();
            changes.removedValues = new HashMap<>();
        }
    }
    
    /**
     * An entry is added if its value differs from the one in newEntries.
     * Entries of newEntries left unchanged are not removed.
     */
    private void diffEntries(Map<String, ItemSnapshot> previousEntries, Map<String, ItemSnapshot> newEntries) {
        // Starts as every new entry. Keys whose value is unchanged are dropped below, so keys only
        // in newEntries or with a different value stay. Example: prev {a:1,b:2}, new {b:2,c:3}
        // gives added {a:1} and removed {c:3}. If prev {a:1} and new {a:5}, then added {a:1} and
        // removed {a:5}.
        Map<String, ItemSnapshot> toRemove = new HashMap<>(newEntries);
        Map<String, ItemSnapshot> toAdd = new HashMap<>();
        
        for (Map.Entry<String, ItemSnapshot> prevEntry : previousEntries.entrySet()) {
            String key = prevEntry.getKey();
            
            ItemSnapshot newEntry = newEntries.get(key);
            // A key missing from newEntries makes this a comparison with null, so it counts as
            // different. A null previous value would throw here.
            if (!prevEntry.getValue().equals(newEntry)) {
                // Invalid, value differs
                toAdd.put(key, prevEntry.getValue());
            } else {
                // Does not add to toAdd, no change
                // Does not remove from toRemove, still in place
                toRemove.remove(key);
            }
        }
        
        changes.added = toAdd;
        changes.removed = toRemove;
    }
    
    private void diffStringSets(Map<String, Set<String>> previousValues, Map<String, Set<String>> newValues) {
        Map<String, Set<String>> toAdd = new HashMap<>();
        // Keys that exist only in newValues keep their whole set. Keys also in previousValues are
        // replaced by the set difference or dropped.
        Map<String, Set<String>> toRemove = new HashMap<>(newValues);
        
        // This array is reused on every pass. diffSets clears both slots first, so a result from
        // the previous key cannot carry over.
        Set<String>[] diff = new Set[2];
        for (Map.Entry<String, Set<String>> prevSetEntry : previousValues.entrySet()) {
            String key = prevSetEntry.getKey();
            
            diffSets(prevSetEntry.getValue(), newValues.get(key), diff);
            if (diff[0] != null) {
                toAdd.put(key, diff[0]);
            }
            if (diff[1] != null) {
                toRemove.put(key, diff[1]);
            } else {
                toRemove.remove(key);
            }
        }
    
        changes.addedValues = toAdd;
        changes.removedValues = toRemove;
    }
    
    /**
     * @param out [0] values of a missing from b, or null
     *            [1] values of b missing from a, or null
     */
    private void diffSets(Set<String> a, Set<String> b, Set<String>[] out) {
        out[0] = null;
        out[1] = null;
        
        if (a == null || a.isEmpty()) {
            if (b != null && !b.isEmpty()) {
                out[1] = new HashSet<>(b);
            }
            return;
        } else if (b == null || b.isEmpty()) {
            // a not null or empty, b null or empty
            out[0] = new HashSet<>(a);
            return;
        }
        
        if (a.equals(b)) {
            // Sets are equals, set stays identical
            return;
        }
        
        // Values found in a are removed from this copy of b, and what is left is only in b.
        Set<String> toRemove = new HashSet<>(b);
        Set<String> toAdd = new HashSet<>();
        
        for (String value : a) {
            if (!toRemove.remove(value)) {
                toAdd.add(value);
            }
        }
        
        if (!toAdd.isEmpty()) {
            out[0] = toAdd;
        }
        if (!toRemove.isEmpty()) {
            out[1] = toRemove;
        }
    }
    
}
