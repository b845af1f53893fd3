/*
 * Shows up to three tabs of Tidal genre items, either playlists or albums, in a pull-to-refresh
 * grid, and loads each tab in pages of 50. setTabData must run before the view is built, because
 * it filters the items and sets tabCount, which initView uses to label the tabs. onActivityCreated
 * requests tab 0. The radio group changes selectedTab and either shows that tab's cached list or
 * requests it from offset 0. Load-more requests the next page starting at the tab's loaded count.
 * Every answer goes through tracksCallback, which files the page under the tab that is selected
 * when the answer arrives; grid and tab-bar updates are posted through handler41.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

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
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Also registered as an Observer; update passes every message on to the base class.
 */
public class FragTabGenresGridViewTracks extends FragTidalBase implements Observer {

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private Handler handler41 = new Handler();
	private RadioGroup radioGroup = null;
	private RadioButton radioOne = null;
	private RadioButton radioTwo = null;
	private RadioButton radioThree = null;
	private LinearLayout tabLayout;
	/**
	 * Number of main items kept by setTabData; it can exceed three, but only three radio buttons
	 * exist, so further items get no tab.
	 */
	public int tabCount = 0;
	/**
	 * Index into mainItems, from 0 to 2; it picks which list and counters the callbacks, load-more
	 * and item clicks work on.
	 */
	private int selectedTab = 0;
	private AlbumGridAdapter gridAdapter = null;
	
	private String title = "";
	private String contentType = "";
	private List<TiDalMainBaseItem> mainItems = null;
	private Resources resources = null;
	/**
	 * Per-tab accumulated items; each stays null until its tab receives its first non-empty page.
	 */
	private List<TiDalTracksBaseItem> firstTabTracks = null;
	private List<TiDalTracksBaseItem> secondTabTracks = null;
	private List<TiDalTracksBaseItem> thirdTabTracks = null;
	/**
	 * True while a request is outstanding, so loadTracks ignores further calls; it is cleared by
	 * either callback or by cancelLoading.
	 */
	private boolean loading = false;
	
	/**
	 * Total is the count reported by the server and loaded is the sum of page sizes received. When
	 * they are equal and nonzero the tab is complete; for example total 120 with pages of 50, 50
	 * and 20 gives loaded 120, so the next loadTracks makes no request.
	 */
	private int firstTabTotal = 0;
	private int firstTabLoaded = 0;
	private int secondTabTotal = 0;
	private int secondTabLoaded = 0;
	private int thirdTabTotal = 0;
	private int thirdTabLoaded = 0;
	
	/**
	 * With null or empty data, mainItems and tabCount keep their previous values; with a
	 * contentType other than "playlists" or "albums", mainItems ends up empty and tabCount becomes
	 * 0.
	 */
	public void setTabData(List<TiDalMainBaseItem> data, String title, String contentType){
		this.title = title;
		this.contentType = contentType;
		if(data != null && data.size() > 0){
			int count = data.size();
			mainItems = new ArrayList<TiDalMainBaseItem>();
			for(int i=0;i<count;i++){
				TiDalMainBaseItem item = data.get(i);
				// An item is kept only if its flag matches the requested type, so the tab order
				// follows the order of the kept items in data.
				if(this.contentType.equals("playlists")){
					if(item.hasPlaylists){
						mainItems.add(item);
					}
				}else if(this.contentType.equals("albums")){
					if(item.hasAlbums){
						mainItems.add(item);
					}
				}
			}
			tabCount = mainItems.size();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused across view re-creation; it must be detached from its old
		// parent first, since Android refuses to attach a view that already has a parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_whatsnew_gridview_tracks, null);
		} else {
			if (cview.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup) cview.getParent();
				viewGroup.removeView(cview);
            }
        }
		// Order matters: initView finds the views and creates gridAdapter, and both bindSlots and
		// initUtils use them.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		if(mainItems != null && mainItems.size() > 0){
			// The request starts at firstTabLoaded, so when the view is rebuilt after earlier
			// loads it asks for the next page instead of repeating the first one.
			loadTracks(mainItems.get(0).path, contentType, firstTabLoaded);
			// Items already cached for tab 0 are shown at once, without waiting for the request.
			if(firstTabTracks != null && firstTabTracks.size() > 0){
				showTracks(firstTabTracks);
			}
		}else{
			showEmptyView(true);
		}
	}
	
	@Override
	public void initView(){
		resources = WAApplication.instance.getResources();
		backButton = (Button)cview.findViewById(R.id.vback);
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		moreButton = (Button)cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		tabLayout = (LinearLayout)cview.findViewById(R.id.tabhost_layout);
		tabLayout.setVisibility(View.VISIBLE);
		radioGroup = (RadioGroup)cview.findViewById(R.id.radiogroup);
		radioOne = (RadioButton)cview.findViewById(R.id.radio_one);
		radioTwo = (RadioButton)cview.findViewById(R.id.radio_two);
		radioThree = (RadioButton)cview.findViewById(R.id.radio_three);
		// Each tab takes the name of its main item; items past index 2 get no label.
		for(int i=0;i<tabCount;i++){
			String text = mainItems.get(i).name;
			if(i == 0){
				radioOne.setText(text);
			}else if(i == 1){
				radioTwo.setText(text);
			}else if(i == 2){
				radioThree.setText(text);
			}
		}
		// With zero or one kept item the tab bar is hidden, so only the grid shows.
		if(tabCount <= 1){
			hideTabLayout();
		}
		initPTRBox(cview);
		titleView.setText(title.toUpperCase());
		setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
		showEmptyView(false);
		gridAdapter = new AlbumGridAdapter(getActivity(), contentType, -1);
		vptrGrid.setAdapter(gridAdapter);
	}
	
	
	@Override
	public void bindSlots(){
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh finishes at once and only clears the adapter's busy flag; it sends no
				// request and keeps the cached lists.
				resetState();
				pullToRefreshLayout.refreshCompleted();
				if(gridAdapter != null){
					gridAdapter.setBusy(false);
				}
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The bounds check stops load-more when the selected tab has no main item. The
				// offset is the tab's loaded count, so after 50 items the next request starts at
				// 50.
				pullToRefreshLayout.loadmoreCompleted();
				if(mainItems == null || mainItems.size() <= selectedTab){
					return;
				}
				if(selectedTab == 0){
					loadTracks(mainItems.get(0).path,contentType, firstTabLoaded);
				}else if(selectedTab == 1){
					loadTracks(mainItems.get(1).path,contentType, secondTabLoaded);
				}else if(selectedTab == 2){
					loadTracks(mainItems.get(2).path, contentType, thirdTabLoaded);
				}
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab whose list is cached is redrawn from memory; otherwise it is requested
				// from offset 0. That request is dropped if another one is still outstanding.
				if(checkedId == radioOne.getId()){
					selectedTab = 0;
					if(firstTabTracks != null && firstTabTracks.size() > 0){
						showTracks(firstTabTracks);
					}else{
						loadTracks(mainItems.get(0).path, contentType, 0);
					}
				}else if(checkedId == radioTwo.getId()){
					selectedTab = 1;
					if(secondTabTracks != null && secondTabTracks.size() > 0){
						showTracks(secondTabTracks);
					}else{
						loadTracks(mainItems.get(1).path, contentType, 0);
					}
				}else if(checkedId == radioThree.getId()){
					selectedTab = 2;
					if(thirdTabTracks != null && thirdTabTracks.size() > 0){
						showTracks(thirdTabTracks);
					}else{
						loadTracks(mainItems.get(2).path, contentType, 0);
					}
				}
				// Moves the indicator background to match the checked button.
				selectTab(selectedTab);
			}
		});
		gridAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// position indexes the selected tab's list, which is the list last passed to the
				// adapter by showTracks for that tab.
				if(selectedTab == 0){
					FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
					frag.setTrackAndSource(firstTabTracks.get(position), contentType);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
				}else if(selectedTab == 1){
					FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
					frag.setTrackAndSource(secondTabTracks.get(position), contentType);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
				}else if(selectedTab == 2){
					FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
					frag.setTrackAndSource(thirdTabTracks.get(position), contentType);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
				}
				// This fragment is hidden, not removed, so its cached lists and counters remain
				// when the user comes back.
				FragmentNavigator.hideFragment(getActivity(), FragTabGenresGridViewTracks.this);
			}
		});
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The back button pops the navigation stack; the more button opens the search page on
			// top of this one.
			if(v == backButton){
				FragmentNavigator.popBack(getActivity());
			}else if(v == moreButton){
				FragTiDalSearchMain frag = new FragTiDalSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragmentNavigator.hideFragment(getActivity(), FragTabGenresGridViewTracks.this);
			}
		}
	};
	
	@Override
	public void initUtils() {
		setupRefreshModes();
	}
	
	private void setupRefreshModes(){
		// The tab bar and radio group take the theme's tab background color.
		tabLayout.setBackgroundColor(config.ThemeColors.tabBackgroundColor);
		radioGroup.setBackgroundColor(config.ThemeColors.tabBackgroundColor);
		
		applyTabTextColor();
		
		// Highlights tab 0 to match the initial selectedTab.
		selectTab(0);
	}
	
	
	private void applyTabTextColor() {
		// The checked-state color list gives the checked tab the checked text color and the other
		// tabs the normal one.
		radioOne.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextColor, config.ThemeColors.tabTextCheckedColor));
		radioTwo.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextColor, config.ThemeColors.tabTextCheckedColor));
		radioThree.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextColor, config.ThemeColors.tabTextCheckedColor));
	}

	/**
	 * Built once on first use and then shared by all three buttons. It is mutated before tinting
	 * so the tint does not change other users of the same drawable resource.
	 */
	Drawable tabSelectorDrawable = null;
	private void selectTab(int tab) {
		if(tabSelectorDrawable == null){
			tabSelectorDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			tabSelectorDrawable = SkinHelper.mutateDrawable(tabSelectorDrawable);
			tabSelectorDrawable = SkinHelper.tintDrawableWithColor(tabSelectorDrawable, config.ThemeColors.tabIndicatorColor);
		}
		
		// All backgrounds are cleared first, then only the chosen button gets the indicator; a tab
		// outside 0 to 2 leaves no button highlighted.
		radioOne.setBackground(null);
		radioTwo.setBackground(null);
		radioThree.setBackground(null);
        
        if (tabSelectorDrawable != null)
        {
        	if (0 == tab)
            {
            	radioOne.setBackground(tabSelectorDrawable);
            }else if (1 == tab){
            	radioTwo.setBackground(tabSelectorDrawable);
            }else if (2 == tab){
            	radioThree.setBackground(tabSelectorDrawable);
            }
        }
	}
	
	
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if(data instanceof MessageMenuObject){
			MessageMenuObject menu = (MessageMenuObject) data;
			// A fragment-hide message is recognised here but triggers no further action.
			if(menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
			}
		}
	}
	
	private void resetState(){
	}
	
	com.galsaza.action.tidal.TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback() {
		
		@Override
		public void onSuccess(String category, int total, List<TiDalTracksBaseItem> data) {
			// Hides the loading dialog and clears the loading flag before handling the page, so
			// the next load-more can send a request.
			WAApplication.instance.showLoading(getActivity(), false, null);
			loading = false;
			loadmoreCompleted();
			if(handler41 != null){
				// The page is filed under the tab selected at arrival time, not the tab that
				// requested it.
				if(selectedTab == 0){
					if(data != null && data.size() > 0){
						showEmptyView(false);
						firstTabTotal = total;
						// The total is overwritten on each page, while the loaded count grows by
						// the page size.
						firstTabLoaded += data.size();
						if(firstTabTracks == null){
							// The first page's list becomes the tab's list, and later pages are
							// appended to it.
							firstTabTracks = data;
						}else{
							firstTabTracks.addAll(data);
						}
						showTracks(firstTabTracks);
					}else{
						// An empty page shows the empty view only if the tab has nothing cached;
						// otherwise the existing items stay visible.
						if(firstTabTracks == null || firstTabTracks.size() <= 0){
							showEmptyView(true);
						}
					}
				}else if(selectedTab == 1){
					if(data != null && data.size() > 0){
						showEmptyView(false);
						secondTabTotal = total;
						secondTabLoaded += data.size();
						if(secondTabTracks == null){
							secondTabTracks = data;
						}else{
							secondTabTracks.addAll(data);
						}
						showTracks(secondTabTracks);
					}else{
						if(secondTabTracks == null || secondTabTracks.size() <= 0){
							showEmptyView(true);
						}
					}
				}else if(selectedTab == 2){
					if(data != null && data.size() > 0){
						showEmptyView(false);
						thirdTabTotal = total;
						thirdTabLoaded += data.size();
						if(thirdTabTracks == null){
							thirdTabTracks = data;
						}else{
							thirdTabTracks.addAll(data);
						}
						showTracks(thirdTabTracks);
					}else{
						if(thirdTabTracks == null || thirdTabTracks.size() <= 0){
							showEmptyView(true);
						}
					}
				}
			}
			
		}
		
		@Override
		public void onFailure(Throwable error) {
			// On failure the empty view is chosen by whether the adapter already holds items; that
			// UI work is posted through handler41.
			loading = false;
			loadmoreCompleted();
			if(handler41 == null){
				WAApplication.instance.showLoading(getActivity(), false, null);
			}else{
				handler41.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						if(gridAdapter != null){
							if(gridAdapter.getItems() != null && gridAdapter.getItems().size() > 0){
								showEmptyView(false);
							}else{
								showEmptyView(true);
							}
						}
					}
				});
			}
		}
	};
	

	private void hideTabLayout(){
		if(handler41 != null){
			handler41.post(new Runnable() {
				
				@Override
				public void run() {
					tabLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void loadTracks(String category, String type, int offset){
		if(loading == false){
			// Nothing happens while another request is outstanding, including a tab switch made
			// during a load.
			resetState();
			loading = true;
			WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
			// Hide the loading dialog if no answer arrives in time
			handler41.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 20000);
			showEmptyView(false);
			// The image size string depends on the type; any type other than these two sends an
			// empty size.
			String size = "";
			if(type.equals("playlists")){
				size = "320x214";
			}else if(type.equals("albums")){
				size = "160x160";
			}
			// Once all items of a tab are loaded, no further request is made
			if(selectedTab == 0){
				if(firstTabTotal == firstTabLoaded && firstTabTotal != 0){
					cancelLoading();
				}else{
					// Requests a page of 50 items from the given offset; the answer arrives in
					// tracksCallback.
					TidalRequests.fetchContent("genres", category,type, size, offset, 50, tracksCallback);
				}
			}else if(selectedTab == 1){
				if(secondTabTotal == secondTabLoaded && secondTabTotal != 0){
					cancelLoading();
				}else{
					TidalRequests.fetchContent("genres", category, type, size, offset, 50, tracksCallback);
				}
			}else if(selectedTab == 2){
				if(thirdTabTotal == thirdTabLoaded && thirdTabTotal != 0){
					cancelLoading();
				}else{
					TidalRequests.fetchContent("genres", category, type, size, offset, 50, tracksCallback);
				}
			}
		}
	}
	
	private void cancelLoading(){
		if(handler41 == null){
			WAApplication.instance.showLoading(getActivity(), false, null);
			loadmoreCompleted();
		}else{
			// Removes every pending post on handler41, including the 20-second timeout, before
			// hiding the dialog and clearing the loading flag.
			handler41.removeCallbacksAndMessages(null);
			handler41.post(new Runnable() {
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
	 * The adapter's update is posted, so it runs on the handler's looper after the current work
	 * finishes.
	 */
	private void showTracks(final List<TiDalTracksBaseItem> data){
		if(handler41 != null){
			handler41.post(new Runnable() {
				
				@Override
				public void run() {
					gridAdapter.setItems(data);
					gridAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
