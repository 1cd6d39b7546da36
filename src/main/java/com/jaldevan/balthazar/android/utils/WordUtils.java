package com.jaldevan.balthazar.android.utils;

import java.util.regex.Pattern;

/**
 * Casing and wrapping of labels.
 */
public final class WordUtils {

    private WordUtils() {
    }

    /**
     * Upper cases the first character only: "mai 2024" gives "Mai 2024", "lundi 3 juin" gives
     * "Lundi 3 juin".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes and the rest keeps its case. toUpperCase uses the
        // default locale.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Upper cases the first letter of every word: "lundi 3 juin" gives "Lundi 3 Juin".
     */
    public static String upperCaseFirstLetters(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            // A word starts after any whitespace, so "a  b" gives "A  B". A hyphen does not start
            // a word.
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * Breaks text into lines of at most wrapLength characters, cutting where wrapOn is found
     * (wrapOn itself is dropped at the cut) and joining lines with newLine. A word longer than
     * wrapLength gets its own line, cut into pieces only when wrapLongWords is set.
     * For example wrap("Histoire et géographie", 12, "\n", false, " ") gives
     * "Histoire et\ngéographie".
     */
    public static String wrap(String text, int wrapLength, String newLine, boolean wrapLongWords, String wrapOn) {
        if (text == null || wrapLength < 1) {
            return text;
        }
        StringBuilder result = new StringBuilder();
        StringBuilder line = new StringBuilder();
        // wrapOn is matched literally, not as a regex.
        for (String word : text.split(Pattern.quote(wrapOn))) {
            while (wrapLongWords && word.length() > wrapLength) {
                if (line.length() > 0) {
                    result.append(line).append(newLine);
                    line.setLength(0);
                }
                // Pieces of exactly wrapLength characters, each on its own line: "abcdefgh" at 3
                // gives "abc" and "def", then "gh" carries on.
                result.append(word, 0, wrapLength).append(newLine);
                word = word.substring(wrapLength);
            }
            // The line is flushed when separator plus word would go past wrapLength: "Histoire et"
            // is 11, plus 1, plus 10 for "géographie" makes 22 > 12.
            if (line.length() > 0 && line.length() + wrapOn.length() + word.length() > wrapLength) {
                result.append(line).append(newLine);
                line.setLength(0);
            } else if (line.length() > 0) {
                line.append(wrapOn);
            }
            line.append(word);
        }
        // The last line gets no trailing newLine.
        return result.append(line).toString();
    }
}
