/*
 * Lists the current device's iHeartRadio favorite stations and saves a tapped one as a preset on
 * that device, marking the row whose name matches the stored preset name. initView requests
 * favorites for the uuid of WAApplication.instance.tempDevice. FavoritesLoadCallback stores the
 * list in items, fills blank names and descriptions from IHeartRadioApi's cached lookups, marks
 * the playing row and, for a response that did not come from cache, asks the network for the
 * details still missing. Each detail callback patches the matching items and hands the list back
 * to the adapter. A tap sets selectedIndex and builds a SourceItemBase for savePreset; on success
 * the name is stored in TimeFormatter.sourceItem and a what=1 message on refreshHandler moves the
 * selection indicator.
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
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.DlnaService;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmFavoritesAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.parser.TimeFormatter;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragAlarmiHeartFavorites extends FragAlexaAlarmBase {
    EmptyRecyclerView recyclerView;
    AlarmFavoritesAdapter adapter;
    Handler refreshHandler;
    /**
     * Backing list for the adapter. FavoritesLoadCallback replaces it as a whole and sets it to
     * null when an empty list arrives, so the helpers below check for null before using it.
     */
    private List<FavoriteItem> items;
    /**
     * Row that currently shows the indicator, or -1 for none. refreshSelection clears this row
     * before moving the indicator to selectedIndex.
     */
    private int lastSelectedIndex;
    /**
     * Row picked by a tap or found by findPlayingItem, or -1 for none; refreshSelection does
     * nothing while it is -1.
     */
    private int selectedIndex;
    ConfirmDialog dialog;
    FavoritesLoadCallback deviceLoadCallback;
    CustomInfoCallback customInfoCallback;
    ArtistInfoCallback artistInfoCallback;
    StationInfoCallback stationInfoCallback;

    public FragAlarmiHeartFavorites() {
        super();
        items = new ArrayList<>();
        lastSelectedIndex = -1;
        selectedIndex = -1;
        // Handler bound to the looper of the thread that constructs the fragment. savePreset's
        // success callback posts what=1 here to run refreshSelection, and onPause removes any
        // message still pending.
        refreshHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    refreshSelection();
                }
            }
        };
        dialog = null;
        deviceLoadCallback = null;
        customInfoCallback = null;
        artistInfoCallback = null;
        stationInfoCallback = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the matching row is recomputed from
        // TimeFormatter.sourceItem.Name, so the indicator follows any preset saved since the list
        // was loaded.
        if (isVisibleToUser) {
            findPlayingItem();
            // The adapter is null until initView has run on first view creation.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /************************************************************
     * Override methods
     ***********************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept when the view is recreated, so inflation, listener binding and the
        // favorites request happen only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_iheart_favorites, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            // Passing null removes every pending message, so no selection refresh runs after the
            // page pauses.
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    /************************************************************
     * Custom methods defined in base interface
     ***********************************************************/
    @Override
    public void initView() {
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        adapter = new AlarmFavoritesAdapter(getActivity());
        recyclerView.setAdapter(adapter);


        // Without a current device nothing is requested and the list stays empty.
        if (WAApplication.instance.tempDevice != null) {
            selectedUUID = WAApplication.instance.tempDevice.uuid;
            if (deviceLoadCallback == null) {
                deviceLoadCallback = new FavoritesLoadCallback();
            }
            // The response goes to FavoritesLoadCallback, which is created once and reused for
            // later loads.
            IHeartRadioApi.getFavoriteStations(selectedUUID, 999, 0, true, deviceLoadCallback);
        }
    }

    @Override
    public void bindSlots() {
        adapter.setOnItemClickListener(new AlarmFavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // selectedIndex is set before saving so that refreshSelection, run after a
                // successful save, knows which row to mark. position indexes items, so items must
                // be the same list the adapter shows.
                selectedIndex = position;
                FavoriteItem item = items.get(position);
                presetItem(item);
            }
        });
    }

    /**
     * Blocks non-live favorites when the user's custom radio setting is "0", skips the favorite
     * when it is already playing, and otherwise builds a SourceItemBase for its station type and
     * saves it as a preset.
     */
    private void presetItem(FavoriteItem sq) {
        NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getCurrentUserInfo();
        // With customRadio "0", any favorite whose type does not contain LIVE is refused, and a
        // dialog offers to open the explicit-content page instead.
        if (userInfo != null && userInfo.customRadio.equals("0")) {
            if (!sq.stationType.toUpperCase().contains("LIVE")) {
                showExplicitDialog(WAApplication.instance.getString(R.string.explicit_content_restricted),
                        WAApplication.instance.getString(R.string.explicit_content_restricted_detaile),
                        WAApplication.instance.getString(R.string.cancel),
                        WAApplication.instance.getString(R.string.settings_item_002));
                return;
            }
        }

        // The id compared with the playing album depends on type: LR uses stationId, and CR uses
        // the artist, track or mood id chosen by seedType. CT and other types keep the empty
        // string.
        String stationId = "";
        if (sq.stationType.contains("LR")) {
            stationId = sq.stationId;
        } else if (sq.stationType.contains("CR")) {
            if (sq.seedType.toUpperCase().contains("ARTIST")) {
                stationId = sq.artistId;
            } else if (sq.seedType.toUpperCase().contains("TRACK")) {
                stationId = sq.trackId;
            } else if (sq.seedType.toUpperCase().contains("MOOD")) {
                stationId = sq.moodId;
            }
        }
        // Saving the station that is already playing is skipped without a toast.
        if (isCurrentStation(stationId)) {
            return;
        }

        // Only types containing LR, CR or CT produce a preset; for any other type nothing is
        // saved.
        if (sq.stationType.contains("LR")) {
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = sq.name;
            sourceItem.Source = "iHeartRadio";
            // The live-station URL template is filled with stationId, and this is the only branch
            // that sets isRadio to false.
            sourceItem.SearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), sq.stationId);
            sourceItem.isRadio = false;
            sourceItem.Quality = "0";
            sourceItem.hasMedia = false;
            // toneid is also turned into the slot string that savePreset passes to
            // DlnaService.setPreset.
            sourceItem.toneid = 6;
            savePreset(sourceItem);
        } else if (sq.stationType.contains("CR")) {
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = sq.name;
            sourceItem.Source = "iHeartRadio";
            // The custom-station URL always takes artistId, whatever seedType is.
            sourceItem.SearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), sq.artistId);
            sourceItem.isRadio = true;
            sourceItem.Quality = "0";
            sourceItem.hasMedia = false;
            sourceItem.toneid = 6;
            savePreset(sourceItem);
        } else if (sq.stationType.contains("CT")) {
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = sq.name;
            sourceItem.Source = "iHeartRadio";
            // The show URL template gets showId and an empty second argument.
            sourceItem.SearchUrl = String.format(IHeartApiUrls.getCreateShowStationUrl(), sq.showId, "");
            sourceItem.isRadio = true;
            sourceItem.Quality = "0";
            sourceItem.hasMedia = false;
            sourceItem.toneid = 6;
            savePreset(sourceItem);
        }
    }

    /**
     * Returns true only when the current device's track source is iHeartRadio and its album info
     * is an IHeartRadioAlbumInfo whose StationID equals stationId. No device, another source or
     * another album type all return false.
     */
    protected boolean isCurrentStation(String stationId) {
        DeviceItem powerMaster = WAApplication.instance.tempDevice;
        if (powerMaster == null) {
            return false;
        } else {
            final DeviceInfoExt dixt = powerMaster.devInfoExt;
            // 判断上次播放的是否是IHEART的电台
            boolean isLast = org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(dixt.getDlnaTrackSource());
            if (isLast) {
                IHeartRadioAlbumInfo album = null;
                if (dixt.albumInfo instanceof IHeartRadioAlbumInfo) {
                    album = (IHeartRadioAlbumInfo) dixt.albumInfo;
                }

                if (album == null) {
                    return false;
                }

                return album.StationID.equals(stationId);
            }
            return false;
        }
    }

    /**
     * Sends the preset to the current device, using toneid as the slot. On success the saved name
     * is recorded and the indicator refresh is posted to refreshHandler rather than done inside
     * the callback; on failure only a toast and a log line are produced.
     */
    private void savePreset(final SourceItemBase sourceItem) {
        DlnaService.setPreset(WAApplication.instance.tempDevice, sourceItem.toneid + "", sourceItem, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // findPlayingItem compares favorites against this shared name, so later loads and
                // visits show this row as selected.
                TimeFormatter.sourceItem.Name = sourceItem.Name;
                Message msg = Message.obtain();
                msg.what = 1;
                refreshHandler.sendMessage(msg);
                AppLog.AppLogger.log("MUZO-UI", "preset iheart favorites success.");
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Success"));
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Fail"));
                AppLog.AppLogger.log("MUZO-UI", "preset iheart favorites failure: " + exception.getMessage());
            }
        });
    }

    protected void showExplicitDialog(String title, String message, String cancel, String option) {
        // A dialog that is still showing is dismissed first, so only one is on screen at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        // The texts are set after show(). Tapping outside does not close the dialog, so the user
        // has to press one of its buttons.
        dialog.show();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelText(cancel);
        dialog.setOptionText(option);
        dialog.setTwoButtons(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void clickOption() {
                // The option button opens the explicit-content page in the vfrag container and
                // then closes the dialog.
                NFragExplicitContent frag = new NFragExplicitContent();
                IHeartRadioBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                dialog.dismiss();
            }

            @Override
            public void clickCancel() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void initUtils() {

    }

    /**
     * Moves the indicator from lastSelectedIndex to selectedIndex. A visible row is updated in
     * place. A row that is off screen falls back to notifyItemChanged. On the first selection,
     * lastSelectedIndex is recorded and that row is marked.
     */
    private void refreshSelection() {
        if (selectedIndex < 0) {
            return;
        }

        AlarmFavoritesAdapter.ItemHolder itemHolder;
        if (lastSelectedIndex >= 0) {
            itemHolder = (AlarmFavoritesAdapter.ItemHolder) recyclerView.findViewHolderForLayoutPosition(lastSelectedIndex);
            if (itemHolder != null) {
                itemHolder.indicator.setVisibility(View.GONE);
            } else {
                adapter.notifyItemChanged(lastSelectedIndex);
            }
            // The model flag is cleared as well, so an off-screen row that is rebound later is
            // drawn unselected.
            items.get(lastSelectedIndex).selected = false;
        }

        lastSelectedIndex = selectedIndex;
        // The new row's flag is set before any notifyItemChanged, so the rebind reads it as
        // selected.
        items.get(lastSelectedIndex).selected = true;
        itemHolder = (AlarmFavoritesAdapter.ItemHolder) recyclerView.findViewHolderForLayoutPosition(lastSelectedIndex);
        if (itemHolder != null) {
            itemHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyItemChanged(lastSelectedIndex);
        }
    }

    /**
     * Starts network lookups for favorites that still lack text after the cache fill: live
     * stations missing a name or description, and artist or track custom stations and shows
     * missing a description. Mood stations are never looked up. One callback object per kind is
     * shared by all requests, and each reply is matched back to items by id.
     */
    private void fetchMissingInfo() {
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FavoriteItem sq = items.get(i);
            if (sq == null) {
                continue;
            }
            if (sq.stationType.contains("LR")) {
                if (StringUtils.isBlank(sq.name) || StringUtils.isBlank(sq.description)) {
                    if (stationInfoCallback == null) {
                        stationInfoCallback = new StationInfoCallback();
                    }
                    // Each live station that matches sends its own request, so two favorites with
                    // one stationId send two requests.
                    IHeartRadioApi.getLiveStation(sq.stationId, false, stationInfoCallback);
                }
            } else if (sq.stationType.contains("CR")) {
                if (!sq.seedType.contains("MOOD")) {
                    if (sq.seedType.contains("ARTIST") || sq.seedType.contains("TRACK")) {
                        if (StringUtils.isBlank(sq.description)) {
                            if (artistInfoCallback == null) {
                                artistInfoCallback = new ArtistInfoCallback();
                            }
                            IHeartRadioApi.getArtistSublabel(sq.artistId, false, artistInfoCallback);
                        }
                    }
                }
            } else if (sq.stationType.contains("CT")) {
                if (StringUtils.isBlank(sq.description)) {
                    if (customInfoCallback == null) {
                        customInfoCallback = new CustomInfoCallback();
                    }
                    IHeartRadioApi.getPodcastSublabel(sq.showId, false, customInfoCallback);
                }
            }
        }
    }

    /**
     * Copies a fetched podcast description onto every CT favorite with that showId, then
     * recomputes the playing row and gives the list to the adapter. Blank content changes nothing.
     */
    private void applyCustomDescription(String customId, String content) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (StringUtils.isBlank(content)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FavoriteItem sq = items.get(i);
            if (sq.stationType.contains("CT")) {
                if (sq.showId.equals(customId)) {
                    sq.description = content;
                    items.set(i, sq);
                }
            }
        }
        // findPlayingItem resets both indexes and marks the matching row again before the adapter
        // redraws.
        findPlayingItem();
        adapter.setItems(items);
    }

    /**
     * Works like the podcast case, but is keyed by artistId and applies to any favorite whose
     * seedType contains ARTIST or TRACK, whatever its stationType.
     */
    private void applyArtistDescription(String artistId, String content) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (StringUtils.isBlank(content)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FavoriteItem sq = items.get(i);
            if (sq.seedType.contains("ARTIST") || sq.seedType.contains("TRACK")) {
                if (sq.artistId.equals(artistId)) {
                    sq.description = content;
                    items.set(i, sq);
                }
            }
        }
        findPlayingItem();
        adapter.setItems(items);
    }

    /**
     * Replaces the name and description of every LR favorite with this stationId using the "name"
     * and "description" entries of data. A key missing from the map sets that field to null.
     */
    private void applyStationInfo(String stationId, Map<String, String> data) {
        if (items == null || items.size() == 0) {
            return;
        }

        if (data == null || data.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FavoriteItem sq = items.get(i);
            if (sq.stationType.contains("LR")) {
                if (sq.stationId.equals(stationId)) {
                    String stationName = data.get("name");
                    String stationSubLabel = data.get("description");
                    sq.name = stationName;
                    sq.description = stationSubLabel;
                    items.set(i, sq);
                }
            }
        }
        findPlayingItem();
        adapter.setItems(items);
    }

    /**
     * Fills blanks synchronously from IHeartRadioApi's cached lookups before the first draw, using
     * the same type rules as fetchMissingInfo. Values that are already set are kept, and empty
     * cache results are ignored.
     */
    private void fillMissingInfo() {
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FavoriteItem sq = items.get(i);
            if (sq == null) {
                continue;
            }
            if (sq.stationType.contains("LR")) {
                if (StringUtils.isBlank(sq.name)) {
                    String stationName = IHeartRadioApi.getCachedLiveStationName(sq.stationId);
                    if (stationName != null && stationName.length() > 0) {
                        sq.name = stationName;
                    }
                }
                if (StringUtils.isBlank(sq.description)) {
                    String stationSublabel = IHeartRadioApi.getCachedLiveStationSublabel(sq.stationId);
                    if (stationSublabel != null && stationSublabel.length() > 0) {
                        sq.description = stationSublabel;
                    }
                }
                items.set(i, sq);
            } else if (sq.stationType.contains("CR")) {
                if (!sq.seedType.contains("MOOD")) {
                    if (sq.seedType.contains("ARTIST") || sq.seedType.contains("TRACK")) {
                        if (sq.description == null || sq.description.length() <= 0) {
                            String artistName = IHeartRadioApi.getCachedArtistSublabel(sq.artistId);
                            if (!StringUtils.isBlank(artistName)) {
                                sq.description = artistName;
                                items.set(i, sq);
                            }
                        }
                    }
                }
            } else if (sq.stationType.contains("CT")) {
                if (sq.description == null || sq.description.length() <= 0) {
                    String customName = IHeartRadioApi.getCachedPodcastSublabel(sq.showId);
                    if (!StringUtils.isBlank(customName)) {
                        sq.description = customName;
                        items.set(i, sq);
                    }
                }
            }
        }
    }

    /**
     * Marks the first favorite whose name appears inside the resolved preset name and points both
     * indexes at it; with no match both stay -1. Rows with a blank name are skipped and keep their
     * old selected flag, and rows after the match are not cleared.
     */
    private void findPlayingItem() {
        selectedIndex = -1;
        lastSelectedIndex = -1;
        if (items != null && items.size() > 0) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                FavoriteItem aq = items.get(i);
                if (StringUtils.isBlank(aq.name)) {
                    continue;
                }
                aq.selected = false;
                String stationName = PresetDialog.resolveName(TimeFormatter.sourceItem.Name);
                // The test is containment, not equality: for example, a favorite named "Rock"
                // matches a preset named "Classic Rock Radio", and an earlier row wins over a
                // later exact match.
                if (stationName.contains(aq.name)) {
                    aq.selected = true;
                    selectedIndex = i;
                    lastSelectedIndex = i;
                    break;
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Handles the favorites response. Loading is hidden first in both success and error. A null or
     * empty list clears the adapter and leaves items null.
     */
    class FavoritesLoadCallback implements IHeartRadioApi.ItemsCallback<FavoriteItem> {
        @Override
        public void onLoaded(List<FavoriteItem> list, boolean fromCache) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (list == null || list.size() == 0) {
                findPlayingItem();
                adapter.setItems((List<FavoriteItem>) null);
                // While items is null, the fill, fetch, apply and select helpers return early,
                // until a non-empty list arrives.
                items = null;
                return;
            }

            items = list;
            // The order matters: cached text is filled first so findPlayingItem can match names
            // the response left blank, and the adapter has the list before network lookups whose
            // replies call setItems again.
            fillMissingInfo();
            findPlayingItem();
            adapter.setItems(items);
            // A cached response does not start network lookups.
            if (!fromCache) {
                fetchMissingInfo();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable throwable) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("iheart_radio_loadfail"));
        }
    }

    /**
     * Routes podcast description replies to applyCustomDescription. Errors are ignored and the
     * item keeps its current text.
     */
    class CustomInfoCallback implements IHeartRadioApi.ResultCallback<String> {
        @Override
        public void onResult(String customId, String content, boolean fromCache) {
            applyCustomDescription(customId, content);
        }

        @Override
        public void onError(Throwable throwable, String customId) {

        }
    }

    /**
     * Routes artist description replies to applyArtistDescription. Errors leave the items
     * unchanged.
     */
    class ArtistInfoCallback implements IHeartRadioApi.ResultCallback<String> {
        @Override
        public void onResult(String artistId, String content, boolean fromCache) {
            applyArtistDescription(artistId, content);
        }

        @Override
        public void onError(Throwable throwable, String artistId) {

        }
    }

    /**
     * Routes live-station replies, given as a map holding name and description, to
     * applyStationInfo. Errors leave the items unchanged.
     */
    class StationInfoCallback implements IHeartRadioApi.ResultCallback<Map<String, String>> {
        @Override
        public void onResult(String stationId, Map<String, String> data, boolean fromCache) {
            applyStationInfo(stationId, data);
        }

        @Override
        public void onError(Throwable throwable, String stationId) {

        }
    }
}
