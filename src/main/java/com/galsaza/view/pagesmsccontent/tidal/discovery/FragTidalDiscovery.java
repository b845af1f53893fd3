/*
 * Builds the TIDAL discovery page as a fragment. It fetches the list of discovery sections, takes
 * the first section offering playlists, the first offering albums and the first offering tracks,
 * requests up to 50 items of each, and shows them in two grids and a list, or an empty view when
 * nothing comes back. On every onResume the calls run in this order: loadDiscovery,
 * mainListCallback, loadSections, sectionCallback, then refreshViews; the item lists and the two
 * reply counters are shared along that path. Taps open detail, "more" or search fragments over
 * this one, and a track tap either replaces the device play queue from that track or, in alarm
 * mode, hands the tracks to alarm selection.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.ListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTidalDiscovery extends FragTidalBase implements Observer {

    /**
     * Offset passed to every content request and to the queue source URL. It is static, so all
     * instances share it, and nothing in this class changes it from 0.
     */
    private static int startIndex = 0;

    /**
     * Per-instance counters, reset at the start of each load. pendingSectionCount is the number
     * of section requests sent, and completedSectionCount is the number of replies received.
     */
    private int pendingSectionCount = 0,
            completedSectionCount = 0;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. It carries the loading timeouts, the discovery request and the UI
     * work of mainListCallback.
     */
    private Handler handler40 = new Handler();
    /**
     * Set in initView and read by applyTextDrawables, so initView must run before initTheme.
     */
    private Resources resources = null;

    // Sections' views
    private LinearLayout playlistsContent = null;
    private RelativeLayout playlistsTitleLayout = null;
    private TextView playlistsGroupView = null;
    private TextView playlistsMoreView = null;
    private ExpendGridView playlistsGrid = null;

    private LinearLayout albumsContent = null;
    private RelativeLayout albumsTitleLayout = null;
    private TextView albumsGroupView = null;
    private TextView albumsMoreView = null;
    private ExpendGridView albumsGrid = null;

    private LinearLayout tracksContent = null;
    private RelativeLayout tracksTitleLayout = null;
    private TextView tracksGroupView = null;
    private TextView tracksMoreView = null;
    private ExpendListView tracksList = null;

    private LinearLayout layoutContent = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Sections returned by the discovery request, kept so playTrackAt can find the tracks section
     * again and the "more" pages can reuse them; null until a load succeeds.
     */
    private List<TiDalMainBaseItem> mainItems = null;

    /**
     * Items of each section, replaced whole by sectionCallback and never cleared between loads; a
     * null or empty list hides that section in refreshViews.
     */
    private List<TiDalTracksBaseItem> playlistItems = null,
            albumItems = null,
            trackItems = null;

    /**
     * These adapters and trackAdapter are built once in initView and receive new lists in
     * refreshViews; their click listeners are attached in bindSlots.
     */
    private AlbumGridAdapter playlistAdapter = null,
            albumAdapter = null;

    private ListAdapter2 trackAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview lives as long as the fragment instance, so views, adapters and listeners are set
        // up only on the first call and later calls return the same tree.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_universe, null);
            // Order matters: bindSlots attaches listeners to views and adapters created by
            // initView, and initUtils reaches applyTextDrawables, which needs resources and the
            // group views.
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The header "more" button is made visible here; its click opens the search page, see
        // clickListener.
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        // This title text is also used as the queue source name and passed to the "more" pages, so
        // changing it changes those too.
        titleView.setText(SkinHelper.lookupString("tidal_TIDAL_Discovery").toUpperCase());

        playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
        playlistsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        playlistsGroupView = (TextView) cview.findViewById(R.id.grounp_playlists);
        playlistsMoreView = (TextView) cview.findViewById(R.id.vmore_playlists);
        playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);
        playlistsMoreView.setText(SkinHelper.lookupString("tidal_More"));

        // Playlists grid
        playlistAdapter = new AlbumGridAdapter(getActivity(), "playlists", 2);
        playlistsGrid.setAdapter(playlistAdapter);

        playlistsGroupView.setText(SkinHelper.lookupString("tidal_Playlists").toUpperCase());

        // Each section stays hidden until refreshViews finds items for it, so a section with no
        // reply never shows a bare header.
        playlistsContent.setVisibility(View.GONE);

        albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumsGroupView = (TextView) cview.findViewById(R.id.grounp_albums);
        albumsMoreView = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsMoreView.setText(SkinHelper.lookupString("tidal_More"));

        // Albums grid
        albumAdapter = new AlbumGridAdapter(getActivity(), "albums", 2);
        albumsGrid.setAdapter(albumAdapter);

        albumsGroupView.setText(SkinHelper.lookupString("tidal_Albums").toUpperCase());

        albumsContent.setVisibility(View.GONE);

        tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        tracksTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        tracksGroupView = (TextView) cview.findViewById(R.id.grounp_tracks);
        tracksMoreView = (TextView) cview.findViewById(R.id.vmore_tracks);
        tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);
        tracksMoreView.setText(SkinHelper.lookupString("tidal_More"));

        // Tracks list
        trackAdapter = new ListAdapter2(getActivity(), 10);
        // bAlarmMode is read only once, here, so the adapter keeps the mode the fragment had when
        // its view was first built.
        trackAdapter.setAlarmMode(bAlarmMode);
        tracksList.setAdapter(trackAdapter);

        tracksGroupView.setText(SkinHelper.lookupString("tidal_Tracks").toUpperCase());

        tracksContent.setVisibility(View.GONE);

        layoutContent = (LinearLayout) cview.findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);

        // toggleEmptyState chooses whether this empty layout or layoutContent is visible.
        emptyTextView.setText(SkinHelper.lookupString("tidal_NO_Result"));
    }

    @Override
    public void bindSlots() {
        // One listener serves all five controls and tells them apart by reference, so it must
        // compare against these same view objects.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playlistsMoreView.setOnClickListener(clickListener);
        albumsMoreView.setOnClickListener(clickListener);
        tracksMoreView.setOnClickListener(clickListener);

        // Positions from the grids and the list index straight into playlistItems, albumItems and
        // trackItems, so those lists must be the ones last given to the adapters.
        playlistAdapter.setOnItemClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) {
                showPlaylistDetail(position);
            }
        });

        albumAdapter.setOnItemClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) {
                showAlbumDetail(position);
            }
        });

        trackAdapter.setOnItemClickListener(new ListAdapter2.TrackClickListener() {
            @Override
            public void onItemClick(int position) {
                playTrackAt(position);
            }
        });

        // Separate from the row tap: the adapter calls this listener for a track's options action
        // with the index and the whole list, see trackOptionsListener.
        trackAdapter.setTrackLoadListener(trackOptionsListener);
    }

    // Play track
    // Replace current queue with discovery queue
    private void playTrackAt(int position) {
        // If a tapped track's title, album and artist match what the selected device is playing,
        // the queue is not touched and only the content menu is shown. Alarm mode skips this
        // check, so the alarm picker always opens.
        if (!bAlarmMode && isCurrentAlbumPlaying(trackItems.get(position))) {
            setLoading(false);
        } else {
            List<TiDalTracksBaseItem> list = trackItems;
            // Each track is converted to AlbumInfo and entries that convert to null are dropped,
            // so the queue list can be shorter than trackItems.
            if (list != null && list.size() > 0) {
                int count = list.size();
                List<AlbumInfo> tracks = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    AlbumInfo track = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                    if (track != null) {
                        tracks.add(track);
                    }
                }

                // The page title becomes the queue source name unless alarm mode renames it below.
                String title = titleView.getText().toString();
                boolean isBaseItemFound = false;

                // Find base item for source
                int index = -1;
                // Finds the first discovery section flagged hasTracks, the same rule loadSections
                // used when it chose the tracks request, so the source points at the list that was
                // shown.
                for (int i = 0; i < count; i++) {
                    TiDalMainBaseItem item = mainItems.get(i);
                    if (item != null && item.hasTracks) {
                        index = i;
                        isBaseItemFound = true;
                        break;
                    }
                }

                if (isBaseItemFound) {
                    TiDalMainBaseItem baseItem = mainItems.get(index);
                    if (baseItem != null) {
                        // The URL describes the same page that was loaded, offset startIndex with
                        // 50 items; with startIndex 0 that is the first 50 tracks of the section.
                        String url = TidalUrls.contentUrl("discovery", baseItem.path, "tracks", startIndex, 50);
                        SourceItemBase source = new SourceItemBase();
                        source.Name = title;
                        source.Source = "Tidal";
                        source.SearchUrl = url;
                        source.isRadio = false;

                        // In alarm mode nothing is queued: the source is renamed after the tapped
                        // track and passed to showAlarmMusicSelect with the full list and the
                        // tapped position.
                        if (bAlarmMode) {
                            TiDalTracksBaseItem track = list.get(position);
                            source.Name = track.title + " - " + SkinHelper.lookupString("tidal_TIDAL_Discovery");
                            showAlarmMusicSelect(source, tracks, position);
                        } else {
                            // Replaces the queue with all converted tracks, starting at position;
                            // setLoading(true) then shows the loading indicator for 3 seconds.
                            PlayQueueHelper.replaceQueueFromIndex(source, tracks, position, new Object[0]);
                            setLoading(true);
                        }
                    }
                }
            }
        }
    }

    // Album detail
    private void showAlbumDetail(int position) {
        FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
        new TiDalTracksBaseItem();
        // The album item is changed in place: its song_id is copied into album_id, so the entry
        // kept in albumItems also carries that value afterwards.
        TiDalTracksBaseItem album = albumItems.get(position);
        album.album_id = album.song_id;
        detail.setTrackAndSource(album, "albums");
        // The detail page is added over R.id.vfrag and this fragment is hidden rather than
        // removed, so its view and lists remain for the way back.
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    // Playlist detail
    private void showPlaylistDetail(int position) {
        FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
        // Unlike albums, the playlist item is passed on unchanged.
        detail.setTrackAndSource(playlistItems.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    @Override
    public void initUtils() {
        // The base class setup runs first; after it the theme tint and colours are applied to the
        // section headers.
        super.initUtils();
        initTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this fragment refetches all sections and resets
        // the counters.
        loadDiscovery();

    }

    // Load Discovery
    private void loadDiscovery() {
        // The delayed task hides the indicator after 20 seconds in any case; refreshViews or the
        // failure path can hide it sooner.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        handler40.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000L);
        showEmptyView(false);
        handler40.post(new Runnable() {
            @Override
            public void run() {
                // The request is posted rather than called directly, so it starts after the
                // current message; its reply arrives through mainListCallback.
                TidalRequests.fetchDiscovery(mainListCallback);
            }
        });
    }

    // Request each section type from the first item that has it
    private void loadSections(List<TiDalMainBaseItem> sections) {
        // A null or empty list sends nothing and leaves the counters unchanged.
        if (sections != null && sections.size() > 0) {
            // pendingSectionCount ends as the number of requests sent below, from 0 to 3, and
            // completedSectionCount restarts at 0 to count their replies.
            pendingSectionCount = 0;
            completedSectionCount = 0;
            int count = sections.size();
            int playlistIndex = -1,
                    albumIndex = -1,
                    trackIndex = -1;
            boolean fetchPlaylists = false,
                    fetchAlbums = false,
                    fetchTracks = false;

            // Each type comes from the first section that flags it, and one section may supply
            // several types. For example, sections [A: playlists, B: albums and tracks, C: tracks]
            // give playlistIndex 0, albumIndex 1, trackIndex 1 and pendingSectionCount 3.
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem section = sections.get(i);
                if (section != null) {

                    // Playlists
                    if (!fetchPlaylists && section.hasPlaylists) {
                        ++pendingSectionCount;
                        fetchPlaylists = true;
                        playlistIndex = i;
                    }

                    // Albums
                    if (!fetchAlbums && section.hasAlbums) {
                        ++pendingSectionCount;
                        fetchAlbums = true;
                        albumIndex = i;
                    }

                    // Tracks
                    if (!fetchTracks && section.hasTracks) {
                        ++pendingSectionCount;
                        fetchTracks = true;
                        trackIndex = i;
                    }
                }
            }

            // All three requests share sectionCallback, which tells replies apart by content type.
            // If no section flags any type, nothing is sent, refreshViews is never reached, and
            // only the 20-second timer hides the loading indicator.
            if (fetchPlaylists) {
                TidalRequests.fetchContent("discovery", sections.get(playlistIndex).path, "playlists", "320x214", startIndex, 50, sectionCallback);
            }

            if (fetchAlbums) {
                TidalRequests.fetchContent("discovery", sections.get(albumIndex).path, "albums", "160x160", startIndex, 50, sectionCallback);
            }

            if (fetchTracks) {
                TidalRequests.fetchContent("discovery", sections.get(trackIndex).path, "tracks", "320x320", startIndex, 50, sectionCallback);
            }
        }
    }

    // Show the loaded sections, or the empty view if none has items
    private void refreshViews() {
        // A null list and an empty list are treated alike.
        boolean isPlaylistsEmpty = (playlistItems == null || playlistItems.size() == 0),
                isAlbumsEmpty = (albumItems == null || albumItems.size() == 0),
                isTracksEmpty = (trackItems == null || trackItems.size() == 0);

        // The page switches to the empty view only when all three lists are empty; otherwise each
        // section is shown or hidden on its own and the loading indicator is dismissed.
        if (isPlaylistsEmpty && isAlbumsEmpty && isTracksEmpty) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            toggleEmptyState(true);
        } else {
            if (isPlaylistsEmpty) {
                playlistsContent.setVisibility(View.GONE);
            } else {
                playlistsContent.setVisibility(View.VISIBLE);
                // setItems followed by notifyDataSetChanged makes the grid redraw with the new
                // list.
                playlistAdapter.setItems(playlistItems);
                playlistAdapter.notifyDataSetChanged();
            }

            if (isAlbumsEmpty) {
                albumsContent.setVisibility(View.GONE);
            } else {
                albumsContent.setVisibility(View.VISIBLE);
                albumAdapter.setItems(albumItems);
                albumAdapter.notifyDataSetChanged();
            }

            if (isTracksEmpty) {
                tracksContent.setVisibility(View.GONE);
            } else {
                tracksContent.setVisibility(View.VISIBLE);
                trackAdapter.setItems(trackItems);
                trackAdapter.notifyDataSetChanged();
            }

            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    // Check if current item is being played
    private boolean isCurrentAlbumPlaying(TiDalTracksBaseItem item) {
        // Returns false when no device is selected; otherwise the device's current title, album
        // and artist must each equal the item's by exact string comparison.
        boolean isPlaying = false;
        DeviceItem casDev = WAApplication.instance.selectedDevice;
        if (casDev != null) {
            DeviceInfoExt ext = casDev.devInfoExt;
            AlbumInfo current = ext.albumInfo;
            if (current.title.equals(item.title) && current.album.equals(item.album) && current.artist.equals(item.artist)) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    // Set loading dialog
    private void setLoading(boolean isForceStop) {
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);
        // The cast above requires the hosting activity to be a MusicContentPagersActivity, and the
        // content menu is shown in both cases; only true also shows the loading indicator and
        // hides it 3 seconds later.
        if (isForceStop) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            handler40.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    // Show empty view
    private void toggleEmptyState(boolean isEmpty) {
        // Swaps layoutContent and the empty layout; the loading indicator is left as it is.
        if (isEmpty) {
            layoutContent.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    // Observable update
    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first; this class only adds a redraw of the track
        // rows when a fragment-hide message arrives.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler40 != null) {
                    // The redraw is posted to handler40 so it runs on that looper, not on the
                    // thread that sent the notification.
                    handler40.post(new Runnable() {
                        @Override
                        public void run() {
                            if (trackAdapter != null) {
                                trackAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    // Button on click listener
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views are matched by reference against the fields set in initView.
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                // Search and the three "more" pages open over R.id.vfrag with this fragment
                // hidden, in the same way as the detail pages.
                FragTiDalSearchMain search = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, search, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == playlistsMoreView) {
                FragTabDiscoveryGridViewTracks discoveryPlaylist = new FragTabDiscoveryGridViewTracks();
                // Each "more" page receives all discovery sections, the page title and the content
                // type; mainItems is still null if no load has succeeded yet.
                discoveryPlaylist.setItems(mainItems, titleView.getText().toString(), "playlists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, discoveryPlaylist, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == albumsMoreView) {
                FragTabDiscoveryGridViewTracks discoveryAlbum = new FragTabDiscoveryGridViewTracks();
                discoveryAlbum.setItems(mainItems, titleView.getText().toString(), "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, discoveryAlbum, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
            } else if (v == tracksMoreView) {
                FragTabDiscoveryListViewTracks tracksAlbum = new FragTabDiscoveryListViewTracks();
                // The tracks page is a list page and takes its data through setMainItems instead
                // of setItems.
                tracksAlbum.setMainItems(mainItems, titleView.getText().toString(), "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, tracksAlbum, true);
                FragmentNavigator.hideFragment(getActivity(), FragTidalDiscovery.this);
            }
        }
    };

    // Load discovery callback
    TidalRequests.ListCallback mainListCallback = new TidalRequests.ListCallback() {
        @Override
        public void onSuccess(final List<TiDalMainBaseItem> items) {
            // handler40 is assigned at construction and never cleared in this class, so the posted
            // branch is the one taken.
            if (handler40 == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler40.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty reply shows the content area, stores the sections and starts
                        // the per-type requests. A null or empty reply shows the empty view but
                        // leaves the loading indicator for the 20-second timer to hide.
                        if (items != null && items.size() > 0) {
                            toggleEmptyState(false);
                            mainItems = items;
                            loadSections(items);
                        } else {
                            toggleEmptyState(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A failure hides the loading indicator at once and shows the empty view.
            if (handler40 == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler40.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        toggleEmptyState(true);
                    }
                });
            }
        }
    };

    // Section requests
    TidalRequests.ItemsCallback sectionCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(final String contentType, int groupIndex, final List<TiDalTracksBaseItem> list) {
            // Replies are counted on success and on failure alike, so the last reply always
            // triggers refreshViews. For example, with pendingSectionCount 3, the refresh runs on
            // the third reply in whatever order the replies arrive.
            ++completedSectionCount;
            if (handler40 != null) {
                // The content type string chooses which list is replaced; groupIndex is not used,
                // and a reply of any other type is counted but stored nowhere.
                if (contentType.equals("playlists")) {
                    playlistItems = list;
                } else if (contentType.equals("albums")) {
                    albumItems = list;
                } else if (contentType.equals("tracks")) {
                    trackItems = list;
                }

                if (completedSectionCount >= pendingSectionCount) {
                    refreshViews();
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A failed section keeps whatever list an earlier load stored, and refreshViews shows
            // that list if it is not empty.
            ++completedSectionCount;
            if (completedSectionCount >= pendingSectionCount) {
                refreshViews();
            }
        }
    };

    // Track options listener
    ListAdapter2.TrackLoadListener trackOptionsListener = new ListAdapter2.TrackLoadListener() {
        @Override
        public void onTrackMore(int index, List<TiDalTracksBaseItem> item) {
            // A null or empty list opens nothing.
            if (item != null && item.size() > 0) {
                // The converted tracks and the tapped index are handed to the inherited options
                // dialog, which is configured and then shown anchored to tracksList.
                int count = item.size();
                List<AlbumInfo> tracks = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    AlbumInfo track = TiDalTracksBaseItem.covert2AlbumInfo(item.get(i));
                    if (track != null) {
                        tracks.add(track);
                    }
                }

                // 单曲，当前列表返回歌曲列表
                setAlbumInfos(tracks, index);
                // 不删除
                setDelOption(false);
                // 收藏
                setFavoriteOption();
                // tidal 展示
                setTidalInherit(true);

                // 跳转到歌手页
                setSingerOption(true);
                // 跳转到专辑页
                setAlbumOption(true);
                // 设置下次播放option
                setNextPlayOptionStatus();

                // 显示下层
                showDlg(tracksList);
            }
        }
    };

    // Theme init
    private void initTheme() {
        // Theme setup consists only of the header tinting done in applyTextDrawables.
        applyTextDrawables();
    }

    // Apply drawable and text color
    private void applyTextDrawables() {
        // Header text uses the theme text colour, section icons the accent colour, and the "more"
        // arrows the text colour.
        int titleTextColor = ThemeColors.textColor,
                titleDrawableColor = ThemeColors.accentColor;

        Drawable drawable = null;

        // Playlists
        drawable = SkinHelper.tintDrawable(WAApplication.instance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_005), titleDrawableColor);
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; with zero bounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playlistsGroupView.setCompoundDrawables(drawable, null, null, null);
        }
        playlistsGroupView.setTextColor(titleTextColor);

        // "More" arrow shared by all sections
        Drawable moreDrawable = SkinHelper.tintDrawable(WAApplication.instance, resources.getDrawable(R.drawable.select_icon_menu_local_more), ThemeColors.textColor);
        // One tinted arrow instance is placed on all three "more" views, so any later change to
        // it, such as its bounds, shows on every one of them.
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            playlistsMoreView.setCompoundDrawables(null, null, moreDrawable, null);
        }
        playlistsMoreView.setTextColor(titleTextColor);

        // Albums
        drawable = SkinHelper.tintDrawable(WAApplication.instance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), titleDrawableColor);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            albumsGroupView.setCompoundDrawables(drawable, null, null, null);
        }
        albumsGroupView.setTextColor(titleTextColor);

        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            albumsMoreView.setCompoundDrawables(null, null, moreDrawable, null);
        }
        albumsMoreView.setTextColor(titleTextColor);

        // Tracks
        drawable = SkinHelper.tintDrawable(WAApplication.instance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_010), titleDrawableColor);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tracksGroupView.setCompoundDrawables(drawable, null, null, null);
        }
        tracksGroupView.setTextColor(titleTextColor);

        // Setting bounds again on the shared arrow gives the same values as before, so all three
        // rows draw it at one size.
        if (moreDrawable != null) {
            moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
            tracksMoreView.setCompoundDrawables(null, null, moreDrawable, null);
        }
        tracksMoreView.setTextColor(titleTextColor);
    }
}
