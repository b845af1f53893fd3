/*
 * Shows the iHeartRadio "for you" list in a pull-to-refresh grid and turns taps into playback,
 * alarm selection or an options dialog. When the activity is created, the list is requested
 * through IHeartRadioApi. ForYouListCallback stores the reply in forYouItems, fills blank
 * subtitles from cached artist labels, hands the list to the adapter, then requests the remaining
 * labels, which ArtistNameCallback writes back by id. A grid tap goes to onItemSelected, while the
 * adapter's click listener opens the options dialog, whose favorite and unfavorite actions add or
 * remove the selected item. Much shared state lives in IHeartRadioBase: cview, gridView, handler,
 * selectedUUID, bAlarmMode and dlgSongOptions.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.adapter.list.BaseRadioAdapter;
import com.galsaza.adapter.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.ContentItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioForYou extends IHeartRadioBase {

    /**
     * Starts as an empty list, so checks made before loading see size zero. Each successful load
     * replaces it with the delivered list, and arriving artist names edit it in place.
     */
    private List<ContentItem> forYouItems = new ArrayList<ContentItem>();
    /**
     * Created in initView; every later list change reaches the grid through its setItems.
     */
    private RadioItemAdapter adapter = null;
    /**
     * Anchor view passed to showDlg whenever the options dialog opens.
     */
    private RelativeLayout container = null;
    /**
     * These callbacks are created lazily on first use and then reused for every later request or
     * bind.
     */
    ItemClickCallback itemClickCallback = null;
    ForYouListCallback listCallback = null;
    ArtistNameCallback artistCallback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across calls, so inflating and wiring happen only the first time, and
        // later calls return the same view with its listeners intact. initView must run before
        // bindSlots, which uses the grid and adapter that initView creates.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void initView() {
        container = (RelativeLayout) cview.findViewById(R.id.container);

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        // The adapter hides its like button in alarm mode.
        adapter = new RadioItemAdapter(this);
        adapter.setHideLikeButton(bAlarmMode);
        gridView.setAdapter(adapter);
        // Horizontal padding and column spacing both use width_20, so the outer gaps match the
        // gaps between columns; vertical spacing is zero.
        gridView.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
    }

    @Override
    public void bindSlots() {
        // A tap on a grid cell plays or selects the item. The adapter's click listener, set below,
        // reports onItemClick2, which opens the options dialog instead.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onItemSelected(position);
            }
        });
        if (itemClickCallback == null) {
            itemClickCallback = new ItemClickCallback();
        }
        adapter.setClickListener(itemClickCallback);
    }

    /**
     * Decides which of two option entries to show, reading only the cached favorites and making no
     * network call. Index 0 is visible when the item is a favorite and index 1 otherwise. With no
     * cache, the item counts as not a favorite.
     */
    private void updateFavoriteState(ContentItem item) {
        boolean favorite = false;
        List<FavoriteItem> favorites = IHeartRadioApi.getCachedFavoriteStations(selectedUUID);
        if (favorites == null || favorites.size() == 0) {
            setOptionsVisible(false, new int[]{0});
            setOptionsVisible(true, new int[]{1});
            return;
        }
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteItem favoriteItem = favorites.get(i);
            // Live items match favorites whose stationType contains LR or DL, compared by id.
            // Artist items match favorites whose seedType contains ARTIST, compared by seedId.
            // Types are uppercased first, and the first match ends the loop. Example: type "live"
            // with id "42" matches a favorite with stationType "lr" and id "42".
            if (item.type.toUpperCase().contains("LIVE") && (favoriteItem.stationType.toUpperCase().contains("LR") || favoriteItem.stationType.toUpperCase().contains("DL"))) {
                if (item.id.equals(favoriteItem.id)) {
                    favorite = true;
                    break;
                }
            } else if (item.type.toUpperCase().contains("ARTIST") && favoriteItem.seedType.toUpperCase().contains("ARTIST")) {
                if (item.id.equals(favoriteItem.seedId)) {
                    favorite = true;
                    break;
                }
            }
        }
        setOptionsVisible(favorite, new int[]{0});
        setOptionsVisible(!favorite, new int[]{1});
    }

    private void loadSongOptions(final ContentItem item) {
        // Fetches the favorites from the API, then re-applies the option visibility from the
        // cache.
        IHeartRadioApi.getFavoriteStations(selectedUUID, 999, 0, false, new IHeartRadioApi.ItemsCallback<FavoriteItem>() {
            @Override
            public void onLoaded(List<FavoriteItem> data, boolean cached) {
                // Shows the dialog again only if none exists yet or it is still on screen, so a
                // late reply does not reopen a dialog the user has closed. Errors are ignored,
                // leaving the state that was set from the cache.
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateFavoriteState(item);
                    showDlg(container);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void initUtils() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the list only when nothing is held yet, so an activity recreated with a filled
        // list does not fetch it again.
        if (forYouItems == null || forYouItems.size() == 0) {
            configurePullToRefresh();
        }
    }

    private void configurePullToRefresh() {
        // The loading indicator stays up until ForYouListCallback hides it on success, on an empty
        // result or on an error.
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10000L);
        if (listCallback == null) {
            listCallback = new ForYouListCallback();
        }
        IHeartRadioApi.getForYou(selectedUUID, 0, 50, true, listCallback);
    }

    /**
     * Synchronous pass over items whose stationType contains CR and whose subtitle is null or
     * empty, copying in any cached sublabel. It runs before the first setItems, so cached names
     * appear immediately.
     */
    private void fillMissingArtistNames() {
        if (forYouItems == null || forYouItems.size() <= 0) {
            return;
        }
        for (int i = 0; i < forYouItems.size(); i++) {
            ContentItem item = forYouItems.get(i);
            if (!StringUtils.isBlank(item.stationType) && item.stationType.contains("CR") && (item.subtitle == null || item.subtitle.length() <= 0)) {
                String artistName = IHeartRadioApi.getCachedArtistSublabel(item.id);
                if (!StringUtils.isBlank(artistName)) {
                    item.subtitle = artistName;
                    forYouItems.set(i, item);
                }
            }
        }
    }

    /**
     * Asynchronous pass over the same kind of items that still lack a subtitle after
     * fillMissingArtistNames. All requests share one ArtistNameCallback, and each reply refreshes
     * the adapter separately.
     */
    private void fetchArtistNames() {
        if (forYouItems == null || forYouItems.size() <= 0) {
            return;
        }
        for (int i = 0; i < forYouItems.size(); i++) {
            ContentItem item = forYouItems.get(i);
            if (!StringUtils.isBlank(item.stationType) && item.stationType.contains("CR") && (item.subtitle == null || item.subtitle.length() <= 0)) {
                if (artistCallback == null) {
                    artistCallback = new ArtistNameCallback();
                }
                IHeartRadioApi.getArtistSublabel(item.id, false, artistCallback);
            }
        }
    }

    private void setArtistName(String stationId, String sublabel) {
        if (forYouItems == null || forYouItems.size() == 0) {
            return;
        }
        for (int i = 0; i < forYouItems.size(); i++) {
            ContentItem item = forYouItems.get(i);
            // Replies are matched by id, and only items whose type contains ARTIST take the label.
            // Every matching item is updated, and the adapter is refreshed even when nothing
            // matched.
            if (item.id.equals(stationId) && item.type.toUpperCase().contains("ARTIST")) {
                item.subtitle = sublabel;
                forYouItems.set(i, item);
            }
        }
        adapter.setItems(forYouItems);
    }

    /**
     * In alarm mode the item is converted and handed to the hosting activity instead of being
     * played. The cast requires the fragment to run inside AlarmMusicSelectActivity, and the title
     * comes from the converted presetName.
     */
    private void selectForAlarm(ContentItem item) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(item);
        ListItem listItem = new ListItem("iHeartRadio", albumInfo);
        listItem.setTitle(((IHeartRadioAlbumInfo) albumInfo).presetName);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) itemInfo.getFragmentActivity();
        activity.notifySelection(listItem);
    }

    private void onItemSelected(int index) {
        ContentItem item = forYouItems.get(index);
        if (bAlarmMode) {
            selectForAlarm(item);
            return;
        }
        playItem(item);
    }

    /**
     * Branch order matters. The customRadio check comes first, so when it equals "0" every
     * non-live item shows the explicit-content dialog and nothing plays. If isCurrentStation
     * accepts the id, only showLoadingTimed(false) runs. LINK is tested before ARTIST and LIVE, so
     * a type containing LINK opens the link even if it also contains ARTIST. Types that match no
     * branch do nothing.
     */
    private void playItem(final ContentItem item) {
        NIHeartRadioGetUserInfoItem userInfo = NIHeartRadioManager.getInstance().getCurrentUserInfo();
        if (userInfo != null && userInfo.customRadio.equals("0") && !item.type.toUpperCase().contains("LIVE")) {
            showExplicitContentDialog();
        } else if (isCurrentStation(item.id)) {
            showLoadingTimed(false);
        } else if (item.type.toUpperCase().contains("LINK")) {
            if (handler == null) {
                return;
            }
            // The link opens through handler, and only when some activity resolves the ACTION_VIEW
            // intent, so a device with no matching app does not throw ActivityNotFoundException.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(item.link);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
        } else if (item.type.toUpperCase().contains("ARTIST")) {
            // Create a new artist radio station and play tracks
            SourceItemBase source = new SourceItemBase();
            source.Name = item.title;
            source.Source = "iHeartRadio";
            // The station is described by a URL built from the create-artist-station template with
            // the item id. The queue is replaced with this source plus a single empty AlbumInfo at
            // index 0, with hasMedia false.
            source.SearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), item.id);
            source.isRadio = false;
            source.Quality = "0";
            source.hasMedia = false;
            PlayQueueHelper.replaceQueueFromIndex(source, Arrays.asList((AlbumInfo) new AlbumInfo()), 0);
            showLoadingTimed(true);
        } else if (item.type.toUpperCase().contains("LIVE")) {
            // Load the station details and queue up the real station source
            SourceItemBase source = new SourceItemBase();
            source.Name = item.title;
            source.Source = "iHeartRadio";
            // Same shape as the artist branch, but built from the live-station detail template and
            // marked isRadio true.
            source.SearchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.id);
            source.isRadio = true;
            source.Quality = "0";
            source.hasMedia = false;
            PlayQueueHelper.replaceQueueFromIndex(source, Arrays.asList((AlbumInfo) new AlbumInfo()), 0);
            showLoadingTimed(true);
        }
    }

    @Override
    public void optionFavorite() {
        if (!hasMoreDialog()) {
            return;
        }
        // onItemClick2 filled the dialog's albums from the same items, so selectedIndex lines up
        // with the grid position. Only IHeartRadioAlbumInfo entries carry the ForYouItem used
        // here. Without one, the loading indicator just shown is hidden again.
        AlbumInfo albumInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5000L);
        IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) albumInfo;
        if (info.ForYouItem != null) {
            addFavorite(info.ForYouItem);
        } else {
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    private void addFavorite(ContentItem item) {
        if (addFavoriteCallback == null) {
            addFavoriteCallback = new AddFavoriteCallback();
        }
        // Live items are added directly by id. Artists first need their radio station id, which
        // getRadioStationId delivers to StationInfoCallback.
        if (item.type.toUpperCase().contains("LIVE")) {
            IHeartRadioApi.addStationToFavorites(item.id, addFavoriteCallback);
        } else if (item.type.toUpperCase().contains("ARTIST")) {
            addArtistFavorite(item.id);
        }
    }

    private void addArtistFavorite(String artistId) {
        if (stationInfoCallback == null) {
            stationInfoCallback = new StationInfoCallback();
        }
        IHeartRadioApi.getRadioStationId(artistId, null, null, stationInfoCallback);
    }

    @Override
    public void optionUnfavorite() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo albumInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5000L);
        IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) albumInfo;
        if (info.ForYouItem != null) {
            ContentItem item = info.ForYouItem;
            // Live items are removed with type LR and their own id. Artists use type CR and the id
            // from findArtistStationId; these are the codes updateFavoriteState and
            // fillMissingArtistNames check for.
            if (item.type.toUpperCase().contains("LIVE")) {
                removeFavorite("LR", item.id);
            } else if (item.type.toUpperCase().contains("ARTIST")) {
                removeFavorite("CR", findArtistStationId(item.id));
            }
        } else {
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    private void removeFavorite(String type, String id) {
        if (removeFavoriteCallback == null) {
            removeFavoriteCallback = new RemoveFavoriteCallback();
        }
        IHeartRadioApi.removeStation(type, id, removeFavoriteCallback);
    }

    @Override
    public void update(Observable observable, Object obj) {
        super.update(observable, obj);
        if (obj instanceof MessageMenuObject) {
            if (((MessageMenuObject) obj).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // On a fragment-hide message the grid is redrawn through handler, and only if
                // initView has already created the adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected boolean useBlurBackground() {
        return false;
    }

    @Override
    protected int getBackgroundColor() {
        // Zero as an Android color int is fully transparent.
        return 0;
    }

    class ForYouListCallback implements IHeartRadioApi.ItemsCallback<ContentItem> {

        @Override
        public void onLoaded(List<ContentItem> items, boolean cached) {
            // A null or empty reply clears the adapter, shows the no-results view and hides
            // loading at once, while forYouItems keeps its previous contents.
            if (items == null || items.size() == 0) {
                adapter.setItems((List<ContentItem>) null);
                showEmptyView3(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }
            forYouItems = items;
            showEmptyView3(cview, false, null);
            fillMissingArtistNames();
            adapter.setItems(forYouItems);
            fetchArtistNames();
            // On success the loading indicator is hidden 300 ms later rather than at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                }
            }, 300L);
        }

        @Override
        public void onError(Throwable t) {
            // A failure shows a localized toast and hides loading; the grid keeps whatever it
            // showed before.
            String errorMsg = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, errorMsg);
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    class ItemClickCallback implements BaseRadioAdapter.ClickListener<ContentItem> {
        @Override
        public void onItemClick2(int position, List<ContentItem> items) {
            // Every item is converted, so the dialog's albums index matches position. The dialog
            // opens first with favorite state from the cache, then loadSongOptions refreshes the
            // favorites and shows it again with the fresh state.
            List<AlbumInfo> songInfoList = new ArrayList<AlbumInfo>();
            for (int i = 0; i < items.size(); i++) {
                songInfoList.add(IHeartRadioAlbumInfo.convert(items.get(i)));
            }
            setAlbumInfos(songInfoList, position);
            ContentItem item = items.get(position);
            updateFavoriteState(item);
            loadSongOptions(item);
            showDlg(container);
        }
    }

    class ArtistNameCallback implements IHeartRadioApi.ResultCallback<String> {
        @Override
        public void onResult(String itemId, String data, boolean cached) {
            // Blank labels are dropped, so a subtitle that is already set is never cleared. Errors
            // are ignored.
            if (!StringUtils.isBlank(data)) {
                setArtistName(itemId, data);
            }
        }

        @Override
        public void onError(Throwable t, String message) {
        }
    }
}
