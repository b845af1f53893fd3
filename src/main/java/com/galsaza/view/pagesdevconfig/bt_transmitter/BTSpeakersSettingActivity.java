/*
 * Hosts the Bluetooth speaker setup screens and picks one fragment at start from the launching
 * intent: the saved-device list when the history flag is set, otherwise the page for finding a new
 * speaker.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pure.discovr.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragBTDevicesInfo;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragNewAvailableSpeaker;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BTSpeakersSettingActivity extends FragmentActivity{

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_btspeakerssetting);
        intent = getIntent();
        // The flag defaults to false, so an intent without it opens the new-speaker page. With the
        // flag set, the list comes from the serializable "bt history array" extra and is null if
        // that extra is absent.
        if(intent.getBooleanExtra("bt history",false))
        {
            ArrayList deviceList =(ArrayList)intent.getSerializableExtra("bt history array");
            FragBTDevicesInfo fragment = new FragBTDevicesInfo();
            fragment.setDeviceList(deviceList);
            FragmentNavigator.replaceFragment(this, R.id.frmlayout_bt, new WeakReference<Fragment>(fragment).get(), false);
            System.gc();
        }else{
            FragNewAvailableSpeaker newSpeaker = new FragNewAvailableSpeaker();
            FragmentNavigator.replaceFragment(this, R.id.frmlayout_bt, new WeakReference<Fragment>(newSpeaker).get(), false);
            System.gc();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
