/*
 * Shows the tracks of one Deezer entry as a single unpaged list under a header that is always
 * visible, plays a tapped track by queuing the whole list, and opens a per-track options dialog on
 * long press. onResume requests the entry through DeezerAuth.fetchEntry when the adapter is empty.
 * TrackEntryCallback retries that URL, and applyTrackEntry either fills the list or shows the
 * empty view. Favourite removal is sent through FavoriteRemoveCallback, which shows the server's
 * message.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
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

public class FragDeezerUserFlow extends FragDeezerBase {
    private DeezerEntry deezerEntry = null;
    private DeezerTracksAdapter trackAdapter = null;

    private View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    /**
     * The current entry is kept when the new one has the same URL, and null is ignored. Unlike
     * FragDeezerTracks, no page URL format is built.
     */
    public void setDeezerEntry(DeezerEntry entry) {
        if (entry != null && (deezerEntry == null || !deezerEntry.url.equals(entry.url))) {
            deezerEntry = entry;
        }
    }

    String title = "";
    String errorText = "";

    public void setTitle(String newTitle) {
        if (newTitle != null) {
            title = newTitle;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused, so the title must be set before the first creation
        // because initView copies it into the header only then.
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
        // The header is always shown here, so both buttons are always looked up and bindSlots
        // wires them without null checks.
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

        trackAdapter = new DeezerTracksAdapter(this);
        // The adapter starts empty; items arrive only through applyTrackEntry.
        listView.setAdapter(trackAdapter);

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        trackAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> data) {
                if (data.get(position) != null) {
                    if (data.get(position).stream == null) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    } else {
                        // The whole loaded list is one queue. SearchUrl is the entry URL with no
                        // page, the queue holds one placeholder per row in data, and playback
                        // starts at the tapped position: tapping row 7 of 30 queues 30
                        // placeholders starting at index 7.
                        SourceItemBase sourceItem = new SourceItemBase();
                        sourceItem.Name = deezerEntry.name;
                        sourceItem.Source = "Deezer";
                        sourceItem.SearchUrl = deezerEntry.url;
                        List<AlbumInfo> squeue = new ArrayList<AlbumInfo>();
                        // The queue gets one empty entry for each row shown.
                        for (int index = 0; index < data.size(); index++) {
                            squeue.add(new AlbumInfo());
                        }
                        PlayQueueHelper.replaceQueueFromIndex(sourceItem, squeue, position);
                        showLoadingDialog(true);
                    }
                }
            }
        });

        trackAdapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int position, List<DeezerEntry> data) {
                // The pressed track becomes a one-item album list for the options dialog. Options
                // 6 and 7 are shown, the favourite options follow its actions, and a track without
                // a stream shows option 5 disabled.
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
     * onRefreshComplete is posted through handler so callbacks don't call the list view directly.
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
    public void onResume() {
        super.onResume();

        // The first load happens only when the adapter is empty. The callback is created once with
        // the URL at that moment, so its retries keep using that URL even if the entry changes
        // later.
        if (deezerEntry != null) {
            if (trackAdapter.getData() == null ||
                    trackAdapter.getData().size() == 0) {
                String entryUrl = deezerEntry.url;
                if (entryCallback == null) {
                    entryCallback = new TrackEntryCallback(entryUrl);
                }
                showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
                // A value returned right away is applied with keepLoading true, so an empty or
                // null result leaves the list and the loading indicator alone until the callback
                // arrives.
                DeezerEntry entry = DeezerAuth.fetchEntry(entryUrl, entryCallback);
                applyTrackEntry(entry, true);
            }

            // Restores the row and offset saved in onPause; both are zero on first show.
            listView.getRefreshableView().setSelectionFromTop(scrollPosition, savedTop);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        scrollPosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        savedTop = (v == null) ? 0 : v.getTop();
    }

    int scrollPosition = 0;
    int savedTop = 0;

    TrackEntryCallback entryCallback = null;

    /**
     * A null entry, missing content or zero items all count as empty. With keepLoading nothing
     * changes; otherwise the list is cleared, the empty view shows errorText and loading is
     * hidden. A non-empty entry replaces deezerEntry and the list contents.
     */
    private void applyTrackEntry(DeezerEntry entry, boolean keepLoading) {
        if (entry == null || entry.content == null || entry.content.items == null || entry.content.items.size() == 0) {
            if (!keepLoading) {
                trackAdapter.setData(null);
                showEmptyView2(cview, true, errorText);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        }
        deezerEntry = entry;

        trackAdapter.setData(deezerEntry.content.items);
        showEmptyView2(cview, false, null);
        WAApplication.instance.showLoading(getActivity(), false, null);

    }

    @Override
    protected void removeFromFavorites() {
        // Sends only the first action of the selected track whose id contains "favorite.remove". A
        // track with no actions returns before the dialog is dismissed.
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

            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    /**
     * Handles fetch replies for the one URL it was built with. A success resets the retry count
     * and applies the entry with keepLoading false; a null result is ignored.
     */
    class TrackEntryCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private int retryCount = 0;
        String url = "";

        TrackEntryCallback(String u) {
            url = u;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                retryCount = 0;
                stopRefreshing();
                applyTrackEntry(entry, false);
            }
        }

        @Override
        public void onError(Throwable t) {
            // Retries the same URL while retryCount is 1 to 3, four attempts in all. After that it
            // ends the refresh, hides loading, logs and calls loadDeezerUser(null).
            retryCount++;
            if (retryCount <= 3) {
                DeezerAuth.fetchEntry(url, this);
            } else {
                listView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.AppLogger.log("APP-UI", "Deezer FragDeezerUserFlow获取trackEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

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
            // On success only the server's message is shown as a toast; the list is not changed.
            if (result != null) {
                retryCount = 0;
                WAApplication.instance.showToast(getActivity(), true, result.message);
            }
        }

        @Override
        public void onError(Throwable t) {
            retryCount++;
            if (retryCount <= 3) {
                // A retry needs both the action URL and the track. After the third retry the
                // failure is logged and loadDeezerUser(null) is called.
                if (!StringUtils.isBlank(entryUrl) && entry != null) {
                    DeezerAuth.fetchEntry(entryUrl, this);
                }
            } else {
                AppLog.AppLogger.log("APP-UI", "Deezer FragDeezerUserFlow RemoveFromFavorite失败超过3次");
                loadDeezerUser(null);
            }
        }

    }
}
