package com.galsaza.model.alexa;

import com.galsaza.model.AlbumInfo;

/**
 * Track played by the speaker's Alexa client: the station name and the transport controls that
 * Alexa allows (a bit mask).
 */
public class AlexaAlbumInfo extends AlbumInfo {

    public String radioname = "";
    /**
     * 0 means Alexa allows no transport control. Test single bits, not equality.
     */
    public int controls = 0;
}
