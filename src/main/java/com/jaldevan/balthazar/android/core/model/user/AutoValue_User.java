/*
 * Immutable implementation of User that holds the eleven account values passed to User.create and
 * compares them by value. The constructor rejects a null id and stores every other argument as
 * given, including the otherUsers list reference. Each accessor returns its field unchanged.
 * equals, hashCode and toString cover exactly these eleven values. The mutable extras kept in User
 * (profiling flag, profile, level of education and associated app ids) therefore never affect
 * equality or hashing.
 */
package com.jaldevan.balthazar.android.core.model.user;

import java.util.Date;
import java.util.List;

final class AutoValue_User extends User {

  private final String id;

  private final String username;

  private final String firstname;

  private final String lastname;

  private final String email;

  private final String gravatarUrl;

  private final String token;

  private final String refreshToken;

  private final String memberId;

  private final Date birthdate;

  private final List<User> otherUsers;

  AutoValue_User(
      String id,
      String username,
      String firstname,
      String lastname,
      String email,
      String gravatarUrl,
      String token,
      String refreshToken,
      String memberId,
      Date birthdate,
      List<User> otherUsers) {
    // id is the only required value. Checking it here lets equals and hashCode call id.equals and
    // id.hashCode without guards, while every other field may be null.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.username = username;
    this.firstname = firstname;
    this.lastname = lastname;
    this.email = email;
    this.gravatarUrl = gravatarUrl;
    this.token = token;
    this.refreshToken = refreshToken;
    this.memberId = memberId;
    this.birthdate = birthdate;
    this.otherUsers = otherUsers;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String username() {
    return username;
  }

  @Override
  public String firstname() {
    return firstname;
  }

  @Override
  public String lastname() {
    return lastname;
  }

  @Override
  public String email() {
    return email;
  }

  @Override
  public String gravatarUrl() {
    return gravatarUrl;
  }

  @Override
  public String token() {
    return token;
  }

  @Override
  public String refreshToken() {
    return refreshToken;
  }

  @Override
  public String memberId() {
    return memberId;
  }

  @Override
  public Date birthdate() {
    return birthdate;
  }

  @Override
  public List<User> otherUsers() {
    return otherUsers;
  }

  /**
   * Prints all eleven values in declaration order; otherUsers appears through the list's own
   * toString.
   */
  @Override
  public String toString() {
    return "User{"
        + "id=" + id + ", "
        + "username=" + username + ", "
        + "firstname=" + firstname + ", "
        + "lastname=" + lastname + ", "
        + "email=" + email + ", "
        + "gravatarUrl=" + gravatarUrl + ", "
        + "token=" + token + ", "
        + "refreshToken=" + refreshToken + ", "
        + "memberId=" + memberId + ", "
        + "birthdate=" + birthdate + ", "
        + "otherUsers=" + otherUsers
        + "}";
  }

  /**
   * Accepts any User, not only this class, and reads the other object through its accessors. A
   * nullable field matches when both sides are null or when its equals holds.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof User) {
      User that = (User) o;
      return (this.id.equals(that.id()))
           && ((this.username == null) ? (that.username() == null) : this.username.equals(that.username()))
           && ((this.firstname == null) ? (that.firstname() == null) : this.firstname.equals(that.firstname()))
           && ((this.lastname == null) ? (that.lastname() == null) : this.lastname.equals(that.lastname()))
           && ((this.email == null) ? (that.email() == null) : this.email.equals(that.email()))
           && ((this.gravatarUrl == null) ? (that.gravatarUrl() == null) : this.gravatarUrl.equals(that.gravatarUrl()))
           && ((this.token == null) ? (that.token() == null) : this.token.equals(that.token()))
           && ((this.refreshToken == null) ? (that.refreshToken() == null) : this.refreshToken.equals(that.refreshToken()))
           && ((this.memberId == null) ? (that.memberId() == null) : this.memberId.equals(that.memberId()))
           && ((this.birthdate == null) ? (that.birthdate() == null) : this.birthdate.equals(that.birthdate()))
           && ((this.otherUsers == null) ? (that.otherUsers() == null) : this.otherUsers.equals(that.otherUsers()));
    }
    return false;
  }

  /**
   * Folds each field into h$ by multiplying by 1000003 and then XOR-ing the field's hash, counting
   * null as 0. Int overflow simply wraps. Example: with only id set, each null field XORs 0, so
   * the result is (1000003 ^ id.hashCode()) multiplied by 1000003 ten more times. That stays
   * consistent with equals because both use the same eleven fields.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= (username == null) ? 0 : username.hashCode();
    h$ *= 1000003;
    h$ ^= (firstname == null) ? 0 : firstname.hashCode();
    h$ *= 1000003;
    h$ ^= (lastname == null) ? 0 : lastname.hashCode();
    h$ *= 1000003;
    h$ ^= (email == null) ? 0 : email.hashCode();
    h$ *= 1000003;
    h$ ^= (gravatarUrl == null) ? 0 : gravatarUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (token == null) ? 0 : token.hashCode();
    h$ *= 1000003;
    h$ ^= (refreshToken == null) ? 0 : refreshToken.hashCode();
    h$ *= 1000003;
    h$ ^= (memberId == null) ? 0 : memberId.hashCode();
    h$ *= 1000003;
    h$ ^= (birthdate == null) ? 0 : birthdate.hashCode();
    h$ *= 1000003;
    h$ ^= (otherUsers == null) ? 0 : otherUsers.hashCode();
    return h$;
  }

}
