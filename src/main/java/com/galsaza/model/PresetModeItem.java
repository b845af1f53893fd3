package com.galsaza.model;

import android.app.Activity;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What a page hands to the preset flow: the queue to save into a preset slot, where it came from
 * (source, search URL and paging) and the screen that shows the preset dialog.
 */
public class PresetModeItem {
    public Activity activity;
    public View parent;
    public long search_id;
    public String searchUrl;
    public String title;
    public int search_page;
    public int page_count;
    public String strImgUrl;
    public List<AlbumInfo> albumlist;
    public String queueName;
    public String sourceType;
    public boolean isRadio;
    public String Url;
    public String Metadata;
    public String stationId;
    public String loginUserName;

    /**
     * The time stamp that makes a queue name unique: the "_#~" separator followed by the local
     * time as "yyyy-MM-dd HH:mm:ss" (19 characters, with '-' and ':').
     */
    public static String getLocalFormatTime() {
        // Locale.US keeps the digits Western whatever the phone's language, so the suffix is
        // always 3 + 19 = 22 characters and can be split off at "_#~". The resolution is one
        // second, so two calls in the same second give the same suffix.
        return "_#~" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
