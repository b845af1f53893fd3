// Stand-in for the BroadLink device/cloud SDK (not served): VerificationRequest, what the SDK code calls on it.
package cn.com.broadlink.account.request;

public class VerificationRequest {
    private String accountType;

    private String account;

    public VerificationRequest(String account, String accountType) {
        this.account = account;
        this.accountType = accountType;
    }

    public VerificationRequest(String account) {
        this.account = account;
    }
}
