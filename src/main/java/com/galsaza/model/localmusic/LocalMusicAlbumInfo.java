package com.galsaza.model.localmusic;

import com.galsaza.model.AlbumInfo;

/**
 * A song of the phone's library with its file, and the folder it lies in (folder rows count
 * their songs in songNum).
 */
public class LocalMusicAlbumInfo extends AlbumInfo {

    public long fileId = 0;
    public String filePath = "";
    public String firDir = "";
    public String folderName = "";
    /**
     * Counts songs only on folder rows. Song rows keep 0.
     */
    public int songNum = 0;
    public String genre_name = "";
}
