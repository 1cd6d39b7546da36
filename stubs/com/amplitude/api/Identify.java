// Stand-in for the Amplitude Android SDK: a set of user property operations.
package com.amplitude.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class Identify {
    final Map<String, String> set = new LinkedHashMap<>();

    public Identify set(String property, String value) {
        set.put(property, value);
        return this;
    }
}
