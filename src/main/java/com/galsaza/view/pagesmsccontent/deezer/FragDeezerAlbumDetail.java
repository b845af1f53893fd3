/*
 * Shows one Deezer album as a track list under a header with cover, track count and total length,
 * artist, and a play button, and starts or toggles playback of that album on the selected device.
 * The album is passed in with setAlbum before the view is first built. onResume fetches the full
 * entry when the list is empty, and onAlbumLoaded, called directly or from AlbumDetailCallback,
 * fills the adapter, rebinds the header and refreshes the play button. Track taps replace the
 * device queue from the tapped position, while long taps and the more button fill and show the
 * options dialog from the base class. Play state is read from the selected device's DeviceInfoExt,
 * and isAlbumPlaying updates the play button as a side effect.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.TrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerAlbumDetail
        extends FragDeezerBase {

    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    // header
    private ImageView albumImage = null;
    /**
     * Last cover URL handed to loadArtwork; rewritten on each bindHeader call.
     */
    private String albumImageUrl = "";
    private TextView albumInfoView = null;

    private RelativeLayout artistLayout = null;
    private RoundImageView artistImage = null;
    private String artistImageUrl = "";
    private TextView artistNameView = null;

    private Button playButton;

    /**
     * Album shown on this page. onAlbumLoaded replaces it with the fetched entry, so later header
     * binds, queue sources and option art all read the fully loaded version.
     */
    private DeezerEntry album = null;
    private TrackAdapter trackAdapter = null;
    View headerView;

    /**
     * Ignores null and any album whose url equals the current one, so a repeat call keeps an entry
     * that is already loaded. Call it before the view is first created, because initView reads the
     * album's title and children.
     */
    public void setAlbum(DeezerEntry album) {
        if (album == null) return;

        if (this.album != null && this.album.url.equals(album.url)) {
            return;
        }

        this.album = album;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call. Later calls reuse cview with its
        // adapter and listeners, so initView, bindSlots and initUtils run once per fragment
        // instance.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        headerView = (View)cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        titleView.setText(album == null ? "" : album.title.toUpperCase());
        backButton = (Button)cview.findViewById(R.id.vback);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        this.initPageView(cview);

        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);

        trackAdapter = new TrackAdapter();
        listView.setAdapter(trackAdapter);

        // Tracks already present in the passed entry show at once; otherwise the list stays empty
        // and onResume fetches them.
        if (album.children != null && album.children.items != null && album.children.items.size() > 0) {
            trackAdapter.setItems(album.children.items);
        }

        // Must run after listView is found, because initHeader adds the header to it. It also
        // creates playButton, which bindSlots then wires.
        initHeader();
    }

    private void initHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.deezer_album_header, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount);
        header.setLayoutParams(params);

        albumImage = (ImageView)header.findViewById(R.id.album_image);
        albumInfoView = (TextView)header.findViewById(R.id.album_info);

        artistLayout = (RelativeLayout)header.findViewById(R.id.artist_layout);
        artistImage = (RoundImageView)header.findViewById(R.id.artist_image);
        artistNameView = (TextView)header.findViewById(R.id.artist_name);

        playButton = (Button)header.findViewById(R.id.vplay);

        artistLayout.setOnClickListener(clickListener);

        // Added as a list header, so it scrolls together with the tracks.
        listView.getRefreshableView().addHeaderView(header);

        bindHeader(album);
    }

    /**
     * Fills the header from the given entry; a null entry leaves it unchanged. Without an artist,
     * only the name is hidden, and the artist image keeps whatever it last showed.
     */
    private void bindHeader(DeezerEntry album) {
        if (album != null) {
            albumInfoView.setText(buildSubtitle(album));
            albumImageUrl = DeezerEntry.getImageUrl(album.picture);
            loadArtwork(albumImage, albumImageUrl);

            if (album.artist != null) {
                artistImageUrl = DeezerEntry.getImageUrl(album.artist.picture);
                loadArtwork(artistImage, artistImageUrl);
                artistNameView.setText(album.artist.title);
                artistNameView.setVisibility(View.VISIBLE);
            }
            else {
                artistNameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns an empty string when there are no tracks; otherwise it sums the duration of each
     * non-null track in seconds. Example: tracks of 200, 180 and 245 seconds give the count 3, the
     * localized tracks word and "00:10:25".
     */
    private String buildSubtitle(DeezerEntry album) {
        String subtitle = "";

        if (album == null || album.children == null || album.children.items == null || album.children.items.size() == 0) {
            return subtitle;
        }

        int trackCount = album.children.items.size();
        int duration = 0;
        for (int i = 0; i < album.children.items.size(); i++) {
            DeezerEntry track = album.children.items.get(i);
            if (track != null) {
                duration += track.duration;
            }
        }

        String durationString = formatDuration(duration);

        Context context = WAApplication.instance;
        subtitle = trackCount + " " + SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Tracks")
                + " · " + durationString;

        return  subtitle;
    }

    /**
     * Splits a second count into hours, minutes and seconds with two-digit padding, and always
     * prints hours, as 00 below one hour. Example: 3725 gives 1, 2 and 5, so "01:02:05"; 125 gives
     * "00:02:05"; 360000 gives "100:00:00".
     */
    public static String formatDuration(long duration) {
        long hour = duration / 3600;
        long minute = (duration % 3600) / 60;
        long second = duration % 60;

        String durationString;
        if (hour <= 0) {
            durationString = "00:" + (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "" ) + second;
        }
        else {
            durationString = (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute
                    + ":" + (second < 10 ? "0" : "") + second;;
        }

        return durationString;
    }

    @Override
    public void bindSlots() {
        // Runs after initView, which creates these buttons, trackAdapter and playButton.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        if (playButton != null)
            playButton.setOnClickListener(clickListener);

        // 点击专辑播放音乐；
        trackAdapter.setItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {
                if (items.get(position) == null) return;

                // A track without audioInfo cannot be queued, so the toast is shown and the device
                // queue is left as it is.
                if (items.get(position).audioInfo == null) {  // no audio info
                    Context context = WAApplication.instance;
                    WAApplication.instance.showToast(getActivity(), true,
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    return;
                }

                // The queue source names this page's album by title and url under the Deezer
                // source.
                SourceItemBase source = new SourceItemBase();
                source.Name = album.title;
                source.Source = "Deezer";
                source.SearchUrl = album.url;

                // One blank AlbumInfo per list item keeps the queue length equal to the track
                // count, so position picks the tapped track. Example: tapping the third of ten
                // tracks sends ten entries with start index 2.
                List<AlbumInfo> albumInfos = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    AlbumInfo ai = new AlbumInfo();
                    albumInfos.add(ai);
                }
                PlayQueueHelper.replaceQueueFromIndex(source, albumInfos, position);

                showLoadingDialog(true);
            }
        });

        // 长按列表，底部显示可选项
        trackAdapter.setItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int position, List<DeezerEntry> items) {
                if (items == null || items.get(position) == null) return;

                DeezerEntry item = items.get(position);

                // Album
                AlbumInfo album = DeezerAlbumInfo.convert(item);
                // Art comes from the album shown on this page, not from the track. It is reached
                // through the outer class because the local variable album hides the field.
                album.albumArtURI = DeezerEntry.getImageUrl(FragDeezerAlbumDetail.this.album.picture);
                List<AlbumInfo> albums = Arrays.asList(album);
                setAlbumInfos(albums, 0);

                // Unlike showSongOptions, the long-press path makes option 6 visible, requests the
                // track's favorite status and sets option 5 according to whether the track is
                // playable.
                setOptionsVisible(true, 6);

                // Favorite
                updateFavoriteOptions(item.options);

                requestFavoriteStatus(items, position);

                // A track without audioInfo keeps option 5 visible but disabled; for a playable
                // track, updateOptionVisibility decides.
                if (item.audioInfo == null) { // cannot play
                    setOptionsVisible(true, 5);
                    setOptionEnabled(5, false);
                }
                else { // update play options
                    updateOptionVisibility();
                }

                showDlg(cview);
            }
        });
    }

    // 底部显示可选项
    @Override
    protected void showSongOptions(List<DeezerEntry> items, int position) {
        // Opens no dialog when items is null or holds null at position; the album art again comes
        // from this page's album rather than the track.
        if (items == null || items.get(position) == null) {
            return;
        }

        DeezerEntry item = items.get(position);

        // Album
        AlbumInfo album = DeezerAlbumInfo.convert(item);
        album.albumArtURI = DeezerEntry.getImageUrl(this.album.picture);
        List<AlbumInfo> albums = Arrays.asList(album);
        setAlbumInfos(albums, 0);

        // Favorite
        updateFavoriteOptions(item.options);

        // show options
        showDlg(cview);
    }



    /**
     * Maps a device status string to the play button background. STOPPED and PAUSED_PLAYBACK both
     * use the pause drawable, PLAYING uses the play drawable, and any other status leaves the
     * button unchanged. Does nothing before initHeader has created the button.
     */
    private void updatePlayState(String playState) {
        if (playButton == null) return;

        if (playState.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
        else if (playState.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        }
        else if (playState.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Play/Pause this album;
     */
    private void togglePlayback() {
        // Without a selected device, nothing happens and no toast is shown.
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice == null) return;

        DeviceInfoExt di = currentDevice.devInfoExt;
        String playState;
        List<DeezerEntry> tracks = trackAdapter.getItems();
        // isAlbumPlaying also rebinds the button from the device status before the toggle below.
        if (isAlbumPlaying(tracks)) { // currently this album is playing,
            // The toggle works from the device's last known status, and the new status is written
            // back locally at once, so the button changes without waiting for a device report. An
            // unknown status sends no command and simply rebinds the button with that status.
            playState = di.getDlnaPlayStatus();
            if (playState.equals("STOPPED")) {
                WAApplication.instance.getPlayer().play();
                playState = "PLAYING";
            }
            else if (playState.equals("PLAYING")) {
                WAApplication.instance.getPlayer().pause();
                playState = "PAUSED_PLAYBACK";
            }
            else if (playState.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getPlayer().play();
                playState = "PLAYING";
            }

            di.setDlnaPlayStatusByLocal(playState);
            updatePlayState(playState);
        }
        else { // start  playing
            if (tracks == null || tracks.size() == 0) {
                return;
            }

            // Only the first track's audioInfo is checked, because playback starts from index 0.
            if (tracks.get(0).audioInfo == null) {  // no audio info
                Context context = WAApplication.instance;
                WAApplication.instance.showToast(getActivity(), true,
                        SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                return;
            }

            SourceItemBase source = new SourceItemBase();
            source.Name = album.title;
            source.Source = "Deezer";
            source.SearchUrl = album.url;

            // A single blank AlbumInfo is sent with start index 0; the album is identified by the
            // source name and url.
            List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo());
            PlayQueueHelper.replaceQueueFromIndex(source, albumInfos, 0);

            showLoadingDialog(true);
        }
    }

    /**
     * Returns true at the first track that isTrackPlaying matches, after rebinding the button from
     * the device status. It returns false without touching the button when there is no device or
     * the device source lacks Deezer, and it sets the STOPPED look when the list is empty.
     */
    private boolean isAlbumPlaying(List<DeezerEntry> tracks) {
        boolean playing = false;

        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice == null) {
            return playing;
        }

        DeviceInfoExt di = currentDevice.devInfoExt;
        String source = di.getDlnaTrackSource();
        if (source == null || !source.contains("Deezer"))
            return playing;

        if (tracks == null || tracks.size() == 0) {
            updatePlayState("STOPPED");
            return playing;
        }

        for (int i = 0; i < tracks.size(); i++) {
            DeezerEntry track = tracks.get(i);
            if (isTrackPlaying(track)) {
                updatePlayState(di.getDlnaPlayStatus());
                return true;
            }
        }

        return playing;
    }

    /**
     * A track counts as playing only when the selected device's source contains Deezer, its
     * current albumInfo is a DeezerAlbumInfo, and all three checks below hold.
     */
    protected boolean isTrackPlaying(DeezerEntry track) {
        boolean isPlaying = false;

        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice == null) {
            return isPlaying;
        }

        DeviceInfoExt di = currentDevice.devInfoExt;
        String source = di.getDlnaTrackSource();
        if (source == null || !source.contains("Deezer")) {
            return isPlaying;
        }

        if (!(di.albumInfo instanceof DeezerAlbumInfo))
            return isPlaying;

        DeezerAlbumInfo playingAlbum = (DeezerAlbumInfo) di.albumInfo;

        // The id test is a substring match on the decimal text of song_id: song_id 123 matches an
        // id of "123" and also any id that contains those digits. The title and artist name must
        // match exactly, and a track without an artist never matches.
        isPlaying = track.id.contains("" + playingAlbum.song_id)
                && track.title.equals(playingAlbum.title)
                && (track.artist != null && track.artist.title.equals(playingAlbum.artist));

        return isPlaying;
    }

    /**
     * Opens the options dialog for the album as a whole, and does nothing when the album has no
     * options. Options 5, 6 and 7 are hidden here, while the long-press path can show options 5
     * and 6.
     */
    private void playAlbum(DeezerEntry album) {
        if (album == null || album.options == null || album.options.size() == 0) {
            return;
        }

        // Album Info
        AlbumInfo playingAlbum = DeezerAlbumInfo.convert(album);
        setAlbumInfos(Arrays.asList(playingAlbum), 0);

        // Favorites
        updateFavoriteOptions(album.options);

        // show options;
        setOptionsVisible(false, 5, 6, 7);

        showDlg(cview);
    }

    @Override
    public void initUtils() {

    }

    /**
     * Shared by the header buttons, the artist row and the play button. Each click is matched by
     * identity against these fields, so they must be assigned before a click arrives.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            }
            else if (v == moreButton) {
                playAlbum(album);
            }
            else if (v == artistLayout) {
                // Opens the artist page only when the album has an artist, and pushes it onto the
                // back stack in the R.id.vfrag container.
                if (album == null || album.artist == null) return;
                FragDeezerArtistDetail fragment = new FragDeezerArtistDetail();
                fragment.setArtist(album.artist);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            else if (v == playButton) {
                togglePlayback();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (album == null) return;

        List<DeezerEntry> songs = trackAdapter.getItems();
        // A fetch runs only while the list is empty, so returning to a filled page does not reload
        // it.
        if (songs == null || songs.size() == 0) {

            // The callback is created once and reused, so its retry counter carries over between
            // fetches until a success resets it.
            if (callback == null) {
                callback = new AlbumDetailCallback();
            }

            WAApplication app = WAApplication.instance;
            // The loading indicator is hidden later by onAlbumLoaded or by the final retry
            // failure.
            showLoadingWithDelay(SkinHelper.getLocalizedString(app, 0, "deezer_Loading____"), true, 15 * 1000);

            // fetchEntry may also return an entry directly. That value goes through onAlbumLoaded
            // with loading set, so a null or trackless result leaves the indicator up for the
            // callback.
            DeezerEntry album = DeezerAuth.fetchEntry(this.album.url, callback);
            onAlbumLoaded(album, true);
        }
    }

    /**
     * Serves both the direct return of fetchEntry and the callback. loading is true only for the
     * direct return, where a null or trackless entry keeps the indicator showing; from the
     * callback, the same cases hide it. An entry with tracks replaces album, refills the list and
     * header, hides the indicator and refreshes the play button through isAlbumPlaying.
     */
    private void onAlbumLoaded(DeezerEntry album, boolean loading) {
        if (album == null) {
            if (!loading) WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        // display songs;
        boolean hasSongs = album.children != null && album.children.items != null && album.children.items.size() > 0;
        if (!hasSongs) {
            if (!loading) WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        this.album = album;
        trackAdapter.setItems(album.children.items);

        bindHeader(album);

        WAApplication.instance.showLoading(getActivity(), false, null);

        isAlbumPlaying(album.children.items);
    }

    /**
     * Created lazily in onResume and then kept.
     */
    AlbumDetailCallback callback = null;

    class AlbumDetailCallback implements DeezerAuth.Callback2<DeezerEntry> {
        /**
         * Counts consecutive failures; any non-null result resets it.
         */
        private int retryCount = 0;

        @Override
        public void onResult(DeezerEntry item) {
            // A null result is ignored: it neither resets the counter nor hides the loading
            // indicator.
            if (item != null) {
                retryCount = 0;
                onAlbumLoaded(item, false);
            }
        }

        @Override
        public void onError(Throwable e) {
            // retry up to 3 times before giving up
            retryCount++;
            // Failures one to three each refetch the same url. The fourth hides the indicator,
            // logs and calls loadDeezerUser with null. The counter is not reset after giving up,
            // so a later error on this callback gives up at once.
            if (retryCount <= 3) {
                DeezerAuth.fetchEntry(album.url, AlbumDetailCallback.this);
            } else {
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.logger.log("MUZO-UI", "FragDeezerAlbumDetail中获取AlbumDetail失败次数超过3次");
                loadDeezerUser(null);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject info = (MessageMenuObject)data;
            // Only the fragment-hide menu message is handled here. The refresh is posted through
            // handler rather than run inside update.
            if (info.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 更新歌曲列表为播放状态；
                        if (trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                            // Redraws the rows and rebinds the play button from the device status.
                            isAlbumPlaying(trackAdapter.getItems());
                        }
                    }
                });
            }
        }
    }
}
