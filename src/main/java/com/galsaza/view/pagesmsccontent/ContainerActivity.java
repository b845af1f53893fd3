/*
 * Hosts one fragment in R.id.activity_container, chosen from the launching intent. A
 * "FRAGMENT_TAG" string extra is matched against a fixed set of tags. Otherwise a
 * "TAG_NEW_FRAGMENT" extra carrying a Class is instantiated by reflection, with an optional "data"
 * bundle as its arguments. Nothing is added when the activity is recreated from saved state.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevOnOffUnitTest;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevRebootUnitTest;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerEQ;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerEQMuzoTest;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view.FragIOT4NormalLightSetting;
import com.galsaza.view.pagesdevcenter.local.ChinaMusicEditFragment;
import com.galsaza.view.pagesdevconfig.FragSilenceUpgrade;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.xiapu.FragBaiduDirectXiaPuLogin;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragFirstGuide;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragZoloLicense;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;

import config.AppConfig;

/**
 *
 * 注册需要的fragment到此， 就可以用自己的FRAGMENT_TAG 跳转了。
 *
 */
public class ContainerActivity extends FragmentActivity {

    private long startTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_container);

        // On recreation the FragmentManager restores the fragments it already held. Returning here
        // keeps a second copy from being stacked on top of them.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // "FRAGMENT_TAG" is checked first, so it wins when an intent carries both extras.
        if (intent.hasExtra("FRAGMENT_TAG")) {
            String tag = intent.getStringExtra("FRAGMENT_TAG");
            // A tag matching none of the branches adds nothing, and the container stays empty.
            // Some tags go through replaceFragment and others through addFragment.
            if (tag.equals("orbitsoud_edit_china_music")) {
                FragmentNavigator.replaceFragment(this, R.id.activity_container, new ChinaMusicEditFragment(), false);
            } else if (tag.equals("silence_upgrade_fragment")) {
                FragmentNavigator.replaceFragment(this, R.id.activity_container, new FragSilenceUpgrade(), false);
            } else if (tag.equals("first_guide_zolo")) {
                FragmentNavigator.replaceFragment(this, R.id.activity_container, new FragFirstGuide(), false);
            } else if (tag.equals("privacy_license_zolo")) {
                FragZoloLicense license = new FragZoloLicense();
                // getBundleExtra returns null when "TYPE_HINT" is absent, and the license fragment
                // then gets null arguments.
                license.setArguments(intent.getBundleExtra("TYPE_HINT"));
                FragmentNavigator.replaceFragment(this, R.id.activity_container, license, false);
            } else if (tag.equals("spotify_instructions")) {
                FragmentNavigator.addFragment(this, R.id.activity_container, new FragSpotifyInstructions(), false);
            } else if (tag.equals("equalizer_setting")) {
                FragmentNavigator.addFragment(this, R.id.activity_container, new FragSpeakerEQ(), false);
            } else if (tag.equals("equalizer_setting_muzo")) {
                FragmentNavigator.addFragment(this, R.id.activity_container, new FragSpeakerEQMuzoTest(), false);
            } else if (tag.equals("device_reboot_unit_test")) {
                FragDevRebootUnitTest fragment = new FragDevRebootUnitTest();
                // The device is read from the application-wide tempDevice, so the caller must set
                // that field before starting this activity with this tag.
                fragment.setDevice(WAApplication.instance.tempDevice);
                FragmentNavigator.addFragment(this, R.id.activity_container, fragment, false);
            } else if (tag.equals("device_onoff_unit_test")) {
                FragDevOnOffUnitTest fragment = new FragDevOnOffUnitTest();
                fragment.setDevice(WAApplication.instance.tempDevice);
                FragmentNavigator.addFragment(this, R.id.activity_container, fragment, false);
            } else if(tag.equals("web_xiapu_login")) {
                FragmentNavigator.addFragment(this, R.id.activity_container, new FragBaiduDirectXiaPuLogin(), false);
            } else if(tag.equals("iot_light_settings")) {
                // When iotLightEnabled is false, no fragment is added and the activity shows an
                // empty container.
                if(AppConfig.iotLightEnabled) {
                    FragmentNavigator.addFragment(this, R.id.activity_container, new FragIOT4NormalLightSetting(), false);
                }
            } else if("yamaha_sound_control".equals(tag)) {

            } else if("yamaha_other_mcu_ver".equals(tag)) {

            }
        } else if (intent.hasExtra("TAG_NEW_FRAGMENT")) {
            // The instanceof check guards the cast below. Any other serializable value is silently
            // ignored.
            if(intent.getSerializableExtra("TAG_NEW_FRAGMENT") instanceof Class) {
                Class fragment = (Class) intent.getSerializableExtra("TAG_NEW_FRAGMENT");
                try {
                    // newInstance needs an accessible no-argument constructor. A failure there, or
                    // a ClassCastException when the class is not a Fragment, is caught below. It
                    // is printed and leaves the container empty.
                    Fragment fragment1 = (Fragment)fragment.newInstance();
                    Bundle bundle = intent.getBundleExtra("data");
                    // If "data" is missing, the fragment's arguments are left unset rather than
                    // set to null.
                    if(bundle != null) {
                        fragment1.setArguments(bundle);
                    }
                    FragmentNavigator.addFragment(this, R.id.activity_container, fragment1, false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
