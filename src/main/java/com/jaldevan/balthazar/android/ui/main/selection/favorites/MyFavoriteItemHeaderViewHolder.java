/*
 * Header row for a favorites section: it inflates the header layout, binds the title and arrow
 * views, and lets the section set the title and switch between expanded and collapsed looks.
 * Expanded rotates the arrow toward 0 degrees and uses a top-rounded background; collapsed rotates
 * it toward 180 degrees and uses a fully rounded card background.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;
import com.jaldevan.fonctionpublique.R;

public class MyFavoriteItemHeaderViewHolder extends BaseListViewHolder<Object> {

  static MyFavoriteItemHeaderViewHolder newInstance(Context context, ViewGroup parent, boolean handleFavorite) {
    // The view is inflated without attaching it to the parent, because the RecyclerView attaches
    // holder views itself.
    View view = LayoutInflater.from(context).inflate(com.jaldevan.balthazar.android.R.layout.item_course_chapter_list_section_header, parent, false);
    return new MyFavoriteItemHeaderViewHolder(view, handleFavorite);
  }

  @BindView(R.id.txt_title)
  TextView txtTitle;
  @BindView(R.id.icon_arrow)
  ImageView imgArrow;

  private MyFavoriteItemHeaderViewHolder(View itemView, boolean handleFavorite) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  void displayAsExpanded(boolean isExpanded, boolean chapterAnimation) {

    //ANIMATION
    if (isExpanded) {
      ObjectAnimator ani = ObjectAnimator.ofFloat(imgArrow, "rotation", 180, 0);
      ani.start();
      if (!chapterAnimation) {
        ani.setDuration(0);
      }
      itemView.setBackgroundResource(com.jaldevan.balthazar.android.R.drawable.border_top_radius_pale_grey);
    } else {
      ObjectAnimator ani = ObjectAnimator.ofFloat(imgArrow, "rotation", 0, 180);
      ani.start();
      if (!chapterAnimation) {
        ani.setDuration(0);
      }
      itemView.setBackgroundResource(com.jaldevan.balthazar.android.R.drawable.border_card_pale_grey_radius_8dp);
    }
  }

  @Override
  public void update(int position, Object item) {
    // Only String items set the title; any other type leaves the previous text in place, which a
    // recycled holder may still be showing.
    if (item instanceof String) {
      String title = item.toString();
      txtTitle.setText(title);
    }
  }
}
