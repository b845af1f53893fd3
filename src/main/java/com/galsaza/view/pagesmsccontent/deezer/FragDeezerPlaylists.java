/*
 * Shows a Deezer entry's playlists in a two-column pull-to-refresh grid, loads further pages, and
 * opens a playlist when it is tapped. The caller sets the entry and the header, grid-mode and
 * title options before the view exists, because onCreateView builds the view once and initView
 * reads those fields only then. onResume fetches the entry's url when the adapter is empty, and a
 * pull-up fetches content.next.url. Both requests report to PlaylistsLoadCallback, which hands
 * results to onPlaylistLoaded to replace or append the adapter's items. A tapped cell opens
 * FragDeezerPlaylistDetail, which is given this fragment as its parent.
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
import com.galsaza.adapter.deezer.DeezerPlaylistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerPlaylists extends FragDeezerBase
{

    private DeezerEntry playlistEntry = null;
    private DeezerPlaylistsAdapter adapter = null;
    private Button backButton;
    private Button moreButton;

    private TextView titleView;
    View headerView;
    private boolean showHeader = false;
    /**
     * Null is ignored, and an entry is replaced only when its url differs from the current one, so
     * passing the same playlist again keeps content already loaded.
     */
    public void setPlaylistEntry(DeezerEntry playlistEntry)
    {
        if (playlistEntry != null)
        {
            if (this.playlistEntry == null || !this.playlistEntry.url.equals(playlistEntry.url))
            {
                this.playlistEntry = playlistEntry;
            }
        }
    }

    public void setShowHeader(boolean show)
    {
        showHeader = show;
    }

    private boolean gridMode = false;
    public void setGridMode(boolean grid)
    {
        gridMode = grid;
    }

    /**
     * Shown in the header's title view; a null argument leaves the previous value, which starts as
     * an empty string.
     */
    String title = "";
    public void setTitle(String title)
    {
        if (title != null)
        {
            this.title = title;
        }
    }

    /**
     * Passed to showEmptyView2 when a first load returns no items; null is ignored.
     */
    String url = "";
    public void setUrl(String url)
    {
        if (url != null)
        {
            this.url = url;
        }
    }

    private boolean editable = false;
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public FragDeezerPlaylists()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // cview is kept once inflated, so later calls return the same view without running setup
        // again, and setters called after that no longer change the header or grid mode.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView()
    {
        // The header widgets are looked up only when showHeader is set; otherwise backButton and
        // moreButton stay null, and bindSlots checks for that.
        if (showHeader)
        {
            headerView = (View) cview.findViewById(R.id.vheader);
            headerView.setVisibility(View.VISIBLE);
            titleView = (TextView) cview.findViewById(R.id.vtitle);
            titleView.setText(title);
            backButton = (Button) cview.findViewById(R.id.vback);
            moreButton = (Button) cview.findViewById(R.id.vmore);
            moreButton.setVisibility(View.VISIBLE);
        }

        initPageView(cview);
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setHorizontalSpacing(DeezerConfig.itemWidth);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.setPadding(DeezerConfig.itemSpacing, 0, DeezerConfig.itemSpacing, 0);

        adapter = new DeezerPlaylistsAdapter(this);
        if (gridMode)
        {
            adapter.setGridMode(true);
        }
        gridView.setAdapter(adapter);

        // Items the entry already carries are shown at once, which also stops onResume from
        // fetching, since it fetches only for an empty adapter.
        if (playlistEntry != null && playlistEntry.content != null && playlistEntry.content.items != null && playlistEntry.content.items.size() > 0)
        {
            adapter.setItems(playlistEntry.content.items);
        }
    }

    @Override
    public void bindSlots()
    {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

                // Paging: a non-blank next url is fetched with the more flag true, so the callback
                // appends the page. With no next link or a blank one, the spinner is just stopped.
                if (playlistEntry != null && playlistEntry.content != null && playlistEntry.content.next != null)
                {
                    if (StringUtils.isBlank(playlistEntry.content.next.url))
                    {
                        finishRefresh();
                    }
                    else
                    {
                        if (loadCallback == null)
                        {
                            loadCallback = new PlaylistsLoadCallback();
                        }
                        // requestUrl holds the last requested url so PlaylistsLoadCallback.onError
                        // can send the same request again.
                        requestUrl = playlistEntry.content.next.url;
                        DeezerAuth.fetchEntryFlagged(requestUrl, true, loadCallback);
                    }
                }
                else
                {
                    finishRefresh();
                }

            }
        });

        if (showHeader)
        {
            if (clickListener == null)
            {
                clickListener = new PlaylistsClickListener();
            }
            if (backButton != null)
            {
                backButton.setOnClickListener(clickListener);
            }
            if (moreButton != null)
            {
                moreButton.setOnClickListener(clickListener);
            }
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own list. The detail fragment receives the
                // editable flag and this fragment as its parent.
                DeezerEntry playlistEntry = adapter.getItems().get(position);
                FragDeezerPlaylistDetail fragDeezerPlaylistDetail = new FragDeezerPlaylistDetail();
                fragDeezerPlaylistDetail.setPlaylist(playlistEntry);
                fragDeezerPlaylistDetail.setParentPlaylists(editable, FragDeezerPlaylists.this);
                replaceFragment(getActivity(), R.id.vfrag, fragDeezerPlaylistDetail, true);
            }
        });
    }

    /**
     * Stops the pull-to-refresh spinner by posting to the base class handler rather than calling
     * it inline; it is used from the refresh listener and from load results.
     */
    private void finishRefresh()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gridView.onRefreshComplete();
            }
        });
    }

    @Override
    public void initUtils()
    {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView.setJustScrolling(false);
        // Only pulling from the end is enabled, which matches onPullUpToRefresh; the pull-down
        // handler is empty.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (playlistEntry != null)
        {
            // Fetches only when nothing is shown. A loading indicator is shown with a 15000 ms
            // argument. The entry returned directly by fetchEntryFlagged is passed to
            // onPlaylistLoaded as a background request, so a null return changes nothing and
            // leaves the rest to the callback.
            if (adapter.getItems() == null || adapter.getItems().size() == 0)
            {
                if (loadCallback == null)
                {
                    loadCallback = new PlaylistsLoadCallback();
                }
                showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
                requestUrl = playlistEntry.url;
                DeezerEntry albumEntry = DeezerAuth.fetchEntryFlagged(requestUrl, false, loadCallback);
                onPlaylistLoaded(albumEntry, false, true);
            }

            // Restores the scroll state saved in onPause once the fragment comes back.
            if (listState != null)
            {
                gridView.getRefreshableView().onRestoreInstanceState(listState);
            }
        }
    }

    private Parcelable listState;
    @Override
    public void onPause()
    {
        super.onPause();

        listState = gridView.getRefreshableView().onSaveInstanceState();
    }

    /**
     * Replaces playlistEntry with the loaded entry, so content.next then points past the newest
     * page. With loadingMore set, new items are appended: 20 shown plus 20 loaded gives 40, and an
     * empty page gives a No-more toast. Otherwise the items replace the list, or the list is
     * cleared and the empty view is shown. A null entry hides the loading indicator only for
     * foreground requests.
     */
    private void onPlaylistLoaded(DeezerEntry albumEntry, boolean loadingMore, boolean backgroudRequest)
    {
        if (albumEntry == null)
        {
            if (!backgroudRequest)
                WAApplication.instance.showLoading(getActivity(), false, null);
        }
        else
        {
            playlistEntry = albumEntry;
            boolean hasData = albumEntry.content != null && albumEntry.content.items != null && albumEntry.content.items.size() > 0;
            if (loadingMore)
            {
                if (hasData)
                {
                    List<DeezerEntry> items = adapter.getItems();
                    if (items != null)
                    {
                        items.addAll(playlistEntry.content.items);
                        if (adapter != null)
                        {
                            adapter.setItems(items);
                        }
                    }
                }
                else
                {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_more"));
                }
            }
            else
            {
                if (hasData)
                {
                    adapter.setItems(playlistEntry.content.items);
                    showEmptyView2(cview, false, null);
                }
                else
                {
                    adapter.setItems((List<DeezerEntry>)null);
                    showEmptyView2(cview, true, url);
                }
            }
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    PlaylistsLoadCallback loadCallback = null;
    String requestUrl = "";

    /**
     * One instance is shared by the first load and every page load. failureCount counts
     * consecutive errors and resets on any non-null result, and a null result is ignored.
     */
    class PlaylistsLoadCallback implements DeezerAuth.FlaggedCallback<DeezerEntry>
    {
        private int failureCount = 0;

        @Override
        public void onResult(DeezerEntry result, boolean more)
        {
            if (result != null)
            {
                failureCount = 0;
                finishRefresh();
                onPlaylistLoaded(result, more, false);
            }
        }

        @Override
        public void onError(Throwable x, boolean more)
        {
            failureCount++;
            // retry the same request up to three times before giving up
            if (failureCount <= 3)
            {
                DeezerAuth.fetchEntryFlagged(requestUrl, more, this);
            }
            else
            {
                // On the fourth consecutive failure it stops the spinner, hides loading, logs, and
                // calls loadDeezerUser with no login callback.
                gridView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.logger.log("MUZO-UI", "Deezer FragDeezerPlaylists中获取PlaylistEntry失败超过3次");
                loadDeezerUser((FragDeezerBase.LoginCallback)null);
            }
        }
    }

    /**
     * Tells the header buttons apart by view identity: back navigates back, and more replaces
     * R.id.vfrag with a new FragDeezerSearch.
     */
    class PlaylistsClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            if (view == backButton)
            {
                FragmentNavigator.navigateBack(getActivity());
            }
            else if (view == moreButton)
            {
                FragDeezerSearch fragDeezerSearch = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, fragDeezerSearch, true);
            }
       }
    }

    PlaylistsClickListener clickListener = null;

    /**
     * Removes every adapter item whose id equals the given entry's id, walking from the end so
     * that removals don't shift indices still to be visited; for ids [a, b, a], removing a leaves
     * [b]. It then fetches playlistEntry.url again with no callback.
     */
    public void removeItem(DeezerEntry deezerEntry)
    {
        if (deezerEntry != null)
        {
            List<DeezerEntry> items = adapter.getItems();
            if (items != null)
            {
                if (items.size() == 0)
                    return;
                for (int i=items.size() - 1; i >= 0; i--)
                {
                    DeezerEntry entry = items.get(i);
                    if (entry.id.equals(deezerEntry.id))
                    {
                        items.remove(i);
                    }
                }
                adapter.setItems(items);
                DeezerAuth.fetchEntry(playlistEntry.url, null);
            }
        }
    }
}
