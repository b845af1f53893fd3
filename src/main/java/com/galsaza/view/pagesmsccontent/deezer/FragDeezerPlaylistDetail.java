/*
 * Shows one Deezer playlist as a pull-to-refresh track list under a header with artwork, a track
 * count with total duration, and a play button, and drives playback and per-track option dialogs.
 * The caller hands over the entry through setPlaylist (and optionally setParentPlaylists) before
 * the view exists; onCreateView builds the list and header once, and onResume fetches the full
 * entry when the adapter is still empty, routing the result through onPlaylistLoaded. Delete,
 * remove and favorite-state actions look up an option entry by id substring and fetch its URL with
 * a callback that retries up to three more times before calling loadDeezerUser(null). Play-button
 * state and the play/pause toggle are read from the selected device's DeviceInfoExt, matching its
 * current track against this list.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.DeezerTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerPlaylistDetail extends FragDeezerBase {
    /**
     * Top bar of the shared layout, made visible here; addPlaylistHeader declares a local of the
     * same name for the list header, which does not touch this field.
     */
    View headerView;
    private Button backButton;
    private Button moreButton;
    private Button playButton;
    private ImageView playlistImage = null;
    private TextView playlistInfo = null;
    private TextView emptyView = null;
    private TextView titleView;
    /**
     * Playlist being shown; set by setPlaylist and replaced by onPlaylistLoaded only when a
     * fetched entry has tracks.
     */
    private DeezerEntry playlist = null;
    private DeezerTracksAdapter adapter = null;
    /**
     * One listener serves all three buttons, told apart by identity; the "more" button opens the
     * playlist options dialog rather than starting playback.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popBack(getActivity());
            } else if (v == moreButton) {
                playPlaylist(playlist);
            } else if (v == playButton) {
                togglePlayback();
            }
        }
    };
    /**
     * Set together with playlists by setParentPlaylists; both must be set for a successful delete
     * to remove the entry from the parent list and close this page.
     */
    private boolean fromPlaylists = false;
    private FragDeezerPlaylists playlists = null;

    public FragDeezerPlaylistDetail() {
    }

    /**
     * A null argument is ignored, and an entry with the same url as the one already held does not
     * replace it, so a richer copy loaded earlier is kept.
     */
    public void setPlaylist(DeezerEntry playlist) {
        if (playlist == null) return;
        if (this.playlist == null || !this.playlist.url.equals(playlist.url)) {
            this.playlist = playlist;
        }
    }

    /**
     * The inflated view is cached in cview, so when the fragment's view is created again the
     * existing hierarchy is returned without inflating, re-binding listeners or re-adding the list
     * header.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    public void initView() {
        headerView = (View) cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // The title is upper-cased; with no playlist yet it stays empty.
        titleView.setText(playlist == null ? "" : playlist.title.toUpperCase());
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        // Must run before the list is set up; listView is assigned from the layout only after it.
        initPageView(cview);

        moreButton.setBackgroundResource(R.drawable.select_icon_more);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);

        adapter = new DeezerTracksAdapter(this);
        listView.setAdapter(adapter);

        // Tracks already carried by the handed-over entry are shown at once; an empty adapter is
        // what makes onResume fetch the full entry.
        if (playlist != null && playlist.tracks != null && playlist.tracks.items != null && playlist.tracks.items.size() > 0) {
            adapter.setData(playlist.tracks.items);
        }

        // Runs after listView is assigned because the header is added to its inner list view.
        addPlaylistHeader(playlist);
    }

    private void addPlaylistHeader(DeezerEntry playlist) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.deezer_playlist_header, null);
        View re = headerView.findViewById(R.id.rl_header);
        // The header box gets the same value for width and height, so it is square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount);
        re.setLayoutParams(params);
        playlistImage = (ImageView) headerView.findViewById(R.id.playlist_image);
        playlistInfo = (TextView) headerView.findViewById(R.id.playlist_info);
        playButton = (Button) headerView.findViewById(R.id.vplay);
        emptyView = (TextView) headerView.findViewById(R.id.emtpy_textview);
        emptyView.setText(SkinHelper.lookupString("Empty"));
        listView.getRefreshableView().addHeaderView(headerView);
        if (playlist != null)
        {
            loadArtwork(playlistImage, DeezerEntry.pickImageUrl(playlist.images));
            if (playlist.tracks != null)
            {
                playlistInfo.setText(buildInfoText(playlist.tracks.items));
            }
        }
    }

    /**
     * Counts every slot, including null ones, but sums durations only of non-null tracks; 3 tracks
     * of 200, 250 and 300 seconds give "3 <localized tracks word> · 00:12:30". An empty or null
     * list yields an empty string.
     */
    private String buildInfoText(List<DeezerEntry> tracks) {
        String info = "";
        if (tracks != null && tracks.size() != 0) {
            int noTracks = tracks.size();
            int totalDuration = 0;
            for (int i=0;i<tracks.size();++i) {
                DeezerEntry track = tracks.get(i);
                if (track != null) {
                    totalDuration += track.duration;
                }
            }
            String strTotalDuration = formatDuration(totalDuration);
            info = noTracks + " " + SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Tracks") + " " + "·" + " " + strTotalDuration;
        }
        return info;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits; 3725 gives h=1,
     * m=2, s=5, so "01:02:05", and 185 gives "00:03:05". The hours part is always present, and 100
     * hours or more prints all its digits.
     */
    public static String formatDuration(long duration) {
        long h = duration / 3600;
        long tmp = duration % 3600;
        long m = tmp / 60;
        long s = tmp % 60;
        if (h > 0) {
            return ((h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s);
        } else {
            return "00:" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
        }
    }

    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // playButton comes from the list header, so the null check covers a header without that
        // button.
        if (playButton != null) {
            playButton.setOnClickListener(clickListener);
        }

        // Tapping a track with no stream URL only shows a toast; otherwise the play queue is
        // replaced with one AlbumInfo per list slot, named after the playlist with source "Deezer"
        // and its url, and playback starts at the tapped position.
        adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, final List<DeezerEntry> mList) {
                if (mList.get(position) != null) {
                    if (mList.get(position).streamUrl == null) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    } else {
                        if (position >= 0 && position < mList.size()) {
                            SourceItemBase parentAlbumInfo = new SourceItemBase();
                            parentAlbumInfo.Name = playlist.title;
                            parentAlbumInfo.Source = "Deezer";
                            parentAlbumInfo.SearchUrl = playlist.url;

                            List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
                            for (int b = 0; b < mList.size(); b++) {
                                tracks.add(new AlbumInfo());
                            }
                            PlayQueueHelper.replaceQueueFromIndex(parentAlbumInfo, tracks, position);
                            showLoadingDialog(true);
                        }
                    }
                }
            }
        });

        // Long-press opens the options dialog for the single pressed track with options 6 and 7
        // shown, asks for its favorite state, and leaves the visibility of option 5 to
        // updateOptionVisibility when the track is playable.
        adapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int position, final List<DeezerEntry> mList) {
                if (mList == null || mList.get(position) == null) {
                    return;
                }
                DeezerEntry tracks = mList.get(position);
                List<AlbumInfo> trackList = Arrays.asList(DeezerAlbumInfo.convert(tracks));
                setAlbumInfos(trackList, 0);
                setOptionsVisible(true, 6, 7);
                updateFavoriteOptions(tracks.options);
                requestFavoriteStatus(mList, position);
                if (tracks.streamUrl == null) {
                    // track cannot be played: option 5 is shown but disabled
                    setOptionsVisible(true, 5);
                    setOptionEnabled(5, false);
                } else {
                    updateOptionVisibility();
                }

                showDlg(cview);
            }
        });
    }

    public void initUtils() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when nothing is listed yet, so returning to a filled page does not reload;
        // the loading indicator is given a 15-second delay limit.
        if (playlist != null && (adapter.getData() == null || adapter.getData().size() == 0)) {
            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
            // The value returned by fetchEntry is handled immediately with toPlay true, which
            // keeps the loading indicator up if that value has no tracks; the callback later
            // delivers with toPlay false.
            onPlaylistLoaded(DeezerAuth.fetchEntry(playlist.url, new PlaylistDetailCallback(playlist.url)), true);
        }
    }

    /**
     * Retries the same url on error; count is reset on each non-null result, so the retry budget
     * starts over after any success.
     */
    class PlaylistDetailCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private String url;
        private int count = 0;

        public PlaylistDetailCallback(String url) {
            this.url = url;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                count = 0;
                onPlaylistLoaded(entry, false);
            }
        }

        @Override
        public void onError(Throwable error) {
            count++;
            // count is incremented first, so errors one to three each trigger a retry and the
            // fourth gives up, for four attempts in all.
            if (count <= 3) {
                DeezerAuth.fetchEntry(url, this);
            } else {
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.AppLogger.log("MUZO-UI", "FragDeezerPlaylistDetail中获取playlistDetail失败次数超过3次");
                loadDeezerUser(null);
            }
        }
    }

    /**
     * With no tracks only the empty label is shown and the held playlist is kept; with tracks the
     * entry replaces the held one, the list and header are refreshed, and isPlayingPlaylist
     * updates the play button as a side effect.
     */
    private void onPlaylistLoaded(DeezerEntry playlist, boolean toPlay) {
        boolean hasTracks = playlist != null && playlist.tracks != null && playlist.tracks.items != null && playlist.tracks.items.size() > 0;
        if (!hasTracks) {
            emptyView.setVisibility(View.VISIBLE);
            if (!toPlay) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            this.playlist = playlist;
            adapter.setData(playlist.tracks.items);
            // update info
            playlistInfo.setText(buildInfoText(playlist.tracks.items));
            loadArtwork(playlistImage, DeezerEntry.pickImageUrl(playlist.images));
            WAApplication.instance.showLoading(getActivity(), false, null);
            isPlayingPlaylist(playlist.tracks.items);
        }
    }

    /**
     * Does nothing for an entry without options; hides options 5, 6 and 7, since they apply to
     * single tracks, and then refreshes the favorite state with position -1 to mark the playlist
     * itself.
     */
    private void playPlaylist(DeezerEntry playlist) {
        if (playlist != null && playlist.options != null && playlist.options.size() != 0) {
            List<AlbumInfo> trackList = Arrays.asList(DeezerAlbumInfo.convert(playlist));
            setAlbumInfos(trackList, 0);
            updateFavoriteOptions(playlist.options);
            setOptionsVisible(false, 5, 6, 7);
            loadFavoriteState(playlist, -1);
            showDlg(cview);
        }
    }

    /**
     * Only when some option id contains "favorite.insert" or "favorite.remove" (case-insensitive)
     * and the url is not blank is the entry fetched again.
     */
    private void loadFavoriteState(DeezerEntry playlist, int position) {
        if (playlist != null && playlist.options != null && playlist.options.size() != 0) {
            boolean hasFavoriteOptions = false;
            for (int i = 0; i < playlist.options.size(); ++i) {
                DeezerEntry option = playlist.options.get(i);
                if (option.id.toLowerCase().contains("favorite.insert") ||
                        option.id.toLowerCase().contains("favorite.remove")) {
                    hasFavoriteOptions = true;
                }
            }
            if (!hasFavoriteOptions || StringUtils.isBlank(playlist.url)) return;

            // refetch the entry to get its current favorite options
            selectedIndex = position;
            DeezerAuth.fetchEntry(playlist.url, new FavoriteStateCallback(playlist, position));
        }
    }

    /**
     * Applies fresh options only when the dialog is absent or still showing and selectedIndex
     * still equals this request's position; the dialog is then rebuilt from the updated entry.
     */
    class FavoriteStateCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private int position;
        private int count = 0;
        private DeezerEntry playlistEntry;

        public FavoriteStateCallback(DeezerEntry playlist, int position) {
            this.playlistEntry = playlist;
            this.position = position;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                count = 0;
                if (entry.options != null && entry.options.size() != 0) {
                    if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                        if (selectedIndex == position) {
                            // The held entry is updated in place, so later dialogs built from it
                            // see the new options.
                            playlistEntry.options = entry.options;
                            List<AlbumInfo> trackList = Arrays.asList(DeezerAlbumInfo.convert(playlistEntry));
                            setAlbumInfos(trackList, 0);
                            updateFavoriteOptions(playlistEntry.options);
                            showDlg(cview);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            count++;
            if (count <= 3) {
                DeezerAuth.fetchEntry(playlistEntry.url, this);
            } else {
                AppLog.AppLogger.log("MUZO-UI", "FragDeezerPlaylistDetail获取Playlist的Favorite状态失败次数超过3次");
                loadDeezerUser(null);
            }
        }
    }

    @Override
    protected void deleteFromPlaylist() {
        // Works on the item chosen in the open options dialog; the first option whose id contains
        // "playlist.delete" is fetched, and the dialog is closed once the item has any options,
        // whether or not one matched.
        if (!hasMoreDialog()) return;
        AlbumInfo dd = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (dd != null && dd instanceof DeezerAlbumInfo) {
            DeezerAlbumInfo info = (DeezerAlbumInfo) dd;
            if (info.deezerEntry != null && info.deezerEntry.options != null && info.deezerEntry.options.size() != 0) {

                // 删除歌单
                for (int i = 0; i < info.deezerEntry.options.size(); i++) {
                    DeezerEntry favouriteOption = info.deezerEntry.options.get(i);
                    if (favouriteOption.id.contains("playlist.delete")) {
                        DeezerAuth.fetchEntry(favouriteOption.url, new DeletePlaylistCallback(favouriteOption.url));
                        break;
                    }
                }

                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * A non-null result shows the server message; when this page was opened from a playlists list,
     * the current playlist is also removed there and the page is popped.
     */
    class DeletePlaylistCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private int count = 0;
        private String url;

        public DeletePlaylistCallback(String url) {
            this.url = url;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                count = 0;
                WAApplication.instance.showToast(getActivity(), true, entry.message);

                if (fromPlaylists && playlists != null) {
                    DeezerEntry entryToRemove = playlist;
                    playlists.removeItem(entryToRemove);
                    FragmentNavigator.popBack(getActivity());
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            count++;
            if (count <= 3) {
                DeezerAuth.fetchEntry(url, this);
            } else {
                AppLog.AppLogger.log("MUZO-UI", "FragDeezerPlaylistDetail中deletePlaylist失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    /**
     * Must be called for deletion to update the parent list; fromPlaylists false leaves a
     * successful delete on this page.
     */
    public void setParentPlaylists(boolean fromPlaylists, FragDeezerPlaylists playlists) {
        this.fromPlaylists = fromPlaylists;
        this.playlists = playlists;
    }

    @Override
    protected void removeFromPlaylist() {
        if (!hasMoreDialog()) return;
        AlbumInfo dd = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (dd != null && dd instanceof DeezerAlbumInfo) {
            DeezerAlbumInfo info = (DeezerAlbumInfo) dd;
            if (info.deezerEntry != null && info.deezerEntry.options != null && info.deezerEntry.options.size() != 0) {

                for (int i = 0; i < info.deezerEntry.options.size(); i++) {
                    DeezerEntry favouriteOption = info.deezerEntry.options.get(i);
                    if (favouriteOption.id.contains("playlist.remove")) {
                        DeezerAuth.fetchEntry(favouriteOption.url, new RemoveTrackCallback(favouriteOption.url, info.deezerEntry));
                        break;
                    }
                }

                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    @Override
    protected void removeFromFavorites() {
        super.removeFromFavorites();
    }

    /**
     * On success every adapter row whose id equals the removed track's id is dropped, the header
     * info is rebuilt from what remains, and the playlist is fetched again without a callback.
     */
    class RemoveTrackCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private int count = 0;
        private String url;
        private DeezerEntry entry;

        public RemoveTrackCallback(String url, DeezerEntry entry) {
            this.url = url;
            this.entry = entry;
        }

        @Override
        public void onResult(DeezerEntry removeStatusEntry) {
            if (removeStatusEntry != null) {
                count = 0;
                WAApplication.instance.showToast(getActivity(), true, removeStatusEntry.message);
                if (entry != null) {
                    List<DeezerEntry> tracks = adapter.getData();
                    if (tracks != null && tracks.size() != 0) {
                        // Walking backwards keeps indexes of unvisited rows valid while removing,
                        // so adjacent duplicates are all removed.
                        for (int i = tracks.size() - 1; i >= 0; i--) {
                            if (tracks.get(i) != null && tracks.get(i).id.equals(entry.id)) {
                                tracks.remove(i);
                            }
                        }
                        adapter.setData(tracks);
                        playlistInfo.setText(buildInfoText(adapter.getData()));
                        DeezerAuth.fetchEntry(playlist.url, null);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            count++;
            if (count <= 3) {
                // A blank url makes an error end quietly without retrying.
                if (!StringUtils.isBlank(url))
                    DeezerAuth.fetchEntry(url, this);
            } else {
                AppLog.AppLogger.log("MUZO-UI", "FragDeezerPlaylistDetail中optionRemoveFromPlaylist失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    /**
     * Any status other than the three listed leaves the button image unchanged.
     */
    private void updatePlayButton(String status) {
        if (playButton == null) return;
        if (status.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * With no selected device nothing happens. If one of these tracks is playing on the device,
     * the DLNA status is toggled and stored locally so the button updates without waiting for the
     * device; otherwise the queue is replaced from index 0, provided the first track has a stream
     * URL.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return;
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        List<DeezerEntry> list = adapter.getData();
        boolean isTracks = isPlayingPlaylist(list);
        String status;
        // this playlist is already playing: toggle play/pause
        if (isTracks) {
            status = deviceInfoExt.getDlnaPlayStatus();
            if (status.equals("STOPPED")) {
                WAApplication.instance.getPlayer().play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                WAApplication.instance.getPlayer().pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getPlayer().play();
                status = "PLAYING";
            }

            // Runs even when the status matched none of the three cases, writing back the value
            // just read.
            deviceInfoExt.setDlnaPlayStatusByLocal(status);
            updatePlayButton(status);
        } else {
            if (list != null && list.size() != 0) {
                if (list.get(0).streamUrl == null) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                } else {
                    SourceItemBase parentAlbumInfo = new SourceItemBase();
                    parentAlbumInfo.Name = playlist.title;
                    parentAlbumInfo.Source = "Deezer";
                    parentAlbumInfo.SearchUrl = playlist.url;

                    PlayQueueHelper.replaceQueueFromIndex(parentAlbumInfo, Arrays.asList(new AlbumInfo()), 0);
                    showLoadingDialog(true);
                }
            }
        }
    }

    /**
     * Besides answering, updates the play button: an empty list sets the "STOPPED" image, and the
     * first list track the device reports as current sets the image from the device's play status.
     * Returns false without touching the button when no device is selected or the source does not
     * contain "Deezer".
     */
    private boolean isPlayingPlaylist(List<DeezerEntry> trackList) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return false;
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        String source = deviceInfoExt.getDlnaTrackSource();
        if (!source.contains("Deezer")) {
            return false;
        }
        if (trackList == null || trackList.size() == 0) {
            updatePlayButton("STOPPED");
            return false;
        }
        for (int i=0;i<trackList.size();++i) {
            DeezerEntry track = trackList.get(i);
            if (isCurrentTrack(track)) {
                updatePlayButton(deviceInfoExt.getDlnaPlayStatus());
                return true;
            }
        }
        return false;
    }

    /**
     * A track counts as current when the device's source contains "Deezer", its album info is a
     * DeezerAlbumInfo, the track id contains the decimal song_id as a substring, the titles are
     * equal and the artist names are equal.
     */
    protected boolean isCurrentTrack(DeezerEntry track) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return false;
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        String source = deviceInfoExt.getDlnaTrackSource();
        if (source == null || !source.contains("Deezer")) {
            return false;
        } else {
            if ((deviceInfoExt.albumInfo instanceof DeezerAlbumInfo)) {
                DeezerAlbumInfo currentTrack = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
                return (track.id.contains("" + currentTrack.song_id)
                        && (track.title.equals(currentTrack.title))
                        && (track.artist != null)
                        && (track.artist.name.equals(currentTrack.artist)));
            } else return false;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if ((data instanceof MessageMenuObject)) {

            MessageMenuObject messageDetailsObject = (MessageMenuObject) data;
            MessageMenuType type = messageDetailsObject.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            isPlayingPlaylist(adapter.getData());
                        }
                    }
                });
            }
        }
    }
}
