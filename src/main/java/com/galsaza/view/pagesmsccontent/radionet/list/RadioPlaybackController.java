/*
 * Starts or toggles radio playback on the selected device for an item picked from a list.
 * playItemAt stores the result callback and calls selectItem. selectItem toggles play and pause
 * when the device is already playing that item, and otherwise calls startPlaying. startPlaying
 * reports the play to RadioNetApi, records the stream on the DeviceItem, turns the whole list into
 * a play queue from the chosen position and shows a loading overlay that is hidden three seconds
 * later. The list, the callback and the activity are kept on one shared instance between calls.
 */
package com.galsaza.view.pagesmsccontent.radionet.list;

import android.app.Activity;
import android.os.Handler;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class RadioPlaybackController {

    /**
     * Created lazily by getInstance and reused by every later caller.
     */
    private static RadioPlaybackController instance = null;
    private Activity activity;
    private Handler handler = new Handler();
    /**
     * Set by playItemAt and kept for later calls; selectItem reports toggles to it, and the queue
     * replacement receives it as its callback.
     */
    ServiceCallback playCallback;

    public RadioPlaybackController(Activity activity) {
        this.activity = activity;
    }

    /**
     * The latest caller's activity is used; later calls with another activity still get the
     * original instance, now bound to that activity.
     */
    public static RadioPlaybackController getInstance(Activity activity) {
        if (instance == null) {
            instance = new RadioPlaybackController(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * The list from the last selectItem call; startPlaying reads its positions from it.
     */
    List<RadioItem> items;

    public void playItemAt(List<RadioItem> items, int position, ServiceCallback callback) {
        playCallback = callback;
        selectItem(items, position);
    }

    /**
     * Does nothing when no device is selected; position must be a valid index into items.
     */
    public void selectItem(List<RadioItem> items, int position) {
        this.items = items;
        DeviceItem dt = WAApplication.instance.selectedDevice;
        if (dt != null) {
            DeviceInfoExt di = dt.devInfoExt;
            boolean isPlaying = isPlaying(items.get(position));
            if (isPlaying) {
                // toggle play/pause on the device for the item that is already current
                String status = di.getDlnaPlayStatus();
                if (status.equals("STOPPED")) {
                    status = "PLAYING";
                    WAApplication.instance.getPlayer().play();
                } else if (status.equals("PLAYING")) {
                    status = "PAUSED_PLAYBACK";
                    WAApplication.instance.getPlayer().pause();
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    status = "PLAYING";
                    WAApplication.instance.getPlayer().play();
                }
                di.setDlnaPlayStatusByLocal(status);
                if (playCallback != null) playCallback.onSuccess(null);
            } else {
                startPlaying(position);
            }
        }
    }

    /**
     * Same rule as the list adapter, except that stations match only when the device title
     * contains the item title, not the stream title; a station's title must be non-null here.
     */
    private boolean isPlaying(RadioItem item) {
        boolean ret = false;
        DeviceItem dt = WAApplication.instance.selectedDevice;
        if (dt != null) {
            DeviceInfoExt di = dt.devInfoExt;
            if (item.dataType.equals(RadioCategory.TYPE_PODCAST)) {
                if (di.albumInfo.title.equalsIgnoreCase(item.title)
                        && di.albumInfo.playUri.equalsIgnoreCase(item.playUri)
                        && di.getDlnaPlayStatus().equals("PLAYING")) {
                    ret = true;
                }
            } else if (item.dataType.equals(RadioCategory.TYPE_STATION)) {
                if (di.albumInfo.title.toLowerCase().contains(item.title.toLowerCase())) {
                    if (di.getDlnaPlayStatus().equals("PLAYING")) {
                        ret = true;
                    }
                }
            } else {
                if (di.albumInfo.title.equalsIgnoreCase(item.title)
                        && di.albumInfo.playUri.equalsIgnoreCase(item.playUri)
                        && di.getDlnaPlayStatus().equals("PLAYING")) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Always calls showCtMenu(true), so activity must be a MusicContentPagersActivity. With bShow,
     * the loading overlay is shown and a posted task hides it 3000 ms later, whether or not
     * playback has started.
     */
    private void showLoading(boolean bShow) {
        ((MusicContentPagersActivity) activity).showCtMenu(true);
        if (bShow) {
            WAApplication.instance.showLoading(activity, true, SkinHelper.lookupString("radionet_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(activity, false, null);
                }
            }, 3000);
        }
    }

    private void startPlaying(int position) {
        List<AlbumInfo> vList = new ArrayList<>();

        // An empty or null list ends here without queueing anything.
        if (items == null || items.size() <= 0) return;

        boolean isPlaying = isPlaying(items.get(position));
        if (isPlaying) {
            showLoading(false);
        } else {
            RadioNetApi api = new RadioNetApi();
            AlbumInfo aInfo = items.get(position);
            // The play report's callbacks ignore both the result and any error.
            api.reportPlay(activity, aInfo, new RadioNetApi.RadioNetCallback() {
                @Override
                public void onResult(String html, int totalPage, List<RadioItem> items) {
                }

                @Override
                public void onResultPaged(String html, int index, int totalPage, List<RadioItem> items) {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
            DeviceItem dt = WAApplication.instance.selectedDevice;
            if (dt != null) {
                AlbumInfo info = items.get(position);
                // Resets the device's per-stream tracking for the new item; radiodePlayingInfo
                // joins title and play URL with a dash, e.g. Jazz and u give Jazz-u.
                dt.radiodeStartToPlay_PlaylogSent = false;
                dt.radiodePlayingInfo = info.title + "-" + info.playUri;
                dt.reconnect = 0;
                dt.streamid = info.id;
                dt.streamTitle = info.title;
                dt.streamPlayUri = info.playUri;
                dt.Radiode_Latest_Stream_PushTime = System.currentTimeMillis();
                dt.Radiode_Played = false;
            }
            String streamId = "";
            int i, size;
            size = items.size();
            // Every item is converted, and vList is indexed with position below; that index
            // matches items only while no item before position converts to null.
            for (i = 0; i < size; i++) {
                AlbumInfo vAlbum = RadioItem.covert2AlbumInfo(items.get(i));
                if (vAlbum != null) {
                    vList.add(vAlbum);
                }
            }

            RadioItem item = items.get(position);
            if (item instanceof RadioItem) {
                streamId = item.uuid;
            } else {
                streamId = "" + item.song_id;
            }
            // contains is used, so any dataType string that includes the station or episode type
            // takes that branch. A station is queued with its title as artist and its stream title
            // as title.
            if (item.dataType.contains(RadioCategory.TYPE_STATION)) {
                SourceItemBase sItem = new SourceItemBase();
                sItem.Name = item.streamTitle;
                vList.get(position).artist = item.title;
                vList.get(position).title = item.streamTitle;
                sItem.Source = "RadioNet";
                sItem.SearchUrl = item.playUri;
                sItem.isRadio = true;
                PlayQueueHelper.replaceQueueFromIndex(sItem, vList, position, playCallback);
            } else if (item.dataType.contains(RadioCategory.TYPE_EPISODE)) {
                SourceItemBase sItem = new SourceItemBase();
                sItem.Name = item.streamTitle;
                // Episodes keep their own title and use the stream title as artist.
                vList.get(position).artist = item.streamTitle;
                sItem.Source = "RadioNet";
                sItem.SearchUrl = item.playUri;
                sItem.isRadio = true;
                PlayQueueHelper.replaceQueueFromIndex(sItem, vList, position, playCallback);
            } else {
                SourceItemBase sItem = new SourceItemBase();
                sItem.Name = item.title;
                sItem.Source = "RadioNet";
                sItem.SearchUrl = item.playUri;
                sItem.isRadio = true;
                PlayQueueHelper.replaceQueueFromIndex(sItem, vList, position, playCallback);
            }
            showLoading(true);

        }
    }
}
