// Stand-in for the BroadLink device/cloud SDK (not served): ResetPasswordRequest, what the SDK code calls on it.
package cn.com.broadlink.account.request;

public class ResetPasswordRequest {
    private final String userName;

    private final String token;

    public ResetPasswordRequest(String token, String userName) {
        this.token = token;
        this.userName = userName;
    }
}
