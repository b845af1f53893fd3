package org.lanvalia.mediaserver;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

import java.util.HashMap;
import java.util.Map;

/**
 * The objects the media server offers, by id: the root container "0" and each track that
 * {@link LocalMusicScanner} registers while it lists the phone's music.
 */
public class MediaRegistry {

    private static final Map<String, PlaylistEntry> entries = new HashMap<>();
    /**
     * Created on the first getRootEntry call. Until then, getEntry("0") returns null.
     */
    private static PlaylistEntry root = null;

    public static synchronized PlaylistEntry getRootEntry() {
        if (root == null) {
            Container container = new Container("0", "-1", "Root", "MediaServer",
                    new DIDLObject.Class("object.container"), 0);
            container.setSearchable(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            root = new PlaylistEntry("0", container, null);
            entries.put("0", root);
        }
        return root;
    }

    /**
     * An existing id is replaced. Replacing "0" here does not change the root field.
     */
    public static synchronized void addEntry(String id, PlaylistEntry entry) {
        entries.put(id, entry);
    }

    public static synchronized PlaylistEntry getEntry(String id) {
        return entries.get(id);
    }
}
