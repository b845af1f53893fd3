package com.galsaza.model.vtuner;

/**
 * One entry of a vTuner list: "Dir" entries are {@link VTunerDirItem}, "Station" entries are
 * {@link VTunerStationItem}.
 */
public class VTunerBaseItem {

    /**
     * Subclass constructors set "Dir" or "Station"; a plain base item keeps the empty string.
     */
    public String ItemType = "";
}
