/*
 * Eager singleton that keeps Qobuz state in several SharedPreferences files. User info and login
 * info are stored per device in files named from the selected device's UUID. A single "genres"
 * file holds the genre list with checked flags and numeric paths, and another file holds the
 * streaming quality. Each nested prefs class reopens its file on every call and keeps it in a
 * static field. Every write clears the file first, so a save fully replaces the earlier state. The
 * "current device" methods quietly skip work, or return null, when no device is selected or its
 * UUID is null or empty.
 */
package com.galsaza.action.qobuz;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import android.content.Context;

public class QobuzLocalStore {
    private static final QobuzLocalStore instance = new QobuzLocalStore();

    private QobuzLocalStore() {

    }

    public static QobuzLocalStore getInstance() {
        return instance;
    }

    public void saveUserInfo(QobuzGetUserInfoItem ui, String id) {
        LoginPrefs.writeUserInfo(ui, id);
    }

    /**
     * Does nothing when there is no selected device or its UUID is null or empty; it also requires
     * devInfoExt to be non-null.
     */
    public void saveUserInfoForCurrentDevice(QobuzGetUserInfoItem ui) {
        DeviceItem master = WAApplication.instance.selectedDevice;
        if (master != null) {
            String deviceId = master.devInfoExt.getDeviceUUID();
            if (deviceId != null && deviceId.length() != 0) {
                saveUserInfo(ui, deviceId);
            }
        }

    }

    /**
     * Returns null only when no usable device id exists; otherwise readUserInfo always returns a
     * populated item.
     */
    public QobuzGetUserInfoItem loadCurrentUserInfo() {
        DeviceItem master = WAApplication.instance.selectedDevice;
        if (master != null) {
            String deviceId = master.devInfoExt.getDeviceUUID();
            if (deviceId != null && deviceId.length() != 0) {
                return loadUserInfo(deviceId);
            }
        }

        return null;
    }

    public QobuzGetUserInfoItem loadUserInfo(String id) {
        return LoginPrefs.readUserInfo(id);
    }

    /**
     * Login info goes to a file separate from user info, so saving one does not clear the other.
     */
    public void saveLoginInfoForCurrentDevice(QobuzGetUserInfoItem ui) {
        DeviceItem master = WAApplication.instance.selectedDevice;
        if (master != null) {
            String deviceId = master.devInfoExt.getDeviceUUID();
            if (deviceId != null && deviceId.length() != 0) {
                LoginPrefs.writeLoginInfo(ui, deviceId);
            }
        }
    }

    public QobuzGetUserInfoItem loadCurrentLoginInfo() {
        DeviceItem master = WAApplication.instance.selectedDevice;
        if (master != null) {
            String deviceId = master.devInfoExt.getDeviceUUID();
            if (deviceId != null && deviceId.length() != 0) {
                return LoginPrefs.readLoginInfo(deviceId);
            }
        }

        return null;
    }

    private static class LoginPrefs {
        private static SharedPreferences prefs;

        public static QobuzGetUserInfoItem readLoginInfo(String id) {
            // The file name is the id followed by a suffix; id "abc" gives "abclocal qobuz login
            // info".
            prefs = WAApplication.instance.getSharedPreferences(id + "local qobuz login info", Context.MODE_PRIVATE);
            QobuzGetUserInfoItem ui = new QobuzGetUserInfoItem();
            ui.username = prefs.getString("username", "");
            ui.password = prefs.getString("password", "");

            return ui;
        }

        public static void writeLoginInfo(QobuzGetUserInfoItem ui, String id) {
            prefs = WAApplication.instance.getSharedPreferences(id + "local qobuz login info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first removes keys that the puts below do not rewrite.
            editor.clear();
            editor.putString("username", ui.username);
            editor.putString("password", ui.password);
            editor.commit();
        }

        public static QobuzGetUserInfoItem readUserInfo(String id) {
            prefs = WAApplication.instance.getSharedPreferences(id + "local qobuz user info", Context.MODE_PRIVATE);
            QobuzGetUserInfoItem ui = new QobuzGetUserInfoItem();
            // username, login and user_id default to "++++++" when they were never saved, while
            // the other strings default to "".
            ui.username = prefs.getString("username", "++++++");
            ui.password = prefs.getString("password", "");
            ui.auth_token = prefs.getString("auth_token", "");
            ui.guid = prefs.getString("guid", "");

            ui.login = prefs.getString("login", "++++++");
            ui.id = prefs.getString("user_id", "++++++");
            // Relies on the new item's credentialItem being non-null.
            ui.credentialItem.parameters_hires_purchases_streaming = prefs.getBoolean("hires_purchases_streaming", false);

            return ui;
        }

        public static void writeUserInfo(QobuzGetUserInfoItem ui, String id) {
            prefs = WAApplication.instance.getSharedPreferences(id + "local qobuz user info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();

            editor.putString("username", ui.username);
            editor.putString("login", ui.login);
            editor.putString("password", ui.password);
            editor.putString("auth_token", ui.auth_token);
            editor.putString("guid", ui.guid);

            editor.putString("user_id", ui.id);
            // ui.credentialItem must be non-null here as well.
            editor.putBoolean("hires_purchases_streaming", ui.credentialItem.parameters_hires_purchases_streaming);
            editor.commit();
        }
    }

    public List<QobuzBaseItem> getGenres() {
        return GenresPrefs.readGenres();
    }

    public String getCheckedGenreIds() {
        return GenresPrefs.getCheckedGenreIds();
    }

    public void saveGenres(List<QobuzBaseItem> gl) {
        GenresPrefs.writeGenres(gl);
    }

    private static class GenresPrefs {
        private static SharedPreferences prefs;

        /**
         * 读取genres数据
         */
        public static List<QobuzBaseItem> readGenres() {
            // Returns null rather than an empty list when the stored count is zero or missing. A
            // path string such as "3,12" becomes [3, 12]. Blank segments are skipped, and a
            // non-numeric segment throws NumberFormatException.
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
            int size = prefs.getInt("genreids_size", 0);
            if (size <= 0) {
                list = null;
            } else {
                for (int i = 0; i < size; i++) {
                    GenresItem genre = new GenresItem();
                    genre.name = prefs.getString("genre_name_" + i, "");
                    genre.id = prefs.getString("genre_id_" + i, "");
                    // A missing checked flag defaults to true here but to false in
                    // readCheckedGenres.
                    genre.bChecked = prefs.getBoolean("genre_checked_" + i, true);
                    String path = prefs.getString("genre_path_" + i, "");
                    String[] paths = path.split(",");
                    // split never returns null; the genre is skipped only when split yields no
                    // elements, as with a path of ",". An empty path still adds the genre with an
                    // empty path list.
                    if (paths != null && paths.length > 0) {
                        for (int j = 0; j < paths.length; j++) {
                            if (!StringUtils.isBlank(paths[j])) {
                                int p = Integer.parseInt(paths[j]);
                                genre.path.add(p);
                            }
                        }
                        list.add(genre);
                    }
                }
            }
            return list;
        }

        /**
         * Joins the ids of checked genres with commas. It returns "" when none are checked, and
         * also when all are checked. For example, with 5 saved genres and 2 checked with ids "10"
         * and "20", the result is "10,20"; with 5 of 5 checked it is "".
         */
        public static String getCheckedGenreIds() {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            int size = prefs.getInt("genreids_size", 0);
            StringBuffer ids = new StringBuffer();
            List<QobuzBaseItem> list = readCheckedGenres();
            if (list != null && list.size() != 0) {
                int checkedSize = list.size();
                // Having every genre checked gives the same empty result as having none checked.
                if (checkedSize >= size)
                    return "";
                for (int i = 0; i < checkedSize; i++) {
                    ids.append(((GenresItem) list.get(i)).id);
                    if (i < checkedSize - 1) {
                        ids.append(",");
                    }
                }

                return ids.toString();
            }

            return "";
        }

        private static List<QobuzBaseItem> readCheckedGenres() {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
            int size = prefs.getInt("genreids_size", 0);
            if (size <= 0) {
                list = null;
            } else {
                for (int i = 0; i < size; i++) {
                    GenresItem genre = new GenresItem();
                    // Unlike readGenres, an absent flag counts as unchecked here.
                    genre.bChecked = prefs.getBoolean("genre_checked_" + i, false);
                    if (genre.bChecked) {
                        genre.name = prefs.getString("genre_name_" + i, "");
                        genre.id = prefs.getString("genre_id_" + i, "");
                        String path = prefs.getString("genre_path_" + i, "");
                        String[] paths = path.split(",");
                        if (paths != null && paths.length > 0) {
                            for (int j = 0; j < paths.length; j++) {
                                if (!StringUtils.isBlank(paths[j])) {
                                    int p = Integer.parseInt(paths[j]);
                                    genre.path.add(p);
                                }
                            }
                            list.add(genre);
                        }
                    }
                }
            }
            return list;
        }

        /**
         * The list must be non-null, and every element must be a GenresItem or the cast throws
         * ClassCastException.
         */
        public static void writeGenres(List<QobuzBaseItem> genreIds) {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();

            // Readers walk the indexed keys from 0 to this count minus one, so it must match the
            // number of entries written below.
            editor.putInt("genreids_size", genreIds.size());

            for (int i = 0; i < genreIds.size(); i++) {
                GenresItem gi = (GenresItem) genreIds.get(i);

                editor.putString("genre_name_" + i, gi.name);
                editor.putString("genre_id_" + i, gi.id);
                editor.putBoolean("genre_checked_" + i, gi.bChecked);

                StringBuffer sb = new StringBuffer();
                List<Integer> pathList = gi.path;
                // Joins the path with commas, for example [3, 12] into "3,12". An empty path is
                // stored as "".
                for (int j = 0; j < pathList.size(); j++) {
                    int p = pathList.get(j);
                    sb.append(p);
                    if (j < pathList.size() - 1) {
                        sb.append(",");
                    }
                }

                editor.putString("genre_path_" + i, sb.toString());
            }
            editor.commit();
        }
    }

    public int getStreamingQuality() {
        return StreamingQualityPrefs.readStreamingQuality();
    }

    public void saveStreamingQuality(int quality) {
        StreamingQualityPrefs.writeStreamingQuality(quality);
    }

    private static class StreamingQualityPrefs {
        private static SharedPreferences prefs;

        public static int readStreamingQuality() {
            prefs = WAApplication.instance.getSharedPreferences("Qobuz_Streaming_Quality", Context.MODE_PRIVATE);
            // Defaults to 2 when no quality has been saved.
            return prefs.getInt("streaming_quality", 2);
        }

        public static void writeStreamingQuality(int quality) {
            prefs = WAApplication.instance.getSharedPreferences("Qobuz_Streaming_Quality", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putInt("streaming_quality", quality);
            editor.commit();
        }
    }
}
