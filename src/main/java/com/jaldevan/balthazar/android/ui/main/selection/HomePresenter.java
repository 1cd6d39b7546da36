/*
 * Connects home-screen events to tabs and analytics. When GetCategoryPresenter reports a loaded
 * category, it asks the view to build its tabs with coaching shown. It turns each selected page
 * type into an analytics page view and, for results and favorites, an app page-viewed event.
 */
package com.jaldevan.balthazar.android.ui.main.selection;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;
import com.jaldevan.balthazar.android.utils.AppEventsManager;

class HomePresenter extends GetCategoryPresenter<HomeMvp.IView> implements HomeMvp.IPresenter {

    private final IAnalyticsManager analyticsManager;
    private final LibraryBookManager libraryBookManager;
    private final AppEventsManager appEventsManager;

    HomePresenter(IContentDatasource contentDatasource, ILibraryBookContentDatasource libraryBookContentDatasource, IAnalyticsManager analyticsManager, LibraryBookManager libraryBookManager, AppEventsManager appEventsManager) {
        super(libraryBookContentDatasource, contentDatasource);
        this.analyticsManager = analyticsManager;
        this.libraryBookManager = libraryBookManager;
        this.appEventsManager = appEventsManager;
    }

    @Override
    protected void onCategoryLoaded(Category category) {
        // The loaded category is not inspected; any successful load leads to tab setup.
        loadCategoriesForResults();
    }

    private void loadCategoriesForResults() {
        // Passing true means the adapter always starts with the coaching page at position 0.
        view.setupTabs(true);
    }

    @Override
    public void onPageSelected(int pageTypeCode) {
        // Coaching sends only the analytics page; results and favorites also track a page-viewed
        // event named "result" or "favorite". Unknown codes do nothing.
        switch (pageTypeCode) {
            case HomePagerAdapter.COACH_FRAGMENT_TYPE:
                analyticsManager.sendPage(AnalyticsPage.COACHING);
                break;
            case HomePagerAdapter.RESULTS_FRAGMENT_TYPE:
                analyticsManager.sendPage(AnalyticsPage.RESULTS);
                appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("result", null));
                break;
            case HomePagerAdapter.FAVORITES_FRAGMENT_TYPE:
                analyticsManager.sendPage(AnalyticsPage.FAVORIS);
                appEventsManager.trackAppEvent(appEventsManager.createSimplePageViewedEvent("favorite", null));
                break;
        }
    }

}
