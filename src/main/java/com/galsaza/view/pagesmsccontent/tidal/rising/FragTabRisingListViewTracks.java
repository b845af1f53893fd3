/*
 * Shows up to three tabs of "rising" tracks in a pull-to-refresh list, loading each tab's tracks
 * in pages of 50 and caching them per tab. setListData must run before the view is built, because
 * initView labels and hides tabs from the filtered tab items. loadTracks records which tab asked,
 * and the shared tracksCallback appends the page to that tab's cache and count. If the user
 * switched tabs meanwhile, the callback shows or loads the tab now selected. Tapping a track
 * replaces the play queue with the shown list, and the menu button opens the track options dialog.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * TabHost，处理Track的ListView，支持下拉刷新，上拉加载更多
 */
public class FragTabRisingListViewTracks extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null; 
    private TextView titleView = null;
    private Handler uiHandler = new Handler();
    
    private LinearLayout tabLayout;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    
    /**
     * Number of tabs kept by setListData; tabs past the third get no radio button, and one or
     * fewer hides the tab bar.
     */
    public int tabCount = 0;
    /**
     * Index 0 to 2 of the tab whose tracks are shown; load more and track clicks read their offset
     * and path from it.
     */
    private int selectedTab = 0;
    private TrackListAdapter adapter = null;
    
    private String title = "";
    private String listType = "";
    /**
     * Stays null if setListData never got a non-empty list, which makes onActivityCreated show the
     * empty view.
     */
    private List<TiDalMainBaseItem> tabItems = null;
    
    private Resources resources = null;
    
    /**
     * Per-tab caches; the first page's list object itself becomes the cache and later pages are
     * appended to it, so the adapter shows this same list.
     */
    private List<TiDalTracksBaseItem> tabOneTracks = null;
    private List<TiDalTracksBaseItem> tabTwoTracks = null;
    private List<TiDalTracksBaseItem> tabThreeTracks = null;
    
    /**
     * Only one request runs at a time; loadTracks returns at once while this is set, and the
     * callback or finishLoad clears it.
     */
    private boolean isLoading = false;
    /**
     * Tab that issued the running request, so a reply lands in that tab's cache even if
     * selectedTab changed meanwhile.
     */
    private int loadingTab = 0;
    /**
     * Total is the server's count from the last page and loaded is the sum of page sizes; they
     * become equal once every page is fetched, which loadTracks checks.
     */
    private int tabOneTotal = 0, tabOneLoaded = 0;
    private int tabTwoTotal = 0, tabTwoLoaded = 0;
    private int tabThreeTotal = 0, tabThreeLoaded = 0;
    
    /**
     * Back pops this fragment; more adds the search fragment in the same container and hides this
     * one rather than removing it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popBack(getActivity());
            } else if(v == moreButton) {
            	FragTiDalSearchMain mfrag = new FragTiDalSearchMain();
        		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, mfrag, true);
            	FragmentNavigator.hideFragment(getActivity(), FragTabRisingListViewTracks.this);
            }
        }
    };
    
    /**
     * Built once in highlightTab and shared, so whichever radio button is selected gets the same
     * tinted drawable object.
     */
    Drawable selectorDrawable = null;
    
    /**
     * Must be called before onCreateView. Only items with hasTracks are kept, and only when
     * listType is "tracks"; any other type leaves an empty tab list and tabCount 0.
     */
    public void setListData(List<TiDalMainBaseItem> items, String title, String listType) {
        this.title = title;
        this.listType = listType;
        
        // A null or empty list leaves tabItems and tabCount as they were, so a first call with
        // nothing stays at null and 0.
        if (items != null && items.size() > 0) {
            int count = items.size();
            tabItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < count; i++) {
                TiDalMainBaseItem item = items.get(i);
                if (listType.equals("tracks")) {
                    if (item.hasTracks) {
                        tabItems.add(item);
                    }
                }
            }
            
            tabCount = tabItems.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation; a reused one must be detached from
        // its old parent first, as a View can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup)cview.getParent()).removeView(cview);
            }
        }
        
        // Order matters: bindSlots attaches listeners to the adapter and buttons that initView
        // creates, and initUtils styles the radio buttons found there.
        initView();
        bindSlots();
        initUtils();
        
        return cview;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (tabItems != null && tabItems.size() > 0) {
        	// Starts at tabOneLoaded, which is 0 on first show; if the view is rebuilt later the
        	// fetch continues after the pages already cached.
        	loadTracks(tabItems.get(0).path, listType, tabOneLoaded);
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
        
        tabLayout = (LinearLayout)cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        
        radioGroup = (RadioGroup)cview.findViewById(R.id.radiogroup);
        radioOne = (RadioButton)cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton)cview.findViewById(R.id.radio_two);
        radioThree = (RadioButton)cview.findViewById(R.id.radio_three);
        
        // Only the first three tab items get a label; the third radio button keeps its layout text
        // when there are two tabs.
        for (int i = 0; i < tabCount; i++) {
            String text = tabItems.get(i).name;
            if (i == 0)
                radioOne.setText(text);
            else if (i == 1)
                radioTwo.setText(text);
            else if (i == 2)
            	radioThree.setText(text);
        }
        
        initPTRBox(cview);
        titleView.setText(title.toUpperCase());
        
        // With one tab, or none, the tab bar is pointless; hideTabs posts the hiding through
        // uiHandler.
        if(tabCount <=1) {
        	hideTabs();
        }
        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        showEmptyView(false);
        
        // A new adapter is made each time the view is built, so the list starts empty until
        // showTracks or a load fills it.
        adapter = new TrackListAdapter(getActivity(), -1);
        adapter.setShowMoreOption(true);
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        
        // Refresh does not reload: onRefreshRequested is empty, so the pull just completes at once
        // and leaves edit mode.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                onRefreshRequested();
                pullToRefreshLayout.refreshCompleted();
                if (adapter != null)
                    adapter.setEditMode(false);
            }
            
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more spinner is ended before the request; the loading dialog shown by
                // loadTracks covers the wait instead.
                pullToRefreshLayout.loadmoreCompleted();
                // Guards against a tab index with no item, for example selectedTab 2 when only two
                // tabs exist.
                if (tabItems == null || selectedTab >= tabItems.size()) return;
                
                // The offset is the count already loaded, so with 50 loaded the next page starts
                // at 50.
                if (selectedTab == 0) {
                	loadTracks(tabItems.get(0).path, listType, tabOneLoaded);
                } else if (selectedTab == 1) {
                	loadTracks(tabItems.get(1).path, listType, tabTwoLoaded);
                } else if (selectedTab == 2) {
                	loadTracks(tabItems.get(2).path, listType, tabThreeLoaded);
                }
            }
        });
        
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab with cached tracks is shown from the cache; otherwise its first page is
				// fetched at offset 0, and if another load is running loadTracks ignores the call
				// until that load's callback sees the tab change.
				if(checkedId == radioOne.getId()) {
            		selectedTab = 0;
            		if (tabOneTracks != null && tabOneTracks.size() > 0) {
            			showTracks(tabOneTracks);
            		} else {
            			loadTracks(tabItems.get(0).path, listType, 0);
            		}     
            	} else if(checkedId == radioTwo.getId()) {
            		selectedTab = 1;
            		if (tabTwoTracks != null && tabTwoTracks.size() > 0) {
            			showTracks(tabTwoTracks);
            		} else {
            			loadTracks(tabItems.get(1).path, listType, 0);
            		}     
            	} else if(checkedId == radioThree.getId() && tabCount > 2) {
            		selectedTab = 2;
            		if (tabThreeTracks != null && tabThreeTracks.size() > 0) {
            			showTracks(tabThreeTracks);
            		} else {
            			loadTracks(tabItems.get(2).path, listType, 0);
            		}     
            	}
				
				highlightTab(selectedTab);
			}
		});
        
        adapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                // Builds the queue from the whole list shown, not only the tapped track, and
                // tracks that fail conversion are left out.
                List<TiDalTracksBaseItem> array = adapter.getTracks();
                if (array == null || array.size() <= 0)
                    return;
                
                int size = array.size();
                List<AlbumInfo> albumInfos = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    AlbumInfo albuminfo = TiDalTracksBaseItem.covert2AlbumInfo(array.get(i));
                    if (albuminfo != null)
                        albumInfos.add(albuminfo);
                }
                
                // the queue's search url points at the list of the tab that is shown
                int loaded = selectedTab == 0 ? tabOneLoaded : (selectedTab == 1 ? tabTwoLoaded : tabThreeLoaded);
                // The offset is the count already loaded for the shown tab with a page size of 50,
                // e.g. 100 loaded tracks gives offset 100.
                String searchUrl = TidalUrls.contentUrl("rising", tabItems.get(selectedTab).path, listType, loaded, 50);
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.Name = title;
                sourceItemBase.Source = "Tidal";
                sourceItemBase.SearchUrl = searchUrl;
                sourceItemBase.isRadio = false;
                // Playback starts at the tapped position within the converted list.
                PlayQueueHelper.replaceQueueFromIndex(sourceItemBase, albumInfos, position, new Object[0]);
                // Shows a waiting indicator on the base fragment while the player picks up the new
                // queue.
                withWaiting3sShowing();
            }
        });
        
        adapter.setOnTrackMenuClickListener(new TrackListAdapter.OnTrackMenuClickListener() {
            @Override
            public void onTrackMenuClick(int position, List<TiDalTracksBaseItem> array) {
                // The adapter passes its list here; it is converted the same way as for a tap, and
                // the options dialog works on that list and position.
                if (array == null || array.size() <= 0)
                    return;
                
                int size = array.size();
                List<AlbumInfo> albumInfos = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    AlbumInfo albuminfo = TiDalTracksBaseItem.covert2AlbumInfo(array.get(i));
                    if(albuminfo!=null){
                        albumInfos.add(albuminfo);
                    }
                }
                setAlbumInfos(albumInfos, position);

                // Options for the dialog: no delete, but favorite, artist and album entries, with
                // Tidal behavior inherited.
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);
                
                // The dialog is shown relative to the list view.
                showDlg(vptrList);
            }
        });
    }

    @Override
    public void initUtils() {
        setupRefreshModes();
    }
    
    private void setupRefreshModes() {
        tabLayout.setBackgroundColor(config.ThemeColors.tabBackgroundColor);
        
        radioGroup.setBackgroundColor(config.ThemeColors.tabBackgroundColor);
        radioOne.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextCheckedColor, config.ThemeColors.tabTextNormalColor));
        radioTwo.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextCheckedColor, config.ThemeColors.tabTextNormalColor));
        radioThree.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextCheckedColor, config.ThemeColors.tabTextNormalColor));
        
        // The first tab is highlighted at start, matching selectedTab's initial 0.
        highlightTab(0);
    }
    
    @SuppressWarnings("deprecation")
    private void highlightTab(int index) {
    	// The tinted selector is made only once; later calls reuse it, so a theme color change
    	// after that is not picked up.
    	if (selectorDrawable == null) {
    		selectorDrawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
    		selectorDrawable = SkinHelper.tintDrawableWithColor(selectorDrawable, config.ThemeColors.themeColor);
    	}
    	
    	// All three backgrounds are cleared first, because the single shared drawable can sit on
    	// only one button; an index outside 0 to 2 leaves none highlighted.
    	radioOne.setBackground(null);
    	radioTwo.setBackground(null);
    	radioThree.setBackground(null);
    	
    	if (selectorDrawable != null) {
    		if (0 == index) {
    			radioOne.setBackground(selectorDrawable);
    		} else if (1 == index) {
    			radioTwo.setBackground(selectorDrawable);
    		} else if (2 == index) {
    			radioThree.setBackground(selectorDrawable);
    		}
    	}
    }

    private void onRefreshRequested() {
        
    }
    
    /**
     * Load Tracks Items
     * @param path
     * @param listType
     * @param offset
     */
    private void loadTracks(String path, String listType, int offset) {
        // A call made during a running load is dropped, not queued.
        if (isLoading)
            return;
        
        onRefreshRequested();
        isLoading = true;
        // Remembered so the shared callback knows which tab's cache and counters to update.
        loadingTab = selectedTab;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        // Fallback that hides the loading dialog after 20 seconds if no reply hides it first;
        // finishLoad cancels it.
        uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20 * 1000);
        showEmptyView(false);
        
        if (selectedTab == 0) {
        	// All pages are in once total equals loaded, e.g. 120 after pages of 50, 50 and 20. A
        	// total of 0 means the tab was never loaded, so it still fetches.
        	if (tabOneTotal == tabOneLoaded && tabOneTotal != 0) {
                finishLoad();
            } else {
            	// Requests 50 items from offset at 320x320 artwork; the reply comes back through
            	// tracksCallback.
            	TidalRequests.fetchContent("rising", path, listType, "320x320", offset, 50, tracksCallback);
            }
        } else if (selectedTab == 1) {
        	if (tabTwoTotal == tabTwoLoaded && tabTwoTotal != 0) {
                finishLoad();
            } else {
            	TidalRequests.fetchContent("rising", path, listType, "320x320", offset, 50, tracksCallback);
            }
        } else if (selectedTab == 2) {
        	if (tabThreeTotal == tabThreeLoaded && tabThreeTotal != 0) {
                finishLoad();
            } else {
            	TidalRequests.fetchContent("rising", path, listType, "320x320", offset, 50, tracksCallback);
            }
        }
    }
        
    TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String path, int totalCount, List<TiDalTracksBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The flag is cleared before the tab-change check below, so that check can start a new
            // load.
            isLoading = false;
            loadmoreCompleted();
            
            if (uiHandler == null)
                return;
            
            if (loadingTab == 0) {
            	if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    
                    // The total is taken from each reply, and loaded grows by the page size: a
                    // first page of 50 with total 120 gives loaded 50.
                    tabOneTotal = totalCount;
                    tabOneLoaded += items.size();
                    if (tabOneTracks == null) {
                        // The first reply's list becomes the cache directly; later pages are
                        // appended to this same object.
                        tabOneTracks = items;
                        showTracks(tabOneTracks);
                    }
                    else {
                        tabOneTracks.addAll(items);
                        showTracks(tabOneTracks);
                    }
                    
                } else {
                    // An empty page shows the empty view only when the tab has nothing cached;
                    // otherwise the earlier pages stay visible.
                    if (tabOneTracks == null || tabOneTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (loadingTab == 1) {
            	if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    
                    tabTwoTotal = totalCount;
                    tabTwoLoaded += items.size();
                    if (tabTwoTracks == null) {
                        tabTwoTracks = items;
                        showTracks(tabTwoTracks);
                    }
                    else {
                        tabTwoTracks.addAll(items);
                        showTracks(tabTwoTracks);
                    }
                } else {
                    if (tabTwoTracks == null || tabTwoTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (loadingTab == 2) {
            	if (items != null && items.size() > 0) {
                    showEmptyView(false);
                    
                    tabThreeTotal = totalCount;
                    tabThreeLoaded += items.size();
                    if (tabThreeTracks == null) {
                        tabThreeTracks = items;
                        showTracks(tabThreeTracks);
                    }
                    else {
                        tabThreeTracks.addAll(items);
                        showTracks(tabThreeTracks);
                    }
                } else {
                    if (tabThreeTracks == null || tabThreeTracks.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            }
            // The user switched tabs during the load: show the selected tab's cache, or fetch its
            // first page if it has none.
            if (loadingTab != selectedTab) {
                List<TiDalTracksBaseItem> selected = selectedTab == 1 ? tabTwoTracks : (selectedTab == 2 ? tabThreeTracks : tabOneTracks);
                if (selected != null && selected.size() > 0) {
                    showEmptyView(false);
                    showTracks(selected);
                } else {
                    loadTracks(tabItems.get(selectedTab).path, listType, 0);
                }
            }
        }
        
        @Override
        public void onFailure(Throwable error) {
            // Counters are not advanced on failure, so the next load-more retries the same offset.
            isLoading = false;
            loadmoreCompleted();
            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                uiHandler.post(new Runnable() {
                    @Override 
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (adapter != null) {
                            // The empty view is shown only when the adapter holds no tracks, so a
                            // failed later page keeps the list visible.
                            if (adapter.getTracks() != null && adapter.getTracks().size() > 0)
                                showEmptyView(false);
                            else
                                showEmptyView(true);
                        }
                    }
                });
            }
        }
    };
    
    /**
     * Ends a load without a request when every page is already fetched.
     */
    private void finishLoad() {
        if (uiHandler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
            // Removes every pending callback on this handler, including the 20-second fallback and
            // any queued showTracks or hideTabs, before posting the cleanup.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.post(new Runnable() {
                @Override 
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    isLoading = false;
                    loadmoreCompleted();
                }
            });
        }
    }
    
    /**
     * The adapter gets the cache list itself, so later additions to that list also show after the
     * next notify.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items) {
        if (uiHandler == null)
            return;
        
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, which is the thread that created this fragment's
                // fields.
                adapter.setTracks(items);
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Posted like showTracks, so it runs after the view setup that is under way.
     */
    private void hideTabs() {
        if (uiHandler == null)
            return;
        
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
            	tabLayout.setVisibility(View.GONE);
            }
        });
    }

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// When a fragment-hide message arrives, the adapter's current tracks are posted again to
		// redraw the list; an empty list is left as it is.
		if (data instanceof MessageMenuObject
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
			if(adapter!=null){
	            List<TiDalTracksBaseItem> array = adapter.getTracks();
	            if (array != null && array.size() > 0) {
	                showTracks(array);
	            }
			}
        }
	}
}
