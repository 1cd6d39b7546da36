/*
 * Binds the single header row of a chapter's content list, whose title and course checkbox depend
 * on whether the row introduces posts or quizzes, and whose favorite button reflects the chapter's
 * favorite state. Both controls read their state from the presenter when the row is bound and
 * report clicks back to it. The presenter owns the checked and favorite flags, and this holder
 * only mirrors them until update runs again.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.ContentChildType
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.utils.AnimateUtils
import com.jaldevan.balthazar.android.utils.AnimatorListener
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.FlavorUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chapter_content_header.view.*

import timber.log.Timber

class ChapterContentHeaderViewHolder private constructor(override val containerView: View,
                                                         val presenter : ChapterContentMvp.IPresenter?,
                                                         val checkCourseEnabled : Boolean) : BaseListViewHolder<Any>(containerView), LayoutContainer {

    companion object {
        fun newInstance(context: Context, parent: ViewGroup, presenter : ChapterContentMvp.IPresenter?) : ChapterContentHeaderViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_content_header, parent, false)
            // Read once per holder from a boolean resource, so whether the course checkbox can
            // appear is fixed for the holder's life and can differ between resource
            // configurations.
            val checkCourseEnabled = context.resources.getBoolean(R.bool.isCourseCheckEnabled)
            return ChapterContentHeaderViewHolder(view, presenter, checkCourseEnabled)
        }
    }

    override fun update(position: Int, obj: Any) {
        if (obj is ContentChildType) {
            if (ContentChildType.POST == obj) {
                containerView.txt_title.setText(R.string.alias_common_course)
                if (checkCourseEnabled) {
                    containerView.checkbox.visibility = View.VISIBLE
                    // A click listener, unlike a checked-change listener, does not fire when
                    // isChecked is set on the next line, so binding never reports a click to the
                    // presenter.
                    containerView.checkbox.setOnClickListener { presenter?.onChapterCourseCheckboxClicked() }
                    containerView.checkbox.isChecked = presenter?.isChapterCourseChecked() ?: false
                } else {
                    containerView.checkbox.visibility = View.GONE
                }
            } else if (ContentChildType.QUIZ == obj) {
                containerView.txt_title.setText(R.string.common_quiz)
                containerView.checkbox.visibility = View.GONE
            }
        }

        if (FlavorUtils.isFavoriteListAvailable(containerView.context)) {
            containerView.btn_favorite.imageTintList = AppThemeManager.getMainColorStateList()
            // A null presenter counts as not favorite.
            val isFave = presenter?.isChapterFavorite() ?: false
            if (isFave) {
                containerView.btn_favorite.setImageResource(R.drawable.ic_fave_on)
            } else {
                containerView.btn_favorite.setImageResource(R.drawable.ic_fave_off)
            }
            // isFave is captured when the row is bound, so every click picks its branch from the
            // state at the last update call until the row is bound again.
            containerView.btn_favorite.setOnClickListener {
                if (!isFave) {
                    try {
                        // Adding a favorite plays a short pop animation, and the icon switch and
                        // presenter call happen when it starts. If creating or starting the
                        // animation throws, the error is only logged and the presenter is not
                        // told.
                        AnimateUtils.createPopAnimation(containerView.btn_favorite, object : AnimatorListener() {
                            override fun onAnimationStart(animation: Animator?) {
                                containerView.btn_favorite?.setImageResource(R.drawable.ic_fave_on)
                                presenter?.onAddFavoriteButtonClicked()
                            }

                            override fun onAnimationEnd(animation: Animator?) {}
                        }).apply {
                            duration = 200
                            start()
                        }

                    } catch (ex: Exception) {
                        Timber.e("Error animating favorite button")
                    }
                } else {
                    // When the chapter is already a favorite, the presenter is told directly, with
                    // no animation and no icon change here, so the icon only changes on a later
                    // bind.
                    presenter?.onAddFavoriteButtonClicked()
                }
            }
        } else {
            containerView.btn_favorite.visibility = View.GONE
        }
    }
}
