/*
 * Declares the family operations: invites, joining, avatar updates, and reads of family details
 * and members. The callback-based calls report their result asynchronously.
 */
package com.jaldevan.balthazar.android.core.user

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.user.Family
import com.jaldevan.balthazar.android.core.model.user.FamilyMember

interface IFamilyManager {

    fun inviteParent(parentEmail: String, callback: NetworkCallback<Void>)

    fun joinFamily(code: String, callback: NetworkCallback<Void>)

    /**
     * Returns null when the user's profile holds no family data.
     */
    fun getFamilyInformation(withAvatarMediaFile: Boolean): Family?

    fun getFamilyMaxMembersCount(): Int

    fun getFamilyMembers(): MutableList<FamilyMember>

    fun updateFamily(avatarMediaId: String, callback: NetworkCallback<Void>)
}
