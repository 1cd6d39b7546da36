/*
 * Family membership settings for the user.
 */
package com.jaldevan.balthazar.android.core.model.user

import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile

data class Family(
    val isMemberInFamily: Boolean,
    val isFamilyAdmin: Boolean,
    val avatarMediaId: String?,
    val maxMemberCount: Int,
    val code: String?,
    val invitationDeeplink: String?,
    val invitationCodeLength: Int
) {

    /**
     * Declared outside the constructor, so it is not part of equals, hashCode, toString or copy.
     */
    var avatarMediaFile: MediaWithFile? = null
}
