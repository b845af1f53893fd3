package com.galsaza.model.qobuz;

/**
 * Holds a name, an int icon id and two flags, bChecked and enable, all false or 0 until set.
 */
public class QobuzStreamingItem {
    public boolean bChecked;
    public boolean enable;
    public String name;
    public int icon_id;
}
