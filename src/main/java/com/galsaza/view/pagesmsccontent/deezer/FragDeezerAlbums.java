/*
 * Shows a paged two-column grid of Deezer albums loaded from an entry url, with an optional header
 * offering back and search. The owner sets the entry, header flag, title and query before the view
 * is built. onResume fetches the first page when the grid is empty, and a pull-up fetches the page
 * named by the loaded entry's paging.next. AlbumsCallback feeds each page to onAlbumsLoaded, which
 * replaces or extends the grid, and tapping an album opens FragDeezerAlbumDetail for it. Scroll
 * position is saved in onPause and restored in onResume.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.DeezerAlbumsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerAlbums
        extends FragDeezerBase {
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    /**
     * Grid scroll state, saved in onPause and restored on the next onResume.
     */
    private Parcelable listState;

    /**
     * Replaced by each loaded page, so its paging.next points past the most recently loaded page.
     */
    private DeezerEntry album = null;
    private DeezerAlbumsAdapter albumAdapter = null;
    View headerView;
    /**
     * Read only when the view is first built, so it must be set before onCreateView.
     */
    private boolean showHeader = false;
    String title = "";
    /**
     * Passed to the empty view when the first page has no albums.
     */
    String query = "";

    /**
     * Ignores null and any entry whose url equals the current one, which keeps a page that is
     * already loaded.
     */
    public void setAlbum(DeezerEntry album) {
        if (album == null) return;

        if (this.album != null && this.album.url.equals(album.url)) {
            return;
        }

        this.album = album;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    public void setQuery(String query) {
        if (query != null) {
            this.query = query;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        // Header views are looked up only when showHeader is set; otherwise the buttons stay null,
        // which bindSlots checks.
        if (showHeader) {
            headerView = (View) cview.findViewById(R.id.vheader);
            headerView.setVisibility(View.VISIBLE);
            titleView = (TextView) cview.findViewById(R.id.vtitle);
            titleView.setText(title);
            backButton = (Button) cview.findViewById(R.id.vback);
            moreButton = (Button) cview.findViewById(R.id.vmore);
            moreButton.setVisibility(View.VISIBLE);
        }
        this.initPageView(cview);

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setHorizontalSpacing(DeezerConfig.itemWidth);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.setPadding(DeezerConfig.itemSpacing, 0, DeezerConfig.itemSpacing, 0);

        albumAdapter = new DeezerAlbumsAdapter(this);
        gridView.setAdapter(albumAdapter);

        // Albums already in the entry show at once; otherwise onResume fetches them.
        if (album != null && album.children != null && album.children.items != null && album.children.items.size() > 0) {
            albumAdapter.setEntries(album.children.items);
        }
    }

    @Override
    public void bindSlots() {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 没有数据更多；
                if (FragDeezerAlbums.this.album == null ||
                        FragDeezerAlbums.this.album.children == null ||
                        FragDeezerAlbums.this.album.children.paging == null ||
                        StringUtils.isBlank(FragDeezerAlbums.this.album.children.paging.next)) {
                    finishRefresh();
                    return;
                }

                if (callback == null) {
                    callback = new AlbumsCallback();
                }

                // albumUrl is shared with AlbumsCallback, which refetches it on error, so it must
                // hold the url of the request in flight.
                albumUrl = FragDeezerAlbums.this.album.children.paging.next;
                // The true flag comes back in the callback and makes onAlbumsLoaded append the
                // page instead of replacing the grid.
                DeezerAuth.fetchEntryFlagged(albumUrl, true, callback);
            }
        });

        if (showHeader) {
            if (headerListener == null)
                headerListener = new HeaderClickListener();

            if (backButton != null)
                backButton.setOnClickListener(headerListener);

            if (moreButton != null)
                moreButton.setOnClickListener(headerListener);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                List<DeezerEntry> items = albumAdapter.getEntries();
                DeezerEntry item = items.get(position);

                // Opens the detail page for the tapped album and adds it to the back stack.
                FragDeezerAlbumDetail fragment = new FragDeezerAlbumDetail();
                fragment.setAlbum(item);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    /**
     * Posted through handler rather than called directly, so the spinner stops after the current
     * call returns.
     */
    private void finishRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gridView.onRefreshComplete();
            }
        });
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView.setJustScrolling(false);
        // Only pulling from the end is enabled, which is the load-more path; that is why the
        // pull-down handler can stay empty.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 启动刷新列表；
        // 判断是否需要刷新；
        if (album == null) return;

        List<DeezerEntry> songs = albumAdapter.getEntries();
        // A first-page fetch runs only while the grid is empty.
        if (songs == null || songs.size() == 0) {

            if (callback == null) {
                callback = new AlbumsCallback();
            }

            WAApplication app = WAApplication.instance;
            showLoadingWithDelay(SkinHelper.getLocalizedString(app, 0, "deezer_Loading____"), true, 15 * 1000);

            albumUrl = album.url;
            // A direct return is applied as a first page with loading set, so a null entry leaves
            // the indicator up for the callback.
            DeezerEntry album = DeezerAuth.fetchEntryFlagged(albumUrl, false, callback);
            onAlbumsLoaded(album, false, true);
        }

        // Applied after any fetch request, so a grid that is already filled returns to its last
        // scroll position.
        if (listState != null) {
            gridView.getRefreshableView().onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // save list scroll state;
        listState = gridView.getRefreshableView().onSaveInstanceState();
    }

    /**
     * With loadMore, the page is appended to the adapter's entries, or a No-more toast is shown
     * when the page is empty. Otherwise the page replaces the grid, or an empty page clears it and
     * shows the empty view with query. loading is true only for onResume's direct return; any
     * non-null entry hides the indicator.
     */
    private void onAlbumsLoaded(DeezerEntry album, boolean loadMore, boolean loading) {
        if (album == null) {
            if (!loading) WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        // Kept even when the page is empty, so the next pull-up reads that page's paging.
        this.album = album;


        // display albums;
        boolean hasAlbums = album.children != null && album.children.items != null && album.children.items.size() > 0;
        if (loadMore) {
            if (!hasAlbums) {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_more"));
            } else {
                // Adds to the adapter's own list, then passes it back so the grid redraws; when
                // the adapter has no list, the page is dropped.
                List<DeezerEntry> items = albumAdapter.getEntries();
                if (items != null) {
                    items.addAll(album.children.items);
                    albumAdapter.setEntries(items);
                }
            }
        }
        else {
            if (!hasAlbums) {
                albumAdapter.setEntries((List<DeezerEntry>) null);
                showEmptyView2(cview, true, query);
            }
            else {
                albumAdapter.setEntries(album.children.items);
                showEmptyView2(cview, false, null);
            }
        }

        WAApplication.instance.showLoading(getActivity(), false, null);
    }


    String albumUrl = "";
    AlbumsCallback callback = null;

    class AlbumsCallback implements DeezerAuth.FlaggedCallback<DeezerEntry> {
        /**
         * Counts consecutive failures for whichever request albumUrl currently names.
         */
        private int retryCount = 0;

        @Override
        public void onResult(DeezerEntry item, boolean loadMore) {
            // Success resets the retry count, stops the spinner and applies the page with the flag
            // it was requested with; a null result is ignored.
            if (item != null) {
                retryCount = 0;
                finishRefresh();
                onAlbumsLoaded(item, loadMore, false);
            }
        }

        @Override
        public void onError(Throwable e, boolean loadMore) {
            // retry up to 3 times before giving up
            retryCount++;
            // Up to three retries refetch albumUrl with the same flag. The fourth failure stops
            // the spinner directly, hides loading, logs and calls loadDeezerUser with null.
            if (retryCount <= 3) {
                DeezerAuth.fetchEntryFlagged(albumUrl, loadMore, this);
            } else {
                gridView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.logger.log("MUZO-UI", "FragDeezerAlbums中获取AlbumEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    HeaderClickListener headerListener = null;

    /**
     * Back pops the navigation stack; more opens the Deezer search page on the back stack.
     */
    class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch fragment = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

}
