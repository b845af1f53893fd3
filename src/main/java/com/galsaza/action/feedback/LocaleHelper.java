package com.galsaza.action.feedback;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the locale of a Resources object in place, so that its string look-ups come in that
 * language.
 */
public class LocaleHelper {

    public static void setLocale(Resources resources, String language) {
        setLocale(resources, new Locale(language));
    }

    public static void setLocale(Resources resources, Locale locale) {
        // Only this Resources object changes; Resources of other contexts keep their own locale.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
