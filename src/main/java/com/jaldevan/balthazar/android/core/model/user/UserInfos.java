package com.jaldevan.balthazar.android.core.model.user;

/**
 * Extra user information synchronized with the profile. The profile fields carry all of it for
 * now, so it holds nothing of its own.
 */
public class UserInfos {
}
