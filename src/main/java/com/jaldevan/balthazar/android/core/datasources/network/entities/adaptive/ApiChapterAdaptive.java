/*
 * Holds the chapter-level result that ApiChapterAdaptive's mapper fills: a chapter string, grouped
 * next-step lists and one bestEssential entry. Every field may still be null after parsing.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import java.util.List;

public class ApiChapterAdaptive {

    public static enum AdaptiveNextStepType { BEST, TO_REVIEW, TO_GO_FURTHER, ESSENTIALS, ANNALS, BEST_ESSENTIAL }

    public String chapter;

    public ApiAdaptiveBestNextSteps bestNextSteps;

    public ApiAdaptiveNextSteps nextSteps;

    public ApiAdaptiveNextCategory bestEssential;

    /**
     * Four lists, each filled only from a JSON array.
     */
    public static class ApiAdaptiveNextSteps {

        public List<ApiAdaptiveNextCategory> toReview;

        public List<ApiAdaptiveNextCategory> toGoFurther;

        public List<ApiAdaptiveNextCategory> essentials;

        public List<ApiAdaptiveNextCategory> annals;
    }

    /**
     * Three lists, each filled the same way.
     */
    public static class ApiAdaptiveBestNextSteps {

        public List<ApiAdaptiveNextCategory> low;

        public List<ApiAdaptiveNextCategory> mid;

        public List<ApiAdaptiveNextCategory> high;

    }

}
