/*
 * Runs the iHeartRadio search screen: a list with four result tabs (stations, artists, songs,
 * podcasts), pull-up paging, and actions on tapped rows. onCreateView builds the view once, and
 * onResume fetches the account info that every request needs. A keyword picked in the history
 * popup goes to search(), which either redisplays the cached results for the current tab or starts
 * a first-page request. The per-tab callback then stores the results and the query they belong to,
 * and pushes them to the adapter on the handler. The fields searchType, currentQuery and the
 * per-tab query/result pairs are shared by the scroll, refresh, tab and callback code. A tapped
 * row either starts playback, sets an alarm or opens podcast details, while the second click path
 * opens the options dialog with favourite state.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.adapter.list.BaseRadioAdapter;
import com.galsaza.adapter.list.SearchResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.ArtistItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.PodcastDetail;
import com.galsaza.model.newiheartradio.model.PodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSong;
import com.galsaza.model.newiheartradio.model.SearchStation;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fragment for the search page; the shared views, handler, dialogs and favourite callbacks it uses
 * come from IHeartRadioBase.
 */
public class IHeartRadioSearch extends IHeartRadioBase {
    /**
     * Number of items requested per page, used both for the first page (offset 0) and for each
     * load-more request.
     */
    private final int pageSize = 50;
    private TextView titleView;
    /**
     * Kept disabled and invisible by initView; this page never uses it.
     */
    private Button moreButton = null;
    /**
     * Looked up in initView but not read anywhere else in this class.
     */
    View headerBar;
    private Button backButton;
    /**
     * Tappable header row at the top of the list that opens the history popup; null when no
     * activity existed at initView time.
     */
    private View headerView;
    /**
     * Shows the hint text until the first search, then the current keyword in black.
     */
    private TextView searchKeyView;
    /**
     * Two-line prompt shown before any search; search() hides it for good.
     */
    private TextView hintView;
    /**
     * Single adapter for all tabs; setResultType picks which list it shows, using searchType + 1
     * (stations 1 up to podcasts 4).
     */
    SearchResultAdapter adapter = null;
    private RadioGroup tabGroup;
    /**
     * Fixed tab bar outside the list, holding tabGroup; shown only while the list is scrolled past
     * its header rows.
     */
    private View tabInclude;
    /**
     * Copy of the tabs placed inside the list as a header row; its checked button is kept in step
     * with tabGroup.
     */
    private RadioGroup stickyTabGroup;
    private View stickyTabView;
    /**
     * Chooses the API call, the callback and the cached pair used by search() and by load-more.
     */
    private int searchType = 0; // 0=stations, 1=artists, 2=songs, 3=podcasts
    /**
     * Keyword of the most recent search; load-more and tab switches reuse it.
     */
    private String currentQuery = "";
    /**
     * The keyword that the cached stationResults belong to, set by StationSearchCallback. search()
     * skips the request when it matches the new keyword. The next three fields follow the same
     * rule for their own tabs.
     */
    private String stationQuery = "";
    private String artistQuery = "";
    private String trackQuery = "";
    private String podcastQuery = "";
    /**
     * Set by the first search(); until then the in-list tab row stays invisible while scrolling.
     */
    private boolean hasSearched = false;
    /**
     * History popup that supplies keywords; created in configurePullToRefresh and dismissed on
     * pause.
     */
    private SearchHistoryPopup searchDialog;
    /**
     * Cached results per tab. Each is null before its first load or when its last full load
     * returned nothing. Load-more appends into the list that an earlier full load stored.
     */
    List<SearchStation> stationResults;
    List<ArtistItem> artistResults;
    List<SearchSong> trackResults;
    List<PodcastItem> podcastResults;
    /**
     * Created lazily on first use and reused for every later request of the same kind.
     */
    StationSearchCallback stationCallback = null;
    ArtistSearchCallback artistCallback = null;
    TrackSearchCallback trackCallback = null;
    PodcastSearchCallback podcastCallback = null;
    /**
     * Account info for the selected device, reloaded on every resume. A null value turns pull-up
     * into a no-op.
     */
    NIHeartRadioGetUserInfoItem userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview, so views, adapter and listeners are set up only
        // once, even when the fragment's view is requested again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_search, null);
            // initView must run before bindSlots, which attaches listeners to the views, adapter
            // and popup created here.
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }

        return cview;
    }

    @Override
    public void initView() {
        headerBar = cview.findViewById(R.id.vheader);

        backButton = (Button) cview.findViewById(R.id.vback);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance,
            0, "iheartradio_IHEARTRADIO_SEARCH"));

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);

        hintView = (TextView)cview.findViewById(R.id.search_hint);
        // Joins two localized strings with a CRLF so the hint shows on two lines.
        hintView.setText(SkinHelper.lookupString("iheartradio_Search_for_stations__artists_") +
                "\r\n" + SkinHelper.lookupString("iheartradio_songs_or_podcasts"));

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        tabInclude = cview.findViewById(R.id.include_5_radiobutton);
        // Starts hidden; the scroll listener shows it once the list has scrolled past its header
        // rows.
        tabInclude.setVisibility(View.GONE);
        tabGroup = (RadioGroup)cview.findViewById(R.id.radiogroup);
        // Translucent background for the fixed tab bar.
        tabGroup.setBackgroundColor(resources.getColor(R.color.translucent));

        ((RadioButton)tabGroup.getChildAt(0)).setText(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Stations"));
        ((RadioButton)tabGroup.getChildAt(0)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)tabGroup.getChildAt(0)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

        ((RadioButton)tabGroup.getChildAt(1)).setText(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Artists"));
        ((RadioButton)tabGroup.getChildAt(1)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)tabGroup.getChildAt(1)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

        ((RadioButton)tabGroup.getChildAt(2)).setText(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Songs"));
        ((RadioButton)tabGroup.getChildAt(2)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)tabGroup.getChildAt(2)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

        ((RadioButton)tabGroup.getChildAt(3)).setText(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Podcasts"));
        ((RadioButton)tabGroup.getChildAt(3)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)tabGroup.getChildAt(3)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

        // The search header is only added when an activity is available; bindSlots checks
        // headerView for null for the same reason.
        if (null != itemInfo.getFragmentActivity()) {
            headerView = LayoutInflater.from(itemInfo.getFragmentActivity())
                    .inflate(R.layout.layout_search_header, null);
            searchKeyView = (TextView) headerView.findViewById(R.id.search_key);
            searchKeyView.setText(SkinHelper.getLocalizedString(WAApplication.instance,
                    0, "iheartradio_Create_Artist_Radio_or_Search_for_Station"));
            // Added before the tab row, so with both present the search header is list position 0
            // and the tab row position 1; the scroll listener's threshold of 2 relies on this
            // order.
            listView.getRefreshableView().addHeaderView(headerView);
        }

        // Unlike the header above, this inflation does not check for a null activity.
        stickyTabView = LayoutInflater.from(itemInfo.getFragmentActivity())
                .inflate(R.layout.item_tab_radiogroup_5_radiobtns, null);
        stickyTabGroup = (RadioGroup)stickyTabView.findViewById(R.id.radiogroup);

        ((RadioButton)stickyTabGroup.getChildAt(0)).setText(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Stations"));
        ((RadioButton)stickyTabGroup.getChildAt(0)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)stickyTabGroup.getChildAt(0)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

        ((RadioButton)stickyTabGroup.getChildAt(1)).setText(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Artists"));
        ((RadioButton)stickyTabGroup.getChildAt(1)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)stickyTabGroup.getChildAt(1)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

        ((RadioButton)stickyTabGroup.getChildAt(2)).setText(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Songs"));
        ((RadioButton)stickyTabGroup.getChildAt(2)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)stickyTabGroup.getChildAt(2)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

        ((RadioButton)stickyTabGroup.getChildAt(3)).setText(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Podcasts"));
        ((RadioButton)stickyTabGroup.getChildAt(3)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
        ((RadioButton)stickyTabGroup.getChildAt(3)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

        // INVISIBLE rather than GONE, so the row keeps its height in the list before the first
        // search.
        stickyTabView.setVisibility(View.INVISIBLE);
        listView.getRefreshableView().addHeaderView(stickyTabView);

        adapter = new SearchResultAdapter(this);
        // In alarm mode rows are picked as alarm sources, so the adapter is told to hide the like
        // button.
        adapter.setHideLikeButton(bAlarmMode);
        listView.setAdapter(adapter);

        configurePullToRefresh();
    }

    /**
     * Despite its name, this only creates the search history popup, stored under the key
     * "iheartradio_search", and sets its hint. It must run before bindSlots, which registers the
     * history listener on searchDialog.
     */
    private void configurePullToRefresh() {
        searchDialog = new SearchHistoryPopup(itemInfo.getFragmentActivity(), "iheartradio_search");
        searchDialog.setHint(SkinHelper.getLocalizedString(WAApplication.instance,
                0, "iheartradio_Create_Artist_Radio_or_Search_for_Station"));
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Back button: leaves this page through the fragment navigator.
                FragmentNavigator.goBack(itemInfo.getFragmentActivity());
            }
        });

        if (null != headerView) {
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the header opens the history popup anchored to the header view.
                    searchDialog.showAt(v);
                }
            });
        }

        searchDialog.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener() {
            @Override
            public void onItemSelected(SearchRequest searchItem) {
                // Picking the current keyword again does nothing. A different keyword clears all
                // four cached queries, so each tab fetches its results again instead of reusing
                // older ones.
                if (!currentQuery.equals(searchItem.keyword)) {
                    stationQuery = "";
                    artistQuery = "";
                    trackQuery = "";
                    podcastQuery = "";

                    search(searchItem.keyword);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first visible position is 2 or more (past the search header and the
                // in-list tab row), the fixed bar takes over and the in-list copy is hidden.
                // Closer to the top the fixed bar is removed and the in-list row is shown, but
                // only after a search.
                if (firstVisibleItem >= 2) {
                    tabInclude.setVisibility(View.VISIBLE);
                    stickyTabView.setVisibility(View.INVISIBLE);
                }
                else {
                    tabInclude.setVisibility(View.GONE);

                    if (hasSearched == true) {
                        stickyTabView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Only pull-up (load more) does anything; onResume sets the mode to PULL_FROM_END, and the
        // pull-down handler is empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> arg0) {
                if (userInfo != null) {
                    // Each tab branch asks for the next page only if that tab already holds
                    // results; otherwise it just ends the refresh gesture.
                    if (searchType == 0) {
                        // Load more for "searchStations"
                        if (stationResults != null && stationResults.size() != 0) {
                            // The offset is the number of items already loaded. For example, after
                            // a first page of 50 stations the request asks for items from 50
                            // onward, another pageSize of 50. The true argument marks it as a
                            // load-more, which the callback appends.
                            int offset = stationResults.size();

                            // Same loading message and 15000 argument that search() uses.
                            showLoading(SkinHelper.getLocalizedString(WAApplication.instance,
                                        0, "iheartradio_Searching") + "'" + currentQuery + "'", true, 15000);

                            if (stationCallback == null) {
                                stationCallback = new StationSearchCallback();
                            }

                            IHeartRadioApi.searchStations(userInfo, currentQuery, offset,
                                    pageSize, true, stationCallback);
                        }
                        else {
                            // Nothing to extend yet, so the pull gesture is closed right away.
                            completeRefresh();
                        }
                    }
                    else if (searchType == 1) {
                        // Load more for "searchArtists"
                        if (artistResults != null && artistResults.size() != 0) {
                            // Same paging as the station branch, using the artist count as the
                            // offset.
                            int offset = artistResults.size();

                            showLoading(SkinHelper.getLocalizedString(WAApplication.instance,
                                        0, "iheartradio_Searching") + "'" + currentQuery + "'", true, 15000);

                            if (artistCallback == null) {
                                artistCallback = new ArtistSearchCallback();
                            }

                            IHeartRadioApi.searchArtists(userInfo, currentQuery, offset,
                                    pageSize, true, artistCallback);
                        }
                        else {
                            completeRefresh();
                        }
                    }
                    else if (searchType == 2) {
                        // Load more for "searchSongs"
                        if (trackResults != null && trackResults.size() != 0) {
                            // Same paging as the station branch, using the song count as the
                            // offset.
                            int offset = trackResults.size();

                            showLoading(SkinHelper.getLocalizedString(WAApplication.instance,
                                        0, "iheartradio_Searching") + "'" + currentQuery + "'", true, 15000);

                            if (trackCallback == null) {
                                trackCallback = new TrackSearchCallback();
                            }

                            IHeartRadioApi.searchSongs(userInfo, currentQuery, offset,
                                    pageSize, true, trackCallback);
                        }
                        else {
                            completeRefresh();
                        }
                    }
                    else if (searchType == 3) {
                        // Load more for "searchPodcasts"
                        if (podcastResults != null && podcastResults.size() != 0) {
                            // Same paging as the station branch, using the podcast count as the
                            // offset.
                            int offset = podcastResults.size();

                            showLoading(SkinHelper.getLocalizedString(WAApplication.instance,
                                        0, "iheartradio_Searching") + "'" + currentQuery + "'", true, 15000);

                            if (podcastCallback == null) {
                                podcastCallback = new PodcastSearchCallback();
                            }

                            IHeartRadioApi.searchPodcasts(userInfo, currentQuery, offset,
                                    pageSize, true, podcastCallback);
                        }
                        else {
                            completeRefresh();
                        }
                    }
                    else {
                        // A searchType outside 0 to 3 only closes the refresh.
                        completeRefresh();
                    }
                }
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to searchType and checks the matching button in the
                // in-list copy, so both tab rows always show the same tab.
                if (checkedId == R.id.radio_one) {
                    searchType = 0;
                    ((RadioButton)stickyTabGroup.getChildAt(0)).setChecked(true);
                }
                else if (checkedId == R.id.radio_two) {
                    searchType = 1;
                    ((RadioButton)stickyTabGroup.getChildAt(1)).setChecked(true);
                }
                else if (checkedId == R.id.radio_three) {
                    searchType = 2;
                    ((RadioButton)stickyTabGroup.getChildAt(2)).setChecked(true);
                }
                else if (checkedId == R.id.radio_four) {
                    searchType = 3;
                    ((RadioButton)stickyTabGroup.getChildAt(3)).setChecked(true);
                }

                // search with type
                search(currentQuery);
            }
        });

        stickyTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Mirror of the tabGroup listener: the in-list row sets searchType and checks the
                // same position in the fixed bar.
                if (checkedId == R.id.radio_one) {
                    searchType = 0;
                    ((RadioButton)tabGroup.getChildAt(0)).setChecked(true);
                }
                else if (checkedId == R.id.radio_two) {
                    searchType = 1;
                    ((RadioButton)tabGroup.getChildAt(1)).setChecked(true);
                }
                else if (checkedId == R.id.radio_three) {
                    searchType = 2;
                    ((RadioButton)tabGroup.getChildAt(2)).setChecked(true);
                }
                else if (checkedId == R.id.radio_four) {
                    searchType = 3;
                    ((RadioButton)tabGroup.getChildAt(3)).setChecked(true);
                }

                // search with type
                search(currentQuery);
            }
        });

        if (null != adapter) {
            adapter.setSelectListener(new BaseRadioAdapter.SelectListener() {
                @Override
                public void onItemSelected(int position, List items) {
                    // Primary tap on a row: play it, set it as an alarm or open podcast details,
                    // depending on tab and mode.
                    handleItemClick(position, items);
                }
            });
            adapter.setClickListener(new BaseRadioAdapter.ClickListener() {
                @Override
                public void onItemClick2(int position, List items) {
                    // Second click action on a row: open the options dialog for it.
                    showResults(position, items);
                }
            });
        }
    }

    /**
     * Nothing to set up here; the override only satisfies the base class.
     */
    @Override
    public void initUtils() {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses the history popup on pause so it is not left open over a page that is no
        // longer in front.
        if ((null != searchDialog) && searchDialog.isShowing()) {
            searchDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume so the list allows pull-up only.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
        // Reloaded each time because the selected device, selectedUUID, can change while the page
        // is away.
        userInfo = NIHeartRadioManager.getInstance().getUserInfo(selectedUUID);
    }

    /**
     * Ends the pull gesture through the handler, so the call runs on the handler's thread rather
     * than in the listener's caller.
     */
    private void completeRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Shows a loading message, records the keyword, hides the hint, then handles the current tab.
     * If the tab's recorded query equals the keyword, the cached list or a "no results" message is
     * shown and loading is hidden at once. Otherwise the first page (offset 0, flagged false) is
     * requested, and the callback later fills the list and hides loading.
     */
    private void search(String query) {
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance,
                        0, "iheartradio_Searching") + "'" + query + "'", true, 15000);

        hasSearched = true;
        searchKeyView.setText(query);
        searchKeyView.setTextColor(resources.getColor(R.color.black));
        hintView.setVisibility(View.GONE);
        // Stored before the request so later load-more and tab switches reuse this keyword.
        currentQuery = query;

        if (searchType == 0) {
            // Cache hit: the station callback already loaded results for this same keyword.
            if (stationQuery.equals(query)) {
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

                // Result type 1 tells the adapter to show the station list.
                adapter.setResultType(1);

                if (stationResults != null && stationResults.size() != 0) {
                    adapter.setStationResults(stationResults);
                    showEmptyView3(cview, false, null);
                }
                else {
                    adapter.setStationResults((List) null);
                    // Fills the localized "no results" template with the keyword.
                    showEmptyView3(cview, true, String.format(SkinHelper.getLocalizedString(WAApplication.instance,
                            0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                }
            }
            else {
                if (stationCallback == null) {
                    stationCallback = new StationSearchCallback();
                }

                // Cache miss: first page from offset 0; false marks it as a fresh search, so the
                // callback replaces the cached list.
                IHeartRadioApi.searchStations(userInfo, query, 0,
                        pageSize, false, stationCallback);
            }
        }
        else if (searchType == 1) {
            // Same cache-or-request logic as the station branch, with adapter type 2.
            if (artistQuery.equals(query)) {
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

                adapter.setResultType(2);

                if (artistResults != null && artistResults.size() != 0) {
                    adapter.setArtistResults(artistResults);
                    showEmptyView3(cview, false, null);
                }
                else {
                    adapter.setArtistResults(null);
                    showEmptyView3(cview, true, String.format(SkinHelper.getLocalizedString(WAApplication.instance,
                            0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                }
            }
            else {
                if (artistCallback == null) {
                    artistCallback = new ArtistSearchCallback();
                }

                IHeartRadioApi.searchArtists(userInfo, query, 0,
                            pageSize, false, artistCallback);
            }
        }
        else if (searchType == 2) {
            // Same cache-or-request logic as the station branch, with adapter type 3.
            if (trackQuery.equals(query)) {
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

                adapter.setResultType(3);

                if (trackResults != null && trackResults.size() != 0) {
                    adapter.setTrackResults(trackResults);
                    showEmptyView3(cview, false, null);
                }
                else {
                    adapter.setTrackResults(null);
                    showEmptyView3(cview, true, String.format(SkinHelper.getLocalizedString(WAApplication.instance,
                            0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                }
            }
            else {
                if (trackCallback == null) {
                    trackCallback = new TrackSearchCallback();
                }

                IHeartRadioApi.searchSongs(userInfo, query, 0,
                            pageSize, false, trackCallback);
            }
        }
        else if (searchType == 3) {
            // Same cache-or-request logic as the station branch, with adapter type 4.
            if (podcastQuery.equals(query)) {
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

                adapter.setResultType(4);

                if (podcastResults != null && podcastResults.size() != 0) {
                    adapter.setPodcastResults(podcastResults);
                    showEmptyView3(cview, false, null);
                }
                else {
                    adapter.setPodcastResults(null);
                    showEmptyView3(cview, true, String.format(SkinHelper.getLocalizedString(WAApplication.instance,
                            0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                }
            }
            else {
                if (podcastCallback == null) {
                    podcastCallback = new PodcastSearchCallback();
                }

                IHeartRadioApi.searchPodcasts(userInfo, query, 0,
                        pageSize, false, podcastCallback);
            }
        }
        else {
            // Unknown tab: nothing is searched, and the loading message is just taken down.
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    /**
     * Converts every row of the shown list into AlbumInfo for the options dialog and selects the
     * tapped one. Rows of any other type are skipped. The position indexes items and is passed on
     * unchanged, so it points to the same entry in infos only while every row is one of the four
     * known types.
     */
    private void showResults(int position, List items) {
        List<AlbumInfo> infos = new ArrayList<AlbumInfo>();

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);

            if (item instanceof SearchStation) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert((SearchStation)item);
                infos.add(info);
            }
            else if (item instanceof ArtistItem) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert((ArtistItem)item);
                infos.add(info);
            }
            else if (item instanceof SearchSong) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert((SearchSong)item);
                infos.add(info);
            }
            else if (item instanceof PodcastItem) {
                AlbumInfo info = IHeartRadioAlbumInfo.convert((PodcastItem)item);
                infos.add(info);
            }
        }

        setAlbumInfos(infos, position);

        // The favourite check uses the tapped object, not the converted AlbumInfo.
        Object obj = items.get(position);
        SearchSelection selection = toSelection(obj);

        // First sets the favourite options from the cached favourites so the dialog can open at
        // once. showSongOptions then reloads favourites and sets them again.
        updateFavoriteState(selection);
        showSongOptions(selection);
        showDlg(cview);
    }

    /**
     * Reduces a result row to the id and type string that updateFavoriteState matches on. Returns
     * null for a null object or any other class.
     */
    private SearchSelection toSelection(Object obj) {
        SearchSelection selection = null;

        if (obj != null) {
            selection = new SearchSelection();

            if (obj instanceof SearchStation) {
                SearchStation item = (SearchStation)obj;

                selection.id = item.id;
                selection.type = "LIVE";
            }
            else if (obj instanceof ArtistItem) {
                ArtistItem item = (ArtistItem)obj;

                selection.id = item.id;
                selection.type = "ARTIST";
            }
            else if (obj instanceof SearchSong) {
                SearchSong item = (SearchSong)obj;

                // A song is identified by its artist id, so it counts as favourite when its
                // artist's station is saved, not the song itself.
                selection.id = item.artistId;
                selection.type = "TRACK";
            }
            else if (obj instanceof PodcastItem) {
                PodcastItem item = (PodcastItem)obj;

                selection.id = item.id;
                selection.type = "TALK_SHOW";
            }
            else {
                selection = null;
            }
        }

        return selection;
    }

    /**
     * Scans the cached favourite stations for one matching the selection. Option 0 is shown only
     * when a match is found, and option 1 only when none is. For example, an ARTIST selection with
     * id "42" matches a favourite whose seedType contains ARTIST and whose seedId is "42". A null
     * or empty cache counts as not favourite. When the cache is not empty, selection must be
     * non-null, since its type is read for every entry.
     */
    private void updateFavoriteState(SearchSelection selection) {
        List<FavoriteItem> stations = IHeartRadioApi.getCachedFavoriteStations(selectedUUID);
        boolean isFavorite = false;

        if ((null != stations) && (stations.size() != 0)) {
            for (int i = 0; i < stations.size(); i++) {
                FavoriteItem station = stations.get(i);

                // Live stations match favourites whose station type, upper-cased, contains LR or
                // DL, comparing the station's own id.
                if (selection.type.equals("LIVE")
                        && (station.stationType.toUpperCase().contains("LR")
                        || station.stationType.toUpperCase().contains("DL"))) {
                    if (selection.id.equals(station.id)) {
                        isFavorite = true;
                        break;
                    }
                }
                else if (selection.type.equals("ARTIST")
                        && station.seedType.toUpperCase().contains("ARTIST")) {
                    if (selection.id.equals(station.seedId)) {
                        isFavorite = true;
                        break;
                    }
                }
                else if (selection.type.equals("TRACK")
                        && station.seedType.toUpperCase().contains("ARTIST")) {
                    if (selection.id.equals(station.seedId)) {
                        isFavorite = true;
                        break;
                    }
                }
                else if (selection.type.equals("TALK_SHOW")
                         && station.stationType.contains("CT")) {
                    if (selection.id.equals(station.seedShowId)) {
                        isFavorite = true;
                        break;
                    }
                }
            }

            setOptionsVisible(isFavorite, 0);
            setOptionsVisible(!isFavorite, 1);
        }
        else {
            setOptionsVisible(false, 0);
            setOptionsVisible(true, 1);
        }
    }

    /**
     * Requests the favourite list again from the service. When it arrives, the favourite options
     * are recomputed and the dialog shown again. This happens only if the dialog does not exist
     * yet or is still open, so a dialog closed in the meantime is not reopened. Errors are
     * ignored, and the state taken from the cache stays.
     */
    private void showSongOptions(final SearchSelection selection) {
        IHeartRadioApi.getFavoriteStations(selectedUUID, 999, 0, false,
                new IHeartRadioApi.ItemsCallback() {
            @Override
            public void onLoaded(List items, boolean isPartial) {
                if ((null == dlgSongOptions)
                    || dlgSongOptions.isShowing()) {
                    updateFavoriteState(selection);
                    showDlg(cview);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Adds the item picked in the options dialog to favourites. A station is added directly by its
     * id. An artist or song first needs its radio station id, which StationInfoCallback receives;
     * a song uses its artist id here. Any other item, such as a podcast, only takes the loading
     * message down.
     */
    @Override
    public void optionFavorite() {
        if (hasMoreDialog()) {
            AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);

            if ((info != null) && (info instanceof IHeartRadioAlbumInfo)) {
                showLoading(SkinHelper.getLocalizedString(WAApplication.instance,
                        0, "iheartradio_Adding____"), true, 5000);

                IHeartRadioAlbumInfo IHRInfo = (IHeartRadioAlbumInfo)info;

                if (IHRInfo.SearchStationItem != null) {
                    if (addFavoriteCallback == null) {
                        addFavoriteCallback = new AddFavoriteCallback();
                    }

                    IHeartRadioApi.addStationToFavorites(IHRInfo.SearchStationItem.id,
                            addFavoriteCallback);
                }
                else if (IHRInfo.SearchArtistItem != null) {
                    if (stationInfoCallback == null) {
                        stationInfoCallback = new StationInfoCallback();
                    }

                    IHeartRadioApi.getRadioStationId(IHRInfo.SearchArtistItem.id, null,
                            null, stationInfoCallback);
                }
                else if (IHRInfo.SearchSongItem != null) {
                    if (stationInfoCallback == null) {
                        stationInfoCallback = new StationInfoCallback();
                    }

                    IHeartRadioApi.getRadioStationId(IHRInfo.SearchSongItem.artistId, null,
                        null, stationInfoCallback);
                }
                else {
                    WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                }
            }
        }
    }

    /**
     * Removes the picked item from favourites with a station type code. Stations use LR with their
     * own id. Artists and songs use CR with the station id that findArtistStationId finds for the
     * artist. Podcasts use CT with the podcast id.
     */
    @Override
    public void optionUnfavorite() {
        if (hasMoreDialog()) {
            AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);

            if ((info != null) && (info instanceof IHeartRadioAlbumInfo)) {
                showLoading(SkinHelper.getLocalizedString(WAApplication.instance,
                        0, "iheartradio_Deleting____"), true, 5000);

                IHeartRadioAlbumInfo IHRInfo = (IHeartRadioAlbumInfo)info;
                String stationId;

                // Created before the branch so every removal path shares one callback.
                if (removeFavoriteCallback == null) {
                    removeFavoriteCallback = new RemoveFavoriteCallback();
                }

                if (IHRInfo.SearchStationItem != null) {
                    IHeartRadioApi.removeStation("LR",
                            IHRInfo.SearchStationItem.id, removeFavoriteCallback);
                }
                else if (IHRInfo.SearchArtistItem != null) {
                    stationId = findArtistStationId(IHRInfo.SearchArtistItem.id);

                    IHeartRadioApi.removeStation("CR", stationId, removeFavoriteCallback);
                }
                else if (IHRInfo.SearchSongItem != null) {
                    stationId = findArtistStationId(IHRInfo.SearchSongItem.artistId);

                    IHeartRadioApi.removeStation("CR", stationId, removeFavoriteCallback);
                }
                else if (IHRInfo.SearchPodcastItem != null) {
                    IHeartRadioApi.removeStation("CT", IHRInfo.SearchPodcastItem.id,
                            removeFavoriteCallback);
                }
            }
        }
    }

    /**
     * Alarm mode: wraps the converted station in a ListItem tagged "iHeartRadio", titles it with
     * the preset name and hands it to the hosting activity. The cast assumes the host is
     * AlarmMusicSelectActivity, which holds only when bAlarmMode is set; the next two methods
     * follow the same rule.
     */
    private void setStationAlarm(SearchStation station) {
        AlbumInfo info = IHeartRadioAlbumInfo.convert(station);
        ListItem item = new ListItem("iHeartRadio", info);
        item.setTitle(((IHeartRadioAlbumInfo)info).presetName);

        ((AlarmMusicSelectActivity)itemInfo.getFragmentActivity()).notifySelection(item);
    }

    private void setArtistAlarm(ArtistItem item) {
        AlbumInfo info = IHeartRadioAlbumInfo.convert(item);
        ListItem listItem = new ListItem("iHeartRadio", info);
        listItem.setTitle(((IHeartRadioAlbumInfo)info).presetName);

        ((AlarmMusicSelectActivity)itemInfo.getFragmentActivity()).notifySelection(listItem);
    }

    private void setTrackAlarm(SearchSong item) {
        AlbumInfo info = IHeartRadioAlbumInfo.convert(item);
        ListItem listItem = new ListItem("iHeartRadio", info);
        listItem.setTitle(((IHeartRadioAlbumInfo)info).presetName);

        ((AlarmMusicSelectActivity)itemInfo.getFragmentActivity()).notifySelection(listItem);
    }

    /**
     * Acts on a primary tap. The gate lets through alarm mode, missing account info, accounts
     * whose customRadio is not "0", and the station tab. For example, customRadio "0" on the
     * artists tab outside alarm mode gets the explicit-content dialog instead. Past the gate,
     * stations, artists and songs become a one-item play queue, and podcasts open a detail page.
     */
    private void handleItemClick(int position, List items) {
        Object obj = items.get(position);
        String stationName = null;
        String searchUrl = null;

        // accounts without custom radio may only play live stations outside alarm mode
        if (bAlarmMode
             || (userInfo == null)
             || !userInfo.customRadio.equals("0")
             || (searchType == 0)) {
            if (searchType == 0) {
                // The list can still hold another tab's rows while a request for this tab is
                // pending, so a row of the wrong class is ignored.
                if (!(obj instanceof SearchStation)) return;

                SearchStation item = (SearchStation) obj;

                if (bAlarmMode) {
                    setStationAlarm(item);
                    return;
                }
                else {
                    stationName = item.name;
                    // Live stations play from their detail URL filled with the station id.
                    searchUrl = String.format(IHeartApiUrls.getLiveStationDetailUrl(), item.id);

                    // Tapping the station that is already playing does not rebuild the queue.
                    if (isCurrentStation(item.id)) {
                        showLoadingTimed(false);
                        return;
                    }
                }
            }
            else if (searchType == 1) {
                if (!(obj instanceof ArtistItem)) return;

                ArtistItem item = (ArtistItem) obj;

                if (bAlarmMode) {
                    setArtistAlarm(item);
                    return;
                }
                else {
                    stationName = item.name;
                    // An artist tap builds a custom artist station from the artist id.
                    searchUrl = String.format(IHeartApiUrls.getCreateArtistStationUrl(), item.id);

                    if (isCurrentStation(item.id)) {
                        showLoadingTimed(false);
                        return;
                    }
                }
            }
            else if (searchType == 2) {
                if (!(obj instanceof SearchSong)) return;

                SearchSong item = (SearchSong) obj;

                if (bAlarmMode) {
                    setTrackAlarm(item);
                    return;
                }
                else {
                    stationName = item.title;
                    // A song tap builds a track station; the track id fills the URL and is also
                    // used for the already-playing check.
                    searchUrl = String.format(IHeartApiUrls.getCreateTrackStationUrl(), item.trackId);

                    if (isCurrentStation(item.trackId)) {
                        showLoadingTimed(false);
                        return;
                    }
                }
            }
            else if (searchType == 3) {
                // Podcasts never start playback here. The tap opens a detail fragment built from
                // the row's id, name and description, and the method returns in every case.
                if (obj instanceof PodcastItem) {
                    PodcastItem item = (PodcastItem)obj;

                    PodcastDetail detail = new PodcastDetail();

                    detail.id = item.id;
                    detail.name = item.name;
                    detail.description = item.description;

                    IHeartRadioPodcastDetail frag = new IHeartRadioPodcastDetail();

                    frag.setPodcast(detail);
                    frag.setItemInfo(itemInfo);

                    replaceFragment(itemInfo.getFragmentActivity(),
                            itemInfo.getFragId(), frag, true);
                }

                return;
            }
        }
        else {
            showExplicitContentDialog();
            return;
        }

        // Describes the chosen station as a queue source: name, service, the URL built above, and
        // flags that mark it as non-radio with no media loaded yet.
        SourceItemBase sourceItem = new SourceItemBase();

        sourceItem.Name = stationName;
        sourceItem.Source = "iHeartRadio";
        sourceItem.SearchUrl = searchUrl;
        sourceItem.isRadio = false;
        sourceItem.Quality = "0";
        sourceItem.hasMedia = false;

        AlbumInfo albumInfo = new AlbumInfo();
        // The queue gets one empty AlbumInfo; the source's SearchUrl is what identifies what to
        // play.
        List<AlbumInfo> albumInfoList = Arrays.asList(albumInfo);

        // Replaces the play queue starting at index 0, then shows the timed loading message.
        PlayQueueHelper.replaceQueueFromIndex(sourceItem, albumInfoList, 0);
        showLoadingTimed(true);
    }

    /**
     * Receives station search pages. It stores them as the tab's cache, shows the "no results"
     * message when a full load is empty, then pushes the list to the adapter on the handler. The
     * other three callbacks below follow the same pattern.
     */
    class StationSearchCallback implements IHeartRadioApi.ListCallback<SearchStation, String> {
        @Override
        public void onLoaded(String query, List<SearchStation> results, boolean isPartial) {
            // A response that arrives after the user changed tabs is dropped and only hides the
            // loading message. The query is not recorded, so returning to this tab makes a fresh
            // request.
            if (searchType != 0) {
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            // The query is recorded with the results it loaded, so a later search() for the same
            // keyword on this tab reuses stationResults and sends no request.
            stationQuery = query;

            // Load-more responses append to the list already cached; an empty page changes
            // nothing.
            if (isPartial == true) {
                if (results != null && results.size() != 0) {
                    stationResults.addAll(results);
                }
            }
            else {
                // A full load replaces the cache; null stands for "no results" so search() and
                // pull-up treat the tab as empty.
                if (results != null && results.size() != 0) {
                    showEmptyView3(cview, false, null);
                    stationResults = results;
                }
                else {
                    stationResults = null;
                    showEmptyView3(cview, true, String.format(SkinHelper.getLocalizedString(WAApplication.instance,
                            0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                }
            }

            // The adapter update, the end of the refresh and the loading dismissal are posted to
            // the handler together, so the list changes on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();

                    // Type 1 makes the adapter render the station list just stored.
                    adapter.setResultType(1);
                    adapter.setStationResults(stationResults);
                    WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                }
            });
        }

        /**
         * On failure the refresh ends, loading is hidden and a "Fail" toast appears. The cached
         * query is not updated, so the next search for this keyword requests again. The other
         * three callbacks handle errors the same way.
         */
        @Override
        public void onError(String query, Throwable error) {
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

            WAApplication.instance.showToast(itemInfo.getFragmentActivity(),
                    true, SkinHelper.getLocalizedString(WAApplication.instance,
                    0, "iheartradio_Fail"));
        }
    }

    /**
     * Artist counterpart of StationSearchCallback, active only while searchType is 1; it fills
     * artistResults and uses adapter type 2.
     */
    class ArtistSearchCallback implements IHeartRadioApi.ListCallback<ArtistItem, String> {
        @Override
        public void onLoaded(String query, List<ArtistItem> results, boolean isPartial) {
            if (searchType != 1) {
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            // Same caching rule as the station callback: the query is recorded with its results.
            artistQuery = query;

            if (isPartial == true) {
                if (results != null && results.size() != 0) {
                    artistResults.addAll(results);
                }
            }
            else {
                if (results != null && results.size() != 0) {
                    showEmptyView3(cview, false, null);
                    artistResults = results;
                }
                else {
                    artistResults = null;
                    showEmptyView3(cview, true, String.format(SkinHelper.getLocalizedString(WAApplication.instance,
                            0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();

                    adapter.setResultType(2);
                    adapter.setArtistResults(artistResults);
                    WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(String query, Throwable error) {
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

            WAApplication.instance.showToast(itemInfo.getFragmentActivity(),
                    true, SkinHelper.getLocalizedString(WAApplication.instance,
                    0, "iheartradio_Fail"));
        }
    }

    /**
     * Song counterpart of StationSearchCallback, active only while searchType is 2; it fills
     * trackResults and uses adapter type 3.
     */
    class TrackSearchCallback implements IHeartRadioApi.ListCallback<SearchSong, String> {
        @Override
        public void onLoaded(String query, List<SearchSong> results, boolean isPartial) {
            if (searchType != 2) {
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            // Same caching rule as the station callback: the query is recorded with its results.
            trackQuery = query;

            if (isPartial == true) {
                if (results != null && results.size() != 0) {
                    trackResults.addAll(results);
                }
            }
            else {
                if (results != null && results.size() != 0) {
                    showEmptyView3(cview, false, null);
                    trackResults = results;
                }
                else {
                    trackResults = null;
                    showEmptyView3(cview, true, String.format(SkinHelper.getLocalizedString(WAApplication.instance,
                            0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();

                    adapter.setResultType(3);
                    adapter.setTrackResults(trackResults);
                    WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(String query, Throwable error) {
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

            WAApplication.instance.showToast(itemInfo.getFragmentActivity(),
                    true, SkinHelper.getLocalizedString(WAApplication.instance,
                    0, "iheartradio_Fail"));
        }
    }

    /**
     * Podcast counterpart of StationSearchCallback, active only while searchType is 3; it fills
     * podcastResults and uses adapter type 4.
     */
    class PodcastSearchCallback implements IHeartRadioApi.ListCallback<PodcastItem, String> {
        @Override
        public void onLoaded(String query, List<PodcastItem> results, boolean isPartial) {
            if (searchType != 3) {
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            // Same caching rule as the station callback: the query is recorded with its results.
            podcastQuery = query;

            if (isPartial == true) {
                if (results != null && results.size() != 0) {
                    podcastResults.addAll(results);
                }
            }
            else {
                if (results != null && results.size() != 0) {
                    showEmptyView3(cview, false, null);
                    podcastResults = results;
                }
                else {
                    podcastResults = null;
                    showEmptyView3(cview, true, String.format(SkinHelper.getLocalizedString(WAApplication.instance,
                            0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), query));
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();

                    adapter.setResultType(4);
                    adapter.setPodcastResults(podcastResults);
                    WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(String query, Throwable error) {
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);

            WAApplication.instance.showToast(itemInfo.getFragmentActivity(),
                    true, SkinHelper.getLocalizedString(WAApplication.instance,
                    0, "iheartradio_Fail"));
        }
    }

    /**
     * Id and type pair produced by toSelection. type is one of LIVE, ARTIST, TRACK or TALK_SHOW,
     * and for TRACK the id is the artist id.
     */
    class SearchSelection {
        public String id;
        public String type;
    }

    /**
     * Observer hook. After the base class handles the message, only menu messages of type
     * TYPE_FRAGMENT_HIDE are acted on, by posting a redraw of the adapter's current rows to the
     * handler.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (!(data instanceof MessageMenuObject)) {
            return;
        }

        MessageMenuObject menu = (MessageMenuObject) data;

        if (menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            // Refresh the list once a fragment has been hidden
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
