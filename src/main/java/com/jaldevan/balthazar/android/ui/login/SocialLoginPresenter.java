/*
 * Runs Google sign-in for the login screens. The constructor builds a GoogleApiClient bound to the
 * activity's lifecycle. A button click signs out any current Google session, then asks the view to
 * launch the sign-in UI. The activity result is turned into an ID token and passed to the login
 * datasource, while failures show displayGoogleLoginError on the view.
 */
package com.jaldevan.balthazar.android.ui.login;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource;
import com.jaldevan.balthazar.android.core.games.PlayGamesManager;
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter;

import timber.log.Timber;

public class SocialLoginPresenter extends BasePresenter<SocialLoginMvp.IView> implements SocialLoginMvp.IPresenter {

	/**
	 * Request code meant for the sign-in activity result. Nothing here checks it, so the caller
	 * must match it before calling dispatchGoogleActivityResult.
	 */
	public static final int GOOGLE_SIGN_IN_RESULT_CODE = 501;

	private final ILoginDatasource datasource;
	/**
	 * Stays null when initGoogle fails, which onGoogleLoginButtonClicked checks.
	 */
	private GoogleApiClient googleApiClient;



	public SocialLoginPresenter(FragmentActivity activity, ILoginDatasource datasource) {

		this.datasource = datasource;

		// Runs in the constructor, so its error branch reports to the view only if one is already
		// set.
		initGoogle(activity);
	}

	/* START SOCIAL LOGIN MVP IPRESENTER IMPL */

	@Override
	public void onGoogleLoginButtonClicked() {

		if (googleApiClient == null) {
			view.displayGoogleLoginError();
			return;
		}

		//log out first
		logoutFromGoogle();

		// Signing out first clears the remembered account, so sign-in asks the user to choose an
		// account again. The result comes back through dispatchGoogleActivityResult.
		view.launchGoogleLogin(googleApiClient);
	}


	@Override
	public void dispatchGoogleActivityResult(Intent data) {

		// A null result is treated as a failure by handleGoogleSignInResult.
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		handleGoogleSignInResult(result);
	}

	@Override
	public void logoutFromSocialSdks() {
		logoutFromGoogle();
	}

	/* END SOCIAL LOGIN MVP IPRESENTER IMPL */

	/* START PRIVATE */

	private void initGoogle(FragmentActivity activity) {

		try {

			// Requesting an ID token for the web client id makes a successful result carry the
			// token that is sent to loginWithGoogle.
			final GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(activity.getString(R.string.default_web_client_id))
					.requestEmail();

			// The Games scope is asked for only when Play Games is available, so its consent comes
			// in the same sign-in.
			if (PlayGamesManager.isPlayGamesAvailable(activity)) {
				gsoBuilder.requestScopes(Games.SCOPE_GAMES_LITE);
			}

			GoogleSignInOptions gso = gsoBuilder.build();

			// enableAutoManage ties connect and disconnect to the activity's lifecycle. Any
			// exception while building the client is caught below.
			googleApiClient = new GoogleApiClient.Builder(activity)
					.enableAutoManage(activity, new BalthazarGoogleConnectionFailedListener())
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.build();
		} catch (Exception e) {
			Timber.d("Could not init google sign-in");
			if (view != null) {
				view.displayGoogleLoginError();
			}
		}
	}

	private void handleGoogleSignInResult(GoogleSignInResult result) {

		if (result != null && result.isSuccess() && result.getSignInAccount() != null) {

			final String idToken = result.getSignInAccount().getIdToken();
			Timber.d("handleGoogleSignInResult: SUCCESS");

			if (view != null) {
				view.displayLoginProgressBar();
			}

			// The login outcome is not awaited or handled in this method.
			datasource.loginWithGoogle(idToken);

		} else {

			if (result != null) {
				Timber.d("handleGoogleSignInResult: FAILURE - %s", result.getStatus());
			}

			//could not get access token from google
			if (view != null) {
				view.displayGoogleLoginError();
			}
		}
	}

	private void logoutFromGoogle() {

		// A client that is not yet connected skips sign-out silently.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(googleApiClient);
		}
	}

	/* END PRIVATE */

	/* START CLASSES */

	//ignores connection failures
	private static class BalthazarGoogleConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
		}
	}

	/* END CLASSES */
}
