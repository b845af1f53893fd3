// Stand-in for the BroadLink device/cloud SDK (not served): PasswordLoginRequest, what the SDK code calls on it.
package cn.com.broadlink.account.request;

public class PasswordLoginRequest {
    private final String password;

    private final String account;

    public PasswordLoginRequest(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
