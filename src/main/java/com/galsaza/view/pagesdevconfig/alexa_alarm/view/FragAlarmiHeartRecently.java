/*
 * Shows the iHeartRadio stations recently played on the temporary device and, on a tap, presets
 * the chosen station on that device as source slot 6. initView requests the recent list, and
 * RecentlyPlayedCallback stores it in items, fills blank fields from local caches and marks the
 * row whose name appears in the current preset name. For a non-cached list it also starts per-row
 * lookups, whose callbacks patch the matching rows by id and hand the list back to the adapter. A
 * successful preset records the station name and posts message 1, and the handler then moves the
 * row indicator with updateHighlight. The items list and the two position fields are shared by all
 * of these paths.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.RecentItem;
import com.galsaza.service.DlnaService;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmIHeartRecentlyAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.TimeFormatter;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * iheartradio 最近播放
 */
public class FragAlarmiHeartRecently extends FragAlexaAlarmBase {

    EmptyRecyclerView recyclerView;
    AlarmIHeartRecentlyAdapter adapter;
    /**
     * Replaced by each non-empty loaded list and set to null when an empty or null list arrives;
     * each row is patched in place by the cache and lookup steps.
     */
    List<RecentItem> items = new ArrayList<RecentItem>();
    LiveInfoCallback liveInfoCallback;

    /**
     * Row that currently shows the playing indicator, or -1 if none; refreshPlayingState and
     * updateHighlight keep it in step with the highlighted flags.
     */
    private int highlightPosition = -1;
    /**
     * Row to move the indicator to once a preset succeeds; set by a row click and reset to -1 by
     * refreshPlayingState.
     */
    private int targetPosition = -1;

    /**
     * Created with no looper argument, so it runs on the thread that builds the fragment; the
     * preset success callback posts here so updateHighlight touches views on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                updateHighlight();
            }
        }
    };

    /**
     * At most one confirm dialog is kept; showExplicitDialog dismisses a showing one before making
     * the next.
     */
    ConfirmDialog dialog = null;

    /**
     * Each lookup callback is made once on first need and reused for every later request of its
     * kind, since results are matched back to rows by id rather than by callback instance.
     */
    RecentlyPlayedCallback recentlyPlayedCallback = null;
    CrDescriptionCallback crDescriptionCallback = null;
    CtDescriptionCallback ctDescriptionCallback = null;

    /**
     * When the page becomes visible again, the highlight is worked out afresh from the last preset
     * name and every row is redrawn; the adapter is null before initView or when there is no
     * temporary device.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshPlayingState();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once and then reused, so the recent list is
        // requested once per fragment, not on every view rebuild.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_iheart_recently, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending highlight messages, so a preset that succeeds while paused does not move
        // the indicator; refreshPlayingState on the next visible call recomputes it from the saved
        // name.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void initView() {
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);

        // Without a temp device, the adapter stays null and no request is sent. bindSlots then
        // skips setting the click listener.
        if (WAApplication.instance.tempDevice != null) {
            selectedUUID = WAApplication.instance.tempDevice.uuid;

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);

            adapter = new AlarmIHeartRecentlyAdapter(getActivity());
            recyclerView.setAdapter(adapter);

            if (recentlyPlayedCallback == null) {
                recentlyPlayedCallback = new RecentlyPlayedCallback();
            }
            // The list comes back through RecentlyPlayedCallback.onLoaded, possibly first from a
            // cache, as its isCached flag shows.
            IHeartRadioApi.getRecentStations(selectedUUID, true, recentlyPlayedCallback);
        }
    }

    @Override
    public void bindSlots() {
        if (adapter == null)
            return;
        // The clicked position is saved before presetting so that updateHighlight, run only after
        // a successful preset, knows which row to move to.
        adapter.setOnItemClickListener(new AlarmIHeartRecentlyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                targetPosition = position;
                RecentItem item = items.get(position);
                playItem(item);
            }
        });
    }

    @Override
    public void initUtils() {

    }

    /**
     * Moves the playing indicator to targetPosition. If nothing is highlighted yet, the row is
     * marked. Otherwise the old row's indicator is hidden, or a rebind is requested when its
     * holder is off screen. The highlighted flags are then swapped in the data, and the new row's
     * indicator is shown if that row is visible.
     */
    private void updateHighlight() {
        // Example: the indicator is on row 2 and row 5 is tapped; row 2 is hidden or rebound and
        // its flag cleared, highlightPosition becomes 5, and row 5 is flagged and shown if it is
        // on screen.
        if (targetPosition >= 0) {
            AlarmIHeartRecentlyAdapter.ViewHolder holder;
            if (highlightPosition >= 0) {
                holder = (AlarmIHeartRecentlyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(highlightPosition);
                if (holder != null)
                    holder.indicator.setVisibility(View.GONE);
                else
                    adapter.notifyItemChanged(highlightPosition);
                items.get(highlightPosition).highlighted = false;
            }
            highlightPosition = targetPosition;
            items.get(highlightPosition).highlighted = true;
            holder = (AlarmIHeartRecentlyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(highlightPosition);
            if (holder != null)
                holder.indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the user info has customRadio "0" and the kind lacks "LIVE" in any case, the explicit
     * content dialog is shown instead of playing. Otherwise the row is preset unless it is already
     * the current station. Kinds are tested by substring in the order LR, CR, CT, so a kind
     * matching none of them presets nothing.
     */
    private void playItem(RecentItem item) {
        NIHeartRadioGetUserInfoItem info = NIHeartRadioManager.getInstance().getCurrentUserInfo();
        if (info != null && info.customRadio.equals("0") && !item.kind.toUpperCase().contains("LIVE")) {
            showExplicitDialog(
                    WAApplication.instance.getString(R.string.explicit_content_restricted),
                    WAApplication.instance.getString(R.string.explicit_content_restricted_detaile),
                    WAApplication.instance.getString(R.string.cancel),
                    WAApplication.instance.getString(R.string.settings_item_002));
        } else {
            // CT rows skip the current station check. LR rows compare their liveId and CR rows
            // their stationId; any other kind compares an empty id.
            if (!item.kind.contains("CT")) {
                String id = "";
                if (item.kind.contains("LR")) {
                    id = item.liveId;
                } else if (item.kind.contains("CR")) {
                    id = item.stationId;
                }

                if (isCurrentStation(id))
                    return;
            }

            // Live stations use the live detail URL filled with liveId and isRadio false; for
            // example liveId "123" is put in place of the URL's format argument.
            if (item.kind.contains("LR")) {
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.Name = item.name;
                sourceItemBase.Source = "iHeartRadio";
                sourceItemBase.SearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.liveId);
                sourceItemBase.isRadio = false;
                sourceItemBase.Quality = "0";
                sourceItemBase.hasMedia = false;
                sourceItemBase.toneid = 6;
                presetStation(sourceItemBase);
            } else if (item.kind.contains("CR")) {
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.Name = item.name;
                sourceItemBase.Source = "iHeartRadio";
                sourceItemBase.SearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), item.stationId);
                sourceItemBase.isRadio = true;
                sourceItemBase.Quality = "0";
                sourceItemBase.hasMedia = false;
                sourceItemBase.toneid = 6;
                presetStation(sourceItemBase);
            } else if (item.kind.contains("CT")) {
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.Name = item.name;
                sourceItemBase.Source = "iHeartRadio";
                sourceItemBase.SearchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), item.stationId, "");
                sourceItemBase.isRadio = true;
                sourceItemBase.Quality = "0";
                sourceItemBase.hasMedia = false;
                sourceItemBase.toneid = 6;
                presetStation(sourceItemBase);
            }
        }
    }


    /**
     * True only when the temporary device exists, its current track source is iHeartRadio, its
     * album info is an IHeartRadioAlbumInfo, and that info's StationID equals id; every other case
     * returns false.
     */
    protected boolean isCurrentStation(String id) {
        boolean bRet = false;

        DeviceItem item = WAApplication.instance.tempDevice;
        if (item == null)
            return bRet;

        DeviceInfoExt viewInfo = item.devInfoExt;
        if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(viewInfo.getDlnaTrackSource())) {
            IHeartRadioAlbumInfo albumInfo = null;
            if (viewInfo.albumInfo instanceof IHeartRadioAlbumInfo) {
                albumInfo = (IHeartRadioAlbumInfo) viewInfo.albumInfo;
            }

            if (albumInfo != null
                    && albumInfo.StationID.equals(id)) {
                bRet = true;
            }
        }
        return bRet;
    }


    /**
     * The dialog is shown before its texts and listener are set. The left button only closes it;
     * the right button opens the explicit content page in the vfrag container and then closes it.
     */
    protected void showExplicitDialog(String title, String info, String left, String right) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessageText(info);
        dialog.setCancelText(left);
        dialog.setOptionText(right);
        dialog.setShowOption(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickCancel() {
                dialog.dismiss();
            }

            @Override
            public void clickOption() {
                NFragExplicitContent fragContent = new NFragExplicitContent();
                IHeartRadioBase.replaceFragment(getActivity(), R.id.vfrag, fragContent, true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the preset to the temporary device, with toneid turned into the slot string. On
     * success the name is saved in TimeFormatter.sourceItem, which refreshPlayingState matches
     * rows against, and message 1 moves the highlight. On failure only a toast and a log entry are
     * made and the highlight stays where it was.
     */
    private void presetStation(final SourceItemBase item) {
        DlnaService.presetSource(WAApplication.instance.tempDevice, "" + item.toneid, item, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object ret) {
                super.onSuccess(ret);
                TimeFormatter.sourceItem.Name = item.Name;
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);

                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Success"));
                AppLog.logger.log("MUZO-UI", "preset iheart recently success.");
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Fail"));
                AppLog.logger.log("MUZO-UI", "preset iheart recently failure: " + e.getMessage());
            }
        });
    }


    /**
     * Receives the recent station list.
     */
    class RecentlyPlayedCallback implements IHeartRadioApi.ItemsCallback<RecentItem> {

        @Override
        public void onLoaded(List<RecentItem> list, boolean isCached) {
            // A non-empty list is first filled from the caches and highlighted, then handed to the
            // adapter. Network lookups start only when the list is not from the cache, and their
            // results arrive later through the three lookup callbacks.
            if (list != null && list.size() != 0) {
                items = list;
                fillMissingInfo();

                refreshPlayingState();
                adapter.setItems(items);


                if (!isCached)
                    fetchMissingInfo();

                adapter.notifyDataSetChanged();
            } else {
                // An empty or null result leaves the adapter with no rows and items set to null.
                refreshPlayingState();
                adapter.setItems(null);
                items = null;
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Only logs and shows a load failure toast; items and the adapter keep whatever they
            // held.
            AppLog.logger.log("MUZO-UI", "获取iheart最近播放失败 : " + throwable.getMessage());
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("iheart_radio_loadfail"));
        }
    }

    /**
     * Fills blank fields from local caches only, with no network calls. LR rows take name and
     * sublabel by liveId. CR rows with an ARTIST or TRACK category, and no MOOD, take the artist
     * sublabel. CT rows take the podcast sublabel. A cached empty value is ignored, so the field
     * stays blank and fetchMissingInfo will request it.
     */
    private void fillMissingInfo() {
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                RecentItem item = items.get(i);

                if (item == null)
                    continue;

                if (item.kind.contains("LR")) {
                    if (StringUtils.isBlank(item.name)) {
                        String name = IHeartRadioApi.getCachedLiveStationName(item.liveId);
                        if (name != null && name.length() > 0) {
                            item.name = name;
                        }
                    }

                    if (StringUtils.isBlank(item.description)) {
                        String des = IHeartRadioApi.getCachedLiveStationSublabel(item.liveId);
                        if (des != null && des.length() > 0) {
                            item.description = des;
                        }
                    }

                    items.set(i, item);
                } else if (item.kind.contains("CR")) {
                    // MOOD is checked first, so a category holding both MOOD and ARTIST gets no
                    // sublabel.
                    if (!item.category.contains("MOOD")) {
                        if (item.category.contains("ARTIST") || item.category.contains("TRACK")) {
                            if (item.description == null || item.description.length() <= 0) {
                                String des = IHeartRadioApi.getCachedArtistSublabel(item.stationId);
                                if (!StringUtils.isBlank(des)) {
                                    item.description = des;
                                    items.set(i, item);
                                }
                            }
                        }
                    }
                } else if (item.kind.contains("CT")) {
                    if (item.description == null || item.description.length() <= 0) {
                        String des = IHeartRadioApi.getCachedPodcastSublabel(item.stationId);
                        if (!StringUtils.isBlank(des)) {
                            item.description = des;
                            items.set(i, item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same row rules as fillMissingInfo but sends one network request for each row whose
     * field is still blank, so two rows with the same id lead to two requests.
     */
    private void fetchMissingInfo() {
        if (items != null && items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                RecentItem item = items.get(i);

                if (item == null)
                    continue;

                if (item.kind.contains("LR")) {
                    if (StringUtils.isBlank(item.name)
                            || StringUtils.isBlank(item.description)) {
                        if (liveInfoCallback == null) {
                            liveInfoCallback = new LiveInfoCallback();
                        }
                        // One LR request fills both name and description through updateLiveInfo.
                        IHeartRadioApi.getLiveStation(item.liveId, false, liveInfoCallback);
                    }
                } else if (item.kind.contains("CR")) {
                    if (!item.category.contains("MOOD") && (item.category.contains("ARTIST") || item.category.contains("TRACK"))) {
                        if (StringUtils.isBlank(item.description)) {
                            if (crDescriptionCallback == null) {
                                crDescriptionCallback = new CrDescriptionCallback();
                            }
                            IHeartRadioApi.getArtistSublabel(item.stationId, false, crDescriptionCallback);
                        }
                    }
                } else if (item.kind.contains("CT")) {
                    if (StringUtils.isBlank(item.description)) {
                        if (ctDescriptionCallback == null) {
                            ctDescriptionCallback = new CtDescriptionCallback();
                        }
                        IHeartRadioApi.getPodcastSublabel(item.stationId, false, ctDescriptionCallback);
                    }
                }
            }
        }
    }

    /**
     * Sets the description on every row whose category holds ARTIST or TRACK and whose stationId
     * equals id, whatever its kind, so duplicate rows are all updated. A blank description is
     * ignored. The highlight is then recomputed and the list handed to the adapter again.
     */
    private void updateDescriptionById(String id, String description) {
        if (items != null && items.size() != 0 && !StringUtils.isBlank(description)) {
            for (int i = 0; i < items.size(); i++) {
                RecentItem item = items.get(i);

                if ((item.category.contains("ARTIST")
                        || item.category.contains("TRACK"))
                        && item.stationId.equals(id)) {
                    item.description = description;
                    items.set(i, item);
                }
            }

            refreshPlayingState();
            adapter.setItems(items);
        }
    }

    /**
     * Overwrites name and description of every LR row with this liveId from the map's "name" and
     * "description" keys; a key missing from the map sets that field to null. An empty or null map
     * changes nothing.
     */
    private void updateLiveInfo(String id, Map<String, String> map) {
        if (items != null && items.size() != 0 && map != null && map.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                RecentItem item = items.get(i);

                if (item.kind.contains("LR") && item.liveId.equals(id)) {
                    String name = map.get("name");
                    String description = map.get("description");
                    item.name = name;
                    item.description = description;
                    items.set(i, item);
                }
            }

            refreshPlayingState();
            adapter.setItems(items);
        }
    }

    /**
     * Sets the sublabel on every CT row with this stationId. A blank description is ignored, and
     * otherwise the highlight is recomputed and the list handed to the adapter again.
     */
    private void updateCtDescription(String id, String description) {
        if (items != null && items.size() != 0 && !StringUtils.isBlank(description)) {
            for (int i = 0; i < items.size(); i++) {
                RecentItem item = items.get(i);

                if (item.kind.contains("CT") && item.stationId.equals(id)) {
                    item.description = description;
                    items.set(i, item);
                }
            }

            refreshPlayingState();
            adapter.setItems(items);
        }
    }

    /**
     * Resets both positions, then scans for the first row with a non-blank category whose name is
     * contained in the formatted last preset name. For example, a preset name "Rock Hits Radio"
     * matches a row named "Rock Hits". The scan stops at that match, so flags are cleared only on
     * rows checked before it, and with no match both positions stay -1.
     */
    private void refreshPlayingState() {
        targetPosition = -1;
        highlightPosition = -1;
        if (items != null && items.size() > 0) {
            for (int i = 0, len = items.size(); i < len; i++) {
                RecentItem item = items.get(i);
                if (!StringUtils.isBlank(item.category)) {
                    item.highlighted = false;
                    String name = PresetDialog.formatName(TimeFormatter.sourceItem.Name);
                    if (name.contains(item.name)) {
                        item.highlighted = true;
                        targetPosition = i;
                        highlightPosition = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Routes an artist sublabel to the rows with that station id; errors are ignored and the row
     * keeps its blank description.
     */
    class CrDescriptionCallback implements IHeartRadioApi.ResultCallback<String> {

        @Override
        public void onResult(String id, String s, boolean hasMore) {
            updateDescriptionById(id, s);
        }

        @Override
        public void onError(Throwable throwable, String id) {

        }
    }

    /**
     * Routes live station name and sublabel to the rows with that live id; errors are ignored.
     */
    class LiveInfoCallback implements IHeartRadioApi.ResultCallback<Map<String, String>> {

        @Override
        public void onResult(String id, Map<String, String> map, boolean isCached) {
            updateLiveInfo(id, map);
        }

        @Override
        public void onError(Throwable throwable, String id) {

        }
    }

    /**
     * Routes a podcast sublabel to the CT rows with that station id; errors are ignored.
     */
    class CtDescriptionCallback implements IHeartRadioApi.ResultCallback<String> {

        @Override
        public void onResult(String id, String s, boolean hasMore) {
            updateCtDescription(id, s);
        }

        @Override
        public void onError(Throwable throwable, String id) {

        }
    }
}
