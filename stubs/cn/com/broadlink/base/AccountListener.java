// Stand-in for the BroadLink device/cloud SDK (not served): a listener of the account.
package cn.com.broadlink.base;

/** Told of the account's sign-in. */
public interface AccountListener {
}
