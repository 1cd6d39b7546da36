/*
 * Shows a list or grid of discipline entries and picks one of several row layouts for each item.
 * `getItemViewType` classifies an item by its content type, its training type and the adapter's
 * display type. `onCreateViewHolder` turns that class into a holder, and the default class is
 * split further by app flavor. Every holder except the inter-discipline header extends
 * `DisciplineCircleViewHolder`, whose `updateCommon` binds the title, the icon, the locked dimming
 * and the click handling, including a warning dialog. The adapter keeps one selected position:
 * `setCurrentSelection` refreshes the old and new rows, and `onBindViewHolder` passes the position
 * to every circle-derived holder so each can style its selected state.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.disciplineList

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.CategoryDisplayType
import com.jaldevan.balthazar.android.core.model.content.CategoryHighlighTag
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.progression.ExamProgressionStatus
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.MediaImageView
import com.jaldevan.balthazar.android.ui.main.training.TrainingType
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.FormatUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

import kotlinx.android.extensions.LayoutContainer

import timber.log.Timber

/**
 * `presenter` receives item clicks from every clickable holder. `displayType` only matters for
 * choosing the circle layout. `isDisplayedInMainTab` is passed to the tinted holders, where it
 * gates the highlight badge.
 */
class DisciplineListAdapter(
    private val presenter: DisciplineListMvp.IPresenter,
    private val displayType: CategoryDisplayType?,
    private val isDisplayedInMainTab: Boolean,
) : BaseListAdapter<BaseListViewHolder<DisciplineListItem>, DisciplineListItem>() {

    /**
     * View-type ids shared by `getItemViewType`, `onCreateViewHolder` and `getSpanSize`. Any value
     * not listed falls into the default branch of `onCreateViewHolder`.
     */
    companion object {
        const val VIEW_TYPE_DEFAULT = 0
        const val VIEW_TYPE_CIRCLE = 1
        const val VIEW_TYPE_TRAINING = 2
        const val VIEW_INTERDISCIPLINE = 3
    }

    /**
     * Index of the selected row in `itemList`, or -1 when nothing is selected. It is only changed
     * by `setCurrentSelection`.
     */
    private var selectedPosition = -1

    /**
     * Inflates the holder for a view type returned by `getItemViewType`. The circle,
     * inter-discipline and training types each map to one holder, and everything else goes through
     * the flavor checks below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<DisciplineListItem> {
        val holder: BaseListViewHolder<DisciplineListItem> = when (viewType) {
            VIEW_TYPE_CIRCLE -> {
                DisciplineCircleViewHolder.newInstance(parent.context, parent, presenter)
            }

            VIEW_INTERDISCIPLINE -> {
                InterDisciplineViewHolder.newInstance(parent.context, parent)
            }

            VIEW_TYPE_TRAINING -> {
                TrainingDisciplineListTintedViewHolder.newInstance(
                    parent.context,
                    parent,
                    presenter,
                    isDisplayedInMainTab
                )
            }

            else -> if (FlavorUtils.isAppNomadSchool()) {
                DisciplineListLeftIconViewHolder.newInstance(parent.context, parent, presenter)
            } else if (FlavorUtils.isAppBonsPlans()) {
                DisciplineListDisplayColorViewHolder.newInstance(parent.context, parent, presenter)
            } else {
                DisciplineListTintedViewHolder.newInstance(
                    parent.context,
                    parent,
                    presenter,
                    isDisplayedInMainTab
                )
            }
        }
        return holder
    }

    /**
     * The checks run in order, so the first match wins. An inter-discipline category is always a
     * header, even if it has a training type. A training item becomes a training row only when it
     * has no chapters; with chapters it falls through to the display-type check. For example, an
     * item with a training type and `containsChapters` true in a CENTER_CIRCLE adapter gets
     * `VIEW_TYPE_CIRCLE`. A null item also falls through to the display-type check.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItemAt(position)
        return if (ContentType.INTERDISCIPLINE == item?.category?.category?.contentType) {
            VIEW_INTERDISCIPLINE
        } else if (item?.trainingType != null && !item.containsChapters) {
            VIEW_TYPE_TRAINING
        } else if (CategoryDisplayType.CENTER_CIRCLE == displayType) {
            VIEW_TYPE_CIRCLE
        } else {
            VIEW_TYPE_DEFAULT
        }
    }

    /**
     * Every holder except `InterDisciplineViewHolder` extends `DisciplineCircleViewHolder`, so
     * they all take the three-argument `update` and receive the current selection. The header
     * takes the plain `update`.
     */
    override fun onBindViewHolder(holder: BaseListViewHolder<DisciplineListItem>, position: Int) {
        when (holder) {
            is DisciplineCircleViewHolder -> holder.update(position, getItemAt(position), selectedPosition)
            else -> holder.update(position, getItemAt(position))
        }
    }

    /**
     * Meant for a grid span lookup: inter-discipline headers take the whole row and every other
     * item takes one cell. For example, with `maxColumnCount` 3 a header spans 3 and a discipline
     * spans 1. The result is never null, despite the nullable return type.
     */
    fun getSpanSize(position: Int, maxColumnCount: Int): Int? {
        return if (getItemViewType(position) == VIEW_INTERDISCIPLINE) {
            maxColumnCount

        } else {
            1
        }
    }

    /**
     * Finds the item with `indexOf`, which uses `equals`, so an item that is not in the list (or a
     * null list) clears the selection to -1. Both the previously selected row and the new one are
     * notified, so the old highlight is removed and the new one drawn. For example, moving from 2
     * to 5 rebinds rows 2 and 5, and moving from 2 to an unknown item rebinds only row 2.
     */
    fun setCurrentSelection(selectedItem: DisciplineListItem) {
        val oldPosition = selectedPosition
        selectedPosition = itemList?.indexOf(selectedItem) ?: -1
        if(oldPosition >= 0) {
            notifyItemChanged(oldPosition)
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * Base holder for the circle layout and for every discipline-row subclass. It owns the click
     * and warning logic and a copy of the adapter's selection that subclasses compare with their
     * position.
     */
    open class DisciplineCircleViewHolder(
        override val containerView: View,
        open val presenter: DisciplineListMvp.IPresenter?
    ) : BaseListViewHolder<DisciplineListItem>(containerView), LayoutContainer {

        companion object {
            fun newInstance(
                context: Context,
                parent: ViewGroup,
                presenter: DisciplineListMvp.IPresenter?
            ): DisciplineCircleViewHolder {
                // `attachToRoot` is false, so the adapter adds the view to the parent itself.
                val view = LayoutInflater.from(context).inflate(R.layout.item_circle_discipline, parent, false)
                return DisciplineCircleViewHolder(view, presenter)
            }
        }

        /**
         * Set by the three-argument `update` on every bind, before the overridable `update` runs,
         * so subclasses read the current value.
         */
        var selectedPosition = -1

        /**
         * The circle layout only needs the shared binding; it applies no selection styling of its
         * own.
         */
        override fun update(position: Int, item: DisciplineListItem?) {
            if (item != null) {
                updateCommon(
                    item,
                    containerView,
                    containerView.findViewById(R.id.item_course_discipline_title_textview),
                    containerView.findViewById(R.id.item_course_discipline_icon_imageview)
                )
            }
        }

        /**
         * Shared binding used by every subclass, which passes the title and icon views from its
         * own layout. The listener is replaced on every bind so a recycled row always clicks
         * through to its current item.
         */
        fun updateCommon(
            item: DisciplineListItem,
            containerView: View,
            txtTitle: TextView,
            iconImageView: ImageView
        ) {
            containerView.setOnClickListener { onItemClicked(item) }
            txtTitle.text = item.category.category?.title.orEmpty()
            // Clears the previous image first, so a recycled row never shows another item's icon
            // while the new one loads or when this item has no media file.
            iconImageView.setImageResource(0)
            if (iconImageView is MediaImageView) {
                // A `MediaImageView` loads the icon itself. A plain `ImageView` goes through
                // Picasso, and a failure there is only logged, leaving the icon empty.
                iconImageView.setMediaWithFile(item.category.icon)
            } else {
                val mediaFile = item.category.icon?.mediaFile
                if (mediaFile != null) {
                    try {
                        Picasso.get().load(mediaFile).into(iconImageView)
                    } catch (exception: Exception) {
                        Timber.e("Error initializing discipline item")
                    }
                }
            }

            // Both branches set alpha explicitly, because a recycled view may still carry the
            // dimmed value from a locked item.
            if (item.isLocked) {
                txtTitle.alpha = 0.3f
                iconImageView.alpha = 0.3f
            } else {
                txtTitle.alpha = 1f
                iconImageView.alpha = 1f
            }

        }

        /**
         * Three outcomes. No warning and unlocked goes straight to the presenter. Any positive
         * warning resource shows a dialog, whether or not the item is locked. Locked with no
         * warning does nothing.
         */
        fun onItemClicked(item: DisciplineListItem) {
            if (item.warningMessageResId <= 0 && !item.isLocked) {
                presenter?.onItemClicked(item)
            } else if ((item.warningMessageResId > 0)) {
                val context = itemView.context
                val category = item.category.category
                // A GLOBAL_RESULT category gets no title, and its OK button does not open the
                // item, so the dialog is only informational.
                val warningPopup = BigDialogFragment.newInstance(
                    if (ContentType.GLOBAL_RESULT != category?.contentType)
                        context.getString(R.string.profileUserScreen_profiling_infos_edit_warning_popup_title)
                    else
                        null,
                    context.getString(item.warningMessageResId),
                    context.getString(R.string.common_alert_OkButton_text),
                    context.getString(R.string.common_alert_cancelButton_text),
                    R.layout.dialog_simple
                )
                // Only the positive button can forward the click; cancel does nothing.
                warningPopup.setListener(object : BigDialogFragment.BigDialogFragmentListener {
                    override fun onPositiveButtonClicked(checkboxDontAskAgainChecked: Boolean) {
                        if (ContentType.GLOBAL_RESULT != category?.contentType) {
                            presenter?.onItemClicked(item)
                        }
                    }

                    override fun onNegativeButtonClicked(checkboxDontAskAgainChecked: Boolean) {}
                })

                // The cast needs the row's context to be a `FragmentActivity`. If the cast or
                // `show` throws, the failure is logged and no dialog appears.
                try {
                    warningPopup.show(
                        (context as FragmentActivity).supportFragmentManager,
                        "dialog_warning"
                    )
                } catch (exp: Exception) {
                    Timber.e("Could not display error dialog")
                }
            }
        }

        /**
         * Entry point from `onBindViewHolder`. It stores the selection first so the overridden
         * `update` can compare it with `position`.
         */
        fun update(position: Int, itemAt: DisciplineListItem?, selectedPosition: Int) {
            this.selectedPosition = selectedPosition
            update(position, itemAt)
        }
    }


    /**
     * Default discipline row. The icon tint comes from category colors when the row is not
     * selected, the row is inverted to the main color when it is selected, and an ACTU/EXTRA badge
     * can be shown in the main tab.
     */
    private open class DisciplineListTintedViewHolder(
        containerView: View,
        presenter: DisciplineListMvp.IPresenter?, open val displayedInMainTab: Boolean
    ) : DisciplineCircleViewHolder(containerView, presenter) {

        companion object {
            fun newInstance(
                context: Context,
                parent: ViewGroup,
                presenter: DisciplineListMvp.IPresenter?,
                isDisplayedInMainTab: Boolean
            ): DisciplineListTintedViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_course_discipline, parent, false)
                return DisciplineListTintedViewHolder(view, presenter, isDisplayedInMainTab)
            }
        }


        /**
         * Shared binding first, then state-dependent styling. Every branch sets its tints
         * explicitly so a recycled row loses its previous state.
         */
        override fun update(position: Int, item: DisciplineListItem?) {
            if (item != null) {
                updateCommon(
                    item,
                    containerView,
                    containerView.findViewById(R.id.item_course_discipline_title_textview),
                    containerView.findViewById(R.id.item_course_discipline_icon_imageview)
                )
                if (selectedPosition != position) {


                    // Tint resolution order for an unselected row: no forced colorization clears
                    // the tint; otherwise the category's own valid color, then the parent
                    // category's color, then the main color for a NOMAD_PLUS_HOME parent, and
                    // finally the home icon color.
                    if (item.category.doNotForceIconColorization()) {
                        ImageViewCompat.setImageTintList(
                            itemView.findViewById(R.id.item_course_discipline_icon_imageview),
                            null
                        )
                    } else {
                        var colorCode = item.category.category?.getValidDisplayColorCode()
                        if (TextUtils.isEmpty(colorCode)) {
                            colorCode = item.parentCategory?.getValidDisplayColorCode()
                        }
                        // `Color.parseColor` turns the color code into a color int for a
                        // single-color state list.
                        if (!TextUtils.isEmpty(colorCode)) {
                            ImageViewCompat.setImageTintList(
                                itemView.findViewById(R.id.item_course_discipline_icon_imageview),
                                ColorStateList.valueOf(Color.parseColor(colorCode))
                            )
                        } else if (ContentType.NOMAD_PLUS_HOME == item.parentCategory?.contentType) {
                            ImageViewCompat.setImageTintList(
                                itemView.findViewById(R.id.item_course_discipline_icon_imageview),
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.appConfigMainColor
                                    )
                                )
                            )
                        } else {
                            ImageViewCompat.setImageTintList(
                                itemView.findViewById(R.id.item_course_discipline_icon_imageview),
                                ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.appConfigIconHomeColor
                                    )
                                )
                            )
                        }
                    }
                    // Clears any selected-state background and restores the grey title that the
                    // selected branch replaces with white.
                    containerView.backgroundTintList = null
                    containerView.findViewById<TextView>(R.id.item_course_discipline_title_textview)
                        .setTextColor(
                            ContextCompat.getColor(
                                containerView.context,
                                R.color.warm_grey_6
                            )
                        )
                } else {
                    // The selected styling is only applied above API 22. On older versions nothing
                    // here changes, so the row keeps the tints set by earlier binds.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        containerView.backgroundTintList = AppThemeManager.getMainColorStateList()
                        containerView.findViewById<MediaImageView>(R.id.item_course_discipline_icon_imageview).imageTintList =
                            ColorStateList.valueOf(Color.WHITE)
                        containerView.findViewById<TextView>(R.id.item_course_discipline_title_textview)
                            .setTextColor(Color.WHITE)
                    }
                }
                // The badge tint is set on every bind, whatever the badge's visibility.
                containerView.findViewById<TextView>(R.id.txt_actu).backgroundTintList = AppThemeManager.getMainColorStateList()
                // A badge appears only when the adapter is shown in the main tab and the
                // category's highlight tag is ACTU or EXTRA, each with its own label. Otherwise
                // the badge is hidden, which resets recycled rows.
                if (CategoryHighlighTag.ACTU == item.category.category?.highlightTag && displayedInMainTab) {
                    containerView.findViewById<TextView>(R.id.txt_actu)
                        .setText(R.string.courseAndQuizDisciplineListScreen_highlightTag_actu)
                    containerView.findViewById<TextView>(R.id.txt_actu).visibility = View.VISIBLE
                } else if (CategoryHighlighTag.EXTRA == item.category.category?.highlightTag && displayedInMainTab) {
                    containerView.findViewById<TextView>(R.id.txt_actu)
                        .setText(R.string.courseAndQuizDisciplineListScreen_highlightTag_extra)
                    containerView.findViewById<TextView>(R.id.txt_actu).visibility = View.VISIBLE
                } else {
                    containerView.findViewById<TextView>(R.id.txt_actu).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Row style for the first flavor. The icon is white in both states, so selection only changes
     * the background and the title color.
     */
    private class DisciplineListLeftIconViewHolder(
        containerView: View,
        presenter: DisciplineListMvp.IPresenter?
    ) : DisciplineCircleViewHolder(containerView, presenter) {

        companion object {
            fun newInstance(
                context: Context,
                parent: ViewGroup,
                presenter: DisciplineListMvp.IPresenter?
            ): DisciplineListLeftIconViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_course_discipline, parent, false)
                return DisciplineListLeftIconViewHolder(view, presenter)
            }
        }

        override fun update(position: Int, item: DisciplineListItem?) {
            if (item != null) {
                updateCommon(
                    item,
                    containerView,
                    containerView.findViewById(R.id.item_course_discipline_title_textview),
                    containerView.findViewById(R.id.item_course_discipline_icon_imageview)
                )
                if (selectedPosition != position) {


                    // Unselected: white icon on the default background, with a grey title.
                    ImageViewCompat.setImageTintList(
                        itemView.findViewById(R.id.item_course_discipline_icon_imageview),
                        ColorStateList.valueOf(
                            Color.WHITE
                        )
                    )

                    containerView.backgroundTintList = null
                    containerView.findViewById<TextView>(R.id.item_course_discipline_title_textview)
                        .setTextColor(
                            ContextCompat.getColor(
                                containerView.context,
                                R.color.warm_grey_6
                            )
                        )
                } else {
                    // Selected: main-color background with a white icon and title. Unlike the
                    // tinted holder, this applies on every API level.
                    containerView.backgroundTintList = AppThemeManager.getMainColorStateList()
                    containerView.findViewById<MediaImageView>(R.id.item_course_discipline_icon_imageview).imageTintList =
                        ColorStateList.valueOf(Color.WHITE)
                    containerView.findViewById<TextView>(R.id.item_course_discipline_title_textview)
                        .setTextColor(Color.WHITE)
                }
                // `findViewById` returns null when the layout has no such view, so `?.` skips the
                // tint in that case. This runs on every bind, whatever the selection.
                containerView.findViewById<View>(com.jaldevan.fonctionpublique.R.id.backgound_image)?.backgroundTintList =
                    AppThemeManager.getMainColorStateList()
            }
        }
    }

    /**
     * Row for training items without chapters, built only through `newInstance`. It overrides the
     * parent's `update` completely: it binds its own layout's views and never calls the parent's
     * tinting or badge code.
     */
    private class TrainingDisciplineListTintedViewHolder private constructor(
        containerView: View,
        presenter: DisciplineListMvp.IPresenter?, isDisplayedInMainTab: Boolean
    ) : DisciplineListTintedViewHolder(containerView, presenter, isDisplayedInMainTab) {

        companion object {
            fun newInstance(
                context: Context,
                parent: ViewGroup,
                presenter: DisciplineListMvp.IPresenter?,
                isDisplayedInMainTab: Boolean
            ): TrainingDisciplineListTintedViewHolder {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_training_testing_discipline, parent, false)
                return TrainingDisciplineListTintedViewHolder(view, presenter, isDisplayedInMainTab)
            }
        }

        /**
         * Binds the shared parts, tints the icon, builds a progression line from the exam duration
         * and a status text, and applies the first flavor's selection styling when that flavor is
         * active.
         */
        override fun update(position: Int, item: DisciplineListItem?) {
            if (item != null) {
                updateCommon(
                    item,
                    containerView,
                    containerView.findViewById(R.id.item_training_testing_discipline_title_textview),
                    containerView.findViewById(R.id.item_training_testing_discipline_icon_imageview)
                )

                // Same opt-out as the tinted holder. Otherwise the icon always takes the home icon
                // color, without the category color lookup.
                if (item.category.doNotForceIconColorization()) {
                    ImageViewCompat.setImageTintList(
                        containerView.findViewById(R.id.item_training_testing_discipline_icon_imageview),
                        null
                    )
                } else {
                    ImageViewCompat.setImageTintList(
                        containerView.findViewById(R.id.item_training_testing_discipline_icon_imageview),
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.appConfigIconHomeColor
                            )
                        )
                    )
                }

                // progression
                var progressText = ""
                // `tintColor` starts as the main color. `statusColorResId` -1 means no status
                // color was chosen, and `colorTextSpecial` stays empty unless a score or
                // in-progress label applies.
                var tintColor = AppThemeManager.getMainColor()
                var statusColorResId = -1
                val context = containerView.context
                var colorTextSpecial = ""
                // Text selection while the exam is not finished. A TESTING item with all content
                // done shows the score (for example 10 of 10). An exam IN_PROGRESS shows the
                // in-progress label. A non-TESTING item, or one with nothing completed, gets the
                // status color and no text. A TESTING item that is partly done (for example 4 of
                // 10) shows the in-progress label.
                if (item.contentProgression != null
                    && ExamProgressionStatus.FINISHED != item.examProgression?.status()
                ) {
                    if (TrainingType.TESTING == item.trainingType && item.contentProgression!!.numberOfContentCompleted() > 0 && item.contentProgression!!.numberOfContentCompleted() == item.contentProgression!!.numberOfContentTotal) {
                        colorTextSpecial =
                            context.getString(R.string.courseAndQuiz_quizChapterListScreen_score_text, FlavorUtils.getDisplayScore(FlavorUtils.getScoreOverTotal(item.contentProgression)))
                    } else if (ExamProgressionStatus.IN_PROGRESS == item.examProgression?.status()) {
                        colorTextSpecial = context.getString(R.string.common_progression_in_progress_label)
                    } else if (TrainingType.TESTING != item.trainingType
                        || item.contentProgression!!.numberOfContentCompleted() <= 0
                    ) {
                        statusColorResId = R.color.colorChapterQuizStatus
                    } else {
                        colorTextSpecial = context.getString(R.string.common_progression_in_progress_label)
                    }
                } else if (item.contentProgression != null) {
                    colorTextSpecial = context.getString(R.string.courseAndQuiz_quizChapterListScreen_score_text, FlavorUtils.getDisplayScore(FlavorUtils.getScoreOverTotal(item.contentProgression)))
                } else {
                    statusColorResId = R.color.colorChapterQuizStatus
                }
                // A positive duration goes first, with a line break only when special text
                // follows. For example, a 30-minute exam with a score shows the duration on one
                // line and the score on the next; a null or zero duration shows only the special
                // text.
                if (item.examDuration != null &&  item.examDuration!! > 0) {
                    progressText += FormatUtils.getMinutesDurationString(item.examDuration!!, context.getString(R.string.common_duration_minute_separator))
                    if (!TextUtils.isEmpty(colorTextSpecial)) {
                        progressText += "\n"
                    }
                }
                progressText += colorTextSpecial
                // When a status color was chosen, it replaces the starting main color for the call
                // below.
                if (statusColorResId > 0) {
                    tintColor = statusColorResId
                }
                // With neither a duration nor special text the progression view is hidden, so a
                // recycled row does not keep an old text.
                if (TextUtils.isEmpty(progressText)) {
                    containerView.findViewById<View>(R.id.item_training_testing_discipline_progression_textview).visibility =
                        View.GONE
                } else {
                    containerView.findViewById<View>(R.id.item_training_testing_discipline_progression_textview).visibility =
                        View.VISIBLE
                    // Receives the full text together with the special part and the tint to apply.
                    UIUtils.colorTextView(
                        containerView.findViewById(R.id.item_training_testing_discipline_progression_textview),
                        progressText,
                        colorTextSpecial,
                        tintColor
                    )
                }
                // Selection styling applies only under the first flavor. Under other flavors this
                // holder leaves the background and title colors unchanged on selection.
                if (FlavorUtils.isAppNomadSchool()) {
                    if (selectedPosition != position) {
                        ImageViewCompat.setImageTintList(
                            containerView.findViewById(R.id.item_training_testing_discipline_icon_imageview),
                            ColorStateList.valueOf(
                                Color.WHITE
                            )
                        )
                        containerView.backgroundTintList = null
                        containerView.findViewById<TextView>(R.id.item_training_testing_discipline_title_textview)
                            .setTextColor(
                                ContextCompat.getColor(
                                    containerView.context,
                                    R.color.warm_grey_6
                                )
                            )
                    } else {
                        containerView.backgroundTintList = AppThemeManager.getMainColorStateList()
                        containerView.findViewById<ImageView>(R.id.item_training_testing_discipline_icon_imageview).imageTintList =
                            ColorStateList.valueOf(Color.WHITE)
                        containerView.findViewById<TextView>(R.id.item_training_testing_discipline_title_textview)
                            .setTextColor(Color.WHITE)
                    }
                    containerView.findViewById<View>(com.jaldevan.fonctionpublique.R.id.backgound_image)?.backgroundTintList =
                        AppThemeManager.getMainColorStateList()
                }
            }
        }


    }

    /**
     * Header row that spans the grid. It binds only the title, sets no click listener and ignores
     * the selection.
     */
    private class InterDisciplineViewHolder(
        override val containerView: View
    ) : BaseListViewHolder<DisciplineListItem>(containerView), LayoutContainer {
        companion object {
            fun newInstance(context: Context, parent: ViewGroup): InterDisciplineViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_interdiscipline, parent, false)
                return InterDisciplineViewHolder(view)
            }
        }

        override fun update(position: Int, item: DisciplineListItem?) {
            if (item != null) {
                // A missing category title becomes an empty string, so a recycled header never
                // keeps an old title.
                containerView.findViewById<TextView>(R.id.txt_title).text = item.category.category?.title.orEmpty()
            }
        }
    }


    /**
     * Row style for the second flavor, with inverted selection colors: an unselected row has a
     * colored background and white title, and a selected row returns to the plain background and
     * grey title.
     */
    @Deprecated("Bons Plans App To Be Removed")
    private class DisciplineListDisplayColorViewHolder(
        containerView: View,
        presenter: DisciplineListMvp.IPresenter?
    ) : DisciplineCircleViewHolder(containerView, presenter) {

        companion object {
            fun newInstance(
                context: Context,
                parent: ViewGroup,
                presenter: DisciplineListMvp.IPresenter?
            ): DisciplineListDisplayColorViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_course_discipline, parent, false)
                return DisciplineListDisplayColorViewHolder(view, presenter)
            }
        }

        override fun update(position: Int, item: DisciplineListItem?) {
            if (item != null) {
                updateCommon(
                    item,
                    containerView,
                    containerView.findViewById(R.id.item_course_discipline_title_textview),
                    containerView.findViewById(R.id.item_course_discipline_icon_imageview)
                )
                if (selectedPosition != position) {
                    // The category's raw display color is tried first, and an unparsable code is
                    // only logged, leaving the previous background tint. With no code at all, the
                    // main color is used.
                    if (!TextUtils.isEmpty(item.category.category?.displayColorCode)) {
                        try {
                            containerView.backgroundTintList = ColorStateList.valueOf(
                                Color.parseColor(
                                    item.category.category?.displayColorCode
                                )
                            )
                        } catch (exception: Exception) {
                            Timber.e("Could not apply Background")
                        }
                    } else {
                        containerView.backgroundTintList = AppThemeManager.getMainColorStateList()
                    }
                    containerView.findViewById<TextView>(R.id.item_course_discipline_title_textview)
                        .setTextColor(
                            Color.WHITE
                        )
                } else {
                    containerView.backgroundTintList = null
                    containerView.findViewById<TextView>(R.id.item_course_discipline_title_textview)
                        .setTextColor(
                            ContextCompat.getColor(
                                containerView.context,
                                R.color.warm_grey_6
                            )
                        )
                }
                // The badge is made visible only for an ACTU tag under a NOMAD_PLUS_HOME parent.
                // This holder has no branch that sets it back to hidden.
                if (CategoryHighlighTag.ACTU == item.category.category?.highlightTag && ContentType.NOMAD_PLUS_HOME == item.parentCategory?.contentType) {
                    containerView.findViewById<TextView>(R.id.txt_actu).visibility = View.VISIBLE
                }
            }
        }
    }
}
