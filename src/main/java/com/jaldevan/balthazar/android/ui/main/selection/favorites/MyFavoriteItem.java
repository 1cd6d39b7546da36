/*
 * Immutable entry for the favorites list that pairs a favorite with its category and an optional
 * parent category. create builds one and rejects a null category or favorite.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;

@AutoValue
abstract class MyFavoriteItem {

    static MyFavoriteItem create(Category category, Category parentCategory, Favorite favorite) {
        return new AutoValue_MyFavoriteItem(category, parentCategory, favorite);
    }

    abstract Category category();

    abstract @Nullable
    Category parentCategory();

    abstract Favorite favorite();

}
