/*
 * Taps Spotify in the left menu, waits for the instructions' button, taps it and checks the last
 * intent sent outside the app points at Spotify's store page.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galsaza.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;

/** "Spotify" in the left menu shows the Spotify Connect instructions, whose button gets Spotify. */
public class SpotifyInstructionsJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(36);
    }

    @Test
    public void instructionsOfferSpotify() throws Exception {
        AppHost host = openDeviceList();
        host.tap("Spotify");
        assertTrue(host.screenText(), host.runUntilShown("GET SPOTIFY FREE", 5000));
        host.tap("btn_open");
        host.run(1000);
        // The newest intent is the list's last entry; an empty list makes get(-1) throw and fail
        // the test.
        Intent opened = host.openedOutside.get(host.openedOutside.size() - 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.spotify.music", opened.getDataString());
    }
}
