/*
 * Runs a keyword search over four result kinds and shows the selected kind in one list: stations,
 * stations found by song, podcasts and playlists. A keyword picked from the search-history popup
 * clears every tab's cache and page counters, then searches the current tab. Switching tabs shows
 * that tab's cached results or starts a search, and pulling up at the list end asks for the next
 * page. Each search method sends a request through RadioNetApi with its own callback, which moves
 * the page counters, appends to the tab's cache and hands that cache to the shared adapter. One
 * loading flag covers all four tabs, so a search is skipped while another is in flight. The
 * fragment also observes AlbumInfoObservable so rows are redrawn when play status changes.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory2;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragSearchMain extends FragTabRadioNetBase implements Observer {
    /**
     * Kept from onCreate and used by the callbacks to reach the UI thread through runOnUiThread,
     * and as the context for cover loading and playback.
     */
    FragmentActivity activity;
    RelativeLayout contentLayout;



    /**
     * Sends every search and station-info request; each call is given one of the callback fields
     * below, which report back into this fragment.
     */
    RadioNetApi requester;

    private Button backButton;
    Button searchButton;

    private RelativeLayout searchBox;
    private TextView titleView;
    private SearchHistoryPopup searchPopup;
    private LinearLayout tabHostLayout;
    private TextView searchMsgView;

    private LinearLayout headerTabHostLayout;
    private Button moreButton = null;

    private TextView emptyHint = null;
    /**
     * Set in onCreate and cleared by the first onActivityCreated, so later view re-creations only
     * make the list visible and start no search.
     */
    private boolean firstLoad = false;

    /**
     * Shared by all four tabs: set just before a request is sent and cleared by its callback or by
     * cancelLoading. While it is true every search method returns at once, so a tab switch or
     * load-more during a request is dropped rather than queued.
     */
    private boolean loading = false;
    /**
     * The keyword of the current search; the search methods compare the requested keyword with it
     * to know whether the shown rows belong to an older search.
     */
    private String keyword = "";
    /**
     * Number of results asked for per request; sent to the API as a string together with the next
     * page number.
     */
    private final int pageSize = 50;
    /**
     * Bound to the looper of the thread that constructs the fragment; used to post adapter
     * updates, the delayed load-more completion and the playlist loading timeout, all of which
     * cancelLoading can drop at once.
     */
    private Handler uiHandler = new Handler();
    private Resources appResources = null;

    private View headerTabView = null;
    private RadioGroup headerRadioGroup = null;

    private RadioGroup tabRadioGroup = null;

    private RadioButton stationsRadio = null;
    private RadioButton songsRadio = null;
    private RadioButton podcastsRadio = null;
    private RadioButton playlistsRadio = null;

    /**
     * Index of the active tab: 0 stations, 1 songs, 2 podcasts, 3 playlists. It matches the
     * SEARCH_TYPE constants and is also the child index used to keep the two radio groups in step.
     */
    private int selectedTab = 0;

    /**
     * Each tab keeps a pair: the page index reported by its last result and the page number to
     * request next. A search is skipped when both are equal and non-zero, meaning the last result
     * did not move the next page on.
     */
    private int stationPageLoaded = 0;
    private int stationNextPage = 1;

    private int songPageLoaded = 0;
    private int songNextPage = 1;

    private int podcastPageLoaded = 0;
    private int podcastNextPage = 1;

    private int playlistPageLoaded = 0;
    private int playlistNextPage = 1;

    /**
     * Per-tab result caches. They stay null until the first result for that tab, which becomes the
     * cache list itself; later pages are appended to it and resetSearchState empties it in place.
     */
    private List<RadioItem> songResults = null;
    private List<RadioItem> podcastResults = null;
    private List<RadioItem> playlistResults = null;
    private List<RadioItem> stationResults = null;

    /**
     * Tinted background for the checked tab, built once by updateTabBackground and then moved from
     * button to button.
     */
    Drawable tabBackground = null;

    /**
     * Scroll range stored by onScroll so loadVisibleCovers can be run with it once scrolling
     * stops; lastVisibleItem is one past the last visible position.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * Creates the search-history popup with its storage key and the API requester, and arms
     * firstLoad for the first onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchPopup = new SearchHistoryPopup(getActivity(), "radiode_search");
        activity = getActivity();
        requester = new RadioNetApi();
        firstLoad = true;
    }

    /**
     * Inflates the layout only once and keeps it in cview; on later calls the kept view is
     * returned again, so list contents and tab state survive navigating away and back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_search_main, null);
            initView();
        } else {
            // A view can have only one parent, so the kept view is detached from the container it
            // was last shown in before being returned again.
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null)
                parent.removeView(cview);
        }

        // Runs on every call, also when the view was reused, so listeners and the observer
        // registration are set again and the theme colors are reapplied.
        bindSlots();
        initUtils();
        return cview;
    }

    /**
     * Sets the adapter only when none is attached yet, so a reused view keeps its adapter and
     * items; then installs the row click handler and decides whether the first search runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getListAdapter returns null here on the first pass, because the list has its header
        // views but no adapter yet.
        if (getListAdapter() == null) {
            vptrList.setAdapter(createAdapter());
        }
        vptrList.setTag("FragSearchMain");
        // The row id, cast to int, is used as the index into the adapter's items rather than the
        // position, which also counts the two header views above the rows.
        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only the podcasts tab opens the podcast detail page; stations, songs and
                // playlists rows all open the station detail page.
                if (podcastsRadio.isChecked()) {
                    openPodcastDetail((int) id, getListAdapter().getItems());
                } else {
                    openStationDetail((int) id, getListAdapter().getItems());
                }
            }
        });


        // On the first pass a search only starts if the keyword is non-blank; with the starting
        // empty keyword the flag is just cleared. Later passes only make the list visible again.
        if (!firstLoad) {
            vptrList.setVisibility(View.VISIBLE);
        } else if (keyword != null && keyword.trim().length() > 0) {
            keyword = keyword.trim();
            searchStations(keyword);
            firstLoad = false;
        } else {
            firstLoad = false;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    /**
     * Finds and labels the views, adds the two list header views (search box, then the in-list tab
     * bar) and hides the top tab bar and empty hint until there are results.
     */
    @Override
    public void initView() {
        // Resources come from the application instance rather than the fragment's activity.
        appResources = WAApplication.instance.getResources();

        contentLayout = cview.findViewById(R.id.vcontent);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = cview.findViewById(R.id.vtitle);
        emptyHint = cview.findViewById(R.id.vemptyHint);
        tabHostLayout = cview.findViewById(R.id.tabhost_layout);


        // The four top-tab buttons hold the tab selection; onTabChanged compares the checked id
        // against their ids, even though their layout is hidden below.
        tabRadioGroup = cview.findViewById(R.id.radiogroup);
        stationsRadio = cview.findViewById(R.id.radio_one);
        songsRadio = cview.findViewById(R.id.radio_two);
        podcastsRadio = cview.findViewById(R.id.radio_three);
        playlistsRadio = cview.findViewById(R.id.radio_four);
        stationsRadio.setText(SkinHelper.lookupString("radionet_station"));
        songsRadio.setText(SkinHelper.lookupString("radionet_Songs"));
        podcastsRadio.setText(SkinHelper.lookupString("radionet_Podcasts"));
        playlistsRadio.setText(SkinHelper.lookupString("radionet_Playlists").toUpperCase());

        searchMsgView = cview.findViewById(R.id.vsearch_msg);


        // The more button is disabled and invisible and gets no click listener anywhere here.
        moreButton = cview.findViewById(R.id.vmore);
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);

        searchMsgView.setText(SkinHelper.lookupString("radionet_Find_your_favorite_station_n"));
        emptyHint.setText(SkinHelper.lookupString("radionet_No_Result"));

        this.initPageView(cview);


        moreButton.setBackgroundResource(R.drawable.select_icon_more);
        initPTRBox(cview);

        // Only checks whether Wi-Fi is switched on, once, when the view is built; the message and
        // icon are not updated later if the state changes.
        WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            searchMsgView.setText(SkinHelper.lookupString("radionet_Find_your_favorite_station_n"));
            Drawable topDrawable = getResources().getDrawable(R.drawable.icon_available_search_an);
            // setCompoundDrawables draws nothing unless bounds are set, so the icon is given its
            // own minimum size first.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, topDrawable, null, null);
        } else {
            searchMsgView.setText(SkinHelper.lookupString("radionet_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet").toString());
            Drawable topDrawable = getResources().getDrawable(R.drawable.icon_not_available_search_an);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, topDrawable, null, null);
        }

        // The search box is a list header, not part of the fragment layout, so it scrolls away
        // with the rows; tapping it opens the history popup wired in bindSlots.
        View searchBoxView = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        searchBox = searchBoxView.findViewById(R.id.vsearch_box);

        searchButton = searchBoxView.findViewById(R.id.vearch_btn);
        searchButton.setText(SkinHelper.lookupString("search_Search"));

        // Both headers are added here, before onActivityCreated sets the adapter, so the list
        // wraps the adapter in a HeaderViewListAdapter, which getListAdapter unwraps. Their count
        // of two is the offset used in loadVisibleCovers.
        vptrList.addHeaderView(searchBoxView);
        vptrList.setHeaderDividersEnabled(false);


        // A second tab bar inside the list header, labelled for stations, songs and podcasts only;
        // it mirrors the top tab bar through the child index in selectedTab.
        headerTabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_3_radiobtns, null);
        headerTabHostLayout = headerTabView.findViewById(R.id.tabhost_layout);
        headerRadioGroup = headerTabView.findViewById(R.id.radiogroup);
        ((RadioButton) headerRadioGroup.getChildAt(0)).setText(SkinHelper.lookupString("radionet_Stations"));
        ((RadioButton) headerRadioGroup.getChildAt(1)).setText(SkinHelper.lookupString("radionet_Songs"));
        ((RadioButton) headerRadioGroup.getChildAt(2)).setText(SkinHelper.lookupString("radionet_Podcasts"));
        // The in-list tabs stay hidden until a history keyword is picked, so no tabs show before
        // the first search.
        headerTabHostLayout.setVisibility(View.GONE);
        vptrList.addHeaderView(headerTabView);

        // The top tab bar is always hidden, so the in-list copy is the one the user touches.
        tabHostLayout.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);

        titleView.setText(SkinHelper.lookupString("radionet_Search").toUpperCase());
    }

    /**
     * Removes the observer added in bindSlots, which would otherwise keep receiving album messages
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    /**
     * Wires every listener: back navigation, the album observer, the two mirrored tab groups, the
     * history popup, the load-more box and the scroll listener used for cover loading.
     */
    @Override
    public void bindSlots() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.popBack(getActivity());
            }
        });

        // Paired with deleteObserver in onDestroy; from then on update receives the observable's
        // messages.
        AlbumInfoObservable.getInstance().addObserver(this);



        // A change in the in-list tabs runs the tab logic, then checks the top button at the same
        // index so both groups show the same tab. Checking a button that is already checked fires
        // no change, so the two listeners stop after one round.
        headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChanged(checkedId);
                // getChildAt returns null when a group has no child at that index, for example
                // when a group has fewer buttons than the selected tab index needs; the null check
                // skips that case.
                RadioButton tab = (RadioButton) tabRadioGroup.getChildAt(selectedTab);
                if (tab != null) {
                    tab.setChecked(true);
                }
            }
        });

        // Same mirroring in the other direction: the top group runs the tab logic and then checks
        // the in-list button at selectedTab.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChanged(checkedId);
                RadioButton tab = (RadioButton) headerRadioGroup.getChildAt(selectedTab);
                if (tab != null) {
                    tab.setChecked(true);
                }
            }
        });

        // A keyword picked from history shows the in-list tabs, puts the keyword on the search
        // button in place of its icons, drops every tab's cached pages and searches the current
        // tab. resetSearchState leaves the keyword field alone, so the search method then sees a
        // new keyword.
        searchPopup.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener() {
            @Override
            public void onItemSelected(SearchRequest request) {
                headerTabHostLayout.setVisibility(View.VISIBLE);
                searchButton.setText(request.keyword);
                searchButton.setCompoundDrawables(null, null, null, null);
                resetSearchState();
                if (selectedTab == 0) {
                    /* Stations */
                    searchStations(request.keyword);
                } else if (SEARCH_TYPE_SONGS == selectedTab) {
                    /* Songs */
                    searchSongs(request.keyword);
                } else if (SEARCH_TYPE_PODCASTS == selectedTab) {
                    /* Podcasts */
                    searchPodcasts(request.keyword);
                } else if (SEARCH_TYPE_PLAYLISTS == selectedTab) {
                    /* Playlists */
                    searchPlaylists(request.keyword);
                }
            }
        });

        // Marking this fragment while the popup is open lets the navigator treat it specially
        // until the popup's dismiss listener clears the mark.
        searchBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchPopup.showAt(v);
                FragmentNavigator.markFragment(getActivity(), FragSearchMain.this);
            }
        });

        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                FragmentNavigator.clearMarkedFragment(getActivity());
            }
        });

        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        // Pull-down is switched off just above, so onRefresh only ends the gesture. Load-more ends
        // its spinner at once and asks for the next page of the selected tab with the current
        // keyword; the page number comes from that tab's counters.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                resetLoading();
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
                if (selectedTab == 0) {
                    /* Stations */
                    searchStations(keyword);
                } else if (SEARCH_TYPE_SONGS == selectedTab) {
                    /* Songs */
                    searchSongs(keyword);
                } else if (SEARCH_TYPE_PODCASTS == selectedTab) {
                    /* Podcasts */
                    searchPodcasts(keyword);
                } else if (SEARCH_TYPE_PLAYLISTS == selectedTab) {
                    /* Playlists */
                    searchPlaylists(keyword);
                }
            }
        });

        // onScroll only stores the visible range; loadVisibleCovers runs with that range once the
        // list comes to rest.
        vptrList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while scrolling; on idle it resumes and covers for
                // the visible rows are then loaded directly below.
                getListAdapter().imagesPaused = scrollState != SCROLL_STATE_IDLE;
                if (scrollState == SCROLL_STATE_IDLE) {
                    loadVisibleCovers(firstVisibleItem, lastVisibleItem);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                FragSearchMain.this.firstVisibleItem = firstVisibleItem;
                // One past the last visible position; for example 2 + 8 visible rows gives 10.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });
    }

    /**
     * Loads the album art for the rows on screen directly through Glide, for use after a scroll
     * ends while the adapter's own image loading was paused. For first 0 and last 8 the loop runs
     * i = 0 to 5 and reads child views 2 to 7, skipping the two header views; an item is loaded
     * only when the list has an entry at i and the row has an icon view.
     */
    private void loadVisibleCovers(int firstVisible, int lastVisible) {
        int j = 0;
        final List<RadioItem> list = getListAdapter().getItems();
        // Child views are offset by the two list headers
        for (int i = firstVisible; i < lastVisible - 2; i++) {
            // getChildAt counts only the views currently on screen, so j starts at 0 for the first
            // visible one and the +2 steps over the headers.
            ImageView imageView = (ImageView) (vptrList.getChildAt(j + 2).findViewById(R.id.vicon));
            if (list.size() > i && imageView != null) {
                // The original download is cached on disk, and the same placeholder is used while
                // loading and on error.
                ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).build();
                GlideMgtUtil.loadStringRes(activity, imageView, list.get(i).albumArtURI, imageLoadConfig, null);
            }
            j++;
        }
    }

    /**
     * Maps the checked button id to the tab index, then shows that tab's cached results if it has
     * any, or else searches it with the current keyword. An id matching none of the four top
     * buttons leaves selectedTab unchanged and only refreshes the highlight.
     */
    private void onTabChanged(int checkedId) {
        if (checkedId == stationsRadio.getId()) {
            /* Stations */
            selectedTab = 0;
            if (stationResults != null && stationResults.size() > 0) {
                showTabResults(selectedTab, stationResults);
            } else {
                searchStations(keyword);
            }
        } else if (checkedId == songsRadio.getId()) {
            /* Songs */
            selectedTab = 1;
            if (songResults != null && songResults.size() > 0) {
                showTabResults(selectedTab, songResults);
            } else {
                searchSongs(keyword);
            }
        } else if (checkedId == podcastsRadio.getId()) {
            /* Podcasts */
            selectedTab = 2;
            if (podcastResults != null && podcastResults.size() > 0) {
                showTabResults(selectedTab, podcastResults);
            } else {
                searchPodcasts(keyword);
            }
        } else if (checkedId == playlistsRadio.getId()) {
            /* Playlists */
            selectedTab = 3;
            if (playlistResults != null && playlistResults.size() > 0) {
                showTabResults(selectedTab, playlistResults);
            } else {
                searchPlaylists(keyword);
            }
        }
        // Runs after every tab change so the highlight follows selectedTab.
        updateTabBackground();
    }

    /**
     * Called from onCreateView on every view creation, so theme colors are applied to reused views
     * as well.
     */
    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * Each tab button gets a color list with a normal and a checked color, so the text color
     * switches by itself when the button is checked.
     */
    private void updateTabColors() {
        stationsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        songsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        podcastsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        playlistsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
    }

    /**
     * Builds the tinted tab background on the first call only, then clears all four backgrounds
     * and gives the drawable to the button at selectedTab. One drawable instance is on one button
     * at a time.
     */
    private void updateTabBackground() {
        if (tabBackground == null) {
            tabBackground = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));

            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
        }
        // Clearing all four first means only the selected button carries the background; an index
        // outside 0 to 3 leaves none highlighted.
        stationsRadio.setBackground(null);
        songsRadio.setBackground(null);
        podcastsRadio.setBackground(null);
        playlistsRadio.setBackground(null);
        if (tabBackground != null) {
            if (selectedTab == 0) {
                stationsRadio.setBackground(tabBackground);
            } else if (selectedTab == 1) {
                songsRadio.setBackground(tabBackground);
            } else if (selectedTab == 2) {
                podcastsRadio.setBackground(tabBackground);
            } else if (selectedTab == 3) {
                playlistsRadio.setBackground(tabBackground);
            }
        }
    }

    /**
     * Text colors and the highlight are applied together so a theme change updates both.
     */
    private void refreshTheme() {
        this.updateTabColors();
        updateTabBackground();
    }

    /**
     * Applies the current theme colors to the tab bars, hints and background; it runs from
     * initUtils after initView has found these views.
     */
    private void applyTheme() {
        refreshTheme();
        emptyHint.setTextColor(ThemeColors.contentTextColor);
        searchMsgView.setTextColor(ThemeColors.contentTextColor);
        tabHostLayout.setBackgroundColor(ThemeColors.backgroundColor);
        contentLayout.setBackgroundColor(ThemeColors.backgroundColor);
        headerTabHostLayout.setBackgroundColor(ThemeColors.backgroundColor);
    }

    private void resetLoading() {
    }


    /**
     * Handles station results. The page counters move on the calling thread, while the cache
     * append and adapter update run on the UI thread.
     */
    RadioNetApi.RadioNetCallback stationCallback = new RadioNetApi.RadioNetCallback() {

        @Override
        public void onResult(String request, final int pageIndex, final List<RadioItem> items) {
            // The reported page index is recorded as loaded; compared with stationNextPage it
            // decides whether the next load-more still sends a request.
            stationPageLoaded = pageIndex;
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();

            // The next page moves by one for any non-null list, even an empty one. Example: page 1
            // returns items, so loaded becomes 1 and next 2; a null list would leave next at 1,
            // equal to loaded, and further station searches stop in the page check.
            stationNextPage += items == null ? 0 : 1;

            // Without a handler the loading indicator is hidden and the result is dropped.
            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            // The cache is changed inside this runnable, so the stations cache is only touched on
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RadioItemAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        // The first result list becomes the cache itself and later pages are
                        // appended to it; a null page leaves the cache as it is.
                        if (stationResults == null) {
                            stationResults = items;
                        } else if (items != null) {
                            stationResults.addAll(items);
                        }

                        List<RadioItem> res = stationResults;
                        if (res != null && res.size() > 0) {
                            emptyHint.setVisibility(View.GONE);
                        } else {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                        headerTabView.setVisibility(View.VISIBLE);
                        // setLimit receives the tab index, here 0 for stations; the other
                        // callbacks pass 1, 2 and 3.
                        adapter.setLimit(0);
                        adapter.setItems(res);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onResultPaged(String request, int pageIndex, int next, List<RadioItem> items) {

        }

        // On failure the page counters stay as they were, so the same page is asked for again on
        // the next load-more; the rows already in the stations cache are shown again and a failure
        // toast appears.
        @Override
        public void onError(Throwable e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
            if (uiHandler == null) {
                return;
            }

            // The loading flag is cleared only inside this runnable, so until it runs every search
            // method still returns early.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vptrList.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    if (stationResults != null && stationResults.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    loading = false;
                    // The try block catches any exception from the toast or the adapter refresh
                    // and ignores it.
                    try {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Search_Failed"));
                        RadioItemAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            adapter.setLimit(0);
                            adapter.setItems(stationResults);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    /**
     * These values match selectedTab and the index passed to setLimit; stations, index 0, is
     * compared as a literal.
     */
    private static final int SEARCH_TYPE_SONGS = 1;
    private static final int SEARCH_TYPE_PODCASTS = 2;
    private static final int SEARCH_TYPE_PLAYLISTS = 3;

    /**
     * Requests the next page of stations for the keyword. A different keyword replaces the stored
     * one and clears the shown rows; a blank keyword only ends the load-more spinner; otherwise
     * the loading flag and indicator are set, and the request goes out unless the page check finds
     * nothing more to fetch.
     */
    private void searchStations(final String keyword) {
        // Unlike the other three search methods, the empty hint is not hidden before this check.
        if (loading)
            return;

        resetLoading();
        // The row clear is posted rather than done here, so it runs on the handler's thread after
        // the current call stack.
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        RadioItemAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        // A blank keyword sends no request; the spinner is ended 100 ms later through the handler,
        // and the loading flag stays false.
        if (this.keyword.trim().length() == 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
            return;
        }

        // The flag and indicator are set before the page check, so when the check stops the
        // request cancelLoading has to undo both.
        loading = true;
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Searching"));
        // Equal, non-zero counters mean the last result did not move the next page on, so there is
        // nothing further to ask for.
        if (stationPageLoaded == stationNextPage && stationPageLoaded != 0) {
            cancelLoading();
            return;
        }

        // Page number and page size go to the API as strings.
        requester.search("stations", this.keyword, "" + stationNextPage, "" + pageSize, RadioCategory2.DEFAULT, stationCallback);
    }

    /**
     * Handles playlist results. Unlike the other callbacks it appends to the cache on the calling
     * thread and posts only the adapter update through uiHandler.
     */
    final RadioNetApi.RadioNetCallback playlistCallback = new RadioNetApi.RadioNetCallback() {

        @Override
        public void onResult(String request, final int pageIndex, final List<RadioItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            playlistPageLoaded = pageIndex;
            // The next page moves by the number of items received rather than by one. Example: 50
            // items for page 1 move next from 1 to 51; an empty or null list leaves it where it
            // was.
            playlistNextPage += items != null ? items.size() : 0;

            // The first result list becomes the cache; later non-null pages are appended.
            if (playlistResults == null) {
                playlistResults = items;
            } else if (items != null) {
                playlistResults.addAll(items);
            }

            // Without a handler the cache is still updated but the list is not refreshed.
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    RadioItemAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        List<RadioItem> res = playlistResults;
                        headerTabView.setVisibility(View.VISIBLE);
                        if (res != null && res.size() > 0) {
                            emptyHint.setVisibility(View.GONE);
                        } else {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                        // Playlists use index 3 for the adapter, the same value as selectedTab on
                        // this tab.
                        adapter.setLimit(SEARCH_TYPE_PLAYLISTS);
                        adapter.setItems(res);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onResultPaged(String request, int pageIndex, int next, List<RadioItem> items) {

        }

        // Shows the cached playlists again with a failure toast; the empty hint is only switched
        // on when nothing is cached, and the page counters are left as they were.
        @Override
        public void onError(Throwable e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    vptrList.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    loadmoreCompleted();
                    if (playlistResults == null || playlistResults.size() <= 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    try {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Search_Failed"));
                        RadioItemAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            adapter.setLimit(SEARCH_TYPE_PLAYLISTS);
                            adapter.setItems(playlistResults);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    /**
     * Handles song search results, which are stations found by song; it follows the stations
     * callback, including moving the next page by one for any non-null list and changing the cache
     * on the UI thread.
     */
    final RadioNetApi.RadioNetCallback songCallback = new RadioNetApi.RadioNetCallback() {

        @Override
        public void onResult(String request, final int pageIndex, final List<RadioItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            songPageLoaded = pageIndex;
            // Example: loaded 1 and next 2 after a first page; a null result for page 2 gives
            // loaded 2 and next 2, which stops further song requests.
            songNextPage += items != null ? 1 : 0;

            if (uiHandler == null) {
                return;
            }


            // Caches and adapter are changed together in this runnable on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RadioItemAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        if (songResults == null) {
                            songResults = items;
                        } else if (items != null) {
                            songResults.addAll(items);
                        }

                        List<RadioItem> res = songResults;
                        headerTabView.setVisibility(View.VISIBLE);
                        if (res != null && res.size() > 0) {
                            emptyHint.setVisibility(View.GONE);
                        } else {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                        adapter.setLimit(SEARCH_TYPE_SONGS);
                        adapter.setItems(res);
                        adapter.notifyDataSetChanged();
                        // The loading indicator is hidden a second time here, after the list has
                        // been refreshed.
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }
            });
        }

        @Override
        public void onResultPaged(String request, int pageIndex, int next, List<RadioItem> items) {

        }

        // Shows the cached song results again with a failure toast, ends the spinner and clears
        // the loading flag on the UI thread; the counters stay as they were.
        @Override
        public void onError(Throwable e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (uiHandler == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vptrList.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    loadmoreCompleted();
                    if (songResults == null || songResults.size() <= 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    try {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Search_Failed"));
                        RadioItemAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            adapter.setLimit(SEARCH_TYPE_SONGS);
                            adapter.setItems(songResults);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    /**
     * Handles podcast results the same way as the stations callback, with adapter index 2; its
     * rows open the podcast detail page from the row click handler.
     */
    final RadioNetApi.RadioNetCallback podcastCallback = new RadioNetApi.RadioNetCallback() {

        @Override
        public void onResult(String request, final int pageIndex, final List<RadioItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            podcastPageLoaded = pageIndex;
            // Any non-null list moves the next page on by one; a null list stops further podcast
            // requests through the page check in searchPodcasts.
            podcastNextPage += items != null ? 1 : 0;

            if (uiHandler == null) {
                return;
            }


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RadioItemAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        if (podcastResults == null) {
                            podcastResults = items;
                        } else if (items != null) {
                            podcastResults.addAll(items);
                        }

                        List<RadioItem> res = podcastResults;
                        if (res != null && res.size() > 0) {
                            emptyHint.setVisibility(View.GONE);
                        } else {
                            emptyHint.setVisibility(View.VISIBLE);
                        }
                        headerTabView.setVisibility(View.VISIBLE);
                        adapter.setLimit(SEARCH_TYPE_PODCASTS);
                        adapter.setItems(res);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onResultPaged(String request, int pageIndex, int next, List<RadioItem> items) {

        }

        // Shows the cached podcasts again with a failure toast, ends the spinner and clears the
        // loading flag on the UI thread; counters are not changed.
        @Override
        public void onError(Throwable e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (uiHandler == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadmoreCompleted();
                    vptrList.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    if (podcastResults == null || podcastResults.size() <= 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    try {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Search_Failed"));
                        RadioItemAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            adapter.setLimit(SEARCH_TYPE_PODCASTS);
                            adapter.setItems(podcastResults);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    };


    /**
     * Requests the next page of song results with the stationsbysong search type; the steps match
     * searchStations apart from hiding the empty hint first.
     */
    private void searchSongs(final String keyword) {
        // Hidden before the loading check, so the hint also disappears when the search is then
        // skipped.
        emptyHint.setVisibility(View.GONE);
        if (loading)
            return;

        resetLoading();
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        RadioItemAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null)
                                adapter.getItems().clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        if (this.keyword.trim().length() == 0) {

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
            return;
        }

        loading = true;
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        String searching = SkinHelper.lookupString("radionet_Searching");
        WAApplication.instance.showLoading(getActivity(), true, searching);

        // Equal, non-zero counters mean the last song result did not move the next page on.
        if (songPageLoaded == songNextPage && songPageLoaded != 0) {
            cancelLoading();
            return;
        }
        requester.search("stationsbysong", this.keyword, "" + songNextPage, "" + pageSize, RadioCategory2.DEFAULT, songCallback);
    }

    /**
     * Requests the next page of podcast results; the steps match searchSongs, with the podcasts
     * type and the podcast counters.
     */
    private void searchPodcasts(final String keyword) {
        emptyHint.setVisibility(View.GONE);
        if (loading)
            return;

        resetLoading();
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        RadioItemAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null)
                                adapter.getItems().clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        if (this.keyword.trim().length() == 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
            return;
        }

        loading = true;
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        String searching = SkinHelper.lookupString("radionet_Searching");
        WAApplication.instance.showLoading(getActivity(), true, searching);
        if (podcastPageLoaded == podcastNextPage && podcastPageLoaded != 0) {
            cancelLoading();
            return;
        }

        // The podcasts search type is sent with the podcast page counter and the shared page size.
        requester.search("podcasts", this.keyword, "" + podcastNextPage, "" + pageSize, RadioCategory2.DEFAULT, podcastCallback);
    }

    /**
     * Requests the next page of playlists; beyond the shared steps it posts a 15-second timer that
     * hides the loading indicator in any case.
     */
    private void searchPlaylists(final String keyword) {
        emptyHint.setVisibility(View.GONE);

        if (loading)
            return;
        resetLoading();
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        RadioItemAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            if (adapter.getItems() != null)
                                adapter.getItems().clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        if (this.keyword.trim().length() == 0) {

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadmoreCompleted();
                }
            }, 100);
            return;
        }

        loading = true;
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        String searching = SkinHelper.lookupString("radionet_Searching");
        WAApplication.instance.showLoading(getActivity(), true, searching);

        // Hides the indicator after 15 seconds whatever the request's outcome; a later
        // cancelLoading removes this timer with all other pending handler work.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        // Playlist counters move by item count, so this check only stops requests when a result
        // arrives with no items.
        if (playlistPageLoaded == playlistNextPage && playlistPageLoaded != 0) {
            cancelLoading();
            return;
        }

        requester.search("playlists", this.keyword, "" + playlistNextPage, "" + pageSize, RadioCategory2.DEFAULT, playlistCallback);
    }

    /**
     * Undoes the loading state set by a search that was stopped by its page check: hides the
     * indicator, clears the loading flag and ends the load-more spinner.
     */
    private void cancelLoading() {
        if (uiHandler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
            return;
        }

        // Removes every pending runnable and message on uiHandler, not just loading ones: a queued
        // row clear, a delayed spinner end or the playlist timeout are dropped too.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                loading = false;
                loadmoreCompleted();
            }
        });
    }

    /**
     * Opens the station page for the item at the index and marks this fragment with the navigator,
     * as the history popup does.
     */
    private void openStationDetail(int selectedIndex, List<RadioItem> list) {
        FragStationDetail details = new FragStationDetail();
        details.setRadioItem(list.get(selectedIndex), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
        FragmentNavigator.markFragment(getActivity(), this);
    }

    /**
     * Same as openStationDetail but opens the podcast page; both pass "playlists" with the item.
     */
    private void openPodcastDetail(int selectedIndex, List<RadioItem> list) {
        FragPodcastDetail details = new FragPodcastDetail();
        details.setRadioItem(list.get(selectedIndex), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
        FragmentNavigator.markFragment(getActivity(), this);
    }

    /**
     * Builds the single adapter shared by all four tabs; each tab's results are swapped into it
     * through setItems.
     */
    private RadioItemAdapter createAdapter() {
        RadioItemAdapter adapter = new RadioItemAdapter(this.getActivity(), 0);
        adapter.setListener(adapterListener);
        return adapter;
    }

    /**
     * Once header views are added the list holds a HeaderViewListAdapter, so the RadioItemAdapter
     * is taken from inside it; with no list view it returns null.
     */
    private RadioItemAdapter getListAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                return (RadioItemAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            } else {
                return (RadioItemAdapter) vptrList.getAdapter();
            }
        } else {
            return null;
        }
    }

    /**
     * Shows a tab's cached results without a request, switching the empty hint by whether the list
     * has items.
     */
    private void showTabResults(int type, List<RadioItem> results) {
        RadioItemAdapter adapter = getListAdapter();
        if (adapter != null) {
            if (results != null && results.size() > 0) {
                emptyHint.setVisibility(View.GONE);
            } else {
                emptyHint.setVisibility(View.VISIBLE);
            }
            adapter.setLimit(type);
            adapter.setItems(results);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the next-page counters to 1 and empties the caches in place, keeping the same list
     * objects. The loaded-page counters are reset to 0.
     */
    private void resetSearchState() {
        stationPageLoaded = 0;
        songPageLoaded = 0;
        podcastPageLoaded = 0;
        playlistPageLoaded = 0;
        stationNextPage = 1;
        songNextPage = 1;
        podcastNextPage = 1;
        playlistNextPage = 1;

        if (stationResults != null) {
            stationResults.clear();
        }

        if (songResults != null) {
            songResults.clear();
        }

        if (podcastResults != null) {
            podcastResults.clear();
        }

        if (playlistResults != null) {
            playlistResults.clear();
        }

        // The rows on screen are emptied as well, so nothing from the old keyword stays visible
        // before the new results arrive.
        if (vptrList != null) {
            RadioItemAdapter adapter = getListAdapter();
            if (adapter != null) {
                if (adapter.getItems() != null)
                    adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles a click passed up by the adapter itself: it asks the API for the clicked station's
     * info and then plays that one item.
     */
    RadioItemAdapter.ItemClickListener adapterListener = new RadioItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(final int index, final List<RadioItem> items) {
            // The clicked item and its id are sent along with the whole list.
            requester.getStationInfo(items, items.get(index), items.get(index).id, new RadioNetApi.RadioNetCallback() {
                @Override
                public void onResult(String request, int pageIndex, List<RadioItem> items) {
                    // The callback's items parameter shadows the outer list, so the played item is
                    // taken from the list returned by getStationInfo, at the same index as the
                    // click.
                    List<RadioItem> list = new ArrayList<>();
                    list.add(items.get(index));
                    // Playback gets a one-item list starting at index 0, so only the clicked entry
                    // is queued; success and failure are both ignored.
                    RadioPlaybackController.getInstance(activity).playItemAt(list, 0, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map m) {

                        }

                        @Override
                        public void onFailure(Throwable error) {
                        }
                    });
                }

                @Override
                public void onResultPaged(String request, int pageIndex, int next, List<RadioItem> items) {
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    };

    /**
     * Passes the message to the base class first, then refreshes the rows for a fragment-hide menu
     * message or a play-status album message.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide message the list is redrawn through uiHandler, once the current
        // message has been handled.
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vptrList != null) {
                            RadioItemAdapter adapter = getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
        // A play-status change only re-binds the visible rows on the UI thread; the items and
        // caches stay the same.
        if (data instanceof AlbumInfoMessage) {
            if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getListAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Clears any fragment mark left by the history popup or a detail page once the fragment leaves
     * its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        FragmentNavigator.clearMarkedFragment(getActivity());
    }
}
