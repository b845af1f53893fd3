package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;
import com.galsaza.host.StandInBleSpeaker;
import com.galsaza.host.StandInInternet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 12: over Bluetooth LE the app hands Kitchen the phone's router (StandIn-LAN) and shows the
 * speaker connected once it is on the home network.
 */
public class BleSetupJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(12);
        StandInInternet.start(phone);
    }

    @Test
    public void bleSetupPutsSpeakerOnPhonesRouter() throws Exception {
        SpeakerProbe.command(kitchen, "wlanConnectApEx:ssid=" + HotspotSetupJobTest.GUEST + ":ch=11:auth=OPEN:encry=NONE:pwd=:chext=0");
        AppHost host = openDeviceList();
        host.setPhone("StandIn-LAN", "02:00:00:00:01:01", phone, phone, true);
        StandInBleSpeaker speaker = new StandInBleSpeaker(kitchen, "Kitchen");
        host.tap("vadd");
        host.run(1000);
        host.tap("vbtn_continue");
        host.run(1000);
        host.tap("next");
        for (int i = 0; i < 20 && !speaker.advertise(); i++) {
            host.run(500);
        }
        assertTrue(host.screenText(), host.runUntilShown("Kitchen", 5000));
        host.tap("Kitchen");
        host.run(1000);
        host.type("secret123");
        host.tap("setting_pwd");
        for (int i = 0; i < 20 && !speaker.acceptConnection(); i++) {
            host.run(500);
        }
        for (int i = 0; i < 20 && speaker.answerNetworkWrite() == null; i++) {
            host.run(500);
        }
        assertTrue(host.screenText(), host.runUntilShown("Speaker connected", 30000));
        assertEquals(HotspotSetupJobTest.LAN, SpeakerProbe.status(kitchen, "essid"));
    }
}
