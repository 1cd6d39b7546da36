/*
 * Defines the contract between the correction list screen and its presenter. The view receives the
 * rows to display and opens the details screen for a correction. The presenter, which also loads
 * categories through the shared GetCategory contract, takes the annals category and exam flag
 * beforehand and handles taps on a correction.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryMvp;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;

import java.util.List;

interface TrainingAnnalsCorrectionListMvp {

    interface IView extends Mvp.IView {
        void setCorrectionItemList(List<ITrainingAnnalsCorrectionListItem> itemList);
        void launchCorrectionDetailsScreen(String annalsCategoryId,
                                           String postAnnalsCategoryTitle,
                                           Post postCorrection,
                                           boolean isExam,
                                           Category postCorrectionCategory);
    }

    interface IPresenter extends GetCategoryMvp.IPresenter<TrainingAnnalsCorrectionListMvp.IView> {
        void setAnnalsCategoryId(Category annalsCategory);
        void setIsExam(boolean isExam);
        void onCorrectionItemClicked(Post correctionPost);
    }
}
