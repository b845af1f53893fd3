/*
 * Shows the device setting screen inside the vframe container and routes the back key to whichever
 * fragment is there. onCreate sets the layout and places a FragFabriqDevSettingInfo in that
 * container. onKeyDown gives the back key to that fragment's onBack when it is a
 * FragEasyLinkBackBase.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.pure.discovr.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.FragFabriqDevSettingInfo;

public class FabriqDevSettingActivity extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dev_setting);
        showDevSettingInfo();
    }

    private void showDevSettingInfo()
    {
        FragFabriqDevSettingInfo f = new FragFabriqDevSettingInfo();
        FragmentNavigator.replaceFragment(this, R.id.vframe, f, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The back key is consumed here and handed to the shown step
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vframe);
            if (fragment instanceof FragEasyLinkBackBase) {
                ((FragEasyLinkBackBase) fragment).onBack();
            }
            // Returns true even when the shown fragment is not a FragEasyLinkBackBase, so a back
            // press never reaches the superclass handler.
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
