package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;
import com.galsaza.host.StandInInternet;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * "Spotify Connect" in the settings of a speaker linked to Spotify shows the account and
 * logs the speaker out of it, then offers to log in again. The internet probe is a stand-in on
 * this machine; the speaker is linked beforehand by its own command (the app's sign-in needs
 * the Spotify service).
 */
public class SpotifyDiscoveryJobTest extends SpeakerJobTest {

    private static HttpServer internet;

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(37);
        internet = StandInInternet.start(phone);
        // Kitchen is linked to this user id before the app opens. The account screen shows the
        // id's first eight characters.
        SpeakerProbe.command(kitchen, "reqSpotifyLogin:6a616e65646f65:https://token-service.example/refresh");
    }

    @AfterClass
    public static void stopInternet() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        internet.stop(0);
    }

    @Test
    public void discoveryLogsTheSpeakerOutOfSpotify() throws Exception {
        AppHost host = openDeviceList();
        host.findNear("Kitchen", "vmenu_setting_device").performClick();
        host.run(1500);
        RecyclerView options = (RecyclerView) host.find("vlist");
        // RecyclerView builds only the rows in view, so the list is scrolled to its end to make
        // the Spotify Connect row exist before it is tapped.
        options.scrollToPosition(options.getAdapter().getItemCount() - 1);
        host.run(500);
        host.tap("Spotify Connect");
        assertTrue(host.screenText(), host.runUntilShown("6a616e65", 10000));
        // The next button logs Kitchen out. After that the speaker's status holds an empty user_id
        // and the screen offers Log in.
        host.tap("vbtn_next");
        assertTrue(host.screenText(), host.runUntilShown("Log in", 10000));
        assertTrue(SpeakerProbe.command(kitchen, "reqSpotifyStatus").contains("\"user_id\":\"\""));
    }
}
