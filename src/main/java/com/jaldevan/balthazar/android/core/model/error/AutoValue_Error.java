/*
 * Immutable pair of error and summary strings, either of which may be null, built by Error.create.
 * equals and hashCode compare just these two, so the mutable responseCode inherited from Error
 * never affects equality or hashing.
 */
package com.jaldevan.balthazar.android.core.model.error;

final class AutoValue_Error extends Error {

  private final String error;

  private final String summary;

  AutoValue_Error(
      String error,
      String summary) {
    this.error = error;
    this.summary = summary;
  }

  @Override
  public String error() {
    return error;
  }

  @Override
  public String summary() {
    return summary;
  }

  @Override
  public String toString() {
    return "Error{"
        + "error=" + error + ", "
        + "summary=" + summary
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Error) {
      Error that = (Error) o;
      return ((this.error == null) ? (that.error() == null) : this.error.equals(that.error()))
           && ((this.summary == null) ? (that.summary() == null) : this.summary.equals(that.summary()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Error(null, null) hashes to 1000003 squared wrapped to int, which is -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (error == null) ? 0 : error.hashCode();
    h$ *= 1000003;
    h$ ^= (summary == null) ? 0 : summary.hashCode();
    return h$;
  }

}
