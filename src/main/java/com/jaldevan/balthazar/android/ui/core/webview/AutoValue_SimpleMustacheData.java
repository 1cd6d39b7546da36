/*
 * Immutable value holding the title, body and main colour that SimpleMustacheData.create hands to
 * the web view templates; body and mainColorCSS must be non-null while title may be null, and
 * equality and hashing follow that rule.
 */
package com.jaldevan.balthazar.android.ui.core.webview;

final class AutoValue_SimpleMustacheData extends SimpleMustacheData {

  private final String title;

  private final String body;

  private final String mainColorCSS;

  AutoValue_SimpleMustacheData(
      String title,
      String body,
      String mainColorCSS) {
    this.title = title;
    if (body == null) {
      throw new NullPointerException("Null body");
    }
    this.body = body;
    if (mainColorCSS == null) {
      throw new NullPointerException("Null mainColorCSS");
    }
    this.mainColorCSS = mainColorCSS;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String body() {
    return body;
  }

  @Override
  public String mainColorCSS() {
    return mainColorCSS;
  }

  @Override
  public String toString() {
    return "SimpleMustacheData{"
        + "title=" + title + ", "
        + "body=" + body + ", "
        + "mainColorCSS=" + mainColorCSS
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SimpleMustacheData) {
      SimpleMustacheData that = (SimpleMustacheData) o;
      // A null title equals only another null title; body and colour compare by content.
      return ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()))
           && (this.body.equals(that.body()))
           && (this.mainColorCSS.equals(that.mainColorCSS()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then xoring its hash, with 0 for a
    // null title; for a null title and empty body, h$ is -721379959 after the body step.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (title == null) ? 0 : this.title.hashCode();
    h$ *= 1000003;
    h$ ^= this.body.hashCode();
    h$ *= 1000003;
    h$ ^= this.mainColorCSS.hashCode();
    return h$;
  }

}
