/*
 * Converts an API user into the session User. Linked accounts are converted by a ListMapper that
 * wraps a new ApiUserMapper, so nested accounts are handled the same way. The birthdate is parsed
 * from ISO 8601, and the level of education is set after creation.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers;

import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiUser;
import com.jaldevan.balthazar.android.core.mappers.ListMapper;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.utils.ISO8601DateFormatter;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.List;

/**
 * Builds the session user from the API user, linked accounts included; the profile is fetched
 * separately.
 */
public class ApiUserMapper implements Mapper<ApiUser, User> {

    @Override
    public User map(ApiUser item) {
        // A user without an id cannot be built, so it gives null.
        if (item == null || item.id == null) {
            return null;
        }

        // When otherAccounts is absent, the result is null rather than an empty list.
        List<User> otherUsers = item.otherAccounts != null ? new ListMapper<>(new ApiUserMapper()).map(item.otherAccounts) : null;

        // A null or empty birthdate gives a null date instead of being parsed.
        User user = User.create(item.id, item.username, item.firstname, item.lastname, item.email, item.gravatarUrl,
                item.token, item.refreshToken, item.apiMemberId,
                !TextUtils.isEmpty(item.birthdate) ? ISO8601DateFormatter.parseISOString(item.birthdate) : null,
                otherUsers);
        // User.create takes no level of education, so it is set on the built user.
        user.setLevelOfEducation(item.apiLevelOfEducation);
        return user;
    }
}
