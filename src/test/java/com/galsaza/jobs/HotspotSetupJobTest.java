package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through the speaker's own hotspot the app moves Kitchen from the guest network onto
 * the home router. Build variant: AppConfig.directLinkEnabled, so that the add button starts it.
 */
public class HotspotSetupJobTest extends SpeakerJobTest {

    /**
     * SSIDs in the hex form the speaker reports as essid; compare against these, not the plain
     * names.
     */
    static final String GUEST = "5374616E64496E2D4775657374"; // StandIn-Guest
    static final String LAN = "5374616E64496E2D4C414E"; // StandIn-LAN

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(13);
        config.AppConfig.directLinkEnabled = true;
    }

    @Test
    public void hotspotSetupPutsSpeakerOnRouter() throws Exception {
        // Kitchen starts on the guest network, so ending on LAN proves the move.
        SpeakerProbe.command(kitchen, "wlanConnectApEx:ssid=" + GUEST + ":ch=11:auth=OPEN:encry=NONE:pwd=:chext=0");
        setUpKitchenThroughHotspot(openDeviceList());
        assertEquals(LAN, SpeakerProbe.status(kitchen, "essid"));
    }

    /**
     * From the device list: add, join Kitchen's hotspot, pick StandIn-LAN, give its password; the
     * phone goes back to StandIn-LAN and the app shows the speaker connected.
     */
    static void setUpKitchenThroughHotspot(AppHost host) throws Exception {
        host.tap("vadd");
        host.run(1000);
        // The phone joins Kitchen's own hotspot, named by the ssid Kitchen reports. Leaving and
        // returning lets the app see the change.
        host.setPhone(SpeakerProbe.status(kitchen, "ssid"), "00:22:6c:00:0d:02", phone, kitchen, true);
        host.leaveAndReturn();
        assertTrue(host.screenText(), host.runUntilShown("StandIn-LAN", 20000));
        host.tap("StandIn-LAN");
        host.run(1000);
        host.type("secret123");
        host.tap("setting_pwd");
        host.run(3000);
        // After the password, the phone returns to StandIn-LAN, where the app must find Kitchen
        // again.
        host.setPhone("StandIn-LAN", "02:00:00:00:01:01", phone, phone, true);
        assertTrue(host.screenText(), host.runUntilShown("Speaker connected", 30000));
    }
}
