/*
 * Shows one Qobuz playlist. A header holds up to four covers, the owner, the track count, the
 * duration and the visibility, and below it a list loads tracks 50 at a time, adding later pages
 * when the user pulls at the list end. setPlaylist must run before the view is created, because
 * initView and updateHeaderViews read playlist straight away. Tapping a row or the play button
 * replaces the play queue from that track, and the shuffle button toggles the player mode and
 * starts a random track. The top more button and each row's more button share one options popup:
 * isTrackMode picks the menu, and a favorites or user-playlists lookup sets isFavorite before
 * showDlg opens it. Rename, visibility, delete, subscribe and favorite calls go through QobuzApi
 * callbacks that post their UI work to modeHandler, and renames and deletions are broadcast
 * through QobuzObservable.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzAppConfig;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.PlaylistDetailAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.observable.QobuzObservable;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.DateUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.dlg.OptionDialog;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import config.AppConfig;
import config.ThemeColors;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Builds on FragQobuzBase, which supplies cview, listView, pullEnabled, the options popup state
 * (dlgSongOptions, moptionList, bShowDlg), the inherited sourceItem, and helpers such as
 * addSongNext, doPresetAlbums and replaceFragment that this class calls.
 */
public class FragPlaylistDetail extends FragQobuzBase {

    /**
     * Taken from the application in onCreate so that showVisibilityDialog can resolve colors
     * without going through the fragment's activity.
     */
    private Resources resources = null;
    private View gridLayout = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    // 歌单为空时的布局
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * bgImageN and iconN are the four cover slots of the list header, assigned in applyPullMode
     * and filled from playlist.image_large by updateHeaderViews.
     */
    private ImageView bgImage1 = null;
    private ImageView bgImage2 = null;
    private ImageView bgImage3 = null;
    private ImageView bgImage4 = null;
    private ImageView icon1 = null;
    private ImageView icon2 = null;
    private ImageView icon3 = null;
    private ImageView icon4 = null;
    /**
     * The three header buttons are looked up in applyPullMode, so they stay null until initView
     * has run; bindSlots and the hidePreset check depend on that order.
     */
    private Button playButton = null;
    private Button playModeButton = null;
    private Button presetButton = null;
    /**
     * Header labels: owner, track count, formatted duration and visibility; infoText4 is also
     * rewritten after a successful updatePlaylistInfo.
     */
    private TextView infoText1 = null;
    private TextView infoText2 = null;
    private TextView infoText3 = null;
    private TextView infoText4 = null;

    private PlaylistDetailAdapter trackAdapter;
    /**
     * Loaded tracks in list order. The adapter, playTrack, the preset builder and every option
     * handler index into this list. The first loaded page is assigned here directly and later
     * pages are appended to it.
     */
    private List<QobuzBaseItem> tracks = new ArrayList<>();
    private QobuzPlaylistItem playlist = null;
    /**
     * Toggled by the play-mode button; it starts false, so the first press switches to shuffle and
     * the second back to list mode.
     */
    private boolean shuffle = false;
    /**
     * Row whose more button was pressed last. containsTrack, showDlg and the track option handlers
     * read this index, so it must be set before loadTracks runs.
     */
    private int selectedIndex = 0;
    /**
     * When true, a successful delete or unsubscribe neither broadcasts Type_Delete_Playlist nor
     * leaves the page.
     */
    private boolean readOnly = false;

    /**
     * Must be called before the fragment's view is built; initView dereferences playlist for the
     * title and header, so a null playlist fails there.
     */
    public void setPlaylist(QobuzPlaylistItem playlist, boolean isReadOnly) {
        this.playlist = playlist;
        this.readOnly = isReadOnly;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate so the field is ready for any later use, independent of
        // whether an activity is attached.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the base class cannot overwrite it; paging here is driven by
        // the list's own pull-from-end listener instead.
        pullEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // cview is kept across view re-creation, so the layout is inflated and wired only once; a
        // returning fragment reuses the same views, adapter and loaded tracks.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_playlist_detail, null);
            // Order matters: initView creates trackAdapter and the header buttons that bindSlots
            // attaches listeners to.
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onEnterAnimationEnd() {
        // The first page loads 100 ms after the enter animation ends, with trackOffset still 0, so
        // onTracksLoaded treats an empty result as an empty playlist.
        modeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreTracks();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        gridLayout = cview.findViewById(R.id.vgridlayout);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Only pulling up at the bottom triggers a refresh, which this fragment uses to fetch the
        // next page rather than to reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // White loading text for the footer indicator.
        listView.getLoadingLayoutProxy()
                .setLoadingTextColor(ColorStateList.valueOf(0xffffffff));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(cview);

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);
        // A null name shows as empty; long names are cut with an ellipsis at the end.
        titleView.setText(playlist.name == null ? "" : playlist.name);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // The adapter must exist before bindSlots sets its click listeners and before
        // applyPullMode adds the header to the same list.
        trackAdapter = new PlaylistDetailAdapter(getActivity(), this);
        listView.setAdapter(trackAdapter);
        // Inflates the header and assigns the header views; updateHeaderViews and the hidePreset
        // check below both need them.
        applyPullMode();
        updateHeaderViews();

        // INVISIBLE rather than GONE keeps the button's space, so the other header buttons stay in
        // place.
        if (AppConfig.hidePreset) {
            presetButton.setVisibility(View.INVISIBLE);
        }
    }

    private void applyPullMode() {
        // Inflated without a parent and added as a ListView header, so covers, info and buttons
        // scroll with the track rows.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_album_tracks2, null);

        bgImage1 = (ImageView) header.findViewById(R.id.viconbg1);
        bgImage2 = (ImageView) header.findViewById(R.id.viconbg2);
        bgImage3 = (ImageView) header.findViewById(R.id.viconbg3);
        bgImage4 = (ImageView) header.findViewById(R.id.viconbg4);
        icon1 = (ImageView) header.findViewById(R.id.vicon1);
        icon2 = (ImageView) header.findViewById(R.id.vicon2);
        icon3 = (ImageView) header.findViewById(R.id.vicon3);
        icon4 = (ImageView) header.findViewById(R.id.vicon4);
        playButton = (Button) header.findViewById(R.id.vplay);
        playModeButton = (Button) header.findViewById(R.id.vplaymode);
        presetButton = (Button) header.findViewById(R.id.vpreset);
        infoText1 = (TextView) header.findViewById(R.id.vtxt1);
        infoText2 = (TextView) header.findViewById(R.id.vtxt2);
        infoText3 = (TextView) header.findViewById(R.id.vtxt3);
        infoText4 = (TextView) header.findViewById(R.id.vtxt4);

        listView.getRefreshableView().addHeaderView(header);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playModeButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        // Paging: the next request starts at the number of tracks held. For example, after a first
        // page of 50 the pull sets trackOffset to 50 and asks for tracks 50 to 99.
        listView.setOnRefreshListener(new PullToRefreshBase.OnPullToRefreshListener<ListView>() {
            @Override
            public void onPullToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (tracks != null) {
                    trackOffset = tracks.size();
                }
                loadMoreTracks();
            }
        });
        trackAdapter.setOnItemClickListener(new PlaylistDetailAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // position indexes tracks directly; playTrack only guards against an empty list.
                playTrack(position);
            }
        });
        trackAdapter.setOnMoreClickListener(new PlaylistDetailAdapter.OnMoreClickListener() {

            @Override
            public void onMoreClick(int position) {
                // Stored before loadTracks so the favorites lookup and the popup refer to this
                // row.
                selectedIndex = position;
                loadTracks();
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. All API callbacks post their view updates through it. Posted
     * Runnables bypass handleMessage, which only sees the play-mode Messages.
     */
    private Handler modeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // Every Message sent in this class carries this key; a Message without it would make
            // str null and throw on equals.
            String str = data.getString("play mode");
            // Swaps the play-mode button's background to match the mode just chosen in
            // onViewClick.
            if (str.equals("mode shuffle")) {
                playModeButton
                        .setBackgroundResource(R.drawable.sourcemanage_qobuz_012_highlighted);
            } else {
                playModeButton
                        .setBackgroundResource(R.drawable.sourcemanage_qobuz_012_default);
            }
        }

    };


    /**
     * Dispatches by identity against the stored buttons; the top more button opens the playlist
     * menu, while row more buttons go through the adapter to loadTracks.
     */
    private void onViewClick(View v) {
        if (v == this.moreButton) {
            loadPlaylistOptions();
        } else if (v == this.backButton) {
            FragmentNavigator.goBack(getActivity());
        } else if (v == this.playButton) {
            playTrack(0);
        } else if (v == this.playModeButton) {
            // With no tracks the press is ignored, so shuffle does not flip and Random.nextInt is
            // never called with 0.
            int trackCount = tracks == null ? 0 : tracks.size();
            if (trackCount <= 0) {
                return;
            }
            // The player mode is set before playback so the newly built queue starts in that mode.
            shuffle = !shuffle;
            int playIndex = 0;
            int playMode = 0;
            String playModeStr = "mode list";
            if (shuffle) {
                Random random = new Random();
                // Picks a start in [0, trackCount); with 20 tracks any index 0 to 19 can start. In
                // list mode playback always starts at track 0.
                playIndex = random.nextInt(trackCount);
                playMode = 2;
                playModeStr = "mode shuffle";
            }
            WAApplication.instance.getPlayer().setPlayMode(playMode);
            playTrack(playIndex);

            // The button background is updated through the handler after playTrack has been
            // called.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("play mode", playModeStr);
            msg.setData(bundle);
            modeHandler.sendMessage(msg);
        } else if (v == this.presetButton) {
            showLogoutDialog();
        }
    }

    /**
     * Sends the whole playlist to the preset flow: each PlaylistDetailItem becomes an AlbumInfo,
     * and the request carries the playlist's title, cover and queue URL. Other item types are
     * skipped; with no tracks nothing happens.
     */
    private void showLogoutDialog() {
        if ((tracks == null) || (tracks.size() <= 0)) {
            return;
        }
        List<AlbumInfo> srcList = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            QobuzBaseItem item = tracks.get(i);
            AlbumInfo albumInfo = new AlbumInfo();
            if (item instanceof PlaylistDetailItem) {
                // Each entry's album is overwritten with the playlist name, so the preset groups
                // every track under the playlist rather than under its own album.
                albumInfo = ((PlaylistDetailItem) tracks.get(i)).convertAlbums(tracks.get(i));
                albumInfo.album = playlist.name;
                // album_id is only set when the playlist id is numeric, since Long.parseLong would
                // throw on other ids.
                if (ByteStringUtils.isNumeric(playlist.id))
                    albumInfo.album_id = Long.parseLong(playlist.id);
                srcList.add(albumInfo);
            }
        }
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = cview;
        // Search ids, page fields and URL are zeroed or blank; the tracks come from albumlist and
        // searchUrl instead.
        item.search_id = 0;
        item.Url = "";
        item.search_page = 0;
        item.page_count = 0;
        item.albumlist = srcList;
        item.sourceType = "Qobuz";

        item.Metadata = null;
        item.isRadio = false;

        item.title = playlist.name;
        // Uses the first large image, so image_large must have at least one entry here.
        item.strImgUrl = playlist.image_large[0];
        item.queueName = playlist.name;
        // The preset's searchUrl asks for tracks 0 to 499 of this playlist with the current user's
        // token, the same request playTrack stores in the queue.
        item.searchUrl = String.format("https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s", QobuzAppConfig.appId, playlist.id, "tracks", 0, 500, QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);
        doPresetAlbums(item);
    }

    private void playTrack(int playIndex) {
        // Nothing to queue when no page has loaded yet.
        if (tracks == null || tracks.size() <= 0) {
            return;
        }
        QobuzBaseItem item = tracks.get(playIndex);
        if (item instanceof PlaylistDetailItem) {
            PlaylistDetailItem detailItem = (PlaylistDetailItem) item;
            // Tracks the rights holders have not made streamable are rejected with a toast naming
            // the track, and the queue is left as it was.
            if (!detailItem.displayable) {
                String toast = SkinHelper.lookupString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ");
                String msg = String.format(toast, detailItem.title);
                WAApplication.instance.showToast(getActivity(), true, msg);
                return;
            }
        }

        // A local SourceItemBase that shadows the inherited sourceItem, so this play does not
        // disturb the one the play-next option fills.
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = "Qobuz";
        sourceItem.Name = playlist.name;
        // Stores the current streaming quality with the queue source as a string.
        sourceItem.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();
        // The queue points back at this playlist's first 500 tracks, independent of how many pages
        // this screen has loaded.
        sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s", QobuzAppConfig.appId, playlist.id, "tracks", 0, 500, QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);

        // One AlbumInfo per loaded track, so the list size given to replaceQueueFromIndex equals
        // tracks.size() and playIndex stays in range.
        List<AlbumInfo> aList = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            AlbumInfo temp = new AlbumInfo();
            aList.add(temp);
        }
        PlayQueueHelper.replaceQueueFromIndex(sourceItem, aList, playIndex);

        // Base-class helper run after the queue replacement call.
        withWaiting3sShowing();
    }

    /**
     * Selects which menu the shared popup builds and how its choices, favorites lookup and dialog
     * header are interpreted: true for a single track, false for the whole playlist.
     */
    private boolean isTrackMode = true;

    /**
     * Row menu path: track mode, loading spinner, then the user's favorite tracks are fetched to
     * decide the favorite option's label.
     */
    private void loadTracks() {
        isTrackMode = true;
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        loadTracksByKey("tracks");
    }

    /**
     * Top menu path: playlist mode, then the user's playlists are fetched to decide the subscribe
     * or unsubscribe label.
     */
    private void loadPlaylistOptions() {
        isTrackMode = false;
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        fetchPlaylistMembership();
    }

    private void fetchPlaylistMembership() {
        QobuzApi.loadUserPlaylists(false, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                // The popup only opens if bShowDlg is still set when the response arrives; the
                // popup's cancel and item listeners clear it.
                if (bShowDlg) {
                    modeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isFavorite becomes true when this playlist's id appears among the
                            // user's playlists; showDlg then builds the menu from it.
                            if (containsPlaylist(items)) {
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
            public void onError(Throwable t, int errorCode) {
                // On a failed lookup the menu still opens, treating the playlist as not
                // subscribed.
                if (bShowDlg) {
                    modeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isFavorite = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills moptionList for one track. Entries carry option_Type 3 to 7, and onTrackOptionSelected
     * dispatches on that type, not on list position, because the add-to-playlists entry may be
     * absent.
     */
    private void addTrackOptions() {
        SongOptionItem item0 = new SongOptionItem();
        item0.bVisible = true;
        item0.bEnable = true;
        item0.option_Type = 3;

        // The favorites entry toggles: delete when the track was found in the user's favorites,
        // add otherwise.
        if (isFavorite) {
            item0.icon_ID = R.drawable.icon_option0;
            item0.strTitle = SkinHelper.lookupString("qobuz_Delete_from_Favorites");
        } else {
            item0.icon_ID = R.drawable.icon_option1;
            item0.strTitle = SkinHelper.lookupString("qobuz_Add_to_Favorites");
        }
        moptionList.add(item0);

        // Add to Playlists is only offered when the user is not this playlist's owner.
        if (!isOwner()) {
            SongOptionItem item1 = new SongOptionItem();
            item1.bVisible = true;
            item1.bEnable = true;
            item1.option_Type = 4;
            item1.icon_ID = R.drawable.icon_option2;
            item1.strTitle = SkinHelper.lookupString("qobuz_Add_to_Playlists");
            moptionList.add(item1);
        }

        SongOptionItem item2 = new SongOptionItem();
        item2.bVisible = true;
        item2.bEnable = true;
        item2.option_Type = 5;
        item2.icon_ID = R.drawable.icon_option3;
        item2.strTitle = SkinHelper.lookupString("qobuz_Play_next");
        // Play next is enabled only when a device is selected and its DLNA play-medium string
        // contains SONGLIST-NETWORK or SONGLIST-LOCAL; with no selected device it is disabled.
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") ||
                deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            item2.bEnable = true;
        } else {
            item2.bEnable = false;
        }
        moptionList.add(item2);

        SongOptionItem item3 = new SongOptionItem();
        item3.bVisible = true;
        item3.bEnable = true;
        item3.option_Type = 6;
        item3.icon_ID = R.drawable.icon_option4_an;
        item3.strTitle = SkinHelper.lookupString("qobuz_See_Artist");
        moptionList.add(item3);

        SongOptionItem item4 = new SongOptionItem();
        item4.bVisible = true;
        item4.bEnable = true;
        item4.option_Type = 7;
        item4.icon_ID = R.drawable.icon_option5_an;
        item4.strTitle = SkinHelper.lookupString("qobuz_See_Album");
        moptionList.add(item4);
    }

    /**
     * Treats the user as owner when username or login contains owner_name or the user id contains
     * owner_id; these are substring checks, so a partial match counts. This assumes a current user
     * is stored.
     */
    private boolean isOwner() {
        return QobuzLocalStore.getInstance().loadCurrentUserInfo().username.contains(playlist.owner_name)
                || QobuzLocalStore.getInstance().loadCurrentUserInfo().login.contains(playlist.owner_name)
                || QobuzLocalStore.getInstance().loadCurrentUserInfo().id.contains(playlist.owner_id);
    }

    /**
     * Owners get rename, visibility and delete as types 3, 4 and 5; other users get a single type
     * 3 entry that subscribes or unsubscribes depending on isFavorite.
     */
    private void addPlaylistOptions() {
        if (isOwner()) {
            SongOptionItem item0 = new SongOptionItem();
            item0.bVisible = true;
            item0.bEnable = true;
            item0.option_Type = 3;
            item0.icon_ID = R.drawable.sourcemanage_qobue_031_selected;
            item0.strTitle = SkinHelper.lookupString("qobuz_Edit_name_of_playlist");
            moptionList.add(item0);

            SongOptionItem item1 = new SongOptionItem();
            item1.bVisible = true;
            item1.bEnable = true;
            item1.option_Type = 4;
            item1.icon_ID = R.drawable.sourcemanage_qobue_032_selected;
            item1.strTitle = SkinHelper.lookupString("qobuz_Edit_confidentiality");
            moptionList.add(item1);

            SongOptionItem item2 = new SongOptionItem();
            item2.bVisible = true;
            item2.bEnable = true;
            item2.option_Type = 5;
            item2.icon_ID = R.drawable.sourcemanage_qobue_033_selected;
            item2.strTitle = SkinHelper.lookupString("qobuz_Delete");
            moptionList.add(item2);
        } else {
            SongOptionItem item0 = new SongOptionItem();
            item0.bVisible = true;
            item0.bEnable = true;
            item0.option_Type = 3;
            if (isFavorite) {
                item0.icon_ID = R.drawable.intercome_intercomhome_007a;
                item0.strTitle = SkinHelper.lookupString("qobuz_Unsubscribe");
            } else {
                item0.icon_ID = R.drawable.intercome_intercomhome_008a;
                item0.strTitle = SkinHelper.lookupString("qobuz_Subscribe");
            }

            moptionList.add(item0);
        }
    }

    /**
     * Rebuilt on every popup opening; the list is cleared first so entries from the previous mode
     * do not remain. Nothing is added when hasMoreDialog is false.
     */
    @Override
    public void initOptionList() {
        if (hasMoreDialog()) {
            if (moptionList != null)
                moptionList.clear();
            if (isTrackMode) {
                addTrackOptions();
            } else {
                addPlaylistOptions();
            }
        }
    }

    @Override
    protected void showDlg(View v) {
        // Builds the header rows for the popup. Track mode passes every track plus selectedIndex
        // so the selected row is shown; playlist mode passes a single entry made from the
        // playlist.
        List<AlbumInfo> srcList = new ArrayList<>();
        if (isTrackMode) {
            for (int i = 0; i < tracks.size(); i++) {
                // Each track is cast to PlaylistDetailItem, so this path assumes the loaded list
                // holds only that type.
                PlaylistDetailItem item = (PlaylistDetailItem) tracks.get(i);
                AlbumInfo aio = item.convertAlbums(item);
                aio.title = item.title;
                aio.album = item.album_title;
                if (aio != null)
                    srcList.add(aio);
            }
            setAlbumInfos(srcList, selectedIndex);
        } else {
            AlbumInfo aio = new AlbumInfo();
            // The playlist is shown as a single entry: name, owner with a By prefix, and the first
            // large image.
            aio.title = playlist.name;
            aio.artist = "By " + playlist.owner_name;
            aio.albumArtURI = playlist.image_large[0];
            srcList.add(aio);
            setAlbumInfos(srcList, 0);
        }
        // The options must be rebuilt before setOptions, because isTrackMode and isFavorite may
        // have changed since the last opening.
        initOptionList();
        dlgSongOptions.setOptions(moptionList);
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Cancelling clears bShowDlg, so a lookup still in flight will not reopen the popup.
        dlgSongOptions.setCancelListener(new SongOptionsPopup.OnCancelListener() {

            @Override
            public void onCancel() {
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });
        dlgSongOptions.setItemListener(new SongOptionsPopup.OnOptionItemClickListener() {

            @Override
            public void onItemClick(int index, List<SongOptionItem> items) {
                // bShowDlg is cleared before dispatch; the chosen handler runs first and the popup
                // is dismissed afterwards.
                bShowDlg = false;
                if (isTrackMode) {
                    onTrackOptionSelected(index);
                } else {
                    onPlaylistOptionSelected(index);
                }
                dlgSongOptions.dismiss();
            }
        });
    }

    /**
     * Track-mode choices, dispatched on the stored option_Type of the tapped entry; every branch
     * uses the row at selectedIndex.
     */
    private void onTrackOptionSelected(int index) {
        SongOptionItem item = moptionList.get(index);
        if (item.option_Type == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (item.option_Type == 4) {
            // 添加到歌单
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            // The picker activity receives a release item built from the track's album artist and
            // title together with this playlist's id, plus a one-item track list holding the track
            // id and title.
            PlaylistDetailItem trackItem = (PlaylistDetailItem) tracks.get(selectedIndex);
            QobuzNewReleasesItem nItem = new QobuzNewReleasesItem();
            nItem.artist_name = trackItem.album_artist_name;
            nItem.title = trackItem.title;
            nItem.id = playlist.id;
            // This local shadows the tracks field inside this branch only.
            NewReleaseDetailTracks tracks = new NewReleaseDetailTracks();
            tracks.id = trackItem.id;
            tracks.title = trackItem.title;
            intent.putExtra("TabQobuzMgtActivity_data_item", nItem);
            // Arrays.asList returns a serializable list, which makes the cast valid for putExtra.
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(tracks));
            startActivity(intent);
        } else if (item.option_Type == 5) {
            // Play next reuses the inherited sourceItem: it is reset, then set to name the current
            // queue and carry this playlist's query and quality before addSongNext uses it.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s", QobuzAppConfig.appId, playlist.id, "tracks", 0, 500, QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();
            addSongNext(item);
        } else if (item.option_Type == 6) {
            // Opens the artist page of the selected track's album artist, replacing the content of
            // R.id.vfrag.
            PlaylistDetailItem trackItem = (PlaylistDetailItem) tracks.get(selectedIndex);
            FragQobuzSeeArtist artist = new FragQobuzSeeArtist();
            QobuzNewReleasesItem nItem = new QobuzNewReleasesItem();
            nItem.artist_name = trackItem.album_artist_name;
            nItem.artist_id = trackItem.album_artist_id;
            artist.setArtistItem(nItem);
            replaceFragment(getActivity(), R.id.vfrag, artist, true);
        } else if (item.option_Type == 7) {
            // Opens the album page for the selected track, using the release item the track builds
            // from itself.
            FragNewReleaseDetail showDetail = new FragNewReleaseDetail();
            PlaylistDetailItem trackItem = (PlaylistDetailItem) tracks.get(selectedIndex);
            showDetail.setReleaseItem(trackItem.coverReleaseItem(trackItem));
            replaceFragment(getActivity(), R.id.vfrag, showDetail, true);
        }
    }

    /**
     * Playlist-mode choices. The owner test repeats isOwner, so the same type 3 means rename for
     * owners but subscribe or unsubscribe for everyone else.
     */
    private void onPlaylistOptionSelected(int index) {
        SongOptionItem item = moptionList.get(index);
        if (QobuzLocalStore.getInstance().loadCurrentUserInfo().username.contains(playlist.owner_name)
                || QobuzLocalStore.getInstance().loadCurrentUserInfo().login.contains(playlist.owner_name)
                || QobuzLocalStore.getInstance().loadCurrentUserInfo().id.contains(playlist.owner_id)) {
            if (item.option_Type == 3) {
                showCreatePlaylistDialog();
            } else if (item.option_Type == 4) {
                showVisibilityDialog();
            } else if (item.option_Type == 5) {
                showDeleteDialog();
            }
        } else {
            // An already subscribed non-owner goes through the delete confirmation, which calls
            // unsubscribePlaylist because isOwner is false there.
            if (item.option_Type == 3) {
                if (isFavorite) {
                    showDeleteDialog();
                } else {
                    subscribePlaylist();
                }
            }
        }
    }

    /**
     * Subscribes to this playlist and posts a success toast with its name; failures are silent.
     */
    private void subscribePlaylist() {
        QobuzApi.subscribePlaylist(playlist.id, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                modeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, playlist.name + " " + SkinHelper.lookupString("qobuz_has_been_subscription"));
                    }
                });
            }

            @Override
            public void onError(Throwable t, int errorCode) {
            }
        });
    }

    /**
     * Offers three visibility choices, each sent with the current name: Private (public false,
     * collaborative false), Public (true, false), Collaborative (false, true).
     */
    private void showVisibilityDialog() {
        OptionDialog optionDialog = new OptionDialog(getActivity()).builder().setCancelable(true).setTitleColor(resources.getColor(R.color.color_44a1dc))
                .setCanceledOnTouchOutside(true);
        optionDialog.setTitle("");
        optionDialog.setCancelText(SkinHelper.lookupString("qobuz_Cancel"));
        optionDialog.addItem(SkinHelper.lookupString("qobuz_Private"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OnChoiceListener() {
            @Override
            public void onChoice(int index) {
                updatePlaylistInfo(playlist.name, false, false);
            }
        });
        optionDialog.addItem(SkinHelper.lookupString("qobuz_Public"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OnChoiceListener() {
            @Override
            public void onChoice(int index) {
                updatePlaylistInfo(playlist.name, true, false);
            }
        });
        optionDialog.addItem(SkinHelper.lookupString("qobuz_Collaborative"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OnChoiceListener() {
            @Override
            public void onChoice(int index) {
                updatePlaylistInfo(playlist.name, false, true);
            }
        });
        optionDialog.show();
    }

    /**
     * Kept as a field so the input listener can dismiss the dialog it belongs to.
     */
    InputDialog2 nameDialog = null;

    /**
     * Used here to rename the playlist: the entered name is sent with the playlist's current
     * public and collaborative flags.
     */
    private void showCreatePlaylistDialog() {
        nameDialog = new InputDialog2(getActivity(), R.style.CustomDialog);
        nameDialog.setTitleText(SkinHelper.lookupString("qobuz_New_playlist"));
        nameDialog.setMessageText(SkinHelper.lookupString("qobuz_Enter_a_name_for_this_playlist"));
        nameDialog.setInputText("");
        nameDialog.setCancelButton(SkinHelper.lookupString("qobuz_Cancel"), ThemeColors.buttonTextColor);
        nameDialog.setOkButton(SkinHelper.lookupString("qobuz_Save"), ThemeColors.buttonTextColor);
        nameDialog.setButtonVisible(true);
        nameDialog.setOnInputListener(new InputDialog2.CreatePlaylistListener() {
            @Override
            public void onConfirm(String text) {
                nameDialog.dismiss();
                // Blank input just closes the dialog without any request.
                if (!StringUtils.isBlank(text))
                    updatePlaylistInfo(text, playlist.is_public, playlist.is_collaborative);
            }

            @Override
            public void onCancel() {
                nameDialog.dismiss();
            }
        });
        nameDialog.setOnTextChangeListener(new InputDialog2.InputChangeListener() {
            @Override
            public void onTextChanged(CharSequence str, Button button) {
            }
        });
        nameDialog.show();
    }

    /**
     * Sends name and both flags in one update. On success the UI thread stores the name, retitles
     * the page, broadcasts Type_Edit_Playlist_Name so other screens can refresh, and relabels
     * visibility with collaborative taking precedence over public. Errors are ignored.
     */
    private void updatePlaylistInfo(final String name, final boolean isPublic, final boolean isCollaborative) {
        QobuzApi.updatePlaylist(playlist.id, name, isPublic, isCollaborative, new QobuzApi.ListCallback() {
            @Override

            public void onSuccess(List<QobuzBaseItem> items) {
                if (modeHandler != null) {
                    modeHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Only the name is written back into playlist; the new flags are shown
                            // in infoText4 without being stored.
                            playlist.name = name;
                            titleView.setText(playlist.name);
                            ObservableMessage message = new ObservableMessage(MessageType.Type_Edit_Playlist_Name);
                            QobuzObservable.getInstance().sendMessage(message);
                            if (isCollaborative) {
                                infoText4.setText(SkinHelper.lookupString("qobuz_Collaborative"));
                            } else if (isPublic) {
                                infoText4.setText(SkinHelper.lookupString("qobuz_Public"));
                            } else {
                                infoText4.setText(SkinHelper.lookupString("qobuz_Private"));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable t, int errorCode) {
            }
        });
    }

    ConfirmDialog deleteDialog = null;

    /**
     * Any dialog still showing is dismissed first so only one confirmation is open at a time.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        int color = ThemeColors.buttonTextColor;
        deleteDialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        // The dialog is shown before its texts and buttons are set.
        deleteDialog.show();
        deleteDialog.setTitleText(SkinHelper.lookupString("qobuz_Please_note"));
        deleteDialog.setMessageText(SkinHelper.lookupString("qobuz_Are_you_sure_want_to_delete_this_playlist_"));
        deleteDialog.setCancelButton(SkinHelper.lookupString("qobuz_Cancel"), color);
        deleteDialog.setOkButton(SkinHelper.lookupString("qobuz_Delete"), color);
        deleteDialog.setButtonVisible(true);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickOption() {
                deleteDialog.dismiss();
                // The same confirmation serves an owner deleting the playlist and a non-owner
                // unsubscribing; isOwner is checked again at confirm time.
                if (isOwner())
                    deletePlaylist();
                else
                    unsubscribePlaylist();
            }
            @Override
            public void clickCancel() {
                deleteDialog.dismiss();
            }
        });

    }

    /**
     * Deletes the playlist; on success, unless readOnly, it broadcasts Type_Delete_Playlist so
     * lists can drop it and returns to the previous page. Failures leave the page unchanged.
     */
    private void deletePlaylist() {
        QobuzApi.deletePlaylist(playlist.id, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (!readOnly) {
                    ObservableMessage message = new ObservableMessage(MessageType.Type_Delete_Playlist);
                    QobuzObservable.getInstance().sendMessage(message);
                    FragmentNavigator.goBack(getActivity());
                }

            }

            @Override
            public void onError(Throwable t, int errorCode) {

            }
        });
    }

    /**
     * Mirrors deletePlaylist for a non-owner's subscription, sending the same Type_Delete_Playlist
     * broadcast on success.
     */
    private void unsubscribePlaylist() {
        QobuzApi.unsubscribePlaylist(playlist.id, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (!readOnly) {
                    ObservableMessage message = new ObservableMessage(MessageType.Type_Delete_Playlist);
                    QobuzObservable.getInstance().sendMessage(message);
                    FragmentNavigator.goBack(getActivity());
                }

            }

            @Override
            public void onError(Throwable t, int errorCode) {

            }
        });
    }

    /**
     * Set by the latest favorites or user-playlists lookup, or false after a failed one; it
     * decides the labels in both menus and which action a type 3 choice performs.
     */
    private boolean isFavorite = false;

    /**
     * Fetches the user's favorites of the given type, then opens the popup on the UI thread if
     * bShowDlg is still set. A failure opens it with isFavorite false.
     */
    private void loadTracksByKey(final String typeKey) {
        QobuzApi.loadUserFavorites(typeKey, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                if (bShowDlg) {
                    modeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isFa = false;
                            // Membership is only tested in track mode; otherwise isFavorite ends
                            // up false.
                            if (isTrackMode) {
                                isFa = containsTrack(items);
                            }
                            if (isFa) {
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
            public void onError(Throwable t, int errorCode) {
                if (bShowDlg) {
                    modeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isFavorite = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }
        });
    }


    /**
     * True only when the track at selectedIndex has an id equal to one of the returned
     * SearchTracksItem entries; empty or null lists on either side give false, and other item
     * types are skipped.
     */
    private boolean containsTrack(List<QobuzBaseItem> items) {
        boolean contains = false;
        if (items != null && items.size() > 0) {
            if (tracks != null && tracks.size() > 0) {
                PlaylistDetailItem trackItem = (PlaylistDetailItem) tracks.get(selectedIndex);
                for (int i = 0, length = items.size(); i < length; i++) {
                    QobuzBaseItem item = items.get(i);
                    if (item instanceof SearchTracksItem) {
                        SearchTracksItem st = (SearchTracksItem) item;
                        if (trackItem.id.equals(st.id)) {
                            contains = true;
                            break;
                        }
                    }
                }
            }
        }
        return contains;
    }

    /**
     * True when a returned QobuzPlaylistItem has this playlist's id; null or empty input and a
     * null playlist give false.
     */
    private boolean containsPlaylist(List<QobuzBaseItem> items) {
        boolean contains = false;
        if (items != null && items.size() > 0) {
            if (playlist == null) return contains;
            for (int i = 0, length = items.size(); i < length; i++) {
                QobuzBaseItem item = items.get(i);
                if (item instanceof QobuzPlaylistItem) {
                    QobuzPlaylistItem qp = (QobuzPlaylistItem) item;
                    if (playlist.id.equals(qp.id)) {
                        contains = true;
                        break;
                    }
                }
            }
        }
        return contains;
    }

    /**
     * Removes the selected track from favorites by id; both success and failure are silent.
     */
    private void removeFromFavorites() {
        String typeKey;
        String typeValue;
        if (isTrackMode) {
            PlaylistDetailItem trackItem = (PlaylistDetailItem) tracks.get(selectedIndex);
            typeKey = "track_ids";
            typeValue = trackItem.id;
        } else {
            typeKey = "album_ids";
            typeValue = playlist.id;
        }

        QobuzApi.deleteFavorite(typeKey, typeValue, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {

            }

            @Override
            public void onError(Throwable t, int errorCode) {

            }
        });
    }

    /**
     * Adds the selected track to favorites by id and toasts the outcome. title is captured here so
     * the toast names the item even if selection changes before the callback.
     */
    private void addToFavorites() {
        String typeKey;
        String typeValue;
        final String title;
        if (isTrackMode) {
            PlaylistDetailItem trackItem = (PlaylistDetailItem) tracks.get(selectedIndex);
            typeKey = "track_ids";
            typeValue = trackItem.id;
            title = trackItem.title;
        } else {
            typeKey = "album_ids";
            typeValue = playlist.id;
            title = playlist.name;
        }
        QobuzApi.createFavorite(typeKey, typeValue, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (modeHandler != null) {
                    modeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = SkinHelper.lookupString("qobuz_added_to") + " " + SkinHelper.lookupString("qobuz_Favorites");
                            // Only the localized suffix is lowercased; the title keeps its case,
                            // giving for example a title followed by added to favorites.
                            msg = msg.toLowerCase();
                            WAApplication.instance.showToast(getActivity(), true, title + " " + msg);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable t, int errorCode) {
                if (modeHandler != null) {
                    modeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg = SkinHelper.lookupString("qobuz_Added_failed");
                            msg = msg.toLowerCase();
                            WAApplication.instance.showToast(getActivity(), true, title + " " + msg);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initUtils() {
    }

    /**
     * Fills up to four cover slots from image_large. Indices past 3 are ignored, slots beyond the
     * array length keep their layout visibility, and a blank URL hides both the icon and its
     * background for that slot.
     */
    private void updateHeaderViews() {
        for (int i = 0; i < playlist.image_large.length; i++) {
            String url = playlist.image_large[i];
            if (i == 0) {
                if (StringUtils.isBlank(url)) {
                    icon1.setVisibility(View.GONE);
                    bgImage1.setVisibility(View.GONE);
                } else {
                    icon1.setVisibility(View.VISIBLE);
                    bgImage1.setVisibility(View.VISIBLE);

                    // The sharp icon and the blurred background load the same URL with the same
                    // cache and placeholder settings; only the background adds a size override and
                    // blur.
                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                    GlideMgtUtil.loadStringRes(this.getContext(), icon1, url, config, null);

                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, (int) (getResources().getDimension(R.dimen.width_150)));
                    // Blur radius falls by slot: 10, 8, 6 and 4 for covers one to four.
                    ImageLoadConfig configBg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).setBlur(true).setRadius(10).build();
                    GlideMgtUtil.loadStringRes(this.getContext(), bgImage1, url, configBg, null);
                }
            } else if (i == 1) {
                if (StringUtils.isBlank(url)) {
                    icon2.setVisibility(View.GONE);
                    bgImage2.setVisibility(View.GONE);
                } else {
                    icon2.setVisibility(View.VISIBLE);
                    bgImage2.setVisibility(View.VISIBLE);

                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                    GlideMgtUtil.loadStringRes(this.getContext(), icon2, url, config, null);

                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, (int) (getResources().getDimension(R.dimen.width_150)));
                    ImageLoadConfig configBg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).setBlur(true).setRadius(8).build();
                    GlideMgtUtil.loadStringRes(this.getContext(), bgImage2, url, configBg, null);
                }
            } else if (i == 2) {
                if (StringUtils.isBlank(url)) {
                    icon3.setVisibility(View.GONE);
                    bgImage3.setVisibility(View.GONE);
                } else {
                    icon3.setVisibility(View.VISIBLE);
                    bgImage3.setVisibility(View.VISIBLE);

                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                    GlideMgtUtil.loadStringRes(this.getContext(), icon3, url, config, null);

                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, (int) (getResources().getDimension(R.dimen.width_150)));
                    ImageLoadConfig configBg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).setBlur(true).setRadius(6).build();
                    GlideMgtUtil.loadStringRes(this.getContext(), bgImage3, url, configBg, null);
                }
            } else if (i == 3) {
                if (StringUtils.isBlank(url)) {
                    icon4.setVisibility(View.GONE);
                    bgImage4.setVisibility(View.GONE);
                } else {
                    icon4.setVisibility(View.VISIBLE);
                    bgImage4.setVisibility(View.VISIBLE);

                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                    GlideMgtUtil.loadStringRes(this.getContext(), icon4, url, config, null);

                    ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, (int) (getResources().getDimension(R.dimen.width_150)));
                    ImageLoadConfig configBg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).setBlur(true).setRadius(4).build();
                    GlideMgtUtil.loadStringRes(this.getContext(), bgImage4, url, configBg, null);

                }
            }
        }



        // Count and duration fall back to 0 unless they are non-blank and numeric, so bad values
        // never reach parseInt or parseLong.
        infoText1.setText("By " + playlist.owner_name);
        int tracks_count = 0;
        long duration = 0;
        if (!StringUtils.isBlank(playlist.tracks_count) && ByteStringUtils.isNumeric(playlist.tracks_count)) {
            tracks_count = Integer.parseInt(playlist.tracks_count);
        }
        if (!StringUtils.isBlank(playlist.duration) && ByteStringUtils.isNumeric(playlist.duration)) {
            duration = Long.parseLong(playlist.duration);
        }
        infoText2.setText(tracks_count + " " + SkinHelper.lookupString("qobuz_Tracks"));
        infoText3.setText(DateUtils.formatDuration(duration));
        // Collaborative wins over public, and public over private, the same order
        // updatePlaylistInfo uses.
        if (playlist.is_collaborative) {
            infoText4.setText(SkinHelper.lookupString("qobuz_Collaborative"));
        } else if (playlist.is_public) {
            infoText4.setText(SkinHelper.lookupString("qobuz_Public"));
        } else {
            infoText4.setText(SkinHelper.lookupString("qobuz_Private"));
        }
    }

    /**
     * Start index of the next page request; 0 for the first load, then set to tracks.size() on
     * each pull.
     */
    private int trackOffset = 0;
    /**
     * Shared callback for every page request. Success hands the page to onTracksLoaded, which does
     * its work on the UI thread.
     */
    QobuzApi.ListCallback loadListener = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            onTracksLoaded(items);
        }

        @Override
        public void onError(Throwable exception, int errorCode) {
            // On failure the already loaded tracks stay visible; the empty layout appears only if
            // nothing has loaded, and the pull indicator is always reset.
            modeHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tracks == null || tracks.size() == 0) {
                        setEmptyState(true);
                    } else {
                        setEmptyState(false);
                        trackAdapter.setData(tracks);
                        trackAdapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * Hides the empty layout, shows the spinner and requests 50 tracks starting at trackOffset.
     */
    private void loadMoreTracks() {
        setEmptyState(false);
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        QobuzApi.getPlaylistDetail("tracks", playlist.id, trackOffset, 50, loadListener);
    }

    /**
     * Applies a loaded page on the UI thread and always ends the pull indicator first.
     */
    private void onTracksLoaded(final List<QobuzBaseItem> trackList) {
        if (modeHandler != null) {
            modeHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    // An empty page only means an empty playlist when it was the first page; an
                    // empty later page leaves the list as it is.
                    if ((trackList == null || trackList.size() <= 0) && trackOffset == 0) {
                        setEmptyState(true);
                    } else {
                        setEmptyState(false);
                        // The first non-empty page becomes tracks; later pages are merged by
                        // appendNewTracks so repeated tracks are not duplicated.
                        if (tracks == null || tracks.size() <= 0) {
                            tracks = trackList;
                        } else {
                            // 将新的数据添加到列表末尾
                            appendNewTracks(trackList);
                        }
                    }
                    trackAdapter.setData(tracks);
                    trackAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Keeps each PlaylistDetailItem whose id is not already in tracks and appends the kept items
     * in their page order. For example, a page of ids 48 to 52 against held ids 0 to 49 appends
     * only 50, 51 and 52.
     */
    private void appendNewTracks(List<QobuzBaseItem> newTracks) {
        List<QobuzBaseItem> addList = new ArrayList<>();
        for (int j = 0, newSize = newTracks.size(); j < newSize; j++) {
            QobuzBaseItem track = newTracks.get(j);
            // Items of other types in the page are dropped.
            if (track instanceof PlaylistDetailItem) {
                boolean contains = false;
                for (int m = 0, trackSize = tracks.size(); m < trackSize; m++) {
                    QobuzBaseItem trackItem = tracks.get(m);
                    if (trackItem instanceof PlaylistDetailItem) {
                        PlaylistDetailItem item = (PlaylistDetailItem) trackItem;
                        if (item.id.equals(((PlaylistDetailItem) track).id)) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    addList.add(track);
                }
            }
        }
        if (addList != null) {
            tracks.addAll(addList);
        }
    }

    /**
     * Toggles the empty-playlist layout; it is shown only for an empty first page or a failed load
     * with no tracks.
     */
    private void setEmptyState(boolean isShowEmpty) {
        if (isShowEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            String text = SkinHelper.lookupString("");
            emptyTextView.setText(text);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Listens for menu messages after the base handling; on a fragment-hide message the list rows
     * are redrawn on the UI thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;

            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (modeHandler != null && trackAdapter != null) {
                    modeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            trackAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
}
