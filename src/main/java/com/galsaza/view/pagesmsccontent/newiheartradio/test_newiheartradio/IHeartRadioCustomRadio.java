/*
 * Runs the iHeartRadio custom radio page: a genre drop-down above a grid of stations for the
 * chosen genre, which can be played, picked for an alarm, or opened in an options dialog.
 * onCreateView builds the view once; initView ends by loading genres, either from the API cache or
 * through StationListCallback, and both routes call selectStation(0). selectStation records the
 * index and requests that genre's stations; AlbumListCallback drops answers for any other genre,
 * fills artist sublabels from cache, and asks for missing ones through ArtistNameCallback. The
 * fields stations, stationNames, selectedStation and albums are shared by all these steps and must
 * stay index-aligned.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.adapter.list.BaseRadioAdapter;
import com.galsaza.adapter.list.StationDetailAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.rhapsody.combobox.ComboboxPopupWindow;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioCustomRadio extends IHeartRadioBase {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    private RelativeLayout pullDownLayout = null;
    private TextView typeText = null;
    private ImageView arrowImage = null;
    private ComboboxPopupWindow dropDownPopup = null;
    private RelativeLayout contentLayout = null;
    View headerView;
    View foregroundView;
    private List<String> stationNames = null;

    private int selectedStation;
    private List<Genre> stations = null;
    private List<CustomRadio> albums;

    private StationDetailAdapter albumAdapter;

    StationListCallback stationCallback = null;
    AlbumListCallback albumCallback = null;
    ArtistNameCallback artistCallback = null;

    AlbumItemListener albumItemListener = null;
    SongClickListener songClickListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across calls, so the inflate and all the setup below run only the first
        // time; later calls return the same view and keep the loaded genres and stations.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);

            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        titleText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Custom_Radio").toUpperCase());

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);

        // gridView and resources are not declared in this class; the grid gets 20-width side
        // padding and horizontal spacing but no vertical spacing.
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));

        pullDownLayout = (RelativeLayout) cview.findViewById(R.id.pull_down);
        typeText = (TextView) cview.findViewById(R.id.type);
        typeText.setTextColor(Color.WHITE);

        arrowImage = (ImageView) cview.findViewById(R.id.iv_arrow);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.layout_content);
        foregroundView = cview.findViewById(R.id.view_forground);
        foregroundView.setVisibility(View.GONE);

        albumAdapter = new StationDetailAdapter(this);
        // In alarm mode the adapter hides the like button, since tiles are picked for an alarm
        // rather than played.
        albumAdapter.setHideLikeButton(bAlarmMode);
        gridView.setAdapter(albumAdapter);

        // This must run after typeText and albumAdapter exist: with cached genres it calls
        // selectStation at once, which writes the label and later fills the adapter.
        configurePullToRefresh();
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search button opens a search fragment that shares this page's itemInfo and
                // is added through replaceFragment with true as its last argument.
                IHeartRadioSearch frag = new IHeartRadioSearch();
                frag.setItemInfo(itemInfo);
                replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), frag, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(itemInfo.getFragmentActivity());
            }
        });

        // Listeners are created only once and reused, so calling bindSlots again rebinds the same
        // instances to the adapter.
        if (null == albumItemListener){
            albumItemListener = new AlbumItemListener();
        }
        albumAdapter.setSelectListener(albumItemListener);

        if (null == songClickListener){
            songClickListener = new SongClickListener();
        }
        albumAdapter.setClickListener(songClickListener);

        pullDownLayout.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                int pleft = pullDownLayout.getLeft();
                int contentHeight = contentLayout.getHeight() * 5 / 6;
                int[] location = new int[2];
                pullDownLayout.getLocationOnScreen(location);
                int top = location[1] + pullDownLayout.getHeight();
                if (v == pullDownLayout) {
                    /**
                     * 创建自定义列表对话框
                     */
                    if (dropDownPopup == null) {
                        // The popup is built on first tap only, as wide as the pull-down and 5/6
                        // of the content height; for example, 600 px of content gives a 500 px
                        // list.
                        dropDownPopup = new ComboboxPopupWindow(itemInfo.getFragmentActivity(), pullDownLayout.getWidth(), contentLayout.getHeight() * 5 / 6);
                        // Every dismissal, by selection or by tapping outside, restores the
                        // pull-down background, hides the dimming view and turns the arrow back
                        // down.
                        dropDownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
                                foregroundView.setVisibility(View.GONE);
                                animateArrow(false);
                            }
                        });

                        dropDownPopup.setItems(stationNames);
                        dropDownPopup.setSelectedIndex(0);

                        dropDownPopup.setItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                position--; // Popup positions are offset by one from the station index

                                // Picking the genre already shown only closes the popup, so no new
                                // request is made; for example, the row at popup position 3
                                // becomes index 2, and if selectedStation is 2 nothing reloads.
                                if (selectedStation == position) {
                                    dropDownPopup.setSelectedIndex(position);
                                    dropDownPopup.dismiss();
                                    return;
                                }

                                // The range check drops the leading row (index -1 after the shift)
                                // and any row past the genre list, so selectStation only gets
                                // valid indices.
                                if (position >= 0 && position < stations.size()) {
                                    dropDownPopup.setSelectedIndex(position);
                                    dropDownPopup.dismiss();
                                    selectStation(position);
                                }
                            }
                        });
                    }

                    // The same tap toggles the popup. Items and selection are set again before
                    // each show because stationNames and selectedStation may have changed since
                    // the popup was built.
                    if (!dropDownPopup.isShowing()) {
                        foregroundView.setVisibility(View.VISIBLE);
                        dropDownPopup.setItems(stationNames);
                        dropDownPopup.setSelectedIndex(selectedStation);
                        dropDownPopup.showAsDropDown(pullDownLayout, 0, 0, 0);
                        pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        animateArrow(true);
                    } else {
                        foregroundView.setVisibility(View.GONE);
                        dropDownPopup.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Rotates the arrow about its centre over 100 ms; fillAfter keeps the final angle. Opening
     * goes from 0 to 180 degrees and closing from 180 to 360, which looks the same as 0, so each
     * closing starts where the opening ended.
     */
    private void animateArrow(boolean shouldPointUp) {
        RotateAnimation animation;
        if (shouldPointUp) {
            animation = new RotateAnimation(0, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(180, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    private void configurePullToRefresh() {
        // Cached genres are used at once. Otherwise the genre request answers through
        // StationListCallback, which then builds the names and selects the first genre the same
        // way.
        stations = IHeartRadioApi.getCachedCustomRadioGenres();
        if (stations == null || stations.size() == 0) {
            if (stationCallback == null)
                stationCallback = new StationListCallback();
            IHeartRadioApi.getCustomRadioGenres(false, stationCallback);
        } else {
            stationNames = toStationNames(stations);
            typeText.setText(stationNames.get(0));
            selectStation(0);
        }
    }

    /**
     * Returns null for a null or empty list; null genres are skipped, so the result can be shorter
     * than the input.
     */
    private List<String> toStationNames(List<Genre> genres) {
        if (genres == null || genres.size() == 0) {
            return null;
        }

        List<String> G = new ArrayList<String>();
        for (int i = 0; i < genres.size(); i++) {
            Genre g = genres.get(i);
            if (g == null) continue;
            G.add(g.name);
        }

        return G;
    }

    /**
     * Out-of-range positions and a missing genre list are ignored. selectedStation is set before
     * the request so the callbacks can reject answers for genres no longer selected.
     */
    private void selectStation(int position) {
        if (stations == null || stations.size() == 0 || position < 0 || position >= stations.size())
            return;
        selectedStation = position;
        typeText.setText(stationNames.get(position));
        // Shows a localized loading message; the callbacks hide it on success, empty result or
        // error.
        showLoading(SkinHelper.getLocalizedString( WAApplication.instance,  0, "iheartradio_Loading____"), true, 10000);
        if (albumCallback == null)
            albumCallback = new AlbumListCallback();
        IHeartRadioApi.getCustomByGenre(stations.get(position).id, true, albumCallback);
    }

    /**
     * For artist entries with no subLabel, copies a cached artist name if one is not blank. This
     * runs before the list reaches the adapter, so cached names show on the first draw.
     */
    private void fillArtistNames() {
        if (albums == null || albums.size() <= 0) return;

        for (int i = 0; i < albums.size(); i++) {
            CustomRadio album = albums.get(i);
            if (!album.type.toUpperCase().contains("ARTIST")) continue;
            if (album.subLabel != null && album.subLabel.length() > 0) continue;

            String artistName = IHeartRadioApi.getCachedArtistSublabel(album.id);
            if (!StringUtils.isBlank(artistName)) {
                album.subLabel = artistName;
                albums.set(i, album);
            }
        }
    }

    /**
     * Sends one sublabel request per artist entry that still has no subLabel, all answered through
     * the shared artistCallback and applied by setArtistName.
     */
    private void requestArtistNames() {
        if (albums == null || albums.size() <= 0) return;

        for (int i = 0; i < albums.size(); i++) {
            CustomRadio album = albums.get(i);
            if (!album.type.toUpperCase().contains("ARTIST")) continue;
            if (album.subLabel != null && album.subLabel.length() > 0) continue;

            if (artistCallback == null)
                artistCallback = new ArtistNameCallback();
            IHeartRadioApi.getArtistSublabel(album.id, false, artistCallback);
        }
    }

    /**
     * Writes the name into every entry with a matching id, then hands the whole list to the
     * adapter again so the grid redraws; this happens once per name that arrives.
     */
    private void setArtistName(String artistId, String artistName) {
        if (albums == null || albums.size() == 0) return;
        for (int i = 0; i < albums.size(); i++) {
            CustomRadio album = albums.get(i);
            if (album.id.equals(artistId)) {
                album.subLabel = artistName;
                albums.set(i, album);
            }
        }

        albumAdapter.setStations(albums);
    }

    /**
     * Receives the station list for a genre id; both paths first compare that id with the
     * currently selected genre.
     */
    class AlbumListCallback implements IHeartRadioApi.ListCallback<CustomRadio, String> {

        @Override
        public void onLoaded(String genreId, List<CustomRadio> v, boolean fromCache) {
            // A late answer for a genre the user has already left is discarded, so fast switching
            // cannot show another genre's stations.
            Genre selGenre = stations.get(selectedStation);
            if (!genreId.equals(selGenre.id)) return;

            // An empty or null result clears both the adapter and albums, shows the localized "no
            // results" view and hides the loading indicator.
            if (v == null || v.size() == 0) {
                albumAdapter.setStations((List<CustomRadio>) null);
                albums = null;
                showEmptyView3(cview, true,  SkinHelper.getLocalizedString( WAApplication.instance,  0, "iheartradio_No_results"));
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            albums = v;
            fillArtistNames();
            albumAdapter.setStations(albums);
            // Artist names are requested only for freshly loaded lists; a cached list relies on
            // the cached names fillArtistNames has already applied.
            if (!fromCache) {
                requestArtistNames();
            }
            showEmptyView3(cview, false, null);
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }

        /**
         * Uses the same stale-genre check as onLoaded, then clears the grid, shows "no results",
         * hides loading and shows a failure toast.
         */
        @Override
        public void onError(String genreId, Throwable t) {
            Genre selGenre = stations.get(selectedStation);
            if (!genreId.equals(selGenre.id)) return;
            albumAdapter.setStations((List<CustomRadio>) null);
            albums = null;
            showEmptyView3(cview, true,  SkinHelper.getLocalizedString( WAApplication.instance,  0, "iheartradio_No_results"));
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true,  SkinHelper.getLocalizedString( WAApplication.instance,  0, "iheartradio_Fail"));
        }
    }

    /**
     * Blank names are ignored and errors are dropped, so an entry keeps an empty subLabel unless a
     * later request succeeds.
     */
    class ArtistNameCallback implements IHeartRadioApi.ResultCallback<String> {
        @Override
        public void onResult(String artistId, String name, boolean fromCache) {
            if (StringUtils.isBlank(name)) return;
            setArtistName(artistId, name);
        }

        @Override
        public void onError(Throwable t, String artistId) {
        }
    }

    /**
     * An empty genre list hides the pull-down and shows "no results"; otherwise it stores the
     * genres, rebuilds the names and selects the first genre, as configurePullToRefresh does with
     * cached data.
     */
    class StationListCallback implements IHeartRadioApi.ItemsCallback<Genre> {
        @Override
        public void onLoaded(List<Genre> values, boolean fromCache) {
            if (values == null || values.size() == 0) {
                pullDownLayout.setVisibility(View.GONE);
                showEmptyView3(cview, true,  SkinHelper.getLocalizedString( WAApplication.instance,  0, "iheartradio_No_results"));
                return;
            }

            pullDownLayout.setVisibility(View.VISIBLE);
            showEmptyView3(cview, false, null);
            stations = values;
            stationNames = toStationNames(stations);
            typeText.setText(stationNames.get(0));
            selectStation(0);
        }

        @Override
        public void onError(Throwable t) {
        }
    }

    /**
     * Handles a tile tap. In alarm mode the station goes to the alarm picker. Otherwise a user
     * whose info has customRadio "0" gets the explicit-content dialog, and the station already
     * playing only gets a short loading call.
     */
    class AlbumItemListener implements BaseRadioAdapter.SelectListener<CustomRadio> {
        @Override
        public void onItemSelected(int position, List<CustomRadio> adapter) {

            CustomRadio station = adapter.get(position);
            if (station != null) {
                if (bAlarmMode) {
                    playAlbumForAlarm(station);
                } else {
                    NIHeartRadioGetUserInfoItem item = NIHeartRadioManager.getInstance().getCurrentUserInfo();
                    if (null != item && item.customRadio.equals("0")) {
                        showExplicitContentDialog();
                        return;
                    }
                    if (isCurrentStation(station.id)) {
                        showLoadingTimed(false);
                        return;
                    }

                    // Only artist-type stations are played. The queue is replaced from index 0
                    // with a source whose search URL is built by inserting the station id into the
                    // artist-station URL pattern, plus one empty AlbumInfo. Other types do nothing
                    // here.
                    if (station.type.toUpperCase().contains("ARTIST")) {
                        SourceItemBase sourceItem = new SourceItemBase();
                        sourceItem.Name = station.name;
                        sourceItem.Source = "iHeartRadio";
                        sourceItem.SearchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), station.id);
                        sourceItem.isRadio = false;
                        sourceItem.Quality = "0";
                        sourceItem.hasMedia = false;
                        PlayQueueHelper.replaceQueueFromIndex(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                        showLoadingTimed(true);
                    }
                }
            }
        }

    }

    /**
     * Converts the station, labels the list item with the converted presetName and passes it to
     * the host activity; the cast means this is only valid when the host is
     * AlarmMusicSelectActivity.
     */
    private void playAlbumForAlarm(CustomRadio station) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(station);
        ListItem listItem = new ListItem("iHeartRadio", albumInfo);
        listItem.setTitle(((IHeartRadioAlbumInfo) albumInfo).presetName);
        ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).notifySelection(listItem);
    }

    /**
     * Converts the whole list so the options dialog can index it by position. It sets the favorite
     * options from cached favorites and shows the dialog at once, while showSongOptions refreshes
     * favorites and applies them again.
     */
    class SongClickListener implements BaseRadioAdapter.ClickListener<CustomRadio> {

        @Override
        public void onItemClick2(int position, List<CustomRadio> adapter) {
            List<AlbumInfo> albumInfos = new ArrayList<>();
            for (int i = 0; i < adapter.size(); i++) {
                albumInfos.add(IHeartRadioAlbumInfo.convert(adapter.get(i)));
            }

            setAlbumInfos(albumInfos, position);

            CustomRadio station = adapter.get(position);
            updateFavoriteState(station);
            showSongOptions(station);

            showDlg(contentLayout);
        }
    }

    /**
     * Option 0 is shown only when the station matches a cached favorite, and option 1 only when it
     * does not; with no cached favorites, only option 1 shows. A match needs both to be artist
     * types and station.id to equal contentId, e.g. ids "123" and "123" match.
     */
    private void updateFavoriteState(CustomRadio station) {
        List<FavoriteItem> favorites = IHeartRadioApi.getCachedFavoriteStations(selectedUUID);
        if (favorites == null || favorites.size() == 0) {
            setOptionsVisible(false, 0);
            setOptionsVisible(true, 1);
            return;
        }

        boolean found = false;
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteItem favorite = favorites.get(i);
            if (station.type.toUpperCase().contains("ARTIST") &&
                    favorite.type.toUpperCase().contains("ARTIST") &&
                    station.id.equals(favorite.contentId)) {
                found = true;
                break;
            }
        }

        setOptionsVisible(found, 0);
        setOptionsVisible(!found, 1);
    }

    private void showSongOptions(final CustomRadio station) {
        // When favorites arrive, the options are recomputed. If a dialog exists and has already
        // been closed, the answer is ignored so a late response does not reopen it.
        IHeartRadioApi.getFavoriteStations(selectedUUID, 999, 0, false, new IHeartRadioApi.ItemsCallback() {

            @Override
            public void onLoaded(List list, boolean fromCache) {
                if (dlgSongOptions != null && !dlgSongOptions.isShowing()) {
                    return;
                }

                updateFavoriteState(station);

                showDlg(contentLayout);
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Acts on the dialog's selected entry, which setAlbumInfos filled. Only custom-radio items go
     * on to look up a station id through stationInfoCallback; other items just hide the 5000-ms
     * loading indicator again.
     */
    @Override
    public void optionFavorite() {
        if (!hasMoreDialog()) return;
        AlbumInfo item = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (item == null || !(item instanceof IHeartRadioAlbumInfo)) return;

        showLoading(SkinHelper.getLocalizedString( WAApplication.instance,  0, "iheartradio_Adding____"), true, 5000);
        IHeartRadioAlbumInfo song = (IHeartRadioAlbumInfo) item;
        if (song.CustomRadioItem != null) {
            if (stationInfoCallback == null) {
                stationInfoCallback = new StationInfoCallback();
            }

            IHeartRadioApi.getRadioStationId(song.CustomRadioItem.id, null, null, stationInfoCallback);
        } else {
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    /**
     * The favorite to remove is found from the artist id through findArtistStationId and removed
     * with type "CR". Entries with no custom-radio item only hide the loading indicator.
     */
    @Override
    public void optionUnfavorite() {
        if (!hasMoreDialog()) return;
        AlbumInfo item = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (item == null || !(item instanceof IHeartRadioAlbumInfo)) return;

        showLoading(SkinHelper.getLocalizedString( WAApplication.instance,  0, "iheartradio_Deleting____"), true, 5000);
        IHeartRadioAlbumInfo song = (IHeartRadioAlbumInfo) item;

        if (song.CustomRadioItem != null) {
            String id = findArtistStationId(song.CustomRadioItem.id);
            if (removeFavoriteCallback == null) {
                removeFavoriteCallback = new RemoveFavoriteCallback();
            }
            IHeartRadioApi.removeStation("CR", id, removeFavoriteCallback);
        } else {
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // When a fragment-hide message arrives, the grid refresh is posted to handler rather than
        // run inside the observer call, so it runs later as its own message.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                public void run() {
                    if (albumAdapter != null)
                        albumAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
