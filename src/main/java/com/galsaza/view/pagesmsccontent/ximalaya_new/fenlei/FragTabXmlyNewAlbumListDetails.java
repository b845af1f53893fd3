/*
 * Shows the tracks of one Ximalaya album, fetched 50 per page in ascending order, under a header
 * with the album cover and preset and play buttons. setHotItem must be called before the view is
 * built, because initView starts the first request and that request, the preset and playback all
 * read the album id and title from hotItem. Each successful page is converted and appended to
 * albumInfos, which is handed to the adapter on the UI thread. The play button either drives the
 * selected device's player or replaces its queue from a track. In alarm mode, a chosen track is
 * passed to the hosting AlarmMusicSelectActivity instead.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.AlbumPageCallback;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.adapter.ximalaya.XmlyNewTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.TrackList;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabXmlyNewAlbumListDetails extends FragTabXmlyNewBase {
    /**
     * Created with the fragment, so posted Runnables run on that thread's looper; API callbacks
     * use it to reach the views.
     */
    Handler uiHandler = new Handler();
    XmlyNewTrackAdapter albumAdapter;
    private ImageView headerImage;
    private Button presetButton;
    private Button playButton;

    /**
     * Range of visible list positions, counting the header, written by onScroll and read when
     * scrolling goes idle.
     */
    private int firstVisibleIndex;
    private int lastVisibleIndex;

    /**
     * Single-flight guard: set before a page request and cleared in both callback branches, so
     * overlapping pull-ups do not start a second fetch.
     */
    private boolean isLoading = false;

    private TextView titleView = null, emptyLabel = null;
    private Button backButton = null, moreButton = null;

    /**
     * Album whose tracks are listed; read by the title, cover, request URL, conversion and
     * playback code, none of which checks it for null except the title and cover.
     */
    private XmlyNewAlbumListHotItem hotItem = null;

    public void setHotItem(XmlyNewAlbumListHotItem hotItem) {
        this.hotItem = hotItem;
    }

    /**
     * All tracks loaded so far, in page order; the adapter is given this same list object.
     */
    private List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();

    /**
     * True after a page produced at least one playable track; only then does load-more advance
     * pageIndex.
     */
    private boolean hasMore = false;
    /**
     * One-based page number sent to the album browse request and stored in the play queue's search
     * URL.
     */
    private int pageIndex = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_albumlist_detail;
    }

    public void resetPaging() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
        // Banner is errorCount wide and two fifths of that tall; for a value of 1000 it is decoded
        // at 1000 x 400, matching the header view's layout params.
        ImageLoadConfig.OverrideSize bitmapSize = new ImageLoadConfig.OverrideSize(
                WAApplication.instance.errorCount,
                (WAApplication.instance.errorCount * 2) / 5);
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(bitmapSize).build();

        // With no cover URL, no load is started and the header image keeps whatever the layout
        // gives it.
        if (hotItem != null && !StringUtils.isBlank(hotItem.cover_url_large)) {
            GlideMgtUtil.loadBitmap(getContext(), hotItem.cover_url_large, imageLoadConfig, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap resource) {
                    AlbumImageBinder.setBanner(headerImage, resource);
                }

                @Override
                public void onError() {
                    AlbumImageFallback.setResource(headerImage, getActivity(), R.drawable.global_banner);
                }
            });
        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        // Inflated without a parent, so list-suitable AbsListView.LayoutParams are set by hand
        // before it becomes a list header.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.errorCount, (WAApplication.instance.errorCount * 2) / 5));
        headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (Button) headerView.findViewById(R.id.vplay);

        // cview is the root view, which the base class provides before initView runs.
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        // Title is upper-cased, or empty when there is no album or no title.
        titleView.setText(hotItem == null ? "" : (hotItem.album_title == null ? "" : hotItem.album_title.toUpperCase()));
        initPTRBox(cview);
        albumAdapter = createAdapter();

        // The header is added before setAdapter, which older Android list views require.
        vptrList.addHeaderView(headerView);
        vptrList.setOnScrollListener(scrollListener);
        vptrList.setAdapter(albumAdapter);
        emptyLabel.setText(SkinHelper.lookupString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);
        // Loads the first page; pageIndex is still 1 here.
        requestAlbumList();
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Every state change, including going idle, sets the adapter's scrolling flag; icons
            // for the settled rows are then loaded explicitly below.
            albumAdapter.setScrolling(true);
            if (scrollState == SCROLL_STATE_IDLE) {
                loadVisibleIcons(firstVisibleIndex, lastVisibleIndex);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisibleIndex = firstVisibleItem;
            // End index is exclusive: firstVisibleItem 3 with 5 visible gives the range 3 to 8.
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
        }
    };

    private void presetAlbums() {
        XmlyNewTrackAdapter adapter = albumAdapter;
        if (adapter == null) {
            return;
        }
        List<AlbumInfo> infos = adapter.getAlbumList();
        if (infos == null || infos.size() <= 0) {
            return;
        }
        PresetModeItem param = new PresetModeItem();
        // The preset stores a one-page search URL built for the album's first page, and does not
        // send the loaded track list.
        String searchUrl = XimalayaApi.buildAlbumBrowseUrl(hotItem.albumId, "asc", 1, 50);
        // The preset records page 1 of 1 with an empty track list, so the album's tracks come from
        // searchUrl rather than from the loaded rows.
        param.activity = getActivity();
        param.parent = cview;
        param.search_id = 0;
        param.searchUrl = searchUrl;
        param.title = hotItem.album_title;
        param.search_page = 1;
        param.page_count = 1;
        param.strImgUrl = hotItem.cover_url_large;
        param.albumlist = new ArrayList<>();
        // Appending the local time to the album title keeps queue names distinct between presets
        // of the same album.
        param.queueName = hotItem.album_title + PresetModeItem.getLocalFormatTime();
        param.sourceType = "Ximalaya";
        param.isRadio = false;
        new PubPresetFuc().doPresetAlbums(param);
    }

    /**
     * Treats the album as playing when the device's current track matches any loaded track on
     * title, album and artist together; it returns at the first match.
     */
    private boolean isCurrentAlbumPlaying() {
        boolean ret = false;
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return ret;
        }

        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

        List<AlbumInfo> currentAlbums = albumAdapter.getAlbumList();
        if (currentAlbums == null || currentAlbums.size() <= 0) {
            return ret;
        }

        for (int i = 0; i < currentAlbums.size(); i++) {
            AlbumInfo info1 = currentAlbums.get(i);
            AlbumInfo info2 = devInfoExt.albumInfo;
            if (info2.title.equals(info1.title) && info2.album.equals(info1.album) && info2.artist.equals(info1.artist)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Runs on the UI thread: shows the device's real status when one of these tracks is playing,
     * otherwise shows the button as stopped.
     */
    private void updateDlnaStatus() {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                    if (deviceItem == null) {
                        return;
                    }

                    DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

                    if (isCurrentAlbumPlaying()) {
                        String status = devInfoExt.getDlnaPlayStatus();
                        updatePlayButton(status);
                    } else {
                        updatePlayButton("STOPPED");
                    }
                }
            });
        }
    }

    private void togglePlayback() {
        XmlyNewTrackAdapter adapter = albumAdapter;
        List<AlbumInfo> list = adapter.getAlbumList();
        if (list == null || list.size() <= 0) {
            return;
        }

        DeviceItem curDevice = WAApplication.instance.selectedDevice;
        if (curDevice == null) {
            return;
        }

        // In alarm mode the button always selects the first track for the alarm, without toggling
        // playback.
        if (bAlarmMode) {
            playAlbumAt(0);
        } else {
            DeviceInfoExt deviceInfoExt = curDevice.devInfoExt;

            if (isCurrentAlbumPlaying()) {
                String currentStatus = deviceInfoExt.getDlnaPlayStatus();
                String newStatus = currentStatus;
                // Toggle cycle: STOPPED and PAUSED_PLAYBACK send play and become PLAYING, PLAYING
                // sends pause and becomes PAUSED_PLAYBACK; any other status is written back
                // unchanged.
                if (currentStatus.equals("STOPPED")) {
                    WAApplication.instance.getPlayer().play();
                    newStatus = "PLAYING";
                } else if (currentStatus.equals("PLAYING")) {
                    WAApplication.instance.getPlayer().pause();
                    newStatus = "PAUSED_PLAYBACK";
                } else if (currentStatus.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getPlayer().play();
                    newStatus = "PLAYING";
                }
                // Stores the expected status locally so the button and later toggles use it before
                // the device reports its own change.
                deviceInfoExt.setDlnaPlayStatusByLocal(newStatus);
                updatePlayButton(newStatus);
            } else {
                playAlbumAt(0);
            }

        }
    }

    /**
     * Plays or selects the track at an adapter index; index counts from the first track, not the
     * header.
     */
    private void playAlbumAt(int index) {
        XmlyNewTrackAdapter adapter = albumAdapter;
        if (adapter == null) {
            return;
        }

        List<AlbumInfo> list = adapter.getAlbumList();
        if (list == null || list.size() <= 0) {
            return;
        }

        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = hotItem.album_title;
        sourceItem.Source = "Ximalaya";
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = false;

        // URL uses the current pageIndex: after two successful load-mores it asks for page 3,
        // while list holds all three pages.
        sourceItem.SearchUrl = XimalayaApi.buildAlbumBrowseUrl(hotItem.albumId, "asc", pageIndex, 50);

        if (bAlarmMode) {
            // LastPlayIndex is one-based text: index 0 is stored as "1".
            sourceItem.LastPlayIndex = "" + (index + 1);
            sourceItem.Name = list.get(index).title + " - " + hotItem.album_title;
            launchAlarmSelect(sourceItem, list);
        } else {
            // Replaces the device queue with all loaded tracks and starts at index; a 3-second
            // waiting indicator follows.
            PlayQueueHelper.replaceQueueFromIndex(sourceItem, list, index, new Object[]{});

            withWaiting3sShowing();
        }


    }



    /**
     * Casts the host activity, so it only works when the fragment is shown inside
     * AlarmMusicSelectActivity, as in alarm mode.
     */
    private void launchAlarmSelect(SourceItemBase sourceItem, List<AlbumInfo> currentAlbums) {
        TrackList list = new TrackList(sourceItem, currentAlbums);
        ListItem item = new ListItem("Ximalaya", list);
        item.setTitle(sourceItem.Name);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.notifySelection(item);
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable, PLAYING shows the play drawable,
     * and other statuses leave the button as it is; alarm mode never changes it.
     */
    private void updatePlayButton(final String status) {
        if (bAlarmMode) {
            return;
        }

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                public void run() {
                    if (status.equals("STOPPED")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    } else if (status.equals("PLAYING")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                }
            });
        }
    }

    @Override
    public void bindSlots() {
        // More opens the Ximalaya search page in the vfrag container; the true flag is passed to
        // FragmentNavigator.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain frag = new FragTabXmlyNewSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Pull-to-refresh calls resetPaging, whose body is empty, ends the refresh at once and
        // clears the scrolling flag; it sends no request.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                resetPaging();
                layout.refreshCompleted();
                albumAdapter.setScrolling(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                // When the last page had no tracks or a load is running, pageIndex stays;
                // requestAlbumList then re-requests the same page or returns because of isLoading.
                if (hasMore && !isLoading) {
                    pageIndex++;
                }
                requestAlbumList();
            }
        });

        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presetAlbums();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
    }

    /**
     * Loads cover icons only for settled rows. Child n of the list maps to track first-1+n because
     * position 0 is the header; with first 1 and last 6, children 0 to 4 load tracks 0 to 4.
     */
    private void loadVisibleIcons(int first, int last) {
        List<AlbumInfo> list = albumAdapter.getAlbumList();
        int n = 0;
        // Positions are shifted by one because of the list header view
        for (int i = first - 1; i < last - 1; i++) {
            View childView = vptrList.getChildAt(n);
            if (childView != null) {
                ImageView icon = (ImageView) childView.findViewById(R.id.vicon);
                if (icon != null) {
                    // Icons are decoded as a width_80 square, using the adapter's default icon as
                    // both placeholder and error image.
                    int dimen = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);

                    ImageLoadConfig.OverrideSize bitmapSize = new ImageLoadConfig.OverrideSize(dimen, dimen);
                    ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(albumAdapter.getDefaultIconRes())
                            .setErrorResId(albumAdapter.getDefaultIconRes())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(bitmapSize).build();
                    // No listener is passed, so nothing is done when an icon load finishes or
                    // fails.
                    GlideMgtUtil.loadStringRes(getContext(), icon, list.get(i).albumArtURI, imageLoadConfig, null);
                }
            }
            n++;
        }
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Preset is hidden when the app config hides presets or the page picks alarm music.
        if (config.AppConfig.hidePreset || bAlarmMode) {
            presetButton.setVisibility(View.GONE);
        } else {
            presetButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts at most one page fetch; the loading dialog stays up until a callback hides it.
     */
    private void requestAlbumList() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        resetPaging();
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ximalaya_Loading____"));
        // Page size 50 and "asc" order are the same values used for the queue and preset URLs, so
        // those URLs describe these pages.
        XimalayaApi.fetchAlbumBrowse(hotItem.albumId, "asc", pageIndex, 50, albumListCallback);
    }

    /**
     * Both branches clear isLoading and end the load-more animation; success appends the page and
     * refreshes the play button.
     */
    AlbumPageCallback albumListCallback = new AlbumPageCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem model, List<XmlyNewBaseItem> items) {
            isLoading = false;
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
            appendItems(items);
            updateDlnaStatus();
        }

        @Override
        public void onFailure(Throwable ex) {
            isLoading = false;
            // Clearing hasMore makes the next pull-up retry the same pageIndex; the list already
            // loaded is posted again unchanged.
            hasMore = false;
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            updateAlbumList(albumInfos);
        }
    };

    /**
     * Converts a page and appends its playable tracks. Each item is cast to
     * XmlyNewAlbumListDetailItem, and items without a 32 play URL are dropped.
     */
    private void appendItems(List<XmlyNewBaseItem> items) {
        List<AlbumInfo> list = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                XmlyNewAlbumListDetailItem item = (XmlyNewAlbumListDetailItem) items.get(i);
                AlbumInfo info = convertToAlbumInfo(item);
                if (info != null) {
                    list.add(info);
                }
            }
        }

        // hasMore follows converted tracks, not raw items: a page of 50 where none has a play URL
        // sets it false, as does an empty or null page.
        if (list == null || list.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (list != null && list.size() > 0) {
            albumInfos.addAll(list);
        }

        updateAlbumList(albumInfos);
    }

    /**
     * Posts to the UI thread; play and preset are enabled and the empty label hidden only when the
     * list has tracks.
     */
    private void updateAlbumList(final List<AlbumInfo> albums) {
        if (uiHandler != null && albumAdapter != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (albums != null && albums.size() > 0) {
                        playButton.setEnabled(true);
                        presetButton.setEnabled(true);
                        emptyLabel.setVisibility(View.GONE);
                    } else {
                        // Play and preset are disabled when the list is empty, and enabled again
                        // once results come in.
                        playButton.setEnabled(false);
                        presetButton.setEnabled(false);
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                    // The adapter gets the same list object, so later appends to albumInfos are
                    // shared with it.
                    albumAdapter.setAlbumList(albums);
                    albumAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns null for tracks lacking play_url_32, which callers skip. Album title and id come
     * from hotItem, singer id and pick count are 0, and the announcer fills both creator and
     * artist.
     */
    private AlbumInfo convertToAlbumInfo(XmlyNewAlbumListDetailItem item) {
        AlbumInfo info = null;
        if (item.play_url_32 != null) {
            info = new XmlyNewAlbumInfo();
            info.song_id = item.id;
            info.title = item.track_title;
            info.creator = item.announcer_nickname;
            info.artist = item.announcer_nickname;
            info.Singer_ID = 0;
            info.album = hotItem.album_title;
            info.album_id = hotItem.albumId;
            info.sourceType = "Ximalaya";
            info.pick_count = 0;
            info.albumArtURI = item.cover_url_large;
            info.playUri = item.play_url_32;

            ((XmlyNewAlbumInfo) info).create_at = XimalayaApi.formatDate(item.created_at);
            ((XmlyNewAlbumInfo) info).plays_count = item.play_count;
        }
        return info;
    }

    /**
     * Row taps play from that row; the more button loads that row's options and opens the menu
     * dialog over the list.
     */
    private XmlyNewTrackAdapter createAdapter() {
        XmlyNewTrackAdapter adapter = new XmlyNewTrackAdapter(getActivity());
        adapter.setAlarmMode(bAlarmMode);
        adapter.setOnItemClickListener(new XmlyNewTrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                playAlbumAt(position);
            }
        });
        adapter.setOnMoreClickListener(new XmlyNewTrackAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumInfo> albums) {
                setAlbumInfos(albums, position);
                setFavoriteOption();
                setCustomListOption(true);
                setNextPlayOptionStatus();
                // The menu for these rows offers favorite, custom list and play-next, but neither
                // the album nor the singer option.
                setAlbumOption(false);
                setSingerOption(false);
                showDlg(vptrList);
            }
        });
        return adapter;
    }

    private void notifyAdapterChanged() {
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When a fragment-hide message arrives, the list is redrawn and the play button re-read on the
     * UI thread; updateDlnaStatus posts once more from there.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyAdapterChanged();
                            updateDlnaStatus();
                        }
                    });
                }
            }
        }
    }
}
