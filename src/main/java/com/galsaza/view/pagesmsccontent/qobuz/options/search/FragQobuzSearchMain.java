/*
 * Shows a Qobuz catalogue search screen and acts on its results. A keyword, picked from the
 * search-history popup, goes through search() to QobuzApi.searchForQuery; the callback's
 * applySearchResults flattens albums, tracks, artists and playlists into one itemList of header
 * rows, result rows and "see all" rows. SearchAdapter2 renders that list, and the row and
 * more-button listeners turn an adapter position back into an index within one section by
 * repeating the same section layout arithmetic. For tracks, the more button loads the user's
 * favorites first and then opens a song-options popup. The popup's choices share selectedIndex,
 * isFavorite and tracksData with the rest of the class.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzAppConfig;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.SearchAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchBoxItem;
import com.galsaza.model.qobuz.search.SearchMainItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Row layout in itemList is fixed: a search box row, then for each section present (albums,
 * tracks, artists, playlists, in that order) a header row with local_type 1, the result rows, and
 * a "see all" row with local_type 2 only when the section total exceeds pageSize. The position
 * arithmetic in bindSlots depends on this order and on the same total > pageSize test.
 */
public class FragQobuzSearchMain extends FragQobuzBase {

    /**
     * Used to post every list and view update, and the toasts raised from API callbacks; search()
     * and refreshListView return early if it is null.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    private PTRListView listView = null;
    private Button backButton = null;
    private Button moreButton;
    private SearchHistoryPopup searchPopup;

    private TextView titleView = null;
    private TextView searchMsgView = null;
    private TextView emptyHintView = null;
    private RelativeLayout infoLayout = null;

    /**
     * Set while a search request is in flight; search() ignores new keywords until a callback
     * clears it.
     */
    private boolean isLoading = false;
    /**
     * Keyword of the last search sent. It is reused for the "see all" pages, the play queue search
     * URL and the no-results hint, and it blocks a repeat search for the same keyword.
     */
    private String searchKey = "";
    private SearchAdapter2 adapter = null;
    /**
     * Format string with one placeholder, filled with the keyword when no results are shown.
     */
    private String noResultFormat = "";
    /**
     * Index within a single section's item list, not an adapter position. It is set by the row and
     * more-button listeners and then read by the option dialog, the favorites calls and
     * containsSelectedTrack.
     */
    private int selectedIndex = 0;

    /**
     * Backing list handed to the adapter. Its first entry is searchBoxItem after initView,
     * applySearchResults and the error callback.
     */
    private List<QobuzBaseItem> itemList = new ArrayList<>();
    /**
     * Section holders that are replaced wholesale by applySearchResults; the offset arithmetic
     * reads their list sizes and totals.
     */
    private SearchAlbumsData albumsData = new SearchAlbumsData();
    private SearchArtistsData artistsData = new SearchArtistsData();
    private SearchTracksData tracksData = new SearchTracksData();
    private SearchArticlesData articlesData = new SearchArticlesData();
    private SearchPlaylistsData playlistsData = new SearchPlaylistsData();
    /**
     * Single shared search box row that is re-added at index 0 whenever itemList is rebuilt.
     */
    private QobuzBaseItem searchBoxItem = new SearchBoxItem();

    /**
     * Whether the selected track was found in the user's favorite tracks. It picks the label of
     * option 3 and whether that option adds or removes the track.
     */
    private boolean isFavorite = false;

    /**
     * Number of items requested per section. It is also the threshold above which a "see all" row
     * is added, and that extra row is counted in every offset calculation.
     */
    private static int pageSize = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are taken from the application before super.onCreate runs.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        // The string key is passed to the history popup, which reuses it for this screen's
        // history.
        this.searchPopup = new SearchHistoryPopup(this.getActivity(), "qobuz_search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls. Running initView again would add a second search
        // box row to itemList and rebind the listeners.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_search_main, container, false);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the history popup when the fragment pauses so it does not remain open over
        // another screen.
        if (this.searchPopup != null && this.searchPopup.isShowing()) {
            this.searchPopup.dismiss();
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        searchMsgView = (TextView) cview.findViewById(R.id.vsearch_msg);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);

        // The title is built from two looked-up strings joined by a space and upper-cased.
        String qobuzString = SkinHelper.lookupString("qobuz_Qobuz");
        String searchString = SkinHelper.lookupString("qobuz_Search");
        titleView.setText((qobuzString + " " + searchString).toUpperCase());

        Object wifiservice = WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiManager = (WifiManager) wifiservice;
        // Only the Wi-Fi radio state is checked here, not actual Internet reachability; the state
        // picks between the "search available" text and icon and the "not available" ones.
        if (wifiManager.isWifiEnabled()) {
            String line1 = SkinHelper.lookupString("qobuz_Search_the_entire_Qobuz_catalogue_for_albums__tracks__artists_and_playlists_");
            searchMsgView.setText(line1);

            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken
            // from the drawable's minimum size.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_available_search);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, drawable, null, null);
        } else {
            String line1 = SkinHelper.lookupString("qobuz_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet");
            searchMsgView.setText(line1);

            Drawable drawable = getResources().getDrawable(R.drawable.icon_not_available_search);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, drawable, null, null);
        }
        // Loaded once here; search() and refreshListView format it with the keyword.
        noResultFormat = SkinHelper.lookupString("qobuz_No_matching_results_for_______");
        emptyHintView.setVisibility(View.GONE);

        ((SearchBoxItem) searchBoxItem).local_type = 0;

        // The list starts with only the search box row. Tapping that row opens the history popup,
        // which is the way a search begins.
        itemList.add(searchBoxItem);

        // The more button in the title bar is hidden on this screen.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        // The adapter shares itemList itself, so later changes to itemList show after
        // notifyDataSetChanged.
        adapter = new SearchAdapter2(getActivity(), this);
        adapter.setItems(itemList);
        listView.setAdapter(adapter);

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(backClickListener);

        // Branches on the row's class and then on local_type: 1 is a section header and does
        // nothing, 2 is "see all" and opens the matching full list for searchKey, and -1 is a
        // result row.
        adapter.setRowListener(new SearchAdapter2.RowClickListener() {

            @Override
            public void onRowClick(int pos) {
                QobuzBaseItem baseItem = itemList.get(pos);

                if (baseItem instanceof SearchAlbumsItem) {
                    SearchAlbumsItem albumItem = (SearchAlbumsItem) baseItem;

                    if (albumItem.local_type == 1) {
                        // do nothing
                    } else if (albumItem.local_type == 2) {
                        FragSeeAllAlbums fragment = new FragSeeAllAlbums();
                        fragment.setKeyword(searchKey);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    } else if (albumItem.local_type == -1) {
                        FragNewReleaseDetail fragmentDetail = new FragNewReleaseDetail();
                        // The album row is converted to a release item so the release detail page
                        // can open it.
                        QobuzNewReleasesItem coverItem = albumItem.coverReleaseItem(albumItem);
                        fragmentDetail.setReleaseItem(coverItem);
                        replaceFragment(getActivity(), R.id.vfrag, fragmentDetail, true);
                    }
                } else if (baseItem instanceof SearchTracksItem) {
                    SearchTracksItem trackItem = (SearchTracksItem) baseItem;

                    if (trackItem.local_type == 1) {
                        // do nothing
                    } else if (trackItem.local_type == 2) {
                        FragSeeAllTracks fragment = new FragSeeAllTracks();
                        fragment.setKeyword(searchKey);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    } else if (trackItem.local_type == -1) {

                        // the search box row comes first
                        int totalPreItem = 1;

                        if (albumsData.mAlbumItemsList != null) {
                            int albumSize = albumsData.mAlbumItemsList.size();
                            if (albumSize > 0) {
                                // This uses the same total-versus-pageSize test that decided in
                                // applySearchResults whether a "see all" row was added, so the
                                // count matches the rows actually present.
                                if (albumsData.total <= pageSize) {
                                    totalPreItem += albumSize;
                                    totalPreItem++;
                                } else {
                                    totalPreItem += albumSize;
                                    totalPreItem++;
                                    totalPreItem++;
                                }
                            }
                        }

                        totalPreItem++;

                        selectedIndex = pos - totalPreItem;
                        // Plays from this track's index within the tracks section.
                        playTrack(selectedIndex);
                    }
                } else if (baseItem instanceof SearchArtistsItem) {
                    SearchArtistsItem artistItem = (SearchArtistsItem) baseItem;

                    if (artistItem.local_type == 1) {
                        // do nothing
                    } else if (artistItem.local_type == 2) {
                        FragSeeAllArtists fragment = new FragSeeAllArtists();
                        fragment.setKeyword(searchKey);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    } else if (artistItem.local_type == -1) {

                        // the search box row comes first
                        int totalPreItem = 1;

                        if (albumsData.mAlbumItemsList != null) {
                            int albumSize = albumsData.mAlbumItemsList.size();
                            if (albumSize > 0) {
                                if (albumsData.total <= pageSize) {
                                    totalPreItem += albumSize;
                                    totalPreItem++;
                                } else {
                                    totalPreItem += albumSize;
                                    totalPreItem++;
                                    totalPreItem++;
                                }
                            }
                        }

                        if (tracksData.mTracksItemList != null) {
                            int trackSize = tracksData.mTracksItemList.size();
                            if (trackSize > 0) {
                                if (tracksData.total <= pageSize) {
                                    totalPreItem += trackSize;
                                    totalPreItem++;
                                } else {
                                    totalPreItem += trackSize;
                                    totalPreItem++;
                                    totalPreItem++;
                                }
                            }
                        }

                        totalPreItem++;

                        selectedIndex = pos - totalPreItem;

                        FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
                        // The computed index must fall within artistsData's list; the row belongs
                        // to that section, so it does once the offsets match the layout.
                        SearchArtistsItem seeItem = artistsData.mArtistsItemList.get(selectedIndex);
                        QobuzNewReleasesItem coverItem = seeItem.coverReleaseItem(seeItem);
                        // The artist name is copied over separately after the conversion.
                        coverItem.artist_name = seeItem.name;
                        fragment.setArtistItem(coverItem);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                } else if (baseItem instanceof SearchPlaylistsItem) {
                    SearchPlaylistsItem playlistsItem = (SearchPlaylistsItem) baseItem;

                    if (playlistsItem.local_type == 1) {
                        //do nothing
                    } else if (playlistsItem.local_type == 2) {
                        FragSeeAllPlaylists fragment = new FragSeeAllPlaylists();
                        fragment.setKeyword(searchKey);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    } else if (playlistsItem.local_type == -1) {
                        // the search box row comes first
                        int totalPreItem = 1;

                        if (albumsData.mAlbumItemsList != null) {
                            int albumSize = albumsData.mAlbumItemsList.size();
                            if (albumSize > 0) {
                                if (albumsData.total <= pageSize) {
                                    totalPreItem += albumSize;
                                    totalPreItem++;
                                } else {
                                    totalPreItem += albumSize;
                                    totalPreItem++;
                                    totalPreItem++;
                                }
                            }
                        }

                        if (tracksData.mTracksItemList != null) {
                            int trackSize = tracksData.mTracksItemList.size();
                            if (trackSize > 0) {
                                if (tracksData.total <= pageSize) {
                                    totalPreItem += trackSize;
                                    totalPreItem++;
                                } else {
                                    totalPreItem += trackSize;
                                    totalPreItem++;
                                    totalPreItem++;
                                }
                            }
                        }

                        if (artistsData.mArtistsItemList != null) {
                            int artistSize = artistsData.mArtistsItemList.size();
                            if (artistSize > 0) {
                                if (artistsData.total <= pageSize) {
                                    totalPreItem += artistSize;
                                    totalPreItem++;
                                } else {
                                    totalPreItem += artistSize;
                                    totalPreItem++;
                                    totalPreItem++;
                                }
                            }
                        }

                        if (articlesData != null &&
                                articlesData.mArticlesItemList != null &&
                                articlesData.mArticlesItemList.size() > 0) {
                            int articlesSize = articlesData.mArticlesItemList.size();
                            if (articlesSize > 0) {
                                if (articlesData.total <= pageSize) {
                                    totalPreItem += articlesSize;
                                    totalPreItem++;
                                } else {
                                    totalPreItem += articlesSize;
                                    totalPreItem++;
                                    totalPreItem++;
                                }
                            }
                        }

                        totalPreItem++;

                        selectedIndex = pos - totalPreItem;

                        FragPlaylistDetail fragment = new FragPlaylistDetail();
                        SearchPlaylistsItem seeItem = new SearchPlaylistsItem();
                        // The instance created on the previous line is replaced by the list entry
                        // straight away.
                        seeItem = playlistsData.mPlaylistsItemsList.get(selectedIndex);
                        // The second argument is passed as true to the playlist detail page
                        // together with the converted playlist.
                        fragment.setPlaylist(seeItem.covert(seeItem), true);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                } else if (baseItem instanceof SearchBoxItem) {
                    // The search box row starts a search by opening the history popup anchored to
                    // the fragment view. The navigator is told the popup is showing and is told
                    // again when it is dismissed.
                    searchPopup.showAt(cview);
                    FragmentNavigator.onPopupShown(getActivity(), FragQobuzSearchMain.this);
                }
            }
        });

        // The more button on a result row opens the track options. Its offset repeats the track
        // calculation (search box, albums block, tracks header), so pos becomes an index into the
        // tracks list.
        adapter.setMoreListener(new SearchAdapter2.MoreClickListener() {

            @Override
            public void onMoreClick(int pos) {
                // the search box row comes first
                int totalPreItem = 1;

                if (albumsData.mAlbumItemsList != null) {
                    int albumSize = albumsData.mAlbumItemsList.size();
                    if (albumSize > 0) {
                        if (albumsData.total <= pageSize) {
                            totalPreItem += albumSize;
                            totalPreItem++;
                        } else {
                            totalPreItem += albumSize;
                            totalPreItem++;
                            totalPreItem++;
                        }
                    }
                }

                totalPreItem++;

                selectedIndex = pos - totalPreItem;

                // selectedIndex has to be set before loading starts, because the favorites check
                // and the dialog that follows both read it.
                loadTracksForDialog();
            }
        });

        // Picking a history entry reveals the results area and hides the hint and intro message,
        // then searches for the entry's keyword.
        searchPopup.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener() {

            @Override
            public void onItemSelected(SearchRequest req) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        emptyHintView.setVisibility(View.GONE);
                        searchMsgView.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                });
                search(req.keyword);
            }
        });

        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Pairs with FragmentNavigator.onPopupShown in the search box row handler.
                FragmentNavigator.onPopupDismissed(getActivity());
            }
        });
    }

    private void onBackClick(View view) {
        if (backButton == view) {
            FragmentNavigator.goBack(FragQobuzSearchMain.this.getActivity());
        }
    }

    /**
     * Shared click listener for the back button; onBackClick only navigates when the source view
     * is the back button.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            onBackClick(arg0);
        }
    };

    /**
     * Play track
     */
    private void playTrack(int pos) {
        // The queue source describes the search rather than the individual tracks: it holds the
        // keyword, the current streaming quality and a catalogue search URL with limit pageSize
        // and offset 0, which is the same window this screen requested.
        SourceItemBase base = new SourceItemBase();
        base.Source = "Qobuz";
        base.Name = searchKey;
        base.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();
        String token = QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token;
        // The keyword is URL-encoded before formatting, and the stored user's auth token is added
        // to the query.
        base.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s", pageSize, 0, encodeQueryValue(searchKey), QobuzAppConfig.appId, token);

        // Holds one empty AlbumInfo per displayed track. Only the count is filled in here, so that
        // the start index pos lines up with the tracks section.
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (int i = 0; i < tracksData.mTracksItemList.size(); i++) {
            list.add(new AlbumInfo());
        }

        PlayQueueHelper.replaceQueueFromIndex(base, list, pos);
        // Shows the class's timed waiting indicator while the device switches queues.
        withWaiting3sShowing();
    }

    /**
     * Returns "" for null. The UTF-8 branch cannot fail on Java platforms, but the checked
     * exception has to be handled, and the raw value is returned in that case.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Fill the song option list
     */
    private void showLogoutDialog() {
        // Fills moptionList with five entries, option_Type 3 to 7. onSongOptionSelected dispatches
        // on these same numbers, so they must stay in step.
        SongOptionItem op0 = new SongOptionItem();
        op0.bVisible = true;
        op0.bEnable = true;
        op0.option_Type = 3;

        // Option 3 toggles: it reads "delete" with icon_option0 when the track is already a
        // favorite and "add" with icon_option1 otherwise.
        if (isFavorite) {
            op0.icon_ID = R.drawable.icon_option0;
            op0.strTitle = SkinHelper.lookupString("qobuz_Delete_from_Favorites");
        } else {
            op0.icon_ID = R.drawable.icon_option1;
            op0.strTitle = SkinHelper.lookupString("qobuz_Add_to_Favorites");
        }
        moptionList.add(op0);

        SongOptionItem op1 = new SongOptionItem();
        op1.bVisible = true;
        op1.bEnable = true;
        op1.option_Type = 4;
        op1.icon_ID = R.drawable.icon_option2;
        op1.strTitle = SkinHelper.lookupString("qobuz_Add_to_Playlists");
        moptionList.add(op1);

        SongOptionItem op2 = new SongOptionItem();
        op2.bVisible = true;
        op2.bEnable = true;
        op2.option_Type = 5;
        op2.icon_ID = R.drawable.icon_option3;
        op2.strTitle = SkinHelper.lookupString("qobuz_Play_next");
        // "Play next" is enabled only when a device is selected and its DLNA play medium includes
        // SONGLIST-NETWORK or SONGLIST-LOCAL; with no selected device it is disabled.
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            op2.bEnable = true;
        } else {
            op2.bEnable = false;
        }
        moptionList.add(op2);

        SongOptionItem op3 = new SongOptionItem();
        op3.bVisible = true;
        op3.bEnable = true;
        op3.option_Type = 6;
        op3.icon_ID = R.drawable.icon_option4_an;
        op3.strTitle = SkinHelper.lookupString("qobuz_See_Artist");
        moptionList.add(op3);

        SongOptionItem op4 = new SongOptionItem();
        op4.bVisible = true;
        op4.bEnable = true;
        op4.option_Type = 7;
        op4.icon_ID = R.drawable.icon_option5_an;
        op4.strTitle = SkinHelper.lookupString("qobuz_See_Album");
        moptionList.add(op4);
    }

    @Override
    public void initOptionList() {
        // The list is rebuilt only when hasMoreDialog() is true. Otherwise moptionList keeps
        // whatever it already held.
        if (hasMoreDialog()) {
            if (null != moptionList)
                moptionList.clear();
            showLogoutDialog();
        }
    }

    @Override
    protected void showDlg(View view) {
        // Converts the displayed tracks into AlbumInfo entries for the base class and skips any
        // track whose conversion returns null.
        List<AlbumInfo> tempAlbumInfoList = new ArrayList<AlbumInfo>();
        for (int i = 0; i < tracksData.mTracksItemList.size(); i++) {
            QobuzBaseItem baseItem = tracksData.mTracksItemList.get(i);
            if (baseItem instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) baseItem;
                AlbumInfo damiItem = trackItem.convertAlbums(trackItem);
                if (damiItem != null) {
                    tempAlbumInfoList.add(damiItem);
                }
            }
        }
        // The base class receives the converted list together with the selected track's index
        // within the tracks section.
        setAlbumInfos(tempAlbumInfoList, selectedIndex);

        initOptionList();
        dlgSongOptions.setOptions(moptionList);
        dlgSongOptions.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Both cancel and item selection clear bShowDlg and dismiss the popup. Item selection runs
        // the chosen option before dismissing.
        dlgSongOptions.setCancelListener(new SongOptionsPopup.OnCancelListener() {

            @Override
            public void onCancel() {
                bShowDlg = false;
                dlgSongOptions.dismiss();

            }
        });

        dlgSongOptions.setItemListener(new SongOptionsPopup.OnOptionItemClickListener() {

            @Override
            public void onItemClick(int position, List<SongOptionItem> listitem) {
                bShowDlg = false;

                onSongOptionSelected(position);

                dlgSongOptions.dismiss();
            }
        });
    }

    /**
     * Remove track from favorites
     */
    private void removeTrackFromFavorites() {
        // Removes the selected track by id. Both callbacks are empty, so the result is not shown
        // to the user.
        QobuzBaseItem baseItem = tracksData.mTracksItemList.get(selectedIndex);
        if (baseItem instanceof SearchTracksItem) {
            SearchTracksItem trackItem = (SearchTracksItem) baseItem;

            QobuzApi.deleteFavorite("track_ids", trackItem.id, new QobuzApi.ListCallback() {
                @Override
                public void onSuccess(List<QobuzBaseItem> list) {
                }

                @Override
                public void onError(Throwable error, int errorCode) {
                }
            });
        }
    }

    /**
     * Add track to favorites
     */
    private void addTrackToFavorites() {
        QobuzBaseItem baseItem = tracksData.mTracksItemList.get(selectedIndex);
        if (baseItem instanceof SearchTracksItem) {
            SearchTracksItem trackItem = (SearchTracksItem) baseItem;

            // Id and title are captured as finals so the asynchronous callbacks can use them in
            // their toasts.
            final String id = trackItem.id;
            final String title = trackItem.title;
            QobuzApi.createFavorite("track_ids", id, new QobuzApi.ListCallback() {
                @Override
                public void onSuccess(final List<QobuzBaseItem> list) {
                    // Results arrive from QobuzApi's callback, so the toast is posted through the
                    // handler. The message is the track title followed by the lower-cased
                    // looked-up text.
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true,
                                        title + " " + SkinHelper.lookupString("qobuz_added_to_favorites").toLowerCase());
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error, int errorCode) {
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true,
                                        title + " " + SkinHelper.lookupString("qobuz_Added_failed").toLowerCase());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Handle the chosen song option
     */
    private void onSongOptionSelected(int pos) {
        // pos indexes moptionList as built by showLogoutDialog, and the branch is chosen by
        // option_Type, not by position.
        SongOptionItem item = moptionList.get(pos);
        if (item.option_Type == 3) {
            if (isFavorite) {
                removeTrackFromFavorites();
            } else {
                addTrackToFavorites();
            }
        } else if (item.option_Type == 4) {
            // Option 4 opens the playlist management activity. It passes a release item and a
            // one-track list built from the selected track's id and title. Arrays.asList returns a
            // serializable list, which is why the cast works for putExtra.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            QobuzBaseItem baseItem = tracksData.mTracksItemList.get(selectedIndex);
            if (baseItem instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) baseItem;
                QobuzNewReleasesItem coverItem = new QobuzNewReleasesItem();
                coverItem.artist_name = trackItem.album_artist_name;
                coverItem.title = trackItem.title;
                coverItem.id = trackItem.id;
                NewReleaseDetailTracks tracks = new NewReleaseDetailTracks();
                tracks.id = trackItem.id;
                tracks.title = trackItem.title;
                intent.putExtra("TabQobuzMgtActivity_data_item", coverItem);
                intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(tracks));
                startActivity(intent);
            }
        } else if (item.option_Type == 5) {
            // Option 5 resets the base class's shared sourceItem and fills it with the name
            // "CurrentQueue", the same search URL shape as playTrack and the current quality, then
            // hands off to addSongNext.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            String token = QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token;
            sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s", pageSize, 0, encodeQueryValue(searchKey), QobuzAppConfig.appId, token);
            sourceItem.isRadio = false;
            sourceItem.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();
            addSongNext(item);
        } else if (item.option_Type == 6) {
            // Option 6 opens the artist page from the track's album artist name and id.
            QobuzBaseItem baseItem = tracksData.mTracksItemList.get(selectedIndex);
            if (baseItem instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) baseItem;
                FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
                QobuzNewReleasesItem coverItem = new QobuzNewReleasesItem();
                coverItem.artist_name = trackItem.album_artist_name;
                coverItem.artist_id = trackItem.album_artist_id;
                fragment.setArtistItem(coverItem);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        } else if (item.option_Type == 7) {
            QobuzBaseItem baseItem = tracksData.mTracksItemList.get(selectedIndex);
            if (baseItem instanceof SearchTracksItem) {
                FragNewReleaseDetail fragment = new FragNewReleaseDetail();
                SearchTracksItem coverItemTrack = (SearchTracksItem) baseItem;
                // Option 7 converts the track into a release item so the album detail page can
                // open it.
                QobuzNewReleasesItem coverItem = coverItemTrack.coverReleaseItem(coverItemTrack);
                fragment.setReleaseItem(coverItem);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    }

    /**
     * Load favorite tracks, then show the option dialog
     */
    private void loadTracksForDialog() {
        // bShowDlg marks that a dialog is wanted. The favorites callback shows the dialog only
        // while this flag is still true.
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        // Fetches the user's favorite tracks so that isFavorite is known before the options are
        // built.
        loadTracksByType("tracks");
    }

    /**
     * Load the user's favorites of the given type, then show the option dialog
     */
    private void loadTracksByType(String type) {
        QobuzApi.loadUserFavorites(type, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                // The callback may arrive on another thread, so the flag is checked before
                // posting, and the state change and dialog display run on the handler.
                if (bShowDlg) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The result sets isFavorite, which showLogoutDialog and
                            // onSongOptionSelected read, and then the loading overlay is closed
                            // and the dialog shown.
                            if (containsSelectedTrack(list)) {
                                isFavorite = true;
                            } else {
                                isFavorite = false;
                            }
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error, int errorCode) {
                if (bShowDlg) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A failed favorites lookup is treated as "not a favorite", and the
                            // dialog still opens so the other options remain usable.
                            isFavorite = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }
        });
    }

    /**
     * Whether the selected track is in the given list
     */
    private boolean containsSelectedTrack(List<QobuzBaseItem> list) {
        // favorite tracks list
        if (list != null && list.size() > 0) {
            // Returns false when either list is null or empty. Otherwise it compares the selected
            // track's id with the id of each SearchTracksItem in the favorites list.
            if (tracksData != null && tracksData.mTracksItemList != null &&
                    tracksData.mTracksItemList.size() > 0) {
                SearchTracksItem selectedItem;
                QobuzBaseItem baseItem = tracksData.mTracksItemList.get(selectedIndex);

                if (!(baseItem instanceof SearchTracksItem)) {
                    return false;
                } else {
                    selectedItem = (SearchTracksItem) baseItem;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        QobuzBaseItem _item = list.get(i);
                        if (_item instanceof SearchTracksItem) {
                            SearchTracksItem _newItem = (SearchTracksItem) _item;
                            // Matching is by id only, so a favorite matches even if its other
                            // fields differ.
                            if (selectedItem.id.equals(_newItem.id)) {
                                return true;
                            }
                        }
                    }
                    // No entry with the same id was found.
                    return false;
                }

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Search for keyword
     */
    private void search(final String key) {
        // A search already in flight or a missing handler drops the request without queueing it.
        if (isLoading || handler == null) {
            return;
        }
        // A blank key sends nothing. It only updates the empty hint, which is shown when itemList
        // is empty and hidden otherwise.
        if (StringUtils.isBlank(key)) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (itemList != null && itemList.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                    } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                        emptyHintView.setText(String.format(noResultFormat, key));
                    }
                }
            });
            return;
        }

        // Repeating the previous keyword is ignored, so choosing the same history entry again
        // keeps the current results.
        if (key.equals(searchKey))
            return;

        // The adapter is cleared while the new request runs. itemList keeps its contents until the
        // callback rebuilds it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setItems((List<QobuzBaseItem>) null);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        isLoading = true;
        // searchKey is updated before the request, so the callback, the hint text and later "see
        // all" pages use the new keyword.
        searchKey = key;

        String waitText = SkinHelper.lookupString("qobuz_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, waitText);

        // Requests offset 0 with pageSize items for each category, which is the window the offset
        // arithmetic and the play queue URL assume.
        QobuzApi.searchForQuery(0, pageSize, searchKey, searchCallback);
    }

    /**
     * Search callback
     */
    QobuzApi.ListCallback searchCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> list) {
            // The loading overlay is hidden before the results are processed.
            WAApplication.instance.showLoading(getActivity(), false, null);

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The flag is cleared on the handler, so a new search can start only after
                    // this runnable has run.
                    isLoading = false;

                    // A null or empty result leaves itemList unchanged, and refreshListView then
                    // shows whatever the list holds.
                    if (list != null && list.size() > 0) {
                        applySearchResults(list);
                    }

                    // refreshListView posts another runnable, so the adapter update runs after
                    // this one finishes.
                    refreshListView();
                }
            });
        }

        @Override
        public void onError(Throwable error, int errorCode) {
            // On failure the list is reduced to the search box row, so the no-results hint is
            // shown with the keyword.
            isLoading = false;

            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (itemList != null) {
                        itemList.clear();
                    }
                    itemList.add(searchBoxItem);

                    refreshListView();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * Refresh list view
     */
    private void refreshListView() {
        // Does nothing until the view and adapter exist.
        if (handler == null || adapter == null) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                // A list holding only the search box row means no results, so the hint shows the
                // keyword. Any other non-empty list hides the hint.
                if (itemList != null && itemList.size() > 0) {
                    if (itemList.size() == 1) {
                        if (itemList.get(0) instanceof SearchBoxItem) {
                            emptyHintView.setText(String.format(noResultFormat, searchKey));
                            emptyHintView.setVisibility(View.VISIBLE);
                        } else {
                            emptyHintView.setVisibility(View.GONE);
                        }
                    } else {
                        emptyHintView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty or null list also shows the no-results hint.
                    emptyHintView.setText(String.format(noResultFormat, searchKey));
                    emptyHintView.setVisibility(View.VISIBLE);
                }

                adapter.setItems(itemList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Apply search result
     */
    private void applySearchResults(List<QobuzBaseItem> list) {
        // Rebuilds itemList from scratch, starting with the search box row, and resets the section
        // holders so sections missing from this response do not keep the previous search's items.
        if (itemList != null) {
            itemList.clear();
        }
        itemList.add(searchBoxItem);
        albumsData = new SearchAlbumsData();
        tracksData = new SearchTracksData();
        artistsData = new SearchArtistsData();
        playlistsData = new SearchPlaylistsData();

        // The first element of the result is cast to SearchMainItem, which carries flags for each
        // category and that category's data.
        SearchMainItem mainItem = (SearchMainItem) list.get(0);
        // When bExistData is false, itemList holds only the search box row and the no-results hint
        // follows.
        if (mainItem.bExistData) {
            if (mainItem.bExistAlbums) {
                SearchAlbumsItem albumFirst = new SearchAlbumsItem();
                // The header row uses local_type 1. The result rows come from the response, and
                // the click handler treats them as local_type -1.
                albumFirst.local_type = 1;
                albumFirst.title = SkinHelper.lookupString("qobuz_Albums");

                itemList.add(albumFirst);

                if (albumsData == null) {
                    albumsData = new SearchAlbumsData();
                }
                // The holder is replaced by the response's album data, and the earlier null check
                // has no effect on that. Its list and total feed both the rows here and the offset
                // arithmetic.
                albumsData = mainItem.albumsData;
                itemList.addAll(albumsData.mAlbumItemsList);

                // The "see all" row (local_type 2) exists only when more albums match than
                // pageSize. The offset code counts the extra row with the same test.
                if (albumsData.total > pageSize) {
                    SearchAlbumsItem albumLast = new SearchAlbumsItem();
                    albumLast.local_type = 2;
                    albumLast.title = SkinHelper.lookupString("qobuz_See_all_albums");
                    itemList.add(albumLast);
                }
            }

            // Tracks follow albums. Their order here sets the positions that the track, artist and
            // playlist offset calculations expect.
            if (mainItem.bExistTracks) {
                SearchTracksItem trackFirst = new SearchTracksItem();
                trackFirst.local_type = 1;
                trackFirst.title = SkinHelper.lookupString("qobuz_Tracks");

                itemList.add(trackFirst);

                if (tracksData == null) {
                    tracksData = new SearchTracksData();
                }
                // tracksData also supplies the play queue size, the option dialog's AlbumInfo list
                // and the favorites lookup.
                tracksData = mainItem.tracksData;
                itemList.addAll(tracksData.mTracksItemList);

                if (tracksData.total > pageSize) {
                    SearchTracksItem trackLast = new SearchTracksItem();
                    trackLast.local_type = 2;
                    trackLast.title = SkinHelper.lookupString("qobuz_See_all_tracks");
                    itemList.add(trackLast);
                }
            }

            // Artists come after tracks, so an artist row's offset covers the albums and tracks
            // blocks.
            if (mainItem.bExistArtists) {
                SearchArtistsItem artistFirst = new SearchArtistsItem();
                artistFirst.local_type = 1;
                artistFirst.title = SkinHelper.lookupString("qobuz_Artists");

                itemList.add(artistFirst);

                if (artistsData == null) {
                    artistsData = new SearchArtistsData();
                }
                artistsData = mainItem.artistsData;
                itemList.addAll(artistsData.mArtistsItemList);

                if (artistsData.total > pageSize) {
                    SearchArtistsItem artistLast = new SearchArtistsItem();
                    artistLast.local_type = 2;
                    artistLast.title = SkinHelper.lookupString("qobuz_See_all_artists");
                    itemList.add(artistLast);
                }
            }

            // Articles are reported by the response but no rows are added for them.
            if (mainItem.bExistArticles) {
                // articles are not listed
            }

            // Playlists are the last section, so their offset counts every block added above them.
            if (mainItem.bExistPlaylists) {
                SearchPlaylistsItem playlistFirst = new SearchPlaylistsItem();
                playlistFirst.local_type = 1;
                playlistFirst.title = SkinHelper.lookupString("qobuz_Playlists");
                itemList.add(playlistFirst);

                if (playlistsData == null) {
                    playlistsData = new SearchPlaylistsData();
                }
                playlistsData = mainItem.playlistsData;
                // Playlist rows are added directly from the response, as in the other sections.
                itemList.addAll(playlistsData.mPlaylistsItemsList);

                if (playlistsData.total > pageSize) {
                    SearchPlaylistsItem playlistLast = new SearchPlaylistsItem();
                    playlistLast.local_type = 2;
                    playlistLast.title = SkinHelper.lookupString("qobuz_See_all_playlists");
                    itemList.add(playlistLast);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Only menu messages are handled here, after the base class has processed the
        // notification.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            // When the fragment-hide message arrives, the list is redrawn from its current items
            // without any new request.
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null || adapter == null)
                    return;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
