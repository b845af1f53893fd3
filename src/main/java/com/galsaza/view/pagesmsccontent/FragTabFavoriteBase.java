package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.PresetModeItem;

/**
 * Base of the favourites pages: a back-button page that can also preset a list of albums to a
 * speaker key without first backing up the speaker's current queue.
 */
public class FragTabFavoriteBase extends FragTabBackBase {

    /** Presets the albums of the item; here the same as a plain preset. */
    public void doPresetAlbumsNoBackup(final PresetModeItem item) {
        // doPresetAlbums comes from FragTabBackBase; this class adds no separate no-backup
        // handling.
        doPresetAlbums(item);
    }
}
