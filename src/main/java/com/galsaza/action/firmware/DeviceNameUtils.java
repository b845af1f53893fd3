package com.galsaza.action.firmware;

/**
 * Strips vendor words from a device or firmware name so it reads as a bare version string.
 */
public class DeviceNameUtils {
    public static String normalizeName(String originalName) {
        // A null name gives a fixed placeholder version rather than null.
        if (originalName == null) return "10.10.10";
        String name = originalName.toLowerCase();
        if (name.contains("wiimu")) {
            name = name.replace("wiimu", "");
        }

        if (name.contains("zentalia")) {
            name = name.replace("zentalia", "");
        }

        // Removes one leading separator left after stripping. For example, "Zentalia.4.2" becomes
        // ".4.2" and then "4.2". A lone "." or "-" is kept as is.
        if (name.length() > 1) {
            if (name.startsWith(".") || name.startsWith("-")) {
                name = name.substring(1);
            }
        }

        return name;
    }
}
