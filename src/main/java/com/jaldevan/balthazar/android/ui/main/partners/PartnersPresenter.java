/*
 * Drives the partners screen. It sets the toolbar and tabs from a given category, and sends an
 * analytics page each time a tab is selected. The loading logic is inherited from
 * GetCategoryPresenter, but loadData here skips any fetch and hands the given category straight to
 * onCategoryLoaded. That runs synchronously, so the view must already be attached when loadData is
 * called.
 */
package com.jaldevan.balthazar.android.ui.main.partners;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsPage;
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;

@Deprecated
class PartnersPresenter extends GetCategoryPresenter<PartnersMvp.IView> implements PartnersMvp.IPresenter{

    private final IAnalyticsManager analyticsManager;
    private final ILoginDatasource loginDatasource;
    private final SharedPreferencesUtils sharedPreferenceManager;

    PartnersPresenter(IContentDatasource contentDataSource,
                      ILibraryBookContentDatasource lbContentDataSource,
                      IAnalyticsManager analyticsManager,
                      ILoginDatasource loginDatasource,
                      SharedPreferencesUtils sharedPreferenceManager) {
        // The parent keeps both content datasources. lbContentDataSource is then used below to
        // look up the agenda category.
        super(lbContentDataSource, contentDataSource);
        this.analyticsManager = analyticsManager;
        this.loginDatasource = loginDatasource;
        this.sharedPreferenceManager = sharedPreferenceManager;
    }

    @Override
    protected void onCategoryLoaded(Category category) {
        // A null category leaves the view untouched, so no toolbar is set and no tabs are built.
        if(category != null){
            view.setupToolbar(category.getTitle(), false);
            // Takes the first category whose content type is AGENDA, which may be null if there is
            // none, and passes it on unchanged.
            Category agendaCategory = lbContentDataSource.getFirstCategoryForContentType(ContentType.AGENDA);
            view.onCategoryLoaded(category, agendaCategory);
        }
    }

    @Override
    public void onPageSelected(int fragmentType) {
        // Each known fragment type sends one analytics page. Any other value sends nothing.
        switch (fragmentType){
            case PartnersPagerAdapter.AGENDA_FRAGMENT_TYPE:
                analyticsManager.sendPage(AnalyticsPage.EVENT_LIST);
                break;
            case PartnersPagerAdapter.SPONSORS_CONTACTED_LIST_FRAGMENT_TYPE:
                analyticsManager.sendPage(AnalyticsPage.PARTNERS_CONTACTED);
                break;
            case PartnersPagerAdapter.PARTNERS_STUDY_DOMAINS_FRAGMENT_TYPE:
                analyticsManager.sendPage(AnalyticsPage.PARTNERS_MY_SCHOOLS);
                break;
        }
    }

    @Override
    public void loadData(Category category) {
        // Uses the given category as if it had been loaded, without going through the inherited
        // data sources.
        onCategoryLoaded(category);
    }
}
