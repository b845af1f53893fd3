/*
 * Holds only the msg status string, which HeartRadioLoginInfo inherits.
 */
package com.galsaza.model.newiheartradio;

public class HeartRadioLoginBase {
    public String msg;
}
