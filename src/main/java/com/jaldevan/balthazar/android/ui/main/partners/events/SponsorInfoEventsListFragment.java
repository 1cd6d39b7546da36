/*
 * Shows a sponsor's events as one list grouped by month, with the sponsor's logo row on top. The
 * sponsor id and the events arrive as fragment arguments, and onStart hands them to the presenter
 * through loadData. As the view, setContentList flattens the data into the adapter's mixed list of
 * a SponsorInfoWithMedias, month header strings and event items; displayContentList fades the list
 * in and hides the progress bar; displayEventPage opens an event. ModalPartnerEventsListFragment
 * shows the same list inside a modal dialog.
 */
package com.jaldevan.balthazar.android.ui.main.partners.events;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.events.Event;
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias;
import com.jaldevan.balthazar.android.ui.core.BaseMvpFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.ModalDialogFragment;
import com.jaldevan.balthazar.android.ui.core.views.errors.ErrorView;
import com.jaldevan.balthazar.android.ui.core.views.recyclerview.ListPaddingDecoration;
import com.jaldevan.balthazar.android.ui.main.events.details.EventActivity;
import com.jaldevan.balthazar.android.utils.WordUtils;
import com.jaldevan.fonctionpublique.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SponsorInfoEventsListFragment extends BaseMvpFragment<SponsorInfoEventsListMvp.IPresenter> implements SponsorInfoEventsListMvp.IView {

    /**
     * Same key strings as the activity's extras, used here for the fragment arguments.
     */
    private static final String SPONSOR_EXTRA_KEY = "sponsor_extra_key";
    private static final String EVENTS_EXTRA_KEY = "events_extra_key";

    @BindView(R.id.list_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.list_progressbar)
    View progressBar;
    @BindView(R.id.list_errorview)
    protected ErrorView errorView;

    /**
     * Set in onCreateView and released in onDestroyView, where unbinding sets the bound view
     * fields to null.
     */
    private Unbinder unbinder;
    private Snackbar snackbar;

    /**
     * Kept across view recreation, because setupRecyclerView creates it only once per fragment
     * instance.
     */
    private SponsorInfoEventsListAdapter adapter;

    public static SponsorInfoEventsListFragment newInstance(String sponsor,
                                                            ArrayList< Event> events) {
        Bundle args = new Bundle();
        SponsorInfoEventsListFragment fragment = new SponsorInfoEventsListFragment();

        args.putString(SPONSOR_EXTRA_KEY, sponsor);
        args.putParcelableArrayList(EVENTS_EXTRA_KEY, events);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment; data therefore
     * travels through the arguments set in newInstance.
     */
    public SponsorInfoEventsListFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, recyclerView and progressBar are null, which is why the animation listeners
        // check for null.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected SponsorInfoEventsListMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new SponsorInfoEventsListPresenter(DatasourceFactory.businessDataSource(context),
                DatasourceFactory.analyticsManager(context));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(com.jaldevan.balthazar.android.R.layout.fragment_simple_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView();

        getLifecycleActivity().setTitle(getString(com.jaldevan.balthazar.android.R.string.partnersOtherDomainsScreen_title));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so loadData is called again each time the fragment becomes visible.
        ArrayList< Event> events = getArguments().getParcelableArrayList(EVENTS_EXTRA_KEY);
        String sponsor = getArguments().getString(SPONSOR_EXTRA_KEY);

        presenter.loadData(
                sponsor,events);
    }



    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new SponsorInfoEventsListAdapter(presenter);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Each view creation brings a new RecyclerView, so one decoration is added per
        // RecyclerView.
        recyclerView.addItemDecoration(new ListPaddingDecoration(getContext(), 5, 5));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void displayErrorView() {

    }



    @Override
    public void displayContentList() {
        // Cancelling the animation and clearing its listener first stops a running fade-out from
        // hiding the list after it is shown.
        recyclerView.animate().setListener(null).cancel();

        if (recyclerView.getVisibility() != View.VISIBLE || recyclerView.getAlpha() < 1.0f) {
            // A hidden list starts fully transparent so that it fades in; a list that is visible
            // but partly faded resumes from its current alpha.
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setAlpha(0.0f);
                recyclerView.setVisibility(View.VISIBLE);
            }
            recyclerView.animate().alpha(1.0f).setListener(null);
        }

        hideProgressBar();

    }

    @Override
    public void setContentList(SponsorInfoWithMedias  sponsorInfosWithMedias,List<SponsorInfoEventListItem> eventInfos) {

        List<Object> listItems = new ArrayList<>();

        // The sponsor goes first, which places the logo row at the top.
        listItems.add(sponsorInfosWithMedias);

        // eventInfos must hold at least one item, since get(0) throws on an empty list; the first
        // event's month supplies both the first header and the first comparison date.
        DateTime previousDate = new DateTime(eventInfos.get(0).event().getDateStart());
        // The format flags drop the day and the year, leaving the month name, for example March.
        listItems.add( WordUtils.upperCaseFirstLetters(DateUtils.formatDateTime(getContext(), previousDate.getMillis(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_NO_YEAR)));

        for (SponsorInfoEventListItem eventInfo : eventInfos) {
            Event eventInfosItem = eventInfo.event();
            DateTime dateItem = new DateTime(eventInfosItem.getDateStart());

            // A header is added when the month or the year differs from the last header's date.
            // Example: events in March, March and April give sponsor, March, event, event, April,
            // event. Comparing the year as well keeps March of two different years apart.
            if (previousDate.getMonthOfYear()!=dateItem.getMonthOfYear() || previousDate.getYear()!=dateItem.getYear()) {
                listItems.add(WordUtils.capitalize(DateUtils.formatDateTime(getContext(), dateItem.getMillis(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_NO_YEAR)));
                // Only updated on a change, so it holds the date whose month the latest header
                // names.
                previousDate=dateItem;
            }

            listItems.add(eventInfo);
        }

        adapter.setItemList(listItems);
    }

    /**
     * Fades the list to transparent and then makes it INVISIBLE, checking for null because the
     * view may be unbound by then.
     */
    private void hideContentList() {
        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.animate().setListener(null).cancel();
            recyclerView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private void hideProgressBar() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.animate().setListener(null).cancel();
            // Fades out and then sets INVISIBLE; the null check covers a view unbound in
            // onDestroyView before the animation ends.
            progressBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void toggleLoading(boolean show) {
        // Switches visibility at once, without the fade that hideProgressBar uses.
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void displayEventPage(Event event) {
        // requireContext throws if the fragment is no longer attached.
        startActivity(EventActivity.getEventStartingIntent(requireContext(), event));
    }

    /**
     * Dialog wrapper that carries the same two arguments and shows a SponsorInfoEventsListFragment
     * inside itself through changeFragment.
     */
    public static class ModalPartnerEventsListFragment extends ModalDialogFragment {

        public static ModalPartnerEventsListFragment newInstance(String sponsor,
                                                                 ArrayList< Event> events) {
            Bundle args = new Bundle();
            ModalPartnerEventsListFragment fragment = new ModalPartnerEventsListFragment();

            args.putString(SPONSOR_EXTRA_KEY, sponsor);
            args.putParcelableArrayList(EVENTS_EXTRA_KEY, events);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on each resume, building a new list fragment from the stored arguments and
            // passing it with the tag "events" and the sponsor events title.
            if (getArguments() != null) {
                changeFragment(SponsorInfoEventsListFragment.newInstance(getArguments().getString(SPONSOR_EXTRA_KEY),
                         getArguments().getParcelableArrayList(EVENTS_EXTRA_KEY)),
                        "events",
                        getString(com.jaldevan.balthazar.android.R.string.sponsorEventsScreen_title));
            }
        }
    }



}
