package com.galsaza.view.alarm.bean;

/**
 * One row of the repeat chooser: the day's name and whether it is checked (1) or not (0).
 */
public class RateItem {

    public String name = "";
    /**
     * Only 1 shows the check mark in the repeat chooser.
     */
    public int checked = 0;
}
