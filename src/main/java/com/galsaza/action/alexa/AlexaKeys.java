/*
 * Reads the access and security keys from the app's string resources through the application
 * instance.
 */
package com.galsaza.action.alexa;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;

public class AlexaKeys {
    public static String getAccessKey() {
       return WAApplication.instance.getResources().getString(R.string.access_key);
    }

    public static String getSecurityKey() {
        return WAApplication.instance.getResources().getString(R.string.security_key);
    }
}
