package com.jaldevan.balthazar.android.utils;

import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;

import java.util.Random;

/**
 * Scores are percentages from 0 to 100, rounded to the nearest unit.
 */
public final class CalculationUtils {

    private static final Random RANDOM = new Random();

    private CalculationUtils() {
    }

    /**
     * For example 3 correct of 4 gives 75, 2 of 3 gives 67; a total of 0 gives 0.
     */
    public static int getScore(int numberCorrect, int total) {
        // Float division before rounding: 2 * 100f / 3 = 66.67 gives 67, where int division would
        // give 66.
        return total > 0 ? Math.round(numberCorrect * 100f / total) : 0;
    }

    /**
     * Correct answers over answered contents, so unanswered ones do not lower the score.
     */
    public static int getScore(CategoryWithIconContentProgression progression) {
        return getScore(progression.getNumberOfContentCorrect(), progression.numberOfContentCompleted());
    }

    /**
     * Correct answers over answered contents, so unanswered ones do not lower the score.
     */
    public static int getScore(CategoryContentProgression progression) {
        return getScore(progression.getNumberOfContentCorrect(), progression.numberOfContentCompleted());
    }

    /**
     * Correct answers over all the contents, answered or not.
     */
    public static int getScoreOverTotal(CategoryContentProgression progression) {
        // For example 3 correct, 4 answered, 10 in all: getScore gives 75, this gives 30.
        return getScore(progression.getNumberOfContentCorrect(), progression.getNumberOfContentTotal());
    }

    public static int compare(int value1, int value2) {
        return Integer.compare(value1, value2);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomBetween(int min, int max) {
        // max must be at least min, because nextInt throws for a bound below 1. For example min 3,
        // max 5 gives 3, 4 or 5.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
