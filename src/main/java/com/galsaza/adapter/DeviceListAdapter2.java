/*
 * Feeds a ListView of speaker rows: masters, their grouped slaves, unknown devices and trailing
 * placeholder rows, each drawn with one of five layouts picked from pendSlave, pendMask and the
 * online flag. Ordered lists come from arrange or getSortedDevices and are installed with
 * setDevices. getView then inflates or recycles a row, fills a ViewHolder and binds track info,
 * volume, channel, battery, badges and click listeners. Row actions go out through DlnaService or
 * SlaveDeviceActions, are mirrored into DeviceInfoExt and the DeviceGroupManager copy, and are
 * followed by broadcasts. Grouping edits are applied to a cloned list at once and then confirmed
 * by a 3-second poll that stops on success or after 45 seconds.
 */
package com.galsaza.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.firmware.DeviceNameUtils;
import com.galsaza.action.internet.FirmwareCheckCallback;
import com.galsaza.action.internet.InternetAccessChecker;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.delayvolume.DelayVolumeSeekBarListener;
import com.galsaza.service.delayvolume.VolumeChangeListener;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.ExternalAppUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateHelper;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.dlg.AddDeviceDialog;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.dlg.GroupSelectDialog;
import com.galsaza.view.dlg.dlg_options.DlgSettingsOptions;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.EasyLinkGroupItem;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;

public class DeviceListAdapter2
        extends BaseIconAdapter {
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first loads this class; the posts below use it to get back onto that thread from worker and
     * Timer threads.
     */
    static Handler mainHandler = new Handler();
    public static long startTimeMillis = System.currentTimeMillis();
    /**
     * Cast to Activity for the loading and toast calls and to MusicContentPagersActivity in
     * selectDevice and scheduleRefresh, so it must be an instance of that activity.
     */
    public Context context;
    /**
     * Supplies the thumb tint lists used for the muted and unmuted volume bar states.
     */
    public FragMenuContentRT contentFragment;
    /**
     * The same list instance is kept for the adapter's whole life: setDevices refills it in place,
     * getDevices hands it out live, and getView synchronizes on it, so the lock object never
     * changes.
     */
    public List<DeviceItem> deviceItems = new ArrayList<>();
    /**
     * Both volume icons are only applied when non-null; otherwise the row's volume icon keeps
     * whatever image it already has.
     */
    Drawable volumeOffDrawable;
    Drawable volumeOnDrawable;
    /**
     * Remembers the hint TextView of the last bound "end release first" row so refreshDropHint can
     * change its text without a rebind.
     */
    private TextView dropHintView;
    private String label = "";
    private int pendingCode = 0;
    private boolean showHints = true;
    /**
     * Set when the user taps "Not now" in the update dialog.
     */
    private boolean userDeclinedUpdate = false;
    /**
     * Shared between applyGrouping's exit loop, the secure-mode callback and the poll timer; its
     * last written value picks the single-room or multi-room success toast.
     */
    boolean singleRoomMode = false;
    private int pendingIndex = 0;

    public DeviceListAdapter2(Context activityContext, FragMenuContentRT hostFragment) {
        context = activityContext;
        contentFragment = hostFragment;
    }

    /**
     * Builds a device list under the registry lock, which the finally block always releases, even
     * if grouping or sorting throws.
     */
    public List<DeviceItem> getSortedDevices() {
        List<DeviceItem> sorted = new ArrayList<>();
        DeviceRegistry.getInstance().lock();
        try {
            // Online, masters come from the registry and slaves from the group manager; the group
            // manager's devices are copied into a new ArrayList first because groupByRouter sorts
            // its second argument in place.
            if (WAApplication.instance.isOnline) {
                List<DeviceItem> masters = DeviceRegistry.getInstance().getMasterDevices();
                sorted = groupByRouter(masters, new ArrayList<DeviceItem>(DeviceGroupManager.getInstance().getAllDevices()));
            } else {
                // Offline, every registered device is split by role and mask in sortByRole.
                List<DeviceItem> allDevices = DeviceRegistry.getInstance().getAllDevices();
                sorted = sortByRole(allDevices);
            }
            // This final sort orders the whole result by Name, over masters and slaves alike, so
            // the returned order is alphabetical by Name.
            Collections.sort(sorted, (item, item1) -> item.Name.compareTo(item1.Name));
        } finally {
            DeviceRegistry.getInstance().unlock();
        }
        return sorted;
    }

    /**
     * Chooses the layout order by connection mode: grouped by master when online, flat
     * master-then-slaves when offline.
     */
    public List<DeviceItem> arrange(List<DeviceItem> devices) {
        return WAApplication.instance.isOnline ? arrangeGrouped(devices) : arrangeFlat(devices);
    }

    /**
     * Produces each master followed by the slaves whose Router equals that master's uuid, with
     * groups ordered by size, largest first. Both input lists are sorted in place, so the caller's
     * lists are reordered.
     */
    public synchronized List<DeviceItem> groupByRouter(List<DeviceItem> devices, List<DeviceItem> slaves) {
        Collections.sort(devices, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem first, DeviceItem second) {
                return (int) (DeviceListAdapter2.this.suffixScore(first.uuid) - DeviceListAdapter2.this.suffixScore(second.uuid));
            }
        });
        Collections.sort(slaves, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem first, DeviceItem second) {
                return first.Name.compareTo(second.Name);
            }
        });
        // TreeMap iterates keys in uuid string order, so the suffixScore sort above does not
        // decide the order that goes into the arrays below; a repeated master uuid overwrites its
        // earlier bucket.
        TreeMap<String, List<DeviceItem>> bucketsByUuid = new TreeMap<>();
        TreeMap<String, Integer> sizesByUuid = new TreeMap<>();
        for (int i = 0; i < devices.size(); i++) {
            DeviceItem di = devices.get(i);
            List<DeviceItem> grouped = new ArrayList<>();
            List<DeviceItem> slavesForRouter = new ArrayList<>();
            for (int k = 0; k < slaves.size(); k++) {
                DeviceItem slave = slaves.get(k);
                if (slave.Router.equals(di.uuid)) {
                    slavesForRouter.add(slave);
                }
            }
            grouped.add(di);
            grouped.addAll(slavesForRouter);
            bucketsByUuid.put(di.uuid, grouped);
            sizesByUuid.put(di.uuid, grouped.size());
        }
        // Exchange sort of the sizes in descending order, moving each uuid with its size. Example:
        // sizes A=1, B=3, C=2 become B=3, C=2, A=1.
        Integer[] rank = sizesByUuid.values().toArray(new Integer[0]);
        String[] routerUuids = sizesByUuid.keySet().toArray(new String[0]);
        for (int k = 0; k < rank.length; k++) {
            for (int m = k + 1; m < rank.length; m++) {
                if (rank[k] < rank[m]) {
                    String routerUuidK = routerUuids[k];
                    String routerUuidM = routerUuids[m];
                    Integer rankM = rank[m];
                    rank[m] = rank[k];
                    rank[k] = rankM;
                    routerUuids[m] = routerUuidK;
                    routerUuids[k] = routerUuidM;
                }
            }
        }
        // Concatenates the buckets in ranked order; a slave whose Router matches no master is in
        // no bucket and does not appear.
        List<DeviceItem> grouped = new ArrayList<>();
        for (int k = 0; k < rank.length; k++) {
            List<DeviceItem> children = bucketsByUuid.get(routerUuids[k]);
            grouped.addAll(children);
        }
        return grouped;
    }

    /**
     * Splits devices into masters, unmasked slaves and masked slaves; devices with any other
     * pendSlave value are left out of the result.
     */
    public synchronized List<DeviceItem> sortByRole(List<DeviceItem> devices) {
        List<DeviceItem> masters = new ArrayList<>();
        List<DeviceItem> unmaskedSlaves = new ArrayList<>();
        List<DeviceItem> maskedSlaves = new ArrayList<>();
        List<DeviceItem> sorted = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            DeviceItem device = devices.get(i);
            if (device.pendSlave.equals("master")) {
                masters.add(device);
            } else if (device.pendSlave.equals("slave")) {
                if (device.pendMask.equals("mask")) {
                    maskedSlaves.add(device);
                } else {
                    unmaskedSlaves.add(device);
                }
            }
        }
        // Masters are ordered by the character sum of their uuid suffix, smallest first; both
        // slave lists are ordered by Name.
        Collections.sort(masters, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem first, DeviceItem second) {
                return (int) (DeviceListAdapter2.this.suffixScore(first.uuid) - DeviceListAdapter2.this.suffixScore(second.uuid));
            }
        });
        Collections.sort(maskedSlaves, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem first, DeviceItem second) {
                return first.Name.compareTo(second.Name);
            }
        });
        Collections.sort(unmaskedSlaves, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem first, DeviceItem second) {
                return first.Name.compareTo(second.Name);
            }
        });
        // Output order is all masters, then unmasked slaves, then masked slaves.
        sorted.addAll(masters);
        sorted.addAll(unmaskedSlaves);
        sorted.addAll(maskedSlaves);
        return sorted;
    }

    /**
     * Uuids of the masters seen by the last arrangeGrouped or arrangeFlat call, without
     * duplicates, in visiting order.
     */
    String[] visitedUuids;

    /**
     * Online layout: each master followed by every device whose Router is that master's uuid,
     * groups ordered by child count, then all "end release" rows. Devices with other roles only
     * appear if they are some master's child.
     */
    private List<DeviceItem> arrangeGrouped(List<DeviceItem> devices) {
        List<DeviceItem> masters = new ArrayList<>();
        List<DeviceItem> slaves = new ArrayList<>();
        List<DeviceItem> endReleases = new ArrayList<>();
        List<DeviceItem> allDevices = new ArrayList<>();
        StringBuffer loopDeviceSb = new StringBuffer();
        Vector<String> tempVec = new Vector<>();
        for (int i = 0; i < devices.size(); i++) {
            DeviceItem item = devices.get(i);
            if (item.pendSlave.equals("master")) {
                masters.add(item);
            } else if (item.pendSlave.equals("slave")) {
                slaves.add(item);
            } else if (!item.pendSlave.equals("unkown") && item.pendSlave.equals("end release")) {
                endReleases.add(item);
            }
        }
        LinkedHashMap<String, List<DeviceItem>> masterPlusOtherslaves = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> matched = new LinkedHashMap<>();
        LinkedHashMap<String, DeviceItem> mastersAsMap = new LinkedHashMap<>();
        if (masters != null) {
            for (int j = 0; j < masters.size(); j++) {
                DeviceItem master = masters.get(j);
                if (master != null) {
                    recordUuid(master.uuid, loopDeviceSb, tempVec);
                    List<DeviceItem> children = new ArrayList<>();
                    // Children are searched in the whole input, not only in the slave list, so any
                    // device whose Router equals this master's uuid is placed under it.
                    for (int k = 0; k < devices.size(); k++) {
                        DeviceItem device = devices.get(k);
                        if (device.Router.equals(master.uuid)) {
                            children.add(device);
                        }
                    }
                    mastersAsMap.put(master.uuid, master);
                    masterPlusOtherslaves.put(master.uuid, children);
                    matched.put(master.uuid, children.size());
                }
            }
            String[] matchedKeys = matched.keySet().toArray(new String[0]);
            Integer[] matchedIntegers = matched.values().toArray(new Integer[0]);

            // Compares child counts and, on equal counts, suffixScore of the keys, and swaps keys
            // and counts together. The final row order is read from matchedKeys.
            for (int levelTwoIdx = 0; levelTwoIdx < matchedIntegers.length; levelTwoIdx++) {
                for (int levelOneIndx = levelTwoIdx + 1; levelOneIndx < matchedIntegers.length; levelOneIndx++) {
                    String key1 = matchedKeys[levelTwoIdx];
                    String key2 = matchedKeys[levelOneIndx];
                    if (matchedIntegers[levelTwoIdx].intValue() < matchedIntegers[levelOneIndx].intValue()) {
                        matchedKeys[levelTwoIdx] = matchedKeys[levelOneIndx];
                        matchedKeys[levelOneIndx] = key1;
                        Integer count1 = matchedIntegers[levelTwoIdx];
                        matchedIntegers[levelTwoIdx] = matchedIntegers[levelOneIndx];
                        matchedIntegers[levelOneIndx] = count1;
                    } else if (matchedIntegers[levelTwoIdx] == matchedIntegers[levelOneIndx] && suffixScore(key1) < suffixScore(key2)) {
                        matchedKeys[levelTwoIdx] = matchedKeys[levelOneIndx];
                        matchedKeys[levelOneIndx] = key1;
                    }
                }
            }
            // Example: masters M1 with 1 child and M2 with 2 children give M2, its two children,
            // M1, its child, then the end release rows.
            for (int k = 0; k < matchedKeys.length; k++) {
                allDevices.add(mastersAsMap.get(matchedKeys[k]));
                allDevices.addAll(masterPlusOtherslaves.get(matchedKeys[k]));
            }
            allDevices.addAll(endReleases);
            setVisitedUuids(tempVec.toArray(new String[0]));
        }
        return allDevices;
    }

    /**
     * Offline layout: masters, unmasked slaves and masked slaves are collected separately; "end
     * release" rows are appended last.
     */
    private List<DeviceItem> arrangeFlat(List<DeviceItem> devices) {
        List<DeviceItem> masters = new ArrayList<>();
        List<DeviceItem> slaves = new ArrayList<>();
        List<DeviceItem> flatSlaves = new ArrayList<>();
        List<DeviceItem> unknowns = new ArrayList<>();
        List<DeviceItem> endReleases = new ArrayList<>();
        List<DeviceItem> result = new ArrayList<>();
        StringBuffer uuidTrail = new StringBuffer();
        Vector<String> seenUuids = new Vector<>();
        for (int i = 0; i < devices.size(); i++) {
            DeviceItem item = devices.get(i);
            if (item.pendSlave.equals("master")) {
                masters.add(item);
            } else if (item.pendSlave.equals("slave")) {
                if (item.pendMask.equals("mask")) {
                    flatSlaves.add(item);
                } else {
                    slaves.add(item);
                }
            } else if (item.pendSlave.equals("unkown")) {
                unknowns.add(item);
            } else if (item.pendSlave.equals("end release")) {
                endReleases.add(item);
            }
        }
        // Every master is followed by the complete unmasked slave list and then the complete
        // masked slave list, so with two masters each slave row is added twice.
        Iterator<DeviceItem> masterIterator = masters.iterator();
        while (masterIterator.hasNext()) {
            DeviceItem master = masterIterator.next();
            recordUuid(master.uuid, uuidTrail, seenUuids);
            result.add(master);
            result.addAll(slaves);
            result.addAll(flatSlaves);
        }
        result.addAll(endReleases);
        setVisitedUuids(seenUuids.toArray(new String[0]));
        return result;
    }

    /**
     * Adds a uuid to seenUuids and to the "==>" separated trail only if an equal string is not
     * already present; the check is a linear scan and null entries are skipped.
     */
    private void recordUuid(String uuid, StringBuffer uuidTrail, List<String> seenUuids) {
        boolean bool = false;
        for (int i = 0; i < seenUuids.size(); i++) {
            String str = seenUuids.get(i);
            if (str != null && str.equals(uuid)) {
                bool = true;
                break;
            }
        }
        if (!bool) {
            uuidTrail.append(uuid).append("==>");
            seenUuids.add(uuid);
        }
    }

    /**
     * Sums the character codes after the last '-'; with no '-' the whole uuid is summed because
     * lastIndexOf gives -1 and the substring starts at 0. Example: "abc-12" gives '1' (49) + '2'
     * (50) = 99. The uuid must not be null.
     */
    private long suffixScore(String uuid) {
        char[] suffixChars = uuid.substring(uuid.lastIndexOf("-") + 1).toCharArray();
        long l = 0L;
        for (int i = 0; i < suffixChars.length; i++) {
            l += (long) suffixChars[i];
        }
        return l;
    }

    private void setVisitedUuids(String[] uuids) {
        visitedUuids = uuids;
    }

    /**
     * Clears and refills the shared list, so a null argument leaves the adapter empty, then tells
     * the ListView to rebind all rows.
     */
    public void setDevices(List<DeviceItem> devices) {
        deviceItems.clear();
        if (devices != null) {
            deviceItems.addAll(devices);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; later setDevices calls change what the caller
     * sees.
     */
    public List<DeviceItem> getDevices() {
        return deviceItems;
    }

    @Override
    public int getCount() {
        return deviceItems == null ? 0 : deviceItems.size();
    }

    /**
     * Returns the position boxed as an Integer rather than the DeviceItem; callers needing the
     * device must index getDevices.
     */
    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs on a new thread so the sleeps never block the UI; broadcasts and the selection notice
     * are posted back through mainHandler.
     */
    private void scheduleRefresh(DeviceItem device, final boolean notifySelected) {
        final MusicContentPagersActivity activity = (MusicContentPagersActivity) context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 10 is the platform's background thread priority.
                android.os.Process.setThreadPriority(10);
                // If the content panel is collapsed, waits 220 ms, asks for it to expand and waits
                // another 220 ms for the expansion to start.
                if (FragMenuContentCT.panelCollapsed) {
                    try {
                        Thread.sleep(220L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.sendBroadcast(new Intent("expand slide"));
                    try {
                        Thread.sleep(220L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Polls every 100 ms until the panel stops moving; the loop has no time limit.
                while (FragMenuContentCT.panelTransitioning) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Intent actions match by exact string, so the trailing spaces in "album info
                // update " and "album cover update " are part of the action names.
                DeviceListAdapter2.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendBroadcast(new Intent("ct header alias"));
                        activity.sendBroadcast(new Intent("play status update"));
                        activity.sendBroadcast(new Intent("album info update "));
                        activity.sendBroadcast(new Intent("album cover update "));
                    }
                }, 10L);
                // The selection notice goes out 180 ms later, after the 10 ms header and album
                // broadcasts, and only when the caller asked for it.
                DeviceListAdapter2.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notifySelected) {
                            RightFragObservable.getInstance().notifyDeviceSelected();
                        }
                    }
                }, 180L);
                // Only sends the placeholder update when MenuSlideManager reports that the uuid
                // changed.
                if (MenuSlideManager.getInstance().isUuidChanged()) {
                    MenuSlideManager.getInstance().sendPlaceholderUpdate();
                }
            }
        }).start();
    }

    /**
     * Switches the app's current player to this device only when a DlnaService exists for its
     * uuid; otherwise nothing changes. lastDeviceId set here is what the selection backgrounds
     * compare against.
     */
    public void selectDevice(DeviceItem device, boolean delayed, boolean notifySelected) {
        // This cast runs before the service check, so a context of another type throws
        // ClassCastException here.
        MusicContentPagersActivity musicContentPagersActivity = (MusicContentPagersActivity) context;
        DlnaService dlnaService = DlnaServiceManager.getInstance().getService(device.uuid);
        if (null != dlnaService) {
            WAApplication.instance.setPlayer(dlnaService);
            WAApplication.instance.selectedDevice = device;
            WAApplication.instance.lastDeviceId = device.uuid;
            MenuSlideManager.getInstance().updateUuid(device.uuid);
            DeviceItem selected = WAApplication.instance.selectedDevice;
            // Checks the just-assigned selectedDevice, so the refresh is only scheduled when the
            // device has its extended info.
            if ((selected != null) && (selected.devInfoExt != null)) {
                scheduleRefresh(device, notifySelected);
            }
        }
    }

    /**
     * Attaches click and seek listeners to whichever views the holder has; fields that are null on
     * this row's layout are skipped. Listeners are reset on every bind because recycled rows would
     * otherwise act on their previous device.
     */
    private void bindListeners(final ViewHolder holder, final DeviceItem device, final int position) {
        if (holder.albumArt != null) {
            holder.albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleItemClick(device);
                }
            });
        }
        if (holder.volumeSeekBar != null) {
            // The wrapper decides when each callback fires; here a drag marks the device's
            // delayed-volume timer as refreshing and restarts its start time, and the commit ends
            // that state.
            VolumeChangeListener volumeListener = new VolumeChangeListener() {
                @Override
                public void onVolumeChanged(int volume) {
                    seekVolume(device, volume);
                }

                @Override
                public void onVolumeCommitted() {
                    // Clearing isPendingUpdate and the timer's refresh mark ends the drag state
                    // set in onTrackingStarted before the volume broadcasts go out.
                    FragMenuContentRT.isPendingUpdate = false;
                    if (device != null) {
                        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                    WAApplication.instance.sendBroadcast(new Intent("volume update "));
                    WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                }

                @Override
                public void onTrackingStarted() {
                    // A global flag, not per row, so a drag on any row sets it until that drag
                    // commits.
                    FragMenuContentRT.isPendingUpdate = true;
                    if (device != null) {
                        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }

                @Override
                public void onTrackingProgress() {
                    if (device != null) {
                        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }
            };
            holder.volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekBarListener(volumeListener));
        }
        if (holder.channelBar != null) {
            holder.channelBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts at 1 so channel 0 moves to 1; a value outside 0 to 2 is sent back
                    // unchanged.
                    int i = 1;
                    String str = device.uuid;
                    if (device != null) {
                        int channelInt = device.devInfoExt.getDlnaChannel();
                        // cycles the channel 0 -> 1 -> 2 -> 0
                        if (channelInt != 0) {
                            if (channelInt == 1) {
                                i = 2;
                            } else if (channelInt == 2) {
                                i = 0;
                            } else {
                                i = channelInt;
                            }
                        }
                        // Masters set the channel through their own DLNA service.
                        if (device.pendSlave.equals("master")) {
                            DlnaService dlnaService = DlnaServiceManager.getInstance().getService(str);
                            if (dlnaService != null) {
                                dlnaService.setChannel(i);
                            }
                        } else if (device.pendSlave.equals("slave")) {
                            if (!WAApplication.instance.isOnline) {
                                DlnaService dlnaService = DlnaServiceManager.getInstance().getService(str);
                                if (dlnaService != null) {
                                    dlnaService.setChannel(i);
                                }
                            } else {
                                // Online, a slave's channel is set through the master found by its
                                // Router; if that master is not registered nothing is sent, but
                                // the local values below are still updated.
                                DeviceItem deviceItem = DeviceRegistry.getInstance().findDevice(device.Router);
                                if (deviceItem != null) {
                                    SlaveDeviceActions.setSlaveChannel(deviceItem, device, i);
                                }
                            }
                            // The group manager keeps its own DeviceItem for the slave, so its
                            // channel is written too to keep both copies in step.
                            DeviceItem globalDevice = DeviceGroupManager.getInstance().getDevice(device.uuid);
                            if (globalDevice != null) {
                                globalDevice.devInfoExt.setDlnaChannel(i);
                            }
                        }
                        // Updates the row's own copy and icon right away, without waiting for the
                        // device to report back.
                        device.devInfoExt.setDlnaChannel(i);
                        updateChannelIcon(holder, device.devInfoExt);
                        WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                    }
                }
            });
        }

        if (holder.favIcon != null) {
            holder.favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // tempDevice is set even when device is null; the content screen receives the
                    // uuid as the "uuid" extra.
                    WAApplication.instance.tempDevice = device;
                    if (device != null) {
                        Intent intent = new Intent(context, DeviceContentActivity.class);
                        intent.putExtra("uuid", device.uuid);
                        context.startActivity(intent);
                    }
                }
            });
        }

        if (holder.settingsDeviceText != null) {
            holder.settingsDeviceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Must be set before showOptionsDialog, which reads the capabilities from
                    // WAApplication.instance.tempDevice rather than from its argument.
                    WAApplication.instance.tempDevice = device;
                    if (device != null) {
                        showOptionsDialog(holder, device);
                    }
                }
            });
        }

        if (holder.updateIcon != null) {
            holder.updateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the registry's copy of the device; when it is in the firmware error
                    // state that dialog is shown and the update dialog is not.
                    DeviceItem registeredDevice = DeviceRegistry.getInstance().findDevice(device.uuid);
                    if (!checkFirmwareError(registeredDevice)) {
                        showUpdateAvailableDialog(registeredDevice);
                    }
                }
            });
        }

        // Whole-row taps only select the device when the config flag enables it.
        if ((AppConfig.selectOnRowClick) && (holder.rootLayout != null)) {
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleItemClick(device);
                }
            });
        }

        if (holder.groupButton != null) {
            holder.groupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disables the button for 500 ms so a double tap cannot open two grouping
                    // dialogs.
                    holder.groupButton.setEnabled(false);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.groupButton.setEnabled(true);
                        }
                    }, 500L);
                    showGroupingDialog(holder.groupButton, device, position);
                }
            });
        }
        if (holder.playButton != null) {
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WAApplication.instance.tempDevice = device;
                    DeviceInfoExt devInfoExt = device.devInfoExt;
                    // togglePlayState sends the play, pause or stop command and returns the status
                    // to store, so the icon updates before the device reports back.
                    devInfoExt.setDlnaPlayStatus(togglePlayState(device));
                    updatePlayButton(holder, devInfoExt);
                }
            });
        }
        // Opens the container screen on the "iot_light_settings" fragment tag; tempDevice tells
        // that screen which device to use.
        if ((AppConfig.showLightingSettings) && (holder.lightingSettingsIcon != null)) {
            holder.lightingSettingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WAApplication.instance.tempDevice = device;
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "iot_light_settings");
                    context.startActivity(intent);
                }
            });
        }
        // The last listener set on albumArt wins, so this Spotify launcher replaces the
        // handleItemClick listener set above. Slave rows have no album art.
        if (holder.albumArt != null) {
        holder.albumArt.setOnClickListener(view -> {
            WAApplication.instance.tempDevice = device;
            DeviceInfoExt devInfoExt = device.devInfoExt;
            if (devInfoExt != null && devInfoExt.isSpotifyPlay()) {
                ExternalAppUtils.openSpotify(context);
            }
        });
        }
    }

    /**
     * Shows the settings options for a master, enabling each of four toggles from capability bits,
     * the Alexa version and config flags; slave rows open the about screen instead.
     */
    private void showOptionsDialog(final ViewHolder holder, final DeviceItem device) {
        final DlgSettingsOptions dlgSettingsOptions = new DlgSettingsOptions(context, device);
        if (device != null) {
            // Slaves return before the dialog is shown, so none of the toggles below apply to
            // them.
            if (device.pendSlave.equals("slave")) {
                context.startActivity(new Intent(context, AboutDeviceActivity.class));
                return;
            }
            // Read from tempDevice, which the settings click listener sets to this same device
            // just before calling.
            int streams = WAApplication.instance.tempDevice.devStatus.streams;
            int plm_support = WAApplication.instance.tempDevice.devStatus.plm_support;
            int capability = WAApplication.instance.tempDevice.devStatus.capability;
            int cap1 = WAApplication.instance.tempDevice.devStatus.cap1;
            final Capability cap = new Capability(capability, plm_support, streams);

            // The third option is enabled when the config allows it and capability feature 21 is
            // reported, or when the config forces it.
            if (AppConfig.capabilityOptionEnabled) {
                if (CapabilityUtil.hasFeatureAlt(cap, 21)) {
                    dlgSettingsOptions.onThirdToggle(true, true);
                } else if (AppConfig.capabilityOptionForced) {
                    dlgSettingsOptions.onThirdToggle(true, true);
                } else {
                    dlgSettingsOptions.onThirdToggle(false, false);
                }
            } else {
                dlgSettingsOptions.onThirdToggle(false, false);
            }
            if (CapabilityUtil.hasFeatureAlt(cap, 22)) {
                AppLogger.i("MUZO-UI", "Support Shutdown option: " + device.IP + device.ssidName);
                dlgSettingsOptions.onFourthToggle(true, true);
            } else {
                dlgSettingsOptions.onFourthToggle(false, false);
            }

            // The Alexa option needs both the config flag and a non-blank alexa_ver reported by
            // the device.
            if (!AppConfig.alexaEnabled || StringUtils.isBlank(device.devStatus.alexa_ver)) {
                dlgSettingsOptions.onSecondToggle(false, false);
            } else {
                dlgSettingsOptions.onSecondToggle(true, true);
            }

            if (AppConfig.firstOptionEnabled) {
                dlgSettingsOptions.onFirstToggle(true, true);
            } else {
                dlgSettingsOptions.onFirstToggle(false, false);
            }
            // The dialog is anchored to the row's root layout.
            dlgSettingsOptions.show(holder.rootLayout);
        }
    }

    /**
     * Selects the registry's copy of the tapped device, skipping devices still loading;
     * checkFirmwareError both shows its dialog and blocks selection when the build backup flag is
     * set.
     */
    private void handleItemClick(DeviceItem device) {
        DeviceItem registeredDevice = DeviceRegistry.getInstance().findDevice(device.uuid);
        if ((null != registeredDevice)
                && (!registeredDevice.needLoading) && (!checkFirmwareError(registeredDevice))) {
            selectDevice(registeredDevice, true, true);
        }
    }

    /**
     * Offers a dialog whose first entry is the tapped device, followed by its current slaves and
     * then every other device that has no slaves of its own. The choices are diffed against the
     * starting state to find joins and exits.
     */
    private void showGroupingDialog(final Button button, final DeviceItem device, final int position) {
        List<DeviceItem> allDevices = DeviceRegistry.getInstance().getAllDevices();
        // With fewer than two rows there is nothing to group with, so no dialog is shown.
        if ((deviceItems == null) || (deviceItems.size() == 0) || (deviceItems.size() == 1)) {
            return;
        }
        final List<EasyLinkGroupItem> newList = new ArrayList<>();
        // Index 0 is always the tapped device, selected and not editable; the diff later starts at
        // index 1 for this reason.
        EasyLinkGroupItem tappedItem = new EasyLinkGroupItem();
        tappedItem.setSelected(true);
        tappedItem.setEditable(false);
        tappedItem.setDevice(device);
        tappedItem.setUuid(device.uuid);
        newList.add(tappedItem);
        List<DeviceItem> currentSlaves = DeviceGroupManager.getInstance().getDevicesByRouter(device.uuid);
        for (int i = 0; i < currentSlaves.size(); i++) {
            DeviceItem otherDevice = currentSlaves.get(i);
            EasyLinkGroupItem slaveItem = new EasyLinkGroupItem();
            slaveItem.setUuid(otherDevice.uuid);
            slaveItem.setSelected(true);
            slaveItem.setDevice(otherDevice);
            newList.add(slaveItem);
        }
        // Candidates are unselected; any device that already leads a group of its own is left out.
        for (int j = 0; j < allDevices.size(); j++) {
            DeviceItem otherDevice = allDevices.get(j);
            if (!otherDevice.uuid.equals(device.uuid)) {
                List<DeviceItem> otherSlaves = DeviceGroupManager.getInstance().getDevicesByRouter(otherDevice.uuid);
                if ((otherSlaves == null) || (otherSlaves.isEmpty())) {
                    EasyLinkGroupItem candidateItem = new EasyLinkGroupItem();
                    candidateItem.setUuid(otherDevice.uuid);
                    candidateItem.setSelected(false);
                    candidateItem.setDevice(otherDevice);
                    newList.add(candidateItem);
                }
            }
        }
        // The dialog edits copies, so newList keeps the starting selection for the comparison. The
        // comparison uses matching indexes, so the dialog must return its items in the same order
        // and count.
        List<EasyLinkGroupItem> dialogItems = new ArrayList<>();
        for (int k = 0; k < newList.size(); k++) {
            EasyLinkGroupItem itemCopy = new EasyLinkGroupItem();
            EasyLinkGroupItem.copy(itemCopy, newList.get(k));
            dialogItems.add(itemCopy);
        }
        final GroupSelectDialog groupDialog = new GroupSelectDialog(context, dialogItems);
        groupDialog.setListener(new GroupSelectDialog.GroupSelectListener() {
            @Override
            public void onGroupsSelected(final List<EasyLinkGroupItem> resultItems, final String groupName) {
                groupDialog.dismiss();
                FragMenuContentRT.isGroupOperating = true;
                final List<DeviceItem> exiting = new ArrayList<>();
                final List<DeviceItem> joining = new ArrayList<>();
                // Example: a current slave at index 1 unticked goes to exiting; an untouched
                // candidate at index 3 ticked goes to joining.
                for (int i = 1; i < newList.size(); i++) {
                    if (newList.get(i).isSelected() != resultItems.get(i).isSelected()) {
                        EasyLinkGroupItem changedItem = resultItems.get(i);
                        DeviceItem changedDevice = changedItem.getDevice();
                        if (changedItem.isSelected()) {
                            joining.add(changedDevice);
                        } else {
                            exiting.add(changedDevice);
                        }
                    }
                }
                // With no membership change only the group name is sent, behind a loading
                // indicator; the row refresh on success is posted to the main thread.
                if ((exiting.isEmpty()) && (joining.isEmpty())) {
                    final String rename = SkinHelper.lookupString("devicelist_Please_wait");
                    WAApplication.instance.showLoading((Activity) context, true, rename);
                    DeviceCommands.setGroupName(device, groupName, new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            WAApplication.instance.showLoading((Activity) context, false, null);
                            device.groupName = groupName;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    AlbumInfoObservable.getInstance().updateAlias();
                                    WAApplication.instance.sendBroadcast(new Intent("album info update "));
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            WAApplication.instance.showLoading((Activity) context, false, null);
                        }
                    });
                } else {
                    // When membership changes the rename is sent without its own loading
                    // indicator, because applyGrouping shows one for the whole operation.
                    DeviceCommands.setGroupName(device, groupName, new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            device.groupName = groupName;
                            AlbumInfoObservable.getInstance().updateAlias();
                            WAApplication.instance.sendBroadcast(new Intent("album info update "));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                        }
                    });
                    // Rows are cloned with cloneVal so the predicted layout can be built without
                    // touching the adapter's current DeviceItems.
                    List<DeviceItem> clonedList = new ArrayList<>();
                    List<DeviceItem> devices = getDevices();
                    for (int j = 0; j < devices.size(); j++) {
                        clonedList.add(devices.get(j).cloneVal());
                    }
                    for (int k = 0; k < clonedList.size(); k++) {
                        DeviceItem cloned = clonedList.get(k);
                        if (exiting.size() > 0) {
                            for (int m = 0; m < exiting.size(); m++) {
                                if (cloned.uuid.equals(exiting.get(m).uuid)) {
                                    cloned.pendSlave = "master";
                                    // An exiting device becomes a master with a made-up Router
                                    // such as "<millis>pos3", which matches no master uuid, so it
                                    // is shown standalone.
                                    cloned.Router = System.currentTimeMillis() + "pos" + position;
                                    cloned.RouterAlias = "RouterAlias" + position;
                                    cloned.ssidName = exiting.get(m).ssidName;
                                }
                            }
                        }
                        if (joining.size() > 0) {
                            for (int n = 0; n < joining.size(); n++) {
                                if (cloned.uuid.equals(joining.get(n).uuid)) {
                                    // Joining devices are shown as slaves of the tapped device
                                    // under its Name.
                                    cloned.pendSlave = "slave";
                                    cloned.Router = device.uuid;
                                    cloned.RouterAlias = device.Name;
                                    cloned.ssidName = joining.get(n).ssidName;
                                }
                            }
                        }
                    }
                    // The predicted list is arranged off the main thread and installed through
                    // mainHandler; the real changes are then started by applyGrouping.
                    final List<DeviceItem> arrangedList = arrange(clonedList);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setDevices(arrangedList);
                        }
                    });
                    applyGrouping(device, exiting, joining);
                }
            }
        });
        groupDialog.show();
    }

    /**
     * Sends an exit for each leaving device and a join for each new one, then polls every 3 s,
     * starting after 3 s, removing entries once the registries show them settled, until both lists
     * are empty or 45 s pass. It empties the lists passed in.
     */
    private void applyGrouping(final DeviceItem device, final List<DeviceItem> exiting, final List<DeviceItem> joining) {
        // Remembered before polling because the poll empties joining; it decides whether the
        // add-device dialog follows success.
        boolean bool = (joining != null) && (joining.size() > 0);
        List<DeviceItem> currentSlaves = DeviceGroupManager.getInstance().getDevicesByRouter(device.uuid);
        // True only when nothing joins and every current slave leaves. Example: one slave, that
        // slave unticked, no joins gives true, so the group is reset after success.
        boolean allExit = ((joining == null) || (joining.size() == 0)) && (exiting != null) && (currentSlaves != null)
                && (exiting.size() == currentSlaves.size());
        if (!exiting.isEmpty()) {
            for (int i = 0; i < exiting.size(); i++) {
                // Marks single-room mode for the success toast; a join callback arriving later
                // sets it back to false.
                singleRoomMode = true;
                SlaveDeviceActions.exitGroup(device, exiting.get(i).IP, null);
            }
        }
        if (!joining.isEmpty()) {
            for (int j = 0; j < joining.size(); j++) {
                final DeviceItem joiningDevice = joining.get(j);
                // Each join first fetches the master's secure mode; the psk is stored on the
                // master before the join is sent. Errors are ignored, so such a device stays in
                // joining until the timeout.
                SlaveDeviceActions.fetchSecureMode(device, new SlaveDeviceActions.SecureModeCallback() {
                    @Override
                    public void onResult(String psk, String groupName) {
                        device.devStatus.psk = psk;
                        singleRoomMode = false;
                        // A device that is currently some other master's slave joins through that
                        // master, found by its Router; if that master is not registered no join is
                        // sent.
                        if (joiningDevice.pendSlave.equals("slave")) {
                            DeviceItem corsMaster = DeviceRegistry.getInstance().findDevice(joiningDevice.Router);
                            if (corsMaster != null) {
                                ApcliConfigAction.joinViaMaster(joiningDevice, corsMaster, device);
                            }
                        } else {
                            ApcliConfigAction.join(joiningDevice, device);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
            }
        }
        // Loading stays visible until the timer reports success or timeout.
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        String please_wait = SkinHelper.lookupString("devicelist_Please_wait");
        WAApplication.instance.showLoading((Activity) context, true, please_wait);
        final boolean joined = bool;
        final boolean allExited = allExit;
        // polls every 3 s until all changes are confirmed or 45 s have passed
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timeout is checked first on each tick, so with 3 s ticks it fires on the
                // first tick after 45 s, about 48 s in, even if everything settled.
                if (System.currentTimeMillis() - startTime > 45000L) {
                    FragMenuContentRT.isGroupOperating = false;
                    WAApplication.instance.showLoading((Activity) context, false, null);
                    WAApplication.instance.showToast((Activity) context, true,
                            SkinHelper.lookupString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                    timer.cancel();
                    RightFragObservable.getInstance().notifyGroupChanged();
                } else if ((exiting.isEmpty()) && (joining.isEmpty())) {
                    FragMenuContentRT.isGroupOperating = false;
                    WAApplication.instance.showLoading((Activity) context, false, null);
                    if (DeviceListAdapter2.this.singleRoomMode) {
                        WAApplication.instance.showToast((Activity) context, true,
                                SkinHelper.lookupString("devicelist_Single_room_mode_successful"));
                    } else {
                        WAApplication.instance.showToast((Activity) context, true,
                                SkinHelper.lookupString("devicelist_Multi_room_mode_successful"));
                    }
                    timer.cancel();
                    RightFragObservable.getInstance().notifyGroupChanged();
                    // After a successful join the add-device dialog is offered, posted to the main
                    // thread because this runs on the Timer thread.
                    if (joined) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                new AddDeviceDialog(context).show();
                            }
                        });
                    }
                    // When every slave left, the former master's group is reset through
                    // DeviceCommands.
                    if (allExited) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceCommands.resetGroup(device, null);
                            }
                        });
                    }
                } else {
                    // An exiting device counts as settled once the registry finds it by uuid. Both
                    // lists are walked backwards so removing an entry does not skip the next one.
                    if (!exiting.isEmpty()) {
                        for (int j = exiting.size() - 1; j >= 0; j--) {
                            if (DeviceRegistry.getInstance().findDevice(exiting.get(j).uuid) != null) {
                                exiting.remove(j);
                            }
                        }
                    }
                    if (!joining.isEmpty()) {
                        // A joining device counts as settled once the group manager lists it with
                        // Router equal to the master's uuid.
                        for (int i = joining.size() - 1; i >= 0; i--) {
                            DeviceItem slave = DeviceGroupManager.getInstance().getDevice(joining.get(i).uuid);
                            if ((slave != null) && (slave.Router.equals(device.uuid))) {
                                joining.remove(i);
                            }
                        }
                    }
                }
            }
        }, 3000L, 3000L);
    }

    /**
     * Maps channels 0, 1 and 2 to their icons; any other value gives id 0, which setChannelIcon
     * ignores, so the previous icon stays.
     */
    private void updateChannelIcon(final ViewHolder holder, final DeviceInfoExt devInfo) {
        int ch = devInfo.getDlnaChannel();
        int i = 0;
        if (ch == 0) {
            i = R.drawable.ic_sortview_channel0;
        } else if (ch == 1) {
            i = R.drawable.ic_sortview_channel1;
        } else if (ch == 2) {
            i = R.drawable.ic_sortview_channel2;
        }
        setChannelIcon(holder, i);
        holder.channelBar.setEnabled(true);
    }

    /**
     * Picks the row background from the role and from the row below, which getView passes as
     * previousDevice, then sets the title and binds the device info.
     */
    private void updateRoleBackground(final ViewHolder holder, final DeviceItem device, final DeviceItem previousDevice, final int position) {
        holder.uuid = device.uuid;
        if (holder.rootLayout != null) {
            if (device.pendSlave.equals("master")) {
                holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
            } else if (device.pendSlave.equals("slave")) {
                // Online slaves use the start background when the next row is also a slave and the
                // end background when it is anything else or absent, so the last slave of a group
                // ends it.
                if (WAApplication.instance.isOnline) {
                    if (previousDevice != null) {
                        if (previousDevice.pendSlave.equals("slave")) {
                            holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
                        } else if (previousDevice.pendSlave.equals("master")) {
                            holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        } else {
                            holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        }
                    } else {
                        holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                    }
                    holder.infoBox.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
                } else if (device.pendMask.equals("mask")) {
                    holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                } else if (previousDevice != null) {
                    if (previousDevice.pendMask.equals("mask")) {
                        holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                    } else if (previousDevice.pendMask.equals("unmask")) {
                        holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
                    }
                } else {
                    holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                }
            } else if (device.pendSlave.equals("unkown")) {
                holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
            } else if (device.pendSlave.equals("end release")) {
                holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
            }
        }
        // A blank Name falls back to the ssid; slaves show Name as is, other rows prefer a saved
        // alias from FragMenuContentRT.deviceNames.
        if (holder.titleText != null) {
            String name = device.Name;
            if (StringUtils.isBlank(name)) {
                String ssidName = device.ssidName;
                holder.titleText.setText(ssidName);
            } else if (device.pendSlave.equals("slave")) {
                holder.titleText.setText(name);
            } else {
                String savedName = FragMenuContentRT.deviceNames.get(device.uuid);
                if (TextUtils.isEmpty(savedName)) {
                    holder.titleText.setText(device.Name);
                } else {
                    holder.titleText.setText(savedName);
                }
            }
        }
        bindDeviceInfo(holder, device, position, true);
    }

    /**
     * Slave-row version of updateRoleBackground using the "_an" drawables on the first child of
     * the root; non-slave rows only get the title and device info.
     */
    private void updateRoleBackgroundAn(final ViewHolder holder, final DeviceItem device, final DeviceItem previousDevice, final int position) {
        holder.uuid = device.uuid;
        if ((holder.rootLayout != null) && (device.pendSlave.equals("slave"))) {
            if (WAApplication.instance.isOnline) {
                if (previousDevice != null) {
                    if (previousDevice.pendSlave.equals("slave")) {
                        holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);
                    } else if (previousDevice.pendSlave.equals("master")) {
                        holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                    } else {
                        holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                    }
                } else {
                    holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                }
                holder.infoBox.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
            } else if (device.pendMask.equals("mask")) {
                // Expects the root's first child to be a ViewGroup whose own first child takes the
                // master background.
                ViewGroup firstChild = (ViewGroup) holder.rootLayout.getChildAt(0);
                firstChild.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
            } else if (previousDevice != null) {
                if (previousDevice.pendMask.equals("mask")) {
                    holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                } else if (previousDevice.pendMask.equals("unmask")) {
                    holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);
                }
            } else {
                holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
            }
        }
        if (holder.titleText != null) {
            String name = device.Name;
            if (StringUtils.isBlank(name)) {
                String ssName = device.ssidName;
                holder.titleText.setText(ssName);
            } else if (device.pendSlave.equals("slave")) {
                holder.titleText.setText(name);
            } else {
                String str = FragMenuContentRT.deviceNames.get(device.uuid);
                if (TextUtils.isEmpty(str)) {
                    holder.titleText.setText(device.Name);
                } else {
                    holder.titleText.setText(str);
                }
            }
        }
        bindDeviceInfo(holder, device, position, true);
    }

    /**
     * Binds track info and album art by mode and role, then the update badge, battery, charging
     * and lighting icons. The find flag is only used for offline masters and masked slaves; online
     * always loads with true.
     */
    public void bindDeviceInfo(final ViewHolder holder, final DeviceItem device, final int position, final boolean find) {
        if (WAApplication.instance.isOnline) {
            bindTrackInfo(holder, device.devInfoExt);
            // Starts true, so a device without a uuid, albumInfo or title loads art on every bind,
            // and the first bind of a uuid records the title and also loads.
            boolean bool = true;
            // album art is reloaded only when the title changed since the last bind
            if ((!TextUtils.isEmpty(device.uuid)) && (device.devInfoExt != null) && (device.devInfoExt.albumInfo != null) && (!TextUtils.isEmpty(device.devInfoExt.albumInfo.title))) {
                if (AppConfig.lastAlbumTitles.containsKey(device.uuid)) {
                    if (AppConfig.lastAlbumTitles.get(device.uuid).equals(device.devInfoExt.albumInfo.title)) {
                        bool = false;
                    } else {
                        AppConfig.lastAlbumTitles.put(device.uuid, device.devInfoExt.albumInfo.title);
                        bool = true;
                    }
                } else {
                    AppConfig.lastAlbumTitles.put(device.uuid, device.devInfoExt.albumInfo.title);
                }
            }
            if (bool) {
                loadAlbumArt(holder, device, device.devInfoExt, position, true);
            }
        } else if (device.pendSlave.equals("master")) {
            bindTrackInfo(holder, device.devInfoExt);
            loadAlbumArt(holder, device, device.devInfoExt, position, find);
        } else if (device.pendSlave.equals("slave")) {
            if (device.pendMask.equals("mask")) {
                bindTrackInfo(holder, device.devInfoExt);
                loadAlbumArt(holder, device, device.devInfoExt, position, find);
            } else {
                // Offline unmasked slaves take track info from the group manager's copy and get no
                // album art.
                DeviceItem groupedDevice = DeviceGroupManager.getInstance().getDevice(device.uuid);
                if (groupedDevice != null) {
                    bindTrackInfo(holder, groupedDevice.devInfoExt);
                }
            }
        }
        // The build-backup error icon takes precedence; otherwise the update icon shows only when
        // the update flag is 1.
        if (holder.updateIcon != null) {
            if (device.devStatus.isBuildBackup()) {
                holder.updateIcon.setImageResource(R.drawable.icon_build_backup_error);
                holder.updateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.updateIcon.setImageResource(R.drawable.icon_dev_update_new);
                if (device.devInfoExt.getVerUpdateFlag() == 1) {
                    holder.updateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.updateIcon.setVisibility(View.GONE);
                }
            }
        }
        // A percentage of 0 or below hides both battery views; anything above shows the text and a
        // freshly drawn icon.
        if (holder.batteryIcon != null && holder.batteryPercentText != null) {
            int battery = device.devInfoExt.getBatteryPercent();
            if (battery <= 0) {
                holder.batteryIcon.setVisibility(View.GONE);
                holder.batteryPercentText.setVisibility(View.GONE);
            } else {
                holder.batteryIcon.setVisibility(View.VISIBLE);
                holder.batteryPercentText.setVisibility(View.VISIBLE);
                holder.batteryPercentText.setText(device.devInfoExt.getBatteryPercent() + "%");
                holder.batteryIcon.measure(0, 0);
                holder.batteryIcon.setScaleType(ImageView.ScaleType.CENTER);
                Bitmap bitmap = createBatteryIcon(device);
                holder.batteryIcon.setImageBitmap(bitmap);
            }
        }
        // The charging icon shows only when the battery flag is 1.
        if (holder.batteryPowerIcon != null) {
            int flag = device.devInfoExt.getBatteryFlag();
            if (flag == 1) {
                holder.batteryPowerIcon.setImageResource(R.drawable.icon_charge);
                holder.batteryPowerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.batteryPowerIcon.setVisibility(View.GONE);
            }
        }
        if ((AppConfig.showLightingSettings) && (holder.lightingSettingsIcon != null)) {
            // The lighting icon needs the show flag, the support check flag and a positive
            // lbc_support; if the tinted drawable is null the icon keeps its previous image but is
            // still shown.
            if ((AppConfig.checkLightingSupport) && (device != null) && (device.devStatus.lbc_support > 0)) {
                Drawable lightingIcon = SkinHelper.getTintedDrawable("devicemanage_devicehome_012", ThemeColors.accentColor);
                if (lightingIcon != null)
                    holder.lightingSettingsIcon.setImageDrawable(lightingIcon);
                holder.lightingSettingsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lightingSettingsIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes only the volume parts of a row: thumb tint and icon by muted or not, then the
     * progress.
     */
    public void updateVolume(ViewHolder holder, DeviceItem device, int position) {
        if (holder.volumeSeekBar != null) {
            int volume = device.devInfoExt.getDlnaCurrentVolume();
            if (null != holder.volumeIcon) {
                // A volume of 0 uses the muted tint and icon; thumb tinting is skipped below
                // Lollipop, where the API does not exist.
                if (volume > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList thumbTint = contentFragment.getProgressTint(false);
                        if (thumbTint != null) {
                            holder.volumeSeekBar.setThumbTintList(thumbTint);
                        }
                    }
                    if (volumeOnDrawable != null) {
                        holder.volumeIcon.setImageDrawable(volumeOnDrawable);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList colorStateList = contentFragment.getProgressTint(true);
                        if (colorStateList != null) {
                            holder.volumeSeekBar.setThumbTintList(colorStateList);
                        }
                    }
                    holder.volumeSeekBar.invalidate();
                    if (volumeOffDrawable != null) {
                        holder.volumeIcon.setImageDrawable(volumeOffDrawable);
                    }
                }
            }
            // Leaves the progress alone while the user holds the bar, so a device report cannot
            // yank the thumb during a drag.
            if (!holder.volumeSeekBar.isPressed()) {
                holder.volumeSeekBar.setProgress(volume);
            }
        }
    }

    /**
     * Channel-only refresh; rows without a channel bar are skipped.
     */
    public void updateChannel(ViewHolder holder, DeviceItem device, int position) {
        if (holder.channelBar != null) {
            updateChannelIcon(holder, device.devInfoExt);
        }
    }

    /**
     * Same badge rules as in bindDeviceInfo, with null checks on the holder and device.
     */
    public void updateUpdateBadge(final ViewHolder holder, final DeviceItem device, final int position) {
        if (holder != null && device != null) {
            if (holder.updateIcon != null) {
                if (device.devStatus.isBuildBackup()) {
                    holder.updateIcon.setImageResource(R.drawable.icon_build_backup_error);
                    holder.updateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.updateIcon.setImageResource(R.drawable.icon_dev_update_new);
                    if (device.devInfoExt.getVerUpdateFlag() == 1) {
                        holder.updateIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.updateIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Same battery rules as in bindDeviceInfo, tolerating a null holder, device or devInfoExt.
     */
    public void updateBattery(ViewHolder holder, DeviceItem device, int position) {
        if (device != null && device.devInfoExt != null) {
            if (holder != null && holder.batteryIcon != null && holder.batteryPercentText != null) {
                int battery = device.devInfoExt.getBatteryPercent();
                if (battery <= 0) {
                    holder.batteryIcon.setVisibility(View.GONE);
                    holder.batteryPercentText.setVisibility(View.GONE);
                } else {
                    holder.batteryIcon.setVisibility(View.VISIBLE);
                    holder.batteryPercentText.setVisibility(View.VISIBLE);
                    holder.batteryPercentText.setText(device.devInfoExt.getBatteryPercent() + "%");
                    holder.batteryIcon.measure(0, 0);
                    holder.batteryIcon.setScaleType(ImageView.ScaleType.CENTER);
                    Bitmap bitmap = createBatteryIcon(device);
                    holder.batteryIcon.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Draws a battery icon from a colored frame image and a filled bar whose length follows the
     * percentage.
     */
    private Bitmap createBatteryIcon(DeviceItem device) {
        int battery = device.devInfoExt.getBatteryPercent();
        Paint basePaint = new Paint();
        basePaint.setAntiAlias(true);
        Paint fillPaint = new Paint(basePaint);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        int drawableName;
        // 10 or below is red, 11 to 29 orange, 30 and above green; the frame image is chosen to
        // match.
        if (battery <= 10) {
            fillPaint.setColor(Color.RED);
            drawableName = R.drawable.icon_red;
        } else if ((battery > 10) && (battery < 30)) {
            fillPaint.setColor(Color.rgb(255, 162, 0));
            drawableName = R.drawable.icon_orange;
        } else {
            fillPaint.setColor(Color.GREEN);
            drawableName = R.drawable.icon_green;
        }

        Bitmap frameBitmap = BitmapFactory.decodeResource(context.getResources(), drawableName);
        BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charge);
        // Each side of the output bitmap is capped at 500 pixels, while the frame is drawn into a
        // rectangle of its own full size.
        Bitmap iconBitmap = Bitmap.createBitmap(frameBitmap.getWidth() <= 500 ? frameBitmap.getWidth() : 500,
                frameBitmap.getHeight() <= 500 ? frameBitmap.getHeight() : 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(iconBitmap);
        Rect bounds = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        canvas.drawBitmap(frameBitmap, null, bounds, fillPaint);
        if (battery != 0) {
            // fills the battery body proportionally, leaving out the terminal cap
            RectF fillRect = new RectF();
            // Integer division happens before the subtraction. Example: width 70 gives 70 / 7 - 1
            // = 9, and at 50 % right = 0.5 * (70 - 1 - 9) + 1 = 31, with top 1 and bottom 1 +
            // (height - 2).
            float tmpvalue = bounds.width() / 7 - 1;
            fillRect.left = bounds.left + 1.0F;
            fillRect.top = bounds.top + 1.0F;
            float left = fillRect.left;
            fillRect.right = battery * 1.0F / 100.0F * (bounds.width() - 1.0F - tmpvalue) + left;
            fillRect.bottom = fillRect.top + (bounds.height() - 1.0F - 1.0F);
            canvas.drawRect(fillRect, fillPaint);
        }
        if (device.devInfoExt.getBatteryFlag() == 1) {
        }
        return iconBitmap;
    }

    /**
     * Fills the text, media type, volume, channel, play button and playing indicator of a row from
     * one DeviceInfoExt.
     */
    private void bindTrackInfo(ViewHolder holder, DeviceInfoExt devInfoExt) {
        if ((holder.songTitle != null) && (holder.artistText != null)) {
            boolean isSpotify = (devInfoExt != null) && (devInfoExt.isSpotifyPlay());
            Drawable[] compoundDrawables = holder.songTitle.getCompoundDrawables();
            if ((compoundDrawables != null) && (compoundDrawables.length >= 3) && (compoundDrawables[2] != null)) {
            }
            // Compound drawables on the title are always cleared, so a recycled row never keeps an
            // old icon there.
            holder.songTitle.setCompoundDrawables(null, null, null, null);
        }
        if (holder.deviceNameText != null) {
            // The device name comes from the registry by the info's own uuid and is left unchanged
            // when not found or blank.
            DeviceItem registeredDevice = DeviceRegistry.getInstance().findDevice(devInfoExt.getDeviceUUID());
            if ((registeredDevice != null) && (!StringUtils.isBlank(registeredDevice.Name))) {
                holder.deviceNameText.setText(registeredDevice.Name);
            }
        }
        if (holder.songTitle != null) {
            devInfoExt.getDlnaPlayMedium();
            // With no play medium the media type text and icon are not touched, so a recycled row
            // keeps its earlier values.
            if (devInfoExt.getDlnaPlayMedium() != null) {
                String str1 = devInfoExt.getDlnaPlayMedium();
                int mediaIcon;
                switch (devInfoExt.getDlnaPlayMedium()) {
                    // UNKNOWN and NONE show nothing, LINE-IN shows the localized "Aux in" label,
                    // and other values show the raw medium text; only the listed media get an
                    // icon.
                    case "UNKNOWN":
                    case "NONE":
                        str1 = "";
                        mediaIcon = -1;
                        break;
                    case "LINE-IN":
                        str1 = SkinHelper.lookupString("Aux in");
                        mediaIcon = R.drawable.icon_menu_interf_bp;
                        break;
                    case "BLUETOOTH":
                        mediaIcon = R.drawable.icon_menu_bt_p;
                        break;
                    case "SPOTIFY":
                        mediaIcon = R.drawable.spotify_logo_pure;
                        break;
                    case "THIRD-DLNA":
                        mediaIcon = R.drawable.icon_dlna;
                        break;
                    case "AIRPLAY":
                        mediaIcon = R.drawable.icon_airplay;
                        break;
                    default:
                        mediaIcon = -1;
                        break;
                }
                // First letter upper case, the rest lower case: "BLUETOOTH" becomes "Bluetooth"
                // and "THIRD-DLNA" becomes "Third-dlna"; strings of length 0 or 1 are kept.
                String str2 = str1 != null && str1.length() > 1
                        ? str1.substring(0, 1).toUpperCase().concat(str1.substring(1).toLowerCase()) : str1;
                holder.mediaTypeText.setText(str2);
                if (mediaIcon != -1) {
                    holder.mediaTypeIcon.setVisibility(View.VISIBLE);
                    holder.mediaTypeIcon.setImageResource(mediaIcon);
                } else {
                    holder.mediaTypeIcon.setVisibility(View.GONE);
                }
            }
            holder.songTitle.setText(devInfoExt.albumInfo.title);
            String str1 = devInfoExt.getDlnaTrackSource();
            String str4 = devInfoExt.albumInfo.artist;
            // On mainland China the artist line shows the localized TuneIn label instead of the
            // artist for TuneIn sources.
            if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(str1) && DeviceUtils.isChineseMainland()) {
                str4 = SkinHelper.lookupString("content_TuneIn");
            }
            if (holder.artistText != null) {
                holder.artistText.setText(str4);
            }
            // With both title and artist blank the texts are cleared and the album art reset to
            // the placeholder.
            if ((StringUtils.isBlank(devInfoExt.albumInfo.title)) && (StringUtils.isBlank(str4))) {
                holder.songTitle.setText("");
                holder.artistText.setText("");
                holder.albumArt.setImageResource(R.drawable.global_images);
            }
        }
        // Unlike updateVolume, the progress is set even while the bar is pressed.
        if (holder.volumeSeekBar != null) {
            int volume = devInfoExt.getDlnaCurrentVolume();
            holder.volumeSeekBar.setProgress(volume);
            // Rebuilds the progress drawable on each bind so the bar uses the current theme color.
            applyVolumeBarStyle(holder);
            if (volume > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ColorStateList thumbTint = contentFragment.getProgressTint(false);
                    if (thumbTint != null) {
                        holder.volumeSeekBar.setThumbTintList(thumbTint);
                    }
                }
                if (volumeOnDrawable != null) {
                    holder.volumeIcon.setImageDrawable(volumeOnDrawable);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ColorStateList thumbTint = contentFragment.getProgressTint(true);
                    if (thumbTint != null) {
                        holder.volumeSeekBar.setThumbTintList(thumbTint);
                    }
                }
                if (volumeOffDrawable != null) {
                    holder.volumeIcon.setImageDrawable(volumeOffDrawable);
                }
            }
        }
        if (holder.channelBar != null) {
            updateChannelIcon(holder, devInfoExt);
        }
        if (holder.playButton != null) {
            updatePlayButton(holder, devInfoExt);
        }

        // Runs for every row, including those without a song title.
        updatePlayIndicator(holder, devInfoExt);
    }

    /**
     * Replaces the seek bar's progress drawable with gray background and secondary layers and a
     * theme-colored progress layer.
     */
    private void applyVolumeBarStyle(ViewHolder holder) {
        if ((holder != null) && (holder.volumeSeekBar != null)) {
            ColorDrawable backgroundLayer = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
            ColorDrawable secondaryLayer = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
            int color = ThemeColors.volumeProgressColor;
            // Gravity 3 is LEFT; with scaleWidth 1.0 and scaleHeight -1 the layer shrinks only
            // horizontally with its level, so the bar fills from the left.
            ScaleDrawable progressLayer = new ScaleDrawable(new ColorDrawable(color), 3, 1.0F, -1.0F);
            LayerDrawable renderProgressBar = new LayerDrawable(new Drawable[]{backgroundLayer, secondaryLayer, progressLayer});
            // The layer ids let the seek bar find which layer to drive with the progress level.
            renderProgressBar.setId(0, android.R.id.background);
            renderProgressBar.setId(1, android.R.id.secondaryProgress);
            renderProgressBar.setId(2, android.R.id.progress);
            // The old bounds are read before the swap and applied to the new drawable, so it draws
            // at the right size without waiting for a new layout pass.
            Rect bounds = holder.volumeSeekBar.getProgressDrawable().getBounds();
            holder.volumeSeekBar.setProgressDrawable(renderProgressBar);
            holder.volumeSeekBar.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * Loads art for online rows, offline masters and offline masked slaves; offline unmasked
     * slaves get none.
     */
    private void refreshAlbumArt(ViewHolder devViewHolder, DeviceItem device, int position) {
        if (WAApplication.instance.isOnline) {
            loadAlbumArt(devViewHolder, device, device.devInfoExt, position, true);
        } else if (device.pendSlave.equals("master")) {
            loadAlbumArt(devViewHolder, device, device.devInfoExt, position, true);
        } else if ((device.pendSlave.equals("slave")) && (device.pendMask.equals("mask"))) {
            loadAlbumArt(devViewHolder, device, device.devInfoExt, position, true);
        }
    }

    /**
     * Skips the two end release placeholder uuids, rows without an album view and calls with
     * shouldLoad false; a null uuid does not block loading.
     */
    private synchronized void loadAlbumArt(final ViewHolder holder, DeviceItem device, DeviceInfoExt devInfoExt, int position, boolean shouldLoad) {
        if (shouldLoad && device != null
                && (device.uuid == null
                || (!device.uuid.equals("end release remain uuid") && !device.uuid.equals("end release first uuid")))
                && holder.albumArt != null) {
            // A missing or "unknown" URI puts the placeholder up at once; Glide still runs with
            // the same value.
            if ((devInfoExt.albumInfo.albumArtURI == null) || (devInfoExt.albumInfo.albumArtURI.length() <= 0) || (devInfoExt.albumInfo.albumArtURI.equals("un_known")) || (devInfoExt.albumInfo.albumArtURI.equals("unknown"))) {
                holder.albumArt.setImageResource(R.drawable.global_images);
            }
            ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            // The "" + concatenation turns a null URI into the string "null". dontAnimate keeps
            // recycled rows from cross-fading an old cover into the new one.
            Glide.with(context)
                    .load("" + devInfoExt.albumInfo.albumArtURI)
                    .placeholder(R.drawable.global_images).skipMemoryCache(false)
                    .dontAnimate().error(R.drawable.global_images).into(holder.albumArt);
        }
    }

    /**
     * Highlights the row of the last selected device by tinting the selection background with the
     * accent color; other rows get the item background color. Layouts without that view fall back
     * to the default method.
     */
    private void updateSelectionBackground(final ViewHolder holder, final DeviceItem device, final DeviceItem previousDevice) {
        if (device != null) {
            if (holder.settingsFgBox != null) {
                final RelativeLayout vSelectBackground = (RelativeLayout) holder.rootLayout.findViewById(R.id.sortview_selectbackground);
                if (vSelectBackground == null) {
                    updateSelectionBackgroundDefault(holder, device, previousDevice);
                    return;
                }
                String lastDeviceId = WAApplication.instance.lastDeviceId;
                // Selection is matched against lastDeviceId, which selectDevice sets, so only one
                // row is highlighted at a time.
                if ((lastDeviceId != null) && (lastDeviceId.equals(device.uuid))) {
                    holder.settingsFgBox.setVisibility(View.GONE);
                    Drawable background = SkinHelper.tintDrawable(WAApplication.instance, SkinHelper.getDrawable("shape_device_item_bg_pure"), ThemeColors.accentColor);
                    if (background != null)
                        vSelectBackground.setBackgroundDrawable(background);
                    holder.settingsBgBox.setVisibility(View.VISIBLE);
                } else {
                    holder.settingsFgBox.setVisibility(View.GONE);
                    Drawable background = SkinHelper.tintDrawable(WAApplication.instance, SkinHelper.getDrawable("shape_device_item_bg_pure"), ThemeColors.itemBackgroundColor);
                    if (background != null) {
                        vSelectBackground.setBackgroundDrawable(background);
                    }
                    holder.settingsFgBox.setVisibility(View.GONE);
                    holder.settingsBgBox.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fallback highlight painted on the root layout's second child instead of a dedicated
     * background view.
     */
    private void updateSelectionBackgroundDefault(final ViewHolder holder, final DeviceItem device, final DeviceItem previousDevice) {
        if (device != null) {
            if (holder.settingsFgBox != null) {
                String lastDeviceId = WAApplication.instance.lastDeviceId;
                if ((lastDeviceId != null) && (lastDeviceId.equals(device.uuid))) {
                    holder.settingsFgBox.setVisibility(View.GONE);
                    Drawable background = SkinHelper.tintDrawable(WAApplication.instance, context.getResources().getDrawable(R.drawable.global_012_varo), ThemeColors.accentColor);
                    if (background != null)
                        holder.rootLayout.getChildAt(1).setBackground(background);
                    holder.settingsBgBox.setVisibility(View.VISIBLE);
                } else {
                    // Resource 0 clears the background so a recycled row loses an earlier
                    // highlight.
                    holder.rootLayout.getChildAt(1).setBackgroundResource(0);
                    holder.settingsFgBox.setVisibility(View.GONE);
                    holder.settingsBgBox.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns true and shows an upgrade prompt when the device reports the build backup error;
     * returns false with no dialog for a null or healthy device, which callers use as their
     * go-ahead.
     */
    public boolean checkFirmwareError(final DeviceItem device) {
        boolean bRet = true;
        if (null != device && device.devStatus.isBuildBackup()) {
            pendingCode = 0;
            ConfirmDialog2 dlg = new ConfirmDialog2(context);
            context.getResources();
            dlg.setMessage(SkinHelper.lookupString("devicelist_Firmware_occurs_error__please_upgrade"));
            dlg.setCancelVisible(true);
            dlg.setConfirmVisible(true);
            dlg.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    // With internet access the upgrade screen opens with multicast suppressed and
                    // the update state set; without it the AP connection screen opens with
                    // CLEAR_TOP.
                    InternetAccessChecker.checkInternetAccess(context, device, new FirmwareCheckCallback() {
                        @Override
                        public void onResult(boolean b) {
                            if (null != device) {
                                if (b) {
                                    WAApplication.instance.tempDevice = device;
                                    FirmwareUpdateState.updating = true;
                                    FirmwareUpdateHelper.setDevice(device);
                                    WAApplication.multicastSuppressed = true;
                                    Intent it = new Intent(context, DeviceUpgradeActivity.class);
                                    context.startActivity(it);
                                } else {
                                    WAApplication.instance.tempDevice = device;
                                    Intent it = new Intent(context, DeviceConnectAPActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(it);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dlg.show();
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Shows the update prompt with name, new version and a power warning; the update button is
     * kept enabled only while the speaker is on mains or charging. It always returns true.
     */
    private boolean showUpdateAvailableDialog(final DeviceItem device) {
        WAApplication.instance.tempDevice = device;
        final ConfirmDialog2 dlg = new ConfirmDialog2(context);
        dlg.titleView.setVisibility(View.VISIBLE);
        int padding = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
        dlg.titleView.setPadding(padding, padding, padding, 0);
        dlg.titleView.setGravity(Gravity.CENTER);
        // The two trailing spaces are part of the title text.
        dlg.setTitleText(getDisplayName(device) + "  ");
        String lastString = SkinHelper.lookupString("adddevice_Software_update_available");
        String normalizeName = DeviceNameUtils.normalizeName(device.devStatus.NewVer);
        String str1 = String.format(SkinHelper.lookupString("devicelist_DiscovR_version___"), normalizeName);
        String str2 = SkinHelper.lookupString("devicelist_Before_continuing_with_the_update__make_sure_your_speaker_is_plugged_into_USB_power_");
        dlg.setMessage(lastString + "\n\n" + str1 + "\n\n" + str2);
        dlg.setListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // Even if tapped while disabled, the confirm does nothing unless mains or charging
                // is 1, leaving the dialog open.
                if ((device.devInfoExt.getBatteryMains() == 1) || (device.devInfoExt.getBatteryFlag() == 1)) {
                    device.devStatus.setCancelClick(true);
                    FirmwareUpdateHelper.setDevice(device);
                    WAApplication.multicastSuppressed = true;
                    Intent intent = new Intent(context, DeviceUpgradeActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                // Declining also sets the device's cancel-click state, just as accepting does.
                userDeclinedUpdate = true;
                device.devStatus.setCancelClick(true);
                dialog.dismiss();
            }
        });
        String notnowStr = SkinHelper.lookupString("devicelist_Not_now");
        String updateStr = SkinHelper.lookupString("devicelist_Update");
        dlg.setButtonTexts(notnowStr, updateStr);
        // the update button is only enabled while the speaker is on external power
        final Timer powerTimer = new Timer();
        // Starts at once and re-checks power every 100 ms; the button changes are posted to the
        // main thread because TimerTask runs on its own thread.
        powerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ((device.devInfoExt.getBatteryMains() != 1) && (device.devInfoExt.getBatteryFlag() != 1)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dlg.setButtonColors(ThemeColors.buttonTextColor, ThemeColors.buttonDisabledColor);
                            dlg.setConfirmEnabled(false);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dlg.setButtonColors(ThemeColors.buttonTextColor, ThemeColors.buttonTextColor);
                            dlg.setConfirmEnabled(true);
                        }
                    });
                }
            }
        }, 0L, 100L);
        // Cancelling on dismiss stops the 100 ms polling thread.
        dlg.setOnDismissListener(dialogInterface -> powerTimer.cancel());
        dlg.show();
        return true;
    }

    /**
     * Shows the animated beat icon for a playing device and hides it otherwise.
     */
    @SuppressLint({"NewApi"})
    private void updatePlayIndicator(final ViewHolder holder, final DeviceInfoExt devInfoExt) {
        String playStatus = devInfoExt.getDlnaPlayStatus();
        String medium = devInfoExt.getDlnaPlayMedium();
        boolean isPlaying = false;
        // Line-in counts as playing whatever the status; other media need "PLAYING".
        if ((playStatus.equals("PLAYING")) && (!medium.equalsIgnoreCase("LINE-IN"))) {
            isPlaying = true;
        }
        if (medium.equalsIgnoreCase("LINE-IN")) {
            isPlaying = true;
        }
        if (null != holder.beatIcon) {
            if (isPlaying) {
                holder.beatIcon.setVisibility(View.VISIBLE);
                // The animation resource is set again on every bind so getDrawable returns a fresh
                // AnimationDrawable to start.
                holder.beatIcon.setImageResource(R.drawable.anim_play_beat_note_switch);
                AnimationDrawable drawAnimation = (AnimationDrawable) holder.beatIcon.getDrawable();
                drawAnimation.start();
            } else {
                holder.beatIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must be greater than the highest value getItemViewType returns (4), or the ListView's
     * recycler rejects the type.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Type 0 is a master or offline masked slave, 1 any other slave, 2 "unkown", 3 the "end
     * release first uuid" row, 4 other end release rows or any unlisted role. Example: offline
     * slave with pendMask "unmask" is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        int i = 0;
        if ((this.deviceItems != null) && (this.deviceItems.size() > 0)) {
            DeviceItem device = this.deviceItems.get(position);
            if (device.pendSlave.equals("master")) {
                i = 0;
            } else if (device.pendSlave.equals("slave")) {
                if (WAApplication.instance.isOnline) {
                    i = 1;
                } else if (device.pendMask.equals("mask")) {
                    i = 0;
                } else {
                    i = 1;
                }
            } else if (device.pendSlave.equals("unkown")) {
                i = 2;
            } else if (device.pendSlave.equals("end release")) {
                if (device.uuid.equals("end release first uuid")) {
                    i = 3;
                } else {
                    i = 4;
                }
            } else {
                i = 4;
            }
        } else {
            // An empty list reports type 3.
            i = 3;
        }
        return i;
    }

    /**
     * Inflates a layout for the view type or reuses a recycled one, then binds it; each case binds
     * only the fields that exist in that layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int i = getItemViewType(position);
        DeviceItem device = deviceItems.get(position);
        // The row below, or null for the last row; it is passed as previousDevice to the
        // background and selection methods.
        DeviceItem nextDevice = null;
        if (position + 1 < getCount()) {
            nextDevice = deviceItems.get(position + 1);
        }
        View rowView;
        // A fresh ViewHolder is built per inflation and stored as the view's tag so recycled rows
        // can skip findViewById.
        if (convertView == null) {
            switch (i) {
                case 0:
                    holder = new ViewHolder();
                    LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller, null);
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller_pure, null);
                    holder.rootLayout = (RelativeLayout) rowView;
                    holder.lightingSettingsIcon = (ImageView) rowView.findViewById(R.id.iv_lightingsettings);
                    holder.infoBox = (RelativeLayout) rowView.findViewById(R.id.vsong_info_rbox);
                    holder.titleText = (TextView) rowView.findViewById(R.id.drag_handle_title);
                    holder.beatIcon = (ImageView) rowView.findViewById(R.id.vbeat);
                    holder.channelBar = (ImageView) rowView.findViewById(R.id.vdevice_select_channel_bar);
                    holder.volumeIcon = (ImageView) rowView.findViewById(R.id.vdevice_select_volimg);
                    holder.volumeSeekBar = (SeekBar) rowView.findViewById(R.id.vdevice_select_volseeker);
                    holder.albumArt = (ImageView) rowView.findViewById(R.id.vsong_album);
                    holder.artistText = (TextView) rowView.findViewById(R.id.vsong_singer);
                    holder.songTitle = (TextView) rowView.findViewById(R.id.vsong_title);
                    holder.mediaTypeText = (TextView) rowView.findViewById(R.id.vsong_mediatype);
                    holder.mediaTypeIcon = (ImageView) rowView.findViewById(R.id.vdevice_mediatype_icon);
                    holder.swipeLayout = (SwipeLayout) rowView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) rowView.findViewById(R.id.vmenu_setting);
                    holder.settingsDeviceText = (TextView) rowView.findViewById(R.id.vmenu_setting_device);
                    holder.favIcon = (ImageView) rowView.findViewById(R.id.vdev_fav_list);
                    holder.updateIcon = (ImageView) rowView.findViewById(R.id.vdev_update_new);
                    holder.settingsBgBox = (ImageView) rowView.findViewById(R.id.vmenu_setting_bgbox);
                    holder.settingsFgBox = rowView.findViewById(R.id.vmenu_setting_fgbox);
                    holder.dragHintText = (TextView) rowView.findViewById(R.id.txt_drag);
                    // Battery views are only looked up when the config enables them for masters;
                    // otherwise they stay null and battery binding is skipped.
                    if (AppConfig.masterBatteryViews) {
                        holder.batteryPowerIcon = (ImageView) rowView.findViewById(R.id.vbattery_power);
                        holder.batteryIcon = (ImageView) rowView.findViewById(R.id.vbattery);
                        holder.batteryPercentText = (TextView) rowView.findViewById(R.id.vpercent);
                    }
                    rowView.setTag(holder);
                    break;
                case 1:
                    holder = new ViewHolder();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_new_slave_scroller, null);
                    holder.rootLayout = (RelativeLayout) rowView;
                    holder.infoBox = (RelativeLayout) rowView.findViewById(R.id.vsong_info_rbox);
                    holder.titleText = (TextView) rowView.findViewById(R.id.drag_handle_title);
                    holder.channelBar = (ImageView) rowView.findViewById(R.id.vdevice_select_channel_bar);
                    holder.volumeIcon = (ImageView) rowView.findViewById(R.id.vdevice_select_volimg);
                    holder.volumeSeekBar = (SeekBar) rowView.findViewById(R.id.vdevice_select_volseeker);
                    holder.swipeLayout = (SwipeLayout) rowView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) rowView.findViewById(R.id.vmenu_setting);
                    holder.settingsDeviceText = (TextView) rowView.findViewById(R.id.vmenu_setting_device);
                    if (AppConfig.slaveBatteryViews) {
                        holder.batteryPowerIcon = (ImageView) rowView.findViewById(R.id.vbattery_power);
                        holder.batteryIcon = (ImageView) rowView.findViewById(R.id.vbattery);
                        holder.batteryPercentText = (TextView) rowView.findViewById(R.id.vpercent);
                    }
                    rowView.setTag(holder);
                    break;
                case 2:
                    holder = new ViewHolder();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_unknown_scroller, null);
                    holder.rootLayout = (RelativeLayout) rowView;
                    holder.titleText = (TextView) rowView.findViewById(R.id.vdev_alias);
                    holder.swipeLayout = (SwipeLayout) rowView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) rowView.findViewById(R.id.vmenu_setting);
                    // Unknown devices hide the swipe area.
                    holder.swipeLayout.setVisibility(View.GONE);
                    rowView.setTag(holder);
                    break;
                case 3:
                    holder = new ViewHolder();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_first_scroller, null);
                    TextView vdragHintText = (TextView) rowView.findViewById(R.id.vendrelease_first_hinter);
                    if (null != vdragHintText) {
                        vdragHintText.setText(SkinHelper.lookupString("adddevice_Add_Device"));
                    }
                    rowView.setTag(holder);
                    // Offers the add-device dialog only when the registry and group manager
                    // together hold more than one device.
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (DeviceRegistry.getInstance().getDeviceCount() + DeviceGroupManager.getInstance().size() > 1) {
                                new AddDeviceDialog(context).show();
                            }
                        }
                    });
                    break;
                case 4:
                    holder = new ViewHolder();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_remain_scroller, null);
                    rowView.setTag(holder);
                    break;
                default:
                    rowView = convertView;
                    break;
            }
        } else {
            // The ListView only recycles a view of the same type, so the tag holds the holder
            // built for this layout.
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    holder = (ViewHolder) convertView.getTag();
                    rowView = convertView;
                    break;
                default:
                    rowView = convertView;
                    break;
            }
        }
        updateExtras(holder);
        // Binds by type; end release rows have a holder with no views, so their listener and
        // background calls only reach the title and device info paths.
        switch (i) {
            case 0:
                if (holder.settingsText != null) {
                    holder.settingsText.setText(SkinHelper.lookupString("adddevice_Settings"));
                }
                // Colors are reset on every bind because recycled rows may have been tinted
                // differently.
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.white));
                holder.artistText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
                holder.uuid = device.uuid;
                holder.settingsFgBox.setVisibility(View.GONE);
                bindListeners(holder, device, position);
                refreshAlbumArt(holder, device, position);
                updateRoleBackground(holder, device, nextDevice, position);
                updateSelectionBackground(holder, device, nextDevice);
                // Runs after updateRoleBackground so the group title replaces the plain title set
                // there.
                if (AppConfig.showGroupNameTitle) {
                    bindGroupName(holder, device, nextDevice);
                }
                if (device.pendSlave.equals("master")) {
                    // a master followed by its slaves swaps its drag handle id so it cannot be dragged
                    if (nextDevice != null && nextDevice.pendSlave.equals("slave")) {
                        View dragHandle = rowView.findViewById(R.id.drag_handle);
                        if (dragHandle != null) {
                            dragHandle.setId(R.id.drag_handle_none);
                            View childAt = ((ViewGroup) rowView).getChildAt(0);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childAt.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.drag_handle_none);
                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.drag_handle_none);
                            childAt.setLayoutParams(layoutParams);
                        }
                        break;
                    }
                    // Rows are recycled, so a master no longer followed by slaves gets its
                    // drag_handle id back after an earlier bind renamed it.
                    View dragHandleNone = rowView.findViewById(R.id.drag_handle_none);
                    if (dragHandleNone != null) {
                        AppLogger.w("MUZO-UI", "vDragHandle.setId(R.id.drag_handle) " + device.Name);
                        dragHandleNone.setId(R.id.drag_handle);
                    }
                }
                break;
            case 1:
                if (holder.settingsText != null) {
                    holder.settingsText.setText(SkinHelper.lookupString("adddevice_Settings"));
                }
                holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
                holder.uuid = device.uuid;
                refreshAlbumArt(holder, device, position);
                bindListeners(holder, device, position);
                updateRoleBackgroundAn(holder, device, nextDevice, position);
                updateSelectionBackground(holder, device, nextDevice);
                break;
            case 2:
                bindListeners(holder, device, position);
                updateRoleBackground(holder, device, nextDevice, position);
                break;
            case 3: {
                TextView hintView = (TextView) rowView.findViewById(R.id.vendrelease_first_hinter);
                if (hintView != null) {
                    hintView.setText(SkinHelper.lookupString("adddevice_Add_Device"));
                }
                // Stored so refreshDropHint can later swap this hint's text.
                dropHintView = hintView;
                View separator = rowView.findViewById(R.id.vendrelease_first_sperator_a);
                int deviceCount = DeviceRegistry.getInstance().getDeviceCount();
                boolean hideHint;
                // The hint is hidden only with exactly one registered device and no slave rows; 0
                // devices or 2 and more keep it.
                if (deviceCount == 0) {
                    hideHint = false;
                } else if (deviceCount == 1) {
                    boolean hasSlave;
                    // Locks the shared list while scanning so it is not walked during a concurrent
                    // change made under the same lock.
                    synchronized (deviceItems) {
                        hasSlave = false;
                        Iterator<DeviceItem> iterator = deviceItems.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().pendSlave.equals("slave")) {
                                hasSlave = true;
                                break;
                            }
                        }
                    }
                    hideHint = !hasSlave;
                } else {
                    hideHint = false;
                }
                if (hideHint) {
                    hintView.setText("");
                    separator.setVisibility(View.INVISIBLE);
                } else {
                    hintView.setTextColor(ThemeColors.hintTextColor);
                    hintView.setText(SkinHelper.lookupString("devicelist_How_to_switch_between_solo_and_multi_mode_"));
                    separator.setVisibility(View.VISIBLE);
                }
                bindListeners(holder, device, position);
                updateRoleBackground(holder, device, nextDevice, position);
                break;
            }
            case 4:
                bindListeners(holder, device, position);
                updateRoleBackground(holder, device, nextDevice, position);
                break;
            default:
                break;
        }
        return rowView;
    }

    private void updateExtras(ViewHolder holder) {
        if (holder.volumeIcon != null) {
        }
        updateHandleBadge(holder);
    }

    private void updateHandleBadge(ViewHolder holder) {
        if (holder.favIcon != null) {
        }
    }

    /**
     * Sends a new volume to the device and writes it locally first, so the row shows it before the
     * device reports back.
     */
    private void seekVolume(final DeviceItem device, final int volume) {
        String str = device.uuid;
        if (device != null) {
            AppLogger.d("MUZO-UI", "seekvol entry:" + device);
            // Masters and offline slaves use their own DLNA service; nothing is sent or stored
            // locally when no service exists.
            if (device.pendSlave.equals("master")) {
                DlnaService dlnaService = DlnaServiceManager.getInstance().getService(str);
                if (dlnaService != null) {
                    device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    dlnaService.setVolume(volume);
                }
            } else if (device.pendSlave.equals("slave")) {
                if (!WAApplication.instance.isOnline) {
                    DlnaService dlnaService = DlnaServiceManager.getInstance().getService(str);
                    if (dlnaService != null) {
                        device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                        dlnaService.setVolume(volume);
                    }
                } else {
                    // Online slaves are set through their master, found by Router on the main
                    // thread; no command goes out when that master is not registered.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceItem masterDevice = DeviceRegistry.getInstance().findDevice(device.Router);
                            AppLogger.d("MUZO-UI", "masterDev=" + masterDevice);
                            if (masterDevice != null) {
                                device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                                SlaveDeviceActions.setSlaveVolume(masterDevice, device, volume);
                            }
                        }
                    });
                }
                // Keeps the group manager's copy of a slave in step with the row's copy.
                DeviceItem groupedDevice = DeviceGroupManager.getInstance().getDevice(device.uuid);
                if (groupedDevice != null) {
                    groupedDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                }
            }
            // Sent for every non-null device, whether or not a command went out.
            WAApplication.instance.sendBroadcast(new Intent("volume update "));
        }
    }

    /**
     * Ignores ids of 0 or below, so an unmapped channel keeps the current icon.
     */
    private void setChannelIcon(ViewHolder holder, int iconResId) {
        if (iconResId > 0) {
            Drawable icon = context.getResources().getDrawable(iconResId);
            if ((holder.channelBar != null) && (icon != null)) {
                holder.channelBar.setImageDrawable(icon);
            }
        }
    }

    /**
     * Only "PLAYING" gets a play icon, with a separate one for live iHeartRadio stations; null
     * info, "STOPPED", "PAUSED_PLAYBACK" and any other status get the pause icon.
     */
    private void updatePlayButton(ViewHolder holder, DeviceInfoExt devInfoExt) {
        if (holder.playButton != null) {
            if (devInfoExt == null) {
                holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            } else {
                String str = devInfoExt.getDlnaPlayStatus();
                if (str.equals("STOPPED")) {
                    holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (str.equals("PLAYING")) {
                    if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")) {
                        if (devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                            if (((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                                holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_niheartradio_play);
                            } else {
                                holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                            }
                        } else {
                            holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                        }
                    } else {
                        holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    }
                } else if (str.equals("PAUSED_PLAYBACK")) {
                    holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else {
                    holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        }
    }

    /**
     * Sends the command that flips play state and returns the status to store locally; it never
     * waits for the device.
     */
    private String togglePlayState(final DeviceItem device) {
        String str;
        // No device, a blank status or no DLNA service returns "PAUSED_PLAYBACK" without sending
        // anything.
        if (device == null) {
            str = "PAUSED_PLAYBACK";
        } else {
            DeviceInfoExt devInfoExt = device.devInfoExt;
            str = devInfoExt.getDlnaPlayStatus();
            if (StringUtils.isBlank(str)) {
                str = "PAUSED_PLAYBACK";
            } else {
                DlnaService dlnaService = DlnaServiceManager.getInstance().getService(device.uuid);
                if (dlnaService == null) {
                    str = "PAUSED_PLAYBACK";
                } else if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")
                        && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                    if (((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                        if (str.equals("PLAYING")) {
                            dlnaService.stop();
                            str = "STOPPED";
                        } else {
                            dlnaService.playQueue("CurrentQueue", 0);
                            str = "TRANSITIONING";
                        }
                    } else if (str.equals("STOPPED")) {
                        if (!((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                            NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getUserInfo(device.uuid);
                            if ((userInfo != null) && (userInfo.customRadio.equals("0"))) {
                                Toast.makeText(context, "Explicit Content Restricted", Toast.LENGTH_SHORT).show();
                                str = "STOPPED";
                            } else if ((userInfo != null) && (userInfo.customRadio.equals("1"))) {
                                dlnaService.playQueue("CurrentQueue", 0);
                                str = "PLAYING";
                            }
                        }
                    } else if (str.equals("PLAYING")) {
                        dlnaService.pause();
                        str = "PAUSED_PLAYBACK";
                    } else if (str.equals("PAUSED_PLAYBACK")
                            && !((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                        NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getUserInfo(device.uuid);
                        if ((userInfo != null) && (userInfo.customRadio.equals("0"))) {
                            Toast.makeText(context, "Explicit Content Restricted", Toast.LENGTH_SHORT).show();
                            str = "PAUSED_PLAYBACK";
                        } else if ((userInfo != null) && (userInfo.customRadio.equals("1"))) {
                            dlnaService.play();
                            str = "PLAYING";
                        }
                    }
                } else if (str.equals("STOPPED")) {
                    dlnaService.play();
                    str = "PLAYING";
                } else if (str.equals("PLAYING")) {
                    dlnaService.pause();
                    str = "PAUSED_PLAYBACK";
                } else if (str.equals("PAUSED_PLAYBACK")) {
                    dlnaService.play();
                    str = "PLAYING";
                }
            }
        }
        return str;
    }

    /**
     * No effect until a "first end release" row has been bound and stored its hint view.
     */
    public void refreshDropHint() {
        if (dropHintView != null) {
            dropHintView.setText(SkinHelper.lookupString("devicelist_Drop_device_below_this_line_to_cancel_operation"));
        }
    }

    /**
     * For a master with slaves shows "group - name" with the group part styled as a link; both
     * parts must be non-blank, otherwise the title set earlier stays. Masters without slaves show
     * the display name.
     */
    private void bindGroupName(ViewHolder holder, DeviceItem device, DeviceItem previousDevice) {
        if (device.pendSlave.equals("master") && holder.titleText != null) {
            List<DeviceItem> groupSlaves = DeviceGroupManager.getInstance().getDevicesByRouter(device.uuid);
            if ((groupSlaves != null) && (groupSlaves.size() > 0)) {
                String str1 = getDisplayGroupName(device);
                String str2 = getDisplayName(device);
                if ((!StringUtils.isBlank(str1)) && (!StringUtils.isBlank(str2))) {
                    SpannableString groupTitle = new SpannableString(str1 + " - " + str2);
                    // Example: group "Kitchen" and name "Speaker" give "Kitchen - Speaker" with
                    // the span over the first 7 characters; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                    groupTitle.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            super.updateDrawState(textPaint);
                            textPaint.setColor(ThemeColors.accentColor);
                            textPaint.setTextSize(WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
                            textPaint.setUnderlineText(false);
                        }
                    }, 0, str1.length(), 33);
                    holder.titleText.setText(groupTitle);
                    // A highlight color of 0 is transparent, so tapping the span does not flash a
                    // background.
                    holder.titleText.setHighlightColor(0);
                    // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                    holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                String str1 = getDisplayName(device);
                holder.titleText.setText(str1);
            }
        }
    }

    /**
     * Falls back from the device's group name to the saved name in FragMenuContentRT.groupNames,
     * then to the display name.
     */
    public String getDisplayGroupName(DeviceItem device) {
        String str = device.getGroupName();
        if ((str == null) || (str.length() == 0)) {
            str = FragMenuContentRT.groupNames.get(device.uuid);
            if ((str == null) || (str.length() <= 0)) {
                str = getDisplayName(device);
            }
        }
        return str;
    }

    /**
     * A blank speaker name gives the ssid; otherwise a saved alias from
     * FragMenuContentRT.deviceNames wins over the speaker name.
     */
    private String getDisplayName(DeviceItem device) {
        String str1 = device.getSpeakerName();
        String str2;
        if (StringUtils.isBlank(str1)) {
            str2 = device.ssidName;
        } else {
            str2 = FragMenuContentRT.deviceNames.get(device.uuid);
            if (StringUtils.isBlank(str2)) {
                str2 = str1;
            }
        }
        return str2;
    }

    /**
     * Holds the views of one row; which fields are set depends on the view type, and every binder
     * checks for null before using a field.
     */
    public final class ViewHolder {
        public TextView dragHintText;
        public ImageView lightingSettingsIcon;
        /**
         * The uuid of the device last bound to this row.
         */
        public String uuid;
        public RelativeLayout rootLayout;
        public RelativeLayout infoBox;
        public ImageView albumArt;
        public TextView deviceNameText;
        public Button groupButton;
        public TextView titleText;
        public TextView songTitle;
        public TextView mediaTypeText;
        public ImageView mediaTypeIcon;
        public TextView artistText;
        public ImageView channelBar;
        public ImageView volumeIcon;
        public SeekBar volumeSeekBar;
        public SwipeLayout swipeLayout;
        public TextView settingsText;
        public TextView settingsDeviceText;
        public ImageView favIcon;
        public ImageView updateIcon;
        public ImageView settingsBgBox;
        public View settingsFgBox;
        public ImageView beatIcon;
        public ImageView batteryPowerIcon;
        public ImageView batteryIcon;
        public TextView batteryPercentText;
        public ImageView playButton;
    }
}
