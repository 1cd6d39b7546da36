/*
 * Rebuilds a UserProfile from its stored form, with one UserProfileField per stored field, kept in
 * list order. It reads the same four values FileUserProfileMapperInverse writes.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.files.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.files.entities.FileUserProfile;
import com.jaldevan.balthazar.android.core.datasources.storage.files.entities.FileUserProfileField;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;

import java.util.ArrayList;
import java.util.List;

public class FileUserProfileMapper implements Mapper<FileUserProfile, UserProfile> {

    @Override
    public UserProfile map(FileUserProfile item) {
        // A null field list gives no profile at all, while an empty list gives a profile with no
        // fields.
        if (item == null || item.profileItemList == null) {
            return null;
        }

        List<UserProfileField> fields = new ArrayList<>();
        for (FileUserProfileField field : item.profileItemList) {
            // Entries are not checked, so a null entry in the stored list throws here.
            fields.add(UserProfileField.create(field.name, field.title, field.value, field.valueId));
        }
        return UserProfile.create(fields);
    }
}
