/*
 * Shows up to three source categories as radio tabs over a pull-to-refresh grid, and fills each
 * tab with tracks fetched 50 at a time through TidalRequests.fetchContent. setSourceItems must be
 * called before the view is built, because initView and onActivityCreated read the filtered items
 * and itemCount. Tab switches, load-more pulls and the first load all go through requestTracks,
 * and loadCallback files each result under the tab that asked for it. Each tab keeps its own
 * offset, loaded count and cached track list. One shared loading flag lets only one request run at
 * a time.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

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

public class FragTabRisingGridViewTracks extends FragTidalBase implements Observer {
    private LinearLayout tabLayout;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the no-argument constructor, so posted runnables run on the looper of the
     * thread that built this fragment. showTracks, hideTabBar, finishLoading and onFailure all
     * post UI work through it.
     */
    private Handler handler55 = new Handler();
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;

    /**
     * Number of source items left after filtering in setSourceItems; only the first three become
     * tabs.
     */
    public int itemCount = 0;
    /**
     * Index of the tab the user has selected, 0 to 2; it can differ from loadingTab while a
     * request is running.
     */
    private int currentTab = 0;

    private AlbumGridAdapter adapter = null;

    private String title = "";
    private String type = "";

    /**
     * Filtered source items; entry i supplies tab i's label and the path sent with its requests.
     */
    private List<TiDalMainBaseItem> items = null;

    private Resources resources = null;
    /**
     * True from the start of requestTracks until a success, failure or finishLoading;
     * requestTracks ignores calls made while it is set.
     */
    private boolean loading = false;
    /**
     * Tab that was selected when the running request started, so a late response is stored under
     * that tab even if the user has switched since.
     */
    private int loadingTab = 0;

    /**
     * Keeps only the items that have content of the requested type, e.g. for "albums" those with
     * hasAlbums set. With any other type string the list stays empty and itemCount becomes 0.
     */
    public void setSourceItems(List<TiDalMainBaseItem> items, String title, String type) {
        this.title = title;
        this.type = type;

        // A null or empty list leaves items and itemCount as they were, so onActivityCreated then
        // shows the empty view.
        if (items != null && items.size() > 0) {
            int count = items.size();
            this.items = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (this.type.equals("playlists")) {
                    if (item.hasPlaylists) {
                        this.items.add(item);
                    }
                } else if (this.type.equals("albums")) {
                    if (item.hasAlbums) {
                        this.items.add(item);
                    }
                }
            }

            itemCount = this.items.size();
        }
    }

    /**
     * tabNPage holds the offset of tab N's last non-empty response and tabNCount the number of
     * tracks loaded so far, which is also the next load-more offset.
     */
    private int tab0Page = 0;
    private int tab0Count = 0;
    private int tab1Page = 0;
    private int tab1Count = 0;
    private int tab2Page = 0;
    private int tab2Count = 0;

    /**
     * Per-tab caches. The first non-empty response list becomes the cache itself, and later pages
     * are appended to it.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null;
    private List<TiDalTracksBaseItem> tab1Tracks = null;
    private List<TiDalTracksBaseItem> tab2Tracks = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. It is detached from its old parent
        // first, because Android throws if a view that already has a parent is added to another
        // one.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rising_gridview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vg = (ViewGroup) cview.getParent();
                vg.removeView(cview);
            }
        }

        // initView must run before bindSlots, since bindSlots registers a listener on the adapter
        // that initView creates.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (items != null && items.size() > 0) {
            // The offset is tab0Count, which is 0 on first display. On a later activity creation
            // it starts after the tracks already cached for tab 0.
            requestTracks(items.get(0).path, type, tab0Count);
        } else {
            this.showEmptyView(true);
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
        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        this.tabLayout.setVisibility(View.VISIBLE);
        this.radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        this.radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        this.radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        this.radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

        // Labels one radio button per source item; any items beyond the third get no tab.
        for (int i = 0; i < this.itemCount; i++) {
            String buttonName = this.items.get(i).name;
            if (i == 0) {
                this.radioOne.setText(buttonName);
            } else if (i == 1) {
                this.radioTwo.setText(buttonName);
            } else if (i == 2) {
                this.radioThree.setText(buttonName);
            }
        }

        // With zero or one source item the tabs are pointless, so the bar is hidden.
        if (this.itemCount <= 1) this.hideTabBar();

        initPTRBox(cview);
        titleView.setText(this.title.toUpperCase());
        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));

        this.showEmptyView(false);

        // A new adapter is created on every view creation, so the category click listener in
        // bindSlots is registered again each time.
        this.adapter = new AlbumGridAdapter(this.getActivity(), this.type, -1);
        // a re-created view shows the selected tab's cached tracks again
        this.adapter.setItems(currentTab == 1 ? tab1Tracks : (currentTab == 2 ? tab2Tracks : tab0Tracks));
        vptrGrid.setAdapter(this.adapter);

    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                onRefreshStarted();
                pullToRefreshLayout.refreshCompleted();
                if (adapter != null) adapter.setRefreshing(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
                // Stops a load-more pull from indexing past the available source items, e.g. on
                // tab 2 when only two items exist.
                if (items == null || currentTab >= items.size()) return;
                if (currentTab == 0) {
                    // Load-more asks for the next page of the current tab, starting at that tab's
                    // loaded count, e.g. offset 50 after one full page.
                    requestTracks(items.get(0).path, type, tab0Count);
                } else if (currentTab == 1) {
                    requestTracks(items.get(1).path, type, tab1Count);
                } else if (currentTab == 2) {
                    requestTracks(items.get(2).path, type, tab2Count);
                }

            }
        });

        // Switching tabs shows the cached list when there is one. Otherwise it requests the tab
        // from offset 0. If a request is already running, that call is ignored, and loadCallback
        // later notices that currentTab differs from loadingTab and loads the tab then.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (tab0Tracks != null && tab0Tracks.size() > 0) {
                        showTracks(tab0Tracks);
                    } else {
                        requestTracks(items.get(0).path, type, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (tab1Tracks != null && tab1Tracks.size() > 0) {
                        showTracks(tab1Tracks);
                    } else {
                        requestTracks(items.get(1).path, type, 0);
                    }
                } else if (checkedId == radioThree.getId() && itemCount > 2) {
                    currentTab = 2;
                    if (tab2Tracks != null && tab2Tracks.size() > 0) {
                        showTracks(tab2Tracks);
                    } else {
                        requestTracks(items.get(2).path, type, 0);
                    }
                }
                highlightTab(currentTab);
            }
        });

        // Opens a detail page for the tapped grid entry. The three tab branches do the same work,
        // copying song_id into album_id before handing the track over with the list type.
        adapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(int position) {
                if (currentTab == 0) {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem ti = new TiDalTracksBaseItem();
                    // The track is taken from the shown list, which is the cached tab list itself, so
                    // setting album_id here changes the cached item too.
                    ti = adapter.getItems().get(position);
                    ti.album_id = ti.song_id;
                    detail.setTrackAndSource(ti, type);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detail, true);

                } else if (currentTab == 1) {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem ti = new TiDalTracksBaseItem();
                    ti = adapter.getItems().get(position);
                    ti.album_id = ti.song_id;
                    detail.setTrackAndSource(ti, type);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detail, true);

                } else if (currentTab == 2) {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem ti = new TiDalTracksBaseItem();
                    ti = adapter.getItems().get(position);
                    ti.album_id = ti.song_id;
                    detail.setTrackAndSource(ti, type);
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detail, true);

                }

                // The grid fragment is hidden rather than removed, so it keeps its view and caches
                // while the detail page is on top.
                FragmentNavigator.hideFragment(getActivity(), FragTabRisingGridViewTracks.this);
            }
        });

    }

    @Override
    public void initUtils() {
        setupRefreshModes();
    }

    private void setupRefreshModes() {
        this.tabLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        this.radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        this.radioOne.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        this.radioTwo.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        this.radioThree.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        highlightTab(0);
    }

    private Drawable tabDrawable = null;

    /**
     * Clears all three backgrounds first, so exactly one tab carries the shared tinted drawable.
     */
    private void highlightTab(int currentTab) {
        // the tab background is created once and tinted with the theme's accent color
        if (this.tabDrawable == null) {
            tabDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabDrawable = SkinHelper.mutateDrawable(tabDrawable);
            tabDrawable = SkinHelper.tintDrawableWithColor(tabDrawable, ThemeColors.accentColor);
        }

        this.radioOne.setBackground(null);
        this.radioTwo.setBackground(null);
        this.radioThree.setBackground(null);

        if (tabDrawable != null) {
            if (currentTab == 0)
                radioOne.setBackground(tabDrawable);
            else if (1 == currentTab)
                radioTwo.setBackground(tabDrawable);
            else if (2 == currentTab)
                radioThree.setBackground(tabDrawable);
        }
    }

    private void onRefreshStarted() {
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragment = new FragTiDalSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabRisingGridViewTracks.this);
            }
        }
    };

    private void requestTracks(String param, String list, int offset) {
        // Only one request runs at a time. A call made while loading is dropped, not queued.
        if (loading != true) {
            onRefreshStarted();
            loading = true;
            loadingTab = currentTab;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            // Fallback that hides the loading indicator after 15 seconds even if no callback
            // arrives. finishLoading cancels it, and onSuccess hides the indicator directly.
            handler55.postDelayed(new Runnable() {
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 15000);
            this.showEmptyView(false);


            // Image size requested from the server depends on the list type. Any other type sends
            // an empty string.
            String withObj = "";
            if (list.equals("playlists")) {
                withObj = "320x214";
            } else if (list.equals("albums")) {
                withObj = "160x160";
            }

            // once everything reported for a tab has been loaded, no further request is made
            if (currentTab == 0) {
                // The tab is fetched while its page differs from its count, or before it has any
                // page. Example: after a first response of 50 at offset 0, page is 0 and count is
                // 50, so the next load-more fetches offset 50.
                if (tab0Page != tab0Count || tab0Page == 0) {
                    TidalRequests.fetchContent("rising", param, list, withObj, offset, 50, loadCallback);
                } else {
                    // No request is sent here, so the loading state must be cleared by hand or
                    // later calls would keep being ignored.
                    finishLoading();
                }

            } else if (currentTab == 1) {
                if (tab1Page != tab1Count || tab1Page == 0) {
                    TidalRequests.fetchContent("rising", param, list, withObj, offset, 50, loadCallback);
                } else {
                    finishLoading();
                }

            } else if (currentTab == 2) {
                if (tab2Page != tab2Count || tab2Page == 0) {
                    TidalRequests.fetchContent("rising", param, list, withObj, offset, 50, loadCallback);
                } else {
                    finishLoading();
                }

            }


        }
    }


    /**
     * The loading flag is reset inside the posted runnable, so it stays set until the handler runs
     * it.
     */
    private void finishLoading() {
        if (handler55 == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            // Removes every pending callback and message on this handler. That covers the
            // 15-second timeout and any showTracks or hideTabBar runnables not yet run.
            handler55.removeCallbacksAndMessages(null);
            handler55.post(new Runnable() {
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
     * Receives fetch results. Shared UI state is reset first, then the tracks are stored by
     * loadingTab instead of currentTab.
     */
    TidalRequests.ItemsCallback loadCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String path, int offset, List<TiDalTracksBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();

            if (handler55 != null) {
                if (loadingTab == 0) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);

                        tab0Page = offset;
                        // The count grows by the page size. Example: 50 plus a second page of 30
                        // gives 80, and 80 becomes the next offset.
                        tab0Count = tab0Count + items.size();

                        if (tab0Tracks == null) {
                            // The first page's list is adopted as the cache, so appending later
                            // pages changes the same list the adapter holds.
                            tab0Tracks = items;
                        } else {
                            tab0Tracks.addAll(items);
                        }

                        showTracks(tab0Tracks);
                    } else {
                        // An empty page only shows the empty view when the tab has nothing cached.
                        // An empty later page leaves the existing grid in place.
                        if (tab0Tracks == null || tab0Tracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }

                } else if (loadingTab == 1) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);

                        tab1Page = offset;
                        tab1Count = tab1Count + items.size();

                        if (tab1Tracks == null) {
                            tab1Tracks = items;
                        } else {
                            tab1Tracks.addAll(items);
                        }

                        showTracks(tab1Tracks);
                    } else {
                        if (tab1Tracks == null || tab1Tracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }

                } else if (loadingTab == 2) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);

                        tab2Page = offset;
                        tab2Count = tab2Count + items.size();

                        if (tab2Tracks == null) {
                            tab2Tracks = items;
                        } else {
                            tab2Tracks.addAll(items);
                        }

                        showTracks(tab2Tracks);
                    } else {
                        if (tab2Tracks == null || tab2Tracks.size() <= 0) {
                            showEmptyView(true);
                        }
                    }

                }
                // The user changed tabs during the request. Their tab is shown from its cache, or
                // requested now, since the switch's own request was dropped while loading was set.
                if (loadingTab != currentTab) {
                    List<TiDalTracksBaseItem> selected = currentTab == 1 ? tab1Tracks : (currentTab == 2 ? tab2Tracks : tab0Tracks);
                    if (selected != null && selected.size() > 0) {
                        showEmptyView(false);
                        showTracks(selected);
                    } else {
                        // Items is read through the outer instance because the callback parameter
                        // of the same name holds the response tracks.
                        requestTracks(FragTabRisingGridViewTracks.this.items.get(currentTab).path, type, 0);
                    }
                }

            }
        }

        @Override
        public void onFailure(Throwable error) {
            // The empty view is chosen from what the adapter currently holds. A failed load-more
            // on a filled grid therefore keeps the grid visible.
            loading = false;
            loadmoreCompleted();

            if (handler55 == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler55.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (adapter != null) {
                            if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }
                        }
                    }
                });

            }
        }

    };

    /**
     * Adapter updates are posted to handler55's looper, so callbacks may deliver tracks from any
     * thread.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items) {
        if (handler55 != null) {
            handler55.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Hiding is posted instead of done directly, so it takes effect only after the current
     * initView call and onCreateView have returned.
     */
    private void hideTabBar() {
        if (handler55 != null) {
            handler55.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            MessageMenuType type = obj.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {

            }
        }
    }

}
