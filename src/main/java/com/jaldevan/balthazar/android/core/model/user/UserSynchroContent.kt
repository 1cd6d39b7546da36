/*
 * Carries one synchronized content entry for a user; every field may be null except
 * applySegmentation, which defaults to false.
 */
package com.jaldevan.balthazar.android.core.model.user

data class UserSynchroContent(
    val libraryBookId: String?,
    val libraryBookName: String?,
    val type: UserSynchroContentType?,
    val applySegmentation: Boolean = false,
    val unlockedByProductId: String?
)
