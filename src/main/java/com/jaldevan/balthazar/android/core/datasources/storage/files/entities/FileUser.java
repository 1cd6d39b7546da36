package com.jaldevan.balthazar.android.core.datasources.storage.files.entities;

import java.util.List;

/**
 * A user as stored in its JSON file. refreshToken holds the encrypted token and birthdate an ISO 8601
 * date.
 */
public class FileUser {

    public String id;
    public String username;
    public String firstname;
    public String lastname;
    public String email;
    public String gravatarUrl;
    public String token;
    public String refreshToken;
    public String memberId;
    public String birthdate;
    /**
     * Nested entries with the same fields. It is null when the user had no other accounts.
     */
    public List<FileUser> otherAccounts;
    public String apiLevelOfEducation;
    public Boolean profilingSubmitted;
    public FileUserProfile userProfile;
}
