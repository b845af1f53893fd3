package com.galsaza.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.model.DeviceProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How a speaker's getStatusEx JSON becomes the status the list, the settings and the presets
 * rest on (DeviceProperty.withJsonConvert), including the odd replies speakers send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerStatusRulesTest {

    /** Speakers send names unescaped: a quote in a name must neither lose the name nor the rest. */
    @Test
    public void namesWithQuotesKeepTheNamesAndTheOtherFields() {
        // This reply is not valid JSON: the quotes inside both names are unescaped.
        DeviceProperty status = DeviceProperty.withJsonConvert(
                "{\"uuid\":\"AB12\",\"DeviceName\":\"Tom\"s Den\",\"GroupName\":\"Up\"stairs\",\"project\":\"Pure_DiscovR_1\"}");
        assertEquals("Tom\"s Den", status.DeviceName);
        assertEquals("Up\"stairs", status.GroupName);
        assertEquals("AB12", status.uuid);
        // The project field comes after both broken names, so it is still read correctly only if
        // parsing recovers past them.
        assertTrue(status.isPureProject());
    }

    /** The router's SSID arrives as hex and is shown as text. */
    @Test
    public void routerSsidIsDecodedFromHex() {
        // Two hex digits make one byte: the 16 digits give the 8 characters of Home Net.
        assertEquals("Home Net", DeviceProperty.withJsonConvert("{\"essid\":\"486F6D65204E6574\"}").essid);
    }

    /** An open hotspot (securemode 0) has no password, whatever psk the speaker still reports. */
    @Test
    public void openHotspotDropsThePassword() {
        // securemode arrives as the string "0", not a number.
        assertEquals("", DeviceProperty.withJsonConvert("{\"securemode\":\"0\",\"psk\":\"secret12\"}").psk);
        assertEquals("secret12", DeviceProperty.withJsonConvert("{\"securemode\":\"1\",\"psk\":\"secret12\"}").psk);
    }

    /** Preset slots: the reported count plus one; a missing or zero count means six presets. */
    @Test
    public void presetCountDefaultsToSix() {
        // No preset_key gives 7: the default six plus one.
        assertEquals(7, DeviceProperty.withJsonConvert("{\"uuid\":\"A\"}").preset_key);
        // A count of zero is treated as missing, so it also gives six plus one.
        assertEquals(7, DeviceProperty.withJsonConvert("{\"preset_key\":0}").preset_key);
        // A reported count is used as is: 10 plus one gives 11.
        assertEquals(11, DeviceProperty.withJsonConvert("{\"preset_key\":10}").preset_key);
    }

    /** Only internet states 1 and 2 count as online; 0, unknown and other codes do not. */
    @Test
    public void onlyInternetStatesOneAndTwoAreOnline() {
        assertTrue(DeviceProperty.withJsonConvert("{\"internet\":1}").isInternetAccessed());
        assertTrue(DeviceProperty.withJsonConvert("{\"internet\":2}").isInternetAccessed());
        assertFalse(DeviceProperty.withJsonConvert("{\"internet\":0}").isInternetAccessed());
        assertFalse(DeviceProperty.withJsonConvert("{\"internet\":3}").isInternetAccessed());
        // A status with no internet field at all counts as offline.
        assertFalse(new DeviceProperty().isInternetAccessed());
    }

    /** A reply that is no JSON (a speaker answering "Failed") gives an empty status, not a crash. */
    @Test
    public void replyThatIsNoJsonGivesAnEmptyStatus() {
        DeviceProperty status = DeviceProperty.withJsonConvert("Failed");
        assertNotNull(status);
        // uuid is empty, not null, so callers can compare it without a null check.
        assertEquals("", status.uuid);
        assertFalse(status.isPureProject());
        assertFalse(status.isInternetAccessed());
    }

    /** Only this product's speakers (project Pure_DiscovR...) are taken into the list. */
    @Test
    public void onlyThisProductsProjectIsAccepted() {
        // Only the Pure_DiscovR prefix is checked; whatever follows it is accepted.
        assertTrue(DeviceProperty.withJsonConvert("{\"project\":\"Pure_DiscovR_StandIn\"}").isPureProject());
        assertFalse(DeviceProperty.withJsonConvert("{\"project\":\"HMDX_Jam\"}").isPureProject());
    }
}
