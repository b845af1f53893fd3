/*
 * Lists the tracks of a Deezer entry in a pull-to-refresh list, loads further pages, and turns a
 * tapped track into a play queue on the selected device. onResume fetches the entry's url when the
 * adapter is empty, and a pull-up fetches content.next.url. Both report to TracksLoadCallback,
 * which hands results to onTracksLoaded to replace or append items and to replace playlistEntry. A
 * tap converts all loaded items to AlbumInfo and computes a page and an index within that page
 * from the position. These go to PlayQueueHelper with a page url built from urlTemplate. A long
 * press opens the options dialog, whose favorite removal runs through FavoriteRemoveCallback.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.DeezerTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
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

public class FragDeezerRecommandationTracks extends FragDeezerBase
{

    private DeezerEntry playlistEntry = null;
    private DeezerTracksAdapter adapter = null;
    // paged url of the current entry, %s is the page number
    private String urlTemplate = "";
    private Button backButton;
    private Button moreButton;

    private TextView titleView;
    private View headerView;

    /**
     * title goes into the header's title view; url is passed to the empty view when a first load
     * returns nothing.
     */
    String title = "";
    String url = "";

    private boolean showHeader = false;
    /**
     * Null is ignored, and a different url replaces the entry and rebuilds urlTemplate. An entry
     * url X gives X?p=%s, which page 2 later formats to X?p=2.
     */
    public void setPlaylistEntry(DeezerEntry playlistEntry)
    {
        if (playlistEntry != null)
        {
            if (this.playlistEntry == null || !this.playlistEntry.url.equals(playlistEntry.url))
            {
                this.playlistEntry = playlistEntry;
                urlTemplate = this.playlistEntry.url + "?p=%s";

            }
        }
    }

    /**
     * When true, a successful favorite removal also drops that track from the list.
     */
    public boolean removeOnUnfavorite = false;

    public FragDeezerRecommandationTracks()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView()
    {
        // Header widgets exist only when showHeader is set; bindSlots null-checks the buttons for
        // the other case.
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
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        adapter = new DeezerTracksAdapter(this);
        listView.setAdapter(adapter);

        // Items the entry already carries are shown immediately, and onResume then skips its
        // fetch.
        if (playlistEntry != null && playlistEntry.content != null && playlistEntry.content.items != null && playlistEntry.content.items.size() > 0)
        {
            adapter.setItems(playlistEntry.content.items);
        }
    }

    @Override
    public void bindSlots()
    {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> pullToRefreshBase) {

                // A non-blank next url is fetched with the more flag true, so the result is
                // appended; anything else only stops the spinner.
                if (playlistEntry != null && playlistEntry.content != null && playlistEntry.content.next != null && !StringUtils.isBlank(playlistEntry.content.next.url))
                {
                    if (loadCallback == null)
                    {
                        loadCallback = new TracksLoadCallback();
                    }
                    requestUrl = playlistEntry.content.next.url;
                    DeezerAuth.fetchEntryFlagged(requestUrl, true, loadCallback);
                }
                else
                {
                    finishRefresh();
                }

            }
        });

        if (showHeader)
        {
            if (backButton != null)
            {
                backButton.setOnClickListener(headerClickListener);
            }
            if (moreButton != null)
            {
                moreButton.setOnClickListener(headerClickListener);
            }
        }

        adapter.setItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>(){
            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {

                // A track without playInfo is not queued; the user gets a not-available toast
                // instead.
                if (items.get(position) != null)
                {
                    if (items.get(position).playInfo == null){
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                        return;
                    }

                    // The page size defaults to 20 unless the entry's paging size is positive.
                    // With size 20, position 45 gives page 3 and trackIndex 5. SearchUrl is then
                    // urlTemplate with 3.
                    int pageSize = 20;
                    if (playlistEntry != null && playlistEntry.content != null && playlistEntry.content.paging != null && playlistEntry.content.paging.size > 0)
                    {
                        pageSize = playlistEntry.content.paging.size;
                    }

                    int page = position / pageSize + 1;
                    int trackIndex = position % pageSize;


                    SourceItemBase curSource = new SourceItemBase();
                    // playlistEntry is whatever onTracksLoaded stored last, so the name comes from
                    // the most recently loaded response.
                    curSource.Name = playlistEntry.title;
                    curSource.Source = "Deezer";
                    curSource.SearchUrl = String.format(urlTemplate, page);

                    // Rounds up: 50 loaded items at 20 per page gives 2 + 1 = 3 pages, and 40
                    // items gives exactly 2.
                    int totalPages = adapter.getCount() / pageSize + (adapter.getCount() % pageSize == 0 ? 0 : 1);
                    curSource.CurrentPage = page;
                    curSource.TotalPages = totalPages;

                    List<AlbumInfo> list = new ArrayList<AlbumInfo>();

                    // Every loaded item is converted, in adapter order, not only the tapped item's
                    // page.
                    List<DeezerEntry> deezerEntries = adapter.getItems();
                    for (int i = 0; i < deezerEntries.size(); i++)
                    {
                        DeezerEntry deezerEntry = deezerEntries.get(i);
                        AlbumInfo albumInfo = DeezerAlbumInfo.convert(deezerEntry);
                        list.add(albumInfo);
                    }

                    PlayQueueHelper.updateQueueContext(WAApplication.instance.selectedDevice, curSource, list, trackIndex);
                    showLoadingDialog(true);
                }
            }
        });

        adapter.setItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>(){
            @Override
            public void onItemLongClick(final int position, List<DeezerEntry> items) {
                // Returns early for a null list or a null item at that position.
                if (items == null || items.get(position) == null)
                    return;

                DeezerEntry deezerEntry = items.get(position);
                final AlbumInfo deezerAlbumInfo = DeezerAlbumInfo.convert(deezerEntry);

                // The dialog gets a one-element list at index 0. Favorite options are built from
                // the entry's actions and the current favorite status is requested.
                List<AlbumInfo> infos = Arrays.asList(deezerAlbumInfo);
                setAlbumInfos(infos, 0);
                setOptionsVisible(true, 6, 7);

                updateFavoriteOptions(deezerEntry.actions);
                requestFavoriteStatus(items, position);

                // Without playInfo, option 5 is shown but disabled; otherwise
                // updateOptionVisibility decides which options appear.
                if (deezerEntry.playInfo == null)
                {
                    setOptionsVisible(true, 5);
                    setOptionEnabled(5, false);
                }
                else
                {
                    updateOptionVisibility();
                }

                showDlg(cview);
            }
        });

    }

    /**
     * Stops the spinner through the base class handler; it is called from the refresh listener and
     * from load results.
     */
    private void finishRefresh()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Assigned in a field initializer, so it already exists when bindSlots attaches it to the
     * header buttons.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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
    };

    @Override
    public void initUtils()
    {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only pulling from the end is enabled, matching the paging code in onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);

    }

    /**
     * Scroll position saved in onPause: the index of the top row and that row's top in pixels. A
     * row 12 scrolled 30 px out of view gives 12 and -30.
     */
    int firstVisiblePosition = 0;
    int firstVisibleOffset = 0;
    @Override
    public void onResume()
    {
        super.onResume();
        if (playlistEntry != null)
        {
            // Unlike the playlists grid, the value fetchEntryFlagged returns is not used here;
            // results arrive only through TracksLoadCallback.
            if (adapter.getItems() == null || adapter.getItems().size() == 0)
            {
                if (loadCallback == null)
                {
                    loadCallback = new TracksLoadCallback();
                }
                showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
                requestUrl = playlistEntry.url;
                DeezerAuth.fetchEntryFlagged(requestUrl, false, loadCallback);
            }

            // Runs on every resume, so it moves the list to the saved row, or to the top at 0 and
            // 0 before any pause.
            listView.getRefreshableView().setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        firstVisiblePosition = listView.getRefreshableView().getFirstVisiblePosition();
        View view = listView.getRefreshableView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        firstVisibleOffset = view == null ? 0 : view.getTop();
    }

    /**
     * Replaces playlistEntry with the loaded entry so the next pull-up uses its next link. With
     * okToMore, non-empty items are appended to the adapter's list and an empty page gives a
     * No-more toast. Otherwise items replace the list, or, for a foreground request, the list is
     * cleared and the empty view shown. A null entry hides loading only for foreground requests.
     */
    private void onTracksLoaded(DeezerEntry albumEntry, boolean okToMore, boolean backgroudRequest)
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
            if (okToMore)
            {
                if (hasData)
                {
                    List<DeezerEntry> items = adapter.getItems();
                    if (items != null)
                    {
                        items.addAll(playlistEntry.content.items);
                        adapter.setItems(items);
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
                    if (!backgroudRequest)
                    {
                        adapter.setItems((List<DeezerEntry>) null);
                        showEmptyView2(cview, true, url);
                    }
                }
            }
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    TracksLoadCallback loadCallback = null;
    String requestUrl = "";

    /**
     * Shared by the first load and page loads. failureCount counts consecutive errors and resets
     * on a non-null result. A null result is ignored and leaves the spinner running.
     */
    class TracksLoadCallback implements DeezerAuth.FlaggedCallback<DeezerEntry>
    {
        private int failureCount = 0;

        @Override
        public void onResult(DeezerEntry result, boolean okToGoMore)
        {
            if (result != null)
            {
                failureCount = 0;
                finishRefresh();
                onTracksLoaded(result, okToGoMore, false);
            }
        }

        @Override
        public void onError(Throwable x, boolean okToGoMore)
        {
            failureCount++;
            // retry the same request up to three times before giving up
            if (failureCount <= 3)
            {
                DeezerAuth.fetchEntryFlagged(requestUrl, okToGoMore, this);
            }
            else
            {
                // On the fourth consecutive failure it stops the spinner, hides loading, logs, and
                // calls loadDeezerUser with no login callback.
                listView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.logger.log("MUZO-UI", "Deezer FragDeezerTracks获取trackEntry失败超过3次");
                loadDeezerUser((FragDeezerBase.LoginCallback)null);
            }
        }
    }

    /**
     * Acts on the track selected in dlgSongOptions, which must be a DeezerAlbumInfo whose entry
     * has actions. The first action whose id contains favorite.remove is fetched. Whenever the
     * dialog exists it is dismissed afterwards, even if no such action is found.
     */
    @Override
    protected void removeFromFavorites() {
        if (hasMoreDialog())
        {
            AlbumInfo albumInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (albumInfo == null || !(albumInfo instanceof DeezerAlbumInfo))
                return;

            DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) albumInfo;
            if (deezerAlbumInfo == null || deezerAlbumInfo.deezerEntry == null || deezerAlbumInfo.deezerEntry.actions == null || deezerAlbumInfo.deezerEntry.actions.size() == 0)
                return;

            String url = "";
            for (int i = 0; i < deezerAlbumInfo.deezerEntry.actions.size(); i++)
            {
                DeezerEntry deezerEntry = deezerAlbumInfo.deezerEntry.actions.get(i);
                if (deezerEntry.id.contains("favorite.remove"))
                {
                    url = deezerEntry.url;
                    DeezerAuth.fetchEntry(url, new FavoriteRemoveCallback(deezerAlbumInfo.deezerEntry, url));
                    break;
                }
            }

            if (dlgSongOptions != null)
            {
                if (dlgSongOptions.isShowing())
                {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Keeps the removed track and the action url it used. A non-null result shows the response
     * message as a toast and, when removeOnUnfavorite is set, removes the track from the list.
     */
    class FavoriteRemoveCallback implements DeezerAuth.Callback2<DeezerEntry>
    {
        private int failureCount = 0;
        private DeezerEntry entry = null;
        private String entryUrl;
        public FavoriteRemoveCallback (DeezerEntry entry, String entryUrl)
        {
            this.entry = entry;
            this.entryUrl = entryUrl;
        }

        @Override
        public void onResult(DeezerEntry albumEntry)
        {
            if (albumEntry != null)
            {
                failureCount = 0;
                WAApplication.instance.showToast(getActivity(), true, albumEntry.message);
                if (removeOnUnfavorite && entry != null)
                {
                    List<DeezerEntry> items = adapter.getItems();
                    if (items != null)
                    {
                        // An empty list returns before setItems and the refetch.
                        if (items.size() == 0)
                            return;
                        // Walks from the end so removals don't shift indices still to visit; null
                        // items are skipped, and every item with a matching id is removed.
                        for (int i=items.size() - 1; i >= 0; i--)
                        {
                            DeezerEntry entry = items.get(i);
                            if (entry == null)
                                continue;
                            if (entry.id.equals(this.entry.id))
                            {
                                items.remove(i);
                            }
                        }
                        adapter.setItems(items);
                        // After the list changes, the entry's url is fetched again with no
                        // callback.
                        DeezerAuth.fetchEntry(playlistEntry.url, null);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable x)
        {
            failureCount++;
            if (failureCount <= 3)
            {
                if (StringUtils.isBlank(entryUrl))
                {
                    if (entry != null)
                    {
                        DeezerAuth.fetchEntry(entryUrl, this);
                    }
                }
            }
            else
            {
                AppLog.logger.log("MUZO-UI", "Deezer FragDeezerTracks1 RemoveFromFavorite失败超过3次");
                loadDeezerUser((FragDeezerBase.LoginCallback)null);
            }
        }
    }

    /**
     * On a fragment-hide menu message, it posts notifyDataSetChanged through the handler so the
     * list rows are rebuilt. The adapter stays null until initView runs.
     */
    @Override
    public void update(Observable observable, Object data) {

        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
