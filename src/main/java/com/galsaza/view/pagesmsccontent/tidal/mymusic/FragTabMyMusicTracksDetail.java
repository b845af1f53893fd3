/*
 * Shows the detail page for one Tidal playlist, album or artist item: header artwork, its track
 * list, an optional grid of the same artist's other albums, and heart, preset, play and more
 * buttons. setItemInfo must run before the fragment is displayed, because onCreateView and
 * onActivityCreated read the item and source type it stores. onActivityCreated starts the track
 * fetch, the optional related-albums fetch and a fetch of the user's favorites. The first two
 * callbacks count completions against expectedLoads before refreshViews pushes both lists into
 * their adapters. The favorites result decides the heart state. Removing a track from a playlist
 * takes two chained requests, both using the dialog's selected index.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Observer lets the page react to menu messages: a fragment-hide message re-applies the loaded
 * lists through refreshViews.
 */
public class FragTabMyMusicTracksDetail extends FragTidalBase implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabLayout = null;
    private View headerView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private TextView subtitleView = null;
    private TextView detailView = null;
    private ExpendListView tracksListView = null;
    private AlbumGridAdapter albumsAdapter = null;
    private LinearLayout albumsContainer = null;
    private RelativeLayout albumsTitleBar = null;
    private TextView otherAlbumsLabel = null;
    private TextView moreAlbumsButton = null;
    private ExpendGridView albumsGridView = null;
    /**
     * Holds the artist's other albums delivered by relatedAlbumsLoadCallback, not tracks; it feeds
     * the album grid, the "more albums" page and openRelatedAlbum's index lookup.
     */
    private List<TiDalTracksBaseItem> albumTracks = null;
    /**
     * Number of counted load callbacks that must finish before loading is hidden and views are
     * refreshed: 2 when the related-albums grid is shown, else 1. It is static, so its value
     * belongs to the class rather than the instance, and setItemInfo resets it.
     */
    private static int expectedLoads = 0;
    /**
     * Incremented on both success and failure by albumTracksLoadCallback and
     * relatedAlbumsLoadCallback only; the favorites callback never counts toward it.
     */
    private static int completedLoads = 0;
    /**
     * Track list delivered by albumTracksLoadCallback; refreshViews copies it into tracksAdapter.
     */
    private List<TiDalTracksBaseItem> loadedTracks = null;
    private Handler uiHandler = new Handler();
    private TrackListAdapter tracksAdapter = null;
    private TiDalTracksBaseItem currentItem = null;
    /**
     * Chooses ids, endpoints and comparisons. Seen values are "playlists", "albums", "ALBUMS",
     * "EPSANDSINGLES", "COMPILATIONS" and "artists"; some checks are case-sensitive and others
     * ignore case, so "ALBUMS" and "albums" take different branches in some methods and the same
     * branch in others.
     */
    private String sourceType = "";
    private Resources resources = null;
    private boolean showDeleteOption = false;
    /**
     * True when the current item was found in the user's favorites; the heart button uses it to
     * choose between adding and removing.
     */
    private boolean isFavorite = false;
    /**
     * Private and never assigned in this class, so every paged request built here starts at offset
     * 0.
     */
    private static int pageOffset = 0;
    private boolean showAlbumsSection = false;
    private TiDalGetUserInfoItem userInfo = null;
    /**
     * Last favorites list handed to containsCurrentTrack.
     */
    private List<TiDalTracksBaseItem> fetchedTracks = null;

    /**
     * Stores the item to show and resets the load counters. Example: bAlbums true gives
     * expectedLoads 2, so the view refresh waits for both the track list and the related albums;
     * with false, the first counted callback triggers it.
     */
    public void setItemInfo(TiDalTracksBaseItem item, String srcType, boolean bDel, boolean bAlbums) {
        currentItem = item;
        sourceType = srcType;
        showDeleteOption = bDel;
        showAlbumsSection = bAlbums;
        if (showAlbumsSection) {
            expectedLoads = 2;
        } else {
            expectedLoads = 1;
        }
        completedLoads = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; it is detached from its old parent
        // first because a View can have only one parent, and adding it again would throw.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_tracks_detail, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vp = (ViewGroup) cview.getParent();
                vp.removeView(cview);
            }
        }

        // initView creates the adapters and resolves the views that bindSlots attaches listeners
        // to, and it sets resources, which applyThemeColors (via initUtils) reads, so this order
        // must hold.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bitmap load with the generic image as placeholder and error image and source-level disk
        // caching; memory caching stays on.
        ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();

        // The decoded bitmap becomes the header banner; on failure the Tidal default image is
        // shown instead. currentItem must already be set.
        GlideMgtUtil.loadBitmap(getContext(), currentItem.albumArtURI, loadConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap btp) {
                AlbumImageBinder.setBanner(headerImage, btp);
            }

            @Override
            public void onError() {
                AlbumImageFallback.showDefault(headerImage, getActivity(),  R.drawable.sourcemanage_tidalhome_017);
            }
        });

        // Track fetch first, related albums only when the grid is enabled, then the favorites
        // fetch that sets the heart state.
        loadAlbumTracks();
        if (showAlbumsSection == true) {
            loadArtistAlbums();
        }
        loadTracks();
    }

    private void loadArtistAlbums() {
        // Asks for up to 50 of the artist's albums from offset 0, with 160x160 art, keyed by the
        // item's Singer_ID.
        String singerID = "" + currentItem.Singer_ID;
        TidalRequests.fetchAlbumsFilter("artists", singerID, "160x160", "ALBUMS", 0, 50, relatedAlbumsLoadCallback);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        headerView = (View) cview.findViewById(R.id.content_header);
        // Header width is WAApplication.instance.errorCount and height is two fifths of it; for
        // example 1000 gives a 1000x400 header.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount * 2 / 5));
        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);
        // In alarm mode the heart is made invisible, which keeps its space in the layout, unlike
        // GONE.
        int visible = bAlarmMode ? View.INVISIBLE : View.VISIBLE;
        heartButton.setVisibility(visible);
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);

        // The preset button is hidden in alarm mode or when the app config hides it; the favorite
        // button has its own config switch below.
        if (bAlarmMode || AppConfig.hidePresetButton) {
            if (presetButton != null) {
                presetButton.setVisibility(View.INVISIBLE);
            }
        }
        if (AppConfig.hideFavoriteButton) {
            heartButton.setVisibility(View.INVISIBLE);
        }

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.GONE);

        tracksListView = (ExpendListView) cview.findViewById(R.id.vtracks);

        albumsContainer = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        otherAlbumsLabel = (TextView) cview.findViewById(R.id.grounp_albums);
        moreAlbumsButton = (TextView) cview.findViewById(R.id.vmore_albums);

        albumsGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
        albumsGridView.setAdapter(albumsAdapter);

        otherAlbumsLabel.setText(SkinHelper.lookupString("tidal_OTHER_ALBUMS").toUpperCase());
        albumsContainer.setVisibility(View.GONE);
        moreAlbumsButton.setText(SkinHelper.lookupString("tidal_More"));


        // Title is shown upper-cased; no title is set when there is no item.
        if (currentItem != null) {
            titleView.setText(currentItem.title.toUpperCase());
        }

        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        showEmptyView(false);

        // Session data for the selected device; loadTracks reads userId and sessionId from it.
        userInfo = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);

        tracksAdapter = new TrackListAdapter(getActivity(), -1);
        tracksAdapter.setAlarmMode(bAlarmMode);

        // Per-row covers are hidden for album-like sources and shown for playlists and everything
        // else. The comparison upper-cases both sides, so "albums", "ALBUMS" and "EpsAndSingles"
        // all hide covers, while "artists" shows them.
        if (sourceType.equals("playlists") == false) {
            if (sourceType.toUpperCase().equals("albums".toUpperCase()) == true || sourceType.toUpperCase().equals("EPSANDSINGLES".toUpperCase()) == true || sourceType.toUpperCase().equals("COMPILATIONS".toUpperCase()) == true || sourceType.toUpperCase().equals("ALBUMS".toUpperCase()) == true) {
                tracksAdapter.setShowTrackCover(false);
            } else {
                tracksAdapter.setShowTrackCover(true);
            }
        } else {
            tracksAdapter.setShowTrackCover(true);
        }
        tracksListView.setAdapter(tracksAdapter);
    }

    @Override
    public void bindSlots() {
        // All six buttons share clickListener, which dispatches by comparing the clicked view with
        // each field.
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        moreAlbumsButton.setOnClickListener(clickListener);

        // Tapping a grid cell opens that album's own detail page.
        albumsAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) {
                openRelatedAlbum(position);
            }
        });

        tracksAdapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int pos) {
                playTrackAt(pos);
            }
        });
        // Builds a queue of every track that covert2AlbumInfo can convert, then configures the
        // song options dialog for the tapped row. The delete entry appears only when the page was
        // opened with showDeleteOption; artist, album, favorite and next-play options are
        // refreshed before the dialog is shown over the list. Empty or null lists open nothing.
        tracksAdapter.setOnMoreClickListener(new TrackListAdapter.OnTrackMoreClickListener() {
            @Override
            public void onMoreClick(int pos, List<TiDalTracksBaseItem> tracks) {
                if (tracks != null && tracks.size() > 0) {
                    int qCount = tracks.size();
                    List<AlbumInfo> queueItems = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < qCount; i++) {
                        TiDalTracksBaseItem item = tracks.get(i);
                        AlbumInfo mAlbumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (mAlbumInfo != null) {
                            queueItems.add(mAlbumInfo);
                        }
                    }
                    setAlbumInfos(queueItems, pos);

                    if (showDeleteOption == true) {
                        setDelOption(true);
                    } else {
                        setDelOption(false);
                    }

                    setFavoriteOption();

                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    setNextPlayOptionStatus();
                    showDlg(tracksListView);
                }
            }
        });
    }


    /**
     * Removes the selected track from the playlist in two requests: the track list is fetched
     * first, and deletePlaylistCallback then passes that response to removeFromPlaylist. The cast
     * requires currentItem to be a TiDalPlaylistsTracksItem; any other item type throws
     * ClassCastException.
     */
    @Override
    public void delTidalFavorites() {
        super.delTidalFavorites();
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Deleting____"));
        // Fallback that hides the loading indicator after 15 seconds even if neither callback
        // arrives.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        // The list request uses the playlist uuid, pageOffset (0) and currentItem.track, matching
        // the list that was shown.
        TidalRequests.getTrackList("playlists",
                ((TiDalPlaylistsTracksItem) currentItem).uuid,
                pageOffset,
                currentItem.track,
                deletePlaylistCallback);

    }


    /**
     * Final step of deleting from a playlist. On success it removes the row at the dialog's
     * selected index from the adapter's list, broadcasts a playlists message so other my-music
     * pages can react, and redraws. If the adapter has no list, the empty view is shown instead.
     * Both outcomes hide the loading indicator and show a toast.
     */
    private TidalRequests.StringCallback deleteTrackCallback = new TidalRequests.StringCallback() {
        @Override
        public void onSuccess(final String output) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_success"));
                        if (FragTabMyMusicTracksDetail.this.tracksAdapter != null) {
                            List<TiDalTracksBaseItem> muList = FragTabMyMusicTracksDetail.this.tracksAdapter.getTracks();
                            if (muList == null) {
                                showEmptyView(true);
                            } else {
                                // The dialog's selectedIndex is used as a list position, so it
                                // must still match the row order shown when the dialog opened.
                                muList.remove(dlgSongOptions.selectedIndex);
                                MessageItem item = new MessageItem(MessageType.Type_My_Music_Playlists);
                                TidalObservable.getInstance().notifyMessage(item);
                                FragTabMyMusicTracksDetail.this.refreshViews();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_fail"));
                    }
                });
            }
        }
    };

    /**
     * First step of deleting: the raw track-list response is forwarded, together with the selected
     * index and a freshly read session id, to removeFromPlaylist; deleteTrackCallback handles the
     * outcome.
     */
    TidalRequests.StringCallback deletePlaylistCallback = new TidalRequests.StringCallback() {
        @Override
        public void onSuccess(final String result) {
            TiDalGetUserInfoItem reUser = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
            TidalRequests.removeFromPlaylist(((TiDalPlaylistsTracksItem) currentItem).uuid,
                    dlgSongOptions.selectedIndex,
                    reUser.sessionId,
                    result,
                    deleteTrackCallback);
        }

        @Override
        public void onFailure(Throwable e) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_fail"));
                    }
                });
            }
        }
    };

    /**
     * Adds the current item to the user's favorites. Playlist items send their uuid to
     * "playlists"; lowercase "albums" sends album_id; every other source sends song_id to "albums"
     * as albumId. Example: source "EPSANDSINGLES" with song_id 123 posts albumId 123.
     */
    private void addFavorite() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Please_wait"));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        // userId and sessionId come from the session stored for the selected device.
        String userId = TidalSessionStore.getInstance().loadUserInfo(selectedUUID).userId;
        String endPoint = "";
        String itemIdName = "";
        String itemId = "";
        String sessionId = TidalSessionStore.getInstance().loadUserInfo(selectedUUID).sessionId;

        if (currentItem instanceof TiDalPlaylistsTracksItem) {
            itemId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
            endPoint = "playlists";
            itemIdName = "uuid";
        } else {
            if (sourceType.equals("albums") == true) {
                itemId = "" + currentItem.album_id;
                endPoint = "albums";
                itemIdName = "albumId";
            } else {
                if (sourceType.equals("ALBUMS") == true || sourceType.equals("EPSANDSINGLES") == true || sourceType.equals("COMPILATIONS") == true) {
                    itemId = "" + currentItem.song_id;
                    endPoint = "albums";
                    itemIdName = "albumId";
                } else {
                    itemId = "" + currentItem.song_id;
                    endPoint = "albums";
                    itemIdName = "albumId";
                }
            }
        }

        TidalRequests.addToFavorites(userId, endPoint, itemIdName, itemId, sessionId, addFavoriteCallback);
    }

    /**
     * On success, if the fragment is still attached, observers are told which my-music list
     * changed (playlists or albums). The heart is then set to its selected drawable.
     */
    private TidalRequests.StringCallback addFavoriteCallback = new TidalRequests.StringCallback() {
        @Override
        public void onSuccess(final String output) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            MessageItem item = null;
                            if (sourceType.equals("playlists")) {
                                item = new MessageItem(MessageType.Type_My_Music_Playlists);
                            } else {
                                item = new MessageItem(MessageType.Type_My_Music_Album);
                            }
                            TidalObservable.getInstance().notifyMessage(item);
                        }

                        // Toggled rather than set; because addFavorite only runs while isFavorite
                        // is false, the flip leaves it true.
                        isFavorite = !isFavorite;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_successfully"));
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
                    }
                });
            }
        }
    };

    /**
     * Removes the current item from favorites. Album-like sources, compared ignoring case, send
     * album_id under "albums"; "playlists" sends the playlist uuid. For EPSANDSINGLES and
     * COMPILATIONS, containsCurrentTrack has already copied song_id into album_id once it saw a
     * non-empty favorites list, so this sends the same id that addFavorite used.
     */
    private void removeFavorite() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Deleting____"));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        String userId = TidalSessionStore.getInstance().loadUserInfo(selectedUUID).userId;
        String itemType = "";
        String itemId = "";
        String sessionId = TidalSessionStore.getInstance().loadUserInfo(selectedUUID).sessionId;

        if (sourceType.equalsIgnoreCase("albums") == true || sourceType.equalsIgnoreCase("EPSANDSINGLES") == true || sourceType.equalsIgnoreCase("COMPILATIONS") == true) {
            itemType = "albums";
            itemId = "" + currentItem.album_id;
        } else {
            if (sourceType.equalsIgnoreCase("playlists") == true) {
                itemType = "playlists";
                itemId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
            }
        }

        TidalRequests.removeFavorite(userId, itemType, itemId, sessionId, removeFavoriteCallback);
    }

    /**
     * Mirror of addFavoriteCallback: notifies observers, flips isFavorite back, and sets the heart
     * to the select_icon_heart drawable.
     */
    private TidalRequests.StringCallback removeFavoriteCallback = new TidalRequests.StringCallback() {
        @Override
        public void onSuccess(final String output) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (getActivity() != null) {
                            MessageItem item = null;
                            if (sourceType.equals("playlists")) {
                                item = new MessageItem(MessageType.Type_My_Music_Playlists);
                            } else {
                                item = new MessageItem(MessageType.Type_My_Music_Album);
                            }
                            TidalObservable.getInstance().notifyMessage(item);
                        }

                        // Only reached after removeFavorite, which runs while isFavorite is true,
                        // so the flip leaves it false.
                        isFavorite = !isFavorite;
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_success"));
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_fail"));
                    }
                });
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                // The search page is added on top and this fragment is hidden rather than removed,
                // so it keeps its state underneath.
                FragTiDalSearchMain fragPtr = new FragTiDalSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragPtr, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicTracksDetail.this);

            } else if (v == heartButton) {
                // isFavorite comes from the favorites fetch and from the last add/remove success,
                // so the heart both shows and toggles the current state.
                if (isFavorite == true) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            } else if (v == presetButton) {
                addAlbumToPresets();
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == moreAlbumsButton) {
                FragTabOtherAlbumsMoreInfo fragMore = new FragTabOtherAlbumsMoreInfo();

                // Hands the full related-albums list and the source type to the page that lists
                // them all.
                fragMore.setData(albumTracks, sourceType);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragMore, true);

            }
        }
    };

    /**
     * Opens the detail page for the tapped related album. Related entries carry their album id in
     * song_id, so it is copied into album_id before the item is passed on with source "albums";
     * this changes the shared list entry itself.
     */
    private void openRelatedAlbum(int position) {
        FragTabGenresTracksDetail fragTidalAlbumsDetail = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = albumTracks.get(position);
        item.album_id = item.song_id;
        fragTidalAlbumsDetail.setTrackAndSource(item, "albums");
        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragTidalAlbumsDetail, true);
    }

    /**
     * Starts playback at a row: it converts the adapter's tracks into a queue, skipping items that
     * cannot be converted, and builds a search URL that lets the device fetch the same list. It
     * then either offers the selection to the alarm picker or replaces the device queue from the
     * given position. An empty list does nothing.
     */
    private void playTrackAt(int position) {
        List<TiDalTracksBaseItem> tracks = tracksAdapter.getTracks();
        if (tracks == null || tracks.size() <= 0) {
            return;
        }
        int qCount = tracks.size();
        List<AlbumInfo> queueItems = new ArrayList<AlbumInfo>();
        for (int i = 0; i < qCount; i++) {
            TiDalTracksBaseItem item = tracks.get(i);
            com.galsaza.model.AlbumInfo mAlbumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
            if (mAlbumInfo != null) {
                queueItems.add(mAlbumInfo);
            }
        }

        // Same id choice as loadAlbumTracks: playlist uuid, album_id for lowercase "albums",
        // otherwise song_id, so the URL points at the list that was loaded.
        String itemId = "";
        if (currentItem instanceof TiDalPlaylistsTracksItem) {
            itemId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
        } else {
            if (sourceType.equals("albums") == true) {
                itemId = "" + currentItem.album_id;
            } else {
                if (sourceType.equals("ALBUMS") == true || sourceType.equals("EPSANDSINGLES") == true || sourceType.equals("COMPILATIONS") == true) {
                    itemId = "" + currentItem.song_id;
                } else {
                    itemId = "" + currentItem.song_id;
                }
            }
        }

        // Playlists are addressed from offset 0; everything else uses the album tracks URL from
        // pageOffset, both limited by currentItem.track.
        String searchUrl = "";
        if (sourceType.equals("playlists")) {
            searchUrl = TidalUrls.tracksUrl("playlists", itemId, 0, currentItem.track);
        } else {
            searchUrl = TidalUrls.albumTracksUrl(itemId, pageOffset, currentItem.track);
        }
        SourceItemBase aItem = new SourceItemBase();
        aItem.Name = currentItem.title;
        aItem.Source = "Tidal";
        aItem.SearchUrl = searchUrl;
        aItem.isRadio = false;
        // In alarm mode the entry is named "track - collection", for example "Intro - Night Drive"
        // when row 0 is "Intro".
        if (bAlarmMode == true) {
            aItem.Name = tracks.get(position).title +" - " +currentItem.title;
            showAlarmMusicSelect(aItem, queueItems, position);
        } else {
            PlayQueueHelper.replaceQueueFromIndex(aItem, queueItems, position, new Object[0]);
            withWaiting3sShowing();
        }
    }

    /**
     * Play button behaviour. Without a selected device nothing happens. In alarm mode it always
     * picks the first track. Otherwise, if the device is already playing one of these tracks, it
     * cycles STOPPED to play, PLAYING to pause and PAUSED_PLAYBACK to play; any other status sends
     * no command. If not, the queue is started from the first track.
     */
    private void togglePlayback() {
        DeviceItem audio = WAApplication.instance.selectedDevice;
        if (audio == null) {
            return;
        }
        if (bAlarmMode == true) {
            playTrackAt(0);
        } else {
            DeviceInfoExt devInfoExt = audio.devInfoExt;
            if (isCurrentAlbumPlaying() == true) {
                String status = devInfoExt.getDlnaPlayStatus();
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
                // Stores the expected status right after the command, without waiting for the
                // device to report it, so the button and later checks see the new state.
                devInfoExt.setDlnaPlayStatusByLocal(status);
                updatePlayButton(status);
            } else {
                playTrackAt(0);
            }
        }
    }

    /**
     * True when the device's current track matches any listed track by exact, case-sensitive
     * title, album and artist; false with no device or no tracks.
     */
    private boolean isCurrentAlbumPlaying() {
        DeviceItem audio = WAApplication.instance.selectedDevice;
        if (audio == null) {
            return false;
        }
        DeviceInfoExt devInfoExt = audio.devInfoExt;
        List<TiDalTracksBaseItem> tracks = tracksAdapter.getTracks();
        for (int i = 0; tracks != null && i < tracks.size(); i++) {
            AlbumInfo item = (AlbumInfo) tracks.get(i);
            if (devInfoExt.albumInfo.title.equals(item.title) && devInfoExt.albumInfo.album.equals(item.album) && devInfoExt.albumInfo.artist.equals(item.artist)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Posted to the UI handler. PLAYING shows the play drawable, STOPPED and PAUSED_PLAYBACK show
     * the pause drawable, and any other status leaves the button as it is. Nothing changes in
     * alarm mode.
     */
    private void updatePlayButton(final String status) {
        if (bAlarmMode == false) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("STOPPED")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    } else if (status.equals("PLAYING")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                }
            });
        }
    }

    /**
     * Syncs the play button with the device when tracks are listed: the device status if it is
     * playing one of them, otherwise "STOPPED". The adapter is then redrawn, except when there is
     * no selected device, which returns before that.
     */
    public void setupRefreshModes() {
        if (tracksAdapter == null) {
            return;
        }
        int size = tracksAdapter.getTracks().size();
        if (size > 0) {
            // Update the play button state.
            DeviceItem audio = WAApplication.instance.selectedDevice;
            if (audio == null) {
                return;
            }
            DeviceInfoExt devInfoExt = audio.devInfoExt;
            if (isCurrentAlbumPlaying() == true) {
                updatePlayButton(devInfoExt.getDlnaPlayStatus());
            } else {
                updatePlayButton("STOPPED");
            }
        }
        tracksAdapter.notifyDataSetChanged();
    }


    /**
     * Saves the list as a preset. It builds the same queue, id and search URL as playTrackAt and
     * packs them with the artwork, the title and the logged-in username into a PresetModeItem for
     * doPresetAlbums. Missing adapter or empty list does nothing.
     */
    private void addAlbumToPresets() {
        if (tracksAdapter == null) {
            return;
        }
        List<TiDalTracksBaseItem> tracks = tracksAdapter.getTracks();
        if (tracks == null || tracks.size() <= 0) {
            return;
        }
        List<AlbumInfo> queueItems = new ArrayList<AlbumInfo>();
        int qCount = tracks.size();
        for (int i = 0; i < qCount; i++) {
            TiDalTracksBaseItem item = tracks.get(i);
            AlbumInfo mAlbumInfo = TiDalTracksBaseItem.covert2AlbumInfo(item);
            if (mAlbumInfo != null) {
                queueItems.add(mAlbumInfo);
            }
        }

        String itemId = "";
        if (currentItem instanceof TiDalPlaylistsTracksItem) {
            itemId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
        } else {
            if (sourceType.equals("albums") == true) {
                itemId = "" + currentItem.album_id;
            } else {
                if (sourceType.equals("ALBUMS") == true || sourceType.equals("EPSANDSINGLES") == true || sourceType.equals("COMPILATIONS") == true) {
                    itemId = "" + currentItem.song_id;
                } else {
                    itemId = "" + currentItem.song_id;
                }
            }
        }

        String searchUrl = "";
        if (sourceType.equals("playlists")) {
            searchUrl = TidalUrls.tracksUrl("playlists", itemId, 0, currentItem.track);
        } else {
            searchUrl = TidalUrls.albumTracksUrl(itemId, pageOffset, currentItem.track);
        }
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = tracksListView;
        item.search_id = 0;
        item.searchUrl = searchUrl;
        item.title = currentItem.title;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = currentItem.albumArtURI;
        item.albumlist = queueItems;
        // Queue name is the title followed by the local formatted time, so presets saved from one
        // list at different times get distinct names.
        item.queueName = "" + currentItem.title + PresetModeItem.getLocalFormatTime();
        item.sourceType = "Tidal";
        item.isRadio = false;
        TiDalGetUserInfoItem reUser = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
        item.loginUserName = reUser.username;
        doPresetAlbums(item);

    }

    /**
     * Applies the loaded lists to the views. When both are empty it only hides the loading
     * indicator and leaves the sections as they were; otherwise the view work is posted to the UI
     * handler. The grid appears only when enabled and non-empty, and the track list is hidden when
     * empty.
     */
    private void refreshViews() {
        boolean albumsEmpty = (albumTracks == null || albumTracks.size() == 0) ? true : false;
        boolean tracksEmpty = (loadedTracks == null || loadedTracks.size() == 0) ? true : false;

        if (albumsEmpty == true && tracksEmpty == true) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        } else {
            if (uiHandler != null) {
                // Emptiness is captured before posting, because Java requires effectively final
                // locals in the anonymous Runnable; the lists themselves are read again from the
                // fields when it runs.
                final boolean fAlbumsEmpty = albumsEmpty;
                final boolean fTracksEmpty = tracksEmpty;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showAlbumsSection == true) {
                            if (fAlbumsEmpty == true) {
                                albumsContainer.setVisibility(View.GONE);
                            } else {
                                albumsContainer.setVisibility(View.VISIBLE);
                                albumsAdapter.setAlbums(albumTracks);
                                albumsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            albumsContainer.setVisibility(View.GONE);
                        }

                        if (fTracksEmpty == true) {
                            tracksListView.setVisibility(View.GONE);
                        } else {
                            tracksListView.setVisibility(View.VISIBLE);
                            tracksAdapter.setTracks(loadedTracks);
                            tracksAdapter.notifyDataSetChanged();
                            // Refreshing the play button here makes a newly shown list reflect the
                            // device's current playback.
                            setupRefreshModes();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the user's favorites of the matching kind, up to 9999 from offset 0, only to decide
     * the heart state. Matching ignores case, so "ALBUMS" also asks for album favorites; other
     * source types send no request and the heart keeps its drawable. The request is posted, so it
     * starts after onActivityCreated returns.
     */
    private void loadTracks() {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sourceType.equalsIgnoreCase("playlists")) {
                        TidalRequests.fetchFavorites(userInfo.userId, "playlists", userInfo.sessionId, "320x214", 0, 9999, tracksLoadCallback);
                    } else if (sourceType.equalsIgnoreCase("albums")
                            || sourceType.equalsIgnoreCase("EPSANDSINGLES")
                            || sourceType.equalsIgnoreCase("COMPILATIONS")) {
                        TidalRequests.fetchFavoriteItems(userInfo.userId, "albums", userInfo.sessionId, "160x160", 0, 9999, tracksLoadCallback);
                    } else if (sourceType.equalsIgnoreCase("artists")) {
                        TidalRequests.fetchFavoriteItems(userInfo.userId, "artists", userInfo.sessionId, "320x214", 0, 9999, tracksLoadCallback);
                    }
                }
            });
        }
    }

    /**
     * Success computes isFavorite on the UI handler and redraws the heart; failure leaves
     * isFavorite as it was and just redraws.
     */
    TidalRequests.ItemsCallback tracksLoadCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(final String result, int c, final List<TiDalTracksBaseItem> list) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = containsCurrentTrack(list);
                        updateFavoriteButton();
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable t) {
            updateFavoriteButton();
        }
    };

    /**
     * Reports whether the current item is in the favorites list and keeps that list in
     * fetchedTracks. Playlists match by uuid, artists by Singer_ID, and album-like sources by
     * album id. Example for "albums": album_id 0 and song_id 77 skip the first test, and then
     * match a favorite whose album_id is 77, storing 77 in album_id for removeFavorite.
     */
    private boolean containsCurrentTrack(List<TiDalTracksBaseItem> tracks) {
        fetchedTracks = tracks;
        if (fetchedTracks == null) return false;

        int size = fetchedTracks.size();
        for (int i = 0; i < size; i++) {
            TiDalTracksBaseItem aItem = fetchedTracks.get(i);
            if (sourceType.equalsIgnoreCase("playlists") == true) {
                if (((TiDalPlaylistsTracksItem) currentItem).uuid.equals(((TiDalPlaylistsTracksItem) aItem).uuid)) {
                    return true;
                }
            } else if (sourceType.equalsIgnoreCase("albums") == true) {
                long currId = currentItem.album_id;
                if (currId == aItem.album_id && currId != 0) {
                    currentItem.album_id = currId;
                    return true;
                }
                currId = currentItem.song_id;
                if (currId == aItem.album_id) {
                    currentItem.album_id = currId;
                    return true;
                }
            } else if (sourceType.equalsIgnoreCase("EPSANDSINGLES") == true) {
                // The copy happens on every pass before comparing, so after any non-empty list
                // album_id equals song_id even when nothing matched.
                currentItem.album_id = currentItem.song_id;
                if (currentItem.album_id == aItem.album_id) {
                    return true;
                }
            } else if (sourceType.equalsIgnoreCase("COMPILATIONS") == true) {
                currentItem.album_id = currentItem.song_id;
                if (currentItem.album_id == aItem.album_id) {
                    return true;
                }
            } else if (sourceType.equalsIgnoreCase("artists") == true) {
                if (currentItem.Singer_ID == aItem.Singer_ID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts the heart drawable for the current isFavorite: selected when true, default when false.
     */
    private void updateFavoriteButton() {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFavorite == true) {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    } else {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }
                }
            });
        }
    }

    /**
     * Counted load for the track list. The list is stored even when null; once completedLoads
     * reaches expectedLoads, loading is hidden and views are refreshed. Example: with the grid on,
     * this arriving first gives 1 of 2, so it waits for the related albums.
     */
    TidalRequests.ItemsCallback albumTracksLoadCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String result,final int c, final List<com.galsaza.model.tidal.TiDalTracksBaseItem> traks) {
            completedLoads++;

            if (uiHandler != null) {
                loadedTracks = traks;
                if (completedLoads >= expectedLoads) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    refreshViews();
                }
            }
        }


        @Override
        public void onFailure(Throwable t) {
            // A failure still counts, so it cannot block the refresh, which then shows whatever
            // the other load delivered.
            completedLoads++;
            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (FragTabMyMusicTracksDetail.this.tracksAdapter != null && completedLoads >= expectedLoads) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        refreshViews();
                    }
                }
            });
            return;

        }
    };

    /**
     * Counted load for the artist's other albums. Each entry gets song_id copied into album_id
     * until the entry equal to the current album is found; that one is removed and the loop stops
     * at once, so removing during iteration is harmless. Example: current album 5 and ids 3, 5, 8
     * leave 3 and 8.
     */
    TidalRequests.ItemsCallback relatedAlbumsLoadCallback = new TidalRequests.ItemsCallback() {

        @Override
        public void onSuccess(String result,final int c, final List<com.galsaza.model.tidal.TiDalTracksBaseItem> traks) {
            completedLoads++;

            if (uiHandler != null) {
                if (traks != null) {
                    for (int i = 0; i < traks.size(); i++) {
                        TiDalTracksBaseItem aItem = traks.get(i);
                        aItem.album_id = aItem.song_id;
                        if (aItem.album_id == currentItem.album_id) {
                            traks.remove(aItem);
                            break;
                        }
                    }
                }
                // Entries after the removed one keep their album_id unchanged; openRelatedAlbum
                // does the copy again when one is opened.
                albumTracks = traks;
                if (completedLoads >= expectedLoads) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    refreshViews();
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // A failure counts toward expectedLoads like a success, and the refresh waits until
            // the other load has also reported.
            completedLoads++;
            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (FragTabMyMusicTracksDetail.this.tracksAdapter != null && completedLoads >= expectedLoads) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        refreshViews();
                    }
                }
            });
            return;

        }
    };

    /**
     * Loads the list shown on the page, under a loading indicator with a 15-second fallback hide.
     * Playlists use their uuid; lowercase "albums" uses album_id; other sources use song_id, e.g.
     * "EPSANDSINGLES" with song_id 42 requests "42". Tracks come from pageOffset with
     * currentItem.track and 320x320 art, and albumTracksLoadCallback receives them.
     */
    private void loadAlbumTracks() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Please_wait"));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        String itemId = "";

        if (currentItem instanceof TiDalPlaylistsTracksItem) {
            itemId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
        } else {
            if (sourceType.equals("albums") == true) {
                itemId = "" + currentItem.album_id;
            } else {
                if (sourceType.equals("ALBUMS") == true || sourceType.equals("EPSANDSINGLES") == true || sourceType.equals("COMPILATIONS") == true) {
                    itemId = "" + currentItem.song_id;
                } else {
                    itemId = "" + currentItem.song_id;
                }
            }
        }

        // Only the exact string "playlists" goes to the playlist endpoint; every other source goes
        // to the album tracks endpoint.
        if (sourceType.equals("playlists") == true) {
            TidalRequests.fetchTracksPage("playlists", itemId, "320x320", "", pageOffset, currentItem.track, albumTracksLoadCallback);
        } else {
            TidalRequests.fetchAlbumTracks(itemId, "320x320", "", pageOffset, currentItem.track, albumTracksLoadCallback);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only fragment-hide menu messages trigger a redraw; everything else is left to the base
        // class.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshViews();
            }
        }
    }

    @Override
    public void initUtils() {
        super.initUtils();
        applyThemeColors();
    }

    /**
     * Tints the "other albums" label's left icon with the accent color and the "more" button's
     * right icon with the primary text color. setBounds is needed because setCompoundDrawables
     * draws nothing for a drawable without bounds. If tinting returns null the icon is skipped,
     * but the text color is still applied.
     */
    private void applyThemeColors() {
        int primaryTextColor = ThemeColors.primaryTextColor;
        int accentColor = ThemeColors.accentColor;

        Drawable leftDrawable = SkinHelper.tintDrawable(WAApplication.instance,
                resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), accentColor);
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            otherAlbumsLabel.setCompoundDrawables(leftDrawable, null, null, null);
        }
        otherAlbumsLabel.setTextColor(primaryTextColor);

        Drawable moreDrawable = SkinHelper.tintDrawable(WAApplication.instance,
                resources.getDrawable(R.drawable.select_icon_menu_local_more), ThemeColors.primaryTextColor);
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            moreAlbumsButton.setCompoundDrawables(null, null, moreDrawable, null);
        }
        moreAlbumsButton.setTextColor(primaryTextColor);
    }
}
