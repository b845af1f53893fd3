package com.galsaza.model.deezer;

public class DeezerUserInfoItem extends DeezerLoginUserInfoItem {
    public String msg;
    public String user_name;
    public String offset_time;
    public String access_token;
    public String deezer_secret;
    public String list_url;
    public String user_password;
    public String time;
    public String fw_cur_time;
}
