/*
 * Holds the title text of one menu entry as a public field, null until assigned.
 */
package com.galsaza.model.newiheartradio;

public class IHeartRadioMenuItem {
    public String title;
}
