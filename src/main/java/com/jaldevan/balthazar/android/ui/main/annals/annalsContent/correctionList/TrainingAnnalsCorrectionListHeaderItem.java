package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

/**
 * The grade header; the grade is complete once a total is known.
 */
class TrainingAnnalsCorrectionListHeaderItem implements ITrainingAnnalsCorrectionListItem {

    private final float grade;
    /**
     * Null means no total is known yet.
     */
    private final Integer totalGrade;

    TrainingAnnalsCorrectionListHeaderItem(float grade, Integer totalGrade) {
        this.grade = grade;
        this.totalGrade = totalGrade;
    }

    float grade() {
        return grade;
    }

    Integer totalGrade() {
        return totalGrade;
    }

    /**
     * A grade with a null total is still shown but counts as incomplete.
     */
    boolean isGradeComplete() {
        return totalGrade != null;
    }
}
