/*
 * Handles the user's family group: sending parent invites, joining a family, and updating its
 * avatar through the network manager. It also reads family details and members from the logged-in
 * user's profile. Each network action that changes the family re-fetches the user profile and
 * hands it to the session manager before it reports success, so later reads see fresh data. The
 * read methods parse the profile's "family" field as a generic map and tolerate missing or
 * mistyped entries by falling back to defaults or nulls. Avatar media are resolved through the
 * static content manager.
 */
package com.jaldevan.balthazar.android.core.user

import com.google.gson.internal.LinkedTreeMap
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager
import com.jaldevan.balthazar.android.core.model.content.media.Media
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.user.Family
import com.jaldevan.balthazar.android.core.model.user.FamilyMember
import com.jaldevan.balthazar.android.core.model.user.FamilyMemberType
import com.jaldevan.balthazar.android.core.model.user.UserProfile
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.core.utils.UserProfileUtils

class FamilyManager private constructor(private val networkManager: NetworkManager, private val userSessionManager: UserSessionManager, private val contentManager: IStaticContentManager) : IFamilyManager {

    companion object {

        /**
         * Holds the single shared instance created by the first call to getInstance.
         */
        private var sInstance: FamilyManager? = null

        /**
         * Member limit used when the profile gives no numeric maxFamilyMembersCount, or when there
         * is no family at all.
         */
        const val DEFAULT_MAX_FAMILY_MEMBERS_COUNT: Int = 5

        /**
         * Only the first call's managers are used. Later calls return the existing instance and
         * ignore their arguments.
         */
        fun getInstance(networkManager: NetworkManager, userSessionManager: UserSessionManager, contentManager: IStaticContentManager): FamilyManager {

            if (sInstance == null) {

                sInstance = FamilyManager(networkManager, userSessionManager, contentManager)
            }

            return sInstance as FamilyManager
        }
    }

    override fun inviteParent(parentEmail: String, callback: NetworkCallback<Void>) {
        networkManager.sendFamilyParentInvite(parentEmail, callback)
    }

    override fun joinFamily(code: String, callback: NetworkCallback<Void>) {
        networkManager.joinFamily(code, object : NetworkCallback<Void> {
            override fun onSuccess(response: Void?) {
                // After a successful join, the caller is notified only once the profile refresh
                // has finished.
                doRefreshProfile(callback)
            }

            override fun onError(error: Error) {
                callback.onError(error)
            }
        })
    }

    /**
     * Reports success even when the fetched profile is null, in which case the session profile
     * stays unchanged. A failed fetch passes its error to the caller.
     */
    private fun doRefreshProfile(callback: NetworkCallback<Void>) {
        networkManager.getUserProfile(object : NetworkCallback<UserProfile?> {
            override fun onSuccess(response: UserProfile?) {
                if (response != null) {
                    userSessionManager.updatedUserProfile(response)
                }

                callback.onSuccess(null)
            }

            override fun onError(error: Error) {
                callback.onError(error)
            }
        })
    }

    override fun getFamilyInformation(withAvatarMediaFile: Boolean): Family? {
        val loggedUser = userSessionManager.getLoggedUser()
        // The family field is read as a generic map of the parsed JSON. If it is absent or of
        // another type, the method returns null.
        val family: LinkedTreeMap<String, Any?>? = UserProfileUtils.getValueForField(loggedUser, "family") as? LinkedTreeMap<String, Any?>
        if (family != null) {
            val avatarMediaId: String? = family.get("familyAvatar") as? String
            val familyCode: String? = family.get("familyCode") as? String
            // The family counts as having a code when either an avatar id or a family code is
            // non-empty.
            val hasCode: Boolean = !TextUtils.isEmpty(avatarMediaId) || !TextUtils.isEmpty(familyCode)
            val isAdmin: Boolean = family.get("isAdmin") as? Boolean ?: false
            // JSON numbers may arrive as any Number type, so they are converted with toInt. For
            // example, 6.0 becomes 6, and a missing value falls back to 5.
            val maxMembersCount: Int = (family.get("maxFamilyMembersCount") as? Number)?.toInt() ?: DEFAULT_MAX_FAMILY_MEMBERS_COUNT
            val invitationCodeLength: Int = (family.get("invitationCodeLength") as? Number)?.toInt() ?: 0
            val inviteUrl: String? = family.get("familyInviteUrl") as? String

            val familyResult = Family(hasCode, isAdmin, avatarMediaId, maxMembersCount, familyCode, inviteUrl, invitationCodeLength)
            // The avatar file is looked up whenever an avatar id is present.
            if (!TextUtils.isEmpty(avatarMediaId)) {
                val medium: Media? = contentManager.getMedium(avatarMediaId)
                familyResult.avatarMediaFile = contentManager.getMediumWithFile(medium)
            }
            return familyResult
        }
        return null
    }

    override fun getFamilyMaxMembersCount(): Int {
        val family = getFamilyInformation(false)
        return family?.maxMemberCount ?: DEFAULT_MAX_FAMILY_MEMBERS_COUNT
    }

    /**
     * Builds the member list from the profile's family map. It then resolves every avatar in a
     * single batch media query instead of one query per member.
     */
    override fun getFamilyMembers(): MutableList<FamilyMember> {
        val familyMembers: MutableList<FamilyMember> = mutableListOf()

        val loggedUser = userSessionManager.getLoggedUser()
        val family: LinkedTreeMap<String, Any?>? = UserProfileUtils.getValueForField(loggedUser, "family") as? LinkedTreeMap<String, Any?>
        if (family != null) {
            val members: List<*>? = family.get("members") as? List<*>
            if (members != null) {
                for (member in members) {
                    // Entries that are not maps are skipped instead of failing the whole list.
                    if (member !is LinkedTreeMap<*, *>) {
                        continue
                    }

                    val status: String? = member.get("status") as? String
                    val memberId: String? = member.get("memberId") as? String
                    val avatar: String? = member.get("avatar") as? String
                    val pseudo: String? = member.get("name") as? String
                    val levelOfEducationName: String? = member.get("levelOfEducationName") as? String
                    val type: FamilyMemberType? = FamilyMemberType.fromApiValue(status)
                    // A missing or non-numeric total defaults to 0 minutes.
                    val total: Long = (member.get("totalInMinutes") as? Number)?.toLong() ?: 0L

                    val familyMember = FamilyMember(memberId, avatar, pseudo, type, levelOfEducationName, total)

                    familyMembers.add(familyMember)
                }
            }
        }

        // Collects only the non-null avatar ids for the batch lookup.
        val avatarMediaIds: MutableList<String> = mutableListOf()
        for (familyMember in familyMembers) {
            val avatarMediaId = familyMember.avatarMediaId
            if (avatarMediaId != null) {
                avatarMediaIds.add(avatarMediaId)
            }
        }

        if (!avatarMediaIds.isNullOrEmpty()) {
            val mediums: List<Media>? = contentManager.getMediums(avatarMediaIds, null)
            // The map is keyed by media id. Members whose avatar is missing from the batch, or who
            // have no avatar id, get a null avatar file.
            val mediumsMap: MutableMap<String?, MediaWithFile?> = mutableMapOf()
            if (mediums != null) {
                for (medium in mediums) {
                    val mediumWithFile = MediaWithFile(medium, contentManager.getMediumFile(medium))
                    mediumsMap.put(medium.id, mediumWithFile)
                }
            }

            for (familyMember in familyMembers) {
                familyMember.avatarMediaFile = mediumsMap.get(familyMember.avatarMediaId)
            }
        }

        return familyMembers
    }

    /**
     * Like joinFamily, a successful update refreshes the profile before the caller's callback is
     * invoked.
     */
    override fun updateFamily(avatarMediaId: String, callback: NetworkCallback<Void>) {
        networkManager.updateFamily(avatarMediaId, object : NetworkCallback<Void> {
            override fun onSuccess(response: Void?) {
                doRefreshProfile(callback)
            }

            override fun onError(error: Error) {
                callback.onError(error)
            }
        })
    }
}
