/*
 * Describes a play-queue source: its name, source, login user, search URL and whether it is radio.
 */
package com.galsaza.model.rhapsody;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class NapsterSourceItem extends SourceItemBase {
    public String Name;
    public String Source;
    public String loginUserName;
    public String SearchUrl;
    public boolean isRadio;
}
