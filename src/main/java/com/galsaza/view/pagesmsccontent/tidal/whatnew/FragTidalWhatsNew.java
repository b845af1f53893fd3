/*
 * Builds the Tidal "What's New" page, which has three sections: playlists, albums and tracks. Each
 * resume shows a loading indicator and fetches the featured categories. It then picks the first
 * category flagged for each kind and issues one content request per kind, using the shared
 * tracksCallback. The pendingRequests and completedRequests counters let updateSections run once,
 * after the last reply of a round, to show or hide each section. Clicks on the sections open
 * "more" lists or detail fragments, or play the tracks list through the play queue or the alarm
 * picker. UI work from callbacks is posted through the fragment's Handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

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

public class FragTidalWhatsNew extends FragTidalBase implements Observer {
    /**
     * Static, so every instance of this fragment shares it.
     */
    private static int startIndex = 0;
    /**
     * Number of content requests issued by the latest requestFeaturedSections call, from zero to
     * three, one per section kind that some category offers.
     */
    private int pendingRequests = 0;
    /**
     * Replies received in the current round, counting both successes and failures; updateSections
     * runs once this reaches pendingRequests.
     */
    private int completedRequests = 0;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private Handler handler;
    private Resources resources;
    private LinearLayout playlistsContent;
    private RelativeLayout playlistsTitleLayout;
    private TextView playlistsGroupTitle;
    private TextView playlistsMoreView;
    private ExpendGridView playlistsGrid;
    private LinearLayout albumsContent;
    private RelativeLayout albumsTitleLayout;
    private TextView albumsGroupTitle;
    private TextView albumsMoreView;
    private ExpendGridView albumsGrid;
    private LinearLayout tracksContent;
    private RelativeLayout tracksTitleLayout;
    private TextView tracksGroupTitle;
    private TextView tracksMoreView;
    private ExpendListView tracksList;
    private LinearLayout contentLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyTextView;
    /**
     * Featured categories from the last non-empty fetch; the "more" screens receive the whole
     * list, and playTrackAt scans it to rebuild the queue source.
     */
    private List<TiDalMainBaseItem> featuredItems;
    /**
     * Per-section results, stored by tracksCallback according to its contentKey; they are not
     * cleared between loads.
     */
    private List<TiDalTracksBaseItem> playlistTracks;
    private List<TiDalTracksBaseItem> albumTracks;
    private List<TiDalTracksBaseItem> trackItems;
    private AlbumGridAdapter playlistsAdapter;
    private AlbumGridAdapter albumsAdapter;
    private ListAdapter2 tracksAdapter;
    /**
     * Track-menu listener: it turns the given list into AlbumInfo entries, sets the menu options,
     * then opens the dialog anchored on the tracks list.
     */
    ListAdapter2.TrackLoadListener tracksLoadedListener = new ListAdapter2.TrackLoadListener() {
        @Override
        public void onShowMenu(int position, List<TiDalTracksBaseItem> albums) {
            // A null or empty list opens no menu at all.
            if (albums != null && albums.size() > 0) {
                int size = albums.size();
                List<AlbumInfo> as = new ArrayList<AlbumInfo>();

                for (int i = 0; i < size; ++i) {
                    // Entries that convert to null are skipped, so the list passed on can be
                    // shorter than the input while position is passed unchanged.
                    AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(albums.get(i));
                    if (info != null) {
                        as.add(info);
                    }
                }

                FragTidalWhatsNew.this.setAlbumInfos(as, position);
                FragTidalWhatsNew.this.setDelOption(false);
                FragTidalWhatsNew.this.setFavoriteOption();
                FragTidalWhatsNew.this.setTidalInherit(true);
                FragTidalWhatsNew.this.setSingerOption(true);
                FragTidalWhatsNew.this.setAlbumOption(true);
                FragTidalWhatsNew.this.setNextPlayOptionStatus();
                FragTidalWhatsNew.this.showDlg(FragTidalWhatsNew.this.tracksList);
            }
        }
    };
    /**
     * One listener for all five header and "more" views, dispatched by comparing the clicked
     * view's identity with each field.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == FragTidalWhatsNew.this.backButton) {
                FragmentNavigator.popBack(FragTidalWhatsNew.this.getActivity());
            } else if (v == FragTidalWhatsNew.this.moreButton) {
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                // Every navigating branch adds the new fragment into R.id.vfrag and then hides
                // this one rather than removing it.
                FragmentNavigator.addFragment(FragTidalWhatsNew.this.getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hideFragment(FragTidalWhatsNew.this.getActivity(), FragTidalWhatsNew.this);
            } else if (v == FragTidalWhatsNew.this.playlistsMoreView) {
                FragTabWhatsNewGridViewTracks fragment = new FragTabWhatsNewGridViewTracks();
                String playlistsText = SkinHelper.lookupString("tidal_Playlists");
                // The child title joins the page title and the section label, e.g. a title "WHAT'S
                // NEW" and label "Playlists" give "WHAT'S NEW: Playlists"; the third argument
                // tells the child which kind to show.
                fragment.setItems(FragTidalWhatsNew.this.featuredItems, FragTidalWhatsNew.this.titleView.getText().toString() + ": " + playlistsText, "playlists");
                FragmentNavigator.addFragment(FragTidalWhatsNew.this.getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hideFragment(FragTidalWhatsNew.this.getActivity(), FragTidalWhatsNew.this);
            } else if (v == FragTidalWhatsNew.this.albumsMoreView) {
                FragTabWhatsNewGridViewTracks fragment = new FragTabWhatsNewGridViewTracks();
                String albumsText = SkinHelper.lookupString("tidal_Albums");
                fragment.setItems(FragTidalWhatsNew.this.featuredItems, FragTidalWhatsNew.this.titleView.getText().toString() + ": " + albumsText, "albums");
                FragmentNavigator.addFragment(FragTidalWhatsNew.this.getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hideFragment(FragTidalWhatsNew.this.getActivity(), FragTidalWhatsNew.this);
            } else if (v == FragTidalWhatsNew.this.tracksMoreView) {
                FragTabWhatsNewListViewTracks fragment = new FragTabWhatsNewListViewTracks();
                String tracksText = SkinHelper.lookupString("tidal_Tracks");
                fragment.setItems(FragTidalWhatsNew.this.featuredItems, FragTidalWhatsNew.this.titleView.getText().toString() + ": " + tracksText, "tracks");
                FragmentNavigator.addFragment(FragTidalWhatsNew.this.getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hideFragment(FragTidalWhatsNew.this.getActivity(), FragTidalWhatsNew.this);
            }
        }
    };
    /**
     * Callback for the featured-category fetch; both paths hop onto the handler's thread before
     * touching views.
     */
    TidalRequests.ListCallback featuredListener = new TidalRequests.ListCallback() {
        @Override
        public void onSuccess(final List<TiDalMainBaseItem> items) {
            // Without a handler, the only step taken is hiding the loading indicator; the page is
            // left unchanged.
            if (FragTidalWhatsNew.this.handler == null) {
                WAApplication.instance.showLoading(FragTidalWhatsNew.this.getActivity(), false, null);
            } else {
                FragTidalWhatsNew.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-empty result: show the content area, remember the categories, then
                        // start the per-section requests; an empty result switches to the empty
                        // view instead.
                        if (items != null && items.size() > 0) {
                            FragTidalWhatsNew.this.toggleEmptyView(false);
                            FragTidalWhatsNew.this.featuredItems = items;
                            FragTidalWhatsNew.this.requestFeaturedSections(items);
                        } else {
                            FragTidalWhatsNew.this.toggleEmptyView(true);
                        }

                    }
                });
            }

        }

        // On failure, the loading indicator is hidden and the empty view shown, both inside the
        // posted runnable.
        @Override
        public void onFailure(Throwable error) {
            if (FragTidalWhatsNew.this.handler == null) {
                WAApplication.instance.showLoading(FragTidalWhatsNew.this.getActivity(), false, null);
            } else {
                FragTidalWhatsNew.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(FragTidalWhatsNew.this.getActivity(), false, null);
                        FragTidalWhatsNew.this.toggleEmptyView(true);
                    }
                });
            }

        }
    };
    /**
     * Shared by up to three fetchContent calls; contentKey ("playlists", "albums" or "tracks")
     * tells which section a reply belongs to. For example, with pendingRequests = 2 the first
     * reply raises completedRequests to 1 and waits; the second makes it 2 ≥ 2 and triggers
     * updateSections.
     */
    TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String contentKey, int startIndex, List<TiDalTracksBaseItem> items) {
            // Counted before the handler check, so each reply advances the round whatever happens
            // after it.
            ++completedRequests;
            if (FragTidalWhatsNew.this.handler != null) {
                // A key outside the three known ones is counted but its items are not stored.
                if (contentKey.equals("playlists")) {
                    FragTidalWhatsNew.this.playlistTracks = items;
                } else if (contentKey.equals("albums")) {
                    FragTidalWhatsNew.this.albumTracks = items;
                } else if (contentKey.equals("tracks")) {
                    FragTidalWhatsNew.this.trackItems = items;
                }

                if (completedRequests >= pendingRequests) {
                    FragTidalWhatsNew.this.updateSections();
                }
            }

        }

        @Override
        public void onFailure(Throwable error) {
            // A failed request still counts as done; its section keeps whatever list it held
            // before, so a lost reply cannot stall the round.
            ++completedRequests;
            if (completedRequests >= pendingRequests) {
                FragTidalWhatsNew.this.updateSections();
            }

        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, and all
     * posted work in this class runs there.
     */
    public FragTidalWhatsNew() {
        this.backButton = null;
        this.moreButton = null;
        this.titleView = null;
        this.handler = new Handler();
        this.resources = null;
        this.playlistsContent = null;
        this.playlistsTitleLayout = null;
        this.playlistsGroupTitle = null;
        this.playlistsMoreView = null;
        this.playlistsGrid = null;
        this.albumsContent = null;
        this.albumsTitleLayout = null;
        this.albumsGroupTitle = null;
        this.albumsMoreView = null;
        this.albumsGrid = null;
        this.tracksContent = null;
        this.tracksTitleLayout = null;
        this.tracksGroupTitle = null;
        this.tracksMoreView = null;
        this.tracksList = null;
        this.contentLayout = null;
        this.emptyLayout = null;
        this.emptyTextView = null;
        this.featuredItems = null;
        this.playlistTracks = null;
        this.albumTracks = null;
        this.trackItems = null;
        this.playlistsAdapter = null;
        this.albumsAdapter = null;
        this.tracksAdapter = null;
    }

    /**
     * cview comes from the base class and is kept across view re-creation, so inflation and setup
     * happen only on the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_universe, null);
            // Order matters: initView finds the views and builds the adapters that bindSlots wires
            // up, and it also sets resources, which initUtils needs for the drawables.
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        // Kept for applyTextDrawables, which runs later from initUtils.
        this.resources = WAApplication.instance.getResources();
        this.backButton = (Button) cview.findViewById(R.id.vback);
        this.titleView = (TextView) cview.findViewById(R.id.vtitle);
        this.moreButton = (Button) cview.findViewById(R.id.vmore);
        // The header's extra button is made visible here; clickListener sends it to the Tidal
        // search screen.
        this.moreButton.setVisibility(View.VISIBLE);
        this.initPageView(cview);
        this.titleView.setText(SkinHelper.lookupString("tidal_What_s_New").toUpperCase());
        this.playlistsContent = (LinearLayout) cview.findViewById(R.id.content_playlists);
        this.playlistsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
        this.playlistsGroupTitle = (TextView) cview.findViewById(R.id.grounp_playlists);
        this.playlistsMoreView = (TextView) cview.findViewById(R.id.vmore_playlists);
        this.playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);
        this.playlistsMoreView.setText(SkinHelper.lookupString("tidal_More"));
        // Each grid adapter is created with its section kind, and onCategoryClick later reports a
        // position within that section's list.
        this.playlistsAdapter = new AlbumGridAdapter(this.getActivity(), "playlists", 4);
        this.playlistsGrid.setAdapter(this.playlistsAdapter);
        this.playlistsGroupTitle.setText(SkinHelper.lookupString("tidal_Playlists").toUpperCase());
        // All three sections start hidden; updateSections shows only those that received items.
        this.playlistsContent.setVisibility(View.GONE);
        this.albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
        this.albumsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        this.albumsGroupTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        this.albumsMoreView = (TextView) cview.findViewById(R.id.vmore_albums);
        this.albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        this.albumsMoreView.setText(SkinHelper.lookupString("tidal_More"));
        this.albumsAdapter = new AlbumGridAdapter(this.getActivity(), "albums", 4);
        this.albumsGrid.setAdapter(this.albumsAdapter);
        this.albumsGroupTitle.setText(SkinHelper.lookupString("tidal_Albums").toUpperCase());
        this.albumsContent.setVisibility(View.GONE);
        this.tracksContent = (LinearLayout) cview.findViewById(R.id.content_tracks);
        this.tracksTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        this.tracksGroupTitle = (TextView) cview.findViewById(R.id.grounp_tracks);
        this.tracksMoreView = (TextView) cview.findViewById(R.id.vmore_tracks);
        this.tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);
        this.tracksMoreView.setText(SkinHelper.lookupString("tidal_More"));
        this.tracksAdapter = new ListAdapter2(this.getActivity(), 10);
        // The alarm-mode flag comes from the base class; in that mode a track tap goes to the
        // alarm picker and not to the play queue.
        this.tracksAdapter.setAlarmMode(this.bAlarmMode);
        this.tracksList.setAdapter(this.tracksAdapter);
        this.tracksGroupTitle.setText(SkinHelper.lookupString("tidal_Tracks").toUpperCase());
        this.tracksContent.setVisibility(View.GONE);
        this.contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);
        this.emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        this.emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        this.emptyTextView.setText(SkinHelper.lookupString("tidal_NO_Result"));
    }

    /**
     * Connects the header and "more" views to clickListener, and the adapters' item taps to the
     * open and play methods.
     */
    @Override
    public void bindSlots() {
        this.backButton.setOnClickListener(this.clickListener);
        this.moreButton.setOnClickListener(this.clickListener);
        this.playlistsMoreView.setOnClickListener(this.clickListener);
        this.albumsMoreView.setOnClickListener(this.clickListener);
        this.tracksMoreView.setOnClickListener(this.clickListener);
        this.playlistsAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(int position) {
                // The position indexes playlistTracks, the list this adapter was last filled with.
                FragTidalWhatsNew.this.openPlaylistDetail(position);
            }
        });
        this.albumsAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(int position) {
                // The position indexes albumTracks, the list this adapter was last filled with.
                FragTidalWhatsNew.this.openAlbumDetail(position);
            }
        });
        this.tracksAdapter.setTrackClickListener(new ListAdapter2.TrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                FragTidalWhatsNew.this.playTrackAt(position);
            }
        });
        // Long-press or menu requests from track rows reach tracksLoadedListener.
        this.tracksAdapter.setTrackLoadListener(this.tracksLoadedListener);
    }

    /**
     * Plays the tracks section starting at the tapped row. In alarm mode, or when the tapped track
     * is not the one playing, the whole list becomes the queue or the alarm choice. Otherwise only
     * the context menu is shown again through setLoadingState(false).
     */
    private void playTrackAt(final int position) {
        if (this.bAlarmMode || !this.isCurrentAlbumPlaying(this.trackItems.get(position))) {
            final List<TiDalTracksBaseItem> items = this.trackItems;
            if (items == null || items.size() <= 0) {
                return;
            }

            int size = items.size();
            // Null conversions are dropped, the same as in the menu listener.
            List<AlbumInfo> as = new ArrayList<AlbumInfo>();

            for (int i = 0; i < size; ++i) {
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(items.get(i));
                if (info != null) {
                    as.add(info);
                }
            }

            final String titleString = this.titleView.getText().toString();
            boolean bFlag = false;
            int index = 0;
            int j = 0;

            // find the first featured category that has tracks
            while (true) {
                // If no category has tracks, index becomes -1 and bFlag stays false, so nothing is
                // played. For example, categories [A without tracks, B with tracks] give index 1.
                if (j >= this.featuredItems.size()) {
                    index = -1;
                    break;
                }

                TiDalMainBaseItem item = this.featuredItems.get(j);
                if (item != null && item.hasTracks) {
                    index = j;
                    bFlag = true;
                    break;
                }

                ++j;
            }

            if (bFlag) {
                TiDalMainBaseItem item = this.featuredItems.get(index);
                if (item != null) {
                    // This is the same category that requestFeaturedSections chose for the tracks
                    // request, because both take the first non-null item with hasTracks. The queue
                    // source therefore describes the list the user sees, with the same start
                    // offset and 50-item page.
                    String url = TidalUrls.contentUrl("featured", item.path, "tracks", this.startIndex, 50);
                    SourceItemBase source = new SourceItemBase();
                    source.Name = titleString;
                    source.Source = "Tidal";
                    source.SearchUrl = url;
                    source.isRadio = false;
                    // For an alarm, the source name becomes "track title - What's New label", e.g.
                    // "Song - What's New", and the alarm picker receives the list and position.
                    if (this.bAlarmMode) {
                        String timerTitle = items.get(position).title;
                        timerTitle = timerTitle + " - " + SkinHelper.lookupString("tidal_What_s_New");
                        source.Name = timerTitle;
                        this.showAlarmMusicSelect(source, as, position);
                    } else {
                        // Replaces the device queue starting at the tapped position, then shows
                        // the loading indicator and context menu.
                        PlayQueueHelper.replaceQueueFromIndex(source, as, position, new Object[0]);
                        this.setLoadingState(true);
                    }
                }
            }
        } else {
            this.setLoadingState(false);
        }

    }

    /**
     * Converts the tapped album entry into a track-style item and copies its song_id into album_id
     * before opening the detail screen with source "albums".
     */
    private void openAlbumDetail(int position) {
        FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = TiDalTracksBaseItem.covert2TracksBaseItem(this.albumTracks.get(position));
        item.album_id = item.song_id;
        fragment.setTrackAndSource(item, "albums");
        FragmentNavigator.addFragment(this.getActivity(), R.id.vfrag, fragment, true);
        FragmentNavigator.hideFragment(this.getActivity(), this);
    }

    /**
     * Unlike albums, the playlist entry is passed as it is, with no conversion or id copy.
     */
    private void openPlaylistDetail(int position) {
        FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = this.playlistTracks.get(position);
        fragment.setTrackAndSource(item, "playlists");
        FragmentNavigator.addFragment(this.getActivity(), R.id.vfrag, fragment, true);
        FragmentNavigator.hideFragment(this.getActivity(), this);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        this.applyTextDrawables();
    }

    /**
     * Every resume starts a fresh load, so the featured lists and sections are refreshed each time
     * the fragment comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.loadWhatsNew();
    }

    /**
     * Shows the loading indicator and schedules a hide after 20 seconds as a fallback, in case no
     * callback path hides it. The fetch itself is posted so it starts after the current message
     * finishes.
     */
    private void loadWhatsNew() {
        WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(FragTidalWhatsNew.this.getActivity(), false, null);
            }
        }, 20000L);
        this.showEmptyView(false);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                TidalRequests.fetchFeatured(FragTidalWhatsNew.this.featuredListener);
            }
        });
    }

    /**
     * Makes one pass over the categories and records, for each kind, the first non-null category
     * flagged for it; one category can supply several kinds. For example, [A(playlists, albums),
     * B(tracks, playlists)] gives playlistIndex 0, albumIndex 0, trackIndex 1 and pendingRequests
     * 3.
     */
    private void requestFeaturedSections(List<TiDalMainBaseItem> items) {
        int playlistIndex = -1;
        boolean hasPlaylists = false;
        int albumIndex = -1;
        boolean hasAlbums = false;
        int trackIndex = -1;
        boolean hasTracks = false;
        if (items != null && items.size() > 0) {
            // The counters restart for each round, so replies from this round are compared only
            // against this round's request count.
            pendingRequests = 0;
            completedRequests = 0;
            int size = items.size();

            int i;
            TiDalMainBaseItem item;
            for (i = 0; i < size; ++i) {
                item = items.get(i);
                if (item != null) {
                    if (!hasPlaylists && item.hasPlaylists) {
                        hasPlaylists = true;
                        playlistIndex = i;
                        ++pendingRequests;
                    }

                    if (!hasAlbums && item.hasAlbums) {
                        hasAlbums = true;
                        albumIndex = i;
                        ++pendingRequests;
                    }

                    if (!hasTracks && item.hasTracks) {
                        hasTracks = true;
                        trackIndex = i;
                        ++pendingRequests;
                    }
                }
            }

            // Requests are sent only after pendingRequests is final, so no early reply can see a
            // partial total and update too soon. If no category offers any kind, nothing is sent
            // and updateSections is not reached from here.
            if (hasPlaylists) {
                item = items.get(playlistIndex);
                TidalRequests.fetchContent("featured", item.path, "playlists", "320x214", startIndex, 50, tracksCallback);
            }

            if (hasAlbums) {
                item = items.get(albumIndex);
                TidalRequests.fetchContent("featured", item.path, "albums", "160x160", startIndex, 50, tracksCallback);
            }

            if (hasTracks) {
                item = items.get(trackIndex);
                TidalRequests.fetchContent("featured", item.path, "tracks", "320x320", startIndex, 50, tracksCallback);
            }
        }

    }

    /**
     * Runs once a round completes. A section is shown and its adapter refilled only when its list
     * is non-empty; if all three are null or empty, the whole page switches to the empty view. The
     * loading indicator is hidden on both paths.
     */
    private void updateSections() {
        boolean removePlaylists = this.playlistTracks == null || this.playlistTracks.size() == 0;
        boolean removeAlbums = this.albumTracks == null || this.albumTracks.size() == 0;
        boolean removeTracks = this.trackItems == null || this.trackItems.size() == 0;
        if (removePlaylists && removeAlbums && removeTracks) {
            WAApplication.instance.showLoading(this.getActivity(), false, null);
            this.toggleEmptyView(true);
        } else {
            if (removePlaylists) {
                this.playlistsContent.setVisibility(View.GONE);
            } else {
                this.playlistsContent.setVisibility(View.VISIBLE);
                this.playlistsAdapter.setItems(this.playlistTracks);
                this.playlistsAdapter.notifyDataSetChanged();
            }

            if (removeAlbums) {
                this.albumsContent.setVisibility(View.GONE);
            } else {
                this.albumsContent.setVisibility(View.VISIBLE);
                this.albumsAdapter.setItems(this.albumTracks);
                this.albumsAdapter.notifyDataSetChanged();
            }

            if (removeTracks) {
                this.tracksContent.setVisibility(View.GONE);
            } else {
                this.tracksContent.setVisibility(View.VISIBLE);
                this.tracksAdapter.setItems(this.trackItems);
                this.tracksAdapter.notifyDataSetChanged();
            }

            WAApplication.instance.showLoading(this.getActivity(), false, null);
        }
    }

    /**
     * True only when a device is selected and its current album info matches the track on all
     * three of title, album and artist; with no selected device the result is false.
     */
    private boolean isCurrentAlbumPlaying(TiDalTracksBaseItem track) {
        boolean b = false;
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            DeviceInfoExt devExt = deviceItem.devInfoExt;
            if
                    (devExt.albumInfo.title.equals(track.title) && devExt.albumInfo.album.equals
                            (track.album) && devExt.albumInfo.artist.equals(track.artist)) {
                b = true;
            }
        }

        return b;
    }

    /**
     * Casts the host to MusicContentPagersActivity, so the fragment must be hosted there. The
     * context menu is shown on every call; when loading, the indicator is also shown and then
     * hidden after 3 seconds.
     */
    private void setLoadingState(boolean bLoading) {
        ((MusicContentPagersActivity) this.getActivity()).showCtMenu(true);
        if (bLoading) {
            WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragTidalWhatsNew.this.getActivity(), false, null);
                }
            }, 3000L);
        }

    }

    /**
     * Exactly one of the content area and the empty layout is visible after each call.
     */
    private void toggleEmptyView(boolean bShowEmpty) {
        if (bShowEmpty) {
            this.contentLayout.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Extends the base observer handling: when a fragment-hide menu message arrives, the track
     * list is redrawn on the handler's thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType
                .TYPE_FRAGMENT_HIDE && this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (FragTidalWhatsNew.this.tracksAdapter != null) {
                        FragTidalWhatsNew.this.tracksAdapter.notifyDataSetChanged();
                    }

                }
            });
        }

    }

    /**
     * Tints each section title's icon with the theme icon colour, and the "more" arrow with the
     * text colour. A single arrow drawable instance is shared by all three "more" views.
     */
    private void applyTextDrawables() {
        int txtColor = ThemeColors.textColor;
        int glyphColor = ThemeColors.iconColor;
        Drawable d = SkinHelper.tintDrawable(WAApplication.instance, this.resources.getDrawable(R.drawable.sourcemanage_tidalhome_005), glyphColor);
        if (d != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so each one gets
            // its minimum size before it is attached.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            this.playlistsGroupTitle.setCompoundDrawables(d, (Drawable) null, (Drawable) null, (Drawable) null);
        }

        this.playlistsGroupTitle.setTextColor(txtColor);
        Drawable btnImg = SkinHelper.tintDrawable(WAApplication.instance, this.resources.getDrawable(R.drawable.select_icon_menu_local_more), ThemeColors.textColor);
        if (btnImg != null) {
            btnImg.setBounds(0, 0, btnImg.getMinimumWidth(), btnImg.getMinimumHeight());
            this.playlistsMoreView.setCompoundDrawables((Drawable) null, (Drawable) null, btnImg, (Drawable) null);
        }

        this.playlistsMoreView.setTextColor(txtColor);
        Drawable d5 = SkinHelper.tintDrawable(WAApplication.instance, this.resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), glyphColor);
        if (d5 != null) {
            d5.setBounds(0, 0, d5.getMinimumWidth(), d5.getMinimumHeight());
            this.albumsGroupTitle.setCompoundDrawables(d5, (Drawable) null, (Drawable) null, (Drawable) null);
        }

        this.albumsGroupTitle.setTextColor(txtColor);
        // The shared arrow's bounds are set again to the same size before each reuse.
        if (btnImg != null) {
            btnImg.setBounds(0, 0, btnImg.getMinimumWidth(), btnImg.getMinimumHeight());
            this.albumsMoreView.setCompoundDrawables((Drawable) null, (Drawable) null, btnImg, (Drawable) null);
        }

        this.albumsMoreView.setTextColor(txtColor);
        Drawable d10 = SkinHelper.tintDrawable(WAApplication.instance, this.resources.getDrawable(R.drawable.sourcemanage_tidalhome_010), glyphColor);
        if (d10 != null) {
            d10.setBounds(0, 0, d10.getMinimumWidth(), d10.getMinimumHeight());
            this.tracksGroupTitle.setCompoundDrawables(d10, (Drawable) null, (Drawable) null, (Drawable) null);
        }

        this.tracksGroupTitle.setTextColor(txtColor);
        if (btnImg != null) {
            btnImg.setBounds(0, 0, btnImg.getMinimumWidth(), btnImg.getMinimumHeight());
            this.tracksMoreView.setCompoundDrawables((Drawable) null, (Drawable) null, btnImg, (Drawable) null);
        }

        this.tracksMoreView.setTextColor(txtColor);
    }
}
