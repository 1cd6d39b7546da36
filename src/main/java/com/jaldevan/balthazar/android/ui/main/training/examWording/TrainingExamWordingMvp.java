/*
 * Declares the contract of the wording page shown before a quiz. The presenter takes the training
 * type through setTrainingType. It fills the view with the wording, coefficient and duration or
 * hides them. It chooses among the start, restart and results buttons, and opens either the quiz
 * or its results for the category.
 */
package com.jaldevan.balthazar.android.ui.main.training.examWording;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;

/**
 * Contract of the wording page shown before a testing or exam quiz.
 */
interface TrainingExamWordingMvp {

    interface IView extends Mvp.IView {
        void setupToolbar(String title, boolean displayUpArrow);
        void displayWording(String wording);
        void displayCoefficient(int coefficient);
        void displayDuration(int durationInMinutes);
        void hideCoefficientView();
        void hideDurationView();
        void hideAnnalsInfoViews();
        void displayStartButton();
        void displayRestartButton();
        void displayResultsButton();
        /**
         * The quiz screen and the results screen both get the category and the training type from
         * the presenter.
         */
        void launchQuizScreen(Category exam, TrainingType trainingType);
        void launchQuizResultsScreen(Category exam, TrainingType trainingType);
    }

    interface IPresenter extends GetCategoryMvp.IPresenter<IView> {
        void setTrainingType(TrainingType trainingType);
        void refreshProgression();
        void onStartButtonClicked();
    }
}
