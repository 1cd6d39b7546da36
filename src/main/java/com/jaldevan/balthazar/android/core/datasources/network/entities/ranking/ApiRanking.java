package com.jaldevan.balthazar.android.core.datasources.network.entities.ranking;

import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.List;

/**
 * Answer of /memberRanking: the member's rank by study time among the users of the school, and the
 * school's rank by number of students within its state. Ranks start at 1.
 */
public class ApiRanking {

    /**
     * Values of rankIndicator, from the lowest to the highest.
     */
    public static final List<String> RANK_INDICATORS = Arrays.asList("low", "medium", "high");

    @Expose
    public String schoolInstitutId;

    @Expose
    public String schoolInstitutName;

    /**
     * Number of ranked users in the school.
     */
    @Expose
    public Integer total;

    @Expose
    public ApiRankingLabels labels;

    /**
     * Either ranking is null when its key is absent from the answer.
     */
    @Expose
    public ApiStudiedMinutesRanking studiedMinutes;

    @Expose
    public ApiNumberStudentsRanking numberStudents;

    /**
     * HTML or plain texts shown around the rankings.
     */
    public static class ApiRankingLabels {

        @Expose
        public String resumeContent;

        @Expose
        public String rank;

        @Expose
        public String engagement;

        @Expose
        public String rankNextContent;

        @Expose
        public String rankStateContent;

        @Expose
        public String rankNumberStudents;
    }

    public static class ApiStudiedMinutesRanking {

        /**
         * Boxed: null when the server sends no rank, and unboxing it then throws.
         */
        @Expose
        public Integer rank;

        /**
         * Expected among RANK_INDICATORS. Its index there gives the order, and indexOf returns -1
         * for an unknown value.
         */
        @Expose
        public String rankIndicator;

        @Expose
        public List<ApiUserRanking> topUsers;
    }

    public static class ApiNumberStudentsRanking {

        /**
         * Boxed like rank, so it may be null.
         */
        @Expose
        public Integer total;

        @Expose
        public String rankIndicator;

        @Expose
        public List<ApiSchoolRanking> topState;
    }
}
