package com.galsaza.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric: src/build/run-app.sh calls it. Options set the phone's
 * state and the settings that point the app at this machine:
 * --ssid NAME, --ip ADDRESS, --gateway ADDRESS, --bluetooth on|off, --png FOLDER,
 * --ssdp ADDRESS:PORT (where discovery searches), --softap ADDRESS (the speaker's setup address),
 * --set NAME=VALUE (any setting), --internet (the app's internet checks answered on this machine),
 * --ble-speaker IP,NAME (a speaker in Bluetooth LE setup mode, whose stand-in on the network is at IP).
 */
public class StartApp {

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            // An option at the end with no value gets "" as its value.
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                // --internet takes no value, so continue skips the i++ below.
                case "--internet": System.setProperty("app.internet", "true"); continue;
                case "--ssid": System.setProperty("phone.ssid", value); break;
                case "--ip": System.setProperty("phone.ip", value); break;
                case "--gateway": System.setProperty("phone.gateway", value); break;
                // Any value other than "on" turns Bluetooth off.
                case "--bluetooth": System.setProperty("phone.bluetooth", String.valueOf(value.equals("on"))); break;
                case "--png": System.setProperty("app.png", value); break;
                case "--ssdp":
                    // The last colon is used, so an address that itself holds colons keeps them.
                    int colon = value.lastIndexOf(':');
                    System.setProperty("upnp.ssdp.address", value.substring(0, colon));
                    System.setProperty("upnp.ssdp.port", value.substring(colon + 1));
                    break;
                case "--softap": System.setProperty("speaker.softap.address", value); break;
                case "--ble-speaker": System.setProperty("ble.speaker", value); break;
                case "--set":
                    // The first '=' is used, so the value may itself contain '='.
                    int equals = value.indexOf('=');
                    System.setProperty(value.substring(0, equals), value.substring(equals + 1));
                    break;
                default:
                    System.err.println("unknown option " + args[i]);
                    System.exit(2);
            }
            i++; // past the option's value
        }
        // AppSession runs as a test so that the Robolectric runner sets up the Android
        // environment.
        Result result = JUnitCore.runClasses(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 on success, 1 on failure, 2 for an unknown option; exit ends the JVM even if
        // non-daemon threads still run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
