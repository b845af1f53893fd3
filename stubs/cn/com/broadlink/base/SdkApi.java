// Stand-in for the BroadLink device/cloud SDK (not served): an SDK API.
package cn.com.broadlink.base;

/** An SDK part that follows the account's sign-in. */
public interface SdkApi extends AccountListener {
}
