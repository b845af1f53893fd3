/*
 * Runs a paged keyword search in four result categories (artists, tracks, albums and playlists)
 * and shows them in one list whose adapter is switched between per-tab result lists. The search
 * box is a list header that opens a history popup, and picking an entry resets every tab's results
 * and calls the search method for the current tab. Each search method sets a shared loading flag,
 * shows a spinner with a timed hide and asks TidalRequests for one page of 50 from that tab's
 * offset. The tab's callback adds the page to its cached list, advances the offset, stores the
 * reported total and posts an adapter refresh through uiHandler. Two radio strips are kept in
 * step, one inside the list and one pinned above it, and tapping a row opens a detail screen or
 * replaces the play queue.
 */
package com.galsaza.view.pagesmsccontent.tidal.search;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.tidal.SearchResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Implements Observer so that update can react to menu messages that reach this fragment through
 * the base class.
 */
public class FragTiDalSearchMain extends FragTidalBase implements Observer {

    /**
     * The tab strip inflated as the second list header, which scrolls with the results; radioGroup
     * and tabHostLayout are the pinned copy shown once the list scrolls.
     */
    private LinearLayout headerTabLayout;
    private RadioGroup headerRadioGroup;
    private View headerTabView;
    private TextView titleView;
    private Button backButton;
    private Button searchButton;
    private RelativeLayout searchBoxRoot;
    private RelativeLayout searchBoxLayout;


    /**
     * Starts as an empty string, so the first non-empty term always counts as a change. Each
     * search method stores its argument here, and load-more reuses the stored value.
     */
    private String keyword = "";
    private TextView emptyHintView;
    private TextView searchMsgView;
    private SearchHistoryPopup searchPopup;
    private LinearLayout tabHostLayout;
    private Button moreButton = null;

    private RadioButton radioArtists;
    private RadioButton radioTracks;
    private RadioButton radioAlbums;
    private RadioButton radioPlaylists;
    private RadioGroup radioGroup;

    /**
     * Page size sent with every request; the tracks tap handler computes the page start with the
     * literal 50, which matches this value.
     */
    private final int pageSize = 50;

    /**
     * Created with the fragment on the main thread, so runnables posted from request callbacks
     * touch views on that thread; finishLoading clears every pending message on it.
     */
    private Handler uiHandler = new Handler();

    /**
     * 0 is artists, 1 tracks, 2 albums and 3 playlists; it picks the search method, the row icon
     * id and what a tap does.
     */
    private int currentTab;

    /**
     * Total is the count reported by the last successful response and offset is the number of
     * items received so far; when they are equal and the total is not zero, the search method
     * sends no request.
     */
    private int artistsTotal, artistsOffset;
    private int tracksTotal, tracksOffset;
    private int albumsTotal, albumsOffset;
    private int playlistsTotal, playlistsOffset;

    /**
     * Each list stays null until its first successful response, which is adopted as the list;
     * later pages are appended to it.
     */
    private List<TiDalTracksBaseItem> artistItems;
    private List<TiDalTracksBaseItem> trackItems;
    private List<TiDalTracksBaseItem> albumItems;
    private List<TiDalTracksBaseItem> playlistItems;

    /**
     * Set just before a request and cleared by the callbacks or finishLoading; while true, the
     * search methods and history picks return at once, so only one request runs at a time.
     */
    private boolean loading = false;
    /**
     * True from onCreate until the first onActivityCreated, which uses it to choose between an
     * initial search and restoring cached results when the view is rebuilt.
     */
    private boolean initialSearchPending = false;
    /**
     * Built lazily once and set on the selected button of both tab strips.
     */
    Drawable tabSelectorDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the listeners that bindSlots attaches stay with
        // it across view rebuilds.
        this.searchPopup = new SearchHistoryPopup(getActivity(), "tidal_search");
        this.initialSearchPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        // The inflated view is kept across back-stack returns. A view can have only one parent, so
        // it is first removed from its old one, or the fragment manager's addView would throw
        // IllegalStateException.
        if (this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_tidal_search_main, null);
        } else if (this.cview.getParent() != null) {
            ((ViewGroup) this.cview.getParent()).removeView(this.cview);
        }
        // initView must come first, because bindSlots attaches listeners to the views it finds and
        // initUtils themes them.
        initView();
        bindSlots();
        initUtils();
        return this.cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is set on each call; results live in the fields, not in the adapter, so
        // they can be put back below.
        this.vptrList.setAdapter(this.createResultAdapter());
        if (!this.initialSearchPending) {
            this.vptrList.setVisibility(View.VISIBLE);
            // Picks the cached list for currentTab; any value other than 0, 1 or 2 selects the
            // playlists list.
            List<TiDalTracksBaseItem> cached = this.currentTab == 0 ? this.artistItems : this.currentTab == 1 ? this.trackItems : this.currentTab == 2 ? this.albumItems : this.playlistItems;
            if (cached != null) {
                // A null cache leaves the new adapter empty; an empty but non-null cache shows the
                // empty hint through showTabResults.
                showTabResults(this.currentTab, cached);
            }
        } else {
            // Searches artists only when a non-empty keyword is already held, trimming it first so
            // the stored term matches what is sent.
            if (this.keyword != null && this.keyword.trim().length() > 0) {
                this.keyword = this.keyword.trim();
                searchArtists(this.keyword);
            }
            // Cleared so later view rebuilds take the restore branch instead of searching again.
            this.initialSearchPending = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is dismissed when the fragment pauses; its dismiss listener then runs
        // FragmentNavigator.restoreDefault.
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    private Resources resources = null;

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        this.backButton = (Button) cview.findViewById(R.id.vback);
        this.titleView = (TextView) cview.findViewById(R.id.vtitle);
        this.emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
        this.tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        this.radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        this.radioArtists = (RadioButton) cview.findViewById(R.id.radio_one);
        this.radioTracks = (RadioButton) cview.findViewById(R.id.radio_two);
        this.radioAlbums = (RadioButton) cview.findViewById(R.id.radio_three);
        this.radioPlaylists = (RadioButton) cview.findViewById(R.id.radio_four);
        // The pinned tab labels come from skin strings, upper-cased; the in-list strip gets the
        // same labels further down.
        this.radioArtists.setText(SkinHelper.lookupString("tidal_Artists").toUpperCase());
        this.radioTracks.setText(SkinHelper.lookupString("tidal_Tracks").toUpperCase());
        this.radioAlbums.setText(SkinHelper.lookupString("tidal_Albums").toUpperCase());
        this.radioPlaylists.setText(SkinHelper.lookupString("tidal_Playlists").toUpperCase());
        this.searchMsgView = (TextView) cview.findViewById(R.id.vsearch_msg);
        this.moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button starts disabled and invisible; setupRefreshModes only styles it.
        this.moreButton.setEnabled(false);
        this.moreButton.setVisibility(View.INVISIBLE);
        this.emptyHintView.setText(SkinHelper.lookupString("tidal_NO_Result"));
        // These base-class setup calls come before the list headers are added below.
        this.initPageView(cview);
        this.initPTRBox(cview);

        // The hint depends only on whether Wi-Fi is switched on: if so it shows the search prompt
        // and icon, otherwise the no-connection message and icon.
        WifiManager wifiMgr = (WifiManager) WAApplication.instance.getSystemService("wifi");
        if (wifiMgr.isWifiEnabled()) {
            // Builds a two-line HTML text: the title on the first line and the grey subtitle on
            // the second.
            this.searchMsgView.setText(Html.fromHtml(String.format("%s <br> %s", SkinHelper.lookupString("tidal_Find_your_favorite_music"), "<font color=#999999>" + SkinHelper.lookupString("tidal_Search_for_artists_tracks_albums_playlists") + "</font>")));
            Drawable topDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_available_search_an");
            if (topDrawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the drawable is sized to
                // its minimum width and height first.
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                this.searchMsgView.setCompoundDrawables(null, topDrawable, null, null);
            }
        } else {
            this.searchMsgView.setText(SkinHelper.lookupString("tidal_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet"));
            Drawable topDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_not_available_search_an");
            if (topDrawable != null) {
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                this.searchMsgView.setCompoundDrawables(null, topDrawable, null, null);
            }
        }

        // Headers are added only on the first pass, because cview and its list are reused and
        // adding them again would stack duplicate headers.
        if (this.headerTabView == null) {
            View searchBox = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
            this.searchBoxRoot = (RelativeLayout) searchBox.findViewById(R.id.relayout1);
            this.searchBoxLayout = (RelativeLayout) searchBox.findViewById(R.id.vsearch_box);
            this.searchButton = (Button) searchBox.findViewById(R.id.vearch_btn);
            this.searchButton.setText(SkinHelper.lookupString("tidal_Search"));
            // The search box becomes header row 0 and the tab strip header row 1; dispatchScroll
            // relies on this order when it treats firstVisibleItem >= 1 as the search box having
            // scrolled away.
            this.vptrList.addHeaderView(searchBox);
            this.vptrList.setHeaderDividersEnabled(false);

            this.headerTabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_4_radiobtns, null);
            this.headerTabLayout = (LinearLayout) this.headerTabView.findViewById(R.id.tabhost_layout);
            this.headerRadioGroup = (RadioGroup) this.headerTabView.findViewById(R.id.radiogroup);
            ((RadioButton) this.headerRadioGroup.getChildAt(0)).setText(SkinHelper.lookupString("tidal_Artists").toUpperCase());
            ((RadioButton) this.headerRadioGroup.getChildAt(1)).setText(SkinHelper.lookupString("tidal_Tracks").toUpperCase());
            ((RadioButton) this.headerRadioGroup.getChildAt(2)).setText(SkinHelper.lookupString("tidal_Albums").toUpperCase());
            ((RadioButton) this.headerRadioGroup.getChildAt(3)).setText(SkinHelper.lookupString("tidal_Playlists").toUpperCase());
            // The in-list strip stays hidden until a history pick makes it visible.
            this.headerTabLayout.setVisibility(View.GONE);
            this.vptrList.addHeaderView(this.headerTabView);
        }
        // On every view build the pinned strip and the empty hint start hidden, whatever state the
        // reused view was left in.
        this.tabHostLayout.setVisibility(View.GONE);
        this.emptyHintView.setVisibility(View.GONE);
        this.titleView.setText(SkinHelper.lookupString("tidal_Tidal_Search").toUpperCase());
    }

    @Override
    public void bindSlots() {
        // Back leaves this screen through FragmentNavigator instead of the activity's own back
        // handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Checking a button here selects the tab and then checks the button at the same index in
        // the pinned strip. setChecked on a button that is already checked fires no change, so the
        // echo between the two listeners stops after one round.
        this.headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
                RadioButton rbBtn = (RadioButton) radioGroup.getChildAt(currentTab);
                if (rbBtn != null) rbBtn.setChecked(true);
            }
        });
        // Mirror of the listener above: a check in the pinned strip is copied to the in-list strip
        // at index currentTab.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
                RadioButton rbBtn = (RadioButton) headerRadioGroup.getChildAt(currentTab);
                if (rbBtn != null) rbBtn.setChecked(true);
            }
        });

        // Choosing a history entry drops every tab's cache and offset, then searches only the tab
        // that is currently selected. Like a tab switch, a pick while a search runs does nothing.
        searchPopup.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener() {
            @Override
            public void onItemSelected(SearchRequest request) {
                if (loading) {
                    return;
                }
                // A pick reveals the in-list tab strip, which stays hidden before the first
                // history pick.
                headerTabLayout.setVisibility(View.VISIBLE);
                // Offsets drop to 0 and the cached lists are cleared, so the search below starts
                // from the first page; the stored totals are kept, but with offset 0 the skip test
                // in the search methods fails for any non-zero total, so a request is sent.
                resetResults();
                if (currentTab == 0) {
                    searchArtists(request.keyword);
                } else if (1 == currentTab) {
                    searchTracks(request.keyword);
                } else if (2 == currentTab) {
                    searchAlbums(request.keyword);
                } else if (3 == currentTab) {
                    searchPlaylists(request.keyword);
                }
            }
        });

        this.searchBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped search box, and this fragment is registered
                // with FragmentNavigator while it is open; the dismiss listener below hands
                // control back with restoreDefault.
                searchPopup.showAt(v);
                FragmentNavigator.setActiveFragment(getActivity(), FragTiDalSearchMain.this);
            }
        });
        this.searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentNavigator.restoreDefault(getActivity());
            }
        });

        this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down only ends the refresh animation; it sends no request and keeps the
                // loaded results.
                resetSearchState();
                pullToRefreshLayout.refreshCompleted();
                if (getResultAdapter() == null) {
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more animation is ended first, then the next page of the current tab is
                // requested with the stored keyword. Because the keyword is unchanged, the search
                // method does not clear the adapter and the new page is appended.
                pullToRefreshLayout.loadmoreCompleted();
                if (currentTab == 0) {
                    searchArtists(keyword);
                } else if (1 == currentTab) {
                    searchTracks(keyword);
                } else if (2 == currentTab) {
                    searchAlbums(keyword);
                } else if (3 == currentTab) {
                    searchPlaylists(keyword);
                }
            }
        });

        this.vptrList.setOnScrollListener(new VisibleItemsScrollListener() {
            @Override
            public void dispatchScrollState(AbsListView view, int scrollState) {
                // Only looks up the adapter; scroll-state changes have no other effect here.
                SearchResultAdapter adapter = getResultAdapter();
                if (adapter == null) {
                    return;
                }
            }

            @Override
            public void onItemIdle(AbsListView view, int visibleIndex) {
                // Called for each row that is visible when scrolling comes to rest.
                handleScrollState(visibleIndex);
            }

            @Override
            public void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the search box header has scrolled out of view (first visible row 1 or
                // more), the pinned strip is shown so the tabs stay reachable; scrolling back to
                // the top hides it.
                if (firstVisibleItem >= 1) {
                    tabHostLayout.setVisibility(View.VISIBLE);
                } else {
                    tabHostLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Finds the icon view of the row at visibleIndex, using the icon id of the current tab's row
     * layout, and reads the matching adapter item as AlbumInfo. An exception from the index lookup
     * or the cast is caught and ignored.
     */
    private void handleScrollState(int visibleIndex) {
        SearchResultAdapter adapter = getResultAdapter();
        if (adapter == null) {
            return;
        }
        ImageView img = null;
        if (currentTab == 0) {
            img = getDestImageView(this.vptrList, Integer.valueOf(visibleIndex), R.id.vicon1);
        } else if (currentTab == 1) {
            img = getDestImageView(this.vptrList, Integer.valueOf(visibleIndex), R.id.vicon2);
        } else if (currentTab == 2) {
            img = getDestImageView(this.vptrList, Integer.valueOf(visibleIndex), R.id.vicon3);
        } else if (currentTab == 3) {
            img = getDestImageView(this.vptrList, Integer.valueOf(visibleIndex), R.id.vicon4);
        }
        if (img != null) {
            AlbumInfo result = null;
            try {
                result = (AlbumInfo) adapter.getItems().get(visibleIndex);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps the checked button id to a tab index. A tab with cached results is shown without a
     * request; a null or empty cache triggers a search with the current keyword. For example,
     * after 60 tracks have loaded, returning to tracks shows those 60 without a request.
     */
    private void selectTab(int checkedId) {
        if (checkedId == radioArtists.getId()) {
            currentTab = 0;
            if (artistItems != null && artistItems.size() > 0) {
                showTabResults(this.currentTab, artistItems);
            } else {
                searchArtists(keyword);
            }
        } else if (checkedId == radioTracks.getId()) {
            currentTab = 1;
            if (trackItems != null && trackItems.size() > 0) {
                showTabResults(this.currentTab, trackItems);
            } else {
                searchTracks(keyword);
            }
        } else if (checkedId == radioAlbums.getId()) {
            currentTab = 2;
            if (albumItems != null && albumItems.size() > 0) {
                showTabResults(this.currentTab, albumItems);
            } else {
                searchAlbums(keyword);
            }
        } else if (checkedId == radioPlaylists.getId()) {
            currentTab = 3;
            if (playlistItems != null && playlistItems.size() > 0) {
                showTabResults(this.currentTab, playlistItems);
            } else {
                searchPlaylists(keyword);
            }
        }

        // Runs whether or not an id matched; for an unknown id, currentTab and the highlight stay
        // on the previous tab.
        applyTabIndicator(currentTab);
    }

    @Override
    public void initUtils() {
        // Runs after initView, so every view that setupRefreshModes themes already exists.
        setupRefreshModes();
    }

    /**
     * Applies the theme colors to the more button, search bar, hints, tab strips and content area,
     * then highlights tab 0.
     */
    private void setupRefreshModes() {
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_more);
        // Mutated before tinting so that the tint does not reach other users of the same drawable
        // resource.
        drawable = SkinHelper.mutateDrawable(drawable);
        ColorStateList colorStateList = SkinHelper.createPressedColorList(ThemeColors.buttonTextColor, ThemeColors.accentTextColor);
        // Styling of the more button is skipped when either the color list or the drawable is
        // null.
        if (colorStateList != null && drawable != null) {
            Drawable drawListBG = SkinHelper.tintDrawableWithList(drawable, colorStateList);
            this.moreButton.setTextColor(colorStateList);
            this.moreButton.setBackground(drawListBG);
        }

        // searchBoxRoot is set only when the header was inflated, so it is checked for null.
        if (searchBoxRoot != null) {
            this.searchBoxRoot.setBackgroundColor(ThemeColors.searchBarBackgroundColor);
        }

        RelativeLayout rl = (RelativeLayout) cview.findViewById(R.id.vcontent);
        emptyHintView.setTextColor(ThemeColors.hintTextColor);
        searchMsgView.setTextColor(ThemeColors.hintTextColor);
        tabHostLayout.setBackgroundColor(ThemeColors.contentBackgroundColor);
        rl.setBackgroundColor(ThemeColors.contentBackgroundColor);
        headerTabLayout.setBackgroundColor(ThemeColors.contentBackgroundColor);
        // Text colors are set for all eight buttons across both strips.
        applyRadioTextColors();

        applyTabIndicator(0);
    }

    private void applyRadioTextColors() {
        // Each button gets its own checked-state color list built from the accent and tab text
        // colors, so both strips show the same checked look.
        this.radioArtists.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.accentTextColor, ThemeColors.tabTextColor));
        this.radioTracks.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.accentTextColor, ThemeColors.tabTextColor));
        this.radioAlbums.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.accentTextColor, ThemeColors.tabTextColor));
        this.radioPlaylists.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.accentTextColor, ThemeColors.tabTextColor));
        ((RadioButton) this.headerRadioGroup.getChildAt(0)).setTextColor(SkinHelper.createCheckedColorList(ThemeColors.accentTextColor, ThemeColors.tabTextColor));
        ((RadioButton) this.headerRadioGroup.getChildAt(1)).setTextColor(SkinHelper.createCheckedColorList(ThemeColors.accentTextColor, ThemeColors.tabTextColor));
        ((RadioButton) this.headerRadioGroup.getChildAt(2)).setTextColor(SkinHelper.createCheckedColorList(ThemeColors.accentTextColor, ThemeColors.tabTextColor));
        ((RadioButton) this.headerRadioGroup.getChildAt(3)).setTextColor(SkinHelper.createCheckedColorList(ThemeColors.accentTextColor, ThemeColors.tabTextColor));
    }

    /**
     * Clears the backgrounds of all eight buttons, then sets the selector drawable on the button
     * at index in both strips. An index outside 0 to 3 leaves every button without a background.
     */
    private void applyTabIndicator(int index) {
        int selectedColor = ThemeColors.tabIndicatorColor;
        // Created and tinted only once; the same Drawable object is then set on the selected
        // button of both strips.
        if (this.tabSelectorDrawable == null) {
            this.tabSelectorDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            this.tabSelectorDrawable = SkinHelper.mutateDrawable(this.tabSelectorDrawable);
            this.tabSelectorDrawable = SkinHelper.tintDrawableWithColor(this.tabSelectorDrawable, selectedColor);
        }
        this.radioArtists.setBackground(null);
        this.radioTracks.setBackground(null);
        this.radioAlbums.setBackground(null);
        this.radioPlaylists.setBackground(null);
        ((RadioButton) this.headerRadioGroup.getChildAt(0)).setBackground(null);
        ((RadioButton) this.headerRadioGroup.getChildAt(1)).setBackground(null);
        ((RadioButton) this.headerRadioGroup.getChildAt(2)).setBackground(null);
        ((RadioButton) this.headerRadioGroup.getChildAt(3)).setBackground(null);
        if (this.tabSelectorDrawable != null) {
            if (index == 0) {
                radioArtists.setBackground(this.tabSelectorDrawable);
                ((RadioButton) this.headerRadioGroup.getChildAt(0)).setBackground(this.tabSelectorDrawable);
            } else if (1 == index) {
                radioTracks.setBackground(this.tabSelectorDrawable);
                ((RadioButton) this.headerRadioGroup.getChildAt(1)).setBackground(this.tabSelectorDrawable);
            } else if (2 == index) {
                radioAlbums.setBackground(this.tabSelectorDrawable);
                ((RadioButton) this.headerRadioGroup.getChildAt(2)).setBackground(this.tabSelectorDrawable);
            } else if (3 == index) {
                radioPlaylists.setBackground(this.tabSelectorDrawable);
                ((RadioButton) this.headerRadioGroup.getChildAt(3)).setBackground(this.tabSelectorDrawable);
            }
        }
    }

    private void resetSearchState() {
    }

    /**
     * Order: the loading guard, then a changed keyword is stored and the adapter is cleared, then
     * an empty keyword ends load-more and stops. Otherwise loading is set, the spinner shown with
     * a 15-second hide, and one page is requested or the call ends early when everything has
     * arrived. Example: total 120 and offset 100 request 50 items from 100; 20 arrive, offset
     * becomes 120, and the next load-more goes to finishLoading.
     */
    private void searchArtists(final String t) {
        if (loading) {
            return;
        }
        resetSearchState();
        // t must not be null, because equals is called on it.
        boolean isDiff = !t.equals(this.keyword);
        if (isDiff) {
            this.keyword = t;
            if (uiHandler == null) return;
            // The clear is posted instead of done inline, so it runs on the main thread after the
            // current call returns.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        SearchResultAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }
                        if (adapter.getItems() != null) {
                            adapter.getItems().clear();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // A blank or whitespace-only keyword sends no request and leaves loading false; load-more
        // is completed after 100 ms.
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
        // The result list is shown and the prompt message hidden before the request goes out.
        vptrList.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        final String loadingText = SkinHelper.lookupString("tidal_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadingText);
        // Hides the spinner after 15 seconds even if no callback arrives; finishLoading removes
        // this timer through removeCallbacksAndMessages.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        // A total of 0 means no response has yet reported any results, so that case always sends a
        // request.
        if (this.artistsTotal == this.artistsOffset && this.artistsTotal != 0) {
            finishLoading();
        } else {
            final String searchTag = "artists";
            // Asks for pageSize items starting at artistsOffset for the stored keyword; the reply
            // goes to artistsCallback.
            TidalRequests.searchArtists(this.keyword, searchTag, "160x107", this.artistsOffset, pageSize, this.artistsCallback);
        }
    }

    private void searchTracks(final String t) {
        // Unlike searchArtists, the empty hint is hidden before the loading guard, so it hides
        // even when this call returns early.
        emptyHintView.setVisibility(View.GONE);
        if (loading) {
            return;
        }
        resetSearchState();
        boolean isDiff = !t.equals(this.keyword);
        if (isDiff) {
            this.keyword = t;
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        SearchResultAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }
                        if (adapter.getItems() != null) {
                            adapter.getItems().clear();
                        }
                        adapter.notifyDataSetChanged();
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
        final String loadingText = SkinHelper.lookupString("tidal_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadingText);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        // Same skip test as for artists, using the track counters.
        if (this.tracksTotal == this.tracksOffset && this.tracksTotal != 0) {
            finishLoading();
        } else {
            final String searchTag = "tracks";
            // Requests the next page of tracks from tracksOffset; the reply goes to
            // tracksCallback.
            TidalRequests.searchTracks(this.keyword, searchTag, "320x320", this.tracksOffset, pageSize, this.tracksCallback);
        }
    }

    private void searchAlbums(final String t) {
        // Same flow as searchTracks, but with the album counters, list and callback.
        emptyHintView.setVisibility(View.GONE);
        if (loading) {
            return;
        }
        resetSearchState();
        boolean isDiff = !t.equals(this.keyword);
        if (isDiff) {
            this.keyword = t;
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        SearchResultAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }
                        if (adapter.getItems() != null) {
                            adapter.getItems().clear();
                        }
                        adapter.notifyDataSetChanged();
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
        final String loadingText = SkinHelper.lookupString("tidal_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadingText);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        // Once all reported albums are loaded, only the spinner and the load-more state are reset.
        if (this.albumsTotal == this.albumsOffset && this.albumsTotal != 0) {
            finishLoading();
        } else {
            final String searchTag = "albums";
            // Requests the next page of albums from albumsOffset; the reply goes to
            // albumsCallback.
            TidalRequests.searchAlbums(this.keyword, searchTag, "320x320", this.albumsOffset, pageSize, this.albumsCallback);
        }
    }

    private void searchPlaylists(final String t) {
        // Same flow as searchTracks, but with the playlist counters, list and callback.
        emptyHintView.setVisibility(View.GONE);
        if (loading) {
            return;
        }
        resetSearchState();
        boolean isDiff = !t.equals(this.keyword);
        if (isDiff) {
            this.keyword = t;

            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (vptrList != null) {
                        SearchResultAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }
                        if (adapter.getItems() != null) {
                            adapter.getItems().clear();
                        }
                        adapter.notifyDataSetChanged();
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

        final String loadingText = SkinHelper.lookupString("tidal_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadingText);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        // Once all reported playlists are loaded, only the spinner and the load-more state are
        // reset.
        if (this.playlistsTotal == this.playlistsOffset && this.playlistsTotal != 0) {
            finishLoading();
        } else {
            final String searchTag = "playlists";
            // Requests the next page of playlists from playlistsOffset; the reply goes to
            // playlistsCallback.
            TidalRequests.searchPlaylists(this.keyword, searchTag, "160x107", this.playlistsOffset, pageSize, this.playlistsCallback);
        }
    }

    /**
     * Ends a search that needed no request. With no handler it hides the spinner and completes
     * load-more at once, without clearing loading. Otherwise it drops every pending message on
     * uiHandler, including the 15-second timer, then posts the hide, loading = false and the
     * completion.
     */
    private void finishLoading() {
        if (uiHandler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
        } else {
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
    }

    private SearchResultAdapter createResultAdapter() {
        SearchResultAdapter aa = new SearchResultAdapter(getActivity());
        // bAlarmMode comes from the base class and is passed to the adapter before any rows are
        // bound.
        aa.setAlarmMode(bAlarmMode);
        aa.setOnItemClickListener(new SearchResultAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index, final List<TiDalTracksBaseItem> aList) {
                // The tap is ignored when the list has no adapter to read from.
                final SearchResultAdapter adp = getResultAdapter();
                if (adp == null)
                    return;

                TiDalTracksBaseItem dataItem = aList.get(index);

                // The artists tab opens the artist detail screen, built from the row's artist name
                // and Singer_ID, and registers this fragment as active with FragmentNavigator.
                if (currentTab == 0) {
                    FragTidalArtistDetail fragDetail = new FragTidalArtistDetail();

                    TiDalMainBaseItem item = new TiDalMainBaseItem();
                    item.name = dataItem.artist;
                    item.id = dataItem.Singer_ID;
                    fragDetail.setArtistItem(item, "artists");

                    FragmentNavigator.replace(getActivity(), R.id.vfrag, fragDetail, true);
                    FragmentNavigator.setActiveFragment(getActivity(), FragTiDalSearchMain.this);
                } else if (currentTab == 1) {
                    // Every row of the tapped list is converted to AlbumInfo for the play queue;
                    // rows whose conversion returns null are left out.
                    List<AlbumInfo> mInfoLi = new ArrayList<>();
                    int size = aList.size();
                    for (int i = 0; i < size; i++) {
                        TiDalTracksBaseItem item = aList.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (info != null) {
                            mInfoLi.add(info);
                        }
                    }
                    AlbumInfo curr = TiDalTracksBaseItem.covert2AlbumInfo(dataItem);
                    // start of the result page that holds the tapped track
                    int offset = 50 * (index / 50);
                    // Example: tapping row 73 gives 50 * (73 / 50) = 50, so the URL asks for
                    // pageSize items starting at 50, which includes row 73.
                    String searchUrl = TidalUrls.trackSearchUrl(keyword, offset, pageSize);

                    // Describes where the queue came from: the tapped track's title as name, the
                    // fixed source label, the search URL for that page, and not a radio source.
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = curr.title;
                    sourceItem.Source = "Tidal";
                    sourceItem.SearchUrl = searchUrl;
                    sourceItem.isRadio = false;

                    // In alarm mode the selection dialog gets the list and index; otherwise the
                    // play queue is replaced from the tapped index and a 5-second loading spinner
                    // is shown.
                    if (bAlarmMode) {
                        showAlarmMusicSelect(sourceItem, mInfoLi, index);
                    } else {
                        PlayQueueHelper.replaceQueueFromIndex(sourceItem, mInfoLi, index);
                        showPlaybackLoading();
                    }
                } else if (currentTab == 2) {
                    // The albums tab converts the row to a tracks item before opening the detail
                    // screen; the playlists tab below passes the row as it is.
                    FragTabMyMusicTracksDetail fragDetail = new FragTabMyMusicTracksDetail();
                    fragDetail.setItemInfo(TiDalTracksBaseItem.covert2TracksBaseItem(dataItem), "albums", false, true);
                    FragmentNavigator.replace(getActivity(), R.id.vfrag, fragDetail, true);
                    FragmentNavigator.setActiveFragment(getActivity(), FragTiDalSearchMain.this);
                } else if (currentTab == 3) {
                    FragTabMyMusicTracksDetail fragDetail = new FragTabMyMusicTracksDetail();
                    fragDetail.setItemInfo(dataItem, "playlists", false, false);

                    FragmentNavigator.replace(getActivity(), R.id.vfrag, fragDetail, true);
                    FragmentNavigator.setActiveFragment(getActivity(), FragTiDalSearchMain.this);
                }
            }
        });
        // The row menu is shown only for a non-empty list. It converts the list to AlbumInfo, sets
        // the menu options in the base class and opens the dialog anchored to the list.
        aa.setOnItemMenuListener(new SearchResultAdapter.ItemMenuListener() {
            @Override
            public void onItemMenu(int index, final List<TiDalTracksBaseItem> aList) {
                if (aList != null && aList.size() > 0) {
                    int size = aList.size();
                    List<AlbumInfo> infoLi = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        TiDalTracksBaseItem item = aList.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (info != null) {
                            infoLi.add(info);
                        }
                    }
                    setAlbumInfos(infoLi, index);

                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    setNextPlayOptionStatus();
                    showDlg(vptrList);
                }
            }
        });

        return aa;
    }

    /**
     * Returns the result adapter, or null when there is no list. A ListView with header views
     * wraps its adapter in HeaderViewListAdapter, which is always the case here because initView
     * adds the headers before onActivityCreated sets the adapter, so the wrapped adapter is
     * unwrapped. Any other adapter type would fail the cast.
     */
    private SearchResultAdapter getResultAdapter() {
        if (this.vptrList != null) {
            if (this.vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter hva = (HeaderViewListAdapter) this.vptrList.getAdapter();
                SearchResultAdapter adapter = (SearchResultAdapter) hva.getWrappedAdapter();
                return adapter;
            }
            return (SearchResultAdapter) this.vptrList.getAdapter();
        }
        return null;
    }

    /**
     * Swaps the adapter to the given tab's row type and list, and shows the empty hint when the
     * list is null or empty; without an adapter nothing changes.
     */
    private void showTabResults(int tabIndex, List<TiDalTracksBaseItem> aList) {
        SearchResultAdapter adp = getResultAdapter();
        if (adp != null) {
            if (aList != null && aList.size() > 0) {
                emptyHintView.setVisibility(View.GONE);
            } else {
                emptyHintView.setVisibility(View.VISIBLE);
            }
            adp.setTabIndex(tabIndex);
            adp.setItems(aList);
            adp.notifyDataSetChanged();
        }
    }

    /**
     * Casts the host to MusicContentPagersActivity, so a different host activity would throw
     * ClassCastException. It then shows the content menu and a spinner that hides itself after 5
     * seconds.
     */
    private void showPlaybackLoading() {
        MusicContentPagersActivity parentActivity = (MusicContentPagersActivity) getActivity();
        parentActivity.showCtMenu(true);

        String loadingText = SkinHelper.lookupString("tidal_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadingText);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 5 * 1000);
    }

    /**
     * Clears every tab's offset and cached list and empties the adapter's list, so the next search
     * of any tab starts from page one; the totals keep their old values.
     */
    private void resetResults() {
        this.artistsOffset = 0;
        this.tracksOffset = 0;
        this.albumsOffset = 0;
        this.playlistsOffset = 0;
        if (this.artistItems != null) {
            this.artistItems.clear();
        }
        if (this.trackItems != null) {
            this.trackItems.clear();
        }
        if (this.albumItems != null) {
            this.albumItems.clear();
        }
        if (this.playlistItems != null) {
            this.playlistItems.clear();
        }
        if (this.vptrList != null) {
            SearchResultAdapter adp = getResultAdapter();
            if (adp == null) {
                return;
            }
            if (adp.getItems() != null) {
                adp.getItems().clear();
            }
            adp.notifyDataSetChanged();
        }
    }

    /**
     * The artists reply handler: it stores the total, clears loading, completes load-more,
     * advances the offset by the size of the page and merges the page into artistItems. The
     * adapter update is posted to the main thread.
     */
    TidalRequests.ItemsCallback artistsCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String searchTag, int totalCount, final List<TiDalTracksBaseItem> itemsList) {
            artistsTotal = totalCount;
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // Example: offset 50 with a 20-item page becomes 70; a null page adds 0 and leaves the
            // cached list unchanged.
            artistsOffset += itemsList == null ? 0 : itemsList.size();
            if (artistItems == null) {
                artistItems = itemsList;
            } else {
                if (itemsList != null) {
                    artistItems.addAll(itemsList);
                }
            }
            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            // The posted update always sets the adapter to tab 0 and the artist list, and shows
            // the in-list tab strip.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultAdapter adp = getResultAdapter();
                    if (adp == null) {
                        return;
                    }
                    List<TiDalTracksBaseItem> aList = artistItems;
                    if (aList != null && aList.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    headerTabView.setVisibility(View.VISIBLE);
                    adp.setTabIndex(0);
                    adp.setItems(aList);
                    adp.notifyDataSetChanged();
                }
            });
        }

        // On failure, the artists loaded so far are kept and shown again, with the empty hint only
        // when there are none. loading is cleared only inside the posted runnable, so new searches
        // stay blocked until it runs.
        @Override
        public void onFailure(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loadmoreCompleted();
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    vptrList.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    if (artistItems != null && artistItems.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    // The toast and the adapter refresh are wrapped so that any exception from
                    // them is caught and dropped.
                    try {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Search_failed"));
                        SearchResultAdapter adp = getResultAdapter();
                        if (adp != null) {
                            adp.setTabIndex(0);
                            adp.setItems(artistItems);
                            adp.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    /**
     * Same merge pattern as artistsCallback, for playlists, refreshing the adapter as tab 3.
     */
    final TidalRequests.ItemsCallback playlistsCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String searchTag, int totalCount, final List<TiDalTracksBaseItem> itemsList) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            playlistsTotal = totalCount;
            playlistsOffset += (itemsList != null ? itemsList.size() : 0);
            if (playlistItems == null) {
                playlistItems = itemsList;
            } else {
                if (itemsList != null) {
                    playlistItems.addAll(itemsList);
                }
            }
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultAdapter adp = getResultAdapter();
                    if (adp == null) return;
                    List<TiDalTracksBaseItem> aList = playlistItems;
                    headerTabView.setVisibility(View.VISIBLE);
                    if (aList != null && aList.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    adp.setTabIndex(3);
                    adp.setItems(aList);
                    adp.notifyDataSetChanged();
                }
            });
        }

        // Unlike the artists handler, load-more is completed inside the posted runnable; the empty
        // hint is shown when no playlists are cached, but an already visible hint is not hidden.
        @Override
        public void onFailure(Throwable error) {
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
                    if (playlistItems == null || playlistItems.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    try {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Search_failed"));
                        SearchResultAdapter adp = getResultAdapter();
                        if (adp != null) {
                            adp.setTabIndex(3);
                            adp.setItems(playlistItems);
                            adp.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    /**
     * Same merge pattern for tracks, refreshing the adapter as tab 1; the posted runnable also
     * hides the spinner a second time.
     */
    final TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String searchTag, int totalCount, final List<TiDalTracksBaseItem> itemsList) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            tracksTotal = totalCount;
            tracksOffset += (itemsList != null ? itemsList.size() : 0);
            if (trackItems == null) {
                trackItems = itemsList;
            } else {
                if (itemsList != null) {
                    trackItems.addAll(itemsList);
                }
            }
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultAdapter adp = getResultAdapter();
                    if (adp == null) return;
                    List<TiDalTracksBaseItem> aList = trackItems;
                    headerTabView.setVisibility(View.VISIBLE);
                    if (aList != null && aList.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    adp.setTabIndex(1);
                    adp.setItems(aList);
                    adp.notifyDataSetChanged();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }

        // On failure, the cached tracks are restored in the adapter and a failure toast is shown;
        // the empty hint appears only when none are cached.
        @Override
        public void onFailure(Throwable error) {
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
                    if (trackItems == null || trackItems.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    try {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Search_failed"));
                        SearchResultAdapter adp = getResultAdapter();
                        if (adp != null) {
                            adp.setTabIndex(1);
                            adp.setItems(trackItems);
                            adp.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    /**
     * Same merge pattern for albums, refreshing the adapter as tab 2.
     */
    final TidalRequests.ItemsCallback albumsCallback = new TidalRequests.ItemsCallback() {
        @Override
        public void onSuccess(String searchTag, int totalCount, final List<TiDalTracksBaseItem> itemsList) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            albumsTotal = totalCount;
            albumsOffset += (itemsList != null ? itemsList.size() : 0);
            if (albumItems == null) {
                albumItems = itemsList;
            } else {
                if (itemsList != null) {
                    albumItems.addAll(itemsList);
                }
            }
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultAdapter adp = getResultAdapter();
                    if (adp == null) return;
                    List<TiDalTracksBaseItem> aList = albumItems;
                    if (aList != null && aList.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    headerTabView.setVisibility(View.VISIBLE);
                    adp.setTabIndex(2);
                    adp.setItems(aList);
                    adp.notifyDataSetChanged();
                }
            });
        }

        // On failure, load-more is completed first inside the runnable, then the cached albums are
        // restored with a failure toast.
        @Override
        public void onFailure(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadmoreCompleted();
                    vptrList.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);
                    if (albumItems == null || albumItems.size() <= 0) {
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                    loading = false;
                    try {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qingtingfm_Search_failed"));
                        SearchResultAdapter adp = getResultAdapter();
                        if (adp != null) {
                            adp.setTabIndex(2);
                            adp.setItems(albumItems);
                            adp.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    /**
     * The base class handles the message first; when the type is TYPE_FRAGMENT_HIDE, a redraw of
     * the current rows is posted to the main thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject entity = (MessageMenuObject) data;
            if (entity.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vptrList != null) {
                            SearchResultAdapter adp = getResultAdapter();
                            if (adp == null) {
                                return;
                            }
                            adp.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Resets FragmentNavigator when the fragment leaves its activity, so this fragment does not
     * stay registered as active.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        FragmentNavigator.restoreDefault(getActivity());
    }
}
