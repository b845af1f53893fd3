/*
 * Keeps the side-menu state for the selected device in one shared instance and sends every change
 * to observers through java.util.Observable, each message wrapped in a MessageMenuObject with a
 * type and an optional payload. updateUuid is the main entry point: it compares the new device
 * uuid with the stored one, refreshes the play-medium state, and then either rebuilds the service
 * items and announces a change or announces that the uuid is the same. A full menu is put together
 * by notifyMenuChanged and notifyPlmChanged from buildBaseMenu, the stored serviceItems, some
 * fixed trailing entries and the input-source entries from buildPlmMenuItems. Every notify method
 * holds one ReentrantLock around setChanged and notifyObservers, so marking the change and
 * delivering it happen as one step. Because the lock is reentrant, an observer on the same thread
 * that calls back into a notify method does not block.
 */
package com.galsaza.model.menuslide;

import android.content.Intent;
import android.text.TextUtils;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.model.flags.SyncState;
import com.galsaza.model.local_music.MusicSourceManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.mcu.jabees.MCUJabeesCommandStatus;
import com.galsaza.utils.mcu.loogwood.MCUCommandStatus;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;
import com.galsaza.utils.StringUtils;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantLock;

public class MenuSlideManager extends Observable {
    /**
     * Uuid from the latest updateUuid call. It is null until the first call, and refreshPlayMedium
     * and sendPlaceholderUpdate use it to look the device up in DeviceRegistry.
     */
    private String deviceUuid;
    /**
     * Value deviceUuid held before the latest updateUuid call; on the first call it equals the new
     * uuid.
     */
    private String lastUuid;
    /**
     * Service entries spliced into both full menus. setServiceItems clears and refills this same
     * list instance instead of replacing it.
     */
    private List<MenuSlideItem> serviceItems = new ArrayList<>();
    /**
     * Shared by all notify methods so that setChanged and notifyObservers for one message are not
     * interleaved with another message's.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Source id derived from the device's DLNA play medium; refreshPlayMedium writes it whenever
     * the uuid is first set or changes.
     */
    SyncState playMediumState = new SyncState();
    /**
     * Result of the last updateUuid comparison; callers can also overwrite it through
     * setUuidChanged.
     */
    private boolean uuidChanged = false;
    private boolean firstTabSelected = false;
    /**
     * Starts as a no-op lambda and is not reassigned here, so getTabSelectionListener can be
     * called without a null check.
     */
    private TabSelectionListener tabSelectionListener = index -> { };

    /**
     * Private so the only instance is the one in SingletonHolder.
     */
    private MenuSlideManager() {

    }

    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first loaded, on the first call,
     * and class initialization makes that happen once even across threads.
     */
    public static MenuSlideManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the live SyncState object itself, so later writes by refreshPlayMedium are visible
     * through the same reference.
     */
    public SyncState getPlayMediumState() {
        return playMediumState;
    }

    /** Whether the pager shows its first (left) page. */
    public void setFirstTabSelected(boolean firstTabSelected) {
        this.firstTabSelected = firstTabSelected;
    }

    /** Told of every page the pager selects; does nothing until a page listener is set. */
    public TabSelectionListener getTabSelectionListener() {
        return tabSelectionListener;
    }

    /**
     * Receives the index of the page the pager selected.
     */
    public interface TabSelectionListener {
        void onTabSelected(int index);
    }

    /**
     * True after updateUuid saw its first uuid or a different one, and false after it saw the same
     * uuid again.
     */
    public boolean isUuidChanged() {
        return uuidChanged;
    }

    public void setUuidChanged(boolean uuidChanged) {
        this.uuidChanged = uuidChanged;
    }

    /**
     * Example: updateUuid("A") on a fresh instance sets deviceUuid and lastUuid to "A" and takes
     * the change path. A second updateUuid("A") gives lastUuid "A" equal to deviceUuid, so it
     * sends TYPE_UUID_SAME_DISPLAY. A later updateUuid("B") gives lastUuid "A", which differs, so
     * the change path runs again. Every path ends with an internet-changed message.
     */
    public void updateUuid(String uuid) {
        if (deviceUuid == null) {
            deviceUuid = uuid;
            lastUuid = deviceUuid;
            setUuidChanged(true);
            refreshPlayMedium();

            // 初始化Uuid
            onUuidChanged();
        } else {
            // The old value must be saved before it is overwritten, or the comparison below would
            // always match.
            lastUuid = deviceUuid;
            deviceUuid = uuid;

            // 检测uuid不同
            if (!lastUuid.equals(deviceUuid)) {
                setUuidChanged(true);
                // Runs before the notification so observers already read the new playMediumState
                // when they get the message.
                refreshPlayMedium();

                // notify uuid不同
                notifyUuidChanged();
            } else {
                setUuidChanged(false);
                notifyUuidSame();
            }
        }

        // Sent on every path, so on the change path observers get TYPE_INTERNET_CHANGED twice:
        // once inside notifyUuidChanged and once here.
        notifyInternetChanged();
    }

    /**
     * Looks the device up by deviceUuid, not by the application's selectedDevice; if the registry
     * does not know the uuid, playMediumState is left as it was.
     */
    private void refreshPlayMedium() {
        DeviceItem device = DeviceRegistry.getInstance().findDevice(deviceUuid);
        if (device == null) {
            return;
        }

        String playMedium = device.devInfoExt.getDlnaPlayMedium();
        // Maps the play-medium name to a numeric source id before it is stored.
        int source = CapabilityUtil.sourceIdFromName(playMedium);
        playMediumState.setValueIfNotSkipped(source);
    }

    /**
     * 产生基础的菜单
     * 搜索,收藏,我的音乐,PLM Separator(可选)
     */
    public List<MenuSlideItem> buildBaseMenu() {
        // A new list is built on each call, so callers can append to it freely. Order: search,
        // favorite, my music, the optional fixed-label Xiaodu entry, and a separator that appears
        // only when a device is selected and the flag is on.
        List<MenuSlideItem> seqMenuList = new ArrayList<>();

        String lsSearch = SkinHelper.lookupString("search_Search");
        String lsFavorite = SkinHelper.lookupString("favorite_Favorites");
        String lsMyMusic = SkinHelper.lookupString("mymusic_My_Music");

        if (!AppConfig.hideSearchMenu) {
            MenuSlideItem searchMenuItem = new MenuSlideItem(R.drawable.select_icon_menu_search, lsSearch, "search");
            seqMenuList.add(searchMenuItem);
        }

        if (!AppConfig.hideFavoriteMenu) {
            MenuSlideItem favoriteMenuItem = new MenuSlideItem(R.drawable.select_icon_menu_favorite, lsFavorite, "favorite");
            seqMenuList.add(favoriteMenuItem);
        }

        MenuSlideItem myMusicMenuItem = new MenuSlideItem(R.drawable.select_icon_menu_mymusic, lsMyMusic, "music");
        seqMenuList.add(myMusicMenuItem);

        if (AppConfig.showXiaoduHome) {
            String lsHomeWithXiaodu = "小度之家";
            MenuSlideItem xiaoduItem = new MenuSlideItem(R.drawable.select_icon_menu_xiaodu, lsHomeWithXiaodu, "BaiduWithXiaodu");
            seqMenuList.add(xiaoduItem);
        }

        if (WAApplication.instance.selectedDevice != null && AppConfig.showPlmSeparator) {
            MenuSlideItem plmLine = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
            plmLine.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            seqMenuList.add(plmLine);
        }

        return seqMenuList;
    }

    /**
     * Returns null when the config hides the menu, an empty list when no device is selected, and
     * otherwise a separator followed by one entry for each source key that survives the capability
     * filters, in the order of listPlm.
     */
    public List<MenuSlideItem> buildPlmMenuItems() {
        if (AppConfig.hidePlmMenu) {
            return null;
        }

        // Candidate source keys in display order; each filter below removes a key, and whatever
        // remains drives the loop at the end.
        List<String> listPlm = new ArrayList<>();
        List<MenuSlideItem> plmItems = new ArrayList<>();

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            int streams = deviceItem.devStatus.streams;
            int plm_support = deviceItem.devStatus.plm_support;
            int capability = deviceItem.devStatus.capability;
            int external = deviceItem.devStatus.external;
            // Capability is built from the capability, plm_support and streams fields; each
            // hasWideFeature index below is paired with exactly one key.
            Capability cap = new Capability(capability, plm_support, streams);

            // Added first and taken out again at the end if no source survives, so a lone
            // separator is never returned.
            MenuSlideItem plmLine = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
            plmLine.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            plmItems.add(plmLine);

            listPlm.add("plm_line-in");
            listPlm.add("plm_bluetooth");
            listPlm.add("plm_line-in2");
            listPlm.add("plm_radio");
            listPlm.add("plm_ext_usb");
            listPlm.add("plm_udisk");
            listPlm.add("plm_tfcard");
            listPlm.add("plm_optical");
            listPlm.add("plm_rca");
            listPlm.add("plm_coaxial");
            listPlm.add("plm_xlr");
            listPlm.add("PLM_HDMI");
            listPlm.add("PLM_CD");

            // Line-in stays if the feature is reported or forceLineIn is set. The optical and HDMI
            // checks below follow the same override pattern with their own flags.
            if (!CapabilityUtil.hasWideFeature(cap, 1)) {
                if (!AppConfig.forceLineIn) {
                    listPlm.remove("plm_line-in");
                }
            }

            // Bluetooth can be hidden by config even when the device reports the feature.
            if (!CapabilityUtil.hasWideFeature(cap, 2) || AppConfig.hideBluetooth) {
                listPlm.remove("plm_bluetooth");
            }

            if (!CapabilityUtil.hasWideFeature(cap, 8)) {
                listPlm.remove("plm_line-in2");
            }

            if (!CapabilityUtil.hasWideFeature(cap, 7)) {
                listPlm.remove("plm_radio");
            }

            if (!CapabilityUtil.hasWideFeature(cap, 3)) {
                listPlm.remove("plm_ext_usb");
            }

            // The TF card entry needs both the feature here and tfMode below; either check alone
            // removes it.
            if (!CapabilityUtil.hasWideFeature(cap, 13)) {
                listPlm.remove("plm_tfcard");
            }

            // The udisk entry depends only on the device's usbMode flag and has no capability
            // check.
            if (!deviceItem.usbMode) {
                listPlm.remove("plm_udisk");
            }

            if (!deviceItem.tfMode) {
                listPlm.remove("plm_tfcard");
            }

            if (!CapabilityUtil.hasWideFeature(cap, 4)) {
                if (!AppConfig.forceOptical) {
                    listPlm.remove("plm_optical");
                }
            }

            if (!CapabilityUtil.hasWideFeature(cap, 5)) {
                listPlm.remove("plm_rca");
            }

            if (!CapabilityUtil.hasWideFeature(cap, 6)) {
                listPlm.remove("plm_coaxial");
            }

            if (!CapabilityUtil.hasWideFeature(cap, 9)) {
                listPlm.remove("plm_xlr");
            }

            if (!CapabilityUtil.hasWideFeature(cap, 10)) {
                if (!AppConfig.forceHdmi) {
                    listPlm.remove("PLM_HDMI");
                }
            }

            if (!CapabilityUtil.hasWideFeature(cap, 11)) {
                listPlm.remove("PLM_CD");
            }

            String lsCloudPlay = SkinHelper.lookupString("Cloud Play");
            MenuSlideItem cloudPlayMenuItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_cloundplay, lsCloudPlay, "PLM_CLOUD_PLAY");
            cloudPlayMenuItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsLineIn = SkinHelper.lookupString("devicelist_Line_In");
            MenuSlideItem lineInMenuItem = new MenuSlideItem(R.drawable.select_icon_menu_plm_interfb, lsLineIn, "plm_line-in");
            lineInMenuItem.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsBluetooth = SkinHelper.lookupString("content_Bluetooth");
            MenuSlideItem bluetoothMenu = new MenuSlideItem(R.drawable.select_icon_menu_plm_bt, lsBluetooth, "plm_bluetooth");
            bluetoothMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            // Label is the line-in string with "2" appended, not a separate lookup key.
            String lsLineIn2 = SkinHelper.lookupString("content_Line_In") + "2";
            MenuSlideItem lineIn2Menu = new MenuSlideItem(R.drawable.select_icon_menu_plm_linein2, lsLineIn2, "plm_line-in2");
            lineIn2Menu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsRadio = SkinHelper.lookupString("Radio");
            MenuSlideItem radioMenu = new MenuSlideItem(R.drawable.select_icon_menu_plm_radio, lsRadio, "plm_radio");
            radioMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsUsbDevice = SkinHelper.lookupString("devicelist_USB_Devices");
            MenuSlideItem usbMenu = new MenuSlideItem(R.drawable.select_icon_menu_plm_usb, lsUsbDevice, "plm_ext_usb");
            usbMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            // Uses the same label and icon as the plm_ext_usb entry, so the two USB entries differ
            // only by their key.
            String lsUsbDevice2 = SkinHelper.lookupString("devicelist_USB_Devices");
            MenuSlideItem usbMenu2 = new MenuSlideItem(R.drawable.select_icon_menu_plm_usb, lsUsbDevice2, "plm_udisk");
            usbMenu2.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsTFCard = SkinHelper.lookupString("mymusic_TF_Card");
            MenuSlideItem sdMenu = new MenuSlideItem(R.drawable.select_icon_menu_plm_tf, lsTFCard, "plm_tfcard");
            sdMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsOpticalIn = SkinHelper.lookupString("devicelist_Optical");
            MenuSlideItem opticalInMenu = new MenuSlideItem(R.drawable.select_icon_menu_plm_interfa, lsOpticalIn, "plm_optical");
            opticalInMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsRCAIn = SkinHelper.lookupString("RCA");
            MenuSlideItem rcaInMenu = new MenuSlideItem(R.drawable.select_icon_menu_plm_rca, lsRCAIn, "plm_rca");
            rcaInMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsCoaxialIn = SkinHelper.lookupString("CO-AXIAL");
            MenuSlideItem coaxialInMenu = new MenuSlideItem(R.drawable.selector_icon_menu_coaxial, lsCoaxialIn, "plm_coaxial");
            coaxialInMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsXLRIn = SkinHelper.lookupString("XLR");
            MenuSlideItem XLRInMenu = new MenuSlideItem(R.drawable.selector_icon_menu_xlr, lsXLRIn, "plm_xlr");
            XLRInMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsLightControlIn = SkinHelper.lookupString("devicelist_Light_Control");
            MenuSlideItem lightInMenu = new MenuSlideItem(R.drawable.select_icon_menu_lightctrl, lsLightControlIn, "light_ctrl");
            lightInMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP);

            String lsHdmi = SkinHelper.lookupString("HDMI");
            MenuSlideItem hdmiMenu = new MenuSlideItem(R.drawable.select_icon_menu_hdmi, lsHdmi, "PLM_HDMI");
            hdmiMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            String lsCd = SkinHelper.lookupString("CD");
            MenuSlideItem cdMenu = new MenuSlideItem(R.drawable.select_icon_menu_cd, lsCd, "PLM_CD");
            cdMenu.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);

            boolean bExist = false;

            // Maps each remaining key to its prebuilt item. Example: with only features 2 and 4,
            // no force flags, hideBluetooth off and usbMode and tfMode false, the result is
            // separator, bluetooth, optical.
            for (int i = 0; i < listPlm.size(); i++) {
                if (listPlm.get(i).equals("PLM_CLOUD_PLAY")) {
                    plmItems.add(cloudPlayMenuItem);
                    bExist = true;
                    continue;
                }
                if (listPlm.get(i).equals("plm_line-in")) {
                    plmItems.add(lineInMenuItem);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_bluetooth")) {
                    plmItems.add(bluetoothMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_line-in2")) {
                    plmItems.add(lineIn2Menu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_radio")) {
                    plmItems.add(radioMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_ext_usb")) {
                    plmItems.add(usbMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_udisk")) {
                    plmItems.add(usbMenu2);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_tfcard")) {
                    plmItems.add(sdMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_optical")) {
                    plmItems.add(opticalInMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_rca")) {
                    plmItems.add(rcaInMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_coaxial")) {
                    plmItems.add(coaxialInMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("plm_xlr")) {
                    plmItems.add(XLRInMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("light_ctrl")) {
                    plmItems.add(lightInMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("PLM_HDMI")) {
                    plmItems.add(hdmiMenu);
                    bExist = true;
                    continue;
                }

                if (listPlm.get(i).equals("PLM_CD")) {
                    plmItems.add(cdMenu);
                    bExist = true;
                    continue;
                }
            }

            // 没有任何输入源时去掉分隔线
            if (!bExist) {
                // bExist is true as soon as any key matched, so the separator is kept whenever at
                // least one source entry was added.
                plmItems.remove(plmLine);
            }
        }

        return plmItems;
    }


    /**
     * Does nothing without a selected device; otherwise it passes the music source items to
     * setServiceItems, which also rebuilds and broadcasts the menu.
     */
    private void refreshLocalMusic() {
        DeviceItem selectedDev = WAApplication.instance.selectedDevice;
        if (selectedDev == null) {
            return;
        }

        List<MenuSlideItem> musicItems = MusicSourceManager.getMenuItems(null);

        setServiceItems(musicItems);
    }

    /**
     * Cached "add more services" label, filled on every notifyMenuChanged. It is null until then,
     * which is why both menu builders fall back to a fresh lookup.
     */
    private String addMoreText;

    private void loadAddMoreText() {
        String lsAddMoreService = SkinHelper.lookupString("content_Add_More_Services");
        addMoreText = lsAddMoreService;
    }

    /**
     * Replaces the service items with itemList and then appends voice-assistant entries, each only
     * when the device reports a non-blank version and the matching config switch is on. Order:
     * music items, Amazon, Tencent, DuerOS, then the skills store, which is offered only together
     * with DuerOS. It ends by broadcasting the full menu.
     */
    private void setServiceItems(List<MenuSlideItem> itemList) {
        DeviceItem selectedDev = WAApplication.instance.selectedDevice;
        if (selectedDev == null) {
            return;
        }

        if (serviceItems != null) {
            serviceItems.clear();
        }

        // A null itemList leaves the list empty but still lets the assistant entries be added.
        if (itemList != null) {
            serviceItems.addAll(itemList);
        }

        if (!StringUtils.isBlank(selectedDev.devStatus.alexa_ver)) {
            // Amazon
            if (AppConfig.supportAlexa) {
                String lsAmazon = SkinHelper.lookupString("Amazon Alexa");
                MenuSlideItem item = new MenuSlideItem(R.drawable.select_icon_menu_amazon, lsAmazon, "Amazon");
                serviceItems.add(item);
            }
        }

        if (!StringUtils.isBlank(selectedDev.devStatus.tvs_ver)) {
            if (AppConfig.supportTencentTvs) {
                String lsTencent = SkinHelper.lookupString("tvs_tencent_title");
                MenuSlideItem item = new MenuSlideItem(R.drawable.select_icon_menu_tvs, lsTencent, "tencent tvs");
                serviceItems.add(item);
            }
        }

        if (!StringUtils.isBlank(selectedDev.devStatus.dueros_ver)) {
            if (AppConfig.supportDuerOS) {
                String lsDuerosVoice = SkinHelper.lookupString("dueros_voice");
                MenuSlideItem item = new MenuSlideItem(R.drawable.select_icon_menu_baiduvoice, lsDuerosVoice, "baiduvoice");
                serviceItems.add(item);

                if (AppConfig.supportDuerosSkillsStore) {
                    String lsDuerosVoice2 = SkinHelper.lookupString("dueros_skills_store_item");
                    MenuSlideItem item2 = new MenuSlideItem(R.drawable.select_icon_menu_dueros_skills, lsDuerosVoice2, "duerosskillsstore");
                    serviceItems.add(item2);
                }
            }
        }

        notifyMenuChanged();
    }

    /**
     * Broadcasts only when deviceUuid resolves in the registry. The intent has no extras, so
     * receivers must match on the action string alone.
     */
    public void sendPlaceholderUpdate() {
        DeviceItem selectedDev = DeviceRegistry.getInstance().findDevice(deviceUuid);
        if (selectedDev == null) {
            return;
        }

        Intent intent = new Intent("update load place holder");
        WAApplication.instance.sendBroadcast(intent);
    }

    /**
     * Public way to rebuild the service entries; it ends in a TYPE_SUPPORT_MENU message when a
     * device is selected.
     */
    public void refreshServices() {
        refreshLocalMusic();
    }

    /**
     * Builds and sends the full menu in this order: base menu, service items, IoT account entry,
     * separator, add-more-services, things-to-try, and the input-source items. It also reloads
     * addMoreText.
     */
    private void notifyMenuChanged() {
        lock.lock();

        // Observable only delivers while its changed flag is set, and notifyObservers clears the
        // flag, so every notify method sets it first.
        setChanged();
        loadAddMoreText();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_MENU);

        List<MenuSlideItem> menus = buildBaseMenu();

        if (serviceItems != null) {
            menus.addAll(serviceItems);
        }

        DeviceItem selectedDev = WAApplication.instance.selectedDevice;
        // The IoT account entry is offered only when mqtt_support is exactly "1" and the app
        // config enables it.
        if (selectedDev != null && !TextUtils.isEmpty(selectedDev.devStatus.mqtt_support) && TextUtils.equals(selectedDev.devStatus.mqtt_support, "1")) {
            if (AppConfig.supportIotAccount) {
                String lsIOTAccountMenuKey = SkinHelper.lookupString("Account login");
                MenuSlideItem iotAccountItem = new MenuSlideItem(R.drawable.select_icon_menu_iot, lsIOTAccountMenuKey, "IOTAccount");
                menus.add(iotAccountItem);
            }
        }


        // Added whenever the flag is on, regardless of the separator buildBaseMenu adds when a
        // device is selected.
        if (AppConfig.showPlmSeparator) {
            MenuSlideItem plmLine = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
            plmLine.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            menus.add(plmLine);
        }

        String lsAddMoreService = addMoreText == null ? SkinHelper.lookupString("content_Add_More_Services") : addMoreText;
        MenuSlideItem addMenuItem = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, lsAddMoreService, "add_musice_service");
        if (AppConfig.showAddMusicService) {
            menus.add(addMenuItem);
        }

        if (AppConfig.showThingsToTry) {
            MenuSlideItem menuThings = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, "Things to try", "things_to_try");
            menus.add(menuThings);
        }

        // Null when the input-source menu is hidden by config, so the null check keeps addAll from
        // failing.
        List<MenuSlideItem> plmSrItems = buildPlmMenuItems();
        if (plmSrItems != null) {
            menus.addAll(plmSrItems);
        }

        m.setMessage(menus);

        // Observers run on the calling thread while the lock is held, and each one receives m as
        // its argument.
        this.notifyObservers(m);

        lock.unlock();
    }

    /**
     * Same menu as notifyMenuChanged but without the IoT account and things-to-try entries, sent
     * as TYPE_SUPPORT_PLM_CHANGED. It reuses serviceItems as last set and does not reload
     * addMoreText.
     */
    public void notifyPlmChanged() {
        lock.lock();

        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_PLM_CHANGED);

        List<MenuSlideItem> menus = buildBaseMenu();

        if (serviceItems != null) {
            menus.addAll(serviceItems);
        }

        if (AppConfig.showPlmSeparator) {
            MenuSlideItem plmLine = new MenuSlideItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
            plmLine.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
            menus.add(plmLine);
        }

        String lsAddMoreService = addMoreText == null ? SkinHelper.lookupString("content_Add_More_Services") : addMoreText;
        MenuSlideItem addMenuItem = new MenuSlideItem(R.drawable.select_icon_menu_add_music_service, lsAddMoreService, "add_musice_service");
        if (AppConfig.showAddMusicService) {
            menus.add(addMenuItem);
        }

        List<MenuSlideItem> plmSrItems = buildPlmMenuItems();
        if (plmSrItems != null) {
            menus.addAll(plmSrItems);
        }

        m.setMessage(menus);

        this.notifyObservers(m);

        lock.unlock();
    }

    /**
     * The first uuid goes through the same path as a changed uuid.
     */
    private void onUuidChanged() {
        notifyUuidChanged();
    }

    /**
     * Observers receive TYPE_INTERNET_CHANGED, then TYPE_SUPPORT_MENU if a device is selected,
     * then TYPE_UUID_CHANGED. The lock is taken only for the last message, because the earlier
     * calls take it themselves.
     */
    private void notifyUuidChanged() {
        // 更新网络状况
        notifyInternetChanged();

        // 刷新服务帐号
        refreshServices();

        lock.lock();

        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_UUID_CHANGED);
        this.notifyObservers(m);

        lock.unlock();
    }

    /**
     * Sent without a payload when updateUuid sees the same uuid again.
     */
    private void notifyUuidSame() {
        lock.lock();

        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_UUID_SAME_DISPLAY);
        this.notifyObservers(m);

        lock.unlock();
    }

    /**
     * Carries no payload; updateUuid calls it, and other callers can also send it directly.
     */
    public void notifyInternetChanged() {
        lock.lock();

        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_INTERNET_CHANGED);
        this.notifyObservers(m);

        lock.unlock();
    }

    /**
     * Signal without a payload, sent with the same lock and changed-flag steps as the other notify
     * methods.
     */
    public void notifyFragmentHide() {
        lock.lock();

        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_FRAGMENT_HIDE);
        this.notifyObservers(m);

        lock.unlock();
    }

    /**
     * Signal without a payload.
     */
    public void notifyMdsChanged() {
        lock.lock();
        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_MDS_CHANGED);
        this.notifyObservers(m);
        lock.unlock();
    }

    /**
     * Signal without a payload.
     */
    public void notifyLocMusicBars() {
        lock.lock();
        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_LOC_MUSIC_BARS);
        this.notifyObservers(m);
        lock.unlock();
    }

    /**
     * Passes the status object to observers as the payload, unchanged.
     */
    public void notifyLoogwoodMcu(MCUCommandStatus status) {
        lock.lock();

        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_LOOGWOOD_MCU);
        m.setMessage(status);
        this.notifyObservers(m);

        lock.unlock();
    }

    /**
     * Same as notifyLoogwoodMcu but with its own message type.
     */
    public void notifyYouzhuanMcu(MCUYZHCommandStatus status) {
        lock.lock();

        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_YOUZHUAN_MCU);
        m.setMessage(status);
        this.notifyObservers(m);

        lock.unlock();
    }

    public void notifyJabeesMcu(MCUJabeesCommandStatus status) {

    }

    /**
     * Passes the play-queue message to observers as the payload.
     */
    public void notifyPlayQueueChanged(PlayQueueMessage message) {
        lock.lock();

        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_PLAYQUEUE_CHANGED);
        m.setMessage(message);
        this.notifyObservers(m);

        lock.unlock();
    }

    /**
     * Carries isEmpty as the payload, so observers must read it as a boolean value.
     */
    public void notifyCtTmptyChanged(boolean isEmpty) {
        lock.lock();
        setChanged();
        MessageMenuObject m = new MessageMenuObject(MessageMenuType.TYPE_CT_TMPTY_CHANGED);
        m.setMessage(isEmpty);
        this.notifyObservers(m);
        lock.unlock();
    }

    /**
     * Holds the single instance returned by getInstance.
     */
    private static class SingletonHolder {
        public static MenuSlideManager INSTANCE = new MenuSlideManager();
    }
}
