package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsaza.host.AppHost;
import com.pure.discovr.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.web.StandInWebServices;

/**
 * From the search screen the user sends feedback; the form takes its issue types from the
 * help desk and the app's logs go to the log server (the stand-in web services, through their settings).
 */
public class FeedbackJobTest extends SpeakerJobTest {

    private static StandInWebServices web;
    private static File folder;

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(57);
        folder = Files.createTempDirectory("web").toFile();
        // The two names become the issue types the form offers ("Sound drops" is tapped below);
        // uploads are looked for under folder.
        web = new StandInWebServices(new InetSocketAddress("127.0.57.1", 8000), Arrays.asList("Sound drops", "No sound"), folder, System.out);
        System.setProperty("feedback.helpdesk.url", "http://127.0.57.1:8000/api/v2");
        System.setProperty("log.upload.server", "http://127.0.57.1:8000/logs/");
    }

    @AfterClass
    public static void stopServer() {
        web.close();
    }

    @Test
    public void feedbackFormUploadsTheLogs() throws Exception {
        AppHost host = new AppHost(System.out, null);
        host.setPhone("HomeWiFi", phone, phone, true);
        host.launch();
        // "Found 2 devices" shows the search screen has counted both speakers before the form is
        // opened.
        assertTrue(host.screenText(), host.runUntilShown("Found 2 devices", 15000));
        host.tap("Give us your feedback...");
        host.run(2000);
        host.type("et_name", "Ann");
        host.type("et_email", "ann@home.example");
        host.type("et_subject", "Kitchen");
        host.type("et_desc", "The sound drops.");
        host.tap("vmore");
        host.run(500);
        // The warning is read from the vtitle text inside the toast's view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle);
        assertEquals("Please enter Issue Type", toast.getText().toString());
        host.tap("rl_issue_type");
        host.run(500);
        host.tap("Sound drops");
        host.tap("vmore");
        File logs = new File(folder, "Wi-Fi Speakers");
        // Polls at most 40 times, 500 ms apart (about 20 s); list() returns null while the "Wi-Fi
        // Speakers" folder does not exist yet.
        for (int i = 0; i < 40 && logs.list() == null; i++) {
            host.run(500);
        }
        // Gives the app another half second after the folder appears before its files are counted.
        host.run(500);
        File[] zips = logs.listFiles();
        assertEquals(1, zips.length);
        assertTrue(zips[0].getName(), zips[0].getName().startsWith("Wi-Fi Speakers-"));
        try (ZipFile zip = new ZipFile(zips[0])) {
            // At least one entry in the zip must sit under App/.
            assertTrue(zip.stream().map(ZipEntry::getName).anyMatch(name -> name.startsWith("App/")));
        }
        assertEquals("Thanks for your feedback.", ShadowToast.getTextOfLatestToast());
    }
}
