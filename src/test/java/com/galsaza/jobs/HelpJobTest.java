/*
 * Starts the app against this class's own speakers, opens the left menu through the back button,
 * taps Help and checks the URL the help WebView was told to load; the fr-rFR qualifier makes the
 * phone's language French.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galsaza.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The left menu's Help opens the help page in the phone's language (French here), loaded in a WebView. */
public class HelpJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(56);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void helpLoadsThePageOfThePhonesLanguage() throws Exception {
        AppHost host = openDeviceList();
        host.tap("vback");
        host.run(500);
        // The assertion needs tap to report true for the Help item.
        assertTrue(host.tap("Help"));
        host.run(1000);
        WebView page = (WebView) host.find("id_webView");
        assertTrue(host.screenText(), page != null);
        // Robolectric's WebView shadow records the last URL handed to it, and its language segment
        // must be fr.
        assertEquals("https://help.vendor.example/app/help/android/fr/index.html", shadowOf(page).getLastLoadedUrl());
    }
}
