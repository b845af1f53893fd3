// Stand-in for the BroadLink device/cloud SDK (not served): BLGetUserInfoResult, what the SDK code calls on it.
package cn.com.broadlink.account.result;

import java.util.List;

public class BLGetUserInfoResult extends cn.com.broadlink.base.BLBaseResult {
    private List<UserInfo> infoList;

    public List<UserInfo> getInfoList() {
        return infoList;
    }

    /** One user's profile. */
    public static class UserInfo {
        private String userId;
        private String nickname;
        private String icon;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIcon() {
            return icon;
        }
    }
}
