package com.jaldevan.balthazar.android.core.model.user;

import java.util.List;

/**
 * The profile of a member: the list of its profile fields (profiling answers and account data).
 */
public final class UserProfile {

    private final List<UserProfileField> profileItemList;

    private UserProfile(List<UserProfileField> profileItemList) {
        // The list is kept, not copied, so changes made through profileItemList() show in the
        // profile.
        this.profileItemList = profileItemList;
    }

    public static UserProfile create(List<UserProfileField> profileItemList) {
        return new UserProfile(profileItemList);
    }

    public List<UserProfileField> profileItemList() {
        return profileItemList;
    }
}
