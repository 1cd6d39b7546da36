/*
 * Supplies one collapsible section of a sectioned RecyclerView that lists the chapters of a
 * category. The companion object picks the header and footer layouts before the section is built,
 * and the sectioned adapter then asks for view holders and binds them. Tapping the header flips
 * the expanded flag, which makes getContentItemsTotal report either zero or all chapters, redraws
 * the whole adapter, and records the new state in the shared expandedSectionStates map under the
 * category id. Sections for direct chapters in a discipline use a placeholder header, and sections
 * without essentials use a placeholder footer.
 */
package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters.ContentWithSubjectItem

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class ExpandableChapterListSection(
    private val sectionCategory: Category,
    private val list: List<ChapterListItem>, // Chapters
    private val isSectionForDirectChaptersInDiscipline: Boolean,
    private val expandedSectionStates: MutableMap<String, Boolean>,
    private val expandedDefault: Boolean,
    val presenter: DisciplineChaptersListMvp.IPresenter,
    val adapter: SectionedRecyclerViewAdapter?,
    private val displayNomadPlusLinksForAnnalsAndEssentialsLB: Boolean,
    private val sectionEssentials: List<ContentWithSubjectItem>?
) : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.item_chapter_list)
        .headerResourceId(getHeaderLayoutId(isSectionForDirectChaptersInDiscipline))
        .footerResourceId(getFooterLayoutId(sectionCategory, displayNomadPlusLinksForAnnalsAndEssentialsLB, sectionEssentials))
        .build()
) {
    /**
     * Starts from expandedDefault; this class writes to expandedSectionStates but never reads it.
     */
    private var expanded = expandedDefault
    /**
     * True only when the essentials list is non-null and holds at least one item; it picks the
     * footer holder and decides whether chapters draw bottom corners.
     */
    private val isSectionWithEssentials : Boolean = (sectionEssentials?.isNotEmpty() == true)

    override fun getContentItemsTotal(): Int {
        // A collapsed section reports zero items, so only its header and footer stay visible; an
        // expanded one with 5 chapters reports 5.
        return if (expanded) list.size else 0
    }

    override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder {
        // Uses the same condition as getFooterLayoutId, so the essentials holder is only created
        // over the essentials layout.
        return if (isSectionWithEssentials) {
            ChapterListFooterEssentialsArrayViewHolder(
                view,
                presenter
            )
        } else {
            //There is no footer
            FakeViewHolder(view)
        }
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is ChapterListFooterEssentialsArrayViewHolder) {
            // The expanded flag is passed so the footer can follow the section's collapse state.
            holder.update(sectionCategory, sectionEssentials, expanded)
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        // Mirrors getHeaderLayoutId, so the real header holder is only created over the real
        // header layout.
        return if (isSectionForDirectChaptersInDiscipline) {
            //There is no header
            FakeViewHolder(view)
        } else {
            ChapterListHeaderViewHolder(
                view,
                presenter,
                displayNomadPlusLinksForAnnalsAndEssentialsLB
            )
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is ChapterListHeaderViewHolder) {
            val headerViewHolder = holder
            headerViewHolder.update(sectionCategory)

            //Show the collapsed state without animation
            if (!expanded) {
                headerViewHolder.displayAsExpanded(expanded, false)
            }

            // The listener is set again on each bind and replaces the previous one.
            holder.containerView.setOnClickListener {
                expanded = !expanded
                headerViewHolder.displayAsExpanded(expanded, true)
                // The whole adapter is refreshed because the item count jumps between 0 and
                // list.size.
                adapter?.notifyDataSetChanged()

                // Categories with a null id all share one fallback key.
                val key = sectionCategory.id() ?: ""
                expandedSectionStates[key] = expanded
            }
        }
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ChapterListViewHolder(
            view,
            presenter
        )
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull leaves the holder unbound for a position outside the list.
        val chapterItem: ChapterListItem? = list.getOrNull(position)
        if (chapterItem != null && holder is ChapterListViewHolder) {
            holder.update(chapterItem, position, sectionCategory)
            // Picks the rounded border from the position; e.g. a direct-chapter section of 3
            // chapters without essentials gives position 0 the top corners, position 1 the plain
            // side border and position 2 the bottom corners.
            if (list.size == 1 && isSectionForDirectChaptersInDiscipline && !isSectionWithEssentials) {
                holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_and_bottom_and_top_pale_grey_radius_8dp)
            } else if (position == 0 && isSectionForDirectChaptersInDiscipline && list.size == 2) {
                holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_and_top_pale_grey_radius_8dp)
            } else if (position == 0 && isSectionForDirectChaptersInDiscipline) {
                holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_and_top_pale_grey_radius_8dp)
            } else if ((list.size == 1) && !isSectionWithEssentials) {
                //Only one chapter when no footer
                holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_and_bottom_pale_grey_radius_8dp)
            } else if ((position == (list.size - 1) && !isSectionWithEssentials)) {
                //Last chapter when no footer
                holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_and_bottom_pale_grey_radius_8dp)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.border_left_and_right_pale_grey)
            }
        }
    }

    /**
     * Holder for the placeholder header or footer layout; nothing is bound to it.
     */
    private class FakeViewHolder(containerView: View) :
        RecyclerView.ViewHolder(containerView)

    companion object {
        /**
         * Called in the superclass arguments, before any instance exists; only a non-empty
         * essentials list selects the thumbnails layout, and null or empty falls back to the
         * placeholder layout.
         */
        fun getFooterLayoutId(sectionCategory: Category, displayNomadPlusLinksForAnnalsAndEssentialsLB: Boolean, sectionEssentialsItems: List<ContentWithSubjectItem>?) : Int {
            return if (sectionEssentialsItems?.isNotEmpty() == true) {
                R.layout.item_course_chapter_list_section_footer_essentials_thumbnails
            } else {
                R.layout.item_course_chapter_list_section_dummy_header
            }
        }

        /**
         * Direct-chapter sections get the placeholder layout in place of the clickable chapter
         * header.
         */
        fun getHeaderLayoutId(isSectionForDirectChaptersInDiscipline: Boolean) : Int {
            return if (isSectionForDirectChaptersInDiscipline) {
                R.layout.item_course_chapter_list_section_dummy_header
            } else {
                R.layout.item_chapter_list_header
            }
        }
    }
}
