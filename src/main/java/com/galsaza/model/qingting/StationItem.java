package com.galsaza.model.qingting;

/**
 * An entry of the station tab: a group of live radio stations, or the title of a section when
 * isHeader is set.
 */
public class StationItem extends ChannelItem {
    /**
     * Defaults to false, so an entry counts as a station group unless it is marked.
     */
    public boolean isHeader = false;
}
