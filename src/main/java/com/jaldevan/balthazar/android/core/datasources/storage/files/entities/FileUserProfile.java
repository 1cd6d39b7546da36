package com.jaldevan.balthazar.android.core.datasources.storage.files.entities;

import java.util.List;

/**
 * The profile fields of a stored user.
 */
public class FileUserProfile {

    /**
     * When the list is null, FileUserProfileMapper gives no profile at all.
     */
    public List<FileUserProfileField> profileItemList;
}
