/*
 * Converts a raw score into a score on a 0–20 scale by looking it up in one of two fixed tables.
 * Which table is used depends on whether the discipline's id matches the maths id. getScore
 * truncates the raw score to an Int and gets the table through getScoringMap and isMaths. When the
 * key is absent, it gives 20 above the table's top key and 0 otherwise. The common table covers
 * keys -32 to 44 and the maths table -48 to 60, each rising from a floor of 0 to a flat ceiling of
 * 20.
 */
package com.jaldevan.balthazar.android.utils

import com.jaldevan.balthazar.android.core.model.content.Category

object PAScoringScale {
    /**
     * Highest key of the maths table; for maths, a raw score above it that misses the table scores
     * 20.
     */
    private const val MATHS_MAX_SCORE = 60
    /**
     * Highest key of the common table; for any discipline other than maths, a raw score above it
     * that misses the table scores 20.
     */
    private const val OTHER_MAX_SCORE = 44
    /**
     * Compared with the discipline id, ignoring case, to pick the maths table.
     */
    private const val MATHS_DISCIPLINE_ID = "5daf2e685fe44e1be327ea89"

    /**
     * Returns the scaled score for rawScore; a null discipline uses the common table.
     */
    fun getScore(discipline: Category?, rawScore: Float): Float {
        val scoringMap = getScoringMap(discipline)
        // toInt drops the fraction toward zero, so 10.7 reads key 10 (10.3 in the common table)
        // and -11.9 reads key -11 (1.0). When the key is missing, && binds before ||, so only a
        // score above the matching maximum gets 20. For example, a non-maths 45.0 gives 20, and a
        // non-maths -40.0 is below -32 and gives 0.
        return scoringMap[rawScore.toInt()] ?: if (isMaths(discipline) && rawScore > MATHS_MAX_SCORE || !isMaths(discipline) &&  rawScore > OTHER_MAX_SCORE) {
            20f
        }
        else {
            0f
        }
    }

    private fun getScoringMap(discipline: Category?): Map<Int, Float> {
        return if (isMaths(discipline)) {
            getMathsScoringMap()
        } else {
            getCommonScoringMap()
        }
    }

    private fun isMaths(discipline: Category?): Boolean {
        // A null discipline is never maths, so it takes the common table.
        return discipline != null && discipline.id().equals(MATHS_DISCIPLINE_ID, true)
    }

    /**
     * Map of all the scores associated
     * key = raw score between -32 and 44, value = score to return
     */
    private fun getCommonScoringMap(): Map<Int, Float> {
        // Keys -12 and below give 0 and -11 gives 1.0. Each further key adds about 0.44, and 32
        // through 44 give the ceiling of 20. A new map is built on every call.
        return mapOf(
            -32 to 0.0f,
            -31 to 0.0f,
            -30 to 0.0f,
            -29 to 0.0f,
            -28 to 0.0f,
            -27 to 0.0f,
            -26 to 0.0f,
            -25 to 0.0f,
            -24 to 0.0f,
            -23 to 0.0f,
            -22 to 0.0f,
            -21 to 0.0f,
            -20 to 0.0f,
            -19 to 0.0f,
            -18 to 0.0f,
            -17 to 0.0f,
            -16 to 0.0f,
            -15 to 0.0f,
            -14 to 0.0f,
            -13 to 0.0f,
            -12 to 0.0f,
            -11 to 1.0f,
            -10 to 1.5f,
            -9 to 1.9f,
            -8 to 2.4f,
            -7 to 2.8f,
            -6 to 3.3f,
            -5 to 3.7f,
            -4 to 4.1f,
            -3 to 4.6f,
            -2 to 5.0f,
            -1 to 5.5f,
            0 to 5.9f,
            1 to 6.4f,
            2 to 6.8f,
            3 to 7.2f,
            4 to 7.7f,
            5 to 8.1f,
            6 to 8.6f,
            7 to 9.0f,
            8 to 9.5f,
            9 to 9.9f,
            10 to 10.3f,
            11 to 10.8f,
            12 to 11.2f,
            13 to 11.7f,
            14 to 12.1f,
            15 to 12.6f,
            16 to 13.0f,
            17 to 13.4f,
            18 to 13.9f,
            19 to 14.3f,
            20 to 14.8f,
            21 to 15.2f,
            22 to 15.7f,
            23 to 16.1f,
            24 to 16.5f,
            25 to 17.0f,
            26 to 17.4f,
            27 to 17.9f,
            28 to 18.3f,
            29 to 18.8f,
            30 to 19.2f,
            31 to 19.6f,
            32 to 20.0f,
            33 to 20.0f,
            34 to 20.0f,
            35 to 20.0f,
            36 to 20.0f,
            37 to 20.0f,
            38 to 20.0f,
            39 to 20.0f,
            40 to 20.0f,
            41 to 20.0f,
            42 to 20.0f,
            43 to 20.0f,
            44 to 20.0f
        )
    }

    /**
     * Special map for maths
     *
     */
    private fun getMathsScoringMap(): Map<Int, Float> {
        // Keys -17 and below give 0 and -16 gives 1.2. Each further key adds about 0.36, and 37
        // through 60 give the ceiling of 20.
        return mapOf(
            -48 to 0.0f,
            -47 to 0.0f,
            -46 to 0.0f,
            -45 to 0.0f,
            -44 to 0.0f,
            -43 to 0.0f,
            -42 to 0.0f,
            -41 to 0.0f,
            -40 to 0.0f,
            -39 to 0.0f,
            -38 to 0.0f,
            -37 to 0.0f,
            -36 to 0.0f,
            -35 to 0.0f,
            -34 to 0.0f,
            -33 to 0.0f,
            -32 to 0.0f,
            -31 to 0.0f,
            -30 to 0.0f,
            -29 to 0.0f,
            -28 to 0.0f,
            -27 to 0.0f,
            -26 to 0.0f,
            -25 to 0.0f,
            -24 to 0.0f,
            -23 to 0.0f,
            -22 to 0.0f,
            -21 to 0.0f,
            -20 to 0.0f,
            -19 to 0.0f,
            -18 to 0.0f,
            -17 to 0.0f,
            -16 to 1.2f,
            -15 to 1.6f,
            -14 to 2.0f,
            -13 to 2.3f,
            -12 to 2.7f,
            -11 to 3.0f,
            -10 to 3.4f,
            -9 to 3.7f,
            -8 to 4.1f,
            -7 to 4.5f,
            -6 to 4.8f,
            -5 to 5.2f,
            -4 to 5.5f,
            -3 to 5.9f,
            -2 to 6.2f,
            -1 to 6.6f,
            0 to 7.0f,
            1 to 7.3f,
            2 to 7.7f,
            3 to 8.0f,
            4 to 8.4f,
            5 to 8.8f,
            6 to 9.1f,
            7 to 9.5f,
            8 to 9.8f,
            9 to 10.2f,
            10 to 10.5f,
            11 to 10.9f,
            12 to 11.3f,
            13 to 11.6f,
            14 to 12.0f,
            15 to 12.3f,
            16 to 12.7f,
            17 to 13.1f,
            18 to 13.4f,
            19 to 13.8f,
            20 to 14.1f,
            21 to 14.5f,
            22 to 14.9f,
            23 to 15.2f,
            24 to 15.6f,
            25 to 15.9f,
            26 to 16.3f,
            27 to 16.6f,
            28 to 17.0f,
            29 to 17.4f,
            30 to 17.7f,
            31 to 18.1f,
            32 to 18.4f,
            33 to 18.8f,
            34 to 19.2f,
            35 to 19.5f,
            36 to 19.9f,
            37 to 20.0f,
            38 to 20.0f,
            39 to 20.0f,
            40 to 20.0f,
            41 to 20.0f,
            42 to 20.0f,
            43 to 20.0f,
            44 to 20.0f,
            45 to 20.0f,
            46 to 20.0f,
            47 to 20.0f,
            48 to 20.0f,
            49 to 20.0f,
            50 to 20.0f,
            51 to 20.0f,
            52 to 20.0f,
            53 to 20.0f,
            54 to 20.0f,
            55 to 20.0f,
            56 to 20.0f,
            57 to 20.0f,
            58 to 20.0f,
            59 to 20.0f,
            60 to 20.0f,
        )
    }
}
