package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.galsaza.app.WAApplication;
import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;
import com.galsaza.host.StandInBleSpeaker;
import com.galsaza.host.StandInInternet;
import com.zentalia.config.BleConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Over Bluetooth LE the app hands the unconfigured Bedroom the phone's router
 * (StandIn-LAN) and shows the speaker connected once it is on the home network, where the app's
 * discovery then finds it as it finds any other speaker.
 */
public class BleSetupJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(12, false, "--unconfigured", "127.0.12.3");
        StandInInternet.start(phone);
    }

    @Test
    public void bleSetupPutsSpeakerOnPhonesRouter() throws Exception {
        // The phone is placed on StandIn-LAN before launch, so the app starts on the home network.
        AppHost host = new AppHost(System.out, null);
        host.setPhone("StandIn-LAN", "02:00:00:00:01:01", phone, phone, true);
        host.launch();
        assertTrue(host.screenText(), host.runUntilShown("Kitchen", 60000));
        StandInBleSpeaker speaker = new StandInBleSpeaker(bedroom, "Bedroom");
        host.tap("vadd");
        host.run(1000);
        host.tap("vbtn_continue");
        host.run(1000);
        host.tap("next");
        // The speaker is switched on only after the first scan has ended; the next scan finds it.
        host.run(BleConfig.scanTimeout + 1000);
        // Retries for up to 10 s until the speaker advertises.
        for (int i = 0; i < 20 && !speaker.advertise(); i++) {
            host.run(500);
        }
        assertTrue(host.screenText(), host.runUntilShown("Bedroom", 5000));
        host.tap("Bedroom");
        host.run(1000);
        host.type("secret123");
        // The phone moves to the guest network and back: the field does not keep the LAN's password
        // for the guest network, whose saved password (none) it shows instead.
        host.setPhone("StandIn-Guest", "02:00:00:00:01:02", phone, phone, true);
        // The broadcast makes the app see the network change at once.
        WAApplication.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(1000);
        assertEquals("", ((EditText) host.find("input_password")).getText().toString());
        host.setPhone("StandIn-LAN", "02:00:00:00:01:01", phone, phone, true);
        WAApplication.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(1000);
        host.type("secret123");
        host.tap("setting_pwd");
        // Waits up to 10 s each for the app to connect and then to write the network.
        for (int i = 0; i < 20 && !speaker.acceptConnection(); i++) {
            host.run(500);
        }
        for (int i = 0; i < 20 && speaker.answerNetworkWrite() == null; i++) {
            host.run(500);
        }
        assertTrue(host.screenText(), host.runUntilShown("Speaker connected", 30000));
        assertEquals(HotspotSetupJobTest.LAN, SpeakerProbe.status(bedroom, "essid"));
        // As on the app's next start, the app forgets the speaker that setup reported and searches.
        String udn = SpeakerProbe.status(bedroom, "upnp_uuid");
        // The speaker must be in the registry before it can be removed and searched for again.
        assertEquals("known", await(host, "known", () -> known(udn) != null ? "known" : "not known"));
        WAApplication.instance.mainService.getRegistry().removeDevice(known(udn));
        WAApplication.instance.mainService.search();
        assertEquals("discovered", await(host, "discovered", () -> known(udn) != null ? "discovered" : "not found"));
    }

    /** The device with this UDN in the app's UPnP registry, or null. */
    private static RemoteDevice known(String udn) {
        for (RemoteDevice device : WAApplication.instance.mainService.getRegistry().getRemoteDevices()) {
            if (device.getIdentity().getUdn().toString().equals(udn)) {
                return device;
            }
        }
        return null;
    }
}
