package com.galsaza.model.deezer;

/**
 * The Deezer account that the speaker reports (its user-info reply). msg is the speaker's status:
 * "Auto_Define" when a user is logged in, "not login" or "action timeout" otherwise.
 */
public class DeezerUserInfoItem {
    /**
     * Compare as exact text. Only "Auto_Define" means a user is logged in.
     */
    public String msg;
    public String user_name;
    public String user_password;
    public String access_token;
    public String deezer_secret;
    public String list_url;
    public String time;
    public String fw_cur_time;
    public String offset_time;
}
