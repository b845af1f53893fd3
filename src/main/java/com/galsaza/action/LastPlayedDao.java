/*
 * Stores and reads the played-tracks history in the tb_last_played table of the shared application
 * database. Each row is keyed by m_id, which is the play URI from its last "/" onward.
 * recordPlayed uses isRecorded to decide between inserting a new row and moving first_played_time
 * forward through updatePlayTime. Reads return AlbumInfo objects, newest first; for source types
 * that isRemoteLocalExact accepts, the stored URIs get the phone's current IP. The static readAll
 * and writeAll copy every row, ids and timestamps included, out of and into any database passed to
 * them.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil;

public class LastPlayedDao {
    /**
     * Taken once from WAApplication.instance in the constructor; every instance method runs its
     * SQL on this handle.
     */
    SQLiteDatabase db;

    public LastPlayedDao() {
        db = WAApplication.instance.database;
    }

    /**
     * Returns at most 100 rows, ordered by descending first_played_time, and an empty list when
     * the table is empty. The local IP is looked up once before the loop and reused for every row
     * that gets rewritten.
     */
    public List<AlbumInfo> queryLastPlayed() {
        List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();
        String localIp = WifiInfoUtils.getIpAddress(WAApplication.instance);
        AlbumInfo info;
        Cursor cursor = db
                .rawQuery(
                        "select playuri,title,album,creator,artist ,albumarturi ,duration ,source_type  from tb_last_played  order by first_played_time desc limit "
                                + 100, null);
        while (cursor.moveToNext()) {
            info = new AlbumInfo();
            info.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            info.creator = cursor.getString(cursor.getColumnIndex("creator"));
            info.artist = cursor.getString(cursor.getColumnIndex("artist"));
            info.albumArtURI = cursor.getString(cursor
                    .getColumnIndex("albumarturi"));
            info.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            info.album = cursor.getString(cursor.getColumnIndex("album"));
            info.title = cursor.getString(cursor.getColumnIndex("title"));
            info.sourceType = cursor.getString(cursor
                    .getColumnIndex("source_type"));
            // When isRemoteLocalExact accepts the stored source type, the play and album-art URIs are rewritten
            // against the phone's current IP. The stored host may be stale after the device's
            // address changes.
            if (PlayQueueSourceUtil.isRemoteLocalExact(info.sourceType)) {
                info.playUri = AlbumRepository.rewriteHostPort(localIp,
                        info.playUri);
                info.albumArtURI = AlbumRepository.rewriteHostPort(localIp,
                        info.albumArtURI);
            }
            albumInfoList.add(info);
        }
        cursor.close();
        return albumInfoList;
    }

    public void updatePlayTime(AlbumInfo info) {
        long millinseconds = System.currentTimeMillis();
        String mId = info.playUri.substring(info.playUri.lastIndexOf("/"));
        db.execSQL(
                "update tb_last_played set first_played_time=? where m_id=?",
                new Object[] { millinseconds, mId });
    }

    /**
     * Synchronized on this instance, so for callers sharing one object the isRecorded check and
     * the insert or update that follows run as one step. A first play inserts a full row with
     * folder_name set to "" and the current time. A repeat play only refreshes the time. In both
     * cases MenuSlideManager is notified afterward.
     */
    public synchronized void recordPlayed(AlbumInfo info) {
        long millinseconds = System.currentTimeMillis();
        if (!isRecorded(info)) {
            String mId = info.playUri.substring(info.playUri.lastIndexOf("/"));
            db.execSQL(
                    "insert into tb_last_played(playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?) ",
                    new Object[] { info.playUri, mId, info.title, info.album,
                            info.creator, info.artist, info.albumArtURI,
                            info.duration, "", info.sourceType, millinseconds });
        } else {
            updatePlayTime(info);
        }
        MenuSlideManager.getInstance().notifyLocMusicBars();
    }

    /**
     * Uses the same m_id key as recordPlayed, so it deletes every row whose play URI ends in the
     * same last segment.
     */
    public void removeLastPlayed(AlbumInfo info) {
        db.execSQL("delete from tb_last_played where m_id=?",
                new String[]{info.playUri.substring(info.playUri.lastIndexOf("/"))});
    }

    /**
     * Returns the entry with the oldest first_played_time, applying the same host rewrite as
     * queryLastPlayed. On an empty table the loop never runs, and a new AlbumInfo with no fields
     * filled is returned instead of null.
     */
    public AlbumInfo getLeastRecentPlayed() {
        AlbumInfo info = new AlbumInfo();
        String localIp = WifiInfoUtils.getIpAddress(WAApplication.instance);
        Cursor cursor = db
                .rawQuery(
                        "select playuri, title, album, creator, artist, albumarturi, duration, source_type  from tb_last_played  order by first_played_time asc limit 1",
                        null);
        while (cursor.moveToNext()) {
            info.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            info.creator = cursor.getString(cursor.getColumnIndex("creator"));
            info.artist = cursor.getString(cursor.getColumnIndex("artist"));
            info.albumArtURI = cursor.getString(cursor
                    .getColumnIndex("albumarturi"));
            info.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            info.album = cursor.getString(cursor.getColumnIndex("album"));
            info.title = cursor.getString(cursor.getColumnIndex("title"));
            info.sourceType = cursor.getString(cursor
                    .getColumnIndex("source_type"));
            if (PlayQueueSourceUtil.isRemoteLocalExact(info.sourceType)) {
                info.playUri = AlbumRepository.rewriteHostPort(localIp,
                        info.playUri);
                info.albumArtURI = AlbumRepository.rewriteHostPort(localIp,
                        info.albumArtURI);
            }
        }
        cursor.close();
        return info;
    }

    /**
     * Returns false without touching the database when playUri is blank or contains no "/".
     * Otherwise it looks up rows with the derived m_id and returns true if at least one exists.
     */
    public boolean isRecorded(AlbumInfo info) {
        boolean isRecorded = false;

        if (!StringUtils.isBlank(info.playUri)) {
            int lastIndexOf = info.playUri.lastIndexOf("/");
            if (lastIndexOf >= 0) {
                String mId = info.playUri.substring(lastIndexOf);
                Cursor cursor = db.rawQuery(
                        "select id from tb_last_played where m_id=?",
                        new String[]{mId});
                isRecorded = (cursor.getCount() == 0) ? false : true;
                cursor.close();
            }
        }

        return isRecorded;
    }

    /**
     * Because of the limit, the count never exceeds 100 even when the table holds more rows.
     */
    public int countLastPlayed() {
        String sql = "select id from tb_last_played limit " + 100;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Collects item ids from REMOTE_LOCAL rows by taking the text after the last "audio-item-" in
     * each play URI; for example, ".../audio-item-4512" yields "4512". URIs without that marker
     * are skipped. A limitCount of zero or less drops both the limit and the ordering, so all
     * matching rows come back in database order. Any exception is printed, and the ids gathered
     * before it are returned.
     */
    public List<String> queryAudioItemIds(int limitCount) {
        List<String> itemIds = new ArrayList<String>();
        try {
            String sql = "select  playuri from tb_last_played where source_type=?";

            if (limitCount > 0) {
                sql = "select  playuri from tb_last_played where source_type=? order by first_played_time desc limit "
                        + limitCount;
            }

            Cursor cursor = db
                    .rawQuery(sql,
                            new String[]{org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL});
            while (cursor.moveToNext()) {
                String playuri = cursor.getString(cursor.getColumnIndex("playuri"));
                String audioItemIdPrefix = "audio-item-";
                int indexOfItemId = playuri.lastIndexOf(audioItemIdPrefix);
                if (indexOfItemId > -1) {
                    itemIds.add(playuri.substring(indexOfItemId + audioItemIdPrefix.length()));
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemIds;
    }

    /**
     * Returns up to 100 REMOTE_LOCAL item ids, most recently played first.
     */
    public List<String> queryRecentAudioItemIds() {
        List<String> itemIds = queryAudioItemIds(100);
        return itemIds;
    }

    /**
     * Reads every row with no limit, no ordering and no host rewrite. The row id goes into
     * local_id and first_played_time goes into publish_time as a string, so writeAll can restore
     * both exactly.
     */
    public static List<AlbumInfo> readAll(SQLiteDatabase database) {
        List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();
        AlbumInfo info;
        Cursor cursor = database
                .rawQuery(
                        "select id,playuri,title,album,creator,artist ,albumarturi ,duration ,source_type,first_played_time  from tb_last_played",
                        null);
        while (cursor.moveToNext()) {
            info = new AlbumInfo();
            info.local_id = cursor.getString(cursor.getColumnIndex("id"));
            info.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            info.title = cursor.getString(cursor.getColumnIndex("title"));
            info.album = cursor.getString(cursor.getColumnIndex("album"));
            info.creator = cursor.getString(cursor.getColumnIndex("creator"));
            info.artist = cursor.getString(cursor.getColumnIndex("artist"));

            info.albumArtURI = cursor.getString(cursor
                    .getColumnIndex("albumarturi"));
            info.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            info.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));

            info.publish_time = cursor.getString(cursor.getColumnIndex("first_played_time"));
            albumInfoList.add(info);
        }
        cursor.close();
        return albumInfoList;
    }

    /**
     * Counterpart of readAll: inserts each entry with local_id as its explicit id and publish_time
     * as first_played_time. A null or empty list returns at once, and every entry needs a playUri
     * containing "/". Being static synchronized, concurrent writeAll calls are serialized on the
     * class.
     */
    public static synchronized void writeAll(SQLiteDatabase database, List<AlbumInfo> albumInfoList) {
        if (albumInfoList == null || albumInfoList.size() == 0) return;
        for (int i = 0; i < albumInfoList.size(); i++) {
            AlbumInfo info = albumInfoList.get(i);
            String mId = info.playUri.substring(info.playUri.lastIndexOf("/"));
            database.execSQL(
                    "insert into tb_last_played(id, playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?,?) ",
                    new Object[]{info.local_id, info.playUri, mId, info.title, info.album,
                            info.creator, info.artist, info.albumArtURI,
                            info.duration, "", info.sourceType, info.publish_time});
        }
    }
}
