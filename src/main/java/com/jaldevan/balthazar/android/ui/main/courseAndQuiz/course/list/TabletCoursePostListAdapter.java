/*
 * Lists course posts as numbered chapter rows for the tablet layout and highlights one selected
 * row. Each row's holder shows the title and a chapter label, and it forwards a click to the
 * presenter together with the row position and post. The selection is kept in the adapter as a
 * position. Changing it rebinds the old row and the new row, so each one redraws with the selected
 * or unselected colors and background.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.course.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter;
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.UIUtils;

class TabletCoursePostListAdapter extends BaseListAdapter<BaseListViewHolder<Post>, Post> {

    /**
     * -1 means no row is selected; the fragment checks for it to pick the first post on first
     * display.
     */
    private int selectedPosition = -1;
    private final TabletCoursePostListMvp.IPresenter presenter;

    TabletCoursePostListAdapter(TabletCoursePostListMvp.IPresenter presenter){
        super();
        this.presenter = presenter;
    }

    @Override
    public BaseListViewHolder<Post> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_post_list, parent, false);
        return new PostTitleViewHolder(view, presenter);
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder<Post> holder, int position) {
        Post Post = getItemAt(position);

        // Only PostTitleViewHolder rows know how to draw the selection, so other holder types are
        // not updated here.
        if(holder instanceof PostTitleViewHolder) {
            ((PostTitleViewHolder) holder).update(position, Post, selectedPosition);
        }
    }

    static class PostTitleViewHolder extends BaseListViewHolder<Post> {

        @BindView(R.id.txt_chapter)
        TextView txtChapter;
        @BindView(com.jaldevan.fonctionpublique.R.id.txt_title)
        TextView txtTitle;

        @BindColor(R.color.colorOrangeDark)
        int colorTextChapterUnselected;
        @BindColor(R.color.colorGrey)
        int colorTextUnselected;

        @BindColor(R.color.colorWhite)
        int colorSelected;

        private final TabletCoursePostListMvp.IPresenter presenter;

        PostTitleViewHolder(View itemView, TabletCoursePostListMvp.IPresenter presenter) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Runs after ButterKnife.bind so that the theme's main color replaces the bound
            // chapter color instead of being overwritten by it.
            this.colorTextChapterUnselected = AppThemeManager.INSTANCE.getMainColor();
            this.presenter = presenter;
        }

        @Override
        public void update(int position, Post item) {
            // A row without a post keeps its previous title and click listener, but it still gets
            // a chapter label.
            if(item != null) {
                txtTitle.setText(item.getTitle());

                itemView.setOnClickListener((view) -> this.presenter.onPostClicked(position, item));
            }
            Context context = itemView.getContext();
            // The label is 1-based: position 0 formats as chapter 1, and position 4 as chapter 5.
            txtChapter.setText(context.getString(R.string.courseAndQuiz_courseScreen_chapter_tab_text, position + 1));
        }

        /**
         * Both branches set the text colors and background, because holders are recycled and may
         * still carry another row's selected look.
         */
        public void update(int position, Post item, int selectedPosition) {
            update(position, item);

            if(position == selectedPosition) {
                int textColor = colorSelected;
                txtChapter.setTextColor(textColor);
                txtTitle.setTextColor(textColor);

                UIUtils.setViewBackground(itemView.getContext(), itemView, AppThemeManager.INSTANCE.getThemeTintedDrawable(itemView.getContext(), R.drawable.orange_radius_8dp));
            } else {
                txtChapter.setTextColor(colorTextChapterUnselected);
                txtTitle.setTextColor(colorTextUnselected);

                UIUtils.setViewBackground(itemView.getContext(), itemView, R.drawable.border_card_white_and_pale_grey_radius_8dp);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinding both positions clears the old highlight and draws the new one; for example, moving
     * the selection from 2 to 5 redraws rows 2 and 5.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(this.selectedPosition);
    }
}
