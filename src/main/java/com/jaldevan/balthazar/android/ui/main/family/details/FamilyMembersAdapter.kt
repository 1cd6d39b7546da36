/*
 * Binds a list of family members to rows inflated from item_family_member. onCreateViewHolder
 * builds a holder for each row, and onBindViewHolder passes the position and the item from
 * getItemAt to that holder's update, which fills in the avatar, name, description and study time.
 * The avatar falls back to a bundled user icon when there is no media file. Parents get a status
 * label, while other members get their education level and a formatted total study time.
 */
package com.jaldevan.balthazar.android.ui.main.family.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.user.FamilyMember
import com.jaldevan.balthazar.android.core.model.user.FamilyMemberType
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListAdapter
import com.jaldevan.balthazar.android.ui.core.adapters.BaseListViewHolder
import com.squareup.picasso.Picasso
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_family_member.view.*

class FamilyMembersAdapter: BaseListAdapter<BaseListViewHolder<FamilyMember>, FamilyMember>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListViewHolder<FamilyMember> {
        return FamilyMemberViewHolder.newInstance(parent.context, parent)
    }

    override fun onBindViewHolder(holder: BaseListViewHolder<FamilyMember>, position: Int) {
        // update skips all binding when the item is null, so the row's views are left as they
        // were.
        holder.update(position, getItemAt(position))
    }

    private class FamilyMemberViewHolder(override val containerView: View): BaseListViewHolder<FamilyMember>(containerView), LayoutContainer {

        companion object {

            fun newInstance(context: Context, parent: ViewGroup): FamilyMemberViewHolder {
                // Passing the parent with attachToRoot false applies the parent's layout params
                // while leaving the RecyclerView to attach the row itself.
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_family_member, parent, false)
                return FamilyMemberViewHolder(itemView)
            }
        }

        override fun update(position: Int, item: FamilyMember?) {
            val context = containerView.context

            if (item != null) {
                // The safe-call chain gives null when either the avatar or its media file is
                // missing, and both cases show the default icon.
                val mediaFile = item.avatarMediaFile?.mediaFile
                if (mediaFile == null) {
                    containerView.icon_family_member.setImageResource(R.drawable.ic_user)
                } else {
                    // Picasso loads the image asynchronously and sets it on the view when ready.
                    Picasso.get()
                        .load(mediaFile)
                        .into(containerView.icon_family_member)
                }

                containerView.txt_name.text = item.name
                // Parents show only a status label; the study time text is cleared so a
                // recycled child row does not keep its old time text.
                if (FamilyMemberType.PARENT == item.status) {
                    containerView.txt_description.text = context.getString(R.string.family_status_parent_text)
                    containerView.txt_study_time.text = ""
                } else {
                    containerView.txt_description.text = item.levelOfEducation

                    // Split the total study time into hours and remaining minutes
                    val hours: Long
                    // Worked example: 135 minutes gives hours 2 and minutes 15, while 45 minutes
                    // gives hours 0 and minutes 45.
                    var minutes = item.studyTimeTotalInMinutes
                    if (minutes >= 60) {
                        hours = minutes / 60
                        minutes -= hours * 60
                    } else {
                        hours = 0
                    }

                    var studyTimeText: String
                    // The hour part is shown only for an hour or more, so 45 minutes renders as
                    // "45", the minute separator, then the study time label.
                    if (hours > 0) {
                        studyTimeText = "$hours ${context.getString(R.string.common_duration_hour_separator)} "
                        studyTimeText += "$minutes ${context.getString(R.string.common_duration_minute_separator)}"
                    } else {
                        studyTimeText = "$minutes ${context.getString(R.string.common_duration_minute_separator)}"
                    }
                    // The study time label is appended in both branches.
                    studyTimeText += " ${context.getString(R.string.statsScreen_studyTime)}"
                    containerView.txt_study_time.text = studyTimeText
                }
            }
        }
    }
}
