/*
 * Shows one province's radio stations in three tabs, categories 1, 2 and 3, labelled country, city
 * and network. Stations are fetched ten per page through XimalayaApi.fetchRadios, and a tapped
 * station is either played or handed to the alarm picker. onActivityCreated loads page 1 of tab 1.
 * Switching tabs shows a tab's cached list or loads its current page, and load-more asks for the
 * next page while that tab's has-more flag is set. loadPage records the requested tab and page in
 * shared fields, which loadCallback reads to route the answer, so isLoading allows one request at
 * a time.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhibo;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.AlbumPageCallback;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.ximalaya.XmlyNewZhiboAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.TrackList;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabXmlyNewZhiboStation extends FragTabXmlyNewBase {
    private TextView titleView = null;
    private TextView emptyLabelView = null;
    private Button backButton = null;
    private Button moreButton = null;

    /**
     * Bound to the looper of the thread that builds the fragment; refreshList and update post
     * their adapter work through it, so they can be called from load callbacks.
     */
    Handler handler = new Handler();
    /**
     * True from loadPage's request until loadCallback answers; while set, further loadPage calls
     * are dropped, not queued.
     */
    private boolean isLoading = false;
    /**
     * Category (1 to 3) and page of the request in flight, written by loadPage together with
     * loadingPage. The callback carries no tab, so onSuccess reads these to pick the list, counter
     * and flag to update.
     */
    private int loadingTab = 1;
    private int loadingPage = 1;
    private RadioGroup radioGroup = null;
    private RadioButton countryRadio = null;
    private RadioButton cityRadio = null;
    private RadioButton networkRadio = null;

    /**
     * Tab on screen: 1 country, 2 city, 3 network. The same numbers are sent as the API category
     * and to adapter.setTabType.
     */
    private int currentTab = 1;
    /**
     * Items gathered per tab, kept across tab switches so a revisited tab shows without a request;
     * clicks and idle rows cast them to XmlyNewZhiboStationItemInfo.
     */
    private List<XmlyNewBaseItem> countryItems = new ArrayList<>();
    private List<XmlyNewBaseItem> cityItems = new ArrayList<>();
    private List<XmlyNewBaseItem> networkItems = new ArrayList<>();

    /**
     * Set true when a tab's last answer held at least one item, false when it held none; load-more
     * requests another page only while true.
     */
    private boolean countryHasMore = false;
    private boolean cityHasMore = false;
    private boolean networkHasMore = false;

    /**
     * Last page loaded successfully per tab, starting at 1. It moves only in onSuccess, so after a
     * failure the same page number is asked for again.
     */
    private int countryPage = 1;
    private int cityPage = 1;
    private int networkPage = 1;
    private Resources resources = null;

    private LinearLayout tabHostLayout;

    /**
     * Must be set before initView, which upper-cases province_name for the title, and before any
     * load, which sends province_code.
     */
    public void setProvinceInfo(XmlyNewZhiboItemInfo provinceInfo) {
        this.provinceInfo = provinceInfo;
    }

    private XmlyNewZhiboItemInfo provinceInfo = null;

    XmlyNewZhiboAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhibo_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showContentView(true);
        // Only tab 1 loads here; the city and network tabs fetch on first selection.
        loadPage(1, countryPage);
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    // Nothing is scheduled here, so there is nothing to cancel.
    private void cancelPendingLoad() {

    }

    @Override
    public void onPause() {
        super.onPause();
        cancelPendingLoad();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        emptyLabelView = (TextView) cview.findViewById(R.id.id_emptylable);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        countryRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        cityRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        networkRadio = (RadioButton) cview.findViewById(R.id.radio_three);

        emptyLabelView.setText(SkinHelper.lookupString("ximalaya_No_Results"));
        countryRadio.setText(SkinHelper.lookupString("ximalaya_Country"));
        cityRadio.setText(SkinHelper.lookupString("ximalaya_City"));
        networkRadio.setText(SkinHelper.lookupString("ximalaya_Network"));
        // Throws if setProvinceInfo was not called first.
        titleView.setText(provinceInfo.province_name.toUpperCase());
        initPTRBox(cview);
        adapter = createAdapter();
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search fragment in the R.id.vfrag container.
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

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down does not reload anything; it only ends the refresh gesture, so the
                // cached lists stay as they are.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Each tab asks for the page after its own counter, e.g. countryPage 2 with
                // countryHasMore true requests page 3. With no more pages the footer closes at
                // once. A request dropped because one is in flight leaves the footer open until
                // that one answers.
                if (currentTab == 1) {
                    if (countryHasMore) {
                        // The counter is advanced when the answer for the next page arrives. A
                        // successful answer for page N is appended after pages 1 to N-1.
                        loadPage(1, countryPage + 1);
                    } else {
                        loadmoreCompleted();
                    }

                } else if (currentTab == 2) {
                    if (cityHasMore) {
                        loadPage(2, cityPage + 1);
                    } else {
                        loadmoreCompleted();
                    }

                } else if (currentTab == 3) {
                    if (networkHasMore) {
                        loadPage(3, networkPage + 1);
                    } else {
                        loadmoreCompleted();
                    }
                }
            }
        });

        vptrList.setOnScrollListener(new VisibleItemsScrollListener() {
            @Override
            public void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void dispatchScrollState(AbsListView view, int scrollState) {
                // Any scroll-state change marks the adapter as scrolling; it goes back to false
                // only on a tab change.
                adapter.setScrolling(true);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    cancelPendingLoad();
                }
            }

            @Override
            public void onItemIdle(AbsListView view, int index) {
                // index is used directly on the current tab's list, so it must equal the adapter
                // position; a null image means no matching row and nothing is loaded.
                ImageView image = FragTabPTRBase.getDestImageView(view, index, R.id.vicon);
                if (image != null) {
                    String imgUrl = "";
                    if (currentTab == 1) {
                        imgUrl = ((XmlyNewZhiboStationItemInfo) countryItems.get(index)).cover_url_large;
                    } else if (currentTab == 2) {
                        imgUrl = ((XmlyNewZhiboStationItemInfo) cityItems.get(index)).cover_url_large;
                    } else if (currentTab == 3) {
                        imgUrl = ((XmlyNewZhiboStationItemInfo) networkItems.get(index)).cover_url_large;
                    }

                    // Cover is requested at width_60 by width_60 pixels, with the adapter's
                    // default icon as placeholder and error image and source-level disk caching.
                    int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                    ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);

                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(adapter.getDefaultIconResId()).setErrorResId(adapter.getDefaultIconResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(overrideSize)
                            .build();
                    GlideMgtUtil.loadStringRes(getContext(), image, imgUrl, config, null);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cancelPendingLoad();
                adapter.setScrolling(false);
                if (checkedId == countryRadio.getId()) {
                    currentTab = 1;
                    // A filled tab is redrawn from cache; an empty one loads its counter's page,
                    // which stays 1 until a first success.
                    if (countryItems != null && countryItems.size() > 0) {
                        refreshList(countryItems);
                    } else {
                        loadPage(1, countryPage);
                    }
                } else if (checkedId == cityRadio.getId()) {
                    currentTab = 2;
                    if (cityItems != null && cityItems.size() > 0) {
                        refreshList(cityItems);
                    } else {
                        loadPage(2, cityPage);
                    }
                } else if (checkedId == networkRadio.getId()) {
                    currentTab = 3;
                    if (networkItems != null && networkItems.size() > 0) {
                        refreshList(networkItems);
                    } else {
                        loadPage(3, networkPage);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        applySkin();
    }

    private void applySkin() {
        // Colours the tab bar and gives each radio a checked/unchecked text colour list. The tint
        // is applied three times, one result per radio button.
        tabHostLayout.setBackgroundColor(ThemeColors.tabBackground);
        radioGroup.setBackgroundColor(ThemeColors.tabBackground);
        countryRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormal, ThemeColors.tabHighlight));
        cityRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormal, ThemeColors.tabHighlight));
        networkRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormal, ThemeColors.tabHighlight));

        Drawable btn_drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
        Drawable newDrawable1 = SkinHelper.tintDrawableWithColor(btn_drawable, ThemeColors.tabHighlight);
        Drawable newDrawable2 = SkinHelper.tintDrawableWithColor(btn_drawable, ThemeColors.tabHighlight);
        Drawable newDrawable3 = SkinHelper.tintDrawableWithColor(btn_drawable, ThemeColors.tabHighlight);

        countryRadio.setBackground(newDrawable1);
        cityRadio.setBackground(newDrawable2);
        networkRadio.setBackground(newDrawable3);
    }

    private XmlyNewZhiboAdapter createAdapter() {
        // A click is mapped back by position into the current tab's own list; the list passed to
        // the listener is not used.
        final XmlyNewZhiboAdapter adapter = new XmlyNewZhiboAdapter(getActivity());
        adapter.setOnItemClickListener(new XmlyNewZhiboAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, List<XmlyNewBaseItem> list) {
                if (currentTab == 1) {
                    playItem((XmlyNewZhiboStationItemInfo) countryItems.get(pos), pos);
                } else if (currentTab == 2) {
                    playItem((XmlyNewZhiboStationItemInfo) cityItems.get(pos), pos);
                } else if (currentTab == 3) {
                    playItem((XmlyNewZhiboStationItemInfo) networkItems.get(pos), pos);
                }
            }
        });
        return adapter;
    }

    /**
     * A null station, or a conversion that returns null, does nothing. Otherwise the station
     * becomes a one-item AlbumInfo list under a source marked as radio. SearchUrl records the
     * tab's category, province and last loaded page at size 10, e.g. a city station with cityPage
     * 2 gets buildRadiosUrl(2, code, 2, 10).
     */
    private void playItem(XmlyNewZhiboStationItemInfo info, int pos) {
        if (info != null) {
            AlbumInfo albumInfo = XmlyNewZhiboStationItemInfo.covert2AlbumInfo(info);
            if (albumInfo != null) {
                List<AlbumInfo> list = new ArrayList<>();
                list.add(albumInfo);

                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = info.radio_name;
                sourceItem.Source = "Ximalaya";
                sourceItem.SearchUrl = "";
                sourceItem.isRadio = true;

                if (currentTab == 1) {
                    int page = countryPage;
                    sourceItem.SearchUrl = XimalayaApi.buildRadiosUrl(1, provinceInfo.province_code, page, 10);
                } else if (currentTab == 2) {
                    int page = cityPage;
                    sourceItem.SearchUrl = XimalayaApi.buildRadiosUrl(2, provinceInfo.province_code, page, 10);
                } else if (currentTab == 3) {
                    int page = networkPage;
                    sourceItem.SearchUrl = XimalayaApi.buildRadiosUrl(3, provinceInfo.province_code, page, 10);
                }

                // In alarm mode LastPlayIndex is the 1-based position (pos 0 gives "1") and the
                // name joins album title and station. Otherwise the play queue is replaced from
                // index 0 and withWaiting3sShowing is called.
                if (bAlarmMode) {
                    sourceItem.LastPlayIndex = (pos + 1) + "";
                    sourceItem.Name = albumInfo.title + " - " + info.radio_name;
                    pickForAlarm(sourceItem, list);
                } else {
                    PlayQueueHelper.replaceQueueFromIndex(sourceItem, list, 0);
                    withWaiting3sShowing();
                }
            }
        }
    }

    /**
     * The host activity must be an AlarmMusicSelectActivity, or the cast throws
     * ClassCastException.
     */
    private void pickForAlarm(SourceItemBase q, List<AlbumInfo> _list) {
        TrackList tl = new TrackList(q, _list);
        final ListItem listItem = new ListItem("Ximalaya", tl);
        listItem.setTitle(q.Name);
        ((AlarmMusicSelectActivity) getActivity()).notifySelection(listItem);
    }

    // Appends a fetched page to the list of the tab it was requested for.
    AlbumPageCallback loadCallback = new AlbumPageCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem info, List<XmlyNewBaseItem> list) {
            // Loading state is cleared first, so a new request can start straight away.
            WAApplication.instance.showLoading(getActivity(), false, null);
            isLoading = false;
            loadmoreCompleted();
            // Example: page 2 of tab 2 returning 10 items sets cityPage to 2 and cityHasMore to
            // true and appends the 10 after the stored items. A null or empty answer sets the flag
            // false. When nothing is stored yet, the received list replaces the field by
            // reference.
            if (loadingTab == 1) {
                countryPage = loadingPage;
                if (list != null && list.size() > 0) {
                    countryHasMore = true;
                } else {
                    countryHasMore = false;
                }

                if (countryItems != null && countryItems.size() > 0) {
                    countryItems.addAll(list);
                } else {
                    countryItems = list;
                }
                // Only redraws if that tab is still on screen; otherwise the data waits in the
                // cache until the tab is chosen.
                if (currentTab == 1) {
                    refreshList(countryItems);
                }
            } else if (loadingTab == 2) {
                cityPage = loadingPage;
                if (list != null && list.size() > 0) {
                    cityHasMore = true;
                } else {
                    cityHasMore = false;
                }

                if (cityItems != null && cityItems.size() > 0) {
                    cityItems.addAll(list);
                } else {
                    cityItems = list;
                }
                if (currentTab == 2) {
                    refreshList(cityItems);
                }
            } else if (loadingTab == 3) {
                networkPage = loadingPage;
                if (list != null && list.size() > 0) {
                    networkHasMore = true;
                } else {
                    networkHasMore = false;
                }

                if (networkItems != null && networkItems.size() > 0) {
                    networkItems.addAll(list);
                } else {
                    networkItems = list;
                }
                if (currentTab == 3) {
                    refreshList(networkItems);
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Nothing is stored and no counter or flag changes; the current tab's cached list is
            // redrawn so the empty label matches it.
            isLoading = false;
            loadmoreCompleted();
            WAApplication.instance.showLoading(getActivity(), false, null);
            List<XmlyNewBaseItem> itemList = null;
            if (currentTab == 1) {
                itemList = countryItems;
            } else if (currentTab == 2) {
                itemList = cityItems;
            } else if (currentTab == 3) {
                itemList = networkItems;
            }
            refreshList(itemList);
        }
    };

    /**
     * Dropped while a request is active. Example: loadPage(3, 1) sends fetchRadios(3,
     * province_code, 1, 10, loadCallback) and shows the loading overlay, which both callbacks
     * hide.
     */
    private void loadPage(int cat, int page) {
        if (!isLoading) {
            isLoading = true;
            loadingTab = cat;
            loadingPage = page;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ximalaya_Loading____"));
            XimalayaApi.fetchRadios(cat, provinceInfo.province_code, page, 10, loadCallback);
        }
    }

    /**
     * Does nothing until the adapter exists. The label shows for a null or empty list, and
     * currentTab is read when the posted runnable runs, not when it is posted.
     */
    private void refreshList(final List<XmlyNewBaseItem> items) {
        if (handler != null && adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        showEmptyView(cview, false);
                    } else {
                        showEmptyView(cview, true);
                    }
                    adapter.setItems(items);
                    adapter.setTabType(currentTab);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Album-info update messages only redraw the rows through the handler; the lists are not
        // changed, and other messages go only to the base class.
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            if (msg.getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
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
