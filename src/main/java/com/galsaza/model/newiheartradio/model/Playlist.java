package com.galsaza.model.newiheartradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a named playlist whose items and stations lists both start empty, never null; items is
 * typed Object, so it accepts any kind of entry.
 */
public class Playlist {
    public List<Object> items = new ArrayList<>();
    public String name;
    public List<Station> stations = new ArrayList<>();
}
