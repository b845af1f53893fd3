package com.galsaza.model.newiheartradio;

/**
 * Holds a request's URL string, user name and raw byte content as public fields, all null until
 * assigned.
 */
public class NIHeartRadioRequestItem {
    public String searchUrl;
    public String userName;
    public byte[] content;
}
