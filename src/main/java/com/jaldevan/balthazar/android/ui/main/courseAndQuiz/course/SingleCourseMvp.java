/*
 * Declares the contract between the course screen and its presenter. SingleCourseFragment
 * implements IView, and the presenter drives it through that interface. The fragment calls
 * IPresenter from its lifecycle and clicks: setParentCategory then loadCourse in onViewCreated,
 * registerEvents and unregisterEvents in onStart and onStop, and start or stop speech from the
 * button.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.ui.ads.ISponsorFormRedirectView;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

interface SingleCourseMvp {

    interface IView extends Mvp.IView, ISponsorFormRedirectView {
        void displayCourseContent(String courseTitle, String courseContent);

        void displayTextToSpeechButton();

        void hideTextToSpeechButton();

        void setStopButtonMode();

        void setPlayButtonMode();

        void setHasFloatingButton();

        void textToSpeechStarted();

        void setQuizButtonAvailable(Category categoryWithQuizContent);

        void openQuiz();

        void setBristolBorderColor(String colorHexCode);

        void displayCustomerBannerFooter(CategoryWithIcon mainParentCategory);
    }

    interface IPresenter extends Mvp.IPresenter<IView> {
        /**
         * isBristolMode is the flag the fragment read from its arguments in onCreateView.
         */
        void loadCourse(String postId, boolean isBristolMode);

        void startTextToSpeech();

        void stopTextToSpeech();

        void registerEvents();

        void unregisterEvents();

        void setParentCategory(Category parentCategory);

        void onQuizButtonClicked();

        void onCustomerBannerClicked(CategoryWithIcon categoryWithIcon);

        void onOxfordBannerClicked();
    }
}
