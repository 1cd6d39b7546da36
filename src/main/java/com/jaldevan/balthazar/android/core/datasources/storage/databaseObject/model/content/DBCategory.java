/*
 * ObjectBox entity for a library book's category, holding raw JSON, title, type and flags, with
 * descendant category ids packed into one comma-joined string.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model.content;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class DBCategory {

    private static final String DELIMITER = ",";

    @Id
    public long objectId;

    public String id;
    public String libraryBookId;
    public String rawJson;
    public String categoriesDescendants;
    public String title;
    public String contentType;
    public Boolean hasPost;
    public Boolean hasQuiz;

    /**
     * Joins ids with commas, so ["a","b"] is stored as "a,b"; ids must not contain commas or they
     * split apart when read back.
     */
    public void setCategoriesDescendants(List<String> categoriesDescendants) {
        this.categoriesDescendants = TextUtils.join(DELIMITER, categoriesDescendants);
    }

    public List<String> getCategoriesDescendantsIds() {
        // A null or empty field returns an empty immutable list.
        if (!TextUtils.isEmpty(categoriesDescendants)) {
            String[] categoriesId = TextUtils.split(categoriesDescendants, DELIMITER);
            // Arrays.asList is fixed-size, so callers cannot add or remove ids.
            return Arrays.asList(categoriesId);
        }
        return Collections.emptyList();
    }


}
