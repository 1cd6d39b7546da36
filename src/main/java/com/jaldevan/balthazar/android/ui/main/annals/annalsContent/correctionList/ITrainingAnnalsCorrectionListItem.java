package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

/**
 * A row of the correction list: the grade header or one correction.
 */
interface ITrainingAnnalsCorrectionListItem {
}
