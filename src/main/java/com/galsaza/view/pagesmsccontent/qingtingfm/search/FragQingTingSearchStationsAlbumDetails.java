/*
 * Shows the programs of one Qingting radio as a pull-to-refresh list under a header with the
 * radio's artwork, a play toggle and a preset button. After setSourceInfo (and optionally
 * setPendingHeader), onCreateView builds the views and onActivityCreated attaches the adapter,
 * loads the header image and requests the first page. Pages of 50 arrive through listCallback.
 * Each page is stamped with the radio's art and name, appended to the shared items list and pushed
 * to the adapter through the handler. Play actions turn the items into AlbumInfo lists for the
 * device's play queue or, in alarm mode, for the alarm picker. refreshPlayState and togglePlay
 * compare the selected device's current track against the list rows.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.qingting.ChannelActions;
import com.galsaza.action.qingting.QingtingTokenManager;
import com.galsaza.adapter.qingting.AlbumResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.TrackList;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qingting.QingtingAlbum;
import com.galsaza.model.qingting.QingtingItem;
import com.galsaza.model.qingting.content.QingtingInfo;
import com.galsaza.model.qingting.content.QingtingRadio;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragTabQingTingBase;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQingTingSearchStationsAlbumDetails extends FragTabQingTingBase
        implements
        Observer {

    /**
     * Header row views, created in initView from their own layout and added above the list rows;
     * playButton, presetButton and headerBgView live inside headerView, not inside cview.
     */
    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    public ImageView headerBgView = null;

    public ImageView playButton = null;
    public ImageView presetButton = null;

    /**
     * Created with the fragment object; list updates, the 15-second loading timeout and observer
     * refreshes are all posted through it, and requestPage drops every pending callback on it once
     * nothing more is to be loaded.
     */
    public Handler handler = new Handler();

    /**
     * Must be a QingtingRadio and must be set before onCreateView, because initView, the image
     * load and every page request cast it and read radioUrl, frequency, title or albumArtUri.
     */
    private QingtingInfo sourceInfo = null;
    private QingtingItem headerItem = null;
    /**
     * One-shot flag: the first non-empty page that arrives while it is true may insert headerItem
     * at position 0 and starts playback from index 0.
     */
    private boolean insertHeaderPending = false;
    /**
     * 1-based page number sent to ChannelActions; load-more advances it only after a page that
     * brought items.
     */
    private int pageIndex = 1;

    public void setSourceInfo(QingtingInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    /**
     * If sourceInfo is already set, item must be non-null. Its album, artist and creator are
     * overwritten with radioUrl, the same values onSuccess stamps on loaded rows, so
     * containsHeader can match the header against a row by title.
     */
    public void setPendingHeader(boolean b, QingtingItem item) {
        insertHeaderPending = b;
        headerItem = item;
        if (sourceInfo != null) {
            headerItem.album = ((QingtingRadio) sourceInfo).radioUrl;
            headerItem.artist = ((QingtingRadio) sourceInfo).radioUrl;
            headerItem.creator = ((QingtingRadio) sourceInfo).radioUrl;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; a view that still has a parent can't
        // be added to another container, so a reused view is first detached from its old parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vg = (ViewGroup) cview.getParent();
                vg.removeView(cview);
            }
        }

        // Order matters: bindSlots and initUtils use the buttons and views that initView looks up.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset so the first requestPage is not skipped by a loading flag left over from an
        // earlier view of this fragment.
        loading = false;
        // The header view was already added in initView, so the list wraps this adapter in a
        // HeaderViewListAdapter, which getListAdapter unwraps.
        vptrList.setAdapter(createAdapter());

        // The bitmap is sized to WAApplication.instance.errorCount wide and the width_150
        // dimension high. The banner drawable serves as both placeholder and error image, and
        // onError applies a fallback to headerBgView.
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, (int) getResources().getDimension(R.dimen.width_150));
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size).build();
        GlideMgtUtil.loadBitmap(getContext(), sourceInfo.albumArtUri, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                AlbumImageBinder.setBanner(headerBgView, bitmap);
            }

            @Override
            public void onError() {
                AlbumImageFallback.apply(headerBgView, FragQingTingSearchStationsAlbumDetails.this.getActivity(), R.drawable.global_banner);
            }
        });

        // The first page is requested only after the adapter is set, because onSuccess fills the
        // list only when getListAdapter finds an adapter.
        requestPage();
    }

    /**
     * Items requested per page; loadedCount and totalCount are compared in requestPage to stop
     * further requests.
     */
    private final int pageSize = 50;
    private int loadedCount = 0;
    private int totalCount = 0;
    /**
     * loading blocks overlapping requests until a callback clears it; hasData records whether the
     * last page returned items and decides whether load-more moves on to the next pageIndex.
     */
    private boolean loading = false;
    private boolean hasData = false;

    /**
     * Does nothing while a request is in flight. Otherwise it shows the loading indicator plus a
     * 15-second timer that hides it if no callback does. It then fetches pageIndex with the stored
     * access token and the radio's frequency, unless loadedCount equals a non-zero totalCount, in
     * which case the list counts as complete.
     */
    private void requestPage() {
        if (!loading) {
            clearLoading();
            loading = true;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qingtingfm_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 15000);
            showEmptyView(false);
            // Example: after a callback reported start 50 and 50 items had arrived in total, both
            // counts are 50, so no request is made. Pending handler callbacks, including the
            // timeout, are dropped, and the indicator, loading flag and load-more spinner are
            // reset on the handler.
            if (loadedCount == totalCount && loadedCount != 0) {
                if (handler == null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                } else {
                    handler.removeCallbacksAndMessages(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            loading = false;
                            loadmoreCompleted();
                        }
                    });
                }
            } else {
                String access_token = QingtingTokenManager.getInstance().loadToken().accessToken;
                ChannelActions.loadChannelItems(access_token, ((QingtingRadio) sourceInfo).frequency, pageIndex, pageSize, listCallback);
            }
        }
    }

    /**
     * Callbacks for ChannelActions.loadChannelItems. Both paths clear loading and finish the
     * load-more spinner first, so a later request can start.
     */
    ChannelActions.LoadCallback listCallback = new ChannelActions.LoadCallback() {
        @Override
        public void onSuccess(int start, final List<QingtingItem> items) {
            loading = false;
            loadmoreCompleted();

            // loadedCount takes the start value reported with the page, while totalCount sums the
            // item counts of all pages; requestPage stops fetching once the two match and are
            // non-zero.
            loadedCount = start;
            totalCount += items == null ? 0 : items.size();

            WAApplication.instance.showLoading(getActivity(), false, null);
            // Without an adapter the page is dropped, although the counters above are already
            // updated.
            if (getListAdapter() != null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (items != null && items.size() > 0) {
                                hasData = true;
                                // copy the radio's image and name onto each item
                                for (int i = 0, size = items.size(); i < size; i++) {
                                    QingtingItem item = items.get(i);
                                    item.albumArtUri = sourceInfo.albumArtUri;
                                    item.creator = ((QingtingRadio) sourceInfo).radioUrl;
                                    item.album = ((QingtingRadio) sourceInfo).radioUrl;
                                    item.artist = ((QingtingRadio) sourceInfo).radioUrl;
                                }
                                // The first non-empty page's list object becomes the fragment's
                                // items and is later handed to the adapter; later pages are
                                // appended to it.
                                if (FragQingTingSearchStationsAlbumDetails.this.items == null) {
                                    FragQingTingSearchStationsAlbumDetails.this.items = items;
                                } else {
                                    FragQingTingSearchStationsAlbumDetails.this.items.addAll(items);
                                }
                                // Runs once: the header item is put at position 0 only when no
                                // loaded row matches it, and playback then starts from index 0 in
                                // either case.
                                if (insertHeaderPending) {
                                    insertHeaderPending = false;
                                    if (containsHeader(FragQingTingSearchStationsAlbumDetails.this.items)) {
                                        FragQingTingSearchStationsAlbumDetails.this.items.add(0, headerItem);
                                    }
                                    playFromIndex(0);
                                }
                                updateList(FragQingTingSearchStationsAlbumDetails.this.items);
                            } else {
                                // An empty page disables play and preset when nothing has loaded
                                // yet. It also clears hasData, so the next load-more requests the
                                // same pageIndex again.
                                if (FragQingTingSearchStationsAlbumDetails.this.items == null || FragQingTingSearchStationsAlbumDetails.this.items.size() <= 0) {
                                    showEmptyView(true);
                                    presetButton.setEnabled(false);
                                    playButton.setEnabled(false);
                                }
                                hasData = false;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Throwable ex) {
            loading = false;
            hasData = false;
            loadmoreCompleted();

            WAApplication.instance.showLoading(getActivity(), false, null);
            String text = SkinHelper.lookupString("qingtingfm_Fail");
            WAApplication.instance.showToast(getActivity(), true, text);

            // Empty or missing items show the empty view and disable play and preset; the current
            // items, possibly null, are still pushed to the adapter so the play state is
            // refreshed.
            if (FragQingTingSearchStationsAlbumDetails.this.items == null || FragQingTingSearchStationsAlbumDetails.this.items.size() <= 0) {
                showEmptyView(true);
                presetButton.setEnabled(false);
                playButton.setEnabled(false);
            }
            updateList(FragQingTingSearchStationsAlbumDetails.this.items);
        }
    };

    // returns true when the header item is not yet in the list
    private boolean containsHeader(List<QingtingItem> items) {
        // A row matches when its title, album and artist all equal headerItem's, so those fields
        // must be non-null on every row. Null rows are skipped, and an empty list gives true.
        boolean not_found = true;
        for (int i = 0, size = items.size(); i < size; i++) {
            QingtingItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.title.equals(headerItem.title)
                    && item.album.equals(headerItem.album)
                    && item.artist.equals(headerItem.artist)) {
                not_found = false;
            }
        }
        return not_found;
    }

    private void clearLoading() {

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_favorite_head_layout, null);
        // Header height is two fifths of its width; for example, 1080 wide gives 432 high.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount * 2 / 5));
        headerBgView = headerView.findViewById(R.id.vhead_favorite_bg);
        playButton = headerView.findViewById(R.id.vplay);
        presetButton = headerView.findViewById(R.id.vpreset);

        initPTRBox(cview);
        // Added here, before onActivityCreated calls setAdapter, so the header row sits above all
        // program rows.
        vptrList.addHeaderView(headerView);

        titleView.setText(((QingtingRadio) sourceInfo).radioUrl.toUpperCase());
        setEmptyText(cview, SkinHelper.lookupString("content_No_Playlist"));
    }

    /**
     * Saves every row now in the adapter as a preset album list; each non-null row must be a
     * QingtingAlbum, and rows that convert to null are left out. The queue name joins the title
     * with a fixed suffix, so a source titled News gives News_#~qingting.
     */
    private void addAsPreset() {
        AlbumResultAdapter adapter = getListAdapter();
        if (adapter != null) {
            int count = adapter.getItems() == null
                    ? 0
                    : adapter.getItems().size();
            List<AlbumInfo> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                QingtingItem item = adapter.getItems().get(i);
                if (item != null) {
                    AlbumInfo info = QingtingAlbum.toAlbumInfo((QingtingAlbum) item);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }

            PresetModeItem presetItem = new PresetModeItem();
            presetItem.activity = getActivity();
            presetItem.parent = cview;

            // No search context applies here, so the search id, URL, page and page count are
            // zeroed or left empty.
            presetItem.search_id = 0;
            presetItem.searchUrl = "";
            presetItem.title = sourceInfo.title;

            presetItem.search_page = 0;
            presetItem.page_count = 0;
            presetItem.strImgUrl = sourceInfo.albumArtUri;
            presetItem.albumlist = list;

            presetItem.queueName = sourceInfo.title + "_#~" + "qingting";
            presetItem.sourceType = "Qingtingfm";
            presetItem.isRadio = false;

            doPresetAlbums(presetItem);
        }
    }

    @Override
    public void bindSlots() {
        // More opens a new search screen on top of this one in the vfrag container.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragQingTingSearchMain fragment = new FragQingTingSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBack(getActivity());
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAsPreset();
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        // Paging listener wired after the one above. Pull-to-refresh only ends the spinner.
        // Load-more advances pageIndex only if the previous page had items, so after an empty or
        // failed page the same page is requested again.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                clearLoading();
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (hasData) {
                    pageIndex++;
                }
                requestPage();
            }
        });
    }

    @Override
    public void initUtils() {
        // Preset button visibility follows AppConfig.hidePreset each time the view is created.
        if (AppConfig.hidePreset) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }

        initData();
    }

    private void initData() {


    }

    /**
     * Accumulated rows, shared with the adapter through updateList; null until the first non-empty
     * page arrives.
     */
    private List<QingtingItem> items = null;

    /**
     * The item-select callback goes to onItemSelected, which has an empty body here. The play
     * callback ignores the adapter's list and plays from the fragment's own items at the tapped
     * index.
     */
    private AlbumResultAdapter createAdapter() {
        AlbumResultAdapter albumAdapter = new AlbumResultAdapter(getActivity());
        albumAdapter.setImageUrl(sourceInfo.albumArtUri);
        albumAdapter.setAlbumName(sourceInfo.title);
        albumAdapter.setItemSelectListener(new AlbumResultAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int index, final List<QingtingItem> items) {
                FragQingTingSearchStationsAlbumDetails.this.onItemSelected(index, items);
            }
        });

        albumAdapter.setPlayClickListener(new AlbumResultAdapter.PlayClickListener() {
            @Override
            public void onPlayClick(int index, final List<QingtingItem> items) {
                playFromIndex(index);
            }
        });
        return albumAdapter;
    }

    /**
     * Needs an adapter and a non-empty items list, otherwise nothing happens. Each non-null item
     * gets the radio artwork and is converted through QingtingAlbum, so items must be
     * QingtingAlbum instances. The resulting AlbumInfo gets album, creator and artist set to
     * radioUrl, matching the values stamped in onSuccess.
     */
    private void playFromIndex(final int index) {
        if (getListAdapter() != null) {
            int count = items == null ? 0 : items.size();
            if (count == 0) {
                return;
            }

            List<AlbumInfo> list = new ArrayList<>();
            for (int i = 0, size = count; i < size; i++) {
                QingtingItem item = items.get(i);
                if (item != null) {
                    item.albumArtUri = sourceInfo.albumArtUri;
                    AlbumInfo info = QingtingAlbum.toAlbumInfo((QingtingAlbum) item);
                    if (info != null) {
                        info.album = ((QingtingRadio) sourceInfo).radioUrl;
                        info.creator = ((QingtingRadio) sourceInfo).radioUrl;
                        info.artist = ((QingtingRadio) sourceInfo).radioUrl;
                        list.add(info);
                    }
                }
            }
            if (list != null) {
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = sourceInfo.title;
                sourceItem.Source = "Qingtingfm";
                sourceItem.SearchUrl = "";
                sourceItem.isRadio = false;

                // In alarm mode the tracks go to the alarm picker instead of replacing the
                // device's play queue.
                if (bAlarmMode) {
                    openAlarmSelect(sourceItem, list, index);
                } else {
                    PlayQueueHelper.replaceQueueFromIndex(sourceItem, list, index);
                    withWaiting3sShowing();
                }
            }
        }
    }

    /**
     * The alarm track list starts at the chosen track and wraps around. Its title comes from list
     * at index, and the hosting activity must be an AlarmMusicSelectActivity.
     */
    private void openAlarmSelect(SourceItemBase sourceItem, List<AlbumInfo> list, int index) {
        List<AlbumInfo> rotated = rotateList(index, list);
        TrackList trackList = new TrackList(sourceItem, rotated);
        ListItem item = new ListItem("Qingtingfm", trackList);
        item.setTitle(list.get(index).title);

        Activity activity = getActivity();
        ((AlarmMusicSelectActivity) activity).notifySelection(item);
    }

    /**
     * Returns a new list that starts at index and wraps around; for example, index 2 of [a, b, c,
     * d] gives [c, d, a, b]. A null list or an index at or past the end gives null, and a negative
     * index makes subList throw.
     */
    public static List<AlbumInfo> rotateList(int index, List<AlbumInfo> list) {
        List<AlbumInfo> listAlbum = null;
        if (list == null || index >= list.size()) {
            return listAlbum;
        }

        listAlbum = new ArrayList<>();
        listAlbum.addAll(list.subList(index, list.size()));
        listAlbum.addAll(list.subList(0, index));

        return listAlbum;
    }

    public void onItemSelected(final int index, final List<QingtingItem> items) {

    }

    private Resources resources = null;

    /**
     * Because a header view is added, the list hands back a HeaderViewListAdapter, and the
     * AlbumResultAdapter inside it is returned. Returns null before the list exists.
     */
    public AlbumResultAdapter getListAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                return (AlbumResultAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            }
            return (AlbumResultAdapter) vptrList.getAdapter();
        }

        return null;
    }

    /**
     * Posts the adapter update to the handler and then refreshes the play icon from the device
     * state. The adapter receives the same list object that the fragment keeps appending to.
     */
    public void updateList(final List<QingtingItem> items) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlbumResultAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        refreshPlayState();
                    }
                }
            });
        }
    }

    /**
     * When the adapter has rows and a device is selected, the icon follows the device's DLNA
     * status if one of the rows is what the device plays, and the STOPPED state otherwise. With no
     * device selected it returns before notifying the adapter.
     */
    public void refreshPlayState() {
        AlbumResultAdapter adapter = getListAdapter();
        if (adapter != null) {
            List<QingtingItem> data = adapter.getItems();
            if (data != null && data.size() > 0) {
                DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                if (deviceItem == null) {
                    return;
                }

                DeviceInfoExt info = deviceItem.devInfoExt;
                boolean isAlbumPlaying = isAlbumPlaying();
                if (isAlbumPlaying) {
                    String status = info.getDlnaPlayStatus();
                    updatePlayIcon(status);
                } else {
                    String status = "STOPPED";
                    updatePlayIcon(status);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when a device is selected and some row has the same title, album and artist as the
     * device's current albumInfo; that albumInfo and its three fields must be non-null.
     */
    private boolean isAlbumPlaying() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            boolean isAlbumPlaying = false;
            DeviceInfoExt info = deviceItem.devInfoExt;

            AlbumResultAdapter adapter = getListAdapter();
            if (adapter != null) {
                List<QingtingItem> data = adapter.getItems();
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        QingtingItem item = data.get(i);
                        if (info.albumInfo.title.equals(item.title)
                                && info.albumInfo.album.equals(item.album)
                                && info.albumInfo.artist.equals(item.artist)) {
                            isAlbumPlaying = true;
                            break;
                        }
                    }
                }
            }

            return isAlbumPlaying;
        }

        return false;
    }

    /**
     * If this list is what the device plays, it steps the DLNA status: STOPPED or PAUSED_PLAYBACK
     * starts playback, PLAYING pauses, and the new status is stored locally and shown. Any other
     * status is stored back unchanged with no player call. If the list is not playing, playback
     * starts from the first row, and with no device selected nothing happens.
     */
    private void togglePlay() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            DeviceInfoExt info = deviceItem.devInfoExt;

            String status;

            boolean isAlbumPlaying = isAlbumPlaying();
            if (isAlbumPlaying) {
                status = info.getDlnaPlayStatus();
                if (status.equals("STOPPED")) {
                    status = "PLAYING";
                    WAApplication.instance.getPlayer().play();
                } else if (status.equals("PLAYING")) {
                    status = "PAUSED_PLAYBACK";
                    WAApplication.instance.getPlayer().pause();
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    status = "PLAYING";
                    WAApplication.instance.getPlayer().play();
                }
                info.setDlnaPlayStatusByLocal(status);
                updatePlayIcon(status);
            } else {
                playFromIndex(0);
            }
        }
    }

    /**
     * STOPPED and PAUSED_PLAYBACK share one drawable and PLAYING uses another; any other status
     * leaves the icon unchanged.
     */
    private void updatePlayIcon(String status) {
        if (status.equals("STOPPED")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlayState();
                    }
                });
            }
        }
    }
}
