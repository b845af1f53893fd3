/*
 * Keeps song lists in the tb_album_info table, one row per song per folder, where a song is
 * matched by its play URI together with the folder_name column. The database handle is taken once
 * from the application object when the action is built, and every method works on it directly.
 * addSong looks for the URI in the folder before inserting, so callers get false instead of a
 * second row. The favourite and TuneIn helpers are the general folder methods with a fixed folder
 * name, and several public methods are plain aliases that forward to one of them.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own song lists in tb_album_info: the favourites folder, the TuneIn station folder and
 * the user's folders. A song is known by its play URI within a folder.
 */
public class AlbumFavoriteAction {

    /**
     * Fixed folder_name values for the favourites list and the TuneIn station list; user folders
     * use whatever name the caller passes.
     */
    private static final String FAVORITE_FOLDER = "@Favorite5_@_2_@_0Default";
    private static final String TUNEIN_STATION_FOLDER = "@TuneInStation5_@_2_@_0Default";

    /**
     * Read once in the constructor from WAApplication.instance, so the application's database must
     * already be set when this object is created.
     */
    SQLiteDatabase db;

    public AlbumFavoriteAction() {
        db = WAApplication.instance.database;
    }

    /**
     * Files info under folderName; false (and nothing written) when it is there already.
     */
    public boolean addSong(AlbumInfo info, String folderName) {
        // Duplicates are judged by play URI and folder alone, so the same URI with a different
        // title or id still counts as present.
        if (info == null || containsSong(info, folderName)) {
            return false;
        }
        // The ten values bind to the placeholders in the order of the column list, so the two
        // lists must be changed together.
        db.execSQL("insert into tb_album_info(playuri,m_id,title,album,creator,artist,albumarturi,duration,folder_name,source_type)"
                        + "values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{info.playUri, info.id, info.title, info.album, info.creator, info.artist,
                        info.albumArtURI, info.duration, folderName, info.sourceType});
        return true;
    }

    /**
     * Alias of addSong that drops its boolean result.
     */
    public void addAlbum(AlbumInfo info, String folderName) {
        addSong(info, folderName);
    }

    public void addToFolder(AlbumInfo info, String folderName) {
        addSong(info, folderName);
    }

    public boolean containsSong(AlbumInfo info, String folderName) {
        if (info == null) {
            return false;
        }
        // A null play URI is searched as the empty string; only the number of matching rows is
        // used.
        Cursor cursor = db.rawQuery("select id from tb_album_info where playuri=? and folder_name=?",
                new String[]{info.playUri == null ? "" : info.playUri, folderName});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public boolean containsAlbum(AlbumInfo info, String folderName) {
        return containsSong(info, folderName);
    }

    public void deleteFromFolder(AlbumInfo info, String folderName) {
        if (info == null) {
            return;
        }
        // Removes every row of this URI in the folder, not just one.
        db.execSQL("delete from tb_album_info where playuri=? and folder_name=?",
                new String[]{info.playUri == null ? "" : info.playUri, folderName});
    }

    /**
     * The songs of folderName, newest first.
     */
    public List<AlbumInfo> querySongs(String folderName) {
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        // Rows come back by id descending, and the cursor columns are read by position in the
        // order of this select list.
        Cursor cursor = db.rawQuery("select playuri,m_id,title,album,creator,artist,albumarturi,duration,source_type"
                + " from tb_album_info where folder_name=? order by id desc", new String[]{folderName});
        while (cursor.moveToNext()) {
            AlbumInfo info = new AlbumInfo();
            info.playUri = cursor.getString(0);
            info.id = cursor.getString(1);
            info.title = cursor.getString(2);
            info.album = cursor.getString(3);
            info.creator = cursor.getString(4);
            info.artist = cursor.getString(5);
            info.albumArtURI = cursor.getString(6);
            info.duration = cursor.getLong(7);
            info.sourceType = cursor.getString(8);
            list.add(info);
        }
        cursor.close();
        return list;
    }

    public List<AlbumInfo> getAlbumList(String folderName) {
        return querySongs(folderName);
    }

    public List<AlbumInfo> getAlbumsByQueue(String folderName) {
        return querySongs(folderName);
    }

    public int countSongs(String folderName) {
        Cursor cursor = db.rawQuery("select count(*) from tb_album_info where folder_name=?", new String[]{folderName});
        // count(*) gives one row; the moveToFirst check still yields 0 if the cursor is empty.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    public int getAlbumCount(String folderName) {
        return countSongs(folderName);
    }

    public int getFolderSongCount(String folderName) {
        return countSongs(folderName);
    }

    /**
     * Moves the songs of oldName to newName.
     */
    public void renameFolder(String oldName, String newName) {
        // If newName already holds songs, the two sets merge and the same play URI may then appear
        // twice in that folder.
        db.execSQL("update tb_album_info set folder_name=? where folder_name=?", new String[]{newName, oldName});
    }

    // Favourite songs

    public boolean addFavorite(AlbumInfo info) {
        // Returns false when the song is already a favourite.
        return addSong(info, FAVORITE_FOLDER);
    }

    public boolean isFavorite(AlbumInfo info) {
        return containsSong(info, FAVORITE_FOLDER);
    }

    /**
     * The local media-server item ids of the favourite songs: the part of each play URI after
     * "audio-item-"; songs from other sources have none and are left out.
     */
    public List<String> queryItemIds() {
        List<String> itemIds = new ArrayList<String>();
        Cursor cursor = db.rawQuery("select playuri from tb_album_info where folder_name=?", new String[]{FAVORITE_FOLDER});
        while (cursor.moveToNext()) {
            String playuri = cursor.getString(0);
            String audioItemIdPrefix = "audio-item-";
            // lastIndexOf takes the last occurrence, so a URI ending in "audio-item-42" yields
            // "42"; a null or non-matching URI gives -1 and is skipped.
            int indexOfItemId = playuri == null ? -1 : playuri.lastIndexOf(audioItemIdPrefix);
            if (indexOfItemId > -1) {
                itemIds.add(playuri.substring(indexOfItemId + audioItemIdPrefix.length()));
            }
        }
        cursor.close();
        return itemIds;
    }

    public void removeFavorite(AlbumInfo info) {
        deleteFromFolder(info, FAVORITE_FOLDER);
    }

    // TuneIn stations

    public boolean addTuneInStation(AlbumInfo info) {
        // Returns false when the station is already stored.
        return addSong(info, TUNEIN_STATION_FOLDER);
    }

    public boolean isTuneInFavorite(AlbumInfo info) {
        return containsSong(info, TUNEIN_STATION_FOLDER);
    }

    public void removeTuneInStation(AlbumInfo info) {
        // Deletes by play URI, so every stored copy of that station goes.
        deleteFromFolder(info, TUNEIN_STATION_FOLDER);
    }
}
