// Stand-in for the BroadLink device/cloud SDK (not served): told when the account signs in.
package cn.com.broadlink.base;

public interface LoginListener extends AccountListener {
    void onLogin(BLLoginResult result);
}
