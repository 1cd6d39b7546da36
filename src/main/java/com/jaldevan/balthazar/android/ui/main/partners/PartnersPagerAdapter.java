/*
 * Supplies the partners tab fragments and their titles to a ViewPager. Each page index is mapped
 * to one of three fragment types, which are also passed to the presenter for analytics. The page
 * count depends on the lead-generation flavor, so the contacted-sponsors tab appears only when
 * leads can be generated.
 */
package com.jaldevan.balthazar.android.ui.main.partners;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.main.events.agenda.EventsAgendaFragment;
import com.jaldevan.balthazar.android.ui.main.partners.list.contacted.SponsorsContactedFragment;
import com.jaldevan.balthazar.android.ui.main.partners.myfuture.MyFutureFragment;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

@Deprecated
class PartnersPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Application context, kept so that getPageTitle can resolve strings without holding a
     * reference to the activity.
     */
    private Context context;

    /**
     * Fragment types, passed to the presenter's onPageSelected. Indices 0, 1 and 2 map to these
     * values in order.
     */
    static final int PARTNERS_STUDY_DOMAINS_FRAGMENT_TYPE = 0;
    static final int AGENDA_FRAGMENT_TYPE = 1;
    static final int SPONSORS_CONTACTED_LIST_FRAGMENT_TYPE = 2;

    /**
     * Neither category parameter is stored or used by this adapter.
     */
    public PartnersPagerAdapter(FragmentManager fm, Context context, Category studyDomainsCategory, Category agendaCategory) {
        super(fm);
        // Converting to the application context means this adapter, which may outlive a view,
        // never keeps the host activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        int fragmentType = getItemType(i);
        switch (fragmentType){
            case AGENDA_FRAGMENT_TYPE:
                fragment = EventsAgendaFragment.Companion.newInstance();
                break;
            case SPONSORS_CONTACTED_LIST_FRAGMENT_TYPE:
                fragment = SponsorsContactedFragment.Companion.newInstance();
                break;
            case PARTNERS_STUDY_DOMAINS_FRAGMENT_TYPE:
            default:
                // The my-schools tab is always built with a new empty Category, not with the
                // category given to the constructor.
                fragment = MyFutureFragment.Companion.newInstance(new Category());
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Returns 3 when leads can be generated and 2 otherwise, which drops the index-2
        // contacted-sponsors tab.
        return FlavorUtils.canGenerateLeads() ? 3 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0, 1 or 2 gets an empty title.
        String pageTitle = "";
        switch (position){
            case 1:
                pageTitle = context.getString(R.string.partnersScreen_tab_events_title);
                break;
            case 2:
                pageTitle = context.getString(R.string.partnersScreen_tab_requests_title);
                break;
            case 0:
                pageTitle = context.getString(R.string.alias_partnersScreen_tab_myschools_title);
                break;
        }
        return pageTitle;
    }

    int getItemType(int i){
        int type;
        switch (i){
            case 1:
                type = AGENDA_FRAGMENT_TYPE;
                break;
            case 2:
                type = SPONSORS_CONTACTED_LIST_FRAGMENT_TYPE;
                break;
            case 0:
            // An index outside 0 to 2, such as 5, falls back to the my-schools type.
            default:
                type = PARTNERS_STUDY_DOMAINS_FRAGMENT_TYPE;
                break;
        }
        return type;
    }
}
