package org.lanvalia.mediaserver;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;

/**
 * One object that the media server offers: a track with the file it serves, or the root
 * container the tracks are listed in.
 */
public class PlaylistEntry {

    private final String id;
    private final DIDLObject object;
    private final String filePath;

    /**
     * filePath is null for the root container. The server maps an id to a file only when filePath
     * is set, so the root is never served as a file.
     */
    public PlaylistEntry(String id, DIDLObject object, String filePath) {
        this.id = id;
        this.object = object;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public DIDLObject getObject() {
        return object;
    }

    /** The container of a container entry, else null. */
    public Container getContainer() {
        return object instanceof Container ? (Container) object : null;
    }

    /** The served file of a track entry, else null. */
    public String getFilePath() {
        return filePath;
    }
}
