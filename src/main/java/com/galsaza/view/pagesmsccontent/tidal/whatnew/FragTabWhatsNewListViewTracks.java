/*
 * Shows Tidal "What's New" tracks in up to three tabs, one tab for each main item that has tracks.
 * The caller must call setItems before the view is built, because initView labels the tabs from
 * mainItems and trackCount. onActivityCreated asks for the first page of tab 0. After that, tab
 * changes and load-more call loadTracks. Each tab keeps its own track list, last offset and loaded
 * count. A single loading flag allows one request at a time, and loadingTab tells trackCallback
 * which tab's state to update. Tapping a track replaces the device play queue, or picks alarm
 * music in alarm mode; the more button on a track opens an options dialog.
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
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabWhatsNewListViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private LinearLayout tabLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of main items kept by setItems. initView uses it to decide how many tab labels to
     * fill in, and hides the tab strip when it is 0 or 1.
     */
    public int trackCount = 0;
    private int tabIndex = 0;
    private TrackListAdapter adapter = null;
    private String title = "";
    private String category = "";
    private List<TiDalMainBaseItem> mainItems = null;
    private Resources resources = null;

    /**
     * Set by loadTracks and cleared by trackCallback or finishLoading; while it is true, further
     * loadTracks calls do nothing.
     */
    private boolean loading = false;
    /**
     * Copy of tabIndex taken when a request is sent, so results go to the tab that asked for them
     * even if the user has switched tabs since.
     */
    private int loadingTab = 0;
    /**
     * For each tab, lastPosN is the offset of the last non-empty page and loadedCountN is the
     * total number of tracks received. loadTracks treats a tab as finished when the two are equal
     * and not zero.
     */
    private int lastPos0 = 0;
    private int loadedCount0 = 0;
    private int lastPos1 = 0;
    private int loadedCount1 = 0;
    private int lastPos2 = 0;
    private int loadedCount2 = 0;
    private List<TiDalTracksBaseItem> tracksTab0 = null;
    private List<TiDalTracksBaseItem> tracksTab1 = null;
    private List<TiDalTracksBaseItem> tracksTab2 = null;

    /**
     * Keeps only items that have tracks, and only when category is exactly "tracks". For example,
     * 5 items of which 2 have hasTracks give trackCount 2. Any other category gives an empty list
     * and trackCount 0. A null or empty input leaves mainItems and trackCount as they were.
     */
    public void setItems(List<TiDalMainBaseItem> items, String title, String category) {
        this.title = title;
        this.category = category;
        if (items != null && items.size() > 0) {
            int count = items.size();
            mainItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (this.category.equals("tracks") && item.hasTracks) {
                    mainItems.add(item);
                }
            }
            trackCount = mainItems.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached and reused. When it is reused, it is first detached from its
        // old parent, because Android throws if a view that already has a parent is added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) cview.getParent();
                viewGroup.removeView(cview);
            }
        }
        // Order matters: initView creates the adapter and the tab buttons, bindSlots attaches
        // listeners to them, and initUtils styles the tabs.
        initView();

        bindSlots();

        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts tab 0 at loadedCount0. That is 0 the first time; after the view is recreated,
        // loading continues from what was already fetched.
        if (mainItems != null && mainItems.size() > 0) {
            loadTracks(mainItems.get(0).path, category, loadedCount0);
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

        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton) cview.findViewById(R.id.radio_three);
        // Only the first three items get a label; any further items have no tab. When trackCount
        // is above 0, setItems has already created mainItems.
        for (int i = 0; i < trackCount; i++) {
            String item = SkinHelper.formatTitle(mainItems.get(i).name);
            if (i == 0) {
                radioOne.setText(item);
            } else if (i == 1) {
                radioTwo.setText(item);
            } else if (i == 2) {
                radioThree.setText(item);
            }
        }
        if (trackCount <= 1) {
            hideTabs();
        }

        initPTRBox(cview);
        titleView.setText(title.toUpperCase());
        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        showEmptyView(false);

        // The adapter is shared by the listeners in bindSlots and by showTracks, update and
        // onFailure.
        adapter = new TrackListAdapter(getActivity(), -1);
        adapter.setAlarmMode(bAlarmMode);
        adapter.setMenuEnabled(true);
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh reloads nothing: it ends the refresh animation at once and
                // clears the adapter's playing state.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshCompleted();
                }

                if (adapter != null) {
                    adapter.setPlaying(false);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more continues the selected tab from its own loaded count. Nothing is
                // requested when mainItems holds no entry for that tab index.
                pullToRefreshLayout.loadmoreCompleted();
                if (mainItems == null || tabIndex >= mainItems.size()) return;
                if (tabIndex == 0) {
                    loadTracks(mainItems.get(0).path, category, loadedCount0);
                } else if (tabIndex == 1) {
                    loadTracks(mainItems.get(1).path, category, loadedCount1);
                } else if (tabIndex == 2) {
                    loadTracks(mainItems.get(2).path, category, loadedCount2);
                }
            }

        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab that already holds tracks is shown from memory with no request; otherwise
                // its first page is loaded from offset 0. The third button only counts when more
                // than two items exist; otherwise tabIndex stays unchanged and selectTab
                // highlights the previous tab again.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;
                    if (tracksTab0 != null && tracksTab0.size() > 0) {
                        showTracks(tracksTab0);
                    } else {
                        loadTracks(mainItems.get(0).path, category, 0);
                    }
                } else if (checkedId == radioTwo.getId()){
                    tabIndex = 1;
                    if (tracksTab1 != null && tracksTab1.size() > 0) {
                        showTracks(tracksTab1);
                    } else {
                        loadTracks(mainItems.get(1).path, category, 0);
                    }
                } else if (checkedId == radioThree.getId() && trackCount > 2) {
                    tabIndex = 2;
                    if (tracksTab2 != null && tracksTab2.size() > 0) {
                        showTracks(tracksTab2);
                    } else {
                        loadTracks(mainItems.get(2).path, category, 0);
                    }
                }
                selectTab(tabIndex);
            }
        });

        adapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener() {
            @Override
            public void onItemClick(int pos) {
                // In normal mode, tapping the track that the selected device is already playing
                // only shows the menu, leaving the queue as it is.
                List<TiDalTracksBaseItem> items = adapter.getItems();
                if (items != null && items.size() > 0) {
                    if (!bAlarmMode && isCurrentAlbum(items.get(pos))) {
                        notifyPlaying(false);
                        return;
                    }

                    // Every shown track is converted and passed with the tapped position, so
                    // playback starts at that track and the rest of the list follows. Tracks whose
                    // conversion returns null are left out.
                    List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        AlbumInfo slot = TiDalTracksBaseItem.covert2AlbumInfo(items.get(i));
                        if (slot != null) {
                            songs.add(slot);
                        }
                    }

                    // The queue URL is built from the showing tab's path and loaded count.
                    String url = TidalUrls.contentUrl("featured", mainItems.get(tabIndex).path, category, tabIndex == 1 ? loadedCount1 : (tabIndex == 2 ? loadedCount2 : loadedCount0), 50);

                    SourceItemBase sourceItemBase = new SourceItemBase();
                    sourceItemBase.Name = title;
                    sourceItemBase.Source = "Tidal";
                    sourceItemBase.SearchUrl = url;
                    sourceItemBase.isRadio = false;

                    // In alarm mode the source name becomes the track title plus the localized
                    // "What's New" label, and the songs go to the alarm picker instead of the
                    // queue.
                    if (bAlarmMode) {
                        sourceItemBase.Name = items.get(pos).title + " - " + SkinHelper.lookupString("tidal_What_s_New");
                        showAlarmMusicSelect(sourceItemBase, songs, pos);
                    } else {
                        // The source points back to the Tidal listing URL built above;
                        // notifyPlaying(true) then shows the menu and a loading indicator for up
                        // to 3 seconds.
                        PlayQueueHelper.replaceQueueFromIndex(sourceItemBase, songs, pos, new Object[0]);
                        notifyPlaying(true);
                    }
                }
            }
        });

        adapter.setOnTrackMoreClickListener(new TrackListAdapter.OnTrackMoreClickListener() {
            @Override
            public void onItemAction(int pos, List<TiDalTracksBaseItem> allItems) {
                // Builds the AlbumInfo list from every item the adapter passes in, then sets the
                // dialog options for a Tidal track: favorite, artist and album on, delete off. The
                // dialog is anchored to the list.
                if (allItems != null && allItems.size() > 0) {
                    int count = allItems.size();
                    List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < count; i++) {
                        AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(allItems.get(i));
                        if (album != null) {
                            infos.add(album);
                        }
                    }
                    setAlbumInfos(infos, pos);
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
        setupRefreshModes();
    }

    /**
     * Styles the tab strip at start-up: checked and unchecked text colours, tab 0 highlighted, and
     * the theme background on both the strip and the radio group.
     */
    private void setupRefreshModes() {
        applyTextColors();
        selectTab(0);
        tabLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
    }

    private void applyTextColors() {
        radioOne.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextSelectedColor));
        radioTwo.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextSelectedColor));
        radioThree.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextSelectedColor));
    }

    Drawable selectedBackground = null;
    /**
     * The highlight drawable is created and tinted with the accent colour only once. Each call
     * clears all three backgrounds and then puts the same drawable on one button only. An index
     * outside 0 to 2 leaves no tab highlighted.
     */
    private void selectTab(int index) {
        if (selectedBackground == null) {
            selectedBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            selectedBackground = SkinHelper.mutateDrawable(selectedBackground);
            selectedBackground = SkinHelper.tintDrawableWithColor(selectedBackground, ThemeColors.accentColor);
        }

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if (selectedBackground != null) {
            if (0 == index) {
                radioOne.setBackground(selectedBackground);
            } else if (1 == index) {
                radioTwo.setBackground(selectedBackground);
            } else if (2 == index) {
                radioThree.setBackground(selectedBackground);
            }
        }
    }


    /**
     * While a request is pending, calls are ignored. The loading indicator is shown, with a
     * 20-second runnable as a fallback to hide it if no result arrives. The tab state that is
     * checked follows tabIndex, not the path argument.
     */
    private void loadTracks(String path, String category, int offset) {
        if (!loading) {
            loading = true;
            loadingTab = tabIndex;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);

            showEmptyView(false);
            // a tab whose last offset equals its loaded count has no more pages
            if (tabIndex == 0) {
                if (lastPos0 == loadedCount0 && lastPos0 != 0) {
                    finishLoading();
                } else {
                    // Requests 50 items starting at offset, with 320x320 images; the result comes
                    // back through trackCallback.
                    TidalRequests.fetchContent("featured", path, category, "320x320", offset, 50, trackCallback);
                }
            } else if (tabIndex == 1) {
                if (lastPos1 == loadedCount1 && lastPos1 != 0) {
                    finishLoading();
                } else {
                    TidalRequests.fetchContent("featured", path, category, "320x320", offset, 50, trackCallback);
                }
            } else if (tabIndex == 2) {
                if (lastPos2 == loadedCount2 && lastPos2 != 0) {
                    finishLoading();
                } else {
                    TidalRequests.fetchContent("featured", path, category, "320x320", offset, 50, trackCallback);
                }
            }
        }
    }

    /**
     * Clears every pending post on the handler, including the 20-second timeout. It then posts the
     * hiding of the indicator and the reset of the loading flag, so they run after any work that
     * is already queued.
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
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }
    }

    /**
     * Handles the result of each fetchContent call made by loadTracks. The loading flag is cleared
     * first, so that the reload further down, for a tab selected while the request was pending,
     * can go ahead.
     */
    TidalRequests.ItemsCallback trackCallback = new TidalRequests.ItemsCallback() {

        @Override
        public void onSuccess(final String requestPath, final int offset, final List<TiDalTracksBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // Results go to the tab that sent the request. If another tab was selected while the
            // request was pending, that tab is shown or loaded afterwards.
            if (handler != null) {
                if (loadingTab == 0) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);
                        // Example: a request at offset 50 that returns 50 tracks sets lastPos0 to
                        // 50 and raises loadedCount0 from 50 to 100. The next load-more then asks
                        // for offset 100.
                        lastPos0 = offset;
                        loadedCount0 += items.size();
                        if (tracksTab0 == null) {
                            // The first page's list object becomes the tab's list; later pages are
                            // appended to it, and the whole list is handed to the adapter.
                            tracksTab0 = items;
                        } else {
                            tracksTab0.addAll(items);
                        }
                        showTracks(tracksTab0);
                    } else {
                        // An empty page keeps tracks that were already loaded. The empty view
                        // appears only when the tab has nothing at all.
                        if (tracksTab0 == null || tracksTab0.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                } else if (loadingTab == 1) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);
                        lastPos1 = offset;
                        loadedCount1 += items.size();
                        if (tracksTab1 == null) {
                            tracksTab1 = items;
                        } else {
                            tracksTab1.addAll(items);
                        }
                        showTracks(tracksTab1);
                    } else {
                        if (tracksTab1 == null || tracksTab1.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                } else if (loadingTab == 2) {
                    if (items != null && items.size() > 0) {
                        showEmptyView(false);
                        lastPos2 = offset;
                        loadedCount2 += items.size();
                        if (tracksTab2 == null) {
                            tracksTab2 = items;
                        } else {
                            tracksTab2.addAll(items);
                        }
                        showTracks(tracksTab2);
                    } else {
                        if (tracksTab2 == null || tracksTab2.size() <= 0) {
                            showEmptyView(true);
                        }
                    }
                }
                if (loadingTab != tabIndex) {
                    List<TiDalTracksBaseItem> selected = tabIndex == 1 ? tracksTab1 : (tabIndex == 2 ? tracksTab2 : tracksTab0);
                    if (selected != null && selected.size() > 0) {
                        showEmptyView(false);
                        showTracks(selected);
                    } else {
                        // The newly selected tab has no tracks yet, so its first page is requested
                        // from offset 0; this works because loading was already cleared above.
                        loadTracks(mainItems.get(tabIndex).path, category, 0);
                    }
                }
            }
        }

        // Clears the loading flag, then on the handler hides the indicator. The empty view is
        // shown only if the adapter currently holds no items, so a failed load-more keeps the list
        // that is already visible.
        @Override
        public void onFailure(Throwable throwable) {
            loading = false;
            loadmoreCompleted();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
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
     * The adapter is updated inside a runnable posted to the handler, on the looper of the thread
     * that created it, so the list changes after any work already queued there.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Posted like showTracks, so hiding the tab strip happens after initView returns.
     */
    private void hideTabs() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Back leaves this fragment. More opens the Tidal search fragment in R.id.vfrag and registers
     * this fragment with FragmentNavigator.attachFragment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain subfrag = new FragTiDalSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, subfrag, true);
                FragmentNavigator.attachFragment(getActivity(), FragTabWhatsNewListViewTracks.this);
            }
        }
    };

    /**
     * True only when a device is selected and its current album info matches the track's title,
     * album and artist, each compared with equals.
     */
    private boolean isCurrentAlbum(TiDalTracksBaseItem obj) {
        boolean ret = false;
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            DeviceInfoExt infoExt = deviceItem.devInfoExt;
            if (infoExt.albumInfo.title.equals(obj.title) &&
                    infoExt.albumInfo.album.equals(obj.album) &&
                    infoExt.albumInfo.artist.equals(obj.artist)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Always shows the content menu. When the argument is true, a loading indicator is also shown
     * and hidden again after 3 seconds.
     */
    private void notifyPlaying(boolean loading) {
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);
        if(loading) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    /**
     * When a fragment-hide menu message arrives, the adapter's current items are posted back to
     * it. This refreshes the list without a new request.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (adapter != null) {
                    List<TiDalTracksBaseItem> items = adapter.getItems();
                    if (items != null && items.size() > 0) {
                        showTracks(items);
                    }
                }
            }
        }
    }

}
