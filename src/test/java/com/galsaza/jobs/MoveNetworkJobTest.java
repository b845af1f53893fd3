package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A speaker on its backup build without internet (Bedroom) shows the firmware-error badge;
 * confirming the dialog finds it offline and opens the network list, which shows its current
 * network once; choosing that one has it join again and reach the internet, and choosing another
 * moves it there; the phone, which has joined that network before, joins it through its saved entry.
 */
public class MoveNetworkJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(16, false, "--backup-build", "127.0.16.3");
    }

    @Test
    public void moveToAnotherNetworkFromTheFirmwareError() throws Exception {
        AppHost host = openDeviceList();
        host.findNear("Bedroom", "vdev_update_new").performClick();
        assertTrue(host.screenText(), host.runUntilShown("Firmware occurs error, please upgrade", 10000));
        host.tap("OK");
        assertTrue(host.screenText(), host.runUntilShown("StandIn-Guest", 30000));
        String current = "StandIn-LAN  [wifi_name]";
        // Equal first and last positions mean the current network is listed at most once.
        assertEquals(host.screenText(), host.screenText().indexOf(current), host.screenText().lastIndexOf(current));
        host.tap("StandIn-LAN");
        host.run(500);
        host.type("upnp_psd_inputer", "standin-password");
        host.tap("upnp_confirm");
        // Rejoining the current network must restore internet before the move is tried.
        assertEquals("true", await(host, "true", () -> String.valueOf(status().contains("\"internet\":1"))));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A saved StandIn-Guest entry is added first, so the phone must reuse it rather than add
        // another.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"StandIn-Guest\"";
        wifi.addNetwork(saved);
        host.tap("StandIn-Guest");
        // essid comes back as the SSID in hex, as hex() builds it.
        String guest = "\"essid\":\"" + hex("StandIn-Guest") + "\"";
        assertEquals("true", await(host, "true", () -> String.valueOf(status().contains(guest))));
        assertTrue(status(), status().contains("\"internet\":1"));
        host.run(3000);
        // After 3 s there must still be exactly one saved StandIn-Guest entry, showing the saved
        // one was reused.
        assertEquals(1, wifi.getConfiguredNetworks().stream().filter(c -> saved.SSID.equals(c.SSID)).count());
    }

    private static String status() throws Exception {
        return SpeakerProbe.command(bedroom, "getStatusEx");
    }

    /**
     * Two upper-case hex digits per char, e.g. 'A' gives 41; chars above 0xFF give more than two
     * digits.
     */
    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(String.format("%02X", (int) c));
        }
        return sb.toString();
    }
}
