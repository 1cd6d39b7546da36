/*
 * Defines the contract between the discipline list screen and its presenter. The presenter loads
 * categories, training data and ads and handles clicks. The view renders lists, top buttons,
 * progress and ads, and opens destination pages.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList

import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jaldevan.balthazar.android.core.ads.AdsType
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.CategoryDisplayType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.training.TrainingType

interface DisciplineListMvp {

    interface IView : Mvp.IView {

        /**
         * The display type is nullable, so the view must handle a missing type.
         */
        fun displayDisciplinesList(itemsList: List<DisciplineListItem>, displayType: CategoryDisplayType?)

        /**
         * Same as displayDisciplinesList, but with a nullable section description added.
         */
        fun displayHomeNomadPlusList(sectionDescription: String?, itemsList: List<DisciplineListItem>, displayType: CategoryDisplayType?)

        fun toggleProgress(isLoading: Boolean)

        fun launchTrainingQuizPage(category: Category, trainingType: TrainingType)

        fun launchAdLink(nativeCustomFormatAd: NativeCustomFormatAd)

        fun displayTopButtons(actuQuizExists: Boolean, randomQuizAvailable: Boolean)

        /**
         * Unlike the other launch methods, this one accepts a null training type.
         */
        fun openQuizOfTheDayPage(trainingType: TrainingType?)

        fun openSingleQuizPage(singleChapterWithQuiz: Category)

        fun openSingleCoursePage(singleChapterWithPost: Category)

        fun openDimensionTestPage(category: Category)

        /**
         * The intro post is optional and may be null.
         */
        fun openVideoRecorderPage(category: Category, introPost: Post?)

        fun launchTrainingQuizResultsPage(category: Category, trainingType: TrainingType)

        /**
         * Only the result category may be null here.
         */
        fun openDimensionTestResults(dimensionTestCategory: Category, dimensionTestResultCategory: Category?)

        fun openVideoRecorderResultPage(category: Category, videoRecorderCategory: Category)

        /**
         * Receives both the category and the item, so the view can use the item's extra state.
         */
        fun openDisciplinePage(category: Category, item: DisciplineListItem)

        fun displayNoContentError()

        fun launchExamWordingPage(category: Category, trainingType: TrainingType)

        fun launchCategoryDeeplink(category: Category)

        fun openDisciplineListPage(category: Category?)

        fun displayAdTop(adType: AdsType, nativeCustomFormatAd: NativeCustomFormatAd)

        fun displayAdCenter(nativeCustomFormatAd: NativeCustomFormatAd)

    }

    interface IPresenter : Mvp.IPresenter<IView> {

        /**
         * Loads a discipline list for a given parent category. The overload below takes a nullable
         * book identifier and a flag instead.
         */
        fun loadDisciplines(parentCategory: Category)

        fun loadTrainingDisciplines(trainingType: TrainingType, mainTab: Boolean)

        fun loadDisciplines(libraryBookId: String?, loadNomadPlusHome: Boolean)

        fun loadDataForCurrentLibraryBookHome()

        fun loadHomeNomadPlusDiscipline()

        fun onQuizOfTheDayButtonClicked()

        fun onItemClicked(item: DisciplineListItem)

        /**
         * The ad arguments of the visibility callbacks are nullable, unlike those of onAdClicked,
         * so the presenter must allow for a missing ad.
         */
        fun onAdTopVisible(adType: AdsType, nativeCustomFormatAd: NativeCustomFormatAd?)

        fun onAdAutoPromoVisible(nativeCustomFormatAd: NativeCustomFormatAd?)

        fun onAdClicked(adTypr: AdsType, nativeCustomFormatAd: NativeCustomFormatAd)

        /**
         * Takes no arguments, so any reload must rely on ad state the presenter already holds.
         */
        fun reloadAds()

    }

}
