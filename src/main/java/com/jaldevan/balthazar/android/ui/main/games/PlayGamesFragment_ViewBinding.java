/*
 * Wires PlayGamesFragment's fields and click handlers to the inflated layout and releases them
 * again. The constructor looks up each required view by id, stores it in the fragment's field, and
 * installs debounced click listeners on the three buttons that call the fragment's handlers. It
 * keeps those three views so unbind can detach the listeners after nulling every field.
 */
package com.jaldevan.balthazar.android.ui.main.games;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.common.SignInButton;
import com.jaldevan.balthazar.android.R;

public class PlayGamesFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null marks the bindings as already cleared.
   */
  private PlayGamesFragment target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View signinView;
  private View leaderBoardsView;
  private View achievementsView;

  public PlayGamesFragment_ViewBinding(final PlayGamesFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has the wrong type; the
    // description string goes into that error message.
    target.groupSignIn = Utils.findRequiredViewAsType(source, R.id.group_sign_in, "field 'groupSignIn'", ViewGroup.class);
    target.groupLogged = Utils.findRequiredViewAsType(source, R.id.group_logged, "field 'groupLogged'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.signin_google_login_button, "field 'btnSignin' and method 'onClickLogin'");
    target.btnSignin = Utils.castView(view, R.id.signin_google_login_button, "field 'btnSignin'", SignInButton.class);
    signinView = view;
    // Debounced, so a rapid double tap triggers onClickLogin only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_leaderboards, "field 'btnLeaderBoards' and method 'onClickLeaderBoard'");
    target.btnLeaderBoards = Utils.castView(view, R.id.btn_leaderboards, "field 'btnLeaderBoards'", TextView.class);
    leaderBoardsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeaderBoard();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_achievements, "field 'btnAchievements' and method 'onClickAchievements'");
    // The field is a plain View, so no cast is needed.
    target.btnAchievements = view;
    achievementsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAchievements();
      }
    });
    target.txtName = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.txt_name, "field 'txtName'", TextView.class);
    target.iconUser = Utils.findRequiredViewAsType(source, com.jaldevan.fonctionpublique.R.id.icon_user, "field 'iconUser'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlayGamesFragment target = this.target;
    // A second unbind fails fast instead of dereferencing the released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupSignIn = null;
    target.groupLogged = null;
    target.btnSignin = null;
    target.btnLeaderBoards = null;
    target.btnAchievements = null;
    target.txtName = null;
    target.iconUser = null;

    signinView.setOnClickListener(null);
    signinView = null;
    leaderBoardsView.setOnClickListener(null);
    leaderBoardsView = null;
    achievementsView.setOnClickListener(null);
    achievementsView = null;
  }
}
