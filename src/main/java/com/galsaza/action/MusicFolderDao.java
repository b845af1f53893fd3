/*
 * Keeps user folder names in tb_music_folder, one name per row, and can delete the albums filed
 * under a name in tb_album_info. Each method runs a single statement on the shared application
 * database. The two list queries hide two fixed reserved names and return the highest ids first.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderDao {
    SQLiteDatabase db;

    public MusicFolderDao() {
        db = WAApplication.instance.database;
    }

    public void insertFolder(String folderName) {
        db.execSQL("insert into tb_music_folder(folder_name)values(?)",
                new String[]{folderName});
    }

    public void deleteFolder(String folderName) {
        db.execSQL("delete from tb_music_folder where folder_name=?",
                new String[]{folderName});
    }

    /**
     * Only touches tb_album_info; the folder's own row stays until deleteFolder is called.
     */
    public void deleteAlbumsInFolder(String folderName) {
        db.execSQL("delete from tb_album_info where folder_name=?",
                new String[]{folderName});
    }

    /**
     * Deletes every row named oldFolderName, then inserts one row for newFolderName. Albums in
     * tb_album_info filed under the old name keep that name.
     */
    public void replaceFolder(String oldFolderName, String newFolderName) {
        deleteFolder(oldFolderName);
        insertFolder(newFolderName);
    }

    /**
     * Returns true when at least one row has the name; insertFolder does not stop duplicates, so
     * there may be several.
     */
    public boolean folderExists(String folderName) {
        Cursor cursor = db.rawQuery(
                "select id from tb_music_folder where folder_name=?",
                new String[]{folderName});
        boolean exists = (cursor.getCount() == 0) ? false : true;
        cursor.close();
        return exists;
    }

    /**
     * Returns every stored name except the two reserved ones, highest id first; the list is empty
     * when nothing else is stored.
     */
    public List<String> queryFolderNames() {
        String def = "@Favorite5_@_2_@_0Default";
        String def2 = "@TuneInStation5_@_2_@_0Default";
        List<String> names = new ArrayList<String>();
        Cursor cursor = db
                .rawQuery(
                        "select folder_name from tb_music_folder where folder_name!=? and folder_name!=? order by id desc ",
                        new String[]{def, def2});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("folder_name")));
        }
        cursor.close();
        return names;
    }

    /**
     * Uses the same filter and order as queryFolderNames, cut to the first two names.
     */
    public List<String> queryRecentFolderNames() {
        String def = "@Favorite5_@_2_@_0Default";
        String def2 = "@TuneInStation5_@_2_@_0Default";
        List<String> names = new ArrayList<String>();
        Cursor cursor = db
                .rawQuery(
                        "select folder_name  from tb_music_folder where folder_name!=? and folder_name!=? order by id desc limit 2",
                        new String[]{def, def2});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("folder_name")));
        }
        cursor.close();
        return names;
    }

}
