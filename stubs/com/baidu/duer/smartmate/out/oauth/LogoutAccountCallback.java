// Stand-in for the Baidu DuerOS SmartMate SDK (not served): told when signing out is done.
package com.baidu.duer.smartmate.out.oauth;

public interface LogoutAccountCallback {
    void onComplete();
}
