/*
 * Abstract Parcelable description of a form: its id, name, title, ordered steps, media and hidden
 * fields. create builds an AutoValue_Form from these values, and the class also carries a
 * separate, mutable list of media with files.
 */
package com.jaldevan.balthazar.android.core.model.form;

import android.os.Parcelable;

import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;

import java.util.ArrayList;
import java.util.List;

public abstract class Form implements Parcelable {
  public abstract String id();
  public abstract String name();
  public abstract String title();
  public abstract List<FormStep> stepList();
  public abstract List<Media> mediaList();
  public abstract List<FormHiddenField> hiddenFieldList();

  /**
   * Returns the loader that loaded AutoValue_Form, so callers can pass it wherever Parcel reads
   * need a class loader.
   */
  public static ClassLoader getFormClassLoader() {
    return AutoValue_Form.class.getClassLoader();
  }

  public static Form create(String id, String name, String title, List<FormStep> stepList, List<Media> mediaList, List<FormHiddenField> hiddenFieldList) {
    return new AutoValue_Form(id, name, title, stepList, mediaList, hiddenFieldList);
  }

  /**
   * This public list is not one of the abstract properties and is not set by create. Every
   * instance starts with its own empty list.
   */
  public List<MediaWithFile> mediaWithFileList = new ArrayList<>();
}
