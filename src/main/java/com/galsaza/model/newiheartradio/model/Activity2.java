package com.galsaza.model.newiheartradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's title, image URL and name, with a playlists list that starts empty rather
 * than null, so callers can add to it at once.
 */
public class Activity2 {
    public String title;
    public String imageUrl;
    public List<Playlist> playlists = new ArrayList<>();
    public String activityName;
}
