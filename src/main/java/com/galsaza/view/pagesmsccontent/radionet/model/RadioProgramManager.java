package com.galsaza.view.pagesmsccontent.radionet.model;

/**
 * Constants of the radio.net play-log protocol.
 */
public class RadioProgramManager {
    /** Play-log "medium" value of a live radio station. */
    public static final String PL_MD_RADIO = "radio";
}
