package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 55: the left menu's App settings list opens the version page, which shows the app's version from the manifest. */
public class AppSettingsJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(55);
    }

    @Test
    public void appSettingsShowTheAppsVersion() throws Exception {
        AppHost host = openDeviceList();
        // From the device list, this opens the left menu that holds App settings.
        host.tap("vback");
        host.run(500);
        assertTrue(host.tap("App settings"));
        host.run(1000);
        // The manifest's version is already shown in the list before the Version page opens.
        assertTrue(host.screenText(), host.screenText().contains("1.0.0"));
        assertTrue(host.tap("Version"));
        host.run(1000);
        assertTrue(host.screenText(), host.runUntilShown("Version:1.0.0", 3000));
    }
}
