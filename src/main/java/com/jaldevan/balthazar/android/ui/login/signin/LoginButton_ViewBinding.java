/*
 * Assigns LoginButton's two child views by id from a source view and clears them again on unbind;
 * ButterKnife.bind(this, this) in LoginButton reaches the two-argument constructor.
 */
package com.jaldevan.balthazar.android.ui.login.signin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldevan.balthazar.android.R;

public class LoginButton_ViewBinding implements Unbinder {
    private LoginButton target;

    public LoginButton_ViewBinding(LoginButton target) {
        // Uses the button itself as the view tree to search.
        this(target, target);
    }

    public LoginButton_ViewBinding(LoginButton target, View source) {
        this.target = target;

        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.login_button_icon_imageview, "field 'iconImageView'", ImageView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.login_button_textview, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        LoginButton target = this.target;
        // A second unbind throws, because target is nulled on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconImageView = null;
        target.textView = null;
    }
}
