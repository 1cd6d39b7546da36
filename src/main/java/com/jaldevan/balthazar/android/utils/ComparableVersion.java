package com.jaldevan.balthazar.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * App version such as "5.6.5" or "5.7.0-beta1", ordered part by part. Numbers compare as numbers
 * ("5.10" after "5.9") and missing parts count as 0 ("5.6" equals "5.6.0"). A part with letters
 * (a qualifier like "beta1") comes before the release, so "5.7.0-beta1" is before "5.7.0".
 */
public class ComparableVersion implements Comparable<ComparableVersion> {

    private final List<String> parts = new ArrayList<>();

    public ComparableVersion(String version) {
        // Dots, dashes and underscores all split, so "5.7.0-beta1" gives 5, 7, 0, beta1. An empty
        // part, as in "5..1", counts as 0. Lower case makes qualifiers compare without case.
        for (String part : version.trim().toLowerCase().split("[.\\-_]")) {
            parts.add(part.isEmpty() ? "0" : part);
        }
        // Trailing zeros do not change the version.
        while (parts.size() > 1 && "0".equals(parts.get(parts.size() - 1))) {
            // At least one part stays, so "0.0" keeps the single part "0".
            parts.remove(parts.size() - 1);
        }
    }

    @Override
    public int compareTo(ComparableVersion other) {
        int size = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < size; i++) {
            // The shorter version is padded with null, which counts as a release part.
            int result = comparePart(i < parts.size() ? parts.get(i) : null, i < other.parts.size() ? other.parts.get(i) : null);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * A missing part is a release: above a qualifier, below any number other than 0.
     */
    private static int comparePart(String part1, String part2) {
        boolean numeric1 = part1 == null || isNumber(part1);
        boolean numeric2 = part2 == null || isNumber(part2);
        if (numeric1 && numeric2) {
            // Numbers have at most 18 digits, so parseLong cannot overflow.
            return Long.compare(part1 == null ? 0 : Long.parseLong(part1), part2 == null ? 0 : Long.parseLong(part2));
        }
        if (numeric1 != numeric2) {
            // A number or a missing part beats a qualifier. "5.7.0" becomes 5, 7 and ties with
            // "5.7.0-beta1" up to its "beta1", which then loses to the missing part.
            return numeric1 ? 1 : -1;
        }
        // Two qualifiers compare as lowercase text.
        return part1.compareTo(part2);
    }

    private static boolean isNumber(String part) {
        return part.matches("\\d{1,18}");
    }
}
