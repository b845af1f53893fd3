package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Build variant with AppConfig.bleLinkEnabled off and showPasswordInput off: the device
 * list's Add button leads through the password and WPS steps to the EasyLink step, whose multicast
 * puts the unconfigured Bedroom on the phone's router (StandIn-LAN); setup ends on the success step.
 */
public class EasyLinkSetupJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(14, false, "--unconfigured", "127.0.14.3");
    }

    @Test
    public void easyLinkPutsSpeakerOnPhonesRouter() throws Exception {
        // These are set before launch, so Add takes the password, WPS and EasyLink path.
        AppConfig.bleLinkEnabled = false;
        AppConfig.showPasswordInput = false;
        AppHost host = new AppHost(System.out, null);
        // The phone is already on StandIn-LAN, the network Bedroom must end on.
        host.setPhone("StandIn-LAN", "02:00:00:00:01:01", phone, phone, true);
        host.launch();
        assertTrue(host.screenText(), host.runUntilShown("Kitchen", 60000));
        assertEquals("", SpeakerProbe.status(bedroom, "essid"));
        host.tap("vadd");
        assertTrue(host.screenText(), host.runUntilShown("Network details", 10000));
        host.type("secret123");
        host.tap("setting_pwd");
        host.run(1000);
        host.tap("veasy_link_next");
        assertTrue(host.screenText(), host.runUntilShown("Device is connected to", 90000));
        // Bedroom's essid must now match the LAN value in hex, where before it was empty.
        assertEquals(HotspotSetupJobTest.LAN, SpeakerProbe.status(bedroom, "essid"));
    }
}
