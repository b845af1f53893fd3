/*
 * Shows a grid of featured playlists or albums from the Tidal service, with up to three
 * radio-button tabs labelled from the category items that setItems keeps. setItems must run before
 * the view is created, because initView labels the tabs and onActivityCreated starts the first
 * load from the filtered list. Loads go through loadTracks, which requests pages of 50.
 * trackLoadCallback appends each page to the list of the tab that asked for it, and showTracks
 * posts that list to the grid adapter. One loading flag and a shared Handler serialize requests
 * across tabs, and per-tab offset and count fields decide when paging stops.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabWhatsNewGridViewTracks extends FragTidalBase implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Handler bound to the Looper of the thread that constructs the fragment. Callback UI updates
     * and the 20-second loading timeout run through it, and finishLoading clears all of its
     * pending posts.
     */
    private Handler handler59 = new Handler();
    private LinearLayout tabHostLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of items setItems kept for the category. A value of 0 or 1 hides the tab bar, and
     * only the first three items get tab labels.
     */
    public int itemCount = 0;
    /**
     * Index of the selected tab, 0 to 2. It chooses which tab's list, counters and category item
     * are used by loads and item clicks.
     */
    private int tabIndex = 0;

    private AlbumGridAdapter adapter = null;

    private String title = "";
    private String category = "";

    /**
     * Category items filtered by setItems; item i supplies the name and request path for tab i.
     * Stays null when setItems receives null or an empty list.
     */
    private List<TiDalMainBaseItem> mainItems = null;

    private Resources resources = null;

    /**
     * Cached pages for each tab. Each stays null until the tab's first non-empty response and then
     * grows in place with later pages, so switching back to a tab shows it without a new request.
     */
    private List<TiDalTracksBaseItem> firstTabTracks = null;
    private List<TiDalTracksBaseItem> secondTabTracks = null;
    private List<TiDalTracksBaseItem> thirdTabTracks = null;

    /**
     * Single flag shared by all tabs. While it is set, loadTracks ignores every call, so at most
     * one request runs at a time.
     */
    private boolean loading = false;
    /**
     * Tab that was selected when the running request started. onSuccess files the results under it
     * even if tabIndex has changed since.
     */
    private int loadingTab = 0;

    // 当前类别数据的总数量，如果loadedCount==totalCount, 表示当前类别数据已全部加载
    private int firstTabOffset = 0;
    /**
     * Items appended to this tab so far. Load more requests the next page from this offset, e.g.
     * 50 after one full page.
     */
    private int firstTabLoadedCount = 0;
    private int secondTabOffset = 0;
    private int secondTabLoadedCount = 0;
    private int thirdTabOffset = 0;
    private int thirdTabLoadedCount = 0;

    /**
     * Keeps only items flagged for the given category. With category "albums", an item with
     * hasAlbums set is kept and one with only hasPlaylists is dropped; any other category keeps
     * none. A null or empty list leaves mainItems and itemCount unchanged.
     */
    public void setItems(List<TiDalMainBaseItem> items, String title, String category) {
        this.title = title;
        this.category = category;
        if ((items != null) && (items.size() > 0)) {
            int itemSize = items.size();
            mainItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < itemSize; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (category.equals("playlists") && item.hasPlaylists) {
                    mainItems.add(item);
                } else if (category.equals("albums") && item.hasAlbums) {
                    mainItems.add(item);
                }
            }
            itemCount = mainItems.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. If it is still attached to an old
        // parent it is detached first, since a view can have only one parent.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_gridview_tracks, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        // Order matters here: bindSlots uses the views and adapter that initView creates, and
        // initUtils styles the radio buttons that initView found.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if ((mainItems != null) && (mainItems.size() > 0)) {
            // The first tab continues from its loaded count, which is 0 on first creation, so a
            // recreated view asks for the next page instead of refetching.
            loadTracks(mainItems.get(0).path, firstTabLoadedCount, category);
        } else {
            showEmptyView(true);
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Labels at most three tabs; items past the third get no tab.
        for (int i = 0; i < itemCount; i++) {
            String tabName = mainItems.get(i).name;
            tabName = SkinHelper.formatTitle(tabName);
            if (i == 0) {
                radioOne.setText(tabName);
            } else if (i == 1) {
                radioTwo.setText(tabName);
            } else if (i == 2) {
                radioThree.setText(tabName);
            }
        }

        // A single category needs no tab bar. The hide is posted, so it runs on a later handler
        // turn.
        if (itemCount <= 1) {
            hideTabLayout();
        }

        initPTRBox(cview);

        titleView.setText(title.toUpperCase());
        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        // The empty text stays hidden until a load finishes with nothing to show.
        showEmptyView(false);
        // The adapter is rebuilt on every view setup, so cached tab lists reach it again only
        // through showTracks.
        adapter = new AlbumGridAdapter(getActivity(), category, -1);
        vptrGrid.setAdapter(adapter);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabWhatsNewGridViewTracks.this);
            }
        }
    };

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh only ends the gesture; no data is reloaded.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshCompleted();
                }
                if (adapter != null) {
                    adapter.setRefreshing(false);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The gesture ends at once because the load below shows its own indicator. The
                // guard keeps a tab index with no matching category item from reaching
                // mainItems.get.
                pullToRefreshLayout.loadmoreCompleted();
                if (mainItems == null || tabIndex >= mainItems.size()) return;

                // Each tab continues from its own loaded count, e.g. tab 1 holding 100 items
                // requests offset 100.
                if (tabIndex == 0) {
                    loadTracks(mainItems.get(0).path, firstTabLoadedCount, category);
                } else if (tabIndex == 1) {
                    loadTracks(mainItems.get(1).path, secondTabLoadedCount, category);
                } else if (tabIndex == 2) {
                    loadTracks(mainItems.get(2).path, thirdTabLoadedCount, category);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab that already has items is shown from its cache; otherwise its first page
                // is requested from offset 0. If a request is already running, loadTracks ignores
                // this call, and onSuccess loads the selected tab afterwards.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;
                    if ((firstTabTracks != null) && (firstTabTracks.size() > 0)) {
                        showTracks(firstTabTracks);
                    } else {
                        loadTracks(mainItems.get(0).path, 0, category);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;
                    if ((secondTabTracks != null) && (secondTabTracks.size() > 0)) {
                        showTracks(secondTabTracks);
                    } else {
                        loadTracks(mainItems.get(1).path, 0, category);
                    }
                } else if (checkedId == radioThree.getId() && itemCount > 2) {
                    tabIndex = 2;
                    if ((thirdTabTracks != null) && (thirdTabTracks.size() > 0)) {
                        showTracks(thirdTabTracks);
                    } else {
                        loadTracks(mainItems.get(2).path, 0, category);
                    }
                }

                highlightTab(tabIndex);
            }
        });

        adapter.setOnItemClickListener(new AlbumGridAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int index) {

                // The index points into the list the adapter was last given by showTracks.
                if (tabIndex == 0) {
                    // All three branches open the same detail screen with the clicked item and the
                    // current category.
                    FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
                    fragment.setTrackAndSource(adapter.getData().get(index), category);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (tabIndex == 1) {
                    FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
                    fragment.setTrackAndSource(adapter.getData().get(index), category);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (tabIndex == 2) {
                    FragTabGenresTracksDetail fragment = new FragTabGenresTracksDetail();
                    fragment.setTrackAndSource(adapter.getData().get(index), category);
                    FragmentNavigator.showFragment(getActivity(), R.id.vfrag, fragment, true);
                }
                // Runs for every tab index, so the grid is hidden whenever an item is clicked.
                FragmentNavigator.hideFragment(getActivity(), FragTabWhatsNewGridViewTracks.this);
            }
        });
    }

    @Override
    public void initUtils() {
        setupRefreshModes();
    }

    /**
     * Applies theme colors to the tab bar and marks tab 0 as selected, which matches the initial
     * tabIndex.
     */
    private void setupRefreshModes() {
        tabHostLayout.setBackgroundColor(ThemeColors.barBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.barBackgroundColor);
        applyTextColors();
        highlightTab(0);
    }

    private void applyTextColors() {
        // Each button gets a color list that switches between the normal and the checked text
        // color as its checked state changes.
        radioOne.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.checkedTextColor));
        radioTwo.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.checkedTextColor));
        radioThree.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.checkedTextColor));
    }

    /**
     * Tinted selection background, built once and reused; only one button holds it at a time.
     */
    Drawable tabBackground = null;

    private void highlightTab(int index) {
        if (null == tabBackground) {
            Drawable dl = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinHelper.mutateDrawable(dl);
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
        }
        // All backgrounds are cleared first, so the shared drawable ends up on the selected button
        // alone. An index outside 0 to 2 leaves no tab highlighted.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (tabBackground != null) {
            if (0 == index) {
                radioOne.setBackground(tabBackground);
            } else if (1 == index) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == index) {
                radioThree.setBackground(tabBackground);
            }
        }

    }

    private void hideTabLayout() {
        if (handler59 != null) {
            handler59.post(new Runnable() {

                @Override
                public void run() {
                    tabHostLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * One callback serves every tab. It files results under the tab that made the request. If the
     * user switched tabs while the request was running, the selected tab is shown or loaded
     * afterwards.
     */
    TidalRequests.ItemsCallback trackLoadCallback = new TidalRequests.ItemsCallback() {

        @Override
        public void onSuccess(final String path, final int offset, List<TiDalTracksBaseItem> items) {
            // The indicator and the loading flag are reset before the results are filed, so the
            // reconciling load at the end of this method is not dropped.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            if (handler59 != null) {
                if (loadingTab == 0) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);
                        // Stores the offset reported with the response, which loadTracks compares
                        // with the loaded count to stop paging. For example, if a response reports
                        // 120 while 120 items are loaded, the next load more fetches nothing.
                        firstTabOffset = offset;
                        firstTabLoadedCount += items.size();
                        if (firstTabTracks == null) {
                            // The first page's list becomes the tab's list, and later pages are
                            // appended to it. After showTracks the adapter holds that same list.
                            firstTabTracks = items;
                        } else {
                            firstTabTracks.addAll(items);
                        }
                        showTracks(firstTabTracks);
                    } else {
                        // An empty page shows the empty view only when the tab has nothing cached,
                        // so a final empty page keeps the grid as it is.
                        if (firstTabTracks == null || firstTabTracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                } else if (loadingTab == 1) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);
                        secondTabOffset = offset;
                        secondTabLoadedCount += items.size();
                        if (secondTabTracks == null) {
                            secondTabTracks = items;
                        } else {
                            secondTabTracks.addAll(items);
                        }
                        showTracks(secondTabTracks);
                    } else {
                        if (secondTabTracks == null || secondTabTracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                } else if (loadingTab == 2) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);
                        thirdTabOffset = offset;
                        thirdTabLoadedCount += items.size();
                        if (thirdTabTracks == null) {
                            thirdTabTracks = items;
                        } else {
                            thirdTabTracks.addAll(items);
                        }
                        showTracks(thirdTabTracks);
                    } else {
                        if (thirdTabTracks == null || thirdTabTracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                }
                if (loadingTab != tabIndex) {
                    List<TiDalTracksBaseItem> selected = tabIndex == 1 ? secondTabTracks : (tabIndex == 2 ? thirdTabTracks : firstTabTracks);
                    if (selected != null && selected.size() > 0) {
                        showEmptyView(false);
                        showTracks(selected);
                    } else {
                        // loading is already false at this point, so this request is not dropped.
                        loadTracks(mainItems.get(tabIndex).path, 0, category);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Unlike onSuccess, a failure does not reconcile tabs. The empty view follows whatever
            // list the adapter currently shows.
            loading = false;
            loadmoreCompleted();

            if (handler59 == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler59.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (adapter != null) {
                            List<TiDalTracksBaseItem> datas = adapter.getData();
                            if (datas == null || datas.size() <= 0) {
                                showEmptyView(true);
                            } else {
                                showEmptyView(false);
                            }
                        }
                    }
                });
            }
        }
    };

    private void loadTracks(String path, int offset, String category) {
        // Calls made while a request runs are dropped, not queued.
        if (!loading) {
            loading = true;
            loadingTab = tabIndex;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            // This timer hides the loading indicator after 20 seconds even if no response arrives.
            handler59.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            showEmptyView(false);

            // Any category other than playlists or albums sends an empty size string.
            String category1 = "";
            if (category.equals("playlists")) {
                category1 = "320x214";
            } else if (category.equals("albums")) {
                category1 = "160x160";
            }

            // The branch is chosen by tabIndex, while path and offset come from the caller. Each
            // branch asks for 50 items.
            if (tabIndex == 0) {
                // Paging stops once the stored offset equals the loaded count. The non-zero check
                // lets a tab's first request through while both values are still 0.
                if (firstTabOffset == firstTabLoadedCount && firstTabOffset != 0) {
                    finishLoading();
                } else {
                    // 加载第一个
                    TidalRequests.fetchContent("featured",
                            path,
                            category,
                            category1,
                            offset, 50, trackLoadCallback);
                }
            } else if (tabIndex == 1) {
                if (secondTabOffset == secondTabLoadedCount && secondTabOffset != 0) {
                    finishLoading();
                } else {
                    // 加载第二个
                    TidalRequests.fetchContent("featured",
                            path,
                            category,
                            category1,
                            offset, 50, trackLoadCallback);
                }
            } else if (tabIndex == 2) {
                if (thirdTabOffset == thirdTabLoadedCount && thirdTabOffset != 0) {
                    finishLoading();
                } else {
                    // 加载第三个
                    TidalRequests.fetchContent("featured",
                            path,
                            category,
                            category1,
                            offset, 50, trackLoadCallback);
                }
            }
        }
    }

    /**
     * Removes every pending post on handler59, including the 20-second timer and any queued
     * showTracks or tab hiding, then clears loading on a later turn. Until that turn runs, further
     * loads are still dropped.
     */
    private void finishLoading() {
        if (handler59 == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            handler59.removeCallbacksAndMessages(null);
            handler59.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }
    }

    /**
     * Posted so that the adapter is touched only on the handler's thread. The adapter gets the
     * tab's list itself, so pages appended later appear after the next notify.
     */
    private void showTracks(final List<TiDalTracksBaseItem> tracks) {
        if (handler59 != null) {
            handler59.post(new Runnable() {

                @Override
                public void run() {
                    adapter.setData(tracks);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observer notifications go to the base class first.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuType type = ((MessageMenuObject) data).getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {

            }
        }
    }
}
