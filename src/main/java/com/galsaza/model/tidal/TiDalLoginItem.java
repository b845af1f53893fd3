/*
 * A login request and reply: country, user name and password, user and session ids, and status
 * texts.
 */
package com.galsaza.model.tidal;

public class TiDalLoginItem extends TiDalLoginBaseItem {
    public String countryCode;
    public String userName;
    public String userpwd;
    public String userId;
    public String sessionId;
    public String status;
    public String subStatus;
    public String userMessage;
    public String msg;
}
