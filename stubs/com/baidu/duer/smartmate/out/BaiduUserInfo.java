// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the signed-in user.
package com.baidu.duer.smartmate.out;

public class BaiduUserInfo {
    private String uid;
    private String displayName;

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
