/*
 * Shows Tidal genre tracks in a list split over up to three radio-button tabs, each tab fed by the
 * path of one item passed to setTabItems. The caller supplies the tab items before the view is
 * built. onCreateView then runs initView, bindSlots and initUtils in that order, and
 * onActivityCreated requests tab one's first page. Requests go through loadTracks to
 * TidalRequests.fetchContent in pages of 50, and trackCallback adds each page to the cache of
 * whichever tab is current, updating that tab's loaded and total counts. The loading flag,
 * tabIndex and the per-tab caches are shared by the tab, pull-to-refresh and request callbacks,
 * while list updates are posted through handler42.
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

public class FragTabGenresListViewTracks extends FragTidalBase implements Observer
{
  private Button backButton;
  private Button moreButton;
  private TextView titleView;
  /**
   * Handler made with the fragment; list updates, the 20-second spinner timeout and tab-bar hiding
   * are posted to it, and completeLoading clears everything pending on it.
   */
  private Handler handler42 = new Handler();
  private LinearLayout tabHostLayout;
  private RadioGroup tabRadioGroup;
  private RadioButton radioOne;
  private RadioButton radioTwo;
  private RadioButton radioThree;
  /**
   * Tab count set by setTabItems; initView labels at most the first three radio buttons from it
   * and hides the tab bar when it is 0 or 1.
   */
  public int tabCount = 0;
  /**
   * Current tab, 0 to 2; trackCallback reads it when a response arrives to decide which tab's
   * cache and counts receive the page.
   */
  private int tabIndex = 0;
  private TrackListAdapter trackAdapter = null;
  private String title = "";
  private String itemType = "";
  /**
   * Filtered tab sources; element i supplies the path for every request made for tab i.
   */
  private List<TiDalMainBaseItem> tabItems = null;
  private Resources resources = null;
  /**
   * Per-tab track cache, null until that tab gets its first non-empty page, so returning to a tab
   * shows it without a new request.
   */
  private List<TiDalTracksBaseItem> tabOneTracks = null;
  private List<TiDalTracksBaseItem> tabTwoTracks = null;
  private List<TiDalTracksBaseItem> tabThreeTracks = null;

  /**
   * Lets loadTracks run one request at a time; it is set there and cleared by both callback paths
   * and by completeLoading's posted runnable.
   */
  private boolean loading = false;
  /**
   * Server total and count added so far, kept for each tab; the loaded count is the start offset
   * of the next page, and once it equals a nonzero total the tab counts as fully loaded.
   */
  private int tabOneTotal = 0;
  private int tabOneLoaded = 0;
  private int tabTwoTotal = 0;
  private int tabTwoLoaded = 0;
  private int tabThreeTotal = 0;
  private int tabThreeLoaded = 0;
  /**
   * Back pops this fragment. More opens the Tidal search page on top of it and hides this fragment
   * instead of removing it, so its tabs and caches are still there on return.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		if (v == backButton)
		{
	        FragmentNavigator.goBack(getActivity());
	    }
        else if (v == moreButton)
        {
            FragTiDalSearchMain main = new FragTiDalSearchMain();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, main, true);
            FragmentNavigator.hideFragment(getActivity(), FragTabGenresListViewTracks.this);
        }
    
	}
};
  
  Drawable tabBackground = null;
  
  TidalRequests.ItemsCallback trackCallback = new TidalRequests.ItemsCallback() {
	      @Override
		  public void onSuccess(String contentName, int total, List<TiDalTracksBaseItem> items) {
	    	  WAApplication.instance.showLoading(getActivity(), false, null);
	    	  loading = false;
	    	  loadmoreCompleted();
	    	  if (handler42 != null){
	    	        if (tabIndex == 0){
	    	    	     if (items != null && items.size() > 0){
	    		              showEmptyView(false);
				              tabOneTotal = total;
				              tabOneLoaded = tabOneLoaded + items.size();
				              if (tabOneTracks == null) {
				            	  // The first page's list object becomes the cache itself, so
				            	  // later pages are added to that same list with addAll.
				            	  tabOneTracks = items;
				              } else {
				            	  tabOneTracks.addAll(items);
				              }
				              showTracks(tabOneTracks);
	    	    	         }
			              else {
				                if (tabOneTracks == null || tabOneTracks.size() <= 0) {
				                	showEmptyView(true);
				                }
			                }
	    	        } else if (tabIndex == 1){
	    	        	if (items != null && items.size() > 0){
	    	        		showEmptyView(false);
	    	        		tabTwoTotal = total;
    	                   tabTwoLoaded = tabTwoLoaded + items.size();
    	                   if (tabTwoTracks == null) {
    	                	   tabTwoTracks = items;
    	                   } else {
    	                	   tabTwoTracks.addAll(items);
    	                   }
    	                   showTracks(tabTwoTracks);
	    	        	 }
	    	        	else {
	    	        		if (tabTwoTracks == null || tabTwoTracks.size() <= 0) {
	    	        			showEmptyView(true);
	    	        		}
   	                     }
	    	         }
	    	        else if (tabIndex == 2){
	    	        	if (items != null && items.size() > 0){
	    	        		showEmptyView(false);
	    	        		tabThreeTotal = total;
   	                    tabThreeLoaded = tabThreeLoaded + items.size();
   	                    if (tabThreeTracks == null) {
   	                    	tabThreeTracks = items;
   	                    } else {
   	                    	tabThreeTracks.addAll(items);
   	                    }
   	                    showTracks(tabThreeTracks);
	    	        	 }
	    	          else {
	    	        	   if (tabThreeTracks == null || tabThreeTracks.size() <= 0) {
	    	        		   showEmptyView(true);
	    	        	   }
	  	                  }
	    	           }
	    	        }	 
	        }
	        
	      @Override
		  public void onFailure(Throwable error) {
	    	  loading = false;
	    	  loadmoreCompleted();
	    	  if (null == handler42) {
	    		  WAApplication.instance.showLoading(FragTabGenresListViewTracks.this.getActivity(), false, null);
	    	  } else {
	    		  handler42.post(new Runnable(){
	    	    		  public void run(){
	    	    			  WAApplication.instance.showLoading(FragTabGenresListViewTracks.this.getActivity(), false, null);
	    	    			  if (trackAdapter != null) {
	    	    				  if (trackAdapter.getTracks() != null && trackAdapter.getTracks().size() > 0) {
	    	    					  showEmptyView(false);
	    	    				  }
	    	    				  else {
	    	    					  showEmptyView(true);
	    	    				  }
	    	    			  }
	    	    		   } 
	    	    		});
	    		  }
	    		
	    	}
	};
	
    /**
     * Must be called before the view is created, because initView reads tabItems and tabCount.
     * Items are kept only when type equals "tracks" and the item has tracks, so any other type
     * gives an empty list and tabCount 0. A null or empty list leaves the earlier tabItems and
     * tabCount as they were, and with no earlier call the fragment shows its empty view.
     */
    public void setTabItems(List<TiDalMainBaseItem> items, String title, String type)   
    {      
         this.title = title;
         this.itemType = type;
         if (items != null && items.size() > 0) { 
        	 int count = items.size();
        	 tabItems = new ArrayList<TiDalMainBaseItem> (); 
        	 for (int i = 0; i < count; i++) { 
        		 TiDalMainBaseItem item = items.get(i); 
        		 if (itemType.equals("tracks")) {
        			 if (item.hasTracks) {
        				 tabItems.add(item); 
        			 }
        		 } 
        	 }
        	 tabCount = tabItems.size(); 
         }
       
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept for later calls. When reused, it is first detached from its
        // old parent, because an Android view can have only one parent and cannot be added to a
        // new container while it still has one.
        if (cview == null){
   	        cview = inflater.inflate(R.layout.frag_tidal_genres_listview_tracks, null);    	      
        }
        else {
   	        if (cview.getParent() != null) {
	   	         ViewGroup parent = (ViewGroup)cview.getParent();
	   	         parent.removeView(cview);
   	        }
        }
        
   	     
   	     initView();
   	     bindSlots();
   	     initUtils();
   	     return cview;
   	     
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Requests tab one starting at its loaded count, which is 0 on first display; a cache kept
        // from an earlier display is shown at once.
        if (tabItems != null && tabItems.size() > 0){
            loadTracks(tabItems.get(0).path, itemType, tabOneLoaded);
            if (tabOneTracks != null && tabOneTracks.size() > 0) {
                showTracks(tabOneTracks);
            }
        } else {
            showEmptyView(true);
        }
    }
    
    @Override
	public void initView(){
   	     resources = WAApplication.instance.getResources();
   	     
	   	 backButton = (Button) cview.findViewById(R.id.vback);
       titleView = (TextView)cview.findViewById(R.id.vtitle);
       moreButton = (Button) cview.findViewById(R.id.vmore);
       moreButton.setVisibility(View.VISIBLE);
       
   	    initPageView(cview);
	   	    
	   	 tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
	   	tabHostLayout.setVisibility(View.GONE);
   	    tabRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);  
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
   	    radioThree = (RadioButton) cview.findViewById(R.id.radio_three);
   	    
   	    // Labels the buttons in tab order; a tab item after the third gets no button.
   	    for (int i = 0; i < tabCount; i++){
   	    	TiDalMainBaseItem item = tabItems.get(i);   
         		   String name = item.name;
         		   if (i == 0) {
                       radioOne.setText(name);
         		   } else if (i == 1) {
         			  radioTwo.setText(name);
                   } else if (i == 2) {
                	  radioThree.setText(name);
                  }
   	    }
   	     
   	    if (tabCount <= 1) {
   	    	hideTabHost();
   	    }
	   	    
   	    initPTRBox(cview); 
        titleView.setText(title.toUpperCase());
        
        // The empty message is set now but stays hidden until a load finds nothing.
        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        showEmptyView(false);
	   	    
   	    // The adapter is created here, so bindSlots, which attaches the track listeners to it, has
   	    // to run after initView.
   	    trackAdapter = new TrackListAdapter(getActivity(), -1);
   	    trackAdapter.setAlarmMode(bAlarmMode);
   	    trackAdapter.setShowMoreButton(true);
   	    vptrList.setAdapter(trackAdapter);
	    	
	    	
    }
    
    @Override
	public void bindSlots(){
   	    moreButton.setOnClickListener(clickListener);
   	    backButton.setOnClickListener(clickListener);
   	    
   	    vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // Pull-to-refresh only closes the refresh indicator and clears the adapter's
                    // refreshing state; cached tracks and counts are kept and no request is sent.
                    resetList();
                    pullToRefreshLayout.refreshCompleted();
                    if (trackAdapter != null) {
                        trackAdapter.setRefreshing(false);
                    }
                }
                
                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    // Asks for the current tab's next page, using its loaded count as the start
                    // offset; loadTracks drops the call while a request is running and stops at a
                    // tab's total.
                    pullToRefreshLayout.loadmoreCompleted();
                    if (tabIndex == 0){
                    	loadTracks(tabItems.get(0).path, itemType, tabOneLoaded);
                    } else if (tabIndex == 1){
                        loadTracks(tabItems.get(1).path, itemType, tabTwoLoaded);
                    } else if (tabIndex == 2){
                        loadTracks(tabItems.get(2).path, itemType, tabThreeLoaded);
                    }
                }
            });
	    	
   	    tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkId) {
                    // Reuses a tab's cache when it has one, otherwise fetches from offset 0.
                    // tabIndex is set before loadTracks so that the response is stored under the
                    // newly chosen tab.
                    if (checkId == radioOne.getId()) {
                          tabIndex = 0; 
                          if (tabOneTracks == null || tabOneTracks.size() <= 0){
                        	  loadTracks(tabItems.get(0).path, itemType, 0);
                          } else {
                              showTracks(tabOneTracks);
                          }
                        
                    } else if (checkId == radioTwo.getId()) {
                        tabIndex = 1; 
                        if(tabTwoTracks == null || tabTwoTracks.size() <= 0) {
                        	loadTracks(tabItems.get(1).path, itemType, 0);
                        } else {
                            showTracks(tabTwoTracks);
                        }
                    } else if (checkId == radioThree.getId()){
                        tabIndex = 2;
                        if(tabThreeTracks == null || tabThreeTracks.size() <= 0) {
                        	loadTracks(tabItems.get(2).path, itemType, 0);
                        } else {
                            showTracks(tabThreeTracks);
                        }
                    }
                    
                    selectTab(tabIndex);
                }
            });
	    	
	    	
   	    trackAdapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener() {
                @Override
	            public void onTrackClick(int position) {
                    // Builds the play queue from every track the adapter holds, skipping tracks
                    // that fail to convert to AlbumInfo, and starts playback at the tapped
                    // position.
                    List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
                    if (tracks != null && tracks.size() > 0) {
                        int count = tracks.size();
                        List<AlbumInfo> items = new ArrayList<AlbumInfo>();
                        for (int i = 0; i < count; i++) {
                            TiDalTracksBaseItem trackItem = tracks.get(i);
                            AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(trackItem);
                            if (albumInfo != null) {
                                items.add(albumInfo);
                            }
                        }
                        // The queue source records a content URL built from the first tab's path
                        // at offset tabOneLoaded with page size 50, together with the page title.
                        String apiPath = TidalUrls.contentUrl("genres", tabItems.get(0).path, itemType, tabOneLoaded, 50);
                        SourceItemBase source = new SourceItemBase();
                        source.Name = title;
                        source.Source = "Tidal";
                        source.SearchUrl = apiPath; 
                        source.isRadio = false;
                        // In alarm mode the tracks go to the alarm music picker instead of
                        // replacing the play queue.
                        if (bAlarmMode) {
                            showAlarmMusicSelect(source, items, position);
                        } else {
                            PlayQueueHelper.replaceQueueFromIndex(source, items, position, new Object[0]);
                            withWaiting3sShowing();
                        }
                    }	
                }
            });
   	    
   	    trackAdapter.setOnTrackMoreClickListener(new TrackListAdapter.OnTrackClickListener2() {
                @Override
                public void onTrackMoreClick(int position, List<TiDalTracksBaseItem> items) {
                    if (items != null && items.size() > 0) {
                        int count = items.size();
                        List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
                        for (int i = 0; i < count; i++) {
                            TiDalTracksBaseItem trackItem = items.get(i);
                            AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(trackItem);
                            if (albumInfo != null) {
                                albumInfos.add(albumInfo);
                            }
                        }
                        setAlbumInfos(albumInfos, position);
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
	public void initUtils()
    {
   	    setupRefreshModes();
    }
    
    /**
     * Applies the theme's bar colour and checked or unchecked text colours, then highlights tab 0
     * to match tabIndex's starting value.
     */
    private void setupRefreshModes()
    {        
   	     tabHostLayout.setBackgroundColor(ThemeColors.barBackgroundColor);
   	     tabRadioGroup.setBackgroundColor(ThemeColors.barBackgroundColor);
   	     // radio color
    	applyTextColors();
    	selectTab(0);
    }
    
    /* Hides the tab bar when there is at most one tab. */
	private void hideTabHost()
	{
		if(handler42 == null)
		{

		}
		else
		{
			// Posted to the handler, so the tab bar is hidden only after the current message has
			// finished.
			handler42.post(new Runnable() {
				@Override
				public void run()
				{
					tabHostLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void applyTextColors() {
		radioOne 	 .setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.textColorChecked));
		radioTwo 	 .setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.textColorChecked));
		radioThree 	 .setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.textColorChecked));
	}
    
    /**
     * The tinted background is built once and reused. All three buttons are cleared first so that
     * only the button at index gets it, and an index outside 0 to 2 leaves every button without a
     * background.
     */
    private void selectTab(int index){
   	    if (tabBackground == null){
   	    	tabBackground = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
   	    	tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
   	    }
   	    
   	    radioOne.setBackground(null);
   	    radioTwo.setBackground(null);
   	    radioThree.setBackground(null);
   	    if (tabBackground != null){
    	    if (0 == index){
    		    radioOne.setBackground(tabBackground);
    	    } else if (1 == index){
    		    radioTwo.setBackground(tabBackground);
    	    } else if (2 == index){
    		    radioThree.setBackground(tabBackground);
    	    }
   	    }   
   	    
    }

    private void resetList()
    {
    }
    
    /**
     * Example with a total of 120: pages at offsets 0, 50 and 100 bring the loaded count to 120,
     * so the next call sees 120 == 120 and finishes without a request. The nonzero check lets a
     * tab that has never loaded, with both counts at 0, still fetch.
     */
    private void loadTracks(String apiPath, String type, int start)
    {
    	   if (!loading) {
    	        loading = true;
    	        resetList(); 
    	        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
                // Hides the spinner after 20 seconds even if no callback arrives; completeLoading
                // removes this runnable when the tab is already complete.
                handler42.postDelayed(new Runnable() {
                    public void run() {
                	   WAApplication.instance.showLoading(getActivity(), false, null);
                	   
                    }
                }, 20000);
                
                showEmptyView(false);
                
                // The tab is chosen here by tabIndex, while apiPath and start come from the
                // caller, which passes that tab's path and offset.
                if (tabIndex == 0) {
                	if (tabOneTotal == tabOneLoaded && tabOneTotal != 0) {
                		completeLoading();
                		
                	} else {
                		 TidalRequests.fetchContent("genres", apiPath, type, "320x320", start, 50,trackCallback);
                		 
                	}
                } else if (tabIndex == 1) {
                    if (tabTwoTotal == tabTwoLoaded && tabTwoTotal != 0) {
                    	completeLoading();
                    } else {
                    	TidalRequests.fetchContent("genres", apiPath, type, "320x320", start, 50,trackCallback);
                    }
                } else if (tabIndex == 2) {
                    if (tabThreeTotal == tabThreeLoaded && tabThreeTotal != 0) {
                    	completeLoading();
                    } else {
                    	TidalRequests.fetchContent("genres", apiPath, type, "320x320", start, 50,trackCallback);
                    }
                }
    	   }
    	   
    }
    
    private void completeLoading() {
    	if (handler42 == null){
    		 WAApplication.instance.showLoading(getActivity(), false, null);
    		 loadmoreCompleted();
    	} else {
		     // Clearing every pending message removes the 20-second timeout and any list update
		     // still queued.
		     handler42.removeCallbacksAndMessages(null);
             handler42.post(new Runnable(){
                public void run(){
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                 } 
             }); 
    	}
    }
    
    /**
     * Adapter changes are posted to the handler instead of being applied directly, so they run on
     * the handler's thread whichever thread calls this.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items)
    {
    	if (handler42 != null) {
    		 handler42.post(new Runnable(){
         		  public void run(){	                  
         	           trackAdapter.setTracks(items);
         	           trackAdapter.notifyDataSetChanged();
         		    } 
         		}); 
    	}  
    }


    @Override
    public void update(Observable observable, Object data){
        super.update(observable, data);
        if (data instanceof MessageMenuObject){
            MessageMenuObject messageData = (MessageMenuObject)data;
            if (messageData.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (trackAdapter != null) {
                    List<TiDalTracksBaseItem> items = trackAdapter.getTracks();
                    if (items != null && items.size() > 0) {
                        showTracks(items);
                    }
                }
            }
        }
    }
  
}
