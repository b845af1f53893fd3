package com.galsaza.jobs;

import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.galsaza.host.HostContextShadow;
import com.galsaza.host.StandInSpeakerProcess;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * A job run from the launcher against two stand-in speakers, Kitchen and Bedroom. Each job class
 * runs in its own JVM (the app keeps state in statics) and gives its own network number n, so that
 * classes that run side by side use their own addresses: the phone 127.0.n.1, Kitchen 127.0.n.2,
 * Bedroom 127.0.n.3 (its soft AP too), SSDP on 127.0.0.1 port 19100 + n.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class SpeakerJobTest {

    protected static StandInSpeakerProcess speakers;
    protected static String phone;
    protected static String kitchen;
    protected static String bedroom;

    /** Starts the two speakers of network n and points the app at them. */
    protected static void startSpeakers(int n) throws Exception {
        startSpeakers(n, false);
    }

    /** The same, the speakers also answering mDNS for _zentalia._tcp when mdns is set. */
    protected static void startSpeakers(int n, boolean mdns) throws Exception {
        startSpeakers(n, mdns, new String[0]);
    }

    /** The same, with more options of the stand-in speakers (e.g. "--lights", "127.0.n.2"). */
    protected static void startSpeakers(int n, boolean mdns, String... options) throws Exception {
        phone = "127.0." + n + ".1";
        kitchen = "127.0." + n + ".2";
        bedroom = "127.0." + n + ".3";
        // The addresses are set before the process starts, because its speakers are bound to them.
        speakers = new StandInSpeakerProcess(19100 + n, mdns, Arrays.asList(options), kitchen + ",Kitchen", bedroom + ",Bedroom");
        speakers.pointAppHere(kitchen);
    }

    @AfterClass
    public static void stopSpeakers() throws Exception {
        // Null when startSpeakers failed before the process was created, so cleanup does not throw
        // over that failure.
        if (speakers != null) {
            speakers.close();
        }
    }

    /** Starts the app from the launcher on the home Wi-Fi and waits until the main screen lists both speakers. */
    protected AppHost openDeviceList() throws Exception {
        AppHost host = new AppHost(System.out, null);
        // The phone is on the home Wi-Fi at its own address before launch, so discovery runs from
        // 127.0.n.1.
        host.setPhone("HomeWiFi", phone, phone, true);
        host.launch();
        // The limits are long because the first launch and SSDP discovery can take a while;
        // Bedroom is awaited only after Kitchen has shown.
        assertTrue(host.screenText(), host.runUntilShown("== MusicContentPagersActivity ==", 60000));
        assertTrue(host.screenText(), host.runUntilShown("Kitchen", 60000));
        assertTrue(host.screenText(), host.runUntilShown("Bedroom", 30000));
        return host;
    }

    /** Runs the app until read gives the expected value or 15 s pass; the last value read. */
    protected static String await(AppHost host, String expected, Callable<String> read) throws Exception {
        // Read once first, so a value already correct returns without running the app.
        String value = read.call();
        // The 15 s are wall-clock time; on a timeout the last value read is returned, so
        // assertEquals shows it.
        for (long end = System.currentTimeMillis() + 15000; !expected.equals(value) && System.currentTimeMillis() < end; ) {
            host.run(250);
            value = read.call();
        }
        return value;
    }

    /** Opens the settings menu of a master speaker's row and taps one of its items. */
    protected static void openSetting(AppHost host, String row, String item) {
        host.findNear(row, "vmenu_setting_device").performClick();
        // The menu needs time to open before its item can be tapped, and the chosen screen needs
        // time to load.
        host.run(1000);
        host.tap(item);
        host.run(3000);
    }
}
