/*
 * Binds a UserProfileFragment to its inflated layout. The constructor looks up required views by
 * id, stores them in the fragment's fields and attaches debouncing click listeners that call the
 * fragment's handlers. unbind reverses all of this. The three clickable views are also kept here
 * so their listeners can be removed later.
 */
package com.jaldevan.balthazar.android.ui.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaldevan.fonctionpublique.R;

public class UserProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to spot a second call.
   */
  private UserProfileFragment target;

  private View btnEditProfilingView;

  private View nameContainerView;

  private View logoutButtonView;

  @UiThread
  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    this.target = target;

    View view;
    // The required-view helpers throw if the id is missing from source; the quoted text names the
    // field or method for that error message.
    target.infosSectionContainer = Utils.findRequiredView(source, R.id.user_profile_infos_section_container, "field 'infosSectionContainer'");
    target.infosFieldsContainer = Utils.findRequiredViewAsType(source, R.id.user_profile_infos_fields_container, "field 'infosFieldsContainer'", ViewGroup.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtUserName'", TextView.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txt_subtitle, "field 'txtSubtitle'", TextView.class);
    target.iconUser = Utils.findRequiredViewAsType(source, R.id.icon_user, "field 'iconUser'", ImageView.class);
    // The edit button is both stored in the fragment and wired to
    // onEditUserProfileInfosButtonClicked.
    view = Utils.findRequiredView(source, R.id.user_profile_infos_edit_button, "field 'btnEditProfiling' and method 'onEditUserProfileInfosButtonClicked'");
    target.btnEditProfiling = view;
    btnEditProfilingView = view;
    // The debouncing listener drops further clicks that arrive right after one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditUserProfileInfosButtonClicked();
      }
    });
    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'txtVersion'", TextView.class);
    // The name container is not stored in the fragment; only its click is bound, to
    // onEditUserClicked.
    view = Utils.findRequiredView(source, R.id.user_profile_infos_name_container, "method 'onEditUserClicked'");
    nameContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditUserClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_logout_button, "method 'onLogoutButtonClicked'");
    logoutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of nulling the views again.
    this.target = null;

    target.infosSectionContainer = null;
    target.infosFieldsContainer = null;
    target.txtUserName = null;
    target.txtSubtitle = null;
    target.iconUser = null;
    target.btnEditProfiling = null;
    target.txtVersion = null;

    // Removing the listeners stops these views from holding the anonymous classes that reference
    // the fragment.
    btnEditProfilingView.setOnClickListener(null);
    btnEditProfilingView = null;
    nameContainerView.setOnClickListener(null);
    nameContainerView = null;
    logoutButtonView.setOnClickListener(null);
    logoutButtonView = null;
  }
}
