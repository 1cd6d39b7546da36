// Stand-in for the Batch SDK 1.x's bundled org.json copy: thrown on invalid JSON values.
package com.batch.android.json;

public class JSONException extends Exception {
    public JSONException(String message) { super(message); }
}
