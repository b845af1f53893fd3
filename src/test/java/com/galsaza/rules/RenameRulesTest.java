package com.galsaza.rules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.host.AppHost;
import com.galsaza.jobs.SpeakerJobTest;
import com.pure.discovr.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rename: a custom name that is blank, or that another speaker already has (in any letter case),
 * is refused with its message and not added to the names to choose from.
 */
public class RenameRulesTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(61);
    }

    @Test
    public void blankAndTakenNamesAreRefused() throws Exception {
        AppHost host = openDeviceList();
        openSetting(host, "Kitchen", "Rename speaker");
        host.tap("Custom...");
        host.run(500);
        host.type("   ");
        host.tap("Confirm");
        host.run(500);
        // A name of spaces only counts as blank, so the name is trimmed before the empty check.
        assertEquals("The name of device is empty.", lastToast(host));
        host.run(2500);
        // BEDROOM differs from the existing Bedroom only in letter case, so this is refused only
        // if the duplicate check ignores case.
        host.type("BEDROOM");
        host.tap("Confirm");
        host.run(500);
        assertEquals("Name exists", lastToast(host));
    }

    private static String lastToast(AppHost host) {
        List<Toast> toasts = shadowOf(host.app).getShownToasts();
        // Reads the newest toast's text from its vtitle view, and gives null when no toast was
        // shown so the assertion fails plainly.
        return toasts.isEmpty() ? null : ((TextView) toasts.get(toasts.size() - 1).getView().findViewById(R.id.vtitle)).getText().toString();
    }
}
