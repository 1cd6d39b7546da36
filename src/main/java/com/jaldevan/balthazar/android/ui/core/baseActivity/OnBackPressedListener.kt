package com.jaldevan.balthazar.android.ui.core.baseActivity

/**
 * Fragment told of back presses by its host activity.
 */
interface OnBackPressedListener {
    /**
     * Called for each back press the host activity passes on.
     */
    fun onBackPressed()
}
