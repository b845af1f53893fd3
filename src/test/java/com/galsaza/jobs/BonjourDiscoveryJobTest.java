package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;

import config.AppConfig;

import java.net.DatagramSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bonjour variant: with AppConfig.bonjourEnabled on (a build variant), speakers that answer
 * mDNS for _zentalia._tcp reach the device list while no SSDP search is answered.
 */
public class BonjourDiscoveryJobTest extends SpeakerJobTest {

    /**
     * The flag is set before openDeviceList launches the app, so discovery starts with mDNS
     * already on.
     */
    @BeforeClass
    public static void start() throws Exception {
        AppConfig.bonjourEnabled = true;
        startSpeakers(6, true);
        // Port 0 takes any free port; the socket closes at once, so nothing listens on that port
        // afterwards.
        try (DatagramSocket dead = new DatagramSocket(0)) {
            // SSDP searches go to a port where nothing answers: the speakers can only come by mDNS.
            System.setProperty("upnp.ssdp.port", String.valueOf(dead.getLocalPort()));
        }
        System.setProperty("mdns.address", phone);
    }

    @Test
    public void speakersAnsweringMdnsAreListed() throws Exception {
        AppHost host = openDeviceList();
        assertTrue(host.screenText(), host.screenText().contains("Kitchen"));
    }
}
