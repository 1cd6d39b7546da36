// Stand-in for the Batch SDK 1.x's bundled org.json copy: delegates to the platform org.json.
package com.batch.android.json;

import java.util.Collection;

public class JSONArray {
    final org.json.JSONArray json = new org.json.JSONArray();

    public JSONArray(Collection<?> values) {
        for (Object value : values) {
            json.put(JSONObject.unwrap(value));
        }
    }

    public int length() { return json.length(); }

    @Override
    public String toString() { return json.toString(); }
}
