package com.jaldevan.balthazar.android.core.datasources.network.mappers.user;

import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiProfileField;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the profile fields into one profile; fields without a name are dropped. The list is
 * mutable, as the session replaces fields in place.
 */
public class ApiProfileFieldListMapper implements Mapper<List<ApiProfileField>, UserProfile> {

    @Override
    public UserProfile map(List<ApiProfileField> apiProfileFields) {
        if (apiProfileFields == null) {
            return null;
        }

        List<UserProfileField> fields = new ArrayList<>();
        for (ApiProfileField apiProfileField : apiProfileFields) {
            if (apiProfileField != null && apiProfileField.name != null) {
                fields.add(UserProfileField.create(apiProfileField.name, apiProfileField.title, apiProfileField.value, apiProfileField.valueId));
            }
        }
        return UserProfile.create(fields);
    }
}
