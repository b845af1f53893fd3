/*
 * Shows a paged list of Deezer mix entries for one entry, loading the first page on resume and
 * further pages when the list is pulled from its end. The entry passed to setEntry supplies the
 * first URL. Each page that loads replaces that entry, so its paging next URL drives the following
 * pull. One MixesCallback serves both the first load and later pages, and the append flag it
 * receives tells applyEntry whether to replace or extend the adapter's items. Tapping an item
 * hands it to the play queue, while a long press opens an options dialog whose
 * remove-from-favorites action deletes the item from the list once the server answers.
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
import com.galsaza.adapter.deezer.DeezerListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerUserMixes extends FragDeezerBase {

    View headerView;
    private TextView titleView;
    private Button backButton, moreButton;

    /**
     * Set from outside before display, then replaced by every non-null loaded page, so
     * paging.nextUrl refers to the most recent page.
     */
    private DeezerEntry entry = null;

    private DeezerListAdapter adapter = null;
    /**
     * Read only in initView, so a title set after the view is first created does not reach the
     * header.
     */
    String title = "";

    String emptyMessage = "";

    /**
     * A null title is ignored and the previous value, initially empty, stays.
     */
    public void setTitle(String t) {
        if (t != null) {
            title = t;
        }
    }

    public void setEmptyMessage(String message) {
        emptyMessage = message;
    }

    public void setEntry(DeezerEntry entry) {
        this.entry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview, so setup and listener binding run once and later
        // calls return the same view with its loaded items.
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
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        adapter = new DeezerListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            // Pulling from the end loads the next page, if there is one
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page only when the last fetched entry has a non-blank next
                // URL; otherwise the pull indicator is closed at once so it does not keep
                // spinning.
                if (entry != null && entry.content != null && entry.content.paging != null && !StringUtils.isBlank(entry.content.paging.nextUrl)) {
                    if (mixesCallback == null) {
                        mixesCallback = new MixesCallback();
                    }
                    // Stored so MixesCallback.onError can retry the same URL.
                    mixUrl = entry.content.paging.nextUrl;
                    // true marks the request as an append, and that flag comes back through the
                    // callback to applyEntry.
                    DeezerAuth.fetchEntryFlagged(mixUrl, true, mixesCallback);
                } else {
                    finishRefresh();
                }
            }

        });
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {
                DeezerEntry item = items.get(position);
                if (item != null) {
                    SourceItemBase itemBase = new SourceItemBase();
                    itemBase.Name = item.title;
                    itemBase.Source = "Deezer";
                    itemBase.SearchUrl = item.url;
                    // The queue is replaced from index 0 using the item's title and URL in the
                    // SourceItemBase, with one empty AlbumInfo as the list.
                    PlayQueueHelper.replaceQueueFromIndex(itemBase, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0, new Object[0]);
                    showLoadingDialog(true);
                }
            }
        });
        adapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int position, List<DeezerEntry> items) {
                DeezerEntry item = items.get(position);
                if (item != null) {
                    // The dialog works on a one-element list of the converted item, which is why
                    // the selected index passed is 0.
                    List<AlbumInfo> trackInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(item)});
                    setAlbumInfos(trackInfos, 0);
                    updateFavoriteOptions(item.options);
                    setOptionsVisible(false, 2, 3, 4, 5, 6, 7);
                    requestFavoriteStatus(items, position);
                    showDlg(cview);
                }
            }
        });
    }

    /**
     * Goes through handler so the refresh indicator is reset from the handler's thread rather than
     * from whatever thread invoked the callback.
     */
    private void finishRefresh() {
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

    String mixUrl = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only pulling from the end is enabled, which matches the paging-only refresh listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when an entry is set and the adapter holds no items, so coming back to the
        // page keeps the pages already shown.
        if (entry != null && (adapter.getItems() == null || adapter.getItems().size() == 0)) {
            if (mixesCallback == null) {
                mixesCallback = new MixesCallback();
            }
            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0,"deezer_Loading____"), true, 15000L);
            mixUrl = entry.url;
            // A null immediate return, with background set to true, leaves the loading indicator
            // up for the callback to close.
            DeezerEntry deezerEntry = DeezerAuth.fetchEntryFlagged(mixUrl, false, mixesCallback);
            applyEntry(deezerEntry, false, true);
        }
    }

    private void applyEntry(DeezerEntry entry, boolean append, boolean background) {
        if (entry != null) {
            this.entry = entry;
            boolean nonEmpty = entry != null && entry.content != null && entry.content.items != null && entry.content.items.size() > 0;
            if (append) {
                // An empty next page ends paging with a toast and keeps the current items.
                if (!nonEmpty) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0,"deezer_No_more"));
                } else {
                    List<DeezerEntry> items = adapter.getItems();
                    if (items != null) {
                        // Appends to the adapter's own list and sets it back so the adapter
                        // refreshes; if the adapter has no list, the page is dropped.
                        items.addAll(entry.content.items);
                        adapter.setItems(items);
                    }
                }
            } else {
                // A first load without items clears the list and shows emptyMessage.
                if (!nonEmpty) {
                    adapter.setItems((List<DeezerEntry>) null);
                    showEmptyView2(cview, true,emptyMessage);
                } else {
                    adapter.setItems(entry.content.items);
                    showEmptyView2(cview, false, null);
                }
            }
            WAApplication.instance.showLoading(getActivity(), false, null);
        } else {
            // background is true only for the immediate return in onResume, where a null result
            // keeps the loading indicator shown.
            if (!background) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }
    }

    MixesCallback mixesCallback = null;

    class MixesCallback implements DeezerAuth.FlaggedCallback<DeezerEntry> {

        /**
         * Counts consecutive failures; a success resets it to 0, so the limit applies to each run
         * of errors.
         */
        private int retryCount = 0;

        @Override
        public void onResult(DeezerEntry entry, boolean append) {
            if (entry != null) {
                retryCount = 0;
                finishRefresh();
                applyEntry(entry, append, false);
            }
        }

        // Retries up to three times before giving up
        @Override
        public void onError(Throwable t, boolean append) {
            retryCount++;
            // Starting from 0, errors 1, 2 and 3 retry mixUrl. The fourth stops, closes the
            // refresh and loading indicators, and calls loadDeezerUser(null).
            if (retryCount <= 3) {
                DeezerAuth.fetchEntryFlagged(mixUrl, append, this);
            } else {
                listView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.AppLogger.log("MUZO-UI", "FragDeezerMyMixes中获取mixesEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    protected void removeFromFavorites() {
        // Acts only when the dialog's selected album is a DeezerAlbumInfo with options. It
        // requests the first option whose id contains "favorite.remove", then closes the dialog
        // even if no such option exists.
        if (hasMoreDialog()) {
            AlbumInfo obj = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (obj != null && obj instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo info = (DeezerAlbumInfo) obj;
                if (info.deezerEntry != null && info.deezerEntry.options != null && info.deezerEntry.options.size() != 0) {
                    for (int i = 0; i < info.deezerEntry.options.size(); i++) {
                        DeezerEntry entry = info.deezerEntry.options.get(i);
                        if (entry.id.contains("favorite.remove")) {
                            DeezerAuth.fetchEntry(entry.url, new FavoriteCallback(entry.url, info.deezerEntry));
                            break;
                        }
                    }
                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                }
            }
        }
    }

    class FavoriteCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int retryCount = 0;

        /**
         * The remove URL is kept for retries, and the entry's id is matched against the list on
         * success.
         */
        private String favoriteUrl;
        private DeezerEntry entry;

        public FavoriteCallback(String favoriteUrl, DeezerEntry entry) {
            this.favoriteUrl = favoriteUrl;
            this.entry = entry;
        }

        @Override
        public void onResult(DeezerEntry result) {
            if (result != null) {
                retryCount = 0;
                WAApplication.instance.showToast(getActivity(), true, result.message);
                if (adapter != null) {
                    if (entry != null && adapter != null) {
                        List<DeezerEntry> items = adapter.getItems();
                        if (items != null && items.size() > 0) {
                            // Walks backward so a removal does not shift indices still to be
                            // checked; every item with the removed entry's id goes.
                            for (int i = items.size() - 1; i >= 0; i--) {
                                if (items.get(i).id.equals(entry.id)) {
                                    items.remove(i);
                                }
                            }
                            adapter.setItems(items);
                        }
                    }
                }

            }
        }

        @Override
        public void onError(Throwable t) {
            retryCount++;
            // Retries the same URL for errors 1 to 3; a blank URL means that error triggers no new
            // request.
            if (retryCount <= 3) {
                if (!StringUtils.isBlank(favoriteUrl)) {
                    DeezerAuth.fetchEntry(favoriteUrl, this);
                }
            } else {
                AppLog.AppLogger.log("MUZO-UI", "FragDeezerUserMixes中favoriteOption失败超过3次");
                loadDeezerUser(null);
            }
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            // A fragment-hide message makes the list redraw through handler.
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

}
