package com.jaldevan.balthazar.android.ui.main.results.testing;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.ui.main.results.abstractContent.ContentResultsMvp;
import com.jaldevan.balthazar.android.ui.main.training.TrainingType;

import java.util.List;

/**
 * Contract between the testing results presenter and its fragment. The fragment triggers loading,
 * the error button action and subscription release. The presenter answers through the view's
 * display, card, completion-bar, error and navigation calls.
 */
interface TestingResultsMvp {
	interface IPresenter extends ContentResultsMvp.IPresenter<IView> {
		/**
		 * The fragment calls this on every resume, passing its own full-screen flag.
		 */
		void loadData(ContentType contentType, boolean isFullScreen);
		ContentType getContentType();
		void onErrorButtonClicked();
		/**
		 * Called from the fragment's onDestroyView.
		 */
		void releaseSubscription();
		/**
		 * A null result means nothing has been loaded; forceShowList checks for this before
		 * showing the list.
		 */
		List<CategoryWithIconContentProgression> getResults();
	}

	interface IView extends ContentResultsMvp.IView<CategoryWithIconContentProgression> {
		void displayTestingNoContentErrorView();
		void displayExamNoContentErrorView();
		void selectMainBottomTab(ContentType contentType);
		/**
		 * Each card receives a category progression together with a separate result-history entry.
		 */
		void displayCardTop(CategoryWithIconContentProgression categoryWithIconContentProgression, CategoryWithIconContentProgression topResultHistory);

		void displayCardFlop(CategoryWithIconContentProgression categoryWithIconContentProgression, CategoryWithIconContentProgression flopResultHistory);

		void displayCompletionBars(List<CategoryWithIconContentProgression> categoryWithIconContentProgressions);
		void openQuizPage(Category category, TrainingType trainingType);

		void hideTopAndFlopCards();
	}

}
