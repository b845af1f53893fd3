/*
 * Hosts the IoT account pages as fragments swapped into R.id.activity_content. onCreate reads
 * launch extras for two entry flags, the first page to show and the current device. It also
 * registers a receiver for two Wi-Fi actions and forwards them to whichever
 * FragIOTAccountLoginBase page is showing. Pages move between each other through showFragment,
 * which maps a text tag to a new fragment and commits the swap on the UI thread. Account name,
 * password and country code are held on the activity, so they outlive page replacement. The Back
 * key goes to the current page where it can; otherwise two presses within two seconds close the
 * activity.
 */
package com.galsaza.view.iotaccountcontrol;

import com.galsaza.view.iotaccountcontrol.edge.FragIOTForgetPasswordEDGE;
import com.galsaza.view.iotaccountcontrol.edge.FragIOTInputPasswordEDGE;
import com.galsaza.view.iotaccountcontrol.edge.FragIOTInstructionH5EDGE;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

public class AccountLoginActivity extends android.support.v4.app.FragmentActivity
{
    /**
     * Set only from the IOT_FROM_LOCAL_SETTING extra; stays false when the extra is absent.
     */
    private boolean fromLocalSetting = false;
    private boolean fromEasylink = false;
    /**
     * Time of the last unconfirmed Back press in milliseconds; 0 means none is pending.
     */
    long lastBackPressTime = 0;
    /**
     * Keeps registerNetworkReceiver from registering networkReceiver twice and lets
     * unregisterNetworkReceiver skip it when it was never registered.
     */
    private boolean receiverRegistered = false;
    public DeviceItem deviceItem;
    /**
     * These three fields start as empty strings and are held here rather than on a page, so a
     * value one fragment sets is still readable after the next fragment replaces it.
     */
    private String accountName = "";
    private String password = "";
    private String countryCode = "";

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public boolean isFromLocalSetting() {
        return fromLocalSetting;
    }

    public void setFromLocalSetting(boolean fromLocalSetting) {
        this.fromLocalSetting = fromLocalSetting;
    }

    public void setFromEasylink(boolean fromEasylink) {
        this.fromEasylink = fromEasylink;
    }

    public boolean isFromEasylink() {
        return fromEasylink;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_account_login);

        // The receiver is registered before any page is created and stays registered until
        // onDestroy.
        registerNetworkReceiver();


        Intent intent = getIntent();
        if (intent.hasExtra("IOT_FROM_LOCAL_SETTING")) {
            setFromLocalSetting(intent.getBooleanExtra("IOT_FROM_LOCAL_SETTING", false));
        }
        if (intent.hasExtra("iot from easylink")) {
            setFromEasylink(intent.getBooleanExtra("iot from easylink", false));
        }
        // Without FRAGMENT_TAG no page is shown and the content area stays empty. An unknown tag
        // has the same result, because createFragment returns null and commitFragment then does
        // nothing.
        if (intent.hasExtra("FRAGMENT_TAG")) {
            String tag = intent.getStringExtra("FRAGMENT_TAG");
            showFragment(tag,false);
        }
        if (intent.hasExtra("IOT_CURRENT_DEVICE")) {
            deviceItem = ((DeviceItem)intent.getSerializableExtra("IOT_CURRENT_DEVICE"));
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onDestroy()
    {
        // Unregisters before super.onDestroy so no broadcast reaches pages that are being torn
        // down.
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FragmentManager fm = getSupportFragmentManager();

                Fragment fragment = fm.findFragmentById(R.id.activity_content);
                // With entries on the back stack, the Back key goes to the current page if it is
                // an account page. Any other fragment gets false without a call to super, so the
                // key is reported as unhandled.
                if (fm.getBackStackEntryCount() > 0) {
                    if ((fragment instanceof FragIOTAccountLoginBase)) {
                        ((FragIOTAccountLoginBase)fragment).onBackPressed();
                        return  true;
                    }
                    return false;
                }
                // With an empty back stack, only these four root pages handle Back themselves.
                // FragIOTBeforeLogin, for example, finishes the activity. Other pages fall through
                // to the double-press exit below.
                if ((fragment instanceof FragIOTSignIn) || (fragment instanceof FragIOTSignUp) || (fragment instanceof FragIOTBeforeLogin) || (fragment instanceof FragIOTSwitchAccount)) {
                    ((FragIOTAccountLoginBase)fragment).onBackPressed();
                    return  true;
                }
                // Back has to be pressed twice within two seconds to exit
                long curTime = System.currentTimeMillis();
                // Worked example: a press at 10000 ms stores 10000 and shows the toast. A second
                // press at 11500 ms gives 1500, which is at most 2000, so the activity finishes. A
                // second press at 12500 ms gives 2500, which is more than 2000, so 12500 is stored
                // and the toast shows again. Since the clock is far past 0, the first press never
                // exits.
                if ((curTime - this.lastBackPressTime) <= 2000L) {
                    WAApplication.instance.startupDone = true;
                    // Clears the pending press so a later return to this screen starts a fresh
                    // two-second window.
                    this.lastBackPressTime = 0;
                    finish();
                    return true;
                }
                this.lastBackPressTime = curTime;
                WAApplication.instance.showToast(this, true, SkinHelper.lookupString("content_Exit_application__please_press_Back_Key_again"));
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    public void showFragment(String tag, boolean addToBackStack)
    {
        Fragment frag = createFragment(tag);
        replaceFragment(frag, addToBackStack);
    }
    public void replaceFragment(final Fragment frag, final boolean addToBackStack) {
        // The replacement is wrapped in a FragmentShowRunnable and run through runOnUiThread, so
        // showFragment can be called from any thread.
        runOnUiThread(FragmentShowRunnable.create(this, frag, addToBackStack));
    }

    /**
     * Does nothing for a null fragment, which is what an unknown tag yields. A back-stack entry,
     * when requested, has no name, so Back pops one page at a time. commitAllowingStateLoss avoids
     * the exception a plain commit throws after the activity state is saved; the change may then
     * be lost if the activity is restored.
     */
    static void commitFragment(AccountLoginActivity activity, Fragment frag, boolean addToBackStack) {
        if (frag != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (transaction != null) {
                transaction.replace(R.id.activity_content, frag);
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Maps each tag string to a new fragment instance; any other tag gives null. The tag must not
     * be null, because a switch on a null String throws NullPointerException.
     */
    private Fragment createFragment(String tag) {
        Fragment frag = null;
        switch (tag) {
            case "INPUT PASSWORD":
                frag = new FragIOTInputPasswordEDGE();
                break;
            case "to add device for IOT":
                frag = new FragIOTBindDevice();
                break;
            case "SIGN IN":
                frag = new FragIOTSignIn();
                break;
            case "SIGN UP":
                frag = new FragIOTSignUp();
                break;
            case "VERIFICATION":
                frag = new FragIOTVerification();
                break;
            case "FORGET PASSWORD":
                frag = new FragIOTForgetPasswordEDGE();
                break;
            case "RESET PASSWORD":
                frag = new FragIOTResetPassword();
                break;
            case "SWITCH ACCOUNT":
                frag = new FragIOTSwitchAccount();
                break;
            case "BEFORE LOGIN":
                frag = new FragIOTBeforeLogin();
                break;
            case "added device successfully":
                frag = new FragIOTBindSuccess();
                break;
            case "added device failed":
                frag = new FragIOTBindFailed();
                break;
            case "iot instruction helper":
                frag = new FragIOTInstructionH5EDGE();
                break;
            default:
                break;
        }
        return frag;
    }

    public void showBindDeviceFragment() {
        // Pushed onto the back stack, so Back from the bind page goes to the account page's own
        // onBackPressed rather than the exit check.
        showFragment("to add device for IOT",true);
    }
    @SuppressLint({"CheckResult"})
    public void closeActivity()
    {
        finish();
    }

    private void registerNetworkReceiver()
    {
        if (!this.receiverRegistered) {
            IntentFilter mFilter = new IntentFilter();
            // These action strings must match networkReceiver's equals checks character for
            // character, including the two spaces in the first one.
            mFilter.addAction("wifi  connected");
            mFilter.addAction("wifi disconnected");
            registerReceiver(this.networkReceiver, mFilter);
            this.receiverRegistered = true;
        }
    }
    private void unregisterNetworkReceiver() {
        // Does nothing when registration never happened, since unregistering an unknown receiver
        // throws.
        if (this.receiverRegistered)
            unregisterReceiver(this.networkReceiver);
    }

    /**
     * Maps each of the two registered actions to the matching activity method; no other action is
     * registered, so none is ignored here.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected"))
                AccountLoginActivity.this.onWifiConnected();
            else if (action.equals("wifi disconnected"))
                AccountLoginActivity.this.onWifiDisconnected();
        }
    };

    /**
     * The instanceof check is already false for null. Only pages derived from
     * FragIOTAccountLoginBase are told, and those that do not override the hook do nothing.
     */
    public void onWifiConnected()
    {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.activity_content);
        if ((fragment != null) && ((fragment instanceof FragIOTAccountLoginBase)))
            ((FragIOTAccountLoginBase)fragment).onWifiConnected();
    }

    public void onWifiDisconnected() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.activity_content);
        if ((fragment != null) && ((fragment instanceof FragIOTAccountLoginBase)))
            ((FragIOTAccountLoginBase)fragment).onWifiDisconnected();
    }
}
