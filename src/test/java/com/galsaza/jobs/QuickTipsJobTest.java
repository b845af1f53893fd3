/*
 * Opens Kitchen's Quick tips from its settings menu, checks the first page's text and that the
 * pager holds five pages, then moves through the rest and taps continue on the last one. The app
 * must then be back on its main activity.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.galsaza.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The quick tips of a speaker's settings menu show page after page, and the last one closes them (on an 800 dp tall phone). */
@Config(qualifiers = "h800dp")
public class QuickTipsJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(26);
    }

    @Test
    public void tipsPageThroughAndClose() throws Exception {
        AppHost host = openDeviceList();
        openSetting(host, "Kitchen", "Quick tips");
        assertTrue(host.screenText(), host.screenText().contains("Choose the input to your speaker."));
        ViewPager pager = (ViewPager) host.find("view_pager");
        assertEquals(5, pager.getAdapter().getCount());
        // Page 0 is already shown, so the loop visits 1 to 4; index 4 is the fifth and last page.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
            host.run(500);
        }
        assertTrue(host.screenText(), host.screenText().contains("Enhanced privacy  [vtxt_title]"));
        host.tap("btn_continue");
        host.run(1000);
        // Compared by simple class name.
        assertEquals("MusicContentPagersActivity", host.topActivity().getClass().getSimpleName());
    }
}
