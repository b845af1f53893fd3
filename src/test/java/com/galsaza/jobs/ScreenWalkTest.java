/*
 * Walks the app by touch from the device list through the left menu's pages, a speaker row's
 * settings popup, rename dialog and lights, and on to adding a speaker. Each step goes through
 * touchAndAwait: the view must be found on the top screen, is touched, and the app then runs until
 * a given text shows, so every step depends on the screen the one before left behind.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        startSpeakers(58, false, "--lights", "127.0.58.2");
    }

    @Test
    public void eachWayInIsReachedByTouch() throws Exception {
        // Every later step acts on this one host, so the walk's order matters.
        AppHost host = openDeviceList();
        // the first start's guide lies over the list until a touch takes it away
        touch(host, "first_show_iv", "== MusicContentPagersActivity ==");
        assertNull(host.find("first_show_iv"));

        // the left menu's tab and its pages
        touch(host, "vback", "App settings");
        touch(host, "App settings", "== LocalSettingActivity ==");
        touch(host, "Feedback", "et_subject");
        touch(host, "et_subject", "et_subject");
        touch(host, "vback", "Version");
        touch(host, "vback", "== MusicContentPagersActivity ==");
        touch(host, "vback", "Help");
        touch(host, "Help", "== LocalSettingActivity ==");
        touch(host, "vback", "== MusicContentPagersActivity ==");

        // a speaker's row: its settings (a popup) and its lights
        host.scroll(1, 0);
        // The scroll is given a second to settle before the Kitchen row is looked up.
        host.run(1000);
        touchIn(host, "Kitchen", "vmenu_setting_device", "Speaker info");
        touch(host, "Speaker info", "== LocalSettingActivity ==");
        host.back();
        // Back returns here, so the wait is for the main screen and is capped at 5 seconds rather
        // than touch's 10.
        assertTrue(host.screenText(), host.runUntilShown("== MusicContentPagersActivity ==", 5000));
        // a dialog: the rename page's own name
        touch(host, "Rename speaker", "Custom...");
        touch(host, "Custom...", "Cancel");
        touch(host, "Cancel", "Custom...");
        host.back();
        assertTrue(host.screenText(), host.runUntilShown("== MusicContentPagersActivity ==", 5000));
        touch(host, "Close", "drag_handle_title");
        touchIn(host, "Kitchen", "iv_lightingsettings", "Adjustment");
        touch(host, "Adjustment", "Brightness");
        touch(host, "vimg_color", "Brightness");
        // Two backs are needed to leave the lights pages before the main screen shows again.
        host.back();
        host.back();
        assertTrue(host.screenText(), host.runUntilShown("== MusicContentPagersActivity ==", 5000));

        // setting a new speaker up
        touch(host, "vadd", "== LinkDeviceAddActivity ==");
    }

    /** Touches the view with this id name or text, and runs the app until the screen shows the text. */
    private static void touch(AppHost host, String what, String shows) {
        // findOnTop is used so that only a view on the top screen counts; a view hidden under
        // another screen yields null and fails the walk.
        touchAndAwait(host, host.findOnTop(what), what, shows);
    }

    /** The same for the view with this id name in the list row that shows the row's text. */
    private static void touchIn(AppHost host, String row, String idName, String shows) {
        touchAndAwait(host, host.findNear(row, idName), idName + " in " + row, shows);
    }

    private static void touchAndAwait(AppHost host, View view, String what, String shows) {
        // A null view fails here, with the screen's text in the message to show what was there
        // instead.
        assertNotNull(what + " is not shown:\n" + host.screenText(), view);
        host.touch(view);
        // The fixed second lets the touch take effect before the screen is polled for the expected
        // text.
        host.run(1000);
        assertTrue(host.screenText(), host.runUntilShown(shows, 10000));
    }
}
