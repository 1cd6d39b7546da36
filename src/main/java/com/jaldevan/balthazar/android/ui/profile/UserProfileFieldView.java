/*
 * A vertical LinearLayout that shows one label/value pair. Every constructor funnels into
 * initView, which sets the orientation and vertical padding, inflates the child layout into this
 * view and binds the two text views. setLabel and setValue only write text, so they rely on
 * initView having run.
 */
package com.jaldevan.balthazar.android.ui.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;

public class UserProfileFieldView extends LinearLayout {

  @BindView(R.id.user_profile_field_label_textview)
  TextView labelTextView;

  @BindView(R.id.user_profile_field_value_textview)
  TextView valueTextView;

  public UserProfileFieldView(Context context) {
    super(context);

    initView(context);
  }

  public UserProfileFieldView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initView(context);
  }

  public UserProfileFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView(context);
  }

  public UserProfileFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    initView(context);
  }

  private void initView(Context pContext) {
    setOrientation(LinearLayout.VERTICAL);

    // Top and bottom padding come from the spacing_small dimension as whole pixels, while left and
    // right stay at zero.
    final int padding = getResources().getDimensionPixelOffset(R.dimen.spacing_small);
    setPadding(0, padding, 0, padding);

    // attachToRoot is true, so the inflated children become children of this view, which is the
    // root the binding on the next step searches.
    LayoutInflater.from(pContext).inflate(R.layout.view_user_profile_field, this, true);

    // This view is both the binding target and the search source, so both text view ids must exist
    // in the inflated layout.
    ButterKnife.bind(this, this);
  }

  public void setLabel(String pLabel){
    labelTextView.setText(pLabel);
  }

  public void setValue(String pValue){
    valueTextView.setText(pValue);
  }
}
