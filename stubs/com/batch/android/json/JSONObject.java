// Stand-in for the Batch SDK 1.x's bundled org.json copy: delegates to the platform org.json.
package com.batch.android.json;

public class JSONObject {
    final org.json.JSONObject json = new org.json.JSONObject();

    public JSONObject put(String name, Object value) throws JSONException {
        try {
            json.put(name, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) return ((JSONObject) value).json;
        if (value instanceof JSONArray) return ((JSONArray) value).json;
        return value;
    }

    @Override
    public String toString() { return json.toString(); }
}
