/*
 * Hosts every login, signup and profiling screen in one fragment container, picking the first
 * screen from an int extra set by the static intent factories. The activity owns the toolbar and
 * the validate button. The current fragment, when it is a LoginFragment, receives validate clicks
 * and gets the first chance to handle back and up navigation. Fragments drive the activity through
 * LoginFragmentActivityInterface to swap themselves, set the title and show or hide the button and
 * its progress.
 */
package com.jaldevan.balthazar.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.simplepass.loadingbutton.presentation.State;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.user.MemberAccessType;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.views.CustomCircularProgressButton;
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager;
import com.jaldevan.balthazar.android.ui.debug.DebugOptionsActivity;
import com.jaldevan.balthazar.android.ui.login.profiling.ProfilingFragment;
import com.jaldevan.balthazar.android.ui.login.signin.SigninFragment;
import com.jaldevan.balthazar.android.ui.login.signup.SignupFragment;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

public class LoginActivity extends BaseMvpActivity<LoginMvp.IPresenter> implements LoginMvp.IView, LoginFragmentActivityInterface {

	/**
	 * Values stored under FRAGMENT_TYPE_EXTRA_KEY. onCreate maps each one to the first fragment
	 * shown, and a missing extra or any unlisted value falls back to sign-in.
	 */
	public final static int PROFILING_FRAGMENT = 2;
	private final static int SIGNIN_FRAGMENT = 0;
	private final static int SIGNUP_CHOICE_FRAGMENT = 1;
	private final static int EDIT_PROFILING_FRAGMENT = 3;
	private final static int PROFILING_FRAGMENT_AFTER_SIGNUP = 4;
	private final static int REFRESH_PROFILING_ALL_STEPS_FRAGMENT = 5;

	public final static String FRAGMENT_TYPE_EXTRA_KEY = "com.jaldevan.balthazar.android.ui.login.LoginActivity.FragmentType";
	/**
	 * Carries a MemberAccessType as a Serializable extra, read only when the signup fragment is
	 * the first screen.
	 */
	public static final String EXTRA_ACCESS_TYPE = "accessType";

	/**
	 * Typed as TextView. The progress features work only when the inflated view is a
	 * CustomCircularProgressButton, which is why each use checks with instanceof.
	 */
	@BindView(R.id.login_validate_button) TextView validateButton;
	@BindView(R.id.login_toolbar) Toolbar toolbar;
	/**
	 * This id comes from the com.jaldevan.fonctionpublique R class, not the app's own R like the
	 * other bindings.
	 */
	@BindView(com.jaldevan.fonctionpublique.R.id.activity_toolbar_title) TextView toolbarTitleTextView;
	@BindView(R.id.login_appbar) View appBar;

	/**
	 * Assigned only on a fresh start in onCreate. After recreation from saved state it keeps its
	 * default 0, which equals SIGNIN_FRAGMENT.
	 */
	private int fragmentType;

	/* START ACTIVITY IMPL */

	public static Intent getSigninStartingIntent(Context context) {
		// Sign-in is also the default when the extra is absent, so this only makes the choice
		// explicit.
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(FRAGMENT_TYPE_EXTRA_KEY, SIGNIN_FRAGMENT);
		return intent;
	}

	public static Intent getSignupStartingIntent(Context context) {
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(FRAGMENT_TYPE_EXTRA_KEY, SIGNUP_CHOICE_FRAGMENT);
		return intent;
	}

	public static Intent getSignupStartingIntentForAccessType(Context context, MemberAccessType accessType) {
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(FRAGMENT_TYPE_EXTRA_KEY, SIGNUP_CHOICE_FRAGMENT);
		// getSignupStartingIntent leaves this extra absent, so SignupFragment.newInstance gets
		// null there; this variant passes the access type through.
		intent.putExtra(EXTRA_ACCESS_TYPE, accessType);
		return intent;
	}

	public static Intent getProfilingStartingIntent(Context context) {
		// The target activity and extras of this intent are decided by FlavorUtils, not here.
		return FlavorUtils.getProfilingStartingIntent(context);
	}

	public static Intent getFirstProfilingStartingIntent(Context context) {
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(FRAGMENT_TYPE_EXTRA_KEY, PROFILING_FRAGMENT_AFTER_SIGNUP);
		return intent;
	}

	public static Intent getEditProfilingStartingIntent(Context context) {
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(FRAGMENT_TYPE_EXTRA_KEY, EDIT_PROFILING_FRAGMENT);
		return intent;
	}

	public static Intent getForceRefreshProfilingStartingIntent(Context context) {
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(FRAGMENT_TYPE_EXTRA_KEY, REFRESH_PROFILING_ALL_STEPS_FRAGMENT);
		return intent;
	}

	/* END START ACTIVITY IMPL */

	/* START LIFECYCLE */

	@Override
	protected LoginMvp.IPresenter createPresenter() {
		return new LoginPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Binding must follow setContentView so the views exist. initToolbar and
		// replaceContainerFragment below both use the bound fields.
		ButterKnife.bind(this);

		// On recreation the FragmentManager restores the previous fragment, so a second replace
		// here would discard it.
		if (savedInstanceState == null) {
			// fragmentType is set before replaceContainerFragment, which reads it to decide
			// whether to show the validate button.
			this.fragmentType = getIntent().getIntExtra(FRAGMENT_TYPE_EXTRA_KEY, SIGNIN_FRAGMENT);
			// For example, extra 3 gives ProfilingFragment.newInstance(true), extra 1 gives
			// SignupFragment, and 0 or any value outside 1 to 5 gives SigninFragment. The first
			// screen is neither animated nor put on the back stack.
			replaceContainerFragment(
					fragmentType == SIGNUP_CHOICE_FRAGMENT ? SignupFragment.newInstance(getIntent().getSerializableExtra(EXTRA_ACCESS_TYPE)) :
							fragmentType == PROFILING_FRAGMENT ? ProfilingFragment.newInstance() :
									fragmentType == REFRESH_PROFILING_ALL_STEPS_FRAGMENT ? ProfilingFragment.newInstanceForRefreshAll() :
											fragmentType == EDIT_PROFILING_FRAGMENT ? ProfilingFragment.newInstance(true) :
													fragmentType == PROFILING_FRAGMENT_AFTER_SIGNUP ? ProfilingFragment.newInstanceFirstTime() : SigninFragment.newInstance(),
					false, false);
		}

		initToolbar();
	}

	@Override
	public void onBackPressed() {

		// Only when the fragment returns false does the default handling pop the back stack or
		// finish the activity.
		boolean backHandledByFragment = handleBackInFragment();

		if (!backHandledByFragment) {
			super.onBackPressed();
		}

		//reset progress button state
		if ((validateButton instanceof CustomCircularProgressButton) && State.BEFORE_DRAW != ((CustomCircularProgressButton) validateButton).getState()) {
			((CustomCircularProgressButton) validateButton).resetState();
		}
	}

	@Override
	protected boolean isConnectedActivity() {
		return false;
	}

	/* END LIFECYCLE */

	/* START OPTIONS MENU IMPL */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The settings entry exists only when debug mode is allowed. Returning true still shows
		// the menu, which is then empty.
		if (DebugModeManager.Companion.getInstance(this).isDebugModeAllowed()) {
			getMenuInflater().inflate(R.menu.menu_settings, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			DebugOptionsActivity.Companion.start(this);
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	/* END OPTIONS MENU IMPL */

	/* START UI */

	private void initToolbar() {
		// setSupportActionBar must come first; getSupportActionBar returns null until an action
		// bar is set.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The built-in title is hidden because setActivityTitle writes to toolbarTitleTextView
		// instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Replaces the default up behaviour so fragments can intercept it, as they can with back.
		toolbar.setNavigationOnClickListener(v -> onUpNavigationClicked());
	}

	@OnClick(R.id.login_validate_button)
	public void onValidateButtonClicked() {

		FragmentManager fm = getSupportFragmentManager();
		// Any fragment that is not a LoginFragment ignores the click.
		Fragment fragment = fm.findFragmentById(R.id.login_fragment_container);

		if (fragment instanceof LoginFragment) {
			((LoginFragment) fragment).onValidateButtonClicked();
		}
	}

	/* END UI */

	/* START LOGIN FRAGMENT ACTIVITY INTERFACE IMPL */

	@Override
	public void setActivityTitle(String title) {
		// An empty title on a flavor with a toolbar logo shows the logo drawable with no text.
		// Otherwise the text is shown and the drawables are cleared so an earlier logo does not
		// remain.
		if (TextUtils.isEmpty(title) && FlavorUtils.showToolbarLogo()) {
			toolbarTitleTextView.setText("");
			toolbarTitleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.logo_nomad_baseline_blanc, 0, 0, 0);
		} else {
			toolbarTitleTextView.setText(title);
			toolbarTitleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	public void replaceContainerFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
		//reset progress button state
		if ((validateButton instanceof CustomCircularProgressButton) && State.BEFORE_DRAW != ((CustomCircularProgressButton) validateButton).getState()) {
			((CustomCircularProgressButton) validateButton).resetState();
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (animate) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
					android.R.anim.fade_in, android.R.anim.fade_out);
		}

		// Removes whatever fragment is in the container before adding the new one.
		ft.replace(R.id.login_fragment_container, fragment);

		if (addToBackStack) {
			// The entry has no name; popBackStack in onUpNavigationClicked or default back
			// handling reverses it.
			ft.addToBackStack(null);
		}

		// Allows the commit after onSaveInstanceState without an IllegalStateException, at the
		// cost that the change may be lost if the activity is later restored.
		ft.commitAllowingStateLoss();

		// Only the sign-in flow forces the button visible on every replacement. Other flows leave
		// visibility to their fragments through displayValidateButton and hideValidateButton.
		if (fragmentType == SIGNIN_FRAGMENT) {
			displayValidateButton();
		}
	}

	@Override
	public void setValidateButtonEnabled(boolean isEnabled) {
		validateButton.setEnabled(isEnabled);
	}

	@Override
	public void displayValidateButton() {
		validateButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideValidateButton() {
		// GONE also frees the button's space in the layout, unlike INVISIBLE.
		validateButton.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress button is released when the activity is destroyed.
		if (validateButton instanceof CustomCircularProgressButton) {
			((CustomCircularProgressButton) validateButton).release();
		}
	}

	@Override
	public void hideValidateProgress(boolean isSuccess) {
		if (validateButton instanceof CustomCircularProgressButton) {
			((CustomCircularProgressButton) validateButton).stopProgressAsChecked(isSuccess);
		}
	}

	@Override
	public void showValidateProgress() {
		if (validateButton instanceof CustomCircularProgressButton) {
			((CustomCircularProgressButton) validateButton).startProgress();
		}
	}

	/* END LOGIN FRAGMENT ACTIVITY INTERFACE IMPL */

	/* START ACTION */

	private void onUpNavigationClicked() {
		// Mirrors onBackPressed, but pops the back stack itself or finishes. Unlike onBackPressed,
		// it does not reset the progress button.
		FragmentManager fm = getSupportFragmentManager();
		boolean backHandledByFragment = handleBackInFragment();

		if (!backHandledByFragment) {
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
			} else {
				finish();
			}
		}
	}

	/* END ACTION */

	/* START PRIVATE */

	private boolean handleBackInFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.login_fragment_container);
		if (fragment instanceof LoginFragment) {
			// The fragment returns true to consume the event.
			return ((LoginFragment) fragment).handleBackEvent();
		} else {
			return false;
		}
	}

	/**
	 * Only the icon changes; a click still goes to onUpNavigationClicked.
	 */
	public void refreshNavigationIcon(boolean isDisconnectionNeeded) {
		// toolbar is null before binding and after unbind, so the call is skipped then.
		if (toolbar != null) {
			if (isDisconnectionNeeded) {
				toolbar.setNavigationIcon(R.drawable.ic_power_settings_new_white_24dp);
			} else {
				toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
			}
		}
	}

	/* END PRIVATE */

}
