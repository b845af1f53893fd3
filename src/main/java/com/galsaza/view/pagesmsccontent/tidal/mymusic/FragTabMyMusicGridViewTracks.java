/*
 * Shows up to three tabs of Tidal track items in a pull-to-refresh grid, and keeps a separate
 * track list, loaded count and server total for each tab. setTabItems has to run before the view
 * is built, because initView names the radio buttons from tabItems and tabCount; onActivityCreated
 * then requests the first page of tab 0. Each page of 50 goes through loadTracks, which sets the
 * loading flag and shows a spinner with a 20-second timeout; loadCallback then adds the page to
 * whichever tab is current when it fires and posts that list to the grid. Switching tabs shows a
 * cached list or fetches from offset 0, and tapping an item opens a detail fragment over this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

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
import com.galsaza.adapter.tidal.TidalTracksGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabMyMusicGridViewTracks extends FragTidalBase implements Observer {
    // header
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Created with the fragment and used to post every grid, tab-bar and spinner update, plus the
     * 20-second spinner timeout; finishLoading clears all of its pending callbacks at once.
     */
    private Handler handler = new Handler();

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;

    private LinearLayout tabHostLayout;

    /**
     * Number of tabs copied in setTabItems; stays 0 when the list given there is null or empty, so
     * initView names no buttons and hides the tab bar.
     */
    public int tabCount = 0;

    /**
     * Chooses which tab's list, counters and request the load-more, tab-switch, item-click and
     * result code act on.
     */
    private int currentTab = 0; // [0~2]

    private TidalTracksGridAdapter gridAdapter = null;
    private String title = "";
    private String menuKey = "";

    private List<TiDalMainBaseItem> tabItems = null;

    private Resources resources = null;

    /**
     * Null until a tab's first non-empty page arrives; that first result list becomes the tab's
     * list, and later pages are appended to it.
     */
    private List<TiDalTracksBaseItem> tabOneTracks = null;
    private List<TiDalTracksBaseItem> tabTwoTracks = null;
    private List<TiDalTracksBaseItem> tabThreeTracks = null;

    /**
     * Lets only one request run at a time; onSuccess, onFailure and the posted runnable in
     * finishLoading set it back to false.
     */
    private boolean loading = false;

    /**
     * The total is the count the server reports and the loaded value is the running count of items
     * received; once they match and the total isn't 0, loadTracks sends no request. Example: a
     * total of 120 arrives in pages of 50, 50 and 20, the loaded value reaches 120, and the next
     * load-more only ends the spinner.
     */
    private int tabOneTotal = 0;
    private int tabOneLoaded = 0;
    private int tabTwoTotal = 0;
    private int tabTwoLoaded = 0;
    private int tabThreeTotal = 0;
    private int tabThreeLoaded = 0;

    /**
     * Copies the items into a new list, so later changes to the caller's list don't change the
     * tabs; only the first three items get a radio button. With a null or empty list, tabItems and
     * tabCount keep their earlier values.
     */
    public void setTabItems(List<TiDalMainBaseItem> tabItems, String title, String menukey) {
        this.title = title;
        this.menuKey = menukey;
        if (tabItems != null && tabItems.size() > 0) {
            int count = tabItems.size();
            this.tabItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = tabItems.get(i);
                this.tabItems.add(item);
            }
            tabCount = this.tabItems.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept; when it is reused it is first removed from its old
        // parent, because a view can't be added to a second parent while it still has one.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_mymusic_gridview_tracks, null);
        } else {
            ViewGroup vg = (ViewGroup) cview.getParent();
            if (null != vg) {
                vg.removeView(cview);
            }
        }
        // Runs on every view creation: initView builds a new, empty adapter, bindSlots hooks the
        // listeners onto that adapter and the views, and initUtils styles the tabs. bindSlots
        // needs the objects initView creates, so this order must stay.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests tab 0 from its current loaded offset, which is 0 on the first run. A cached
        // tab-0 list is also posted, because the adapter that initView just made is empty.
        if (tabItems != null && tabItems.size() > 0) {
            TiDalMainBaseItem subItem = tabItems.get(0);
            String path = subItem.path;
            loadTracks(path, menuKey, tabOneLoaded);
            if (tabOneTracks != null && tabOneTracks.size() > 0) {
                updateAdapter(tabOneTracks);
            }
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
        // The more button is shown here; clickListener makes it open the search page.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Tab items past the third get no button, because only three radio buttons exist.
        for (int i = 0; i < tabCount; i++) {
            String tabName = tabItems.get(i).name;
            if (i == 0) {
                radioOne.setText(tabName);
            } else if (i == 1) {
                radioTwo.setText(tabName);
            } else if (i == 2) {
                radioThree.setText(tabName);
            }
        }

        // With one tab or none, the tab bar is hidden, so the grid shows only the first item's
        // tracks.
        if (tabCount <= 1) {
            hideTabBar();
        }

        initPTRBox(cview);
        titleView.setText(title);
        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        showEmptyView(false);

        gridAdapter = new TidalTracksGridAdapter(getActivity(), menuKey, -1);
        vptrGrid.setAdapter(gridAdapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // A pull-down ends the refresh indicator straight away; no new data is requested.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                clearPending();
                pullToRefreshLayout.refreshCompleted();
                if (gridAdapter == null) return;

			}

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The load-more indicator ends at once, and the next page is requested at the
                // current tab's loaded offset; loadTracks drops the call while an earlier request
                // is still running.
                pullToRefreshLayout.loadmoreCompleted();
                // load more
                if (currentTab == 0) {
                    TiDalMainBaseItem subItem = tabItems.get(0);
                    String path = subItem.path;
                    loadTracks(path, menuKey, tabOneLoaded);
                } else if (currentTab == 1) {
                    TiDalMainBaseItem subItem = tabItems.get(1);
                    String path = subItem.path;
                    loadTracks(path, menuKey, tabTwoLoaded);
                } else if (currentTab == 2) {
                    TiDalMainBaseItem subItem = tabItems.get(2);
                    String path = subItem.path;
                    loadTracks(path, menuKey, tabThreeLoaded);
                }
            }
        });

        // currentTab is set before any loadTracks call, because loadTracks and loadCallback branch
        // on it. A tab that already has tracks is shown from its cached list; otherwise its first
        // page is fetched from offset 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkId) {
                if (checkId == radioOne.getId()) {
                    currentTab = 0;
                    if (tabOneTracks != null && tabOneTracks.size() > 0) {
                        updateAdapter(tabOneTracks);
                    } else {
                        TiDalMainBaseItem subItem = tabItems.get(0);
                        String path = subItem.path;
                        loadTracks(path, menuKey, 0);
                    }
                } else if (checkId == radioTwo.getId()) {
                    currentTab = 1;
                    if (tabTwoTracks != null && tabTwoTracks.size() > 0) {
                        updateAdapter(tabTwoTracks);
                    } else {
                        TiDalMainBaseItem subItem = tabItems.get(1);
                        String path = subItem.path;
                        loadTracks(path, menuKey, 0);
                    }
                } else if (checkId == radioThree.getId()) {
                    currentTab = 2;
                    if (tabThreeTracks != null && tabThreeTracks.size() > 0) {
                        updateAdapter(tabThreeTracks);
                    } else {
                        TiDalMainBaseItem subItem = tabItems.get(2);
                        String path = subItem.path;
                        loadTracks(path, menuKey, 0);
                    }
                }
                // Moves the tinted highlight to the newly checked tab.
                selectTab(currentTab);
            }
        });

        // The index points into the current tab's list, which is the same list updateAdapter last
        // gave the adapter.
        gridAdapter.setOnItemClickListener(new TidalTracksGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (currentTab == 0) {
                    FragTabMyMusicTracksDetail fragTabMyMusicTracksDetail = new FragTabMyMusicTracksDetail();
                    fragTabMyMusicTracksDetail.setItemInfo(tabOneTracks.get(index), menuKey, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTabMyMusicTracksDetail, true);
                } else if (currentTab == 1) {
                    FragTabMyMusicTracksDetail fragTabMyMusicTracksDetail = new FragTabMyMusicTracksDetail();
                    fragTabMyMusicTracksDetail.setItemInfo(tabTwoTracks.get(index), menuKey, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTabMyMusicTracksDetail, true);
                } else if (currentTab == 2) {
                    FragTabMyMusicTracksDetail fragTabMyMusicTracksDetail = new FragTabMyMusicTracksDetail();
                    fragTabMyMusicTracksDetail.setItemInfo(tabThreeTracks.get(index), menuKey, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTabMyMusicTracksDetail, true);
                }

                // This fragment is hidden rather than removed, so its view and cached lists are
                // still there when the user goes back.
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicGridViewTracks.this);
            }
        });
    }

    /**
     * Colors the tab bar with the theme and highlights the first tab; it runs each time the view
     * is created.
     */
    private void setupRefreshModes() {
        tabHostLayout.setBackgroundColor(ThemeColors.barBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.barBackgroundColor);
        applyTextColors();
        selectTab(0);
    }

    /**
     * Each button gets a color list that uses the highlight color when checked and the normal
     * color otherwise.
     */
    private void applyTextColors() {
        radioOne.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.highlightTextColor));
        radioTwo.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.highlightTextColor));
        radioThree.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.highlightTextColor));
    }

    @Override
    public void initUtils() {
        setupRefreshModes();
    }

    /**
     * Back returns to the previous page. More puts the search page over this one and hides this
     * fragment, as item taps do.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragSearch = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragSearch, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicGridViewTracks.this);
            }
        }
    };

    /**
     * Built on first use and tinted with the accent color, then reused for whichever tab is
     * selected.
     */
    Drawable tabBackground = null;

    private void selectTab(int nIndex) {
        if (tabBackground == null) {
            Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinHelper.mutateDrawable(d);
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
        }
        // All three backgrounds are cleared first, so the one shared drawable sits on only the
        // chosen button. An index other than 0 to 2 leaves no tab highlighted.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabBackground != null) {
            if (0 == nIndex) {
                radioOne.setBackground(tabBackground);
            } else if (1 == nIndex) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == nIndex) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    private void clearPending() {
    }

    /**
     * The hide is posted through the handler rather than done at once, so it runs after the
     * current view setup finishes.
     */
    private void hideTabBar() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tabHostLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * id is the tab item's path and type is the menu key; the branch is chosen by currentTab, not
     * by the arguments.
     */
    private void loadTracks(String id, String type, int offset) {
        // 加载中
        if (loading) {
            // A call made while another request is running is dropped, not queued.
            return;
        }
        clearPending();
        loading = true;
        // Loading...
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        // 20s之后loading dismiss
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);
        // 去除无数据提示
        showEmptyView(false);
        // A tab whose loaded count has reached a non-zero total only ends the spinner. A total of
        // 0 means nothing has loaded yet, so the request goes ahead.
        if (currentTab == 0) {
            if (tabOneTotal == tabOneLoaded && tabOneTotal != 0) {
                finishLoading();
            } else {
                // Tab 0 asks with the "artists" filter and the first tab item's id. Tabs 1 and 2
                // ask for "genres" content by path. All three request pages of 50.
                TidalRequests.fetchAlbumsFilter("artists", tabItems.get(0).id + "", "160x160", menuKey, offset, 50, loadCallback);
            }
        } else if (currentTab == 1) {
            if (tabTwoTotal == tabTwoLoaded && tabTwoTotal != 0) {
                finishLoading();
            } else {
                TidalRequests.fetchContent("genres", id, type, "160x160", offset, 50, loadCallback);
            }
        } else if (currentTab == 2) {
            if (tabThreeTotal == tabThreeLoaded && tabThreeTotal != 0) {
                finishLoading();
            } else {
                TidalRequests.fetchContent("genres", id, type, "160x160", offset, 50, loadCallback);
            }
        }

    }

    /**
     * Clearing every pending handler callback also removes the 20-second timeout. The spinner is
     * then closed and the loading flag cleared on the handler's thread.
     */
    private void finishLoading() {
        if (handler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 关闭loading...
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();

                }
            });
        }
    }

    /**
     * One callback serves all tabs. Results go to whichever tab is current when the answer
     * arrives, so a tab switched to during a request gets that request's page.
     */
    TidalRequests.ItemsCallback loadCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String rstcode, int total, List<TiDalTracksBaseItem> results) {
            // The spinner and the loading flag are cleared before the results are looked at, so
            // any answer, even an empty one, lets the next load go ahead.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            if (handler == null)
                return;

            if (currentTab == 0) {
                if (results != null && results.size() > 0) {
                    showEmptyView(false);
                    // The total is replaced with each page's figure while the loaded count adds
                    // up. Example: pages of 50 and then 30 make the loaded count 80.
                    tabOneTotal = total;
                    tabOneLoaded += results.size();

                    if (tabOneTracks == null) {
                        // The adapter is given this same list object, so appending to it here also
                        // changes what the adapter holds before notifyDataSetChanged runs.
                        tabOneTracks = results;
                    } else {
                        tabOneTracks.addAll(results);
                    }
                    updateAdapter(tabOneTracks);
                } else {
                    // An empty page shows the no-result view only when the tab has nothing cached;
                    // otherwise the tracks already shown stay.
                    if (tabOneTracks == null || tabOneTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 1) {
                if (results != null && results.size() > 0) {
                    showEmptyView(false);
                    tabTwoTotal = total;
                    tabTwoLoaded += results.size();

                    if (tabTwoTracks == null) {
                        tabTwoTracks = results;
                    } else {
                        tabTwoTracks.addAll(results);
                    }
                    updateAdapter(tabTwoTracks);
                } else {
                    if (tabTwoTracks == null || tabTwoTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 2) {
                if (results != null && results.size() > 0) {
                    showEmptyView(false);
                    tabThreeTotal = total;
                    tabThreeLoaded += results.size();

                    if (tabThreeTracks == null) {
                        tabThreeTracks = results;
                    } else {
                        tabThreeTracks.addAll(results);
                    }
                    updateAdapter(tabThreeTracks);
                } else {
                    if (tabThreeTracks == null || tabThreeTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (gridAdapter != null) {

                        // The empty view depends on what the adapter already holds, not on which
                        // tab is current.
                        if (gridAdapter.getItems() != null && gridAdapter.getItems().size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }
    };

    /**
     * Sends the list itself, not a copy, to the adapter, and posts the update through the handler
     * so setting the items and notifying the grid happen together on its thread.
     */
    private void updateAdapter(final List<TiDalTracksBaseItem> results) {
        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                gridAdapter.setItems(results);
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Observer notifications go to the base class first; a menu message of the fragment-hide type
     * is picked out here.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
        super.update(arg0, arg1);
        if (arg1 instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) arg1;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

            }
        }
    }

}
