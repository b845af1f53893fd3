/*
 * Shows Tidal discovery tracks in up to three tabs, one per item given to setMainItems, each with
 * its own cached list, paging counters and radio button. setMainItems must be called before the
 * view is built, because initView labels the tabs from its items and onActivityCreated starts the
 * first tab's load. Loads go through loadTracks to TidalRequests in pages of 50 and return to
 * itemsCallback, which appends them to the tab recorded in loadingTab and shows them only if that
 * tab is still selected. A single loading flag lets one request run at a time, and view updates
 * are posted through one Handler. Tapping a track rebuilds the play queue from the adapter's list;
 * a long press opens the track options dialog.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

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
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * CLASS: Tidal discovery tracks list with up to three tabs
 */
public class FragTabDiscoveryListViewTracks extends FragTidalBase implements Observer {

    /**
     * Holds the radio group; it is hidden when there are zero or one tabs.
     */
    private LinearLayout tabHostLayout;

    /** return button */
    private Button backButton = null;

    /** more button */
    private Button moreButton = null;

    /** page title */
    private TextView titleView = null;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * fragment; every posted runnable below, including the 20-second loading timeout, goes through
     * it.
     */
    private Handler handler = new Handler();

    /* radiogroup */
    private RadioGroup radioGroup = null;
    /**
     * Only these three buttons exist, so tabs past the third item in mainItems are never labelled
     * or selectable.
     */
    private RadioButton radioFirst = null;
    private RadioButton radioSecond = null;
    private RadioButton radioThird = null;

    /**
     * Number of kept main items; each index below it is a valid mainItems index and a tab number.
     */
    public int itemCount = 0;

    /**
     * Index of the showing tab, from 0 to 2; it also indexes mainItems when a load or the queue
     * URL is built.
     */
    private int selectedTab = 0;

    private TrackListAdapter trackAdapter = null;

    private String title = "";
    private String type = "";

    /**
     * Stays null until setMainItems receives a non-empty list; the tab paths and names are read
     * from here by index.
     */
    private List<TiDalMainBaseItem> mainItems = null;

    private Resources resources = null;

    private List<TiDalTracksBaseItem> firstTabTracks = null;
    private List<TiDalTracksBaseItem> secondTabTracks = null;
    private List<TiDalTracksBaseItem> thirdTabTracks = null;

    /**
     * Set when a request starts and cleared by the callback or by finishLoading; while true,
     * loadTracks returns at once, so a tab switch during a load is dropped until onSuccess retries
     * it.
     */
    private boolean loading = false;

    /**
     * Tab that was selected when the pending request started; the callback stores the result under
     * this tab even if the user has since switched.
     */
    private int loadingTab = 0;

    /**
     * Offset echoed back by the last non-empty response for the first tab.
     */
    private int firstTabOffset = 0;
    /**
     * Total tracks loaded so far for the first tab; it is also the offset for its next page, for
     * example 50 after one full page.
     */
    private int firstTabCount = 0;

    private int secondTabOffset = 0;
    private int secondTabCount = 0;

    private int thirdTabOffset = 0;
    private int thirdTabCount = 0;

    /**
     * Back pops this fragment; more opens the search page in the main container and hides this
     * fragment instead of removing it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popFragment(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain fragSearchMain = new FragTiDalSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabDiscoveryListViewTracks.this);
            }
        }
    };

    /**
     * Stores title and type, then keeps only the items that have tracks, and only when type is
     * "tracks"; for any other type mainItems becomes empty and itemCount is 0. With a null or
     * empty list, mainItems and itemCount keep their previous values. type2 must not be null when
     * items is non-empty, since equals is called on it.
     */
    public void setMainItems(List<TiDalMainBaseItem> items, String title2, String type2) {

        title = title2;
        type = type2;

        if (items != null && items.size() > 0) {
            int count = items.size();
            mainItems = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (type.equals("tracks") && item.hasTracks) {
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
        // The view is inflated once and reused, so a re-created fragment keeps its list and tab
        // state.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            // A view can have only one parent, so it is detached from the old container before
            // being returned again.
            if (cview.getParent() != null) {
                ViewGroup vp = (ViewGroup) cview.getParent();
                vp.removeView(cview);
            }
        }

        // initView must run before bindSlots, which sets listeners on the views and adapter that
        // initView creates.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mainItems != null && mainItems.size() > 0) {
            // Starts at the first tab's loaded count, which is 0 on the first show and, for
            // example, 50 after one page when the view is re-created.
            loadTracks(mainItems.get(0).path, type, firstTabCount);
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
        radioFirst = (RadioButton) cview.findViewById(R.id.radio_one);
        radioSecond = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThird = (RadioButton) cview.findViewById(R.id.radio_three);

        // Labels one radio button per kept item; items past the third are ignored.
        for (int i = 0; i < itemCount; i++) {
            String title2 = mainItems.get(i).name;
            if (i == 0) {
                radioFirst.setText(title2);
            } else if (i == 1) {
                radioSecond.setText(title2);
            } else if (i == 2) {
                radioThird.setText(title2);
            }
        }

        if (itemCount <= 1) {
            hideTabHost();
        }

        initPTRBox(cview);

        // A title left as "" by a missing setMainItems call shows an empty header.
        titleView.setText(title.toUpperCase());

        if (itemCount <= 1) {
            tabHostLayout.setVisibility(View.GONE);
        }
        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        showEmptyView(false);

        trackAdapter = new TrackListAdapter(getActivity(), -1);
        trackAdapter.setShowMoreOptions(true);
        // a re-created view shows the selected tab's cached tracks again
        trackAdapter.setTracks(selectedTab == 1 ? secondTabTracks : (selectedTab == 2 ? thirdTabTracks : firstTabTracks));
        vptrList.setAdapter(trackAdapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // 刷新
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh completes at once, and no reload is started from here.
                resetPaging();
                pullToRefreshLayout.refreshCompleted();
                if (trackAdapter != null) {
                    trackAdapter.setRefreshing(false);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
                // Guards the mainItems lookups below, because selectedTab can point past the kept
                // items when there are fewer than three.
                if (selectedTab >= itemCount) return;
                if(selectedTab == 0) {
                    loadTracks(mainItems.get(0).path, type, firstTabCount);
                } else if(selectedTab == 1) {
                    // Requests the next page of the second tab from the number already loaded;
                    // with 100 loaded, the offset is 100.
                    loadTracks(mainItems.get(1).path, type, secondTabCount);
                } else if(selectedTab == 2) {
                    loadTracks(mainItems.get(2).path, type, thirdTabCount);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A tab that already has tracks is shown from its cache with no request; an empty
                // tab is loaded from offset 0.
                if (checkedId == radioFirst.getId()) {
                    selectedTab = 0;

                    if (firstTabTracks != null && firstTabTracks.size() > 0) {
                        showTracks(firstTabTracks);
                    } else {
                        loadTracks(mainItems.get(0).path, type, 0);
                    }
                } else if (checkedId == radioSecond.getId()) {
                    selectedTab = 1;
                    if (secondTabTracks != null && secondTabTracks.size() > 0) {
                        showTracks(secondTabTracks);
                    } else {
                        loadTracks(mainItems.get(1).path, type, 0);
                    }
                } else if (checkedId == radioThird.getId() && itemCount > 2) {
                    selectedTab = 2;
                    if (thirdTabTracks != null && thirdTabTracks.size() > 0) {
                        showTracks(thirdTabTracks);
                    } else {

                        loadTracks(mainItems.get(2).path, type, 0);
                    }
                }

                // Runs for every check change, so the highlight follows selectedTab even when a
                // load was refused because another was running.
                applyTabIndicator(selectedTab);
            }
        });

        trackAdapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener() {

            @Override
            public void onTrackPlay(int position) {
                // Reads the list the adapter is showing, which is the cached list of the selected
                // tab.
                List<TiDalTracksBaseItem> searchList = trackAdapter.getTracks();

                if (searchList != null && searchList.size() > 0) {
                    int count = searchList.size();
                    List<AlbumInfo> albumInfos = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        TiDalTracksBaseItem item = searchList.get(i);
                        AlbumInfo infox = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        // Tracks that fail to convert are skipped, so albumInfos can be shorter
                        // than the list position was taken from.
                        if (infox != null)
                            albumInfos.add(infox);
                    }

                    // The queue's search URL uses the showing tab's path and count, with a page
                    // size of 50.
                    int tabCount = selectedTab == 1 ? secondTabCount : (selectedTab == 2 ? thirdTabCount : firstTabCount);
                    // For example, on the second tab with 100 tracks loaded, the URL is built from
                    // mainItems.get(1).path, type, 100 and 50.
                    String url = TidalUrls.contentUrl("discovery", mainItems.get(selectedTab).path, type, tabCount, 50);

                    SourceItemBase item = new SourceItemBase();
                    item.Name = title;
                    item.Source = "Tidal";
                    item.SearchUrl = url;
                    item.isRadio = false;

                    // The source item carries the page title and URL, so the queue is tied to this
                    // discovery list, and playback starts at the tapped position.
                    PlayQueueHelper.replaceQueueFromIndex(item, albumInfos, position);

                    withWaiting3sShowing();
                }

            }

        });
        trackAdapter.setOnTrackLongClickListener(new TrackListAdapter.OnTrackLongClickListener() {

            @Override
            public void onTrackLongClick(final int p, List<TiDalTracksBaseItem> tracks) {
                if (tracks != null && tracks.size() > 0) {
                    int count = tracks.size();
                    // Uses a raw list, so the dialog receives the converted AlbumInfo objects
                    // without a type check.
                    List albumInfos = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        TiDalTracksBaseItem item = tracks.get(i);
                        AlbumInfo infox = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (infox != null)
                            albumInfos.add(infox);
                    }
                    // Sets up the shared options dialog for this track list before showing it
                    // anchored on the list: delete is off, and the favourite, artist and album
                    // entries are on.
                    setAlbumInfos(albumInfos, p);
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(vptrList);
                }
            }

        });
    }

    @Override
    public void initUtils() {
        applyThemeColors();
    }

    Drawable tabSelectorDrawable = null;

    private void applyTabIndicator(int position) {
        // The tinted drawable is built once and kept, so later tab switches only move it between
        // buttons.
        if (tabSelectorDrawable == null) {
            tabSelectorDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabSelectorDrawable = SkinHelper.mutateDrawable(tabSelectorDrawable);
            tabSelectorDrawable = SkinHelper.tintDrawableWithColor(tabSelectorDrawable, ThemeColors.tabIndicatorColor);
        }

        // All three backgrounds are cleared first, so only one button carries the indicator; a
        // position outside 0 to 2 leaves none highlighted.
        radioFirst.setBackground(null);
        radioSecond.setBackground(null);
        radioThird.setBackground(null);
        if (tabSelectorDrawable != null) {
            if (position == 0) {
                radioFirst.setBackground(tabSelectorDrawable);
            } else if (1 == position) {
                radioSecond.setBackground(tabSelectorDrawable);
            } else if (2 == position) {
                radioThird.setBackground(tabSelectorDrawable);
            }
        }
    }

    /**
     * Gives the tab bar the theme colours and a checked/unchecked text colour list for each
     * button, then highlights the first tab to match selectedTab's starting value of 0.
     */
    private void applyThemeColors() {
        tabHostLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioFirst.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextCheckedColor));

        radioSecond.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextCheckedColor));

        radioThird.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextCheckedColor));

        applyTabIndicator(0);

    }

    /**
     * Hides the tab bar in a posted runnable rather than immediately.
     */
    private void hideTabHost() {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    tabHostLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void resetPaging() {

    }

    /**
     * type1 is the tab path and type2 the content type; each request asks for 50 items with
     * 320x320 images, and the reply goes to itemsCallback.
     */
    private void loadTracks(String type1, String type2, int offset) {
        // A call made while another request is pending is dropped without being queued.
        if (loading)
            return;

        resetPaging();

        loading = true;
        loadingTab = selectedTab;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        // Hides the loading indicator after 20 seconds in case no callback clears it;
        // finishLoading cancels this timeout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        showEmptyView(false);

        // a tab whose loaded count already equals the reported total needs no further request
        if (selectedTab == 0) {
            // The nonzero check keeps a never-loaded tab, where both values are 0, from being
            // treated as finished.
            if (firstTabOffset == firstTabCount && firstTabOffset != 0) {
                finishLoading();
            } else {
                TidalRequests.fetchContent("discovery", type1, type2, "320x320", offset, 50, itemsCallback);
            }
        } else if (selectedTab == 1) {
            if (secondTabOffset == secondTabCount && secondTabOffset != 0) {
                finishLoading();
            } else {
                TidalRequests.fetchContent("discovery", type1, type2, "320x320", offset, 50, itemsCallback);
            }
        } else if (selectedTab == 2) {
            if (thirdTabOffset == thirdTabCount && thirdTabOffset != 0) {
                finishLoading();
            } else {
                TidalRequests.fetchContent("discovery", type1, type2, "320x320", offset, 50, itemsCallback);
            }
        }

    }

    private void finishLoading() {
        if (handler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            // Removes every pending post on the handler, including the 20-second timeout and any
            // queued showTracks or hideTabHost, before clearing the loading state.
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
    }

    /**
     * Receives every page request; results are filed by loadingTab, not by the tab that is showing
     * now.
     */
    TidalRequests.ItemsCallback itemsCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String id, int offset, List<TiDalTracksBaseItem> result) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Cleared before the lists are updated, so the retry below can start a new request.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {

            } else {
                // True when the user is still on the tab that was loaded; only then are the list
                // and the empty view touched.
                boolean shown = loadingTab == selectedTab;
                if (loadingTab == 0) {
                    if (result != null && result.size() > 0) {
                        if (shown) showEmptyView(false);
                        firstTabOffset = offset;
                        // The count grows by the page size, for example 0, then 50, then 73, and
                        // that count is the offset for the next onLoadMore.
                        firstTabCount += result.size();

                        if (firstTabTracks == null) {
                            // The first page's list becomes the cache itself and later pages are
                            // added to it, so the list returned by TidalRequests must accept
                            // addAll.
                            firstTabTracks = result;
                        } else {
                            firstTabTracks.addAll(result);
                        }

                        if (shown) showTracks(firstTabTracks);
                    } else {
                        // An empty page shows the empty view only if the tab has nothing cached,
                        // so reaching the end of a filled list keeps its tracks on screen.
                        if (shown && (firstTabTracks == null || firstTabTracks.size() <= 0)) {

                            showEmptyView(true);
                        }

                    }
                } else if (loadingTab == 1) {
                    if (result != null && result.size() > 0) {
                        if (shown) showEmptyView(false);
                        secondTabOffset = offset;
                        secondTabCount += result.size();

                        if (secondTabTracks == null) {
                            secondTabTracks = result;
                        } else {
                            secondTabTracks.addAll(result);
                        }

                        if (shown) showTracks(secondTabTracks);
                    } else {
                        if (shown && (secondTabTracks == null || secondTabTracks.size() <= 0)) {

                            showEmptyView(true);
                        }

                    }
                } else if (loadingTab == 2) {
                    if (result != null && result.size() > 0) {
                        if (shown) showEmptyView(false);
                        thirdTabOffset = offset;
                        thirdTabCount += result.size();

                        if (thirdTabTracks == null) {
                            thirdTabTracks = result;
                        } else {
                            thirdTabTracks.addAll(result);
                        }

                        if (shown) showTracks(thirdTabTracks);
                    } else {
                        if (shown && (thirdTabTracks == null || thirdTabTracks.size() <= 0)) {

                            showEmptyView(true);
                        }

                    }
                }
                if (!shown) {
                    // The selected tab's own load was refused while this one was in flight, so it
                    // is requested now when it holds nothing yet.
                    List<TiDalTracksBaseItem> current = selectedTab == 1 ? secondTabTracks : (selectedTab == 2 ? thirdTabTracks : firstTabTracks);
                    if (current == null || current.size() <= 0) {
                        loadTracks(mainItems.get(selectedTab).path, type, 0);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Any failure frees the loading flag, so the next tab switch or load-more can send a
            // new request.
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (trackAdapter != null) {
                            // The empty view follows whatever the adapter is showing, whichever
                            // tab failed.
                            if (trackAdapter.getTracks() != null && trackAdapter.getTracks().size() > 0) {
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
     * The adapter is given the tab's cache list itself, so later pages added to that list appear
     * after notifyDataSetChanged.
     */
    private void showTracks(final List<TiDalTracksBaseItem> trackItems) {

        if (handler == null) {
            // Do nothing
        } else {
            // Posted so that the adapter is changed on the handler's thread, in order with the
            // other posted view updates.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    trackAdapter.setTracks(trackItems);
                    trackAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first; this class only adds a list redraw.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObj = (MessageMenuObject) data;

            // When a fragment-hide message arrives, the list rows are redrawn so that any item
            // state changed elsewhere shows.
            if (menuObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler != null) {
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
        }
    }
}
