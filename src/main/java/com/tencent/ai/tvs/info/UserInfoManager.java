/*
 * Single lazily created holder of profile fields. idType and sex start at -1 and the text fields
 * at empty strings until assigned.
 */
package com.tencent.ai.tvs.info;

//managing user info
public class UserInfoManager {
    private static UserInfoManager mInstance;

    public int idType = -1;
    public String nickName = "";
    public String headImgUrl = "";
    public int sex = -1;
    public String phoneNumber = "";
    public String unionId = "";

    public static UserInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserInfoManager();
        }
        return mInstance;
    }

}
