/*
 * Copies a User into the FileUser that is kept as JSON. The refresh token is encrypted with the
 * held keys, the birthdate is formatted as ISO 8601 text and the profile goes through
 * FileUserProfileMapperInverse. Linked accounts are mapped recursively by new instances that share
 * the same keys, so each level gets the same treatment.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.files.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.EncryptionUtils;
import com.jaldevan.balthazar.android.core.datasources.storage.files.entities.FileUser;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter;

import timber.log.Timber;

/**
 * Maps a User to its stored FileUser, encrypting the refresh token with the given keys; the reverse of
 * FileUserMapper.
 */
public class FileUserMapperInverse implements Mapper<User, FileUser> {

    /**
     * Held so that the nested mappers built for linked accounts encrypt with the same keys.
     */
    private final EncryptionUtils.SecretKeys secretKeys;

    public FileUserMapperInverse(EncryptionUtils.SecretKeys secretKeys) {
        this.secretKeys = secretKeys;
    }

    @Override
    public FileUser map(User user) {
        if (user == null) {
            return null;
        }

        FileUser item = new FileUser();
        item.id = user.id();
        item.username = user.username();
        item.firstname = user.firstname();
        item.lastname = user.lastname();
        item.email = user.email();
        item.gravatarUrl = user.gravatarUrl();
        // The access token is copied as it is; only the refresh token is encrypted.
        item.token = user.token();
        // A token that cannot be encrypted is not stored at all, rather than stored in clear.
        if (user.refreshToken() != null) {
            try {
                // The encrypted value is stored through its toString(). If encryption throws, the
                // error is only logged and the rest of the user is still mapped.
                item.refreshToken = EncryptionUtils.encrypt(user.refreshToken(), secretKeys).toString();
            } catch (Exception e) {
                Timber.e(e, "Impossible to encrypt refresh token !");
            }
        }
        item.memberId = user.memberId();
        item.birthdate = user.birthdate() != null ? ISO8601DateFormatter.formatDate(user.birthdate()) : null;
        if (user.otherUsers() != null) {
            // ListMapper leaves out any linked account that maps to null. The guard keeps
            // otherAccounts null for a null list, rather than the empty list ListMapper would
            // return.
            item.otherAccounts = new ListMapper<>(new FileUserMapperInverse(secretKeys)).map(user.otherUsers());
        }
        item.apiLevelOfEducation = user.getLevelOfEducation();
        item.profilingSubmitted = user.isProfilingSubmitted();
        // A null profile, or one whose field list is null, gives a null userProfile.
        item.userProfile = new FileUserProfileMapperInverse().map(user.userProfile());
        return item;
    }
}
