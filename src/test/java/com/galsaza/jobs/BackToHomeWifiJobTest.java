package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * After setup, while the phone is back on the speaker's hotspot, the app asks for the
 * router that the speaker joined and closes setup once the phone is on it. Build variant:
 * AppConfig.directLinkEnabled (setup through the hotspot).
 */
public class BackToHomeWifiJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(17);
        // Set after the speakers start and before the app opens.
        config.AppConfig.directLinkEnabled = true;
    }

    @Test
    public void setupClosesOnceThePhoneIsOnTheSpeakersRouter() throws Exception {
        AppHost host = openDeviceList();
        HotspotSetupJobTest.setUpKitchenThroughHotspot(host);
        // The phone is put back on the kitchen's hotspot, whose SSID the speaker reports.
        host.setPhone(SpeakerProbe.status(kitchen, "ssid"), "00:22:6c:00:11:02", phone, kitchen, true);
        host.tap("btn_connect_success_next");
        assertTrue(host.screenText(), host.runUntilShown("StandIn-LAN", 5000));
        host.leaveAndReturn();
        host.run(1000);
        assertEquals("LinkDeviceAddActivity", host.topActivity().getClass().getSimpleName());
        // The phone is now on the router the speaker joined, so returning to the app must close
        // setup.
        host.setPhone("StandIn-LAN", "02:00:00:00:01:01", phone, phone, true);
        host.leaveAndReturn();
        host.run(2000);
        assertEquals("MusicContentPagersActivity", host.topActivity().getClass().getSimpleName());
    }
}
