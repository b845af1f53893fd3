package com.galsaza.model.newiheartradio;

/**
 * Holds two skip counters as public ints that both default to 0 until assigned.
 */
public class NIHeartRadioStreamUrlItem {
    public int daySkipsRemaining;
    public int hourSkipsRemaining;
}
