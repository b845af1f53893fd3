// Stand-in for the BroadLink device/cloud SDK (not served): ThirdPartyLoginRequest, what the SDK code calls on it.
package cn.com.broadlink.account.request;

public class ThirdPartyLoginRequest {
    private final String identityType;

    private final String userId;

    private final String nickname;

    public ThirdPartyLoginRequest(String nickname, String userId, String identityType) {
        this.nickname = nickname;
        this.userId = userId;
        this.identityType = identityType;
    }
}
