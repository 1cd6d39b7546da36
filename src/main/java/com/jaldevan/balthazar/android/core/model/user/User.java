/*
 * Abstract account model whose eleven abstract accessors form an immutable core, built through
 * AutoValue_User by the create factories. Private fields add mutable state that is set after
 * construction. The factories derive a new User from an existing one by replacing the tokens, the
 * first name or the other users. Two of them carry over the profiling flag and profile, and none
 * carries over the level of education or the associated app fields. Equality lives in
 * AutoValue_User and covers only the core values, so two users that differ only in this mutable
 * state compare equal.
 */
package com.jaldevan.balthazar.android.core.model.user;

import java.util.Date;
import java.util.List;

public abstract class User {

    /**
     * Only id must be non-null; the constructor throws NullPointerException otherwise.
     */
    public static User create(String id, String username, String firstname, String lastname, String email, String gravatarUrl, String token, String refreshToken, String memberId, Date birthdate, List<User> otherUsers) {
        return new AutoValue_User(id, username, firstname, lastname, email, gravatarUrl, token, refreshToken, memberId, birthdate, otherUsers);
    }


    /**
     * Copies the core values with a new token pair, then sets profilingSubmitted and userProfile,
     * which the constructor cannot receive. The same profile object is shared by both users.
     */
    public static User create(User user, String token, String refreshToken) {
        final User newUser = new AutoValue_User(user.id(), user.username(), user.firstname(), user.lastname(), user.email(), user.gravatarUrl(), token, refreshToken, user.memberId(), user.birthdate(), user.otherUsers());
        newUser.setProfilingSubmitted(user.profilingSubmitted);
        newUser.setUserProfile(user.userProfile());
        return newUser;
    }

    /**
     * Unlike the other copies, this one sets both tokens to empty strings, and the result keeps
     * profilingSubmitted false and userProfile null.
     */
    public static User create(User user, String newFirstname) {
        return new AutoValue_User(user.id(), user.username(), newFirstname, user.lastname(), user.email(), user.gravatarUrl(), "", "", user.memberId(), user.birthdate(), user.otherUsers());
    }

    /**
     * Works like the token-replacing copy but also swaps in a new otherUsers list.
     */
    public static User create(User user, List<User> otherUsers, String token, String refreshToken) {
        final User newUser = new AutoValue_User(user.id(), user.username(), user.firstname(), user.lastname(), user.email(), user.gravatarUrl(), token, refreshToken, user.memberId(), user.birthdate(), otherUsers);
        newUser.setProfilingSubmitted(user.profilingSubmitted);
        newUser.setUserProfile(user.userProfile());
        return newUser;
    }

    public abstract String id();
    public abstract String username();
    public abstract String firstname();
    public abstract String lastname();
    public abstract String email();
    public abstract String gravatarUrl();
    public abstract String token();
    public abstract String refreshToken();
    public abstract String memberId();
    public abstract Date birthdate();
    public abstract List<User> otherUsers();

    /**
     * Mutable state outside the core values, so it is excluded from equals and hashCode; the
     * defaults are false and null.
     */
    private boolean profilingSubmitted = false;
    private UserProfile userProfile;

    private String levelOfEducation;
    private String associatedAppId;
    private String associatedAppCachedApiKey;

    private String userAssociatedAppId;
    private String userAssociatedAppCachedApiKey;

    public boolean isProfilingSubmitted() {
        return profilingSubmitted;
    }

    public void setProfilingSubmitted(boolean profilingSubmitted) {
        this.profilingSubmitted = profilingSubmitted;
    }

    public UserProfile userProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public String getLevelOfEducation() {
        return levelOfEducation;
    }

    public void setLevelOfEducation(String levelOfEducation) {
        this.levelOfEducation = levelOfEducation;
    }

    public String getAssociatedAppId() {
        return associatedAppId;
    }

    public void setAssociatedAppId(String associatedAppId) {
        this.associatedAppId = associatedAppId;
    }

    public String getAssociatedAppCachedApiKey() {
        return associatedAppCachedApiKey;
    }

    public void setAssociatedAppCachedApiKey(String associatedAppCachedApiKey) {
        this.associatedAppCachedApiKey = associatedAppCachedApiKey;
    }

    public String getUserAssociatedAppId() {
        return userAssociatedAppId;
    }

    public void setUserAssociatedAppId(String userAssociatedAppId) {
        this.userAssociatedAppId = userAssociatedAppId;
    }

    public String getUserAssociatedAppCachedApiKey() {
        return userAssociatedAppCachedApiKey;
    }

    public void setUserAssociatedAppCachedApiKey(String userAssociatedAppCachedApiKey) {
        this.userAssociatedAppCachedApiKey = userAssociatedAppCachedApiKey;
    }
}
