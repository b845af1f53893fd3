package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.web.StandInWebServices;

/**
 * The left menu's App settings list opens the version page, which shows the app's version from the manifest;
 * its feedback page sends the user's ticket with the logs (to the stand-in log server), also when the user leaves the
 * app and comes back while the send waits.
 */
public class AppSettingsJobTest extends SpeakerJobTest {

    private static StandInWebServices web;

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(55);
        web = new StandInWebServices(new InetSocketAddress("127.0.55.1", 8000), Arrays.asList("No sound"),
                Files.createTempDirectory("web").toFile(), System.out);
        System.setProperty("log.upload.server", "http://127.0.55.1:8000/logs/");
    }

    @AfterClass
    public static void stopServer() {
        web.close();
    }

    @Test
    public void appSettingsShowTheAppsVersion() throws Exception {
        AppHost host = openDeviceList();
        host.tap("vback");
        host.run(500);
        assertTrue(host.tap("App settings"));
        host.run(1000);
        assertTrue(host.screenText(), host.screenText().contains("1.0.0"));
        assertTrue(host.tap("Version"));
        host.run(1000);
        assertTrue(host.screenText(), host.runUntilShown("Version:1.0.0", 3000));

        host.back();
        host.run(1000);
        assertTrue(host.tap("Feedback"));
        host.run(1000);
        host.type("et_subject", "Kitchen");
        host.type("et_desc", "The sound drops.");
        host.tap("feedback_send_audiopro");
        host.run(500);
        host.tap("Confirm");
        host.run(1000);
        // The user leaves and comes back while the send waits. The confirmation ID must still
        // appear, so the wait is long.
        host.leaveAndReturn();
        assertTrue(host.screenText(), host.runUntilShown("Your confirmation ID is: discovr/", 30000));
    }
}
