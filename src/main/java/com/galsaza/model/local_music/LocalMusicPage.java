/*
 * Holds the mutable state of one local-music list: its scroll position, folder path, listed items,
 * and multi-select and loaded flags.
 */
package com.galsaza.model.local_music;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicPage {
    public int position = 0;
    public String folderPath = "";
    public List<MainItem> items = new ArrayList<MainItem>();
    public boolean multiSelect = false;
    public boolean loaded = false;
}
