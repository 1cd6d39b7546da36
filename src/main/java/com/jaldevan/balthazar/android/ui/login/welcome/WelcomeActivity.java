/*
 * Hosts the welcome screen: a single-fragment layout without a toolbar, whose content fragment
 * comes from FlavorUtils.getWelcomeFragment. Callers open it through start or getStartingIntent.
 * With forceWelcome, the welcome screen replaces the whole task. onCreate picks the fragment
 * before inflating the layout so that a window flag can be set before setContentView. It then
 * swaps the fragment into the container.
 */
package com.jaldevan.balthazar.android.ui.login.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

public class WelcomeActivity extends BaseMvpActivity {

    public static void start(Context context, boolean forceWelcome) {
        Intent starter = getStartingIntent(context, forceWelcome);
        context.startActivity(starter);
    }

    /**
     * With forceWelcome, NEW_TASK plus CLEAR_TASK removes every activity in the current task, so
     * back navigation cannot return to screens opened earlier. Without it, the intent has no flags
     * and the screen is pushed onto the existing stack.
     */
    public static Intent getStartingIntent(Context context, boolean forceWelcome) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        if (forceWelcome) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }
    
    /**
     * No presenter is supplied at the activity level; the hosted welcome fragment builds its own
     * WelcomePresenter.
     */
    @Override
    protected Mvp.IPresenter createPresenter() {
        return null;
    }
    
    /**
     * Reports false to BaseMvpActivity for its connected-activity check, since this screen leads
     * to sign-in and sign-up.
     */
    @Override
    protected boolean isConnectedActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = FlavorUtils.getWelcomeFragment(this);
        // The no-limits window flag lets content draw under the system bars. It is set only when
        // the chosen fragment is the video welcome and isAppUnique holds, and it must be set
        // before setContentView.
        if(fragment instanceof WelcomeVideoFragment && FlavorUtils.isAppUnique()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_single_fragment_no_toolbar);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the transaction go through even after state was saved.
        // Using replace rather than add means a re-created activity swaps in the new fragment
        // instead of stacking a second one.
        transaction.commitAllowingStateLoss();
        
    }

}
