/*
 * Loads a category's subcategories and keeps only those whose content type is ANNALS, EXAM or
 * TESTING for the training pager. The inherited GetCategoryPresenter loading hands the loaded
 * category to onCategoryLoaded, which fetches its children from the library book datasource. The
 * filtered list then sets the toolbar title and is passed to the view's displayTrainingCategories.
 */
package com.jaldevan.balthazar.android.ui.main.training;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;

import java.util.EnumSet;
import java.util.List;

class TrainingPresenter extends GetCategoryPresenter<TrainingMvp.IView> implements TrainingMvp.IPresenter {

    private final IAnalyticsManager analyticsManager;
    private final SharedPreferencesUtils sharedPreferencesUtils;

    TrainingPresenter(@NonNull IContentDatasource contentDatasource, @NonNull ILibraryBookContentDatasource libraryBookContentDatasource,
                      @NonNull IAnalyticsManager analyticsManager, @NonNull SharedPreferencesUtils sharedPreferencesUtils) {
        // The parent constructor takes the two datasources in the reverse order of this
        // constructor's parameters.
        super(libraryBookContentDatasource, contentDatasource);
        this.analyticsManager = analyticsManager;
        this.sharedPreferencesUtils = sharedPreferencesUtils;
    }

    @Override
    protected void onCategoryLoaded(@Nullable Category category) {
        // A null category stops here, so the view receives no categories and no toolbar setup.
        if (category != null) {
            onGetCategoryChildrenCompleted(lbContentDataSource.getCategorySubcategories(category));
        }
    }

    private void onGetCategoryChildrenCompleted(@Nullable List<Category> items) {
        if (items != null) {
            EnumSet<ContentType> allowedTypes = EnumSet.of(
                    ContentType.ANNALS,
                    ContentType.EXAM,
                    ContentType.TESTING
            );
            // Removes disallowed entries in place; after each removal i steps back so that the
            // item shifted into slot i is checked too. Example: [ANNALS, other, EXAM] removes
            // index 1, i goes back to 0, then EXAM, now at index 1, is kept, giving [ANNALS,
            // EXAM].
            for (int i = 0; i < items.size(); i++) {
                Category category = items.get(i);
                if (allowedTypes.contains(category.getContentType())) continue;
                items.remove(i);
                i--;
            }
            // A single remaining page puts its own title in the toolbar; zero or several pages use
            // the parent category's title.
            if (items.size() == 1) {
                Category onlyChild = items.get(0);
                view.setupToolbar(onlyChild.getTitle(), false, null);
            } else {
                view.setupToolbar(parentCategory.getTitle(), false);
            }
            view.displayTrainingCategories(items);
        }
    }

    @Override
    public void onPageSelected(Category category) {

    }
}
