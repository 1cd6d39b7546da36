/*
 * Converts a stored FileUser record into a User model. It decrypts the refresh token with the
 * injected secret keys, maps any nested other accounts recursively with the same keys, parses the
 * ISO 8601 birthdate, and copies the remaining fields and profile.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.files.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.EncryptionUtils;
import com.jaldevan.balthazar.android.core.datasources.storage.files.entities.FileUser;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter;

import java.util.List;

import timber.log.Timber;

public class FileUserMapper implements Mapper<FileUser, User> {


    private final EncryptionUtils.SecretKeys secretKeys;

    public FileUserMapper(EncryptionUtils.SecretKeys secretKeys) {
        this.secretKeys = secretKeys;
    }

    @Override
    public User map(FileUser item) {
        if (item == null) {
            return null;
        }

        String refreshToken = item.refreshToken;
        // The stored refresh token is read as an encoded cipher text with IV and MAC. If
        // decryption throws for any reason, the raw stored value is kept and the error is only
        // logged, so mapping never fails here.
        try {
            refreshToken = EncryptionUtils.decryptString(new EncryptionUtils.CipherTextIvMac(item.refreshToken), secretKeys);
        } catch (Exception e) {
            Timber.e(e, "Impossible to encrypt refresh token !");
        }

        List<User> otherAccounts = null;
        if (item.otherAccounts != null) {
            // Linked accounts reuse the same keys, and a null list stays null rather than becoming
            // empty.
            otherAccounts = new ListMapper<>(new FileUserMapper(secretKeys)).map(item.otherAccounts);
        }

        User user = User.create(
                item.id,
                item.username,
                item.firstname,
                item.lastname,
                item.email,
                item.gravatarUrl,
                item.token,
                refreshToken,
                item.memberId,
                ISO8601DateFormatter.parseISOString(item.birthdate),
                otherAccounts);

        user.setLevelOfEducation(item.apiLevelOfEducation);
        user.setProfilingSubmitted(item.profilingSubmitted != null ? item.profilingSubmitted : false);
        user.setUserProfile(new FileUserProfileMapper().map(item.userProfile));
        return user;
    }

}
