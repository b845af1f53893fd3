// Stand-in for the Baidu DuerOS SmartMate SDK (not served): an OAuth token of the account service.
package com.baidu.duer.smartmate.out;

public class BaiduOauthToken {
    private String accessToken;
    private long expiresIn;
    private String refreshToken;
    private String scope;
    private String sessionKey;
    private String sessionSecret;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionSecret() {
        return sessionSecret;
    }
}
