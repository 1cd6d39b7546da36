/*
 * Immutable value behind MyFavoriteItem that holds a category, an optional parent category and a
 * favorite. The constructor rejects a null category or favorite, and equals, hashCode and toString
 * all use the same three fields, so items built from equal parts match as list entries or map
 * keys.
 */
package com.jaldevan.balthazar.android.ui.main.selection.favorites;

import androidx.annotation.Nullable;

import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.favorite.Favorite;

final class AutoValue_MyFavoriteItem extends MyFavoriteItem {

  private final Category category;

  private final Category parentCategory;

  private final Favorite favorite;

  AutoValue_MyFavoriteItem(
      Category category,
      @Nullable Category parentCategory,
      Favorite favorite) {
    // The null checks run in field order, so if both category and favorite are null the exception
    // names the category.
    if (category == null) {
      throw new NullPointerException("Null category");
    }
    this.category = category;
    this.parentCategory = parentCategory;
    if (favorite == null) {
      throw new NullPointerException("Null favorite");
    }
    this.favorite = favorite;
  }

  @Override
  Category category() {
    return category;
  }

  @Nullable
  @Override
  Category parentCategory() {
    return parentCategory;
  }

  @Override
  Favorite favorite() {
    return favorite;
  }

  @Override
  public String toString() {
    return "MyFavoriteItem{"
         + "category=" + category + ", "
         + "parentCategory=" + parentCategory + ", "
         + "favorite=" + favorite
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MyFavoriteItem) {
      MyFavoriteItem that = (MyFavoriteItem) o;
      // The parent category is the only optional field, so it is compared null-safely; two items
      // whose parent categories are both null still match.
      return (this.category.equals(that.category()))
           && ((this.parentCategory == null) ? (that.parentCategory() == null) : this.parentCategory.equals(that.parentCategory()))
           && (this.favorite.equals(that.favorite()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The running value is multiplied before each field hash is XOR-ed in, so the same hashes in a
    // different field order give a different result; a null parent category adds 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= category.hashCode();
    h$ *= 1000003;
    h$ ^= (parentCategory == null) ? 0 : parentCategory.hashCode();
    h$ *= 1000003;
    h$ ^= favorite.hashCode();
    return h$;
  }

}
