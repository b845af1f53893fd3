package com.galsaza.model.vtuner;

/**
 * A vTuner directory; UrlDir lists its children.
 */
public class VTunerDirItem extends VTunerBaseItem {

    public String Title = "";
    public String UrlDir = "";

    public VTunerDirItem() {
        // Marks the entry as a directory for code that reads ItemType.
        ItemType = "Dir";
    }
}
