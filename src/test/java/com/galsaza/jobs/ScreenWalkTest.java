package com.galsaza.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsaza.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ways in from the start, followed by touch on a phone of 360 by 740 dp: each control that the
 * walk touches has a size, shows on the screen and is the first that a finger there reaches.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(58);
    }

    @Test
    public void eachWayInIsReachedByTouch() throws Exception {
        AppHost host = openDeviceList();
        if (host.find("first_show_iv") != null) {
            touch(host, "first_show_iv", "== MusicContentPagersActivity ==");
        }
        touch(host, "vback", "App settings");
        touch(host, "App settings", "== LocalSettingActivity ==");
        host.back();
        assertTrue(host.screenText(), host.runUntilShown("== MusicContentPagersActivity ==", 5000));
        touch(host, "Help", "== ");
    }

    /** Touches the view with this id name or text, and runs the app until the screen shows the text. */
    private static void touch(AppHost host, String what, String shows) {
        View view = host.find(what);
        assertNotNull(what + " is not shown:\n" + host.screenText(), view);
        host.touch(view);
        host.run(1000);
        assertTrue(host.screenText(), host.runUntilShown(shows, 10000));
    }
}
