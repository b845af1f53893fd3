/*
 * Keeps MediaStore audio records in step with files on disk, matching records by absolute path in
 * the DATA column of the external audio table. queryFileId finds a record's id, which
 * addToMediaStore callers use to skip known files and deleteFromMediaStore uses to build a delete
 * URI. removeFromMediaStore wraps the delete with an optional existence check, listAudioPaths
 * lists every stored path, and convertIfNeeded renames some formats before insertion.
 */
package org.lanvalia.mediaserver.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galsaza.utils.DeviceUtils;

import static com.galsaza.action.log.AppLog.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * Audio file helper class.
 * 1. media store records.
 * 2. audio path converter
 * </pre>
 */
public class MediaStoreHelper {

    /**
     * add the audio file to media store
     *
     * @param context Context
     * @param f audio file
     * @return uri of the audio file
     * @see Uri
     */
    public static Uri addToMediaStore( Context context, File f) {
        // Returns the new record's URI, or null when an argument is null or both inserts fail.
        Uri ret = null;
        if (f==null||context==null) {
            return ret;
        }
        context.getResources();
        ContentValues audioMeta = new ContentValues();

        final String DEFAULT_SONG_NAME = f.getName();

        long currentTimeMillis = System.currentTimeMillis();

        long lastModified = f.lastModified();
        new Date(currentTimeMillis);
        long date = currentTimeMillis;

        // Each row is flagged as not music, titled with the file name, and given an empty artist
        // and album.
        audioMeta.put(MediaStore.Audio.Media.IS_MUSIC,"0");
        audioMeta.put(MediaStore.MediaColumns.TITLE, DEFAULT_SONG_NAME);
        audioMeta.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        // Times are stored in whole seconds, so 5500 ms becomes 5.
        audioMeta.put(MediaStore.MediaColumns.DATE_ADDED, (int) (date / 1000));
        audioMeta.put(MediaStore.MediaColumns.DATE_MODIFIED, (int) (lastModified / 1000));
        audioMeta.put(MediaStore.MediaColumns.MIME_TYPE, MediaTypes.getMimeType(f));
        audioMeta.put(MediaStore.Files.FileColumns.ARTIST, "");
        audioMeta.put(MediaStore.Files.FileColumns.ALBUM ,"");
        Logger.info("AudioUpdater",
                "RecorderMediaManager::addToMediaDB:: Inserting audio record: "
                        + audioMeta.toString());
        ContentResolver resolver = context.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Logger.debug("AudioUpdater",
                "RecorderMediaManager::addToMediaDB::ContentURI: " + base);
        // A null result means the provider rejected the row, which triggers the fallback below.
        ret = resolver.insert(base, audioMeta);
        if (ret == null) {
            Logger.debug("AudioUpdater",
                    "RecorderMediaManager::addToMediaDB:: resolver.insert failure");

            // drop any stale file record for this path and insert a bare one
            String[] deleteArgs = { f.getAbsolutePath() };
            // The fallback uses the generic external Files table: it first removes rows holding
            // this path, then inserts a row with only DATA set.
            Uri removeUri = MediaStore.Files.getContentUri("external");
            resolver.delete(removeUri, MediaStore.MediaColumns.DATA + "=?", deleteArgs);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            ret = resolver.insert(removeUri,values);
        }
        return ret;
    }

    /**
     * Returns the provider's deleted-row count, or -1 when an argument is null or no record
     * matches the path.
     */
    public static int deleteFromMediaStore( Context context, File f) {
        int maxID = -1;
        if (f==null||context==null) {
            return maxID;
        }

        Logger.info("AudioUpdater",
                "RecorderMediaManager::deleteFromMediaDB:: deleteFromMediaDB audio record: "
                );
        ContentResolver resolver = context.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        int id = queryFileId(context, f);

        if (id!=-1) {
            Uri delUri = Uri.parse(base.toString()+"/"+id);
            maxID = resolver.delete(delUri, null, null);
            Logger.info("AudioUpdater",
                    "RecorderMediaManager::deleteFromMediaDB::result="+maxID);
        }
        return maxID;
    }

    /**
     * Returns the _ID of a record whose DATA equals the absolute path, or -1 when none matches or
     * an argument is null.
     */
    public static int queryFileId( Context context, File f) {
        int maxID = -1;//record id
        if (f==null||context==null) {
            return maxID;
        }
        // :: Check duplicate record
        ContentResolver resolver = context.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Cursor query = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA },
                MediaStore.MediaColumns.DATA + "=?",
                new String[] { f.getAbsolutePath() }, null);
        Logger.debug("AudioUpdater",
                "RecorderMediaManager::queryFileIDFromMediaDB::COUNT=" + query.getCount()+"  ," +f.getAbsolutePath());
        // If several rows share the path, only the first row's id is used.
        if (query.moveToFirst()) {
            maxID = query.getInt(query.getColumnIndex(MediaStore.MediaColumns._ID));
            Logger.debug("AudioUpdater",
                    "RecorderMediaManager::queryFileIDFromMediaDB::FileID=" + maxID+"  ," +f.getAbsolutePath());
        }
        query.close();

        return maxID;
    }

    /**
     * With ifnotExist true the record is deleted only when the file no longer exists. With false
     * it is deleted unconditionally. The result is -1 when no delete was attempted.
     */
    public static int removeFromMediaStore( Context context, File f, boolean ifnotExist) {
        int maxID = -1;
        if (f==null||context==null) {
            return maxID;
        }
        if (ifnotExist) {
            if (!f.exists()) {
                maxID = deleteFromMediaStore( context, f);
            }
        } else {
            maxID = deleteFromMediaStore( context, f);
        }
        return maxID;
    }

    /**
     * @return files of all audio records in the external media store
     */
    public static List<File> listAudioPaths(Context context) {
        // Returns an empty list for a null context or a null cursor. Each row's DATA becomes a
        // File whether or not it exists, which lets callers detect stale records.
        List<File> out = new ArrayList<File>();
        if (context==null) {
            return out;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor all;
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        all = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA},
                null, null , null);
        if (all!=null) {
            while (all.moveToNext()) {
                String name = all.getString(all.getColumnIndex(MediaStore.MediaColumns.DATA));
                File file = new File(name);
                out.add(file);
                Logger.debug("AudioUpdater",
                        "RecorderMediaManager::queryFileIDFromMediaDB::filePath=" + file.getAbsolutePath());
            }
            all.close();
        }

        return out;
    }

    /**
     * Returns null when f does not exist. On devices matched by the first DeviceUtils check, .ape
     * files are renamed to the same path ending in mp3; on those matched by the second, .wma files
     * are. The rename goes through ScanCondition.convertToMp3, with no re-encoding, and all other
     * files are returned unchanged.
     */
    public static File convertIfNeeded(File f) {
        File af = null;
        if (f.exists()) {
            String path = f.getAbsolutePath();
            if (DeviceUtils.isSamsungGT()) {
                if (isApeFile(path)) {
                    af = ScanCondition.convertToMp3(f);
                } else {
                    af = f;
                }
            } else if (DeviceUtils.isHuawei()) {
                if (isWmaFile(path)) {
                    af = ScanCondition.convertToMp3(f);
                } else {
                    af = f;
                }
            } else {
                af = f;
            }
        }
        return af;
    }

    /**
     * This is a case-insensitive suffix test, so "Song.APE" matches.
     */
    private static boolean isApeFile(String path) {
        path = path.toLowerCase();
        return path.endsWith(".ape");
    }

    private static boolean isWmaFile(String path) {
        path = path.toLowerCase();
        return path.endsWith(".wma");
    }

}
