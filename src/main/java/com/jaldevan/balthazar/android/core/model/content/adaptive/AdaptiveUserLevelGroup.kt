package com.jaldevan.balthazar.android.core.model.content.adaptive

/**
 * Level of the user on an adaptive quiz, found from the quiz IRT thresholds.
 */
enum class AdaptiveUserLevelGroup {
    /**
     * Declared from the lowest level to the highest.
     */
    LOW,
    MEDIUM,
    HIGH
}
