// Stand-in for the BroadLink device/cloud SDK (not served): UserInfoRequest, what the SDK code calls on it.
package cn.com.broadlink.account.request;

import java.util.List;

public class UserInfoRequest {
    private final java.util.List<String> fieldsList;

    public UserInfoRequest(java.util.List<String> fieldsList) {
        this.fieldsList = fieldsList;
    }
}
