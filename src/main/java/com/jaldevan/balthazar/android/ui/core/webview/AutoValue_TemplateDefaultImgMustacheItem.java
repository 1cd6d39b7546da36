/*
 * Immutable value carrying the resource base URLs, image URL, body and optional image size for the
 * default-image template. The constructor requires the first four values to be non-null and
 * accepts a null width and height, and equals, hashCode and toString cover all six fields with
 * that same null handling.
 */
package com.jaldevan.balthazar.android.ui.core.webview;

final class AutoValue_TemplateDefaultImgMustacheItem extends TemplateDefaultImgMustacheItem {

  private final String webResourcesBaseUrl;

  private final String fontResourcesBaseUrl;

  private final String imgURL;

  private final String body;

  private final String imgWidth;

  private final String imgHeight;

  AutoValue_TemplateDefaultImgMustacheItem(
      String webResourcesBaseUrl,
      String fontResourcesBaseUrl,
      String imgURL,
      String body,
      String imgWidth,
      String imgHeight) {
    // Checks run in parameter order, so when several values are null the exception names the first
    // of webResourcesBaseUrl, fontResourcesBaseUrl, imgURL and body.
    if (webResourcesBaseUrl == null) {
      throw new NullPointerException("Null webResourcesBaseUrl");
    }
    this.webResourcesBaseUrl = webResourcesBaseUrl;
    if (fontResourcesBaseUrl == null) {
      throw new NullPointerException("Null fontResourcesBaseUrl");
    }
    this.fontResourcesBaseUrl = fontResourcesBaseUrl;
    if (imgURL == null) {
      throw new NullPointerException("Null imgURL");
    }
    this.imgURL = imgURL;
    if (body == null) {
      throw new NullPointerException("Null body");
    }
    this.body = body;
    // Width and height are stored unchecked; TemplateDefaultImgMustacheItem.create(imgURL, body)
    // leaves both null.
    this.imgWidth = imgWidth;
    this.imgHeight = imgHeight;
  }

  @Override
  public String webResourcesBaseUrl() {
    return webResourcesBaseUrl;
  }

  @Override
  public String fontResourcesBaseUrl() {
    return fontResourcesBaseUrl;
  }

  @Override
  public String imgURL() {
    return imgURL;
  }

  @Override
  public String body() {
    return body;
  }

  @Override
  public String imgWidth() {
    return imgWidth;
  }

  @Override
  public String imgHeight() {
    return imgHeight;
  }

  @Override
  public String toString() {
    return "TemplateDefaultImgMustacheItem{"
        + "webResourcesBaseUrl=" + webResourcesBaseUrl + ", "
        + "fontResourcesBaseUrl=" + fontResourcesBaseUrl + ", "
        + "imgURL=" + imgURL + ", "
        + "body=" + body + ", "
        + "imgWidth=" + imgWidth + ", "
        + "imgHeight=" + imgHeight
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TemplateDefaultImgMustacheItem) {
      TemplateDefaultImgMustacheItem that = (TemplateDefaultImgMustacheItem) o;
      // Required fields compare directly by content; width and height match only when both are
      // null or both are equal, so an item with width "100" differs from one with a null width.
      return (this.webResourcesBaseUrl.equals(that.webResourcesBaseUrl()))
           && (this.fontResourcesBaseUrl.equals(that.fontResourcesBaseUrl()))
           && (this.imgURL.equals(that.imgURL()))
           && (this.body.equals(that.body()))
           && ((this.imgWidth == null) ? (that.imgWidth() == null) : this.imgWidth.equals(that.imgWidth()))
           && ((this.imgHeight == null) ? (that.imgHeight() == null) : this.imgHeight.equals(that.imgHeight()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each of the six fields is mixed in by multiplying by 1000003 and xoring its hash, using 0
    // for a null width or height, so equal items hash equally.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.webResourcesBaseUrl.hashCode();
    h$ *= 1000003;
    h$ ^= this.fontResourcesBaseUrl.hashCode();
    h$ *= 1000003;
    h$ ^= this.imgURL.hashCode();
    h$ *= 1000003;
    h$ ^= this.body.hashCode();
    h$ *= 1000003;
    h$ ^= (imgWidth == null) ? 0 : this.imgWidth.hashCode();
    h$ *= 1000003;
    h$ ^= (imgHeight == null) ? 0 : this.imgHeight.hashCode();
    return h$;
  }

}
