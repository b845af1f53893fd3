/*
 * Defines the token, identity and push fields shared by the QQ and WX login holders that extend
 * it; tokens and openID start as empty strings.
 */
package com.tencent.ai.tvs.info;

//managing third party login info
public abstract class LoginInfoManager {
    public String accessToken = "";
    public String refreshToken = "";
    public String openID = "";
    public long expireTime;
    public String type;
    public int idCenterCode;
    public String tvsID;
    public String qbGuid;
    public String appId;
    public String signature;
    public String pushId;
    public String pushIdExtra;
    public int tokenOk;

}
