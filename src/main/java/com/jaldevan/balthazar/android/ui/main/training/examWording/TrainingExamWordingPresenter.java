/*
 * Drives the screen that shows an exam or chapter wording: once the category is loaded it fills
 * the toolbar, the coefficient and duration fields and the wording text, then works out which
 * start button to show. The category's chapter progression is always read from the progression
 * manager, plus an exam progression when the training type is EXAM. Both are kept in fields so the
 * click handler later picks the quiz or results screen from the same status the button was drawn
 * with.
 */
package com.jaldevan.balthazar.android.ui.main.training.examWording;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager;
import com.jaldevan.balthazar.android.core.model.content.AnnalsInfo;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryContentProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgression;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.ui.core.UiProgressionStatus;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;
import com.jaldevan.balthazar.android.utils.ProgressionUtils;

class TrainingExamWordingPresenter extends GetCategoryPresenter<TrainingExamWordingMvp.IView> implements TrainingExamWordingMvp.IPresenter {

    /**
     * Read by isExam whenever progression is fetched; set it before the category loads or
     * refreshProgression runs, otherwise a null type counts as not an exam.
     */
    private TrainingType trainingType;

    private final IContentProgressionManager contentProgressionManager;
    private CategoryContentProgression chapterProgression;
    /**
     * Only set in exam mode and never cleared here, so once stored it takes priority over
     * chapterProgression in getProgressionStatus.
     */
    private ExamProgression examProgression;

    TrainingExamWordingPresenter(IContentDatasource contentDatasource,
                                 ILibraryBookContentDatasource libraryContentDatasource,
                                 IContentProgressionManager contentProgressionManager) {
        super(libraryContentDatasource, contentDatasource);
        this.contentProgressionManager = contentProgressionManager;
    }

    @Override
    protected void onCategoryLoaded(Category category) {
        if (category != null) {
            view.setupToolbar(category.getTitle(), true);
            fillCoefficientAndDuration(category);
            view.displayWording(category.getContent());
            // Refresh the start button text
            onChapterQuizProgressionCompleted(category, contentProgressionManager.getCategoryContentProgressionForCategory(category));
        }
    }

    private void fillCoefficientAndDuration(Category category) {
        AnnalsInfo annalsInfo = category.getAnnalsInfo();

        // Without annals info both views are hidden together; otherwise each is shown or hidden on
        // its own, so a coefficient with a null duration shows only the coefficient.
        if (annalsInfo == null) {
            view.hideAnnalsInfoViews();
        } else {
            Integer coefficient = annalsInfo.coefficient();
            Integer duration = annalsInfo.duration();

            if (coefficient == null) {
                view.hideCoefficientView();
            } else {
                view.displayCoefficient(coefficient);
            }

            if (duration == null) {
                view.hideDurationView();
            } else {
                view.displayDuration(duration);
            }
        }
    }

    @Override
    public void setTrainingType(TrainingType trainingType) {
        this.trainingType = trainingType;
    }

    @Override
    public void refreshProgression() {
        // Guarded because parentCategory has no value until a category has been loaded; re-reads
        // the stored progression and redraws the button.
        if (parentCategory != null) {
            onChapterQuizProgressionCompleted(parentCategory, contentProgressionManager.getCategoryContentProgressionForCategory(parentCategory));
        }
    }

    @Override
    public void onStartButtonClicked() {
        UiProgressionStatus progressionStatus = getProgressionStatus();
        // A finished progression opens the results; not started and in progress both open the quiz
        // screen.
        if (UiProgressionStatus.FINISHED.equals(progressionStatus)) {
            view.launchQuizResultsScreen(parentCategory, trainingType);
        } else {
            view.launchQuizScreen(parentCategory, trainingType);
        }
    }

    private void onChapterQuizProgressionCompleted(Category category, CategoryContentProgression progression) {
        this.chapterProgression = progression;
        // In exam mode the button uses the exam progression; a result that is not an
        // ExamProgression leaves any earlier examProgression in place.
        if (isExam()) {
            onGetProgressionForContentCompleted(contentProgressionManager.getExamProgression(category));
        } else {
            updateStartButton();
        }
    }

    private void onGetProgressionForContentCompleted(Progression progression) {
        if (progression instanceof ExamProgression) {
            examProgression = (ExamProgression) progression;
        }
        updateStartButton();
    }

    private void updateStartButton() {
        // The view can be null while the presenter is detached; then only the fields are updated.
        if (view != null) {
            UiProgressionStatus status = getProgressionStatus();
            switch (status) {
                case NOT_STARTED:
                    view.displayStartButton();
                    break;
                case IN_PROGRESS:
                    view.displayRestartButton();
                    break;
                case FINISHED:
                    view.displayResultsButton();
                    break;
            }
        }
    }

    private UiProgressionStatus getProgressionStatus() {
        // Exam progression wins whenever present, e.g. a finished exam shows the results button
        // even if the chapter progression is only in progress.
        if (examProgression != null) {
            return ProgressionUtils.getUiProgressionStatus(examProgression);
        } else {
            return ProgressionUtils.getUiProgressionStatus(chapterProgression);
        }
    }

    private boolean isExam() {
        return TrainingType.EXAM.equals(trainingType);
    }
}
