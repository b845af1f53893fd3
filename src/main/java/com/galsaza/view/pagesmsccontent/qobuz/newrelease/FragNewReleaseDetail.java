/*
 * Shows one new-release album: a header from the release item, its track list, and a grid of
 * similar albums, with play, shuffle, preset and per-track or per-album option menus.
 * setReleaseItem must run before the view is created, because initView and showHeader read
 * releaseItem at that point. After the enter animation ends, two requests run in parallel: album
 * detail (which fills tracks and albumInfo) and featured albums of the same genre. The loading
 * indicator hides once both report back, or after five seconds at most. The options popup first
 * loads the user's favorites to set isFavorite, then builds and shows options for either the
 * selected track or the whole album. Every later UI change is posted through the shared handler.
 */
package com.galsaza.view.pagesmsccontent.qobuz.newrelease;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzAppConfig;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.AlbumGridAdapter;
import com.galsaza.adapter.qobuz.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.observable.QobuzObservable;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.DateUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzDescription;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.albums.FragSimilarAlbumsDetail;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;

import config.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragNewReleaseDetail extends FragQobuzBase {
    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the fragment.
     * Posted Runnables bypass handleMessage, so only the play-mode Message sent from onViewClick
     * reaches it. That message switches the shuffle button between its highlighted and default
     * backgrounds.
     */
    private Handler handler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The key "play mode" must be present, since equals is called on the value read from
            // the bundle.
            if (msg.getData().getString("play mode").equals("mode shuffle")) {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_highlighted);
            } else {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_default);
            }
        }
    };
    private Resources resources = null;
    private TrackListAdapter trackAdapter;

    private ExpendListView trackList = null;

    private ExpendGridView similarAlbumsGrid = null;
    private View similarAlbumsLayout = null;

    private TextView titleText = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    private ImageView headBackground = null;
    private ImageView coverIcon = null;

    private Button playButton = null;
    private Button playModeButton = null;
    private Button presetButton = null;
    private TextView artistText = null;
    private TextView discText = null;
    private TextView tracksCountText = null;
    private TextView durationText = null;

    private TextView groupTitleText = null;
    private TextView groupMoreButton = null;
    private AlbumGridAdapter similarAlbumsAdapter = null;
    /**
     * Starts empty. It is replaced wholesale by the detail callback, which is why playback and
     * options code re-read this field rather than keeping a reference to the list.
     */
    private List<QobuzBaseItem> tracks = new ArrayList<>();
    /**
     * Holds the full similar-albums list, minus the current album. The grid shows at most four of
     * them, and the "more" page receives the whole list.
     */
    private List<QobuzBaseItem> similarAlbums = new ArrayList<>();

    private QobuzNewReleasesItem releaseItem = null;
    /**
     * Starts as a default instance, so containsCurrentAlbum and the favorite actions have an
     * object to read before the detail request returns.
     */
    private NewReleaseDetailAlbumInfoItem albumInfo = new NewReleaseDetailAlbumInfoItem();

    /**
     * Toggled by the play-mode button. It decides both the player mode value and whether playback
     * starts at a random track.
     */
    private boolean shuffleOn = false;
    /**
     * Position of the track whose options were last opened. The options dialog, favorite lookups
     * and favorite changes all read the track at this index.
     */
    private int selectedIndex = 0;

    public void setReleaseItem(QobuzNewReleasesItem item) {
        releaseItem = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in cview, so when the fragment's view is recreated the same
        // tree is returned and setup is skipped, keeping its listeners and adapters.
        View view = cview;

        if (view == null) {
            view = inflater.inflate(R.layout.frag_newrelease_detail, null);
            cview = view;

            initView();
            bindSlots();
            initUtils();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        // The spinner hides itself after 5000 ms even if a request never answers.
        showLoading(SkinHelper.lookupString("qobuz_Loading____"), true, 5000);

        // The two loads start 100 ms after the animation ends. Each one resets its own done-flag
        // before its request starts.
        handler.postDelayed(new Runnable(){
            public void run() {
                loadAlbumDetail();
                loadSimilarAlbums();
            }
        }, 100);
    }

    /**
     * When isShow is true, it shows the indicator and schedules an unconditional hide after the
     * given milliseconds. That scheduled hide is not cancelled if the indicator is hidden earlier
     * by another path.
     */
    protected void showLoading(final String title, boolean isShow, long miseconds) {
        if(isShow)
        {
            WAApplication.instance.showLoading(getActivity(), true, title);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, miseconds);
        }
        else
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    public void initView() {
        headBackground = (ImageView) cview.findViewById(R.id.vhead_bg);
        coverIcon = (ImageView) cview.findViewById(R.id.vicon);
        playButton = (Button) cview.findViewById(R.id.vplay);
        playModeButton = (Button) cview.findViewById(R.id.vplaymode);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        artistText = (TextView) cview.findViewById(R.id.vtxt1);
        discText = (TextView) cview.findViewById(R.id.vtxt2);
        tracksCountText = (TextView) cview.findViewById(R.id.vtxt3);
        durationText = (TextView) cview.findViewById(R.id.vtxt4);

        titleText = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) cview.findViewById(R.id.emtpy_textview);
        trackList = (ExpendListView) cview.findViewById(R.id.vlist);

        groupTitleText = (TextView) cview.findViewById(R.id.vgroup1);
        groupMoreButton = (TextView) cview.findViewById(R.id.vgroupmore);
        similarAlbumsLayout = cview.findViewById(R.id.vgridlayout);
        similarAlbumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid);
        // Two columns, with the same width_20 dimension used for both spacings and for the left
        // and right padding.
        similarAlbumsGrid.setNumColumns(2);
        similarAlbumsGrid.setHorizontalSpacing((int) resources.getDimension(R.dimen.width_20));
        similarAlbumsGrid.setVerticalSpacing((int) resources.getDimension(R.dimen.width_20));
        similarAlbumsGrid.setPadding((int) resources.getDimension(R.dimen.width_20), 0,(int) resources.getDimension(R.dimen.width_20), 0);

        // Neither list takes focus, so clicks on their rows and on the surrounding buttons are
        // handled without the lists claiming focus first.
        trackList.setFocusable(false);
        similarAlbumsGrid.setFocusable(false);

        groupTitleText.setText(SkinHelper.lookupString("qobuz_Similar_Albums"));

        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        if (releaseItem != null) {
            // A missing title becomes an empty string, and any other title is shown in upper case.
            titleText.setText(releaseItem.title == null ? "" : releaseItem.title.toUpperCase());
        }
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        trackAdapter = new TrackListAdapter(getActivity());
        trackList.setAdapter(trackAdapter);

        similarAlbumsAdapter = new AlbumGridAdapter(getActivity(), this);
        similarAlbumsGrid.setAdapter(similarAlbumsAdapter);

        // The empty-state layout starts hidden, and nothing else in this code shows it.
        showEmptyState(false);
        showHeader();
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        groupMoreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playModeButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        // A row's play action starts playback at that row's position, with the same display checks
        // as the main play button.
        trackAdapter.setPlayListener(new TrackListAdapter.PlayListener() {
            @Override
            public void onPlay(int position) {
                playTrack(position);
            }
        });

        trackAdapter.setOptionListener(new TrackListAdapter.OptionListener() {
            @Override
            public void onOptionClick(int position) {
                // The index must be stored before the favorites load starts, because the callback
                // and the dialog both read selectedIndex.
                selectedIndex = position;
                showLogoutDialog();
            }
        });

        similarAlbumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A similar album opens another instance of this fragment. The cast requires
                // similarAlbums to hold QobuzNewReleasesItem entries, which showSimilarAlbums also
                // assumes.
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                frag.setReleaseItem((QobuzNewReleasesItem) similarAlbums.get(position));
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    private void onViewClick(View v) {
        // The album options are offered only after the detail load has produced at least one
        // track.
        if (v == moreButton) {
            int size = tracks == null ? 0 : tracks.size();
            if (size > 0) {
                loadAlbums();
            }
        } else if (v == backButton) {
            FragmentNavigator.goBack(getActivity());
        } else if (v == playButton) {
            playTrack(0);
        } else if (v == playModeButton) {
            int size = tracks == null ? 0 : tracks.size();
            if (size > 0) {
                // Each click flips the mode. Mode 2 with a random start index means shuffle, and
                // mode 0 from index 0 means list order. For example, with 12 tracks, turning
                // shuffle on starts at a random index from 0 to 11.
                shuffleOn = !shuffleOn;

                int playMode = 0;
                int index = 0;
                String playString = "mode list";
                if (shuffleOn) {
                    playMode = 2;
                    playString = "mode shuffle";
                    Random r = new Random();
                    index = r.nextInt(size);
                }
                WAApplication.instance.getPlayer().setPlayMode(playMode);
                playTrack(index);

                // The background change is sent as a Message, so it reaches the handler's
                // handleMessage with the matching "play mode" text.
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("play mode", playString);
                message.setData(data);
                handler.sendMessage(message);
            }
        } else if (v == presetButton) {
            applyPullMode();
        } else if (v == groupMoreButton) {
            // The "more" link passes the group title and the full filtered list on to the
            // similar-albums page.
            FragSimilarAlbumsDetail frag = new FragSimilarAlbumsDetail();
            frag.setReleaseItem(releaseItem, groupTitleText.getText().toString());
            frag.setAlbums(similarAlbums);
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * Builds one AlbumInfo per NewReleaseDetailTracks entry and skips any other item type.
     * Album-level fields are overwritten from albumInfo and releaseItem, so every entry carries
     * the same album, artist and cover. albumInfo's qobuz_id and artist_id must be numeric
     * strings, because Long.parseLong throws NumberFormatException otherwise.
     */
    private void applyPullMode() {
        if (tracks != null && tracks.size() > 0) {
            List<AlbumInfo> list = new ArrayList<>();
            for (int i=0; i<tracks.size(); i++) {
                QobuzBaseItem item = tracks.get(i);
                AlbumInfo info = new AlbumInfo();
                if (item instanceof NewReleaseDetailTracks) {
                    info = ((NewReleaseDetailTracks) tracks.get(i)).convertAlbums(tracks.get(i));
                    info.album = releaseItem.title == null ? "" : releaseItem.title;
                    info.album_id = Long.parseLong(albumInfo == null ? "" : albumInfo.qobuz_id);
                    info.albumArtURI = albumInfo == null ? "" : albumInfo.image_large;
                    info.artist = albumInfo == null ? "" : albumInfo.artist_name;
                    info.creator = albumInfo == null ? "" : albumInfo.artist_name;
                    info.Singer_ID = Long.parseLong(albumInfo == null ? "" : albumInfo.artist_id);

                    list.add(info);
                }
            }

            // The preset entry carries the track list plus an album request URL. That URL uses the
            // release id, pageLimit (500) and the current user's auth token, so a user must be
            // logged in for loadCurrentUserInfo to supply one.
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.parent = cview;
            item.search_id = 0;
            item.Url = "";
            item.search_page = 0;
            item.page_count = 0;
            item.albumlist = list;
            item.sourceType = "Qobuz";
            item.Metadata = null;
            item.isRadio = false;
            item.title = releaseItem.title;
            item.strImgUrl = releaseItem.image_large;
            item.queueName = releaseItem.title;
            item.searchUrl = String.format("https://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=%d&user_auth_token=%s",
                    releaseItem.id, QobuzAppConfig.appId, pageLimit,
                    QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);

            doPresetAlbums(item);
        }
    }

    /**
     * index must be within tracks. The play button passes 0, the shuffle button passes a random
     * valid index, and rows pass their own position.
     */
    private void playTrack(int index) {
        if (tracks != null && tracks.size() > 0) {
            QobuzBaseItem item = tracks.get(index);
            if (item instanceof NewReleaseDetailTracks) {
                NewReleaseDetailTracks track = (NewReleaseDetailTracks) item;
                // Tracks the rights holders have not made streamable are not queued. A toast is
                // shown instead, with the title put into the localized message.
                if (!track.displayable) {
                    String preemptedString = SkinHelper.lookupString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ");
                    String tips = String.format(preemptedString, track.title);

                    WAApplication.instance.showToast(getActivity(), true, tips);
                    return;
                }
            }

            SourceItemBase sbase = new SourceItemBase();
            sbase.Source = "Qobuz";
            // Quality is the stored streaming-quality setting turned into text by string
            // concatenation.
            sbase.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();
            sbase.Name = releaseItem.title;
            sbase.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=%d&user_auth_token=%s",
                    releaseItem.id, QobuzAppConfig.appId, pageLimit,
                    QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);

            // One empty AlbumInfo per track keeps the queue the same length as the track list, so
            // index points at the same track in the queue.
            List<AlbumInfo> list = new ArrayList<>();
            for (int i=0; i<tracks.size(); i++) {
                AlbumInfo info = new AlbumInfo();
                list.add(info);
            }

            PlayQueueHelper.replaceQueueFromIndex(sbase, list, index, new Object[0]);
            withWaiting3sShowing();
        }
    }

    /**
     * Loads the user's favorite tracks and then opens the track options popup. showingTracks tells
     * the shared callback which list to check and which menu to build.
     */
    private void showLogoutDialog() {
        showingTracks = true;
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        loadItems("tracks");
    }

    /**
     * Same as the track path, but loads favorite albums and leads to the album-level options.
     */
    private void loadAlbums() {
        showingTracks = false;
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        loadItems("albums");
    }

    /**
     * Chooses the menu kind: true for the selected track, false for the whole album. It is set
     * just before each favorites load and read by the dialog and the option handlers.
     */
    private boolean showingTracks = true;

    /**
     * Recomputed from the favorites list each time the popup opens. The add and remove actions do
     * not update it, so the next opening reflects the server state.
     */
    private boolean isFavorite = false;

    /**
     * Appends the track menu, with option types 3 (favorite toggle), 4 (playlists), 5 (play next)
     * and 6 (see artist). handleTrackOption dispatches on these same type values, so they must
     * stay in step. The caller clears moptionList first.
     */
    private void buildTrackOptions() {
        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 3;
            // The label and icon depend on whether the selected track is already a favorite, so
            // one option type serves both add and delete.
            if (isFavorite) {
                item.icon_ID = R.drawable.icon_option0;
                item.strTitle = SkinHelper.lookupString("qobuz_Delete_from_Favorites");
            } else {
                item.icon_ID = R.drawable.icon_option1;
                item.strTitle = SkinHelper.lookupString("qobuz_Add_to_Favorites");
            }
            moptionList.add(item);
        }

        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 4;
            item.icon_ID = R.drawable.icon_option2;
            item.strTitle = SkinHelper.lookupString("qobuz_Add_to_Playlists");
            moptionList.add(item);
        }
        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 5;
            item.icon_ID = R.drawable.icon_option3;
            item.strTitle = SkinHelper.lookupString("qobuz_Play_next");
            // "Play next" needs a device that supports song lists
            DeviceItem device = WAApplication.instance.selectedDevice;
            if (device != null
                    && (device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") ||
                    device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
                item.bEnable = true;
            } else {
                item.bEnable = false;
            }
            moptionList.add(item);
        }
        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 6;
            item.icon_ID = R.drawable.icon_option4_an;
            item.strTitle = SkinHelper.lookupString("qobuz_See_Artist");
            moptionList.add(item);
        }
    }

    /**
     * Appends the album menu, with types 3, 4, 6 and 7 (description). It has no play-next entry,
     * and handleAlbumOption dispatches on the same values.
     */
    private void buildAlbumOptions() {
        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 3;
            if (isFavorite) {
                item.icon_ID = R.drawable.icon_option0;
                item.strTitle = SkinHelper.lookupString("qobuz_Delete_from_Favorites");
            } else {
                item.icon_ID = R.drawable.icon_option1;
                item.strTitle = SkinHelper.lookupString("qobuz_Add_to_Favorites");
            }
            moptionList.add(item);
        }

        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 4;
            item.icon_ID = R.drawable.icon_option2;
            item.strTitle = SkinHelper.lookupString("qobuz_Add_to_Playlists");
            moptionList.add(item);
        }
        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 6;
            item.icon_ID = R.drawable.icon_option4_an;
            item.strTitle = SkinHelper.lookupString("qobuz_See_Artist");
            moptionList.add(item);
        }
        {
            SongOptionItem item = new SongOptionItem();
            item.bVisible = true;
            item.bEnable = true;
            item.option_Type = 7;
            item.icon_ID = R.drawable.intercome_intercomhome_006;
            item.strTitle = SkinHelper.lookupString("qobuz_Description");
            moptionList.add(item);
        }
    }

    @Override
    public void initOptionList() {
        // The list is rebuilt only when the base class reports that a more-dialog exists. Clearing
        // first stops entries from piling up across openings.
        if (hasMoreDialog()) {
            if (moptionList != null)
                moptionList.clear();

            if (showingTracks)
                buildTrackOptions();
            else
                buildAlbumOptions();
        }
    }

    @Override
    protected void showDlg(View parent) {
        // In track mode, every entry in tracks must be a NewReleaseDetailTracks, because each one
        // is cast without a check. The popup receives the whole album with selectedIndex marking
        // the chosen track.
        List<AlbumInfo> list = new ArrayList<>();
        if (showingTracks) {
            for (int i=0; i<tracks.size(); i++) {
                NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(i);

                AlbumInfo info = new AlbumInfo();
                info = track.convertAlbums(track);
                info.title = track.title;
                info.artist = releaseItem.artist_name;
                info.albumArtURI = releaseItem.image_large;
                // Ids are parsed only when numeric, so a non-numeric id leaves the default
                // album_id or Singer_ID.
                if (ByteStringUtils.isNumeric(releaseItem.id)) {
                    info.album_id = Long.parseLong(releaseItem.id);
                }
                if (ByteStringUtils.isNumeric(releaseItem.artist_id)) {
                    info.Singer_ID = Long.parseLong(releaseItem.artist_id);
                }
                info.creator = releaseItem.artist_name;
                if (tracks != null && !StringUtils.isBlank(track.id)) {
                    info.album = releaseItem.title == null ? "" : releaseItem.title;
                }

                if (info != null) {
                    list.add(info);
                }
            }

            setAlbumInfos(list, selectedIndex);
        } else {
            // In album mode the popup gets a single entry describing the release, so index 0 is
            // selected.
            AlbumInfo info = new AlbumInfo();
            info.title = releaseItem.title;
            info.artist = releaseItem.artist_name;
            info.albumArtURI = releaseItem.image_large;
            list.add(info);

            setAlbumInfos(list, 0);
        }

        initOptionList();
        dlgSongOptions.setOptions(moptionList);

        dlgSongOptions.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Both listeners clear bShowDlg, so a favorites callback that arrives after the popup
        // closes does not open it again.
        dlgSongOptions.setCancelListener(new SongOptionsPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });

        dlgSongOptions.setItemListener(new SongOptionsPopup.OnOptionItemClickListener() {
            @Override
            public void onItemClick(int position, List<SongOptionItem> moptionList) {
                bShowDlg = false;
                if (showingTracks)
                    handleTrackOption(position);
                else
                    handleAlbumOption(position);

                dlgSongOptions.dismiss();
            }
        });
    }

    private void handleTrackOption(int position) {
        // position indexes moptionList as built by initOptionList, so the handler must run against
        // the same list that was shown.
        SongOptionItem option = moptionList.get(position);

        if (option.option_Type == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (option.option_Type == 4) {
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            intent.putExtra("TabQobuzMgtActivity_data_item", releaseItem);
            // Only the selected track is handed to the playlist screen, wrapped in a one-element
            // list.
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(tracks.get(selectedIndex)));
            startActivity(intent);
        } else if (option.option_Type == 5) {
            // The shared sourceItem is reset and refilled with the same album request URL and
            // quality that playback uses, and only then is the track queued to play next.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=%d&user_auth_token=%s",
                    releaseItem.id, QobuzAppConfig.appId, pageLimit,
                    QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);
            sourceItem.isRadio = false;

            sourceItem.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();

            addSongNext(option);
        } else if (option.option_Type == 6) {
            FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
            frag.setReleaseItem(releaseItem);

            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    private void handleAlbumOption(int position) {
        SongOptionItem option = moptionList.get(position);

        if (option.option_Type == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (option.option_Type == 4) {
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            intent.putExtra("TabQobuzMgtActivity_data_item", releaseItem);
            // The whole tracks list goes to the playlist screen. The Serializable cast needs the
            // runtime list to be serializable.
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) tracks);
            ((MusicContentPagersActivity) getActivity()).startActivity(intent);
        } else if (option.option_Type == 6) {
            FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
            frag.setReleaseItem(releaseItem);

            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (option.option_Type == 7) {
            FragQobuzDescription frag = new FragQobuzDescription();
            // The description page gets the loaded album detail as well as the release item.
            frag.setAlbumDetail(albumInfo);
            frag.setReleaseItem(releaseItem);

            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * category is "tracks" or "albums". On success, nothing happens unless a dialog is still
     * wanted. The membership check and dialog run on the handler. On error the item is treated as
     * not a favorite, and the dialog still opens if bShowDlg is set.
     */
    private void loadItems(String category) {
        QobuzApi.loadUserFavorites(category, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                if (bShowDlg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (showingTracks ? containsCurrentTrack(items) : containsCurrentAlbum(items)) {
                                isFavorite = true;
                            } else {
                                isFavorite = false;
                            }
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e, int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bShowDlg) {
                            isFavorite = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares the id of the track at selectedIndex with each SearchTracksItem in the favorites
     * and ignores other item types. An empty or null favorites list gives false.
     */
    private boolean containsCurrentTrack(List<QobuzBaseItem> items) {
        if (items != null && items.size() > 0) {
            if (tracks != null && tracks.size() > 0) {
                NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(selectedIndex);
                int num = items.size();
                for (int i=0; i<num; i++) {
                    QobuzBaseItem item = items.get(i);
                    if (item instanceof SearchTracksItem) {
                        SearchTracksItem tracksItem = (SearchTracksItem) item;
                        if (track.id.equals(tracksItem.id)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Matches albumInfo.id against SearchAlbumsItem entries only. A null albumInfo or an empty
     * list gives false.
     */
    private boolean containsCurrentAlbum(List<QobuzBaseItem> items) {
        if (items != null && items.size() > 0) {
            if (albumInfo == null) {
                return false;
            }
            int num = items.size();
            for (int i=0; i<num; i++) {
                QobuzBaseItem item = items.get(i);
                if (item instanceof SearchAlbumsItem) {
                    SearchAlbumsItem albumsItem = (SearchAlbumsItem) item;
                    if (albumInfo.id.equals(albumsItem.id)) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Sends a track id or album id under the matching category key. On success it broadcasts
     * Type_Delete_Albums to observers, for tracks as well as albums. Errors are ignored.
     */
    private void removeFromFavorites() {
        String category = "";
        String ids = "";

        if (showingTracks) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(selectedIndex);

            category = "track_ids";
            ids = track.id;
        } else {
            category = "album_ids";
            ids = albumInfo == null ? "" : albumInfo.id;
        }

        QobuzApi.deleteFavorite(category, ids, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                ObservableMessage message = new ObservableMessage(MessageType.Type_Delete_Albums);
                QobuzObservable.getInstance().sendMessage(message);
            }

            @Override
            public void onError(Throwable e, int code) {
            }
        });
    }

    /**
     * The toast text is the item title followed by the lower-cased localized phrase. For example,
     * a track "Blue" with a phrase "Added to favorites" gives "Blue added to favorites".
     * finalTitle is copied so the anonymous callbacks can capture it.
     */
    private void addToFavorites() {
        String category = "";
        String ids = "";
        String albumTitle = "";

        if (showingTracks) {
            NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(selectedIndex);
            category = "track_ids";
            ids = track.id;
            albumTitle = track.title;
        } else {
            category = "album_ids";
            ids = albumInfo == null ? "" : albumInfo.id;
            albumTitle = albumInfo == null ? "" : albumInfo.title;
        }

        final String finalTitle = albumTitle;
        QobuzApi.createFavorite(category, ids, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if(handler != null)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Observers are told about the new favorite before the toast appears.
                            ObservableMessage message2 = new ObservableMessage(MessageType.Type_Add_Albums);
                            QobuzObservable.getInstance().sendMessage(message2);

                            String tips = SkinHelper.lookupString("qobuz_added_to_favorites");
                            tips = finalTitle + " " + tips.toLowerCase();

                            WAApplication.instance.showToast(getActivity(), true, tips);
                        }
                    });

                }
            }

            @Override
            public void onError(Throwable e, int code) {
                if(handler != null)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String tips = SkinHelper.lookupString("qobuz_Added_failed");
                            tips = finalTitle + " " + tips.toLowerCase();

                            WAApplication.instance.showToast(getActivity(), true, tips);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initUtils() {
        if(AppConfig.hidePreset)
        {
            // INVISIBLE rather than GONE keeps the button's space, so the neighboring header
            // buttons stay in place.
            presetButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showHeader() {
        if (releaseItem != null) {
            // Header text comes from the release item, so it can be shown before the detail
            // request returns.
            discText.setText(releaseItem.media_count + " " + SkinHelper.lookupString("qobuz_Disc"));
            artistText.setText(releaseItem.artist_name);
            tracksCountText.setText(releaseItem.tracks_count + " " + SkinHelper.lookupString("qobuz_Tracks"));
            durationText.setText(DateUtils.formatDuration(releaseItem.duration));

            // The cover uses rounded corners of radius 15, and both images fall back to
            // global_images while loading or on error.
            ImageLoadConfig conf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setRadius(15)
                    .build();

            GlideMgtUtil.loadStringRes(getContext(), coverIcon, releaseItem.image_large, conf, null);

            ImageLoadConfig.OverrideSize sizeBlur = new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, (int)(getResources().getDimension(R.dimen.width_150)));
            // The same image is loaded again, blurred and sized, as the header background.
            conf = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setBlur(true)
                    .setSize(sizeBlur)
                    .build();

            GlideMgtUtil.loadStringRes(getContext(), headBackground, releaseItem.image_large, conf, null);
        }
    }

    private void loadAlbumDetail() {
        // detailLoaded is cleared before the request so the spinner stays up until this load
        // reports back.
        detailLoaded = false;
        if (releaseItem != null) {
            QobuzApi.getAlbumDetail(releaseItem.id, detailCallback);
        }
    }

    /**
     * Used both as the similar-albums request limit and as the limit in the album URLs built for
     * playback and presets.
     */
    final private int pageLimit = 500;
    private void loadSimilarAlbums() {
        similarLoaded = false;
        if (releaseItem != null) {
            // Similar albums are the featured albums in the release's genre_id, from offset 0, up
            // to 500.
            QobuzApi.getFeaturedAlbums(releaseItem.genre_id, 0, pageLimit, similarAlbumsCallback);
        }
    }

    boolean detailLoaded = false;
    boolean similarLoaded = false;
    /**
     * Each callback sets its own flag and hides the loading indicator only when both are set. For
     * example, if detail finishes first, similarLoaded is still false and the spinner stays up.
     * When similar finishes, both are true and it hides.
     */
    QobuzApi.ListCallback similarAlbumsCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {
            showSimilarAlbums(items);

            similarLoaded = true;
            if (detailLoaded && similarLoaded) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }

        @Override
        public void onError(Throwable e, int code) {
            similarLoaded = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (detailLoaded && similarLoaded) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }
            });
        }
    };

    QobuzApi.ListCallback detailCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {
            if (items != null && items.size() > 0) {
                if (items.get(0) != null) {
                    // The first item must be a NewReleaseDetailItem, which supplies both the album
                    // info and the track list. A null or empty result leaves the previous values
                    // in place.
                    albumInfo = ((NewReleaseDetailItem) items.get(0)).mAlbumInfoItem;
                    tracks = ((NewReleaseDetailItem) items.get(0)).mTracksList;

                    refreshTrackList();
                }
            }

            detailLoaded = true;
            if (detailLoaded && similarLoaded) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }

        @Override
        public void onError(Throwable e, int code) {
            detailLoaded = true;
            if (detailLoaded && similarLoaded) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }
    };

    /**
     * Runs on the handler. An empty result hides the whole similar-albums section.
     */
    private void showSimilarAlbums(final List<QobuzBaseItem> items) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (items == null || items.size() == 0) {
                        similarAlbumsLayout.setVisibility(View.GONE);
                    } else {
                        // Leave the album shown on this page out of the similar albums
                        int num = items.size();
                        for (int i=0; i<num; i++) {
                            QobuzNewReleasesItem tempItem = (QobuzNewReleasesItem) items.get(i);
                            // album_id is filled from song_id before the comparison with the
                            // current release's album_id.
                            tempItem.album_id = tempItem.song_id;

                            if (tempItem.album_id == releaseItem.album_id) {
                                // The loop breaks right after removing, so at most one entry is
                                // dropped and the loop never reads past the shortened list.
                                items.remove(tempItem);
                                break;
                            }
                        }

                        similarAlbums = items;
                        similarAlbumsLayout.setVisibility(View.VISIBLE);

                        // The grid shows at most four albums, while similarAlbums keeps the rest
                        // for the "more" page.
                        similarAlbumsAdapter.setMaxCount(4);
                        similarAlbumsAdapter.setData(similarAlbums);
                        similarAlbumsAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Pushes the current tracks into the adapter on the handler's thread. It does nothing before
     * the adapter exists.
     */
    private void refreshTrackList() {
        if (handler != null && trackAdapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    trackAdapter.setData(tracks);
                    trackAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showEmptyState(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);

            String emptyTips = SkinHelper.lookupString("qobuz_No_Results");
            emptyText.setText(emptyTips);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if (arg instanceof MessageMenuObject) {
            MessageMenuType type = ((MessageMenuObject) arg).getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshTrackList();
            }
        }
    }

}
