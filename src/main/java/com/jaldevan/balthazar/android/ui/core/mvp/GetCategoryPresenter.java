package com.jaldevan.balthazar.android.ui.core.mvp;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.model.content.Category;

/**
 * Presenter that loads a category from the library book content and keeps it as parentCategory.
 */
public abstract class GetCategoryPresenter<T extends Mvp.IView> extends BasePresenter<T> implements GetCategoryMvp.IPresenter<T> {

    protected final ILibraryBookContentDatasource lbContentDataSource;
    protected final IContentDatasource contentDatasource;
    /**
     * Set before onCategoryLoaded runs, so subclasses can read it there.
     */
    protected Category parentCategory;

    protected GetCategoryPresenter(ILibraryBookContentDatasource lbContentDataSource, IContentDatasource contentDatasource) {
        this.lbContentDataSource = lbContentDataSource;
        this.contentDatasource = contentDatasource;
    }

    @Override
    public void loadCategory(String categoryId) {
        // The lookup runs on the calling thread, and its result goes straight to onCategoryLoaded.
        parentCategory = categoryId != null ? lbContentDataSource.getCategory(categoryId) : null;
        onCategoryLoaded(parentCategory);
    }

    @Override
    public void onCategoryReady(Category category) {
        parentCategory = category;
        onCategoryLoaded(category);
    }

    /**
     * Called with the loaded category, null when the id is null or unknown.
     */
    protected abstract void onCategoryLoaded(Category category);
}
