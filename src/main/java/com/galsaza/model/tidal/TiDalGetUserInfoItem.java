/*
 * A user's profile: user and session ids, names, email, picture, newsletter flag, gender, birth
 * date, a linked numeric uid, country and a message text.
 */
package com.galsaza.model.tidal;

public class TiDalGetUserInfoItem {
    public String userId;
    public String sessionId;
    public String username;
    public String msg;
    public String firstName;
    public String lastName;
    public String email;
    public String created;
    public String picture;
    public boolean newsletter;
    public String gender;
    public String dateOfBirth;
    public long facebookUid;
    public String countryCode;
}
