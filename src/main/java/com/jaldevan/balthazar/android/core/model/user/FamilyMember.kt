/*
 * Describes one family member.
 */
package com.jaldevan.balthazar.android.core.model.user

import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile

data class FamilyMember(
    val memberId: String?,
    val avatarMediaId: String?,
    val name: String?,
    val status: FamilyMemberType?,
    val levelOfEducation: String?,
    val studyTimeTotalInMinutes: Long
) {

    /**
     * Lives outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var avatarMediaFile: MediaWithFile? = null

}
