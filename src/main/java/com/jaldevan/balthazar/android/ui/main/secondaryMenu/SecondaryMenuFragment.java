/*
 * Shows one category's children as a vertical list and turns presenter callbacks into navigation
 * and dialogs. newInstance stores the Category in the arguments, and onCreate reads it back.
 * onCreateView binds the RecyclerView, and onViewCreated builds the adapter before asking the
 * presenter to load the category by id. The presenter answers through setCategoryList, which
 * appends the enabled action entries. Row clicks go to the presenter, which calls back into the
 * open and show methods here. The reset and sync confirmation dialogs report back through
 * SimpleDialogFragmentListener, keyed by request code.
 */
package com.jaldevan.balthazar.android.ui.main.secondaryMenu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.ui.core.SharingType;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragmentListener;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.ui.main.IMainActivity;
import com.jaldevan.balthazar.android.ui.main.MainActivity;
import com.jaldevan.balthazar.android.ui.main.about.AboutActivity;
import com.jaldevan.balthazar.android.ui.main.games.PlayGamesActivity;
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusVoucherDialogActivity;
import com.jaldevan.balthazar.android.utils.AppEventsManager;

import java.util.List;

/**
 * Displays the secondary menu of a category.
 */
@Deprecated
public class SecondaryMenuFragment extends AbstractMainFragment<SecondaryMenuMvp.IPresenter>implements SecondaryMenuMvp.IView, SimpleDialogFragmentListener {

    /**
     * Ids of the action entries that setCategoryList appends. The presenter compares a clicked
     * category's id against these case-insensitively to pick the action.
     */
    public static final String CATEGORY_RESET = "RESET";
    /**
     * Arguments key under which newInstance stores the Category and onCreate reads it back.
     */
    private static final String CATEGORY_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.main.secondaryMenu.SecondaryMenuFragment.category";

    static final String CATEGORY_SYNC_CONTENT = "CATEGORY_SYNC_CONTENT";
    static final String CATEGORY_NOMAD_PLUS_VOUCHER = "CATEGORY_NOMAD_PLUS_VOUCHER";

    /**
     * Each code is passed both to the dialog and as the target request code.
     * onPositiveButtonClicked uses the code to tell a reset confirmation from a sync confirmation.
     */
    private static final int RESET_REQUEST_CODE = 300;
    private static final int SYNC_CONTENT_REQUEST_CODE = 301;

    @BindView(R.id.secondary_menu_category_list_recyclerview) RecyclerView recyclerView;

    private SecondaryMenuAdapter adapter;
    private Category category;
    private Unbinder unbinder;

    public SecondaryMenuFragment() {
        super();
    }

    /**
     * The category goes into the arguments Bundle as a Parcelable, so it is restored with the
     * fragment when Android recreates it.
     */
    public static SecondaryMenuFragment newInstance(Category category) {

        Bundle args = new Bundle();
        args.putParcelable(CATEGORY_EXTRA_KEY, category);

        SecondaryMenuFragment fragment = new SecondaryMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating the fragment without the category key throws. A key that is present but holds
        // null leaves category null, and onViewCreated then skips loading.
        Bundle arguments = getArguments();
        if(arguments != null && arguments.containsKey(CATEGORY_EXTRA_KEY)) {
            category = arguments.getParcelable(CATEGORY_EXTRA_KEY);
        }
        else {
            throw new IllegalArgumentException("Fragment must be created with a category id.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound view fields, and a second unbind on the same binding throws.
        // Nulling the field depends on onCreateView having set it for each view.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    protected SecondaryMenuMvp.IPresenter createPresenter() {
        Context context = getContext();
        return new SecondaryMenuPresenter(DatasourceFactory.contentDatasource(context),
                                          DatasourceFactory.libraryBookContentDatasource(context),
                                          DatasourceFactory.contentProgressionManager(context),
                                          DatasourceFactory.analyticsManager(context),
                                          DatasourceFactory.loginDatasource(context),
                                          DatasourceFactory.playGamesManager(context),
                                          DatasourceFactory.getUserSessionManager(context),
                                          getResources().getBoolean(R.bool.isRankingEnabled),
                DatasourceFactory.nomadPlusManager(context)
                                         );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secondary_menu, container, false);
        // Binding assigns recyclerView, which setupRecyclerView in onViewCreated needs.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter delivers results through setCategoryList, which writes into the adapter.
        // The adapter must therefore exist before the load is requested.
        setupRecyclerView();

        // With a null category or null id, nothing is loaded and the list stays empty.
        if(category != null && category.id() != null) {
            presenter.loadCategory(category.id());
        }
    }

    @Override
    protected boolean displaySearchIcon() {
        return false;
    }

    @Override
    public void setupToolbar(String title, boolean displayBackIcon) {
        // The title passed in is ignored, and the toolbar always shows this fragment's own
        // category title.
        super.setupToolbar(category.getTitle(), displayBackIcon);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is told to hide the search icon, because displaySearchIcon returns false here.
        // The More icon follows the base class's displayMoreIcon.
        if (activityListener != null) {
            activityListener.setupSearchIcon(displaySearchIcon());
            activityListener.setupMoreMenuIcon(displayMoreIcon());
        }
    }

    private void setupRecyclerView() {
        adapter = new SecondaryMenuAdapter(presenter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setCategoryList(List<CategoryWithIcon> categories, boolean canDisplayPlayGamesCategory, boolean canDisplayResetAction, boolean displaySyncContentAction,boolean displayNomadPlusVoucher) {

        if(canDisplayResetAction) {
            categories.add(new CategoryWithIcon(new Category(CATEGORY_RESET, getString(R.string.common_reset), ContentType.SECONDARY_MENU), null));
        }

        if(canDisplayPlayGamesCategory) {
            // The literal "PLAY_GAMES" id is the one onCategoryClicked in the presenter matches to
            // open the games page.
            categories.add(new CategoryWithIcon(new Category("PLAY_GAMES", getString(R.string.menuScreen_gameCell_title_android), ContentType.SECONDARY_MENU), null));
        }

        if(displaySyncContentAction) {
            categories.add(new CategoryWithIcon(new Category(CATEGORY_SYNC_CONTENT, getString(R.string.menuScreen_resync_title), ContentType.SECONDARY_MENU), null));
        }

        if(displayNomadPlusVoucher){
            categories.add(new CategoryWithIcon(new Category(CATEGORY_NOMAD_PLUS_VOUCHER, getString(R.string.menuScreen_nomadplus_voucher), ContentType.SECONDARY_MENU), null));
        }

        // The adapter receives the same list instance after the additions.
        adapter.setItemList(categories);
    }

    @Override
    public void openPlayGamesPage() {
        Intent startingIntent = PlayGamesActivity.getStartingIntent(getContext());
        startActivity(startingIntent);
    }

    @Override
    public void showResetProgressionsConfirmationDialog() {
        // Passes null for the title and for the negative label. Setting this fragment as target
        // routes the button callbacks to onPositiveButtonClicked with RESET_REQUEST_CODE.
        SimpleDialogFragment simpleDialogFragment =
                SimpleDialogFragment.newInstance(null,
                                                                                getString(R.string.menuScreen_reset_popup_message_text),
                                                                                getString(R.string.common_reset),null, RESET_REQUEST_CODE);
        simpleDialogFragment.setTargetFragment(this, RESET_REQUEST_CODE);
        simpleDialogFragment.show(getFragmentManager(), "SimpleDialogFragment");
    }

    @Override
    public void showSyncContentConfirmDialog() {

        // The sync confirmation reuses the profile-edit warning strings for its title, message and
        // both buttons.
        SimpleDialogFragment syncDialog = SimpleDialogFragment.newInstance(getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_title),
                                                                              getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_message),
                                                                              getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_validate_button),
                                                                              getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_cancel_button),
                                                                              SYNC_CONTENT_REQUEST_CODE);
        syncDialog.setTargetFragment(this, SYNC_CONTENT_REQUEST_CODE);
        syncDialog.show(getFragmentManager(), "SimpleDialogFragment");
    }

    @Override
    public void launchMainScreen() {
        // Reached after the presenter invalidates the first synchronization, so the home screen
        // starts a new navigation.
        Intent mainScreenIntent = MainActivity.getHomeStartingIntentAsNewNavigation(getContext());
        startActivity(mainScreenIntent);
    }

    @Override
    public void openAboutPage(Category category) {
        // The clicked ABOUT category is handed to AboutActivity's starting intent.
        startActivity(AboutActivity.Companion.getStartingIntent(requireContext(),category));
    }

    @Override
    public void openNomadPlusVoucherPager(){
        Intent intent =  NomadPlusVoucherDialogActivity.Companion.getStartingIntent(requireContext());
        startActivity(intent);
    }

    @Override
    public void replaceMenuContentFragment(AbstractMainFragment fragment) {
        // Replacement happens only when the host activity implements IMainActivity. Otherwise the
        // request is dropped silently.
        FragmentActivity fragmentActivity = getLifecycleActivity();
        if(fragmentActivity instanceof IMainActivity) {
            ((IMainActivity)fragmentActivity).replaceContentFragment(fragment, true);
        }
    }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, Integer requestCode) {
        //Nothing to do
    }

    @Override
    public void onPositiveButtonClicked(DialogInterface dialog, Integer requestCode) {
        // Dispatches on the request code set when the dialog was shown. Any other code is ignored.
        if(RESET_REQUEST_CODE == requestCode) {
            presenter.resetProgressions();
        }
        else if(SYNC_CONTENT_REQUEST_CODE == requestCode) {
            presenter.onConfimSyncContent();
        }
    }

    @Override
    public void displayShareApplicationDialog() {
        // The share text is the application label read from the package manager. After the share
        // dialog is shown, an application-share event is tracked. Without a host activity, nothing
        // happens.
        if(getLifecycleActivity() != null) {
            CharSequence appName = getLifecycleActivity().getPackageManager().getApplicationLabel(getLifecycleActivity().getApplicationInfo());
            displayShareDialog(SharingType.APPLICATION, null, appName.toString());

            AppEventsManager appEventsManager = DatasourceFactory.appEventsManager(getContext());
            appEventsManager.trackAppEvent(appEventsManager.createShareAppEvent(null, SharingType.APPLICATION, null, null));
        }
    }
}
