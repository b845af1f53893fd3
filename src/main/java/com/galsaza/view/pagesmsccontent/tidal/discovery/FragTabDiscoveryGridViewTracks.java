/*
 * Shows a discovery grid with up to three tabs, each filled by pages of 50 items from
 * TidalRequests.fetchContent. setItems must run before the view is built: it filters the tab list
 * by media type and sets tabCount, which initView reads to label the radio buttons.
 * onActivityCreated loads the first tab, tab switches load a tab the first time it is opened, and
 * a pull-up loads that tab's next page. Each reply goes through dataCallback into a per-tab list
 * and reaches the adapter through the handler. The single loading flag lets only one request run
 * at a time.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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

public class FragTabDiscoveryGridViewTracks extends FragTidalBase implements Observer
{
    private LinearLayout              tabLayout;
    private Button                    backButton           = null;
    private Button                    moreButton           = null;
    private TextView                  titleView            = null;
    private android.os.Handler        handler              = new Handler();
    private RadioGroup                radioGroup           = null;
    private RadioButton               radioOne             = null;
    private RadioButton               radioTwo             = null;
    private RadioButton               radioThree           = null;
    /**
     * Number of tab items that passed the filter in setItems. Only the first three get a radio
     * label, and a value of 1 or less hides the tab bar in initView.
     */
    public int              tabCount             = 0;
    /**
     * Index of the selected tab, 0 to 2. It is set only by the radio listener and read by
     * loadTracks, load-more and item clicks.
     */
    private int             tabIndex             = 0;
    
    private AlbumGridAdapter gridAdapter            = null;
    private String                    title                = "";
    private String                    mediaType            = "";
    private List<TiDalMainBaseItem>   tabItems             = null;
    private Resources                 resources            = null;
    /**
     * Accumulated items for each tab. Each stays null until that tab's first non-empty reply. That
     * reply's list object is stored as is, and later pages are appended to it with addAll.
     */
    private List<TiDalTracksBaseItem> firstTabTracks       = null;
    private List<TiDalTracksBaseItem> secondTabTracks      = null;
    private List<TiDalTracksBaseItem> thirdTabTracks       = null;
    /**
     * While true, loadTracks returns without doing anything, so a tab switch made during a load is
     * not requested there; onSuccess catches up on it afterwards. The flag is cleared by
     * onSuccess, by onFailure and by the runnable that finishLoading posts.
     */
    private boolean                   loading              = false;
    /**
     * Tab that was selected when the current request was sent. onSuccess uses it to file the
     * reply, even if tabIndex has changed since.
     */
    private int                       requestTabIndex      = 0;
    
    /**
     * For each tab, Count is the total number of items received and is the offset used for its
     * next load-more. Offset is the offset of the last non-empty page. Example: a page at 0
     * returns 50, giving Offset 0 and Count 50; the next page at 50 returns 20, giving Offset 50
     * and Count 70.
     */
    private int tab0Offset = 0;
    private int tab0Count = 0;
    private int tab1Offset = 0;
    private int tab1Count = 0;
    private int tab2Offset = 0;
    private int tab2Count = 0;
    
    /**
     * Must be called before onCreateView, because initView reads tabItems and tabCount. Title and
     * media type are stored even when the list is null or empty; in that case the method returns
     * early, leaves tabItems and tabCount as they were, and onActivityCreated shows the empty view
     * when tabItems is still null. An item is kept only if it has the flag that matches the media
     * type. Example: five items, two with hasAlbums, and "albums" give tabCount 2. Any other media
     * type keeps nothing.
     */
    public void setItems(List<TiDalMainBaseItem> _tabItems, String _title, String _mediaType)
    {
        title = _title;
        mediaType = _mediaType;
        
        if(_tabItems == null || _tabItems.size() <= 0)
        {
            return;
        }
        
        int allTabCount = _tabItems.size();
        tabItems = new ArrayList<TiDalMainBaseItem>();
        for(int index = 0; index < allTabCount; index++)
        {
            TiDalMainBaseItem temp = _tabItems.get(index);
            if(mediaType.equals("playlists") && temp.hasPlaylists)
            {
                tabItems.add(temp);
            }
            else if(mediaType.equals("albums") && temp.hasAlbums)
            {
                tabItems.add(temp);
            }
        }
        
        tabCount = tabItems.size();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across calls and reused. Android does not let a view be added
        // while it still has a parent, so it is detached from its old one first. initView,
        // bindSlots and initUtils run on every call, so the adapter and listeners are rebuilt each
        // time.
        if(cview == null)
        {
            cview = inflater.inflate(R.layout.frag_discovery_gridview_tracks, null);
        }
        else
        {
            ViewParent parent = cview.getParent();
            if(parent != null)
            {
                ((ViewGroup)parent).removeView(cview);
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
        // The first tab is requested from offset tab0Count, which is 0 the first time. If that tab
        // already holds items, for example when the view is created again, they are also pushed to
        // the new adapter right away.
        if(tabItems != null && tabItems.size() > 0)
        {
            TiDalMainBaseItem mainItem = tabItems.get(0);
            loadTracks(mainItem.path, mediaType, tab0Count);
            if(firstTabTracks != null && firstTabTracks.size() > 0)
            {
                updateAdapter(firstTabTracks);
            }
        }
        else
        {
            showEmptyView(true);
        }
    }
    
    @Override
    public void initView()
    {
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
        
        // Labels come from the filtered items in order. Items past the third get no button.
        for(int index = 0; index < tabCount; index++)
        {
            String title = tabItems.get(index).name;
            if(index == 0)
            {
                radioOne.setText(title);
            }
            else if(index == 1)
            {
                radioTwo.setText(title);
            }
            else if(index == 2)
            {
                radioThree.setText(title);
            }
        }
        
        // With a single tab, or none, the tab bar is hidden through a posted runnable rather than
        // at once.
        if(tabCount <= 1)
        {
            hideTabLayout();
        }
        
        initPTRBox(cview);
        titleView.setText(title.toUpperCase());
        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        showEmptyView(false);
        
        // A new adapter is created on each initView. Cached tab lists reach it only through
        // updateAdapter.
        gridAdapter = new AlbumGridAdapter(getActivity(), mediaType, -1);
        vptrGrid.setAdapter(gridAdapter);
    }
    
    @Override
    public void bindSlots()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener()
        {
            
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
                // resetState does nothing, so pull-to-refresh only closes its indicator and
                // fetches nothing new.
                resetState();
                pullToRefreshLayout.refreshCompleted();
                if(gridAdapter != null)
                {
                    gridAdapter.setRefreshing(false);
                }
            }
            
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
                // The load-more indicator is closed before the request starts. Its completion is
                // not tied to the reply.
                pullToRefreshLayout.loadmoreCompleted();
                // Load-more requests the next page from the selected tab's running count. It reads
                // the tab list by index, so nothing is requested when that tab does not exist.
                if(tabItems == null || tabIndex >= tabItems.size())
                {
                    return;
                }
                if(tabIndex == 0)
                {
                    TiDalMainBaseItem mainItem = tabItems.get(0);
                    loadTracks(mainItem.path, mediaType, tab0Count);
                }
                else if(tabIndex == 1)
                {
                    TiDalMainBaseItem mainItem = tabItems.get(1);
                    loadTracks(mainItem.path, mediaType, tab1Count);
                }
                else if(tabIndex == 2)
                {
                    TiDalMainBaseItem mainItem = tabItems.get(2);
                    loadTracks(mainItem.path, mediaType, tab2Count);
                }
            }
        });
        
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // A tab that already has items shows them from the cache. Otherwise it is loaded
                // from offset 0. If loadTracks is busy the call is dropped, and onSuccess loads
                // the selected tab once the running request ends.
                if(checkedId == radioOne.getId())
                {
                    tabIndex = 0;
                    
                    if(firstTabTracks != null && firstTabTracks.size() > 0)
                    {
                        updateAdapter(firstTabTracks);
                    }
                    else
                    {
                        TiDalMainBaseItem mainItem = tabItems.get(0);
                        loadTracks(mainItem.path, mediaType, 0);
                    }
                }
                else if(checkedId == radioTwo.getId())
                {
                    tabIndex = 1;
                    
                    if(secondTabTracks != null && secondTabTracks.size() > 0)
                    {
                        updateAdapter(secondTabTracks);
                    }
                    else
                    {
                        TiDalMainBaseItem mainItem = tabItems.get(1);
                        loadTracks(mainItem.path, mediaType, 0);
                    }
                }
                else if(checkedId == radioThree.getId() && tabCount > 2)
                {
                    tabIndex = 2;
                    
                    if(thirdTabTracks != null && thirdTabTracks.size() > 0)
                    {
                        updateAdapter(thirdTabTracks);
                    }
                    else
                    {
                        TiDalMainBaseItem mainItem = tabItems.get(2);
                        loadTracks(mainItem.path, mediaType, 0);
                    }
                }
                
                highlightTab(tabIndex);
            }
        });
        gridAdapter.setOnItemClickListener(new AlbumGridAdapter.CategoryClickListener()
        {
            
            @Override
            public void onItemClick(int index)
            {
                // All three branches do the same thing. The track is the adapter's own list
                // element, so writing song_id into album_id also changes that entry in the cached
                // tab list. The detail fragment is added on top and this one is hidden.
                if(tabIndex == 0)
                {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem track = new TiDalTracksBaseItem();
                    track = gridAdapter.getData().get(index);
                    track.album_id = track.song_id; // pass the track id through album_id
                    detail.setTrackAndSource(track, mediaType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                }
                else if(tabIndex == 1)
                {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem track = new TiDalTracksBaseItem();
                    track = gridAdapter.getData().get(index);
                    track.album_id = track.song_id; // pass the track id through album_id
                    detail.setTrackAndSource(track, mediaType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                }
                else if(tabIndex == 2)
                {
                    FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
                    TiDalTracksBaseItem track = new TiDalTracksBaseItem();
                    track = gridAdapter.getData().get(index);
                    track.album_id = track.song_id; // pass the track id through album_id
                    detail.setTrackAndSource(track, mediaType);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                }
                
                FragmentNavigator.hideFragment(getActivity(), FragTabDiscoveryGridViewTracks.this);
            }
        });
    }
    
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Back pops the fragment stack. More opens the search fragment over this one and hides
            // this one.
            if(v == backButton)
            {
                FragmentNavigator.popBack(getActivity());
            }
            else if(v == moreButton)
            {
                FragTiDalSearchMain vmain = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, vmain, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabDiscoveryGridViewTracks.this);
            }
        }
    };
    
    /**
     * A single tinted drawable, built lazily by highlightTab and moved from button to button. It
     * is never on more than one button at a time.
     */
    Drawable tabBackground = null;
    
    @Override
    public void initUtils()
    {
        setupRefreshModes();
    }
    
    /**
     * Applies theme colors to the tab bar and gives the three buttons a checked/unchecked text
     * color list. It then marks tab 0, matching the tab that onActivityCreated loads.
     */
    private void setupRefreshModes()
    {
        tabLayout.setBackgroundColor(ThemeColors.backgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.backgroundColor);
        radioOne.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.checkedTextColor, ThemeColors.textColor));
        radioTwo.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.checkedTextColor, ThemeColors.textColor));
        radioThree.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.checkedTextColor, ThemeColors.textColor));
        
        highlightTab(0);
    }
    
    private void highlightTab(int selectedIndex)
    {
        // Android drawables loaded from the same resource share state, so the drawable is mutated
        // before tinting. That keeps the tint from spreading to other users of the resource.
        if(tabBackground == null)
        {
            Drawable tempDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinHelper.mutateDrawable(tempDrawable);
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.highlightColor);
        }
        
        // Every button is cleared first, so the shared drawable ends up only on the selected one.
        // An index outside 0 to 2 leaves all three plain.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        
        if(tabBackground != null)
        {
            if(selectedIndex == 0)
            {
                radioOne.setBackground(tabBackground);
            }
            else if(1 == selectedIndex)
            {
                radioTwo.setBackground(tabBackground);
            }
            else if(2 == selectedIndex)
            {
                radioThree.setBackground(tabBackground);
            }
        }
    }
    
    private void resetState()
    {
        
    }
    
    /**
     * Any index other than 0 or 1 returns the third tab's list.
     */
    private List<TiDalTracksBaseItem> tracksForTab(int index)
    {
        if(index == 0)
        {
            return firstTabTracks;
        }
        if(index == 1)
        {
            return secondTabTracks;
        }
        return thirdTabTracks;
    }
    
    private void hideTabLayout()
    {
        if(handler != null)
        {
            handler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    tabLayout.setVisibility(View.GONE);
                }
            });
        }
    }
    
    /**
     * The tab branch uses tabIndex rather than the path's own tab, and the parameter mediaType
     * hides the field of the same name. Pages hold 50 items. Playlists and albums ask for
     * different image sizes, and any other type sends an empty size string. A 20-second timer
     * hides the loading indicator if nothing else does.
     */
    private void loadTracks(String tabPath, String mediaType, int offset)
    {
        if(!loading)
        {
            resetState();
            loading = true;
            // The requesting tab is captured here so the reply can be filed correctly after a tab
            // switch.
            requestTabIndex = tabIndex;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
            handler.postDelayed(new Runnable()
            {
                
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000L);
            showEmptyView(false);

            String iamgeSize = "";
            if(mediaType.equals("playlists"))
            {
                iamgeSize = "320x214";
            }
            else if(mediaType.equals("albums"))
            {
                iamgeSize = "160x160";
            }
            
            if(tabIndex == 0)
            {
                // When a tab's Offset equals its Count and is not zero, no request is sent. The
                // load is closed through finishLoading instead.
                if(tab0Offset == tab0Count && tab0Offset != 0)
                {
                    finishLoading();
                }
                else
                {
                    TidalRequests.fetchContent("discovery", tabPath, mediaType, iamgeSize, offset, 50, dataCallback);
                }
            }
            else if(tabIndex == 1)
            {
                if(tab1Offset == tab1Count && tab1Offset != 0)
                {
                    finishLoading();
                }
                else
                {
                    TidalRequests.fetchContent("discovery", tabPath, mediaType, iamgeSize, offset, 50, dataCallback);
                }
            }
            else if(tabIndex == 2)
            {
                if(tab2Offset == tab2Count && tab2Offset != 0)
                {
                    finishLoading();
                }
                else
                {
                    TidalRequests.fetchContent("discovery", tabPath, mediaType, iamgeSize, offset, 50, dataCallback);
                }
            }
        }
    }
    
    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on this handler: the 20-second
     * timer, and also any queued adapter update or tab-bar hide. The indicator is then hidden and
     * loading is cleared on the handler.
     */
    private void finishLoading()
    {
        if(handler == null)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        }
        else
        {
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loading = false;
                    loadmoreCompleted();
                }
            });
        }
    }
    
    TidalRequests.ItemsCallback dataCallback = new TidalRequests.ItemsCallback()
    {
        
        @Override
        public void onSuccess(String mediaType, int offset, List<TiDalTracksBaseItem> response)
        {
            // loading is cleared before the reply is handled, so the follow-up loadTracks call
            // further down is not blocked.
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            if(handler != null)
            {
                // The reply is filed under the tab that issued the request. If another tab was
                // selected while the load was in flight, that tab is shown or loaded afterwards.
                if(requestTabIndex == 0)
                {
                    if(response != null && response.size() > 0)
                    {
                        showEmptyView(false);
                        tab0Offset = offset;
                        // The tab's Count grows by the page size and becomes the next load-more
                        // offset. Example: 50 plus 20 gives 70.
                        tab0Count = tab0Count + response.size();
                        if(firstTabTracks == null)
                        {
                            firstTabTracks = response;
                        }
                        else
                        {
                            firstTabTracks.addAll(response);
                        }
                        updateAdapter(firstTabTracks);
                    }
                    else
                    {
                        // An empty page shows the empty view only if that tab has nothing cached.
                        // Items already loaded stay on screen.
                        if(firstTabTracks == null || firstTabTracks.size() <= 0)
                        {
                            showEmptyView(true);
                        }
                    }
                }
                else if(requestTabIndex == 1)
                {
                    if(response != null && response.size() > 0)
                    {
                        showEmptyView(false);
                        tab1Offset = offset;
                        tab1Count = tab1Count + response.size();
                        if(secondTabTracks == null)
                        {
                            secondTabTracks = response;
                        }
                        else
                        {
                            secondTabTracks.addAll(response);
                        }
                        updateAdapter(secondTabTracks);
                    }
                    else
                    {
                        if(secondTabTracks == null || secondTabTracks.size() <= 0)
                        {
                            showEmptyView(true);
                        }
                    }
                }
                else if(requestTabIndex == 2)
                {
                    if(response != null && response.size() > 0)
                    {
                        showEmptyView(false);
                        
                        tab2Offset = offset;
                        tab2Count = tab2Count + response.size();
                        if(thirdTabTracks == null)
                        {
                            thirdTabTracks = response;
                        }
                        else
                        {
                            thirdTabTracks.addAll(response);
                        }
                        updateAdapter(thirdTabTracks);
                    }
                    else
                    {
                        if(thirdTabTracks == null || thirdTabTracks.size() <= 0)
                        {
                            showEmptyView(true);
                        }
                    }
                }
                
                // If the user switched tabs while this request was running, the selected tab is
                // shown from its cache or loaded from offset 0. This call is what replaces the
                // switch request that the loading flag dropped.
                if(requestTabIndex != tabIndex)
                {
                    List<TiDalTracksBaseItem> selected = tracksForTab(tabIndex);
                    if(selected != null && selected.size() > 0)
                    {
                        showEmptyView(false);
                        updateAdapter(selected);
                    }
                    else
                    {
                        loadTracks(tabItems.get(tabIndex).path, FragTabDiscoveryGridViewTracks.this.mediaType, 0);
                    }
                }
            }
        }
        
        @Override
        public void onFailure(Throwable error)
        {
            // The loading flag is cleared at once. Whether to show the empty view is decided
            // later, on the handler, from what the adapter currently holds.
            loading = false;
            loadmoreCompleted();
            if(handler == null)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        
                        if(gridAdapter != null)
                        {
                            if(gridAdapter.getData() != null && gridAdapter.getData().size() > 0)
                            {
                                showEmptyView(false);
                            }
                            else
                            {
                                showEmptyView(true);
                            }
                        }
                    }
                });
            }
        }
    };
    
    /**
     * Updates are posted to the handler. The adapter receives the same list object that later
     * pages are appended to, and notifyDataSetChanged redraws the grid.
     */
    private void updateAdapter(final List<TiDalTracksBaseItem> albums)
    {
        if(handler != null)
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    gridAdapter.setData(albums);
                    gridAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    
    /**
     * The notification goes to the base class first. Only MessageMenuObject data is examined
     * further here.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if(!(data instanceof MessageMenuObject))
        {
            return;
        }
        
        MessageMenuObject menu = (MessageMenuObject)data;
        if(menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
        {
        }
    }
}
