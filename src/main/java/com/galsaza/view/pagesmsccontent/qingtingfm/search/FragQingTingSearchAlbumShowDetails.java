/*
 * Shows one QingTing FM album as a list of tracks under a header with the cover image, a play
 * button and a preset button. The album must be set through setAlbum before the view is created,
 * because initView, onActivityCreated and loadTracks all read its fields. onCreateView builds the
 * views and wires the buttons, then onActivityCreated installs the adapter, loads the cover and
 * requests the first page. Each page arrives in loadCallback, which stamps album data onto the
 * items and appends them to trackList. setTracks then pushes trackList into the adapter through
 * the handler and refreshes the play icon. Play either toggles the selected device's player or
 * replaces its queue; in alarm mode it hands a rotated track list to the alarm activity instead.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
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
import com.galsaza.action.qingting.QingtingUrls;
import com.galsaza.adapter.qingting.AlbumDetailAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.TrackList;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qingting.QingtingItem;
import com.galsaza.model.qingting.QingtingAlbum;
import com.galsaza.model.qingting.content.QingtingInfo;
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

/**
 * Implements Observer so that a fragment-hide menu message refreshes the play icon; see update.
 */
public class FragQingTingSearchAlbumShowDetails extends FragTabQingTingBase implements Observer {
    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    public ImageView favoriteBgView = null;
    public ImageView playView = null;
    public ImageView presetView = null;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment;
     * every adapter update and loading-dialog change is posted through it.
     */
    public Handler handler = new Handler();
    private QingtingInfo album = null;
    /**
     * One-based page number sent with each request; load-more advances it only when the previous
     * page had items.
     */
    private int pageIndex = 1;
    /**
     * Keeps loadTracks from starting a second request while one is pending; the callbacks clear
     * it, and so does the all-loaded branch.
     */
    private boolean isLoading = false;
    private boolean hasContent = false;
    private final int pageSize = 50;
    /**
     * totalCount is the server-reported total, and loadedCount is the running sum of page sizes.
     * When the two are equal and non-zero, loadTracks stops requesting.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    private Resources resources = null;
    /**
     * Accumulated tracks across pages; the first non-empty page's list object becomes the
     * accumulator itself, and later pages are appended to it.
     */
    private List<QingtingItem> trackList = null;

    ChannelActions.LoadCallback loadCallback = new ChannelActions.LoadCallback() {
        @Override
        public void onSuccess(final int total, final List<QingtingItem> items) {
            isLoading = false;
            loadmoreCompleted();
            totalCount = total;
            // Null or empty pages add zero. With a total of 120 and pages of 50, the three pages
            // bring loadedCount to 50, 100 and then 120, after which load-more makes no request.
            loadedCount += (items == null ? 0 : items.size());
            WAApplication.instance.showLoading(getActivity(), false, null);
            AlbumDetailAdapter adapter = getAlbumAdapter();
            if (adapter != null) {
                if (handler != null) {
                    // The item stamping and list growth run later on the handler's thread, so the
                    // counters above are already updated when this runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (items != null && items.size() > 0) {
                                hasContent = true;
                                int size = items.size();
                                for (int i = 0; i < size; i++) {
                                    QingtingItem qingtingItem = items.get(i);
                                    if (qingtingItem == null) {
                                        continue;
                                    }
                                    // Stamps every track with the album's large thumbnail and uses
                                    // the album title as album, creator and artist;
                                    // isCurrentAlbumPlaying compares the device's metadata against
                                    // these fields.
                                    qingtingItem.albumArtUri = album.extras.get("large_thumb");
                                    qingtingItem.album = album.title;
                                    qingtingItem.creator = album.title;
                                    qingtingItem.artist = album.title;
                                }

                                if (trackList == null) {
                                    trackList = items;
                                } else {
                                    trackList.addAll(items);
                                }
                                setTracks(trackList);
                            } else {
                                showEmptyView(true);
                                presetView.setEnabled(false);
                                playView.setEnabled(false);
                                hasContent = false;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            isLoading = false;
            hasContent = false;
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            String tip = SkinHelper.lookupString("qingtingfm_Fail");
            WAApplication.instance.showToast(getActivity(), true, tip);
            if (trackList == null || trackList.size() <= 0) {
                presetView.setEnabled(false);
                playView.setEnabled(false);
                showEmptyView(true);
            }
            setTracks(trackList);
        }
    };

    /**
     * Must be called before the fragment's view is created, since the view setup dereferences the
     * album right away.
     */
    public void setAlbum(QingtingInfo album) {
        this.album = album;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; a reused view is first detached from
        // its old parent, because a View can have only one parent. initView, bindSlots and
        // initUtils still run every time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
        } else {
            ViewGroup parent = (ViewGroup) (cview.getParent());
            if (parent != null) {
                parent.removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isLoading = false;
        // A fresh adapter replaces any earlier one. Because initView already added a header view,
        // the list wraps this adapter in a HeaderViewListAdapter, which is why getAlbumAdapter
        // unwraps it.
        vptrList.setAdapter(createAdapter());

        int size = (int) getResources().getDimension(R.dimen.width_150);
        // The override size is built from WAApplication.instance.errorCount and the width_150
        // dimension.
        ImageLoadConfig.OverrideSize config = new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, size);
        ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(config)
                .build();
        // Loads the album cover into the header image, falling back to the global banner drawable
        // on failure.
        GlideMgtUtil.loadBitmap(
                getContext(),
                album.albumArtUri,
                loadConfig,
                new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        AlbumImageBinder.setBanner(favoriteBgView, bitmap);
                    }

                    @Override
                    public void onError() {
                        AlbumImageFallback.showDefault(favoriteBgView, getActivity(), R.drawable.global_banner);
                    }
                });
        // Requests the first page; later pages come only from pull-up load-more.
        loadTracks();
    }

    private void loadTracks() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        String titles = SkinHelper.lookupString("qingtingfm_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, titles);
        // A 15-second safety timer that hides the loading dialog in case no callback ever arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        showEmptyView(false);

        // every track has been loaded already
        if (totalCount == loadedCount && totalCount != 0) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            // Clears every pending post on this handler, including the 15-second timer and any
            // setTracks runnables not yet run, before posting the reset.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    isLoading = false;
                    loadmoreCompleted();
                }
            });
            return;
        }

        String token = QingtingTokenManager.getInstance().loadToken().accessToken;
        // Fetches a fresh access token for each request and asks for page pageIndex with 50
        // tracks.
        ChannelActions.loadAlbumTracks(token, album.songId, pageIndex, 50, loadCallback);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        titleView.setText(album.title.toUpperCase());
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_albumdetail_head_layout, null);
        // Sets the header's width to errorCount and its height to two fifths of that; a value of
        // 1000 gives a height of 400.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount * 2 / 5);
        headerView.setLayoutParams(params);
        favoriteBgView = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playView = (ImageView) headerView.findViewById(R.id.vplay);
        presetView = (ImageView) headerView.findViewById(R.id.vpreset);
        initPTRBox(cview);
        // The header is added here, before onActivityCreated sets the adapter.
        vptrList.addHeaderView(headerView);
        setEmptyText(cview, SkinHelper.lookupString("content_No_Playlist"));
    }

    /**
     * Builds a preset from the tracks shown in the adapter. Each item is cast to QingtingAlbum for
     * conversion, and null items or failed conversions are skipped. The preset's search URL uses
     * the current pageIndex, so it points at the last page requested.
     */
    private void addToPresets() {
        AlbumDetailAdapter adapter = getAlbumAdapter();
        if (adapter == null) {
            return;
        }
        int size = (adapter.getItems() == null ? 0 : adapter.getItems().size());
        List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();
        for (int i = 0; i < size; i++) {
            QingtingItem info = adapter.getItems().get(i);
            if (info == null) {
                continue;
            }
            AlbumInfo albuminfo = QingtingAlbum.toAlbumInfo((QingtingAlbum)info);
            if (albuminfo != null) {
                albumlist.add(albuminfo);
            }
        }
        PresetModeItem presetItem = new PresetModeItem();
        String token = QingtingTokenManager.getInstance().loadToken().accessToken;
        String searchUrl = QingtingUrls.getOnDemandProgramsUrl(token, album.songId, pageIndex, 50);
        presetItem.activity = getActivity();
        presetItem.parent = cview;
        presetItem.search_id = 0;
        presetItem.searchUrl = searchUrl;
        presetItem.title = album.title;
        presetItem.search_page = 0;
        presetItem.page_count = 0;
        presetItem.strImgUrl = album.albumArtUri;
        presetItem.albumlist = albumlist;
        // The queue name is the album title followed by the fixed suffix "_#~qingting".
        presetItem.queueName = album.title + "_#~" + "qingting";
        presetItem.sourceType = "Qingtingfm";
        presetItem.isRadio = false;
        doPresetAlbums(presetItem);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragQingTingSearchMain fragment = new FragQingTingSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        presetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToPresets();
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        // Registering this listener replaces the one set just above. Pull-down completes at once,
        // while pull-up advances the page only after a page with items, then calls loadTracks,
        // which ignores the call if a request is pending.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
                pullToRefreshLayout.refreshCompleted();

                AlbumDetailAdapter adapter2 = getAlbumAdapter();
                if (adapter2 == null) {
                    return;
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (hasContent) {
                    pageIndex += 1;
                }
                loadTracks();
            }
        });
    }

    private void refreshData() {
    }

    /**
     * Returns true when any adapter item matches the selected device's current title, album and
     * artist. Since album and artist were both stamped with the album title, a match means the
     * album title and the track title both agree. With no device selected, no adapter, or no
     * items, it returns false.
     */
    private boolean isCurrentAlbumPlaying() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            DeviceInfoExt info = deviceItem.devInfoExt;
            AlbumDetailAdapter adapter = getAlbumAdapter();
            if (adapter != null) {
                List<QingtingItem> source = adapter.getItems();
                if (source != null && source.size() > 0) {
                    for (int i = 0; i < source.size(); i++) {
                        QingtingItem item = source.get(i);
                        if (info.albumInfo.title.equals(item.title)
                                && info.albumInfo.album.equals(item.album)
                                && info.albumInfo.artist.equals(item.artist)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * If this album is current, this cycles the player: STOPPED or PAUSED_PLAYBACK leads to play,
     * and PLAYING leads to pause. The new state is stored locally and shown on the icon; any other
     * status is stored unchanged. If this album is not current, playback starts from the first
     * track.
     */
    private void togglePlay() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            DeviceInfoExt info = deviceItem.devInfoExt;
            if (isCurrentAlbumPlaying()) {
                String statNow = info.getDlnaPlayStatus();
                if (statNow.equals("STOPPED")) {
                    WAApplication.instance.getPlayer().play();
                    statNow = "PLAYING";
                } else if (statNow.equals("PLAYING")) {
                    WAApplication.instance.getPlayer().pause();
                    statNow = "PAUSED_PLAYBACK";
                } else if (statNow.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getPlayer().play();
                    statNow = "PLAYING";
                }
                info.setDlnaPlayStatusByLocal(statNow);
                updatePlayIcon(statNow);
            } else {
                playFromIndex(0);
            }
        }
    }

    /**
     * Converts the adapter's items to AlbumInfo and starts playback at idx. Each item's
     * albumArtUri is first overwritten with the album's cover, replacing the large thumbnail
     * stamped at load time. It returns early when there is no adapter or no items.
     */
    private void playFromIndex(int idx) {
        AlbumDetailAdapter adapter = getAlbumAdapter();
        if (adapter == null) {
            return;
        }
        int clen = (adapter.getItems() == null ? 0 : adapter.getItems().size());
        if (clen == 0) {
            return;
        }
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (int i = 0; i < clen; i++) {
            QingtingItem info = adapter.getItems().get(i);
            if (info != null) {
                info.albumArtUri = album.albumArtUri;
                AlbumInfo albuminfo = QingtingAlbum.toAlbumInfo((QingtingAlbum) info);
                if (albuminfo != null) {
                    albuminfo.album = album.title;
                    albuminfo.creator = album.title;
                    albuminfo.artist = album.title;
                    list.add(albuminfo);
                }
            }
        }

        if (list != null) {
            String token = QingtingTokenManager.getInstance().loadToken().accessToken;
            String searchUrl = QingtingUrls.getOnDemandProgramsUrl(token, album.songId, pageIndex, 50);
            SourceItemBase sfi = new SourceItemBase();
            sfi.Name = album.title;
            sfi.Source = "Qingtingfm";
            sfi.SearchUrl = searchUrl;
            sfi.isRadio = false;
            sfi.SrcParent = album.title;
            sfi.PicUrl = album.albumArtUri;
            // bAlarmMode comes from the base class. In alarm mode the selection is sent to the
            // alarm screen; otherwise the device queue is replaced starting at idx, and a
            // three-second waiting indicator is shown.
            if (bAlarmMode) {
                startAlarmSelect(sfi, list, idx);
            } else {
                PlayQueueHelper.replaceQueueFromIndex(sfi, list, idx);
                withWaiting3sShowing();
            }
        }
    }

    /**
     * Rotates the list so the chosen track comes first and titles the item with that track. The
     * hosting activity must be an AlarmMusicSelectActivity, or the cast fails.
     */
    private void startAlarmSelect(SourceItemBase sfi, List<AlbumInfo> list, int idx) {
        List<AlbumInfo> infos = rotateList(idx, list);
        TrackList trackList = new TrackList(sfi, infos);
        ListItem item = new ListItem("Qingtingfm", trackList);
        item.setTitle(list.get(idx).title);

        ((AlarmMusicSelectActivity) getActivity()).notifySelection(item);
    }

    /**
     * Returns the list rotated so that it starts at idx,
     * or null when the list is null or idx is past its end.
     */
    public static List<AlbumInfo> rotateList(int idx, List<AlbumInfo> list) {
        List<AlbumInfo> infos = null;
        if (list != null && idx < list.size()) {
            infos = new ArrayList<AlbumInfo>();
            // For idx 2 and [a, b, c, d], the right part is [c, d] and the left part is [a, b],
            // giving [c, d, a, b]; idx 0 gives a plain copy. A negative idx makes subList throw.
            List<AlbumInfo> right = list.subList(idx, list.size());
            infos.addAll(right);
            List<AlbumInfo> left = list.subList(0, idx);
            infos.addAll(left);
        }
        return infos;
    }

    /**
     * The play drawable is shown while PLAYING, and the pause drawable while STOPPED or
     * PAUSED_PLAYBACK; any other status leaves the icon as it is.
     */
    private void updatePlayIcon(String statNow) {
        if (statNow.equals("STOPPED")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (statNow.equals("PLAYING")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (statNow.equals("PAUSED_PLAYBACK")) {
            playView.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    @Override
    public void initUtils() {
        // AppConfig.hidePreset hides the preset button for the whole app.
        if (AppConfig.hidePreset) {
            presetView.setVisibility(View.GONE);
        } else {
            presetView.setVisibility(View.VISIBLE);
        }
        onViewReady();
    }

    private void onViewReady() {

    }

    /**
     * The adapter gets the album cover and title. Its play callback starts the queue at the tapped
     * position, while its item-click callback forwards to onItemClick.
     */
    private AlbumDetailAdapter createAdapter() {
        AlbumDetailAdapter adapter = new AlbumDetailAdapter(getActivity());
        adapter.setAlbumArtUri(album.albumArtUri);
        adapter.setAlbumTitle(album.title);
        adapter.setItemClickListener(new AlbumDetailAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, List<QingtingItem> items) {
                FragQingTingSearchAlbumShowDetails.this.onItemClick(position, items);
            }
        });
        adapter.setPlayListener(new AlbumDetailAdapter.PlayListener() {
            @Override
            public void onPlay(int position, List<QingtingItem> items) {
                FragQingTingSearchAlbumShowDetails.this.playFromIndex(position);
            }
        });
        return adapter;
    }

    /**
     * Returns the AlbumDetailAdapter whether or not the list has wrapped it for the header view.
     * It returns null before vptrList exists or before an adapter is set.
     */
    public AlbumDetailAdapter getAlbumAdapter() {
        AlbumDetailAdapter albumAdapter = null;
        if (vptrList != null) {
            Adapter adapter = vptrList.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                albumAdapter = (AlbumDetailAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            } else {
                albumAdapter = (AlbumDetailAdapter) vptrList.getAdapter();
            }
        }
        return albumAdapter;
    }

    /**
     * Posts the adapter update through the handler, so it runs after any runnables already queued
     * there.
     */
    public void setTracks(final List<QingtingItem> tracks) {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    AlbumDetailAdapter adapter = getAlbumAdapter();
                    if (adapter != null) {
                        adapter.setItems(tracks);
                        adapter.notifyDataSetChanged();
                        refreshPlayState();
                    }
                }
            });
        }
    }

    /**
     * Updates the play icon only when the adapter has items and a device is selected. With no
     * device it returns before notifying the adapter; with no items it still calls
     * notifyDataSetChanged.
     */
    public void refreshPlayState() {
        AlbumDetailAdapter adapter = getAlbumAdapter();
        if (adapter == null) {
            return;
        }
        List<QingtingItem> source = adapter.getItems();
        if (source != null && source.size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem == null)
                return;

            DeviceInfoExt info = deviceItem.devInfoExt;
            if (isCurrentAlbumPlaying()) {
                updatePlayIcon(info.getDlnaPlayStatus());
            } else {
                updatePlayIcon("STOPPED");
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onItemClick(int position, List<QingtingItem> items) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reacts only to fragment-hide menu messages, posting a play-state refresh through the
     * handler; every other message is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject &&
                ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshPlayState();
                }
            });
        }
    }
}
