/*
 * Hosts the user profile screen. onCreate inflates a single-fragment layout and sets up the
 * toolbar with a close icon. On first creation it places either UserProfileFragment or
 * UserProfileAndRankingFragment in the container, depending on the isRankingEnabled boolean
 * resource. Nested screens are pushed through replaceContentFragment, which adds a back-stack
 * entry and turns on the up arrow. handleBack is reached from the system back button, the home
 * menu item and the toolbar navigation click; it pops one entry and restores the close icon once
 * the stack is empty, or finishes the activity when nothing is left to pop. The activity has no
 * presenter and reports itself as connected.
 */
package com.jaldevan.balthazar.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.debug.DebugModeManager;
import com.jaldevan.balthazar.android.ui.debug.DebugOptionsActivity;
import com.jaldevan.balthazar.android.utils.UIUtils;
import com.jaldevan.fonctionpublique.R;

public class UserProfileActivity extends BaseMvpActivity {


    @BindView(R.id.activity_toolbar)
    Toolbar toolbar;

    @BindView(R.id.activity_toolbar_title)
    TextView txtToolbarTitle;

    /**
     * Builds an explicit intent with no extras; the caller is responsible for starting it.
     */
    public static Intent getStartingIntent(Context context) {
        return new Intent(context, UserProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.jaldevan.balthazar.android.R.layout.activity_single_fragment);
        // Binding must follow setContentView so that the toolbar and title views exist, because
        // setupToolbar dereferences both bound fields right after.
        ButterKnife.bind(this);
        setupToolbar();
        // On recreation the fragment manager restores the existing fragment and back stack, so
        // adding a fragment again would stack a duplicate over the restored one.
        if(savedInstanceState == null){
            final Fragment fragment;
            if (!getResources().getBoolean(com.jaldevan.balthazar.android.R.bool.isRankingEnabled)) {
                fragment = UserProfileFragment.newInstance();
            } else {
                fragment = UserProfileAndRankingFragment.Companion.newInstance();
            }
            // The initial fragment is not put on the back stack, so a later pop never removes it;
            // at that point handleBack finishes the activity instead.
            getSupportFragmentManager().beginTransaction()
                    .replace(com.jaldevan.balthazar.android.R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings menu is inflated only when debug mode is allowed; returning true still lets
        // the options menu be created when nothing was inflated.
        if (DebugModeManager.Companion.getInstance(this).isDebugModeAllowed()){
            getMenuInflater().inflate(com.jaldevan.balthazar.android.R.menu.menu_settings, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home arrow goes through the same back handling as the system back button, so it
        // leaves a nested screen before it closes the activity.
        if(android.R.id.home == item.getItemId()){
            onBackPressed();
            return true;
        }
        else if(item.getItemId() == com.jaldevan.balthazar.android.R.id.action_settings){
            DebugOptionsActivity.Companion.start(this);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Super is not called here, because leaving is decided by handleBack, which calls finish
        // only when there is no back-stack entry to pop.
        handleBack();
    }

    @Override
    protected boolean isConnectedActivity() {
        return true;
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        //no presenter
        return null;
    }

    private void setupToolbar(){
        //setup toolbar
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden because the text is shown by txtToolbarTitle, which
        // is set at the end of this method.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(com.jaldevan.balthazar.android.R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.this.handleBack();
            }
        });

        toolbar.setPadding(0, 0, 0, 0);

        txtToolbarTitle.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The title keeps its content width, with a right padding of 17 dp converted to pixels for
        // the current screen density.
        txtToolbarTitle.setPadding(0, 0, UIUtils.dpToPx(this, 17), 0);
        txtToolbarTitle.setText(com.jaldevan.balthazar.android.R.string.profileUserScreen_title_text);
    }

    /**
     * Swaps in a nested screen with fade animations for both entering and popping, and records it
     * on the back stack so that handleBack can return to the previous fragment; the up arrow is
     * enabled to reflect that.
     */
    public void replaceContentFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(com.jaldevan.balthazar.android.R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * popBackStackImmediate pops synchronously, so the count read just after already reflects the
     * pop. For example, with one entry the pop succeeds, the count becomes 0 and the close icon
     * returns. With no entries the pop returns false and the activity finishes.
     */
    private void handleBack(){
        final FragmentManager fragmentManager = getSupportFragmentManager();

        //if there is a back stack, then pop it
        if (fragmentManager.popBackStackImmediate()) {
            //display close icon if there is no back stack fragment
            if(fragmentManager.getBackStackEntryCount() == 0) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // Puts back the close icon set in setupToolbar, now that the up arrow is turned
                // off.
                toolbar.setNavigationIcon(com.jaldevan.balthazar.android.R.drawable.ic_close_white_24dp);
            }
        }
        // if there is no back stack fragment, then the activity is closed (same as back button)
        else {
            finish();
        }
    }
}
