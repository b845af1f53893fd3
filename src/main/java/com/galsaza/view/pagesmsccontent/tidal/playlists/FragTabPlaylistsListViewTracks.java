/*
 * Shows the tracks of one playlist in a pull-to-refresh list and loads them page by page through
 * TidalRequests.fetchContent. setPlaylistItem must be called before the fragment reaches
 * onActivityCreated; without a playlist the fragment only shows the empty view. The loading flag,
 * trackCount, loadedOffset and tracks hold the paging state shared by loadTracks, the request
 * callback and the load-more listener. Each new view gets a fresh TracksAdapter, which is refilled
 * from tracks. Tapping a track opens a detail fragment, back pops this fragment and the more
 * button opens search.
 */
package com.galsaza.view.pagesmsccontent.tidal.playlists;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.adapter.tidal.TracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabPlaylistsListViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Bound to the Looper of the thread that builds the fragment. refreshTracks clears every
     * pending runnable on it, so anything posted here can be dropped before it runs.
     */
    private Handler handler = new Handler();
    private TracksAdapter tracksAdapter = null;
    /**
     * Empty until setPlaylistItem supplies the playlist name. initView upper-cases it into the
     * title, so it has to be set before the view is created.
     */
    private String title = "";
    private String category = "";
    private TiDalMainBaseItem playlistItem = null;
    private Resources resources = null;
    /**
     * Null until the first non-empty page. The first page's list is kept as it is and later pages
     * are appended to it, so this field holds and grows the list the callback passed in.
     */
    private List<TiDalTracksBaseItem> tracks = null;
    /**
     * Set when a request starts and cleared only by its callback or by refreshTracks. While it is
     * set, loadTracks ignores further calls, so at most one page request is in flight.
     */
    private boolean loading = false;
    private int loadedOffset = 0;
    /**
     * Sum of the sizes of every non-empty page received, and the offset of the next request. For
     * example, pages of 50, 50 and 20 make it 50, then 100, then 120.
     */
    private int trackCount = 0;
    private int unusedCounter1 = 0;
    private int unusedCounter2 = 0;
    private int unusedCounter3 = 0;
    private int unusedCounter4 = 0;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == FragTabPlaylistsListViewTracks.this.backButton) {
                FragmentNavigator.popBack(FragTabPlaylistsListViewTracks.this.getActivity());
            } else if (view == FragTabPlaylistsListViewTracks.this.moreButton) {
                FragTiDalSearchMain searchFragment = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(FragTabPlaylistsListViewTracks.this.getActivity(), R.id.vfrag, searchFragment, true);
                FragmentNavigator.hideFragment(FragTabPlaylistsListViewTracks.this.getActivity(), FragTabPlaylistsListViewTracks.this);
            }

        }
    };
    TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onFailure(Throwable error) {
            // The flag is cleared first so that a later load-more can try again. After that, the
            // empty view appears only if the adapter holds nothing.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (tracksAdapter != null) {
                            if (tracksAdapter.getItems() != null && tracksAdapter.getItems().size() > 0) {
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }

                        }
                    }
                });
            }
        }

        @Override
        public void onSuccess(String result, int total, List<TiDalTracksBaseItem> items) {
            // Loading state is cleared on every success, even for an empty page. An empty page
            // leaves the counters unchanged and shows the empty view only when nothing was loaded
            // before.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            if (handler != null) {
                if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    // With a reported total of 120 and pages of 50, 50 and 20, loadedOffset is 120
                    // after each page and trackCount reaches 120 on the third. From then on,
                    // loadTracks stops requesting.
                    loadedOffset = total;
                    trackCount = trackCount + items.size();
                    if (tracks == null) {
                        tracks = items;
                    } else {
                        tracks.addAll(items);
                    }

                    // The whole accumulated list is posted, not only the new page, because
                    // showTracks replaces the adapter's items.
                    showTracks(tracks);
                } else if (tracks == null || tracks.size() <= 0) {
                    showEmptyView(true);
                }

            }
        }
    };

    /**
     * A null playlist is ignored, leaving title, category and any earlier playlist as they were.
     * category is passed on to fetchContent and to the detail fragment.
     */
    public void setPlaylistItem(TiDalMainBaseItem playlistItem, String category) {
        if (playlistItem != null) {
            this.playlistItem = playlistItem;
            title = playlistItem.name;
            this.category = category;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root view is inflated once and detached from its old parent on later calls,
        // because a View with a parent cannot be added to a new container.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_playlists_listview_tracks, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        this.initView();
        this.bindSlots();
        this.initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // trackCount is 0 on first creation, so the first page starts at the beginning. When the
        // view is recreated, the next page is requested from the current count, and the tracks
        // already held are posted into the new adapter that initView made.
        if (this.playlistItem != null) {
            this.loadTracks(this.playlistItem.path, this.category, this.trackCount);
            if (this.tracks != null && this.tracks.size() > 0) {
                this.showTracks(this.tracks);
            }
        } else {
            this.showEmptyView(true);
        }

    }

    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.backButton = (Button) cview.findViewById(R.id.vback);
        this.titleView = (TextView) cview.findViewById(R.id.vtitle);
        this.moreButton = (Button) cview.findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.VISIBLE);
        this.initPageView(cview);
        this.initPTRBox(cview);
        this.titleView.setText(title.toUpperCase());
        this.setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        this.showEmptyView(false);
        this.tracksAdapter = new TracksAdapter(this.getActivity());
        this.vptrList.setAdapter(this.tracksAdapter);
    }

    @Override
    public void bindSlots() {
        this.moreButton.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(this.clickListener);
        // A pull-down only ends the refresh animation and reloads nothing.
        this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                if (layout != null) {
                    layout.refreshCompleted();
                }

                if (tracksAdapter != null) {
                }

            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                // The pull-up state ends at once, and loadTracks is called with trackCount as the
                // offset, which does nothing while a request is still loading. playlistItem must
                // be non-null here.
                layout.loadmoreCompleted();
                loadTracks(playlistItem.path, category, trackCount);
            }
        });
        this.tracksAdapter.setOnItemClickListener(new TracksAdapter.TrackClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's own items, which are the accumulated tracks
                // list posted by showTracks.
                TiDalTracksBaseItem trackItem = tracksAdapter.getItems().get(position);
                if (tracksAdapter != null) {
                    FragTabGenresTracksDetail detailFragment = new FragTabGenresTracksDetail();
                    detailFragment.setTrackAndSource(trackItem, category);
                    FragmentNavigator.addFragment(FragTabPlaylistsListViewTracks.this.getActivity(), R.id.vfrag, detailFragment, true);
                    FragmentNavigator.hideFragment(FragTabPlaylistsListViewTracks.this.getActivity(), FragTabPlaylistsListViewTracks.this);
                }

            }
        });
    }

    @Override
    public void initUtils() {
        this.setupRefreshModes();
    }

    private void setupRefreshModes() {
    }

    /**
     * The offset is passed straight to fetchContent, together with the playlist path and the
     * category.
     */
    private void loadTracks(final String path, final String categoryName, int offset) {
        if (!this.loading) {
            this.loading = true;
            WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            // Hide the loading dialog if the request takes too long
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000L);
            this.showEmptyView(false);
            // Everything has been loaded already: only end the load-more state
            if (loadedOffset == this.trackCount && loadedOffset != 0) {
                // Both counters start at 0, so the nonzero check lets the very first call reach
                // fetchContent.
                this.refreshTracks();
            } else {
                TidalRequests.fetchContent("moods", path, categoryName, "320x214", offset, 50, this.tracksCallback);
            }

        }
    }

    private void refreshTracks() {
        if (this.handler == null) {
            WAApplication.instance.showLoading(this.getActivity(), false, null);
            this.loadmoreCompleted();
        } else {
            // Dropping every pending runnable also cancels the 20000 ms timeout that loadTracks
            // just posted, along with any list update still queued. The posted runnable then hides
            // the dialog, clears the loading flag and ends the load-more state.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(FragTabPlaylistsListViewTracks.this.getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }

    }

    /**
     * The update is posted to the handler, so it runs on the handler's thread after the current
     * message, and the given list replaces the adapter's items.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    tracksAdapter.setItems(items);
                    tracksAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide message, the adapter's current items are set again and the list is
        // refreshed. A missing or empty list is left alone.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && this.tracksAdapter != null) {
            List<TiDalTracksBaseItem> items = this.tracksAdapter.getItems();
            if (items != null && items.size() > 0) {
                this.showTracks(items);
            }

        }

    }
}
