/*
 * Fragment that drives the Google Play Games screen: it switches between a sign-in group and a
 * signed-in group, runs the Google sign-in flow, fetches the current player's name and picture,
 * opens the leaderboards and achievements screens, and signs out from the options menu.
 * presenter.load() runs on every resume and after each sign-out. The presenter then reaches back
 * through the PlayGamesMvp.IView methods to show either state and to request player info. Two
 * fields hold the screen's state: isLogged controls the logout item and the toolbar padding, and
 * userIconUri caches whether player info has already been fetched.
 */
package com.jaldevan.balthazar.android.ui.main.games;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.analytics.FirebaseCrashlyticsTracker;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;
import com.jaldevan.balthazar.android.utils.UIUtils;

import timber.log.Timber;

public class PlayGamesFragment extends AbstractMainFragment<PlayGamesMvp.IPresenter> implements PlayGamesMvp.IView {

    /**
     * Request codes passed to startActivityForResult; onActivityResult only acts on
     * REQUEST_CODE_SIGN_IN, the other two just tag the leaderboard and achievements screens.
     */
    public static final int REQUEST_CODE_SIGN_IN = 15;
    public static final int REQUEST_CODE_ACHIEVEMENT_UI = 16;
    public static final int REQUEST_CODE_LEADERBOARD_UI = 17;

    /**
     * Bound by ButterKnife in onCreateView and nulled by unbind in onDestroyView, so these views
     * may only be touched while the fragment's view exists.
     */
    @BindView(R.id.signin_google_login_button) SignInButton btnSignin;
    @BindView(R.id.group_sign_in) ViewGroup groupSignIn;
    @BindView(R.id.group_logged) ViewGroup groupLogged;
    @BindView(R.id.btn_leaderboards) TextView btnLeaderBoards;
    @BindView(com.jaldevan.fonctionpublique.R.id.icon_user) ImageView iconUser;
    @BindView(com.jaldevan.fonctionpublique.R.id.txt_name) TextView txtName;
    @BindView(R.id.btn_achievements) View btnAchievements;

    private Unbinder unbinder;
    /**
     * A non-null value means player info was already fetched, so getPlayerInfo returns without a
     * request; sign-out resets it to null so the next sign-in loads it again.
     */
    private Uri userIconUri;
    /**
     * Mirrors which group is visible; onPrepareOptionsMenu reads it for the logout item and
     * adjustToolbar reads it for the title padding.
     */
    private boolean isLogged;

    public static PlayGamesFragment newInstance() {
        return new PlayGamesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_games, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound fields and click listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu are never invoked, so the
        // logout action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_play_games, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every other item is also reported as handled, because the method returns true for any
        // id.
        if (id == R.id.action_logout) {
            onSignoutClicked();
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // findItem returns null when the inflated menu has no such item, so the visibility change
        // is guarded.
        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        if (logoutItem != null) {
            logoutItem.setVisible(isLogged);
        }

        // Runs on each menu preparation, so every invalidateOptionsMenu issued by showAsLogged or
        // showAsNotLogged also recomputes the title padding.
        adjustToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs when returning from the sign-in, leaderboard or achievements activities,
        // so the screen state is refreshed after each of them.
        presenter.load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // unbind throws if called twice, so the reference is dropped once the bindings are
        // released.
        unbinder = null;
    }

    @Override
    protected PlayGamesMvp.IPresenter createPresenter() {
        // The presenter gets the Play Games manager and the analytics manager from the factory,
        // both built with this fragment's context.
        return new PlayGamesPresenter(DatasourceFactory.playGamesManager(getContext()), DatasourceFactory.analyticsManager(getContext()));
    }

    @Override
    public void showAsNotLogged() {
        groupLogged.setVisibility(View.GONE);
        groupSignIn.setVisibility(View.VISIBLE);

        // The flag is set before the menu is invalidated, so onPrepareOptionsMenu reads the new
        // state; when the fragment has no activity, the menu refresh is skipped.
        isLogged = false;

        if (getLifecycleActivity() != null) {
            getLifecycleActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void showAsLogged() {
        groupSignIn.setVisibility(View.GONE);
        groupLogged.setVisibility(View.VISIBLE);

        isLogged = true;

        if (getLifecycleActivity() != null) {
            getLifecycleActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void showPlayerInfo() {
        // This does nothing once userIconUri is set, so repeated calls from the presenter make no
        // new requests.
        getPlayerInfo();
    }

    @OnClick(R.id.signin_google_login_button)
    public void onClickLogin() {
        startSignInIntent();
    }

    //start the sign-in flow
    private void startSignInIntent() {
        try {
            // The sign-in uses the default games options, and onSignoutClicked uses the same
            // options to sign out.
            GoogleSignInClient signClient = GoogleSignIn.getClient(getContext(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            Intent intent = signClient.getSignInIntent();
            // The result comes back to onActivityResult under REQUEST_CODE_SIGN_IN.
            startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
        } catch (Exception ex) {
            Timber.e("Could not start sign-in intent", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if (result.isSuccess()) {
                    // The player info fetch starts before the presenter is notified; if there is
                    // no presenter, a successful sign-in is ignored.
                    if (presenter != null) {
                        getPlayerInfo();
                        presenter.onUserLogged();
                        FirebaseCrashlyticsTracker.log("PlayGamesFragment : signed in");
                    }
                }
                else {
                    // An empty or null status message falls back to the generic web service error
                    // text; the dialog receives the title, that generic text and the message.
                    String message = result.getStatus().getStatusMessage();
                    if (message == null || message.isEmpty()) {
                        message = getString(R.string.common_webserviceError_text);
                    }
                    
                    Timber.e("Sign-in failed with error" + message);
                    SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(R.string.common_errorView_title_text), getString(R.string.common_webserviceError_text), message);
                    dialog.show(getChildFragmentManager(), "SimpleDialogFragment");
                }
            }
            catch (Exception ex) {
                Timber.e("Error after signed in", ex);
            }
        }
    }

    /**
     * Fetches the display name and the hi-res image without blocking and fills txtName and
     * iconUser when the task completes. If the last signed-in account lacks the games lite scope,
     * it signs out instead, and the sign-out then reloads the presenter. Any exception thrown
     * while setting up the request is logged and swallowed.
     */
    public void getPlayerInfo() {
        if (userIconUri == null) {
            try {
                final GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
                if (GoogleSignIn.hasPermissions(signedInAccount, Games.SCOPE_GAMES_LITE)) {
                    PlayersClient playersClient = Games.getPlayersClient(getContext(), signedInAccount);
                    playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(Task<Player> task) {
                            String displayName = null;
                            // The callback can arrive after the fragment is detached or its view is
                            // destroyed. Without a context or a view, ImageManager and the views
                            // must not be touched.
                            if (getContext() == null || getView() == null) {
                                return;
                            }

                            // The URI is cached before the image is loaded, so later calls skip
                            // the fetch even if the image fails to load.
                            if (task.isSuccessful() && task.getResult() != null) {
                                Player player = task.getResult();
                                displayName = player.getDisplayName();
                                userIconUri = player.getHiResImageUri();
                                
                                ImageManager im = ImageManager.create(getContext());
                                im.loadImage(iconUser, userIconUri);
                            }
                            else {
                                Exception ex = task.getException();
                                Timber.e("Failed retrieving player info :" + (ex != null ? ex.getMessage() : "?"));
                            }

                            // When the fetch fails, the previous name stays on screen.
                            if (displayName != null) {
                                txtName.setText(displayName);
                            }
                        }
                    });
                }
                else {
                    //Not permission - sign-out !
                    onSignoutClicked();
                }
            }
            catch (Exception ex) {
                Timber.e("Could not get player info", ex);
            }
        }
    }

    @OnClick(R.id.btn_leaderboards)
    public void onClickLeaderBoard() {
        startLeaderBoardIntent();
    }

    //start activity to show leader board
    private void startLeaderBoardIntent() {
        // The leaderboards open only when the last signed-in account has the games lite scope;
        // otherwise the click does nothing, and only a success callback is attached.
        try {
            final GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
            if (GoogleSignIn.hasPermissions(signedInAccount, Games.SCOPE_GAMES_LITE)) {
                LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(getContext(), signedInAccount);

                leaderboardsClient.getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                try {
                                    // Launched for a result under its own request code, which
                                    // onActivityResult does not handle; onResume reloads the
                                    // presenter on return.
                                    startActivityForResult(intent, REQUEST_CODE_LEADERBOARD_UI);
                                }
                                catch (Exception ex) {
                                    Timber.e("Could not start leaderboard activity!");
                                }
                            }
                        });
            }
        }
        catch (Exception ex) {
            Timber.e("Could not start leaderboard", ex);
        }
    }

    @OnClick(R.id.btn_achievements)
    public void onClickAchievements() {
        startAchievementsIntent();
    }

    //start activity to show achievements
    private void startAchievementsIntent() {
        // Same pattern as the leaderboards: the achievements screen opens only if the last
        // signed-in account has the games lite scope, and only its success callback is attached.
        try {
            final GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
            if (GoogleSignIn.hasPermissions(signedInAccount, Games.SCOPE_GAMES_LITE)) {
                AchievementsClient achievementsClient = Games.getAchievementsClient(getContext(), signedInAccount);

                achievementsClient.getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                try {
                                    startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENT_UI);
                                }
                                catch (Exception ex) {
                                    Timber.e("Could not start achievments activity!");
                                }
                            }
                        });
            }
        }
        catch (Exception ex) {
            Timber.e("Could not start achievements intent", ex);
        }
    }

    /**
     * Signs out with the same default games options used to sign in. When the sign-out completes,
     * it clears the cached icon URI and reloads the presenter, so the screen can switch back to
     * the sign-in state.
     */
    private void onSignoutClicked() {
        try {
            GoogleSignIn.getClient(getContext(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (presenter != null) {
                                // The cache is reset only when a presenter exists; with no
                                // presenter, the old URI stays and a later getPlayerInfo would
                                // skip the fetch.
                                userIconUri = null;
                                presenter.load();
                            }
                            // This is logged whether or not the sign-out task succeeded.
                            FirebaseCrashlyticsTracker.log("PlayGamesFragment : signed out");
                        }
                    });
        }
        catch (Exception ex) {
            Timber.e("Could not sign-out", ex);
        }
    }

    private void adjustToolbar() {
        try {
            //tweak _width, according to toolbar menu actions offset
            int padding = isLogged ? UIUtils.dpToPx(getContext(), 32) : UIUtils.dpToPx(getContext(), 64);

            //center the title
            View toolbarTitleView = getLifecycleActivity().findViewById(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title);
            toolbarTitleView.setPadding(0, 0, padding, 0);
        }
        catch (Exception ex) {
            Timber.e("Failed adjusting toolbar ", ex);
        }
    }
}
