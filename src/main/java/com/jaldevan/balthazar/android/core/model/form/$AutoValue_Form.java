/*
 * Holds an immutable form value made of a required id, an optional title and name, and three
 * required lists: steps, media and hidden fields. The constructor checks id, stepList, mediaList
 * and hiddenFieldList in that order and throws NullPointerException at the first null one, so the
 * message names that value. equals and hashCode read the same six values in the same order, which
 * keeps equal instances on equal hash codes.
 */
package com.jaldevan.balthazar.android.core.model.form;

import com.jaldevan.balthazar.android.core.model.content.media.Media;

import java.util.List;

abstract class $AutoValue_Form extends Form {

  private final String id;
  private final String title;
  private final String name;
  /**
   * The three lists are stored as passed in and no copy is made here, so the caller's list object
   * is what the accessors, equals and hashCode see.
   */
  private final List<FormStep> stepList;
  private final List<Media> mediaList;
  private final List<FormHiddenField> hiddenFieldList;

  $AutoValue_Form(
      String id,
      String title,
      String name,
      List<FormStep> stepList,
      List<Media> mediaList,
      List<FormHiddenField> hiddenFieldList) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.title = title;
    this.name = name;
    if (stepList == null) {
      throw new NullPointerException("Null stepList");
    }
    this.stepList = stepList;
    if (mediaList == null) {
      throw new NullPointerException("Null mediaList");
    }
    this.mediaList = mediaList;
    if (hiddenFieldList == null) {
      throw new NullPointerException("Null hiddenFieldList");
    }
    this.hiddenFieldList = hiddenFieldList;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public List<FormStep> stepList() {
    return stepList;
  }

  @Override
  public List<Media> mediaList() {
    return mediaList;
  }

  @Override
  public List<FormHiddenField> hiddenFieldList() {
    return hiddenFieldList;
  }

  @Override
  public String toString() {
    return "Form{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "name=" + name + ", "
        + "stepList=" + stepList + ", "
        + "mediaList=" + mediaList + ", "
        + "hiddenFieldList=" + hiddenFieldList
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Form, not only this subclass, and reads the other side through its accessors.
    // title and name count as equal when both are null.
    if (o instanceof Form) {
      Form that = (Form) o;
      return this.id.equals(that.id())
          && (this.title == null ? that.title() == null : this.title.equals(that.title()))
          && (this.name == null ? that.name() == null : this.name.equals(that.name()))
          && this.stepList.equals(that.stepList())
          && this.mediaList.equals(that.mediaList())
          && this.hiddenFieldList.equals(that.hiddenFieldList());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Each step multiplies by 1000003 and then XORs in the next value, so after these two lines h$
    // is 1000003 XOR id.hashCode(). A null title or name adds 0.
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= (title == null) ? 0 : title.hashCode();
    h$ *= 1000003;
    h$ ^= (name == null) ? 0 : name.hashCode();
    h$ *= 1000003;
    h$ ^= stepList.hashCode();
    h$ *= 1000003;
    h$ ^= mediaList.hashCode();
    h$ *= 1000003;
    h$ ^= hiddenFieldList.hashCode();
    return h$;
  }

}
