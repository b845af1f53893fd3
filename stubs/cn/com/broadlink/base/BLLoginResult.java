// Stand-in for the BroadLink device/cloud SDK (not served): BLLoginResult, what the SDK code calls on it.
package cn.com.broadlink.base;

public class BLLoginResult extends cn.com.broadlink.base.BLBaseResult {
    private String loginSession;

    private String userId;

    public String getLoginSession() {
        return loginSession;
    }

    public String getUserId() {
        return userId;
    }
}
