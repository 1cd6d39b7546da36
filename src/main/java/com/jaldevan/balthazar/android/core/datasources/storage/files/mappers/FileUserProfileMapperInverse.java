/*
 * Copies a UserProfile into the FileUserProfile kept with the user. Each field gives a new entry,
 * in the same order, holding name, title, value and valueId.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.files.mappers;

import com.jaldevan.balthazar.android.core.datasources.storage.files.entities.FileUserProfile;
import com.jaldevan.balthazar.android.core.datasources.storage.files.entities.FileUserProfileField;
import com.jaldevan.balthazar.android.core.mappers.Mapper;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;

import java.util.ArrayList;

public class FileUserProfileMapperInverse implements Mapper<UserProfile, FileUserProfile> {

    @Override
    public FileUserProfile map(UserProfile userProfile) {
        // This matches the reading mapper: a null field list gives null on both sides, while an
        // empty list survives the round trip as an empty list.
        if (userProfile == null || userProfile.profileItemList() == null) {
            return null;
        }

        FileUserProfile item = new FileUserProfile();
        // A new list and new field objects are built, but value and valueId are the same object
        // references as in the UserProfile.
        item.profileItemList = new ArrayList<>();
        for (UserProfileField field : userProfile.profileItemList()) {
            FileUserProfileField itemField = new FileUserProfileField();
            itemField.name = field.name();
            itemField.title = field.title();
            itemField.value = field.value();
            itemField.valueId = field.valueId();
            item.profileItemList.add(itemField);
        }
        return item;
    }
}
