package com.galsaza.model.tunein;

/**
 * A stream URL the user added to TuneIn, with its name; bEdit and bChecked are the row's edit
 * mode and selection.
 */
public class TuneCustomRadioItem {

    /**
     * Defaults are empty strings, so a new item never holds a null name or link.
     */
    public String name = "";
    public String link = "";
    public boolean bEdit = false;
    public boolean bChecked = false;
}
