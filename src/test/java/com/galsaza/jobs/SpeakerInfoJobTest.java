/*
 * Reads Kitchen's status from the speaker first, then opens its Speaker info page and checks the
 * shown name, IP address, MAC address and version against that status. The version line joins the
 * firmware's last dotted part with the MCU version.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** A speaker's info page shows its name, IP and MAC addresses and software version (on an 800 dp tall phone). */
@Config(qualifiers = "h800dp")
public class SpeakerInfoJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(19);
    }

    @Test
    public void infoPageShowsTheSpeakersDetails() throws Exception {
        AppHost host = openDeviceList();
        String status = SpeakerProbe.command(kitchen, "getStatusEx");
        String firmware = field(status, "firmware");
        openSetting(host, "Kitchen", "Speaker info");
        // The MAC line appearing marks the page as filled, so the screen text is read once after
        // it.
        assertTrue(host.screenText(), host.runUntilShown(field(status, "MAC") + "  [vContent]", 10000));
        String screen = host.screenText();
        assertTrue(screen, screen.contains("Kitchen  [vContent]"));
        assertTrue(screen, screen.contains(kitchen + "  [vContent]"));
        // For example, firmware "4.2.9100.1" and mcu_ver "5" give "(1.5)".
        assertTrue(screen, screen.contains("(" + firmware.substring(firmware.lastIndexOf('.') + 1) + "." + field(status, "mcu_ver") + ")  [vContent]"));
    }

    private static String field(String json, String name) {
        // Matches "name":"value" where the value holds no double quote; the first match wins, and
        // null comes back when the field is absent.
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
