/*
 * Shows the tracks of one Deezer entry in a list that loads more when pulled from the end, plays a
 * tapped track by replacing the play queue one page at a time, and opens a per-track options
 * dialog on long press. onResume fetches the entry's first page when the adapter is empty, and a
 * pull from the end fetches content.next.url. Both requests go through TrackEntryCallback, whose
 * scrolling flag decides in applyTrackEntry whether the items replace or extend the adapter's
 * list. currentTrackUrl holds the last requested URL so that retries repeat it. Removing a
 * favourite goes through FavoriteRemoveCallback, which can also drop the track's rows when
 * removeOnUnfavorite is set.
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
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.DeezerTracksAdapter;
import com.galsaza.action.log.AppLog;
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

public class FragDeezerTracks extends FragDeezerBase {
    private DeezerEntry deezerEntry = null;
    private DeezerTracksAdapter trackAdapter = null;
    /**
     * Built in setDeezerEntry from the entry URL with "?p=%s" appended; the click handler fills in
     * a 1-based page number, so page 3 gives the entry URL followed by ?p=3. It stays empty until
     * an entry is set.
     */
    private String searchUrlFormat = "";

    private View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    /**
     * The entry is replaced only when its URL differs from the current one, so passing an entry
     * with the same URL again keeps the content already loaded and the page format. Null is
     * ignored.
     */
    public void setDeezerEntry(DeezerEntry entry) {
        if (entry != null && (deezerEntry == null || !deezerEntry.url.equals(entry.url))) {
            deezerEntry = entry;
            searchUrlFormat = deezerEntry.url + "?p=%s";
        }
    }

    String title = "";
    String errorText = "";
    /**
     * Read only by initView and bindSlots, which run once when the view is first inflated, so it
     * must be set before the fragment's view is created.
     */
    private boolean hasHeader = false;
    /**
     * When true, a successful unfavourite removes every row with the same id from the list.
     */
    public boolean removeOnUnfavorite = false;

    public void setTitle(String newTitle) {
        if (newTitle != null) {
            title = newTitle;
        }
    }

    public void setErrorText(String newErrorText) {
        if (newErrorText != null) {
            errorText = newErrorText;
        }
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setRemoveOnUnfavorite(boolean remove) {
        this.removeOnUnfavorite = remove;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // cview is kept across onCreateView calls, so inflation and listener wiring happen once
        // per fragment instance; later calls return the same view with its list state intact.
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
        // Header widgets are looked up only when hasHeader is set; otherwise backButton and
        // moreButton stay null, which bindSlots checks for.
        if (hasHeader) {
            headerView = cview.findViewById(R.id.vheader);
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

        trackAdapter = new DeezerTracksAdapter(this);
        listView.setAdapter(trackAdapter);

        // If the entry already carries items, they are shown at once; onResume then sees a
        // non-empty adapter and skips the first fetch.
        if (deezerEntry != null && deezerEntry.content != null &&
                deezerEntry.content.items != null && deezerEntry.content.items.size() > 0) {
            trackAdapter.setData(deezerEntry.content.items);
        }
    }

    @Override
    public void bindSlots() {
        // Only the pull-up half does any work, which matches the PULL_FROM_END mode set in
        // onActivityCreated.
        listView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The next page is loaded only when the current entry gives a non-blank
                        // next URL; otherwise the refresh animation is ended right away.
                        if (deezerEntry != null && deezerEntry.content != null &&
                                deezerEntry.content.next != null && !StringUtils.isBlank(deezerEntry.content.next.url)) {
                            // The callback is created lazily and shared with onResume, so one
                            // retry counter covers both kinds of request.
                            if (trackEntryCallback == null) {
                                trackEntryCallback = new TrackEntryCallback();
                            }
                            // Stored before the request so TrackEntryCallback.onError retries the
                            // same URL; the true flag comes back in onResult and makes
                            // applyTrackEntry append.
                            currentTrackUrl = deezerEntry.content.next.url;
                            DeezerAuth.fetchEntryFlagged(currentTrackUrl, true, trackEntryCallback);
                        } else {
                            stopRefreshing();
                        }
                    }
                });

        if (hasHeader) {
            if (backButton != null) {
                backButton.setOnClickListener(clickListener);
            }
            if (moreButton != null) {
                moreButton.setOnClickListener(clickListener);
            }
        }

        trackAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> data) {
                if (data.get(position) != null) {
                    if (data.get(position).stream == null) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    } else {
                        // Page size defaults to 20 unless the entry's paging gives a positive
                        // limit. The tapped position is split into a 1-based page and an index
                        // within that page: with a limit of 20 and position 45, pageNo = 45/20+1 =
                        // 3 and currentIndex = 45%20 = 5.
                        int deezerPageSize = 20;
                        if (deezerEntry != null && deezerEntry.content != null && deezerEntry.content.paging != null && deezerEntry.content.paging.limit > 0) {
                            deezerPageSize = deezerEntry.content.paging.limit;
                        }
                        int pageNo = position / deezerPageSize + 1;
                        int currentIndex = position % deezerPageSize;
                        SourceItemBase sourceItem = new SourceItemBase();
                        // The name comes from the parent entry whose tracks are listed, not from
                        // the tapped track.
                        sourceItem.Name = deezerEntry.name;
                        sourceItem.Source = "Deezer";
                        sourceItem.SearchUrl = String.format(searchUrlFormat, pageNo);
                        // This is the ceiling of loaded rows over page size: 45 rows at 20 per
                        // page give 2, plus 1 for the remainder, so 3. Only rows loaded so far are
                        // counted.
                        int totalPage = trackAdapter.getCount() / deezerPageSize;
                        if (trackAdapter.getCount() % deezerPageSize != 0) {
                            totalPage++;
                        }
                        sourceItem.CurrentPage = pageNo;
                        sourceItem.TotalPages = totalPage;

                        // one placeholder per track of the page
                        List<AlbumInfo> squeue = new ArrayList<AlbumInfo>();
                        for (int index = 0; index < deezerPageSize; index++) {
                            squeue.add(new AlbumInfo());
                        }
                        // The page descriptor and placeholders go to the play queue with playback
                        // starting at currentIndex, then the loading dialog is shown.
                        PlayQueueHelper.replaceQueueFromIndex(sourceItem, squeue, currentIndex);
                        showLoadingDialog(true);
                    }
                }
            }
        });

        trackAdapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int position, List<DeezerEntry> data) {
                // The pressed track becomes a one-item album list for the options dialog, with
                // index 0 selected. Options 6 and 7 are always shown, the favourite options follow
                // the track's actions, and its current favourite status is requested. A track
                // without a stream still shows option 5, but disabled; otherwise the base class
                // sets visibility.
                if (data != null && data.get(position) != null) {
                    DeezerEntry entry = data.get(position);
                    List<AlbumInfo> infos = Arrays.asList(new AlbumInfo[]{
                            DeezerAlbumInfo.convert(entry)
                    });
                    setAlbumInfos(infos, 0);
                    setOptionsVisible(true, 6, 7);
                    updateFavoriteOptions(entry.actions);
                    requestFavoriteStatus(data, position);
                    if (entry.stream == null) {
                        setOptionsVisible(true, 5);
                        setOptionEnabled(5, false);
                    } else {
                        updateOptionVisibility();
                    }
                    showDlg(cview);
                }
            }
        });
    }

    /**
     * onRefreshComplete is posted through handler rather than called directly, so callers such as
     * TrackEntryCallback.onResult don't touch the list view themselves.
     */
    private void stopRefreshing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void initUtils() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a pull from the end of the list starts a refresh, which matches the load-more
        // handler in bindSlots.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing happens without an entry. An empty adapter means a first load: the loading
        // indicator goes up, the entry URL becomes currentTrackUrl and a non-scrolling fetch
        // starts.
        if (deezerEntry != null) {
            if (trackAdapter.getData() == null ||
                    trackAdapter.getData().size() == 0) {
                if (trackEntryCallback == null) {
                    trackEntryCallback = new TrackEntryCallback();
                }
                showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
                currentTrackUrl = deezerEntry.url;
                // fetchEntryFlagged may return an entry right away. It is applied with keepLoading
                // true, so a null return leaves the loading indicator up for the callback to
                // clear.
                DeezerEntry entry = DeezerAuth.fetchEntryFlagged(currentTrackUrl, false, trackEntryCallback);
                applyTrackEntry(entry, false, true);
            }

            // Restores the row and pixel offset saved in onPause; both start at 0 for a new
            // fragment.
            listView.getRefreshableView().setSelectionFromTop(savedFirstVisible, savedTop);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the first visible row and the offset of its top from the top of the list; with no
        // child on screen the offset is 0.
        savedFirstVisible = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        savedTop = (v == null) ? 0 : v.getTop();
    }

    int savedFirstVisible = 0;
    int savedTop = 0;

    String currentTrackUrl = "";
    TrackEntryCallback trackEntryCallback = null;

    /**
     * Turns a fetched entry into list contents. On null nothing changes, and the loading indicator
     * is hidden unless keepLoading is set. Otherwise the entry becomes deezerEntry, so its
     * content.next drives the next pull-up. When scrolling, new items are appended, or a "no more"
     * toast shows if the page is empty; when not scrolling, the items replace the list, or the
     * empty view with errorText is shown.
     */
    private void applyTrackEntry(DeezerEntry entry, boolean scrolling, boolean keepLoading) {
        if (entry == null) {
            if (!keepLoading) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        } else {
            deezerEntry = entry;
            boolean hasTracks = (deezerEntry.content != null && deezerEntry.content.items != null && deezerEntry.content.items.size() > 0);
            if (scrolling) {
                // 翻页
                if (!hasTracks) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_more"));
                } else {
                    List<DeezerEntry> entries = trackAdapter.getData();
                    // Appends in place to the adapter's own list and passes it back through
                    // setData; if the adapter has no list yet, the page is dropped.
                    if (entries != null) {
                        entries.addAll(deezerEntry.content.items);
                        trackAdapter.setData(entries);
                    }
                }
            } else {
                if (!hasTracks) {
                    trackAdapter.setData(null);
                    showEmptyView2(cview, true, errorText);
                } else {
                    trackAdapter.setData(deezerEntry.content.items);
                    showEmptyView2(cview, false, null);
                }
            }

            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    protected void removeFromFavorites() {
        // Works on the track selected in the options dialog. Only the first action whose id
        // contains "favorite.remove" is requested. A track with no actions returns before the
        // dialog is dismissed; otherwise the dialog is closed whether or not a matching action was
        // found.
        if (hasMoreDialog()) {
            AlbumInfo dlgInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (dlgInfo != null && (dlgInfo instanceof DeezerAlbumInfo)) {
                DeezerAlbumInfo entryInfo = (DeezerAlbumInfo) dlgInfo;
                if (entryInfo.deezerEntry == null || entryInfo.deezerEntry.actions == null || entryInfo.deezerEntry.actions.size() == 0) {
                    return;
                }
                for (int i = 0; i < entryInfo.deezerEntry.actions.size(); i++) {
                    DeezerEntry entry = entryInfo.deezerEntry.actions.get(i);
                    if (entry.id.contains("favorite.remove")) {
                        DeezerAuth.fetchEntry(entry.url, new FavoriteRemoveCallback(entryInfo.deezerEntry, entry.url));
                        break;
                    }
                }
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide menu message, the adapter is told through handler to redraw its rows.
        if (data instanceof MessageMenuObject
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        trackAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Back returns to the previous screen; more opens a new FragDeezerSearch in
            // R.id.vfrag.
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    /**
     * Receives the results of fetchEntryFlagged. The scrolling flag given with the request comes
     * back unchanged and selects append or replace in applyTrackEntry.
     */
    class TrackEntryCallback implements DeezerAuth.FlaggedCallback<DeezerEntry> {
        private int retryCount = 0;

        TrackEntryCallback() {
        }

        @Override
        public void onResult(DeezerEntry entry, boolean scrolling) {
            // A null result is ignored, which leaves the refresh and loading state as they are. A
            // success resets the retry counter so that later failures get their full set of
            // retries.
            if (entry != null) {
                retryCount = 0;
                stopRefreshing();
                applyTrackEntry(entry, scrolling, false);
            }
        }

        @Override
        public void onError(Throwable t, boolean scrolling) {
            // Retries currentTrackUrl with the same flag while retryCount is 1 to 3, so a request
            // is tried four times in all. The fourth failure in a row ends the refresh, hides
            // loading, logs and calls loadDeezerUser(null).
            retryCount++;
            if (retryCount <= 3) {
                DeezerAuth.fetchEntryFlagged(currentTrackUrl, scrolling, this);
            } else {
                listView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.AppLogger.log("APP-UI", "Deezer FragDeezerTracks获取trackEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    /**
     * Handles the reply to a favourite-remove request; entry is the track being unfavourited and
     * entryUrl the action URL that is retried.
     */
    class FavoriteRemoveCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private int retryCount = 0;
        private DeezerEntry entry = null;
        private String entryUrl;

        public FavoriteRemoveCallback(DeezerEntry entry, String url) {
            this.entry = entry;
            entryUrl = url;
        }

        @Override
        public void onResult(DeezerEntry result) {
            if (result != null) {
                retryCount = 0;
                WAApplication.instance.showToast(getActivity(), true, result.message);
                // Walks the list backwards so that removing index i doesn't shift rows still to be
                // checked. Every row with the track's id is removed, then the list is handed back
                // and the entry URL is requested again with no callback.
                if (removeOnUnfavorite && entry != null) {
                    List<DeezerEntry> entries = trackAdapter.getData();
                    if (entries != null && entries.size() != 0) {
                        for (int i = entries.size() - 1; i >= 0; i--) {
                            DeezerEntry e = entries.get(i);
                            if (e != null && e.id.equals(entry.id)) {
                                entries.remove(i);
                            }
                        }
                        trackAdapter.setData(entries);
                        DeezerAuth.fetchEntry(deezerEntry.url, null);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            retryCount++;
            if (retryCount <= 3) {
                // Retries only when both an action URL and a track are held, for up to three
                // retries; after that it logs and calls loadDeezerUser(null).
                if (!StringUtils.isBlank(entryUrl) && entry != null) {
                    DeezerAuth.fetchEntry(entryUrl, this);
                }
            } else {
                AppLog.AppLogger.log("APP-UI", "Deezer FragDeezerTracks1 RemoveFromFavorite失败超过3次");
                loadDeezerUser(null);
            }
        }

    }
}
