/*
 * Shows the on-demand programs of one Qingting category as a paged pull-to-refresh list under a
 * banner header with play and preset buttons. The host sets the category item first; onCreateView
 * builds the views and listeners, and onActivityCreated attaches the adapter, loads the banner and
 * requests page 1. Each load-more asks ChannelActions for the next 50-item page, and loadCallback
 * stamps the category's art and title on every item and appends it to the shared items list. The
 * play button toggles the device when one of these items is what it reports as current, and
 * otherwise queues the list from the first item. In alarm mode, a play instead hands a rotated
 * track list to the hosting AlarmMusicSelectActivity.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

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
import com.galsaza.action.qingting.QingtingUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.TrackList;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qingting.QingtingAlbum;
import com.galsaza.model.qingting.QingtingItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.adapter.qingting.QingtingAdapter;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Listens as an Observer so it can refresh the play icon when a fragment-hide menu message
 * arrives.
 */
public class FragQingTingdianBoCategoriesShowDetails extends FragTabQingTingBase implements Observer {
    /**
     * Views inside the list header, which scrolls with the program list rather than being fixed
     * above it.
     */
    public View headerView = null;
    public TextView titleView = null;
    public Button backButton = null;
    public Button searchButton = null;
    public ImageView headerBackground = null;
    public ImageView playButton = null;
    public ImageView presetButton = null;

    /**
     * Handler bound to the looper of the thread that created the fragment; every adapter and view
     * update below is posted through it.
     */
    private Handler handler = new Handler();
    /**
     * Category whose programs are listed; its title, songId and the "large_thumb" and
     * "small_thumb" extras feed the header, the requests and the play queue.
     */
    private QingtingItem categoryItem = null;
    /**
     * One-based page number sent to ChannelActions; it is also embedded in the search URL of
     * presets and play queues.
     */
    private int pageIndex = 1;
    /**
     * True while a page request is outstanding, so repeated load-more gestures don't issue
     * overlapping requests.
     */
    private boolean loading = false;
    /**
     * Whether the last page returned programs; load-more advances pageIndex only when it did, so a
     * failed or empty page is requested again.
     */
    private boolean hasItems = false;

    private final int pageSize = 50;
    /**
     * Total reported by the server and the running count received; when they match and are
     * nonzero, paging stops.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    private Resources resources = null;
    /**
     * Accumulated programs across pages. The first non-empty page's list object itself becomes
     * this list, and later pages are appended to it.
     */
    private List<QingtingItem> items = null;

    /**
     * 构造函数
     */
    public FragQingTingdianBoCategoriesShowDetails() {

    }

    /**
     * 设置标签数据
     */
    public void setCategoryItem(QingtingItem item) {
        // Must be called before the fragment's views are created, because initView and
        // onActivityCreated read the category without null checks.
        this.categoryItem = item;
    }

    /**
     * 回调函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 创建view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; a reused view is detached from its old
        // parent first, or adding it to the new container would fail.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }

        // initView must run before bindSlots and initUtils, which use the buttons it looks up.
        initView();

        bindSlots();
        initUtils();

        return cview;
    }

    /**
     * onActivityCreated
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cleared here so that a recreated view can start a new load even if an earlier request
        // left the flag set.
        loading = false;

        // The adapter is set after initView added the header, which older ListView versions
        // require; from then on getAdapter has to unwrap it.
        vptrList.setAdapter(createAdapter());

        // Banner bitmap is sized with WAApplication.instance.errorCount as its width and the
        // width_150 dimension as its height.
        ImageLoadConfig.OverrideSize size =
                new ImageLoadConfig.OverrideSize(WAApplication.instance.errorCount, (int) getResources().getDimension(R.dimen.width_150));

        ImageLoadConfig builder =
                ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_banner)
                        .setErrorResId(R.drawable.global_banner).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();

        // On success the bitmap goes into the header background; on error a fallback drawable is
        // shown instead.
        GlideMgtUtil.loadBitmap(getContext(), categoryItem.extras.get("large_thumb"), builder, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                AlbumImageBinder.setBanner(headerBackground, bitmap);

            }

            @Override
            public void onError() {

                AlbumImageFallback.showFallback(headerBackground, getActivity(), R.drawable.global_banner);
            }
        });

        loadPage();
    }


    /**
     * 初始化View
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        searchButton = (Button) cview.findViewById(R.id.vmore);

        // Throws if the category title is null.
        titleView.setText(categoryItem.title.toUpperCase());
        searchButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_albumdetail_head_layout, null);
        // Header height is two fifths of its width, e.g. 1000 wide gives 1000 * 2 / 5 = 400 tall.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount * 2 / 5));
        headerBackground = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (ImageView) headerView.findViewById(R.id.vpreset);
        // initPageView and initPTRBox set up the base-class list and pull box, so vptrList must
        // exist before the header is added.
        initPTRBox(cview);
        vptrList.addHeaderView(headerView);
        setEmptyText(cview, SkinHelper.lookupString("content_No_Playlist"));
    }


    /**
     * 插入预置
     */
    private void presetAlbums() {
        QingtingAdapter adapter = getAdapter();
        if (adapter != null) {
            // Builds the preset from the adapter's current items only, so a preset made after
            // loading two pages holds up to 100 albums.
            int count = adapter.getItems() == null ? 0 : adapter.getItems().size();
            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            for (int i = 0; i < count; i++) {
                QingtingItem item = adapter.getItems().get(i);
                if (item != null) {
                    // Every non-null item is cast to QingtingAlbum, so the list must contain only
                    // that subtype.
                    QingtingAlbum ta = (QingtingAlbum) item;
                    AlbumInfo albumInfo = QingtingAlbum.toAlbumInfo(ta);
                    if (albumInfo != null) {
                        albums.add(albumInfo);
                    }
                }
            }

            PresetModeItem item = new PresetModeItem();
            // The URL carries the current pageIndex and pageSize, recording the page the user last
            // reached rather than page 1.
            String searchUrl = QingtingUrls.getOnDemandProgramsUrl(QingtingTokenManager.getInstance().loadToken().accessToken, categoryItem.songId, pageIndex, pageSize);

            item.activity = getActivity();
            item.parent = cview;
            item.search_id = 0;
            item.searchUrl = searchUrl;
            item.title = categoryItem.title;
            item.search_page = 0;
            item.page_count = 0;
            item.strImgUrl = categoryItem.extras.get("large_thumb");
            item.albumlist = albums;
            // Queue name is the category title plus a fixed Qingting suffix, so presets of the
            // same category share one queue name.
            item.queueName = categoryItem.title + "_#~qingting";
            item.sourceType = "Qingtingfm";
            item.isRadio = false;

            doPresetAlbums(item);
        }
    }

    /**
     * 绑定事件处理
     */
    @Override
    public void bindSlots() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragQingTingSearchMain search = new FragQingTingSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, search, true);
                FragmentNavigator.setCurrentFragment(getActivity(), FragQingTingdianBoCategoriesShowDetails.this);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.back(getActivity());
            }
        });


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In alarm mode the header play button doesn't toggle the device; it selects the
                // list from its first program as the alarm source.
                if (bAlarmMode) {
                    int selected = 0;
                    playAlbumAt(selected);
                } else {
                    togglePlayback();
                }
            }
        });


        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presetAlbums();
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

        // Registered after the first listener. Load-more is the path that fetches further pages,
        // while pull-to-refresh only ends its animation.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                onLoadStart();
                pullToRefreshLayout.refreshCompleted();
                QingtingAdapter adapter = getAdapter();

                if (adapter == null) {
                    return;
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: page 1 returns 50 items, so hasItems is true and the next request asks
                // for page 2; if page 2 fails, pageIndex stays at 2 for the retry.
                if (hasItems) {
                    pageIndex++;
                }
                loadPage();
            }
        });
    }

    private void onLoadStart() {

    }

    /**
     * 判断当前专辑是否正在播放
     */
    private boolean isCurrentAlbumPlaying() {
        boolean bCurrent = false;

        DeviceItem did = WAApplication.instance.selectedDevice;
        if (did == null) {
            return bCurrent;
        }

        DeviceInfoExt dInfoExt = did.devInfoExt;
        QingtingAdapter adapter = getAdapter();

        if (adapter == null) {
            return bCurrent;
        }

        List<QingtingItem> itemList = adapter.getItems();
        if (itemList == null || itemList.size() <= 0) {
            return bCurrent;
        }

        // Returns true on the first item whose title, album and artist all equal the device's
        // current album info.
        for (int i = 0; i < itemList.size(); i++) {
            AlbumInfo info = dInfoExt.albumInfo;
            QingtingItem item = itemList.get(i);

            // Album and artist match only because loadCallback and playAlbumAt overwrite them with
            // the category title.
            if (info.title.equals(item.title) && dInfoExt.albumInfo.album.equals(item.album) && dInfoExt.albumInfo.artist.equals(item.artist)) {
                bCurrent = true;
                break;
            }
        }

        return bCurrent;
    }


    /**
     * 播放或停止
     */
    private void togglePlayback() {
        DeviceItem did = WAApplication.instance.selectedDevice;
        if (did == null) {
            return;
        }


        DeviceInfoExt dInfoExt = did.devInfoExt;
        // Toggles only when this list is what the device is playing; otherwise a tap starts the
        // list from its first program.
        if (isCurrentAlbumPlaying()) {
            String mode = dInfoExt.getDlnaPlayStatus();
            // STOPPED and PAUSED_PLAYBACK resume playing, and PLAYING pauses. Any other status is
            // written back unchanged and no player call is made.
            if (mode.equals("STOPPED")) {
                WAApplication.instance.getPlayer().play();
                mode = "PLAYING";
            } else if (mode.equals("PLAYING")) {
                WAApplication.instance.getPlayer().pause();
                mode = "PAUSED_PLAYBACK";
            } else if (mode.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getPlayer().play();
                mode = "PLAYING";
            }

            // The new status is stored locally right away so the icon and later taps reflect it
            // before the device reports back.
            dInfoExt.setDlnaPlayStatusByLocal(mode);
            updatePlayIcon(mode);
        } else {
            int selected = 0;
            playAlbumAt(selected);
        }
    }

    /**
     * 更新播放图标
     */
    private void updatePlayIcon(String mode) {
        if (!bAlarmMode) {
            // STOPPED and PAUSED_PLAYBACK show the pause drawable and PLAYING shows the play
            // drawable; other statuses and alarm mode leave the icon as it is.
            if (mode.equals("STOPPED")) {
                playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
            } else if (mode.equals("PLAYING")) {
                playButton.setImageResource(R.drawable.select_icon_mymusic_play);
            } else if (mode.equals("PAUSED_PLAYBACK")) {
                playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }



    /**
     * 初始化其它
     */
    @Override
    public void initUtils() {
        // Presets are hidden when the app config disables them and in alarm mode, where the screen
        // only picks an alarm source.
        if (AppConfig.hidePreset || bAlarmMode) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }
        onUtilsReady();
    }

    /**
     * Utils初始化完毕后的处理
     */
    private void onUtilsReady() {

    }

    /**
     * 创建适配器
     */
    private QingtingAdapter createAdapter() {
        QingtingAdapter adapter = new QingtingAdapter(getActivity());
        // The adapter gets the small thumbnail and title once, for all rows.
        adapter.setThumbUrl(categoryItem.extras.get("small_thumb"));
        adapter.setTitle(categoryItem.title);
        adapter.setOnItemClickListener(new QingtingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int index, final List<QingtingItem> xItems) {
                // Row clicks go to onItemClick, which has an empty body, so only the item action
                // starts playback.
                FragQingTingdianBoCategoriesShowDetails.this.onItemClick(index, xItems);
            }
        });

        adapter.setOnItemActionListener(new QingtingAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int index, List<QingtingItem> items) {
                // The action plays the whole list, starting at the tapped row.
                playAlbumAt(index);
            }
        });

        return adapter;
    }


    /**
     * 播放某个专辑
     */
    private void playAlbumAt(int index) {
        QingtingAdapter adapter = getAdapter();
        if (adapter != null) {
            // An empty or absent item list does nothing, so playback is never queued with no
            // tracks.
            int count = adapter.getItems() == null ? 0 : adapter.getItems().size();
            if (count == 0) {
                return;
            }

            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            for (int i = 0; i < count; i++) {
                QingtingItem item = adapter.getItems().get(i);
                if (item != null) {
                    // Writes the large thumbnail into the adapter's own item objects before
                    // conversion, so the shown items are changed too.
                    item.albumArtUri = categoryItem.extras.get("large_thumb");
                    QingtingAlbum ta = (QingtingAlbum) item;
                    AlbumInfo albumInfo = QingtingAlbum.toAlbumInfo(ta);
                    if (albumInfo != null) {
                        // Album, creator and artist are forced to the category title so
                        // isCurrentAlbumPlaying can recognise this list later.
                        albumInfo.album = categoryItem.title;
                        albumInfo.creator = categoryItem.title;
                        albumInfo.artist = categoryItem.title;

                        albums.add(albumInfo);
                    }
                }
            }


            // Describes the source for the player queue: category name, Qingting source, current
            // page URL and banner picture.
            String searchUrl = QingtingUrls.getOnDemandProgramsUrl(QingtingTokenManager.getInstance().loadToken().accessToken, categoryItem.songId, pageIndex, pageSize);

            SourceItemBase ti = new SourceItemBase();
            ti.Name = categoryItem.title;
            ti.Source = "Qingtingfm";
            ti.SearchUrl = searchUrl;
            ti.isRadio = false;
            ti.SrcParent = categoryItem.title;
            ti.PicUrl = categoryItem.extras.get("large_thumb");

            // Alarm selection passes the same index; an index past the converted list makes
            // selectForAlarm throw.
            if (bAlarmMode) {
                selectForAlarm(ti, albums, index);
            } else {
                // Replaces the device queue with all albums, starting at index, then shows a
                // waiting indicator for about three seconds.
                PlayQueueHelper.replaceQueueFromIndex(ti, albums, index);
                withWaiting3sShowing();
            }
        }
    }

    /**
     * 装载数据
     */
    private void loadPage() {
        // Returns at once while a request is outstanding. Otherwise it shows the loading indicator
        // and schedules it to hide after 15 seconds in case no callback comes.
        if (loading) {
            return;
        } else {
            onLoadStart();
            loading = true;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qingtingfm_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 15000);
        }

        showEmptyView(false);

        /**
         * try to know whether there is more
         */
        boolean checkNoMore = totalCount == loadedCount && totalCount != 0;
        // Example: total 120 with pages of 50, 50 and 20 gives loadedCount 120, so no further
        // request is made.
        if (checkNoMore) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                loadmoreCompleted();
            } else {
                // Clears the pending 15-second hide and any queued posts, then ends the load-more
                // state and clears loading on the handler thread.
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
            int pageIdx = pageIndex;
            // The token is loaded again for each request, and the result arrives in loadCallback.
            ChannelActions.loadPrograms(QingtingTokenManager.getInstance().loadToken().accessToken, categoryItem.songId, pageIdx, pageSize, loadCallback);
        }
    }

    /**
     * Completes a page load. Counters and flags are updated in the callback itself, while list
     * changes are posted to the handler thread.
     */
    ChannelActions.LoadCallback loadCallback = new ChannelActions.LoadCallback() {

        @Override
        public void onSuccess(final int total, final List<QingtingItem> xItems) {
            // loading is cleared before the data is applied, so another load-more may start before
            // the posted update runs.
            loading = false;
            loadmoreCompleted();

            totalCount = total;
            // A null page counts as zero, so a failed-but-successful reply doesn't move
            // loadedCount toward totalCount.
            loadedCount = loadedCount + (xItems == null ? 0 : xItems.size());
            WAApplication.instance.showLoading(getActivity(), false, null);

            QingtingAdapter adapter = getAdapter();
            // Without an attached adapter the page is dropped, although the counters above have
            // already advanced.
            if (adapter == null || handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (xItems != null && xItems.size() > 0) {
                        hasItems = true;
                        int count = xItems.size();
                        for (int i = 0; i < count; i++) {
                            QingtingItem item = xItems.get(i);
                            if (item != null) {
                                item.albumArtUri = categoryItem.extras.get("large_thumb");
                                item.album = categoryItem.title;
                                item.creator = categoryItem.title;
                                item.artist = categoryItem.title;
                            }
                        }

                        // Items are stamped with the category art and title first, so rows,
                        // presets and current-album matching all use the category name.
                        if (items == null) {
                            items = xItems;
                        } else {
                            items.addAll(xItems);
                        }

                        updateItems(items);
                    } else  {
                        // Any empty page, including a later one after items were loaded, shows the
                        // empty view and disables play and preset.
                        showEmptyView(true);
                        presetButton.setEnabled(false);
                        playButton.setEnabled(false);
                        hasItems = false;
                    }
                }
            });

        }

        @Override
        public void onError(final Throwable ex) {
            // Failure clears hasItems, so the next load-more retries the same pageIndex instead of
            // skipping a page.
            loading = false;
            hasItems = false;
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            String str = SkinHelper.lookupString("qingtingfm_Fail");
            WAApplication.instance.showToast(getActivity(), true, str);

            // Play and preset stay enabled if earlier pages already loaded programs; the toast
            // alone reports the failure.
            if (items == null || items.size() <=0) {
                presetButton.setEnabled(false);
                playButton.setEnabled(false);
                showEmptyView(true);
            }

            // Reapplies the current list, which may be null, and this also refreshes the play
            // icon.
            updateItems(items);
        }
    };


    private void selectForAlarm(SourceItemBase item, List<AlbumInfo> albums, int selected) {
        // Rotates the list so the chosen track comes first, e.g. five albums with index 2 give the
        // order 2, 3, 4, 0, 1.
        List<AlbumInfo> migratedAlbums = rotateList(selected, albums);
        TrackList t = new TrackList(item, migratedAlbums);
        ListItem selectedItem = new ListItem("Qingtingfm", t);
        // The title comes from the unrotated list at the chosen index. The cast below requires the
        // host activity to be AlarmMusicSelectActivity.
        selectedItem.setTitle(albums.get(selected).title);


        ((AlarmMusicSelectActivity) (FragQingTingdianBoCategoriesShowDetails.this.getActivity())).notifySelection(selectedItem);
    }

    /**
     * Returns a new list that starts at pivotIndex and wraps around, so pivot 0 returns a plain
     * copy and the input is not modified.
     */
    public static List<AlbumInfo> rotateList(int pivotIndex, List<AlbumInfo> originAlbumList) {
        List<AlbumInfo> rotatedAlbumList = null;
        if (originAlbumList == null) {
            return rotatedAlbumList;
        }

        // A null list or a pivot at or past the end gives null; a negative pivot makes subList
        // throw IndexOutOfBoundsException.
        if (pivotIndex >= originAlbumList.size()) {
            return rotatedAlbumList;
        }

        rotatedAlbumList = new ArrayList<AlbumInfo>();
        rotatedAlbumList.addAll(originAlbumList.subList(pivotIndex, originAlbumList.size()));
        rotatedAlbumList.addAll(originAlbumList.subList(0, pivotIndex));

        return rotatedAlbumList;
    }


    /**
     * 获得适配器
     */
    public QingtingAdapter getAdapter() {
        QingtingAdapter adapter = null;
        if (vptrList != null) {
            // After addHeaderView, ListView wraps the adapter in a HeaderViewListAdapter, so the
            // QingtingAdapter is unwrapped from it.
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (QingtingAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (QingtingAdapter) vptrList.getAdapter();
            }
        }

        return adapter;
    }

    /**
     * 更新适配器
     */
    public void updateItems(final List<QingtingItem> items) {
        if (handler != null) {
            // Posted to the handler thread; the adapter is given the list object itself, so it
            // sees later appends to items.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    QingtingAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        // refreshPlayState posts once more, so the icon is set after this data
                        // change is applied.
                        refreshPlayState();
                    }
                }
            });
        }
    }

    /**
     * 刷新播放状态
     */
    public void refreshPlayState() {
        if (handler != null) {
            // Syncs the header icon with the device: the device status when this list is current,
            // and STOPPED otherwise.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    QingtingAdapter adapter = getAdapter();
                    if (adapter != null) {
                        List<QingtingItem> itemList = adapter.getItems();
                        if (itemList != null && itemList.size() > 0) {

                            DeviceItem did = WAApplication.instance.selectedDevice;
                            // Without a selected device, this returns before notifyDataSetChanged
                            // below is called.
                            if (did == null) {
                                return;
                            }

                            DeviceInfoExt dInfoExt = did.devInfoExt;
                            if (isCurrentAlbumPlaying()) {
                                String mode = dInfoExt.getDlnaPlayStatus();
                                updatePlayIcon(mode);
                            } else {
                                String mode = "STOPPED";
                                updatePlayIcon(mode);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Receives row clicks from the adapter; its body is empty.
     */
    public void onItemClick(final int index, final List<QingtingItem> xItems) {

    }

    /**
     * 回调函数
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void update(Observable observable, Object data) {
        // Only TYPE_FRAGMENT_HIDE messages trigger a refresh; the inner post and
        // refreshPlayState's own post defer it by two handler turns.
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
