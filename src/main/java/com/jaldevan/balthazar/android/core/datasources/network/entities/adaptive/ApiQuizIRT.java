/*
 * Holds an adaptive quiz's per-key integer responses and its high and low thresholds as public
 * mutable fields.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import java.util.Map;

public class ApiQuizIRT {

    public static class ApiIRTThresholds {
        public float high;
        public float low;
    }

    public Map<String, Integer> midResponsesArray;
    public ApiIRTThresholds thresholds;

}
