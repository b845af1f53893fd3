/*
 * Decides which music sources the app lists and whether each one is switched on. A static
 * initializer builds sourceKeys, a comma-separated string of short keys, and seeds the in-memory
 * default open flags. The key list starts from a fixed default, is trimmed by region checks and
 * AppConfig switches, or is rebuilt from the selected device's capabilities. The public getters
 * turn that string into MainItem rows, side-menu entries or alarm entries, and take each row's
 * open state from SharedPreferences, falling back to the in-memory flag. saveSourceStates writes
 * the states back to the same preferences file, and paired switch tables translate between numeric
 * ids and short keys.
 */
package com.galsaza.model.local_music;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.view.alarm.bean.AlarmSourceItem;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MusicSourceManager {
    /**
     * Comma-separated short keys in display order, such as "TI,SP". It is fixed once by the static
     * initializer, split into rows by getConfiguredSources, and only searched for substrings by
     * getAlarmSources.
     */
    private static String sourceKeys;
    /**
     * Set true at the end of class loading and recomputed by getMenuItems to say whether every
     * configured source was open.
     */
    private static boolean allSourcesOpen;
    private static String PREFS_NAME = "music_open_status_sp";
    private static String PREFS_NAME_CN = "music_open_status_sp_cn";
    /**
     * Name of the preferences file that holds open states, chosen by region in the static
     * initializer. isSourceOpen and saveSourceStates both use it, so stored states are kept apart
     * per region.
     */
    private static String currentPrefsName;
    /**
     * Per-source default open states. They apply only when the preferences file has no stored
     * value for that key; see isSourceEnabled.
     */
    private static boolean pandoraOpen;
    private static boolean tuneInOpen;
    private static boolean doubanOpen;
    private static boolean iHeartRadioOpen;
    private static boolean ximalayaOpen;
    private static boolean spotifyOpen;
    private static boolean qingtingOpen;
    private static boolean qqMusicOpen;
    private static boolean tidalOpen;
    private static boolean vTunerOpen;
    private static boolean napsterOpen;
    private static boolean aldiOpen;
    private static boolean qobuzOpen;
    private static boolean radioNetOpen;
    private static boolean deezerOpen;
    private static boolean neteaseOpen;
    private static boolean primeMusicOpen;
    private static boolean newTuneInOpen;

    static {
        currentPrefsName = PREFS_NAME;
        // Starts from a default list of 17 keys. Later steps only remove keys, unless
        // useDeviceSources replaces the whole string.
        sourceKeys = "PD,TI,DB,HR,XM,SP,QT,QQ,TD,VT,NPT,ALM,QBZ,RN,DZ,PM,TIN";

        // Inside the region tested by DeviceUtils.isChineseMainland the separate file is used.
        // Elsewhere the default file is used, and ids 11, 15, 14 and 3 ("DB", "XM", "QT", "QQ")
        // default to closed.
        if (DeviceUtils.isChineseMainland()) {
            currentPrefsName = PREFS_NAME_CN;
        } else {
            currentPrefsName = PREFS_NAME;
            setSourceFlags(false, 11, 15, 14, 3);
        }

        // Ids 21, 11 and 101 ("PD", "DB", "VT") are dropped in every configuration, although the
        // device-built list at the end of this block can bring them back.
        removeSourceKey(21);
        removeSourceKey(11);
        removeSourceKey(101);

        // Each optional source stays listed only when its AppConfig switch is on. Ids 31, 19 and
        // 32 map to "ALM", "PM" and "TIN".
        if (!AppConfig.supportAldiMusic) {
            removeSourceKey(31);
        }

        if (!AppConfig.supportPrimeMusic) {
            removeSourceKey(19);
        }

        if (!AppConfig.supportNewTuneIn) {
            removeSourceKey(32);
        }

        // This sets every default flag to open, then puts the region flags set above back.
        enableAllSources();
        if (!DeviceUtils.isChineseMainland()) {
            setSourceFlags(false, 11, 15, 14, 3);
        }

        // Removes these four keys from the list in any region; their default flags stay as set
        // above.
        if (AppConfig.hideChinaSources) {
            removeSourceKey(11);
            removeSourceKey(15);
            removeSourceKey(14);
            removeSourceKey(3);
        }

        // Both switches can be set at once. disableAllSources runs last, so closing wins over
        // opening.
        if (AppConfig.openAllSources) {
            enableAllSources();
        }

        if (AppConfig.closeAllSources) {
            disableAllSources();
        }

        if (isUnconfigured()) {
            sourceKeys = "music_source_unconfiged";
        }

        // Build the source list from what the selected device supports
        if (AppConfig.useDeviceSources) {
            // Discards every earlier removal and uses the ids the selected device reports, in the
            // order of the array in buildOpenSourceKeys. This reads WAApplication.instance, so the
            // application object must exist before this class loads.
            sourceKeys = buildOpenSourceKeys();
        }

        // Runs after the device-built list as well, so "QT" is removed whichever branch built
        // sourceKeys.
        removeSourceKey(14);
        allSourcesOpen = true;
    }

    /**
     * Deletes one key from sourceKeys and repairs the separators. For example, "PD,TI,DB" without
     * id 16 becomes "PD,,DB" and then "PD,DB". Without id 21 it becomes ",TI,DB", and the leading
     * comma is cut to give "TI,DB". An id of zero or below, or a blank list, leaves sourceKeys
     * unchanged.
     */
    private static void removeSourceKey(int sourceKey) {
        if (sourceKey > 0) {
            String srcKeys = sourceKeys;

            if (!TextUtils.isEmpty(srcKeys.trim())) {
                String key = getSourceKey(sourceKey);

                if (!TextUtils.isEmpty(key)) {
                    srcKeys = srcKeys.replaceAll(key, "");
                    srcKeys = srcKeys.replaceAll(",,", ",");
                }

                if (srcKeys.startsWith(",")) {
                    srcKeys = srcKeys.substring(1, srcKeys.length());
                }

                if (srcKeys.endsWith(",")) {
                    srcKeys = srcKeys.substring(0, srcKeys.length() - 1);
                }

                sourceKeys = srcKeys;
            }
        }
    }

    /**
     * Applies setSourceFlag to each id in turn. A null or empty array does nothing.
     */
    private static void setSourceFlags(boolean open, int... flags) {
        if (flags == null || flags.length == 0) {
            return;
        }

        for (int i = 0; i < flags.length; i++) {
            setSourceFlag(open, flags[i]);
        }
    }

    /**
     * Sets the default open flag for one numeric id. Ids without a case are ignored.
     */
    private static void setSourceFlag(boolean open, int flag) {
        switch (flag) {
            case 21:
                pandoraOpen = open;
                break;
            case 16:
                tuneInOpen = open;
                break;
            case 11:
                doubanOpen = open;
                break;
            case 17:
                iHeartRadioOpen = open;
                break;
            case 15:
                ximalayaOpen = open;
                break;
            case 22:
                spotifyOpen = open;
                break;
            case 14:
                qingtingOpen = open;
                break;
            case 3:
                qqMusicOpen = open;
                break;
            case 18:
                tidalOpen = open;
                break;
            case 101:
                vTunerOpen = open;
                break;
            case 23:
                napsterOpen = open;
                break;
            case 31:
                aldiOpen = open;
                break;
            case 27:
                qobuzOpen = open;
                break;
            case 29:
                radioNetOpen = open;
                break;
            case 28:
                deezerOpen = open;
                break;
            case 19:
                primeMusicOpen = open;
                break;
            default:
                break;
        }
    }

    /**
     * Asks isSourceSupported about a fixed list of 14 ids and joins the keys of those it accepts.
     * For example, if only 16 and 22 pass, the buffer holds "TI,SP," and the trailing comma is cut
     * to give "TI,SP". If none pass, the result is empty. Ids 31, 19 and 32 are not in the list,
     * so this path never yields "ALM", "PM" or "TIN".
     */
    private static String buildOpenSourceKeys() {
        StringBuffer buffer = new StringBuffer("");
        int[] flags = {21, 16, 11,
                17, 15, 22, 14,
                3, 18, 101, 23,
                27, 29, 28, };
        for (int i = 0; i < flags.length; i++) {
            if (isSourceSupported(flags[i])) {
                buffer.append(getSourceKey(flags[i]) + ",");
            }
        }

        String keys = buffer.toString();

        if (keys.endsWith(",")) {
            keys = keys.substring(0, keys.length() - 1);
        }

        return keys;
    }

    /**
     * With no selected device, every id counts as supported. Otherwise a Capability is built from
     * the device's capability and plm_support values plus one stream field, and
     * CapabilityUtil.hasExtFeature decides for the given id.
     */
    public static boolean isSourceSupported(int sourceKey) {
        boolean supported = true;
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;

        if (selectedDevice != null) {
            int streams = selectedDevice.devStatus.streams;
            int plm_support = selectedDevice.devStatus.plm_support;
            int capability = selectedDevice.devStatus.capability;

            // When streamAll is -1, the streams value is passed in its place. Any other value,
            // zero included, is used as is.
            if (selectedDevice.devStatus.streamAll != -1) {
                Capability capabilityObj = new Capability(capability, plm_support,
                        selectedDevice.devStatus.streamAll);
                supported = CapabilityUtil.hasExtFeature(capabilityObj, sourceKey);
            } else {
                Capability capabilityObj = new Capability(capability, plm_support, streams);
                supported = CapabilityUtil.hasExtFeature(capabilityObj, sourceKey);
            }
        }

        return supported;
    }

    /**
     * Maps a numeric id to its short key, and is the reverse of the id chosen in createSourceItem.
     * Unknown ids give an empty string, which removeSourceKey and saveSourceStates treat as
     * nothing to do.
     */
    private static String getSourceKey(int sourceKey) {
        String key = "";

        switch (sourceKey) {
            case 21:
                key = "PD";
                break;
            case 16:
                key = "TI";
                break;
            case 11:
                key = "DB";
                break;
            case 15:
                key = "XM";
                break;
            case 17:
                key = "HR";
                break;
            case 14:
                key = "QT";
                break;
            case 22:
                key = "SP";
                break;
            case 3:
                key = "QQ";
                break;
            case 18:
                key = "TD";
                break;
            case 101:
                key = "VT";
                break;
            case 23:
                key = "NPT";
                break;
            case 31:
                key = "ALM";
                break;
            case 27:
                key = "QBZ";
                break;
            case 29:
                key = "RN";
                break;
            case 28:
                key = "DZ";
                break;
            case 30:
                key = "NETEASE";
                break;
            case 19:
                key = "PM";
                break;
            case 32:
                key = "TIN";
                break;
            default:
                break;
        }

        return key;
    }

    /**
     * A stored preference wins. When the key has never been saved, the in-memory default from
     * isSourceEnabled is returned. An empty key gives false without opening the preferences file.
     */
    private static boolean isSourceOpen(Context context, String sourceKey) {
        boolean open = false;

        if (!TextUtils.isEmpty(sourceKey)) {
            SharedPreferences prefs = context.getSharedPreferences(currentPrefsName,
                    Context.MODE_PRIVATE);
            open = prefs.getBoolean(sourceKey, isSourceEnabled(sourceKey));
        }

        return open;
    }

    /**
     * Used by the static initializer as the baseline before the region flags are re-applied, and
     * again when AppConfig.openAllSources is set.
     */
    private static void enableAllSources() {
        pandoraOpen = true;
        tuneInOpen = true;
        doubanOpen = true;
        iHeartRadioOpen = true;
        ximalayaOpen = true;
        spotifyOpen = true;
        qingtingOpen = true;
        qqMusicOpen = true;
        tidalOpen = true;
        vTunerOpen = true;
        napsterOpen = true;
        aldiOpen = true;
        qobuzOpen = true;
        radioNetOpen = true;
        deezerOpen = true;
        primeMusicOpen = true;
        newTuneInOpen = true;
    }

    /**
     * Used only when AppConfig.closeAllSources is set. Every source then defaults to closed until
     * the user saves a state for it.
     */
    private static void disableAllSources() {
        pandoraOpen = false;
        tuneInOpen = false;
        doubanOpen = false;
        iHeartRadioOpen = false;
        ximalayaOpen = false;
        spotifyOpen = false;
        qingtingOpen = false;
        qqMusicOpen = false;
        tidalOpen = false;
        vTunerOpen = false;
        napsterOpen = false;
        aldiOpen = false;
        qobuzOpen = false;
        radioNetOpen = false;
        deezerOpen = false;
        primeMusicOpen = false;
        newTuneInOpen = false;
    }

    /**
     * Looks up the default flag for a short key; unknown keys give false. The key must not be null
     * because equals is called on it, and isSourceOpen only passes non-empty keys.
     */
    private static boolean isSourceEnabled(String sourceKey) {
        boolean enabled = false;

        if (sourceKey.equals("PD")) {
            enabled = pandoraOpen;
        } else if (sourceKey.equals("TI")) {
            enabled = tuneInOpen;
        } else if (sourceKey.equals("DB")) {
            enabled = doubanOpen;
        } else if (sourceKey.equals("HR")) {
            enabled = iHeartRadioOpen;
        } else if (sourceKey.equals("XM")) {
            enabled = ximalayaOpen;
        } else if (sourceKey.equals("SP")) {
            enabled = spotifyOpen;
        } else if (sourceKey.equals("QT")) {
            enabled = qingtingOpen;
        } else if (sourceKey.equals("QQ")) {
            enabled = qqMusicOpen;
        } else if (sourceKey.equals("TD")) {
            enabled = tidalOpen;
        } else if (sourceKey.equals("VT")) {
            enabled = vTunerOpen;
        } else if (sourceKey.equals("NPT")) {
            enabled = napsterOpen;
        } else if (sourceKey.equals("ALM")) {
            enabled = aldiOpen;
        } else if (sourceKey.equals("QBZ")) {
            enabled = qobuzOpen;
        } else if (sourceKey.equals("RN")) {
            enabled = radioNetOpen;
        } else if (sourceKey.equals("DZ")) {
            enabled = deezerOpen;
        } else if (sourceKey.equals("NETEASE")) {
            enabled = neteaseOpen;
        } else if (sourceKey.equals("PM")) {
            enabled = primeMusicOpen;
        } else if (sourceKey.equals("TIN")) {
            enabled = newTuneInOpen;
        }

        return enabled;
    }

    /**
     * Builds a list row for a short key, holding the display name from SkinHelper.lookupString, an
     * icon and the numeric id. Keys with no icon of their own, such as "TI" and "TIN", keep the
     * default icon set first. An unknown key leaves the id at 0 and returns null, and the callers
     * skip null rows.
     */
    private static MainItem createSourceItem(Context context, String sourceKey) {
        String sourceName = null;
        int resId = R.drawable.sourcemanage_sourcehome_006_selected;
        MainItem item = null;
        context.getResources();
        int key = 0;

        if (sourceKey.equals("PD")) {
            sourceName = SkinHelper.lookupString("Pandora");
            resId = R.drawable.sourcemanage_sourcehome_005_selected;
            key = 21;
        } else if (sourceKey.equals("TI")) {
            sourceName = SkinHelper.lookupString("content_TuneIn");
            key = 16;
        } else if (sourceKey.equals("DB")) {
            sourceName = SkinHelper.lookupString("content_DOUBAN");
            resId = R.drawable.sourcemanage_sourcehome_007_selected;
            key = 11;
        } else if (sourceKey.equals("HR")) {
            sourceName = SkinHelper.lookupString("iHeartRadio");
            resId = R.drawable.sourcemanage_sourcehome_008_selected;
            key = 17;
        } else if (sourceKey.equals("XM")) {
            sourceName = SkinHelper.lookupString("content_XIMALAYA");
            resId = R.drawable.sourcemanage_sourcehome_009_selected;
            key = 15;
        } else if (sourceKey.equals("SP")) {
            sourceName = SkinHelper.lookupString("Spotify");
            resId = R.drawable.sourcemanage_sourcehome_010_default;
            key = 22;
        } else if (sourceKey.equals("QT")) {
            sourceName = SkinHelper.lookupString("qingtingfm_QINGTINGFM");
            resId = R.drawable.sourcemanage_sourcehome_011_selected;
            key = 14;
        } else if (sourceKey.equals("QQ")) {
            sourceName = SkinHelper.lookupString("content_QQMusic");
            resId = R.drawable.sourcemanage_sourcehome_012_selected;
            key = 3;
        } else if (sourceKey.equals("TD")) {
            sourceName = SkinHelper.lookupString("TIDAL");
            resId = R.drawable.sourcemanage_sourcehome_013_selected;
            key = 18;
        } else if (sourceKey.equals("VT")) {
            sourceName = SkinHelper.lookupString("content_vTuner");
            resId = R.drawable.sourcemanage_sourcehome_018_selected;
            key = 101;
        } else if (sourceKey.equals("NPT")) {
            sourceName = SkinHelper.lookupString("Napster");
            resId = R.drawable.sourcemanage_sourcehome_016_selected;
            key = 23;
        } else if (sourceKey.equals("ALM")) {
            sourceName = SkinHelper.lookupString("Aldi Life Musik");
            resId = R.drawable.sourcemanage_sourcehome_aldi_selected;
            key = 31;
        } else if (sourceKey.equals("QBZ")) {
            sourceName = SkinHelper.lookupString("content_Qobuz");
            resId = R.drawable.sourcemanage_sourcehome_022_selected;
            key = 27;
        } else if (sourceKey.equals("RN")) {
            sourceName = SkinHelper.lookupString("radio.net");
            resId = R.drawable.sourcemanage_sourcehome_025_selected;
            key = 29;
        } else if (sourceKey.equals("DZ")) {
            sourceName = SkinHelper.lookupString("Deezer");
            resId = R.drawable.sourcemanage_sourcehome_024_selected;
            key = 28;
        } else if (sourceKey.equals("NETEASE")) {
            sourceName = SkinHelper.lookupString("content_WANGYIYUN");
            resId = R.drawable.sourcemanage_sourcehome_netease_selected;
            key = 30;
        } else if (sourceKey.equals("PM")) {
            sourceName = SkinHelper.lookupString("prime_music");
            resId = R.drawable.prime_music_icon;
            key = 19;
        } else if (sourceKey.equals("TIN")) {
            sourceName = SkinHelper.lookupString("content_TuneIn");
            key = 32;
        }

        // Every known source key maps to a non-zero id
        if (key != 0) {
            item = new MainItem();
            item.Name = sourceName;
            item.Key = key;
            item.icon_ID = resId;
        }

        return item;
    }

    private static boolean isUnconfigured() {
        boolean unconfigured = true;

        if ("music_source_unconfiged".equals("music_source_unconfiged")
                || TextUtils.isEmpty("music_source_unconfiged".trim())) {
            unconfigured = false;
        }

        return unconfigured;
    }

    /**
     * Builds a side-menu entry for a row's numeric id, with a menu icon, the display name and a
     * fixed tag string. mainItem must not be null. An id with no case returns null, which
     * getMenuItems skips. Id 23 uses a literal name instead of a lookup.
     */
    private static MenuSlideItem createMenuItem(Context context, MainItem mainItem) {
        String itemName = null;
        context.getResources();
        MenuSlideItem item = null;

        if (mainItem.Key == 21) {
            itemName = SkinHelper.lookupString("Pandora");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_pandora,
                    itemName, "pandora");
        } else if (mainItem.Key == 16) {
            itemName = SkinHelper.lookupString("content_TuneIn");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_tune,
                    itemName, "TuneIn");
        } else if (mainItem.Key == 11) {
            itemName = SkinHelper.lookupString("content_DOUBAN");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_douban,
                    itemName, "douban");
        } else if (mainItem.Key == 15) {
            itemName = SkinHelper.lookupString("content_XIMALAYA");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_ximalaya,
                    itemName, "Ximalaya");
        } else if (mainItem.Key == 3) {
            itemName = SkinHelper.lookupString("content_QQMusic");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_qqplayer,
                    itemName, "QQPlayer");
        } else if (mainItem.Key == 17) {
            itemName = SkinHelper.lookupString("iheartradio_iHeartRadio");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_iheartradio,
                    itemName, "IHeartRadio");
        } else if (mainItem.Key == 14) {
            itemName = SkinHelper.lookupString("qingtingfm_QINGTINGFM");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_qingting,
                    itemName, "Qingtingfm");
        } else if (mainItem.Key == 22) {
            itemName = SkinHelper.lookupString("Spotify");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_spotify,
                    itemName, "spotify");
        } else if (mainItem.Key == 18) {
            itemName = SkinHelper.lookupString("TIDAL");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_tidal,
                    itemName, "TiDal");
        } else if (mainItem.Key == 101) {
            itemName = SkinHelper.lookupString("content_vTuner");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_vtuner,
                    itemName, "vTuner");
        } else if (mainItem.Key == 23) {
            itemName = "Napster";
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_rhapsody,
                    itemName, "Rhapsody");
        } else if (mainItem.Key == 31) {
            itemName = SkinHelper.lookupString("Aldi Life Musik");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_aldi,
                    itemName, "Aldi Life Muisk");
        } else if (mainItem.Key == 27) {
            itemName = SkinHelper.lookupString("content_Qobuz");
            item = new MenuSlideItem(
                    R.drawable.selector_icon_menu_qobuz,
                    itemName, "Qobuz");
        } else if (mainItem.Key == 29) {
            itemName = SkinHelper.lookupString("radio.net");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_radionet,
                    itemName, "radiode");
        } else if (mainItem.Key == 28) {
            itemName = SkinHelper.lookupString("Deezer");
            item = new MenuSlideItem(
                    R.drawable.selector_icon_menu_deezer,
                    itemName, "deezer");
        } else if (mainItem.Key == 30) {
            itemName = SkinHelper.lookupString("content_WANGYIYUN");
            item = new MenuSlideItem(
                    R.drawable.sourcemanage_sourcehome_netease_selected,
                    itemName, "NetEase");
        } else if (mainItem.Key == 19) {
            itemName = SkinHelper.lookupString("prime_music");
            item = new MenuSlideItem(
                    R.drawable.prime_music_icon,
                    itemName, "Prime");
        }else if (mainItem.Key == 32) {
            itemName = SkinHelper.lookupString("content_TuneIn");
            item = new MenuSlideItem(
                    R.drawable.select_icon_menu_tune,
                    itemName, "newTuneIn");
        }

        return item;
    }

    /**
     * Returns rows for four fixed keys, whatever sourceKeys holds. Each row takes its open state
     * from isSourceOpen and is marked visible and enabled.
     */
    public static List<MainItem> getDefaultSources(Context context) {
        String[] sources = {"DB", "XM", "QT", "QQ"};
        List<MainItem> defaultSources = new ArrayList<MainItem>();

        for (int i = 0; i < sources.length; i++) {
            String source = sources[i];
            MainItem item = createSourceItem(context, source);

            if (item != null) {
                item.bOpen = isSourceOpen(context, source);
                item.bVisible = true;
                item.bEnable = true;
                defaultSources.add(item);
            }
        }

        return defaultSources;
    }

    /**
     * Turns sourceKeys into rows in the same order. A null context falls back to the application
     * context. An empty key string returns null rather than an empty list. Keys that
     * createSourceItem does not know are skipped.
     */
    public static List<MainItem> getConfiguredSources(Context context) {
        List<MainItem> sources = null;

        if (context == null) {
            context = WAApplication.instance.getApplicationContext();
        }

        if (context != null && !TextUtils.isEmpty(sourceKeys)) {
            String[] keys = sourceKeys.split(",");

            if (keys != null && keys.length != 0) {
                sources = new ArrayList<MainItem>();

                for (int i = 0; i < keys.length; i++) {
                    String sourceKey = keys[i];
                    MainItem source = createSourceItem(context, sourceKey);

                    if (source != null) {
                        source.bOpen = isSourceOpen(context, sourceKey);
                        source.bVisible = true;
                        source.bEnable = true;
                        sources.add(source);
                    }
                }
            }
        }

        return sources;
    }

    /**
     * Returns menu entries for the configured sources that are open, in configured order, and as a
     * side effect updates allSourcesOpen. With a usable context the result is a list, which is
     * empty when nothing is configured; it is null only when no context can be found.
     */
    public static List<MenuSlideItem> getMenuItems(Context context) {
        List<MenuSlideItem> menuItems = null;

        if (context == null) {
            context = WAApplication.instance.getApplicationContext();
        }

        if (context != null) {
            List<MainItem> configuredItems = getConfiguredSources(context);
            menuItems = new ArrayList<MenuSlideItem>();
            // Stays true when no sources are configured, so allSourcesOpen becomes true for an
            // empty list.
            boolean allOpen = true;

            if (configuredItems != null) {
                for (int i = 0; i < configuredItems.size(); i++) {
                    MainItem source = configuredItems.get(i);

                    if (source.bOpen) {
                        MenuSlideItem menuItem = createMenuItem(context, source);

                        if (menuItem != null) {
                            menuItems.add(menuItem);
                        }
                    } else {
                        // A closed source is left out of the menu and records that not all sources
                        // are open, even if every later one is open.
                        allOpen = false;
                    }
                }
            }
            allSourcesOpen = allOpen;
        }
        return menuItems;
    }

    /**
     * Writes each row's bOpen under its short key in the region's preferences file, so later
     * isSourceOpen calls return it instead of the default. Rows whose id has no key are skipped. A
     * null or empty list returns before context is touched; otherwise context must not be null.
     */
    public static void saveSourceStates(Context context, List<MainItem> sourceList) {
        if (sourceList == null || sourceList.size() == 0) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(currentPrefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean open = false;
        String keyName = null;

        for (int i = 0; i < sourceList.size(); i++) {
            MainItem item = sourceList.get(i);
            open = item.bOpen;
            keyName = getSourceKey(item.Key);

            if (!TextUtils.isEmpty(keyName)) {
                editor.putBoolean(keyName, open);
            }
        }

        // commit writes synchronously, so the new states are stored before this method returns.
        editor.commit();
    }

    /**
     * Builds alarm entries for a fixed set of seven keys, in this fixed order rather than the
     * order in sourceKeys, and regardless of their open state. Presence is a plain substring test
     * on sourceKeys. context must not be null because getResources is called on it first.
     */
    public static List<AlarmSourceItem> getAlarmSources(Context context) {
        context.getResources();
        String sourceName = null;
        AlarmSourceItem sourceItem = null;
        List<AlarmSourceItem> alarmSources = new ArrayList<AlarmSourceItem>();

        // Each check is independent, so any number of the seven entries can be added. All share
        // the type value 2 and differ only in name and tag.
        if (sourceKeys.contains("TI")) {
            sourceName = SkinHelper.lookupString("content_TuneIn");
            sourceItem = new AlarmSourceItem(sourceName, 2,
                    "TuneIn");
            alarmSources.add(sourceItem);
        }

        if (sourceKeys.contains("DB")) {
            sourceName = SkinHelper.lookupString("content_DOUBAN");
            sourceItem = new AlarmSourceItem(sourceName, 2,
                    "Douban");
            alarmSources.add(sourceItem);
        }

        if (sourceKeys.contains("HR")) {
            sourceName = SkinHelper.lookupString("iHeartRadio");
            sourceItem = new AlarmSourceItem(sourceName, 2,
                    "iHeartRadio");
            alarmSources.add(sourceItem);
        }

        if (sourceKeys.contains("XM")) {
            sourceName = SkinHelper.lookupString("content_XIMALAYA");
            sourceItem = new AlarmSourceItem(sourceName, 2,
                    "Ximalaya");
            alarmSources.add(sourceItem);
        }

        if (sourceKeys.contains("QT")) {
            sourceName = SkinHelper.lookupString("qingtingfm_QINGTINGFM");
            sourceItem = new AlarmSourceItem(sourceName, 2,
                    "Qingtingfm");
            alarmSources.add(sourceItem);
        }

        if (sourceKeys.contains("NPT")) {
            sourceName = SkinHelper.lookupString("NAPSTER");
            sourceItem = new AlarmSourceItem(sourceName, 2,
                    "Rhapsody");
            alarmSources.add(sourceItem);
        }

        if (sourceKeys.contains("TD")) {
            sourceName = SkinHelper.lookupString("TIDAL");
            sourceItem = new AlarmSourceItem(sourceName, 2,
                    "Tidal");
            alarmSources.add(sourceItem);
        }

        return alarmSources;
    }
}
