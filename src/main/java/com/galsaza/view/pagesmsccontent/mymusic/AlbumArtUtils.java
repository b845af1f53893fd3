/*
 * Finds a track's album art in the device media store by title and duration and turns it into an
 * HTTP URL on the local media server. getAlbumArtUrl drives the path: fillAlbumArtUri looks up the
 * album id, then the art file path for that id, and writes both into the passed AlbumInfo. The art
 * file is then cached through LazyFileCache, and buildArtUrl joins its cache path to the device's
 * Wi-Fi IP and MediaServerConfig.port. Lookups that find nothing give an empty string, not null,
 * at the public entry point.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.LazyFileCache;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiInfoUtils;

import org.lanvalia.mediaserver.MediaServerConfig;

import java.io.File;

/**
 * 获取封面图片地址
 */
public class AlbumArtUtils {

    public static int fallbackPort = 0;

    public static String buildArtUrl(String hostAddr, String uri) {
        if (StringUtils.isBlank(uri)) {
            return "";
        }

        StringBuffer url = new StringBuffer();
        url.append("");

        if (!uri.startsWith("http://")) {
            url.append("http://");
            url.append(hostAddr + ":" + MediaServerConfig.port);
            url.append(uri);
        }

        return url.toString();
    }

    /**
     * 获取图片地址路径
     *
     * @param info
     * @return
     */
    public synchronized static AlbumInfo fillAlbumArtUri(AlbumInfo info) {
        // Null input returns null, which getAlbumArtUrl turns into an empty URL.
        if (info == null) {
            return null;
        }

        // The title is one of the two query keys, so without it no lookup is tried.
        if (TextUtils.isEmpty(info.title)) {
            return null;
        }

        // The album id has to be found first because the art query is keyed by it. If either query
        // throws, the info is returned holding whatever was assigned before the failure.
        try {
            long albumId = queryAlbumId(info);
            info.album_id = albumId;
            info.albumArtURI = queryAlbumArtPath(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            return info;
        }

        return info;
    }

    /**
     * 根据标题，时长查询album id
     *
     * @param info
     * @return
     */
    private static long queryAlbumId(AlbumInfo info) {
        // Stays 0 when no row matches.
        long albumId = 0;

        String[] projection = new String[]{
                MediaStore.Audio.Media.ALBUM_ID,
        };

        String selection = MediaStore.Audio.Media.TITLE + "=?" + " and " + MediaStore.Audio.Media.DURATION + "=?";

        String[] selectionArgs = new String[]{
                info.title,
                String.valueOf(info.duration),
        };

        WAApplication app = WAApplication.instance;
        Context ctx = app.getApplicationContext();

        // Title and duration must both match exactly. Rows are sorted by TITLE_KEY and only the
        // first is read.
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                String strAlbumId = cursor.getString(0);
                // Throws if the column is null or not numeric; fillAlbumArtUri catches it.
                albumId = Long.parseLong(strAlbumId);
            }
            cursor.close();
        }

        return albumId;
    }


    /**
     * 根据album id查询图片路径
     *
     * @param albumId
     * @return
     */
    private static String queryAlbumArtPath(long albumId) {
        String albumArtPath = ""; // 返回值

        String[] columns = new String[]{
                MediaStore.Audio.Albums.ALBUM_ART
        };

        WAApplication app = WAApplication.instance;
        Context ctx = app.getApplicationContext();

        String sArtworkUri = "content://media/external/audio/albums";
        Uri albumArtUri = Uri.parse(sArtworkUri + "/" + Long.toString(albumId));
        Cursor cursor = ctx.getContentResolver().query(albumArtUri, columns, null, null, null);
        if (cursor != null) {

            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                // The cursor starts before the first row, so moveToNext lands on the first row.
                cursor.moveToNext();
                // May be null when the album has no art; getAlbumArtUrl maps null to an empty
                // string.
                albumArtPath = cursor.getString(0);
            }

            cursor.close();
        }

        return albumArtPath;
    }

    /**
     * 封面路径不为空时缓存图片并构造对应的url
     *
     * @param info
     * @return
     */
    public static String getAlbumArtUrl(AlbumInfo info) {
        // Changes info in place, so the caller's object also ends up holding the final URL.
        AlbumInfo fillInfo = fillAlbumArtUri(info);
        if (fillInfo == null) {
            return "";
        }

        if (!StringUtils.isBlank(fillInfo.albumArtURI)) {
            WAApplication wait = WAApplication.instance;
            Context ctx = wait.getApplicationContext();
            LazyFileCache lazyFileCache = LazyFileCache.getInstance(ctx);

            File cachedFile = null;
            // Copies the file into the cache only when it is not already there.
            cachedFile = lazyFileCache.getCachedFile(fillInfo.albumArtURI);
            if (cachedFile == null) {
                lazyFileCache.cacheFile(fillInfo.albumArtURI);
            }
            String tempPath = lazyFileCache.getCachedPath(fillInfo.albumArtURI);

            String hostAddr = WifiInfoUtils.getIpAddress(WAApplication.instance);
            fillInfo.albumArtURI = buildArtUrl(hostAddr, tempPath);
        }

        return fillInfo.albumArtURI == null ? "" : fillInfo.albumArtURI;
    }
}
