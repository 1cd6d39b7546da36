package com.jaldevan.balthazar.android.ui.profile.avatar

import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

/**
 * Contract of the avatar picker: the avatar medias grouped by media group name.
 */
interface AvatarPickerMvp {

    interface IView : Mvp.IView {
        /**
         * Keys are group names, possibly empty; the view shows them in map order.
         */
        fun displayAvatars(avatarsByGroup: Map<String, List<MediaWithFile>>)
        fun toggleProgress(show: Boolean)
        fun closeAfterSelection(avatarId: String)
    }

    interface IPresenter : Mvp.IPresenter<IView> {
        fun loadAvatars()
        /**
         * Null when the chosen media has no id.
         */
        fun onAvatarSelected(avatarId: String?)
    }
}
