/*
 * Shows the signed-in Tidal user's My Music page as four radio tabs: playlists, artists, albums
 * and tracks. Each tab has a cached list that asynchronous TidalRequests callbacks fill. Switching
 * tabs sets currentTab and rebuilds the content area, using a grid for artists and albums and a
 * list for playlists and tracks, then shows the cached list or fetches it. Callbacks check
 * currentTab before touching views, and view work is posted through handler50. The tracks tab adds
 * a header with preset and play controls, and observer messages reload single tabs.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.TidalItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Implements Observer so update() can react to menu and My Music messages after the base class has
 * handled them through super.update.
 */
public class FragTabMyMusicMain extends FragTidalBase implements Observer {

    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    private ImageView headerImage ;
    /**
     * These header controls are only assigned in createAlbumHeader, so they stay null until the
     * tracks tab has been built; tabClickListener compares by identity, so a null field never
     * matches a clicked view.
     */
    private Button heartButton = null, presetButton = null, playButton = null;

    private LinearLayout tabHostLayout;
    private RelativeLayout contentContainer = null;
    /**
     * Set to true by the load-more gesture on the tracks tab, and cleared by requestTabData after
     * each request and by initUtils.
     */
    private boolean loadingMore = false;
    /**
     * Carries every callback result, adapter update and dialog toast posted from this fragment,
     * plus the delayed runnables that hide the loading indicator if a request never answers.
     */
    private Handler handler50 = new Handler();
    private RadioGroup tabRadioGroup = null;
    private RadioButton playlistsRadio = null, artistsRadio = null, albumsRadio = null, tracksRadio = null;

    /**
     * Selected tab: 0 playlists, 1 artists, 2 albums, 3 tracks. rebuildContentView picks the
     * layout from it, and every callback checks it before applying a result.
     */
    private int currentTab = 0;
    private Resources resources = null;

    private static int sLastTabIndex = 0;

    //-- my hold data sources:
    private List<TiDalTracksBaseItem> favoritePlaylists = null;
    /**
     * Together with favoritePlaylists this feeds the playlists tab, which always shows
     * userPlaylists first and favoritePlaylists after them.
     */
    private List<TiDalTracksBaseItem> userPlaylists = null;
    private List<TiDalTracksBaseItem> artistsList = null;
    private List<TiDalTracksBaseItem> albumsList = null;
    private List<TiDalTracksBaseItem> tracksList = null;

    public static List<TiDalTracksBaseItem> sharedTracks = null;
    public static List<TiDalTracksBaseItem> sharedAlbums = null;
    /**
     * Taken from TidalSessionStore for selectedUUID in initView; its userId and sessionId go into
     * every Tidal request made here.
     */
    private TiDalGetUserInfoItem userInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; if it is still attached to an old
        // parent it must be detached first, because Android refuses to add a view that already has
        // a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_mymisic_main, null);
        } else {
            if (cview.getParent() != null)
                ((ViewGroup) cview.getParent()).removeView(cview);
        }
        // Order matters: initView finds the views and builds the content area, bindSlots attaches
        // listeners to them, and initUtils colours the tab bar and radios that initView looked up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both playlist caches are dropped so the playlists tab reloads. requestPlaylists fetches
        // favourites first, and that callback chains the fetch of the user's own playlists.
        favoritePlaylists = null;
        userPlaylists = null;
        requestPlaylists("playlists");
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);

        moreButton = ((Button) cview.findViewById(R.id.vmore));
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);
        contentContainer = (RelativeLayout) cview.findViewById(R.id.vcontainer);

        tabRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        playlistsRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        artistsRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        albumsRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        tracksRadio = (RadioButton) cview.findViewById(R.id.radio_four);

        playlistsRadio.setText(SkinHelper.lookupString("tidal_Playlists"));
        artistsRadio.setText(SkinHelper.lookupString("tidal_Artists"));
        albumsRadio.setText(SkinHelper.lookupString("tidal_Albums"));
        tracksRadio.setText(SkinHelper.lookupString("tidal_Tracks"));

        // The title uses the looked-up string upper-cased.
        titleView.setText(SkinHelper.lookupString("tidal_My_Music").toUpperCase());

        setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        // The empty text is prepared here but stays hidden until a load finishes with nothing to
        // show.
        showEmptyView(false);

        // Loaded before rebuildContentView and before any request, so the first fetch in
        // onActivityCreated already has the session for selectedUUID.
        userInfo = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
        // currentTab starts at 0, so the first build on a new instance is the playlists list.
        rebuildContentView();
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(tabClickListener);
        backButton.setOnClickListener(tabClickListener);

        // Each branch sets currentTab before rebuildContentView, because the layout choice and the
        // click handlers depend on it. It then shows the cached list or requests fresh data.
        // Albums are requested again on every switch, while artists and tracks reuse a non-empty
        // cache.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == playlistsRadio.getId()) {
                    currentTab = 0;

                    rebuildContentView();
                    // The cache check looks only at favourites; with favourites empty, both parts
                    // are fetched again even if user playlists are cached.
                    if (favoritePlaylists != null && favoritePlaylists.size() > 0) {
                        // A fresh list is built because displayItems inserts the create-playlist
                        // row into it. For example, 2 user and 3 favourite playlists give 5 items
                        // here and 6 rows on screen.
                        List<TiDalTracksBaseItem> showList = new ArrayList<>();
                        if (userPlaylists != null)
                            showList.addAll(userPlaylists);

                        if (favoritePlaylists != null)
                            showList.addAll(favoritePlaylists);
                        displayItems(showList);
                    } else {
                        requestPlaylists("playlists");
                    }
                } else if (checkedId == artistsRadio.getId()) {
                    currentTab = 1;

                    rebuildContentView();
                    if (artistsList != null && artistsList.size() > 0) {
                        displayItems(artistsList);
                    } else {
                        requestTabData("artists", "320x214");
                    }
                } else if (checkedId == albumsRadio.getId()) {
                    currentTab = 2;
                    rebuildContentView();
                    requestTabData("albums", "160x160");
                } else if (checkedId == tracksRadio.getId()) {
                    currentTab = 3;
                    rebuildContentView();
                    if (tracksList != null && tracksList.size() > 0) {
                        // rebuildContentView has just added a new header for the tracks tab, so
                        // its image is loaded again from the first track's art.
                        String url = tracksList.get(0).albumArtURI;
                        loadHeaderImage(url);
                        displayItems(tracksList);
                    } else {
                        requestTabData("tracks", "320x320");
                    }
                }

                // Moves the tinted indicator to the radio that matches the new tab.
                highlightTab(currentTab);
            }
        });
    }

    @Override
    public void initUtils() {
        // Clears any pending load-more state and applies the theme colours once views exist.
        loadingMore = false;
        applyTheme();
    }

    private void applyTheme() {
        setEmptyViewColor(cview, ThemeColors.emptyTextColor);
        if (contentContainer != null)
            contentContainer.setBackgroundColor(ThemeColors.backgroundColor);

        tabHostLayout.setBackgroundColor(ThemeColors.backgroundColor);
        tabRadioGroup.setBackgroundColor(ThemeColors.backgroundColor);

        applyTextColors();

        // The indicator starts on the playlists radio; later moves come from the checked-change
        // listener.
        highlightTab(0);
    }

    private void applyTextColors() {
        // Each radio gets a checked-state colour list, so the selected tab's text switches to the
        // highlight colour without further code.
        playlistsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightTextColor));
        artistsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightTextColor));
        albumsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightTextColor));
        tracksRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightTextColor));
    }

    /**
     * Built on first use and cached; the single drawable instance is moved between radios by
     * highlightTab rather than created per radio.
     */
    Drawable tabIndicatorDrawable = null;
    private void highlightTab(int index) {
        if (null == tabIndicatorDrawable) {
            Resources r = WAApplication.instance.getResources();
            tabIndicatorDrawable = r.getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabIndicatorDrawable = SkinHelper.mutateDrawable(tabIndicatorDrawable);
            tabIndicatorDrawable = SkinHelper.tintDrawableWithColor(tabIndicatorDrawable, ThemeColors.accentColor);
        }

        // All four backgrounds are cleared first so that only one radio carries the indicator; an
        // index outside 0 to 3 leaves none highlighted.
        playlistsRadio.setBackground(null);
        artistsRadio.setBackground(null);
        albumsRadio.setBackground(null);
        tracksRadio.setBackground(null);

        if (null != tabIndicatorDrawable) {
            if (0 == index)
                playlistsRadio.setBackground(tabIndicatorDrawable);
            else if (1 == index)
                artistsRadio.setBackground(tabIndicatorDrawable);
            else if (2 == index)
                albumsRadio.setBackground(tabIndicatorDrawable);
            else if (3 == index)
                tracksRadio.setBackground(tabIndicatorDrawable);
        }
    }

    //-- playlists for favorites
    TidalRequests.ItemsCallback favoritesCallback = new TidalRequests.ItemsCallback() {
        // Stores the favourites, then chains the user-playlist fetch with the same type;
        // playlistsCallback receives that result and merges both lists. Results that arrive after
        // the user has left tab 0 are dropped.
        @Override
        public void onSuccess(String type, int total, List<TiDalTracksBaseItem> sourceList) {
            if (currentTab == 0) {
                favoritePlaylists = sourceList;
                TidalRequests.fetchUserPlaylists(userInfo == null ? "" : userInfo.userId,
                        userInfo.sessionId,
                        type, "320x214", playlistsCallback);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // When favourites cannot be fetched, the loading indicator is hidden and whatever
            // playlists are already cached are shown, falling back to the empty view.
            if (currentTab == 0) {
                if (handler50 != null)
                    handler50.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            if (favoritePlaylists != null && favoritePlaylists.size() > 0) {
                                List<TiDalTracksBaseItem> showList = new ArrayList<>();
                                if (userPlaylists != null)
                                    showList.addAll(userPlaylists);

                                if (favoritePlaylists != null)
                                    showList.addAll(favoritePlaylists);
                                displayItems(showList);
                            } else {
                                showEmptyView(true);
                            }
                        }
                    });
            }
        }
    };


    //-- requests
    TidalRequests.ItemsCallback playlistsCallback = new TidalRequests.ItemsCallback() {
        // Shared by every tab: a result is applied only when currentTab and the type string agree,
        // so an artists result arriving after a switch to albums is ignored. For tabs 1 to 3, an
        // empty result keeps the existing cache and shows the empty view only when that cache is
        // also empty.
        @Override
        public void onSuccess(String type, int total, List<TiDalTracksBaseItem> sourceList) {
            if (currentTab == 0) {
                if (type.equals("playlists")) {
                    // The playlists tab is non-empty if either part has items. For example, 0 user
                    // and 3 favourite playlists still show 4 rows including the create row.
                    // userPlaylists is replaced even by an empty or null result.
                    if ((sourceList != null && sourceList.size() > 0) || (favoritePlaylists != null && favoritePlaylists.size() > 0)) {
                        showEmptyView(false);

                        userPlaylists = sourceList;

                        List<TiDalTracksBaseItem> showList = new ArrayList<>();
                        if (userPlaylists != null)
                            showList.addAll(userPlaylists);

                        if (favoritePlaylists != null)
                            showList.addAll(favoritePlaylists);
                        displayItems(showList);
                    } else {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 1) {
                if (type.equals("artists")) {
                    // Hidden before checking the result, so the spinner goes away even when
                    // nothing is shown.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (sourceList != null && sourceList.size() > 0) {
                        showEmptyView(false);
                        artistsList = sourceList;
                        displayItems(artistsList);
                    } else if (artistsList == null || artistsList.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 2) {
                if (type.equals("albums")) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (sourceList != null && sourceList.size() > 0) {
                        showEmptyView(false);
                        albumsList = sourceList;
                        displayItems(albumsList);
                    } else if (albumsList == null || albumsList.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            } else if (currentTab == 3) {
                if (type.equals("tracks")) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (sourceList != null && sourceList.size() > 0) {
                        showEmptyView(false);
                        tracksList = sourceList;
                        // The header image follows the first track in the new list.
                        if (null != tracksList && tracksList.size() > 0) {
                            String url = tracksList.get(0).albumArtURI;
                            loadHeaderImage(url);
                        }
                        displayItems(tracksList);
                    } else if (tracksList == null || tracksList.size() <= 0) {
                        showEmptyView(true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (currentTab == 0) {
                if (handler50 != null) {
                    handler50.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            if (favoritePlaylists != null && favoritePlaylists.size() > 0) {
                                List<TiDalTracksBaseItem> showList = new ArrayList<>();
                                if (userPlaylists != null)
                                    showList.addAll(userPlaylists);

                                if (favoritePlaylists != null)
                                    showList.addAll(favoritePlaylists);
                                displayItems(showList);
                            } else {
                                showEmptyView(true);
                            }
                        }
                    });
                }
            } else if (currentTab == 1) {
                if (handler50 == null)
                    WAApplication.instance.showLoading(getActivity(), false, null);
                else
                    handler50.post(new Runnable() {
                        @Override
                        public void run() {
                            if (artistsList != null && artistsList.size() > 0) {
                                displayItems(artistsList);
                            } else {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                showEmptyView(true);
                            }
                        }
                    });
            } else if (currentTab == 2) {
                if (handler50 == null)
                    WAApplication.instance.showLoading(getActivity(), false, null);
                else
                    handler50.post(new Runnable() {
                        @Override
                        public void run() {
                            if (albumsList != null && albumsList.size() > 0) {
                                displayItems(albumsList);
                            } else {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                showEmptyView(true);
                            }
                        }
                    });
            } else if (currentTab == 3) {
                if (handler50 == null)
                    WAApplication.instance.showLoading(getActivity(), false, null);
                else
                    handler50.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tracksList != null && tracksList.size() > 0) {
                                displayItems(tracksList);
                            } else {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                showEmptyView(true);
                            }
                        }
                    });
            }
        }
    };

    //-- display items of current tab
    private void displayItems(final List<TiDalTracksBaseItem> sourceList) {
        // Work is posted, and currentTab is read when the runnable runs rather than when this is
        // called. Grid tabs go to updateGridData and list tabs to updateAdapterData.
        if (handler50 != null)
            handler50.post(new Runnable() {
                @Override
                public void run() {
                    if (currentTab == 1 || currentTab == 2)
                        updateGridData(currentTab, sourceList);
                    else if (currentTab == 0 || currentTab == 3) {
                        // Only the playlists tab gets a synthetic first row flagged
                        // bCreateNewPlaylist; clicking it opens the create dialog instead of a
                        // detail page.
                        if (currentTab == 0) {
                            //-- play list
                            TiDalTracksBaseItem createNew = new TiDalTracksBaseItem();
                            createNew.bCreateNewPlaylist = true;
                            createNew.title = SkinHelper.lookupString("tidal_Create_New_Playlist");

                            // The list passed in is changed in place, which shifts every real
                            // playlist down by one position. Callers pass a freshly built list for
                            // tab 0, and the click handler reads rows from the adapter for this
                            // reason.
                            if (sourceList != null)
                                sourceList.add(0, createNew);
                        }
                        updateAdapterData(currentTab, sourceList);
                    }
                }
            });
    }

    /**
     * Builds a new adapter and replaces everything in the container, then wires clicks and
     * pull-to-refresh for the layout that currentTab selects. Call it after setting currentTab;
     * cached data must be pushed in afterwards through displayItems.
     */
    private void rebuildContentView() {
        final TidalItemAdapter adapter = new TidalItemAdapter(getActivity());
        // The alarm-mode flag is handed to each new adapter, since the adapter is recreated on
        // every rebuild.
        adapter.setAlarmMode(bAlarmMode);
        if (contentContainer != null)
            contentContainer.removeAllViews();

        if (currentTab == 1 || currentTab == 2) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.frag_gridview_downrefresh_base, null);
            TextView loading = (TextView) v.findViewById(R.id.vptr_hint_loading);
            if (null != loading)
                loading.setText(SkinHelper.lookupString("tidal_Loading____"));

            contentContainer.addView(v);
            // initPTRBox reads the pull-to-refresh views from the whole root, so it must run after
            // the new layout has been added; vptrGrid and vptrBox then refer to the fresh views.
            initPTRBox(cview);
            vptrGrid.setBackgroundColor(ThemeColors.backgroundColor);
            vptrGrid.setAdapter(adapter);
            vptrGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid has no header, so position indexes artistsList directly. The artist
                    // name, Singer_ID and art are copied into the item the detail page expects.
                    if (currentTab == 1) {
                        if (artistsList == null || artistsList.size() <= 0)
                            return;

                        TiDalTracksBaseItem artistItem = artistsList.get(position);
                        if (artistItem == null)
                            return;

                        FragTidalArtistDetail subFrag = new FragTidalArtistDetail();
                        TiDalMainBaseItem itm = new TiDalMainBaseItem();
                        itm.name = artistItem.artist;
                        itm.id = artistItem.Singer_ID;
                        itm.imgUrl = artistItem.albumArtURI;

                        subFrag.setArtistItem(itm, "artists");
                        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, subFrag, true);
                    } else if (currentTab == 2) {
                        FragTabMyMusicTracksDetail subFrag = new FragTabMyMusicTracksDetail();
                        // The album is taken from albumsList at the clicked position and opened in
                        // the shared tracks detail page with the "albums" type.
                        subFrag.setItemInfo(albumsList.get(position), "albums", false, true);
                        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, subFrag, true);
                    }

                    // Runs after either grid branch, so this fragment is hidden once the detail
                    // page has been shown.
                    FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicMain.this);
                }
            });
        } else if (currentTab == 0 || currentTab == 3) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.frag_xmly_pagesearch_base, null);
            TextView loading = (TextView) v.findViewById(R.id.vptr_hint_loading);
            if (null != loading)
                loading.setText(SkinHelper.lookupString("tidal_Loading____"));

            contentContainer.addView(v);
            initPTRBox(cview);
            // Only the tracks tab gets the header. It is added before setAdapter, and ListView
            // then wraps the adapter in a HeaderViewListAdapter; getListAdapterOf unwraps it for
            // this reason.
            if (currentTab == 3) {
                View albumHeader = createAlbumHeader();
                vptrList.addHeaderView(albumHeader);
            }

            vptrList.setAdapter(adapter);
            vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (currentTab == 0) {
                        FragTabMyMusicTracksDetail subFrag = new FragTabMyMusicTracksDetail();

                        // The playlists list has no header, so position maps straight onto the
                        // adapter's rows, where row 0 is the create-playlist entry.
                        TiDalTracksBaseItem trackItem = adapter.getItems().get(position);
                        if (trackItem.bCreateNewPlaylist) {
                            showCreatePlaylistDialog();
                        } else {
                            // The mtype check ignores case, so "user" or "User" both mark the
                            // playlist as owned by the user for the detail page. The cast requires
                            // playlist rows to be TiDalPlaylistsTracksItem.
                            subFrag.setItemInfo(trackItem, "playlists",
                                    ((TiDalPlaylistsTracksItem) trackItem).mtype.toUpperCase().equals("USER".toUpperCase()), false);
                            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, subFrag, true);
                            FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicMain.this);
                        }
                    } else if (currentTab == 3 && position > 0)
                        // the tracks list has a header view at position 0
                        playTrack(position - 1);
                }
            });

            // This adapter-level click converts every item in the list passed in to AlbumInfo,
            // skipping nulls. It then opens the song options dialog anchored on the list with
            // delete, favourite, singer, album and next-play options.
            adapter.setItemClickListener(new TidalItemAdapter.TidalItemClickListener() {
                @Override
                public void onItemClick(int position, List<TiDalTracksBaseItem> infos) {
                    if (infos != null && infos.size() > 0) {
                        int total = infos.size();
                        List<AlbumInfo> subAlbumList = new ArrayList<>();
                        for (int i = 0; i < total; i++) {
                            AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(infos.get(i));
                            if (info != null)
                                subAlbumList.add(info);
                        }

                        setAlbumInfos(subAlbumList, position);
                        setDelOption(true);
                        setFavoriteOption();
                        setTidalInherit(true);
                        setSingerOption(true);
                        setAlbumOption(true);
                        setNextPlayOptionStatus();
                        showDlg(vptrList);
                    }
                }
            });
        }

        // Pull-down finishes at once without reloading. Load-more also finishes at once; only on
        // the tracks tab with tracks cached does it mark loadingMore and request the tracks list
        // again.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                pullToRefreshLayout.loadmoreCompleted();
                if (currentTab == 3) {
                    if (tracksList != null && tracksList.size() > 0) {
                        loadingMore = true;
                        requestTabData("tracks", "320x320");
                    }
                }
            }
        });

    }

    //-- create new Playlist Dialog
    InputDialog2 createPlaylistDialog = null;

    /**
     * A new dialog is built on every call; the field keeps it so the listener can dismiss it.
     */
    private void showCreatePlaylistDialog() {
        createPlaylistDialog = new InputDialog2(getActivity(), R.style.CustomDialog);
        createPlaylistDialog.setTitleText(SkinHelper.lookupString("tidal_Create_New_Playlist"));
        createPlaylistDialog.setHintText(SkinHelper.lookupString("qobuz_Enter_a_name_for_this_playlist"));
        createPlaylistDialog.setCancelButton(SkinHelper.lookupString("tidal_Cancel"), ThemeColors.highlightTextColor);
        createPlaylistDialog.setConfirmButton(SkinHelper.lookupString("tidal_Create"), ThemeColors.highlightTextColor);

        createPlaylistDialog.setEditVisible(true);
        createPlaylistDialog.setOnActionListener(new InputDialog2.CreatePlaylistListener() {
            @Override
            public void onCancel() {
                createPlaylistDialog.dismiss();
            }

            @Override
            public void onConfirm(String value) {
                createPlaylistDialog.dismiss();
                // Confirm always dismisses, but a blank name creates nothing.
                if (!StringUtils.isBlank(value)) {
                    createPlaylist(value);
                }
            }
        });

        createPlaylistDialog.setOnInputChangeListener(new InputDialog2.InputChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, Button sureBTn) {
            }
        });
        createPlaylistDialog.show();
    }

    /**
     * Shows loading, with a 15-second timer that hides it if no answer comes. On success it toasts
     * and reloads the playlists tab through requestPlaylists; on failure it only toasts.
     */
    private void createPlaylist(String value) {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        // The timer is not cancelled when a callback arrives first; it then just hides an already
        // hidden indicator.
        handler50.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        String sessionId = userInfo.sessionId;
        TidalRequests.createPlaylist(userInfo.userId, value, sessionId, new TidalRequests.StringCallback() {
            @Override
            public void onSuccess(String type) {
                if (handler50 != null)
                    handler50.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Success"));

                            requestPlaylists("playlists");
                        }
                    });
            }

            @Override
            public void onFailure(Throwable error) {
                if (handler50 != null)
                    handler50.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
                        }
                    });
            }
        });
    }

    @Override
    public void delTidalFavorites() {
        super.delTidalFavorites();

        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Deleting____"));
        handler50.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);

        AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);

        TiDalGetUserInfoItem userItem = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
        String userId = userItem != null ? userItem.userId : "";

        String sessionId = TidalSessionStore.getInstance().loadUserInfo(selectedUUID).sessionId;
        // The numeric song_id is turned into a string by concatenating it with an empty string.
        TidalRequests.removeFavorite(userId, "tracks",
                info.song_id + "", sessionId, deleteCallback);
    }

    /**
     * On success, the tracks view and its header are rebuilt, and the entry at the dialog's
     * selectedIndex is removed from tracksList before the rest is shown. This index only lines up
     * with tracksList when no track was skipped as null while building the dialog's list.
     */
    private TidalRequests.StringCallback deleteCallback = new TidalRequests.StringCallback() {
        @Override
        public void onSuccess(String type) {
            if (handler50 != null)
                handler50.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_success"));
                        // Rebuilding first recreates the header and the empty adapter; the trimmed
                        // list is pushed into them below.
                        rebuildContentView();

                        if (tracksList != null)
                            tracksList.remove(dlgSongOptions.selectedIndex);

                        if (tracksList == null || tracksList.isEmpty()) {
                            showEmptyView(true);
                        } else {
                            String url = tracksList.get(0).albumArtURI;
                            loadHeaderImage(url);
                            displayItems(tracksList);
                        }
                    }
                });
        }

        @Override
        public void onFailure(Throwable error) {
            if (handler50 != null)
                handler50.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_fail"));
                    }
                });
        }
    };

    /**
     * Shared by the top-bar buttons and the tracks header buttons. The heart branch is empty, and
     * createAlbumHeader keeps that button hidden.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain subFrag = new FragTiDalSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, subFrag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicMain.this);
            } else if (v == heartButton) {

            } else if (v == presetButton) {
                presetMyMusic(v);
            } else if (v == playButton) {
                togglePlayback();
            }
        }
    };

    /**
     * Needs at least one cached track. It builds a PresetModeItem with the favourite-tracks URL
     * for the user, the first converted track's art, all converted tracks and a queue name with
     * the local time appended, then passes it to doPresetAlbums.
     */
    private void presetMyMusic(View v) {
        if (tracksList != null && tracksList.size() > 0) {
            List<AlbumInfo> subAlbumList = new ArrayList<>();
            int total = tracksList.size();
            for (int i = 0; i < total; i++) {
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(tracksList.get(i));
                if (info != null)
                    subAlbumList.add(info);
            }
            String searchUrl = TidalUrls.userFavoriteTracksUrl(userInfo == null ? "" : userInfo.userId);
            String queueName = SkinHelper.lookupString("tidal_My_Music");

            PresetModeItem item = new PresetModeItem();

            item.activity = getActivity();
            item.parent = v;
            item.search_id = 0;
            item.searchUrl = searchUrl;
            item.title = queueName;
            item.search_page = 0;
            item.page_count = 0;
            item.strImgUrl = subAlbumList.get(0).albumArtURI;
            item.albumlist = subAlbumList;
            item.queueName = queueName + PresetModeItem.getLocalFormatTime();
            item.sourceType = "Tidal";
            item.isRadio = false;

            TiDalGetUserInfoItem userItem = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
            item.loginUserName = userItem.username;

            doPresetAlbums(item);
        }
    }

    /**
     * clickIndex indexes tracksList, so the caller has already removed the header offset. The
     * whole cached list becomes the queue.
     */
    private void playTrack(int clickIndex) {
        if (tracksList != null && tracksList.size() > 0) {
            int total = tracksList.size();
            List<AlbumInfo> subAlbumList = new ArrayList<>();
            for (int i = 0; i < total; i++) {
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(tracksList.get(i));
                if (info != null)
                    subAlbumList.add(info);
            }
            String searchUrl = TidalUrls.userFavoriteTracksUrl(userInfo == null ? "" : userInfo.userId);
            String queueName = SkinHelper.lookupString("tidal_My_Music");

            SourceItemBase mSourceItem = new SourceItemBase();
            mSourceItem.Name = queueName;
            mSourceItem.Source = "Tidal";
            mSourceItem.SearchUrl = searchUrl;
            mSourceItem.isRadio = false;

            // In alarm mode nothing plays here: the clicked title is prefixed to the queue name
            // and the choice goes to the alarm selector.
            if (bAlarmMode) {
                mSourceItem.Name = tracksList.get(clickIndex).title + " - " + queueName;
                showAlarmMusicSelect(mSourceItem, subAlbumList, clickIndex);
            } else {
                // Outside alarm mode, the device queue is replaced and playback starts at the
                // clicked index.
                PlayQueueHelper.replaceQueueFromIndex(mSourceItem, subAlbumList, clickIndex);
                withWaiting3sShowing();
            }

        }
    }

    /**
     * If the device is already playing one of these tracks, its status cycles: STOPPED or
     * PAUSED_PLAYBACK leads to play, PLAYING leads to pause. Otherwise, and always in alarm mode,
     * playback starts from the first track. Nothing happens without a selected device.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            if (bAlarmMode) {
                playTrack(0);
            } else {
                DeviceInfoExt extInfo = deviceItem.devInfoExt;

                String status = extInfo.getDlnaPlayStatus();
                boolean isCurrentTrackPlaying = isCurrentTrackPlaying();
                if (isCurrentTrackPlaying) {
                    if (status.equals("STOPPED")) {
                        WAApplication.instance.getPlayer().play();

                        status = "PLAYING";
                    } else if (status.equals("PLAYING")) {
                        WAApplication.instance.getPlayer().pause();

                        status = "PAUSED_PLAYBACK";
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        WAApplication.instance.getPlayer().play();

                        status = "PLAYING";
                    }

                    // The new status is written locally to the device info and the button is
                    // redrawn from it, without waiting for a device report.
                    extInfo.setDlnaPlayStatusByLocal(status);
                    updatePlayButton(status);
                } else {
                    playTrack(0);
                }
            }
        }
    }

    /**
     * Returns true when the device's current track matches a cached track on title, album and
     * artist together, compared exactly. The loop reads each item as AlbumInfo, which the cached
     * tracks extend.
     */
    private boolean isCurrentTrackPlaying() {
        boolean result = false;
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {
            DeviceInfoExt extInfo = deviceItem.devInfoExt;
            List<TiDalTracksBaseItem> tempList = tracksList;
            if (tempList != null) {
                for (int i = 0; i < tempList.size(); i++) {
                    AlbumInfo item = tempList.get(i);
                    if (extInfo.albumInfo.title.equals(item.title) &&
                            extInfo.albumInfo.album.equals(item.album) &&
                            extInfo.albumInfo.artist.equals(item.artist)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * PLAYING shows the play icon, while STOPPED and PAUSED_PLAYBACK show the pause icon; any
     * other status leaves the button unchanged. The button is not touched in alarm mode.
     */
    private void updatePlayButton(final String status) {
        if (!bAlarmMode)
            handler50.post(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("STOPPED")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    } else if (status.equals("PLAYING")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                }
            });
    }

    /**
     * Reached from updateAdapterData on the tracks tab. It syncs the play button with the device,
     * showing STOPPED when another source is playing, then refreshes the list adapter. It reads
     * tracksList.size(), so tracksList must be set.
     */
    public void setupRefreshModes() {
        if (tracksList.size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem == null)
                return;

            DeviceInfoExt extInfo = deviceItem.devInfoExt;
            if (isCurrentTrackPlaying())
                updatePlayButton(extInfo.getDlnaPlayStatus());
            else
                updatePlayButton("STOPPED");
        }

        TidalItemAdapter adapter = getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows loading with a 20-second fallback hide, then posts the favourites fetch so it runs
     * after the current message. The type given here is passed on again in favoritesCallback's
     * chained user-playlist fetch. The 0 and 999 arguments are fixed.
     */
    private void requestPlaylists(final String type) {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        handler50.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);

        showEmptyView(false);

        handler50.post(new Runnable() {
            @Override
            public void run() {
                TidalRequests.fetchFavorites(userInfo == null ? "" : userInfo.userId,
                        type, userInfo.sessionId, "320x214",
                        0, 999,
                        favoritesCallback);
            }
        });
    }

    /**
     * Always asks for the whole favourites list of the given type with the fixed 0 and 9999
     * arguments, so load-more reloads every track rather than a next page. Results go to
     * playlistsCallback, and loadingMore is cleared once the request is issued.
     */
    private void requestTabData(String type, String imageSize) {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        handler50.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        showEmptyView(false);

        if (loadingMore && tracksList != null) {
            int end = tracksList.size() + 20;
        }

        TidalRequests.fetchFavoriteItems(userInfo == null ? "" : userInfo.userId,
                type, userInfo.sessionId, imageSize,
                0, 9999,
                playlistsCallback);
        loadingMore = false;
    }

    /**
     * The header is sized from WAApplication.instance.errorCount, with a height of two fifths of
     * it using integer division; for example 1000 gives 1000 by 400. The button fields are
     * assigned here so tabClickListener can match them.
     */
    private View createAlbumHeader() {
        View albumHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_album_header_001, null);
        albumHeader.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.errorCount,
                WAApplication.instance.errorCount * 2 / 5));
        headerImage = (ImageView) albumHeader.findViewById(R.id.vcontent_header_img);

        heartButton = (Button) albumHeader.findViewById(R.id.vheart);
        presetButton = (Button) albumHeader.findViewById(R.id.vpreset);
        playButton = (Button) albumHeader.findViewById(R.id.vplay);

        // INVISIBLE rather than GONE keeps the preset button's space, so the other header controls
        // do not move in alarm mode or when presets are disabled.
        if (bAlarmMode || AppConfig.presetDisabled) {
            if (null != presetButton)
                presetButton.setVisibility(View.INVISIBLE);
        }

        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        heartButton.setVisibility(View.GONE);

        heartButton.setOnClickListener(tabClickListener);
        playButton.setOnClickListener(tabClickListener);
        presetButton.setOnClickListener(tabClickListener);

        return albumHeader;
    }

    /**
     * Writes into headerImage, which exists only after the tracks header has been created. A
     * loaded bitmap goes to AlbumImageBinder, and a failure shows the default Tidal drawable.
     */
    private void loadHeaderImage(String url) {
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();

        BitmapLoadingListener listener = new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bmp) {
                AlbumImageBinder.setBanner(headerImage, bmp);
            }

            @Override
            public void onError() {
                AlbumImageFallback.showDefault(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }
        };

        GlideMgtUtil.loadBitmap(getContext(), url, config, listener);
    }

    /**
     * Finds the list adapter in the current content area. If there is none, for example when a
     * grid is shown, nothing happens. The data swap runs in a further post on handler50.
     */
    private void updateAdapterData(final int type, final List<TiDalTracksBaseItem> sourceList) {
        final TidalItemAdapter adapter = getListAdapter();
        if (adapter != null)
            if (handler50 != null)
                handler50.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        adapter.setData(type, sourceList);
                        adapter.notifyDataSetChanged();

                        if (currentTab == 3)
                            setupRefreshModes();
                    }
                });
    }

    /**
     * Scans every child of the container for a content_view ListView; if several match, the last
     * one wins.
     */
    private TidalItemAdapter getListAdapter() {
        TidalItemAdapter adapter = null;
        if (contentContainer != null) {
            int total = contentContainer.getChildCount();
            for (int i = 0; i < total; i++) {
                View v = contentContainer.getChildAt(i);
                ListView list = (ListView) v.findViewById(R.id.content_view);
                adapter = list == null ? adapter : getListAdapterOf(list);
            }
        }

        return adapter;
    }

    /**
     * The grid counterpart of updateAdapterData; it skips setupRefreshModes because the grid tabs
     * have no header controls.
     */
    public void updateGridData(final int type, final List<TiDalTracksBaseItem> sourceList) {
        final TidalItemAdapter adapter = getGridAdapter();
        if (adapter != null)
            if (handler50 != null)
                handler50.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        adapter.setData(type, sourceList);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Each lookup also sets the grid's horizontal and vertical spacing to zero.
     */
    private TidalItemAdapter getGridAdapter() {
        TidalItemAdapter adapter = null;
        if (contentContainer != null) {
            int total = contentContainer.getChildCount();
            for (int i = 0; i < total; i++) {
                View v = contentContainer.getChildAt(i);

                PullableGridView grid = (PullableGridView) v.findViewById(R.id.content_view);
                if (grid != null) {
                    grid.setHorizontalSpacing(0);
                    grid.setVerticalSpacing(0);
                    adapter = getGridAdapterOf(grid);
                }
            }
        }

        return adapter;
    }

    /**
     * When a ListView has header views, as the tracks tab does, getAdapter returns a
     * HeaderViewListAdapter, so the wrapped TidalItemAdapter is taken from it.
     */
    public TidalItemAdapter getListAdapterOf(ListView list) {
        TidalItemAdapter adapter;
        if (list == null)
            return null;

        ListAdapter ada = list.getAdapter();
        if (ada instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter header = (HeaderViewListAdapter) ada;
            adapter = (TidalItemAdapter) header.getWrappedAdapter();
        } else
            adapter = (TidalItemAdapter) ada;

        return adapter;
    }

    public TidalItemAdapter getGridAdapterOf(GridView grid) {
        TidalItemAdapter adapter;
        if (grid == null)
            return null;

        ListAdapter ada = grid.getAdapter();
        if (ada instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter header = (HeaderViewListAdapter) ada;
            adapter = (TidalItemAdapter) header.getWrappedAdapter();
        } else
            adapter = (TidalItemAdapter) ada;

        return adapter;
    }

    /**
     * A fragment-hide menu message re-displays the cached tracks when the tracks tab and its list
     * are present; every other menu type returns. My Music messages empty one tab's cache and
     * request it again, but the result is only applied if that tab is still current. The tracks
     * message changes nothing.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (currentTab == 3) {
                    if (getListAdapter() != null) {
                        if (tracksList != null && tracksList.size() > 0)
                            displayItems(tracksList);
                    }
                }
            } else {
                return;
            }
        } else if (data instanceof MessageItem) {
            MessageItem info = (MessageItem) data;
            if (info.getType() == MessageType.Type_My_Music_Playlists) {
                // The lists are cleared in place rather than set to null, so size checks in the
                // callbacks treat them as empty.
                if (favoritePlaylists != null)
                    favoritePlaylists.clear();

                if (userPlaylists != null)
                    userPlaylists.clear();

                requestPlaylists("playlists");
            } else if (info.getType() == MessageType.Type_My_Music_Artist) {
                if (artistsList != null)
                    artistsList.clear();
                requestTabData("artists", "320x214");
            } else if (info.getType() == MessageType.Type_My_Music_Album) {
                if (albumsList != null)
                    albumsList.clear();

                requestTabData("albums", "160x160");
            } else if (info.getType() == MessageType.Type_My_Music_Tracks) {

            }
        }
    }
}
