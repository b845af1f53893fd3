package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings of a slave's row open the advanced details of that speaker, read through
 * its master: the Wi-Fi it is on, which for a slave is its master's hotspot. Bedroom is made a
 * slave of Kitchen on the speakers' side before the app starts (the command the app's grouping
 * sends).
 */
public class SpeakerDetailsJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(20);
        // The join command names Kitchen's IP. It runs before the app opens, so the list already
        // shows Bedroom as Kitchen's slave.
        SpeakerProbe.command(bedroom, "ConnectMasterAp:JoinGroupMaster:eth" + kitchen + ":wifi0.0.0.0");
    }

    @Test
    public void slaveSettingsShowItsDetails() throws Exception {
        AppHost host = openDeviceList();
        host.findNear("Bedroom", "vmenu_setting_device").performClick();
        assertTrue(host.screenText(), host.runUntilShown("== AboutDeviceActivity ==", 15000));
        // The Wi-Fi shown is Kitchen's hotspot name, because a slave's Wi-Fi is its master's
        // hotspot.
        assertTrue(host.screenText(), host.runUntilShown("Kitchen_1402", 15000));
    }
}
