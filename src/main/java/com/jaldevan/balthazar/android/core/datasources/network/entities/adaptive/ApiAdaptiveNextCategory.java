/*
 * Holds the JSON-mapped data as public mutable fields, with no validation and no defaults beyond
 * Java's own. Reference fields start as null, and the numeric fields of ApiLevelOfEducation and
 * ApiSimilarityScore start at 0. The nested static classes are the element types the companion
 * mappers parse.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

import java.util.List;

public class ApiAdaptiveNextCategory {

    public String app;

    public String categoryId;

    public String categoryTitle;

    public String categoryType;

    public String displayLevel;

    public ApiLevelOfEducation levelOfEducation;

    public List<ApiLevelOfEducation> levelOfEducations;

    public ApiLevelOfEducation minLevelOfEducation;

    public List<ApiAdaptiveChapterChild> posts;

    public List<ApiAdaptiveChapterChild> quizzes;

    public ApiSimilarityScore similarityScore;

    public static class ApiLevelOfEducation {
        public String id;

        public String name;

        public int value;
    }

    public static class ApiSimilarityScore {
        public int top;

        public int total;

        public double value;
    }

    public static class ApiAdaptiveChapterChild {

        public String id;

        public String title;

    }
}
