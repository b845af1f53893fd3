/*
 * Taps Bedroom and then Kitchen in the device list. After each tap it checks that the app's
 * selected device has that name and that only the tapped row's selection box is visible. Running
 * both orders shows the mark leaves the earlier choice.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galsaza.app.WAApplication;
import com.galsaza.host.AppHost;
import com.pure.discovr.R;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tapping a speaker's row makes it the active speaker, and its row is marked
 * (AppConfig.selectOnRowClick, on by default).
 */
public class ChooseSpeakerJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(2);
    }

    @Test
    public void rowTapChoosesThatSpeaker() throws Exception {
        AppHost host = openDeviceList();
        // Each pair is {tapped row, other row}.
        for (String[] chosenAndOther : new String[][] {{"Bedroom", "Kitchen"}, {"Kitchen", "Bedroom"}}) {
            host.tap(chosenAndOther[0]);
            host.run(2000);
            assertEquals(chosenAndOther[0], WAApplication.instance.selectedDevice.Name);
            assertEquals(View.VISIBLE, selectionMark(host, chosenAndOther[0]));
            assertEquals(View.GONE, selectionMark(host, chosenAndOther[1]));
        }
    }

    /**
     * Finds the select-background view near the row's label and returns the visibility of its
     * vmenu_setting_bgbox child, which the test expects to be VISIBLE or GONE.
     */
    private static int selectionMark(AppHost host, String row) {
        return host.findNear(row, "sortview_selectbackground").findViewById(R.id.vmenu_setting_bgbox).getVisibility();
    }
}
