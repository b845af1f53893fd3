/*
 * Shows the phone's local music in a fragment with four tabs: songs, artists, albums and folders.
 * On activity creation it builds paging descriptors and loads songs; each later tab switch loads
 * that tab's list once on a worker thread, or re-shows the cached list. Loaded lists are sorted
 * with a static pinyin cache and given sidebar sort letters. The results are then posted through
 * the handler into the one AlbumListAdapter that all tabs share. A second thread fills album-art
 * URIs and notifies the adapter only if the user is still on that tab. The order onCreateView
 * (initView, bindSlots, initUtils) then onActivityCreated matters, because the adapter only exists
 * after the latter.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.localmusic.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cache.PinyinCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinUtil;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.dlg.LoadingDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtUtils;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.phonemusic.FragLocalMusicFolderDetail;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortLetterComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import config.AppConfig;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.LocalMusicScanner;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragNormalLocalPhoneMusicMain extends FragTabLocBase {
    /**
     * Tab indices; they are also passed to the adapter as its tab type and drive the switch in
     * assignSortLetters.
     */
    private static final int TAB_SONG = 0;
    private static final int TAB_ARTIST = 1;
    private static final int TAB_ALBUM = 2;
    private static final int TAB_FOLDER = 3;

    /**
     * Static, so all instances share it: set on each tab switch and item-menu action, and reset to
     * the song tab by initUtils and onStop.
     */
    public static int lastTab = 0;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    protected Handler handler = new Handler();
    private Resources resources = null;
    private RadioGroup radioGroup = null;
    private RadioButton songRadio = null;
    private RadioButton artistRadio = null;
    private RadioButton albumRadio = null;
    private RadioButton folderRadio = null;
    public int tabIndex = 0;
    /**
     * Tab the user is on now; posted UI work and art-refresh threads read it when they run, not
     * when they were started.
     */
    private int currentTab = 0;
    /**
     * Paging descriptors; each one's page counter advances only after a load that returned items.
     */
    private MusicSplitPageItem songPage, artistPage, albumPage;
    private List<AlbumInfo> songItems = null;
    private List<AlbumInfo> artistItems = null;
    private List<AlbumInfo> albumItems = null;
    private List<AlbumInfo> folderItems = null;
    /**
     * Every song ever returned by a folder load, unique by filePath; it survives reloads and feeds
     * both duplicate filtering and collectFileIds.
     */
    private List<AlbumInfo> allSongs = new ArrayList<AlbumInfo>();
    /**
     * Recreated on every startLoadFolders; its currPage advances after a non-empty folder load.
     */
    LocalPhoneMusicMainItem folderPage = null;

    /**
     * Updated by scrollListener; lastVisibleItem is one past the last shown row, e.g. first 10
     * with 8 visible gives 18.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change of scroll state, including the first touch, marks the adapter as
            // user-scrolled.
            getListAdapter().userScrolled = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
            firstVisibleItem = firstVisible;
            lastVisibleItem = firstVisible + visibleCount;
        }
    };

    /**
     * Only read in initView, so it must be called before the view is created to affect the folder
     * tab.
     */
    public void setFolderTabEnabled(boolean enabled) {
        showFolderTab = enabled;
    }

    private boolean showFolderTab = false;

    @Override
    public void onStop() {
        // Leaving the screen forgets the last tab, so the next visit starts from songs.
        lastTab = 0;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        characterParser = CharacterParser.getInstance();
        sortLetterComparator = new SortLetterComparator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling cview here makes the next onCreateView inflate a fresh layout instead of reusing
        // the old one.
        vptrView = null;
        vptrList = null;
        cview = null;
        resources = null;
        backButton = null;
        moreButton = null;
        titleView = null;
        emptyTextView = null;
        vptrBox = null;
        dlgSongOptions = null;
        vptrBox = null;
        vptrList = null;
        vptrGrid = null;
        vptrView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls; when reused it must first leave its
        // old parent, because an Android view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_folder_detail, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup vg = (ViewGroup) cview.getParent();
                vg.removeView(cview);
            }
        }
        // initView must run first: bindSlots and initUtils use the views it looks up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is attached here rather than in onCreateView, so the first song load starts
        // only once the list can supply an adapter to the loaders.
        super.onActivityCreated(savedInstanceState);
        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        ((PullableListViewWithControl) vptrList).setCanPullUp(false);
        vptrList.setAdapter(createAdapter());

        // Artist and album pages use 50 as the second argument, while the song page uses the
        // counted audio files; the last arguments 2, 0 and 1 match the classify values cachePinyin
        // uses for title, artist and album.
        int maxSongCount = LocalMusicScanner.countAudioFiles();
        songPage = new MusicSplitPageItem(true, maxSongCount, 1, 2);
        artistPage = new MusicSplitPageItem(true, 50, 1, 0);
        albumPage = new MusicSplitPageItem(true, 50, 1, 1);
        // The radio group's listener does not fire here, so the first tab's load is started
        // directly.
        currentTab = FragNormalLocalPhoneMusicMain.TAB_SONG;
        startLoadSongs();
    }

    Drawable tabBackground = null;

    @Override
    public void initView() {
        // Resources come from the application instance, so they stay usable without an attached
        // activity.
        resources = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        listLayout = cview.findViewById(R.id.vlistview_layout);

        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        groupBox = cview.findViewById(R.id.vgroupbox);

        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        songRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        artistRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        albumRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        folderRadio = (RadioButton) cview.findViewById(R.id.radio_four);
        songRadio.setText(SkinHelper.lookupString("search_Song"));
        artistRadio.setText(SkinHelper.lookupString("search_Artist"));
        albumRadio.setText(SkinHelper.lookupString("search_Album"));
        folderRadio.setText(SkinHelper.lookupString("search_Folder"));
        // Folder tab visibility is fixed at view creation from showFolderTab.
        if (showFolderTab) {
            folderRadio.setVisibility(View.VISIBLE);
        } else {
            folderRadio.setVisibility(View.GONE);
        }
        initPTRBox(cview);
        titleView.setText(SkinHelper.lookupString("content_Phone").toUpperCase());

        // The empty message starts blank and hidden; each loader toggles it after its results
        // arrive.
        setEmptyText(cview, "");
        showEmptyView(false);

        sidebarLayout = cview.findViewById(R.id.rl_sidebar);
        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        dialogText = (TextView) cview.findViewById(R.id.dialog);
        // The sidebar starts visible because songs is the first tab; switchTab hides it with
        // INVISIBLE on the other tabs, so the layout keeps its space.
        sidebarLayout.setVisibility(View.VISIBLE);
        sideBar.setSideTextColor(resources.getColor(R.color.white));
        sideBar.setTextView(dialogText);
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBack(getActivity());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppConfig.useNewLocalSearch picks which search fragment opens; either way this
                // fragment is hidden, not removed, so its loaded lists and scroll state survive.
                if (AppConfig.useNewLocalSearch) {
                    FragNewNormalLocalPhoneMusicMainSearch frag = new FragNewNormalLocalPhoneMusicMainSearch();
                    frag.setSearchShown(true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);

                } else {
                    FragNormalLocalPhoneMusicMainSearch frag = new FragNormalLocalPhoneMusicMainSearch();
                    frag.setFromPager(false);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
                }
            }
        });

        if (vptrBox != null) {
            // Both callbacks just end the gesture at once; no data is reloaded.
            vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    pullToRefreshLayout.refreshCompleted();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    // 不加载更多
                    pullToRefreshLayout.loadmoreCompleted();
                }
            });
        }
        // Every checked change, including re-checks made by code, goes through switchTab.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchTab(checkedId);
            }
        });
    }

    @Override
    public void initUtils() {
        // Resets the last tab to songs before colouring, which also highlights the song tab.
        lastTab = FragNormalLocalPhoneMusicMain.TAB_SONG;
        applyThemeColors();
    }

    private void applyThemeColors() {
        // Each radio gets a checked-state colour list, so the checked tab's text shows the
        // highlight colour without manual updates.
        songRadio.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextColor, config.ThemeColors.tabTextHighlightColor));
        artistRadio.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextColor, config.ThemeColors.tabTextHighlightColor));
        albumRadio.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextColor, config.ThemeColors.tabTextHighlightColor));
        folderRadio.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.tabTextColor, config.ThemeColors.tabTextHighlightColor));

        // groupBox and listLayout are null-checked because their ids may be missing from the
        // layout.
        if (groupBox != null) {
            groupBox.setBackgroundColor(config.ThemeColors.contentBackgroundColor);
        }

        if (listLayout != null) {
            listLayout.setBackgroundColor(config.ThemeColors.contentBackgroundColor);
        }

        highlightTab(TAB_SONG);

        sideBar.setSideTextColor(config.ThemeColors.sideBarTextColor);
    }

    private void highlightTab(int index) {
        // The tinted background is built once and cached; mutate comes before tint so the tint
        // does not reach other users of the same drawable resource.
        if (tabBackground == null) {
            Resources res = WAApplication.instance.getResources();
            tabBackground = res.getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinHelper.mutateDrawable(tabBackground);
            tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, config.ThemeColors.tintColor);
        }

        // All four tabs are cleared first, so only one holds the shared drawable at a time; an
        // index outside 0..3 leaves none highlighted.
        songRadio.setBackground(null);
        artistRadio.setBackground(null);
        albumRadio.setBackground(null);
        folderRadio.setBackground(null);
        if (tabBackground != null) {
            if (index == TAB_SONG) {
                songRadio.setBackground(tabBackground);
            } else if (TAB_ARTIST == index) {
                artistRadio.setBackground(tabBackground);
            } else if (TAB_ALBUM == index) {
                albumRadio.setBackground(tabBackground);
            } else if (TAB_FOLDER == index) {
                folderRadio.setBackground(tabBackground);
            }
        }
    }

    /**
     * Matches the checked id against each radio. A tab whose cached list is null or empty is
     * loaded again; otherwise its cached list is shown. An id matching no radio changes nothing
     * but the highlight.
     */
    private void switchTab(int checkedId) {
        if (checkedId == songRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = FragNormalLocalPhoneMusicMain.TAB_SONG;
            lastTab = FragNormalLocalPhoneMusicMain.TAB_SONG;
            if (songItems == null || songItems.size() <= 0) {
                startLoadSongs();
            } else {
                showTabList(currentTab, songItems);
            }
        } else if (checkedId == artistRadio.getId()) {
            // 不允许侧边栏滑动搜索
            sideBar.setVisibility(View.INVISIBLE);
            currentTab = FragNormalLocalPhoneMusicMain.TAB_ARTIST;
            lastTab = FragNormalLocalPhoneMusicMain.TAB_ARTIST;
            if (artistItems == null || artistItems.size() <= 0) {
                startLoadArtists();
            } else {
                showTabList(currentTab, artistItems);
            }
        } else if (checkedId == albumRadio.getId()) {
            // 不允许侧边栏滑动搜索
            sideBar.setVisibility(View.INVISIBLE);
            currentTab = FragNormalLocalPhoneMusicMain.TAB_ALBUM;
            lastTab = FragNormalLocalPhoneMusicMain.TAB_ALBUM;
            if (albumItems == null || albumItems.size() <= 0) {
                startLoadAlbums();
            } else {
                showTabList(currentTab, albumItems);
            }
        } else if (checkedId == folderRadio.getId()) {
            // 不允许侧边栏滑动搜索
            sideBar.setVisibility(View.INVISIBLE);
            currentTab = FragNormalLocalPhoneMusicMain.TAB_FOLDER;
            lastTab = FragNormalLocalPhoneMusicMain.TAB_FOLDER;
            if (folderItems == null || folderItems.size() <= 0) {
                startLoadFolders();
            } else {
                showTabList(currentTab, folderItems);
            }
        }

        // lastTab was just set to the chosen tab, so this moves the background to it.
        highlightTab(lastTab);
    }

    private void startLoadArtists() {
        // The wait dialog is shown on the calling (UI) thread before the worker starts; the
        // worker's posted runnable hides it.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadArtists();
            }
        }).start();
    }

    /**
     * Runs on a worker thread. It appends the next artist page to the cached list, reusing that
     * same list object when it is non-empty. It then sorts the whole list by artist pinyin,
     * publishes it on the handler thread, and starts a second thread for album art.
     */
    private void loadArtists() {
        final AlbumListAdapter adapter = getListAdapter();
        // With no adapter yet there is nothing to fill, and the pending dialog stays up.
        if (adapter == null) {
            return;
        }

        Collection<AlbumInfo> loadedItems = LocalMusicScanner.loadSplitPageItems(artistPage);
        List<AlbumInfo> items = new ArrayList<AlbumInfo>();
        if (artistItems != null && artistItems.size() > 0) {
            items = artistItems;
        }

        if (loadedItems != null) {
            items.addAll(loadedItems);
            // Pinyin is cached before sorting so the comparator can use cached keys instead of
            // converting on every comparison.
            cachePinyin(artistPage, loadedItems);
        }

        Comparator<AlbumInfo> comparator = getArtistComparator();
        if (comparator != null) {
            Collections.sort(items, comparator);
        }

        this.artistItems = items;

        // An empty page leaves the counter alone, so the next load asks for the same page again.
        if (loadedItems != null && loadedItems.size() > 0)
            artistPage.page++;

        adapter.setLoadingMore(false);

        // The handler was created with the fragment, on its thread's looper, so this runnable does
        // the view work there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);

                List<AlbumInfo> result = artistItems;
                adapter.setTabType(currentTab);
                // assignSortLetters returns a new list holding the same items with their sidebar
                // letters set for the current tab.
                adapter.setAlbumList(assignSortLetters(result));
                adapter.notifyDataSetChanged();
                adapter.setLoadingMore(false);
                if (vptrBox != null) {
                    vptrBox.loadmoreCompleted();
                }

                if (result != null && result.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });

        // Art URIs are computed after the list is shown; the refresh is posted only if the artist
        // tab is still current, since the next showTabList redraws anyway.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < artistItems.size(); i++) {
                    artistItems.get(i).albumArtURI = AlbumArtUtils.getAlbumArtUrl(artistItems.get(i));
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TAB_ARTIST == currentTab) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    private void startLoadFolders() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh page descriptor restarts paging, but allSongs is kept. Songs already
                // seen are therefore dropped by filterNewFolders and not counted twice.
                folderPage = new LocalPhoneMusicMainItem(true, 0, 1);
                loadFolders();
            }
        }).start();
    }

    private void loadFolders() {
        // Runs on the worker thread; the wait dialog is dismissed from here before merging.
        Collection<AlbumInfo> loadedItems = LocalMusicScanner.loadLocalPhoneMusic(folderPage);
        WAApplication.instance.showLoading(getActivity(), false, null);
        applyLoadedFolders(loadedItems);
    }

    private void applyLoadedFolders(final Collection<AlbumInfo> loadedItems) {
        // Merges the new songs into the folder list, then posts the adapter update.
        List<AlbumInfo> result = mergeFolders(loadedItems);
        if (result == null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (folderItems != null && folderItems.size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }

                        AlbumListAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            adapter.setTabType(currentTab);
                            adapter.setAlbumList(null);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else {
            // The merged list becomes the folder cache, and the page advances only when this load
            // returned songs.
            folderItems = result;
            if (loadedItems.size() > 0)
                folderPage.currPage++;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlbumListAdapter adapter = getListAdapter();
                        if (adapter != null) {
                            // Ends any pending load-more state before handing the folder list to
                            // the shared adapter.
                            if (vptrBox != null) {
                                vptrBox.loadmoreCompleted();
                            }
                            adapter.setLoadingMore(false);
                            adapter.setTabType(currentTab);
                            adapter.setAlbumList(folderItems);
                            adapter.notifyDataSetChanged();

                            if (folderItems != null && folderItems.size() > 0) {
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the loaded songs whose filePath is not yet in allSongs and appends them to allSongs;
     * null input returns null. E.g. with allSongs holding /a/x.mp3 and a load of /a/x.mp3 and
     * /a/y.mp3, it returns [y] and allSongs grows to two. Duplicates within one batch both pass,
     * since allSongs is only extended after the loop. Every item must be a LocalMusicAlbumInfo or
     * the casts throw.
     */
    private List<AlbumInfo> filterNewFolders(final Collection<AlbumInfo> loadedItems) {
        List<AlbumInfo> loadedFolders = null;
        if (loadedItems == null) {
            loadedFolders = null;
        } else {
            List<AlbumInfo> candidates = new ArrayList<AlbumInfo>(loadedItems);
            loadedFolders = new ArrayList<AlbumInfo>();
            for (int i = 0; i < candidates.size(); i++) {
                AlbumInfo candidate = candidates.get(i);
                boolean folderExisted = false;
                int sz = allSongs.size();
                for (int j = 0; j < sz; j++) {
                    AlbumInfo itm = allSongs.get(j);
                    if (itm != null) {
                        if (((LocalMusicAlbumInfo) candidate).filePath.equals(((LocalMusicAlbumInfo) itm).filePath)) {
                            folderExisted = true;
                            break;
                        }
                    }
                }

                if (!folderExisted)
                    loadedFolders.add(candidate);
            }

            if (loadedFolders != null) {
                allSongs.addAll(loadedFolders);
            }
        }
        return loadedFolders;
    }

    // Groups new songs by directory: counts songs per directory and numbers folders whose names clash.
    private List<AlbumInfo> mergeFolders(final Collection<AlbumInfo> loadedItems) {
        // Items are mutated in place: a matching folder's songNum grows, and a new folder is the
        // song object itself with its folderName changed, which is also the object held in
        // allSongs.
        List<AlbumInfo> loadedFolders = filterNewFolders(loadedItems);

        List<AlbumInfo> items = new ArrayList<AlbumInfo>();
        // A non-empty cache is extended in place; otherwise a new list is built, so this method
        // never returns null.
        if (folderItems != null && folderItems.size() > 0) {
            items = folderItems;
        }

        if (loadedFolders != null && loadedFolders.size() > 0) {
            for (int i = 0; i < loadedFolders.size(); i++) {
                AlbumInfo itm = loadedFolders.get(i);
                if (itm != null) {
                    String baseFolderName = ((LocalMusicAlbumInfo) itm).folderName;
                    String currentFolderName = baseFolderName;
                    boolean done = false;
                    int index = 0;
                    // Each pass rescans from the start. A same-directory entry adds one to that
                    // folder's count and drops the song. A name clash with another directory
                    // retries with a numbered name. Trace: with folder "A" from /m/A, a song from
                    // /x/A clashes, becomes "A1", finds no match and is added with songNum raised
                    // by one.
                    while (!done) {
                        boolean totaldone = false;
                        boolean isExist = false;
                        boolean fNumPlusOne = true;
                        for (int j = 0; j < items.size(); j++) {
                            AlbumInfo tmp = items.get(j);
                            if (tmp == null) {
                                continue;
                            }

                            // Directory is checked before name for each entry, so a name clash met
                            // before the song's own folder only renames it. The rescan still
                            // reaches that folder and counts the song there.
                            if (((LocalMusicAlbumInfo) itm).firDir.equals(((LocalMusicAlbumInfo) tmp).firDir)) {
                                ((LocalMusicAlbumInfo) tmp).songNum++;
                                fNumPlusOne = false;
                                totaldone = true;
                                break;
                            } else if (currentFolderName.equals(((LocalMusicAlbumInfo) tmp).folderName)) {
                                isExist = true;
                                index++;
                                currentFolderName = ((LocalMusicAlbumInfo) itm).folderName + index;
                                break;
                            }
                        }

                        if (totaldone) {
                            done = true;
                            break;
                        }

                        if (isExist) {
                            done = false;
                            continue;
                        } else {
                            if (fNumPlusOne) {
                                ((LocalMusicAlbumInfo) itm).songNum++;
                            }

                            ((LocalMusicAlbumInfo) itm).folderName = currentFolderName;
                            items.add(itm);
                            done = true;
                            break;
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Same pattern as startLoadArtists: show the dialog on the UI thread, load on a worker.
     */
    private void startLoadAlbums() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAlbums();
            }
        }).start();
    }

    /**
     * Works like loadArtists but for albums: appends the next album page, sorts by album pinyin,
     * publishes, then fills art URIs on another thread.
     */
    private void loadAlbums() {
        final AlbumListAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }

        Collection<AlbumInfo> loadedItems = LocalMusicScanner.loadSplitPageItems(albumPage);
        List<AlbumInfo> items = new ArrayList<AlbumInfo>();
        if (albumItems != null && albumItems.size() > 0) {
            items = albumItems;
        }

        if (loadedItems != null) {
            items.addAll(loadedItems);
            cachePinyin(albumPage, loadedItems);
        }

        Comparator<AlbumInfo> comparator = getAlbumComparator();
        if (comparator != null) {
            Collections.sort(items, comparator);
        }

        this.albumItems = items;

        // Only a non-empty page moves the album page counter forward.
        if (loadedItems != null && loadedItems.size() > 0)
            albumPage.page++;

        adapter.setLoadingMore(false);

        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);

                List<AlbumInfo> result = albumItems;
                adapter.setTabType(currentTab);
                adapter.setAlbumList(assignSortLetters(result));
                adapter.notifyDataSetChanged();
                adapter.setLoadingMore(false);
                if (vptrBox != null) {
                    vptrBox.loadmoreCompleted();
                }

                if (result != null && result.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < albumItems.size(); i++) {
                    albumItems.get(i).albumArtURI = AlbumArtUtils.getAlbumArtUrl(albumItems.get(i));
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the redraw when the user has left the album tab.
                        if (TAB_ALBUM == currentTab) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a source item tagged REMOTE_LOCAL as both name and source, with an empty search URL
     * and not marked as radio. It hands the whole list and the tapped index to PlayQueueHelper.
     * The host activity must be a MusicContentPagersActivity, or the cast at the end throws.
     */
    protected void playAlbums(int index, List<AlbumInfo> items) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        sourceItem.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = false;
        PlayQueueHelper.replaceQueueFromIndex(sourceItem, items, index, new Object[0]);
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);
    }

    /**
     * Shows the options dialog for one row; delete is always off here. Singer and album options
     * are on only when the field is non-null and non-blank and not "<UNKNOWN>" in any case. E.g.
     * "<unknown>" upper-cases to a match, and "  " trims to length 0, so both disable the option.
     */
    public void showAlbumOptions(int position, List<AlbumInfo> items) {
        setAlbumInfos(items, position);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo info = items.get(position);
        if (info.artist == null || info.artist.toUpperCase().equals("<UNKNOWN>") || info.artist.trim().length() == 0) {
            setSingerOption(false);
        } else {
            setSingerOption(true);
        }

        if (info.album == null || info.album.toUpperCase().equals("<UNKNOWN>") || info.album.trim().length() == 0) {
            setAlbumOption(false);
        } else {
            setAlbumOption(true);
        }

        showDlg(vptrList);
    }

    private AlbumListAdapter createAdapter() {
        // The one adapter shared by all tabs; its tab type and list are swapped on each tab
        // change.
        AlbumListAdapter adapter = new AlbumListAdapter(getActivity());
        adapter.setOnItemClickListener(new AlbumListAdapter.AlbumItemClickListener() {
            @Override
            public void onItemClick(int index, List<AlbumInfo> items) {
                showAlbumOptions(index, items);
            }
        });
        adapter.setOnItemMenuListener(new AlbumListAdapter.AlbumItemMenuListener() {
            @Override
            public void onItemMenuClick(int index, List<AlbumInfo> items) {
                // The menu action depends on the tab: songs start playback from that row, artists
                // and albums open a detail fragment, and folders open the folder detail. Each
                // branch records the tab in lastTab.
                if (currentTab == FragNormalLocalPhoneMusicMain.TAB_SONG) {
                    lastTab = FragNormalLocalPhoneMusicMain.TAB_SONG;
                    new LoadingDialog2(getActivity()).show();
                    playAlbums(index, items);
                } else if (currentTab == FragNormalLocalPhoneMusicMain.TAB_ARTIST) {
                    lastTab = FragNormalLocalPhoneMusicMain.TAB_ARTIST;
                    FragNormalLocalMusicArtistDetails frag = new FragNormalLocalMusicArtistDetails();
                    frag.setArtistName(items.get(index).artist);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
                } else if (currentTab == FragNormalLocalPhoneMusicMain.TAB_ALBUM) {
                    lastTab = FragNormalLocalPhoneMusicMain.TAB_ALBUM;
                    FragNormalLocalMusicAlbumDetails frag = new FragNormalLocalMusicAlbumDetails();
                    frag.setKeyword(items.get(index).album);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
                } else if (currentTab == FragNormalLocalPhoneMusicMain.TAB_FOLDER) {
                    lastTab = FragNormalLocalPhoneMusicMain.TAB_FOLDER;
                    AlbumInfo info = items.get(index);
                    FragLocalMusicFolderDetail frag = new FragLocalMusicFolderDetail();
                    // The folder detail receives the file ids of every known song whose firDir
                    // equals this folder's.
                    frag.setAlbumAndKeys(info, collectFileIds(((LocalMusicAlbumInfo) info).firDir));
                    // Only this branch checks for a detached activity before navigating.
                    if (getActivity() != null) {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                        FragmentNavigator.hideFragment(getActivity(), FragNormalLocalPhoneMusicMain.this);
                    }
                }
            }
        });
        return adapter;
    }

    /**
     * Collects ids as strings from allSongs by exact firDir match. E.g. two songs in /m/A with
     * fileIds 12 and 15 give ["12", "15"]; an empty allSongs gives an empty list.
     */
    private List<String> collectFileIds(String firDir) {
        List<String> ids = new ArrayList<String>();

        if (allSongs != null && allSongs.size() > 0) {
            for (int i = 0; i < allSongs.size(); i++) {
                AlbumInfo item = allSongs.get(i);
                LocalMusicAlbumInfo localItem = (LocalMusicAlbumInfo) item;
                if (localItem.firDir.equals(firDir)) {
                    ids.add("" + localItem.fileId);
                }
            }
        }
        return ids;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers exist, so that
     * wrapper is unwrapped. Null is returned only when the list view is gone; a different adapter
     * type would make the cast throw.
     */
    private AlbumListAdapter getListAdapter() {
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                AlbumListAdapter adapter = (AlbumListAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
                return adapter;
            } else {
                AlbumListAdapter adapter = (AlbumListAdapter) vptrList.getAdapter();
                return adapter;
            }
        }

        return null;
    }

    /**
     * Re-shows a cached tab list on the handler thread. It hides the wait dialog and toggles the
     * empty text directly rather than through showEmptyView. It then rebinds the sidebar to this
     * adapter and sets sort letters for the current tab.
     */
    private void showTabList(final int tab, final List<AlbumInfo> result) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    final AlbumListAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        if (result != null && result.size() > 0) {
                            emptyTextView.setVisibility(View.GONE);
                        } else {
                            emptyTextView.setVisibility(View.VISIBLE);
                        }

                        adapter.setTabType(tab);
                        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                            @Override
                            public void onTouchingLetterChanged(String s) {
                                if (!StringUtils.isBlank(s)) {
                                    // The first character of the touched letter picks the section;
                                    // -1 means no row has that letter, so the list stays put.
                                    int position = adapter.getPositionForSection(s.charAt(0));
                                    if (position != -1) {
                                        // setSelection jumps at once; the smooth scroll that
                                        // follows settles on the same row.
                                        vptrList.setSelection(position);
                                        vptrList.smoothScrollToPosition(position);
                                    }
                                }
                            }
                        });

                        List<AlbumInfo> showItems = assignSortLetters(result);
                        adapter.setAlbumList(showItems);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Comparators for titles, albums and artists share one rule. If either field has no cached
     * pinyin, the raw strings go to PinyinComparator; otherwise the cached pinyin keys are
     * compared ignoring case. E.g. cached keys "abc" and "ABD" compare as negative.
     */
    protected Comparator<AlbumInfo> getTitleComparator() {
        Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareTitles(lhs, rhs);
            }

            public int compareTitles(AlbumInfo first, AlbumInfo second) {
                String s = pinyinCache.get(first.title);
                String t = pinyinCache.get(second.title);
                if (s == null || t == null) {
                    return PinyinComparator.comparePinyin(first.title, second.title);
                }
                if (s == null && t != null) {
                    return -1;
                } else if (s != null && t == null) {
                    return 1;
                }

                return s.compareToIgnoreCase(t);
            }
        };

        return cmp;
    }

    protected Comparator<AlbumInfo> getAlbumComparator() {
        Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareAlbums(lhs, rhs);
            }

            public int compareAlbums(AlbumInfo first, AlbumInfo second) {
                String s = pinyinCache.get(first.album);
                String t = pinyinCache.get(second.album);
                if (s == null || t == null) {
                    return PinyinComparator.comparePinyin(first.album, second.album);
                }
                if (s == null && t != null) {
                    return -1;
                } else if (s != null && t == null) {
                    return 1;
                }

                return s.compareToIgnoreCase(t);
            }
        };
        return cmp;
    }

    protected Comparator<AlbumInfo> getArtistComparator() {
        Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                return compareArtists(lhs, rhs);
            }

            public int compareArtists(AlbumInfo first, AlbumInfo second) {
                String s = pinyinCache.get(first.artist);
                String t = pinyinCache.get(second.artist);
                if (s == null || t == null) {
                    return PinyinComparator.comparePinyin(first.artist, second.artist);
                }
                if (s == null && t != null) {
                    return -1;
                } else if (s != null && t == null) {
                    return 1;
                }

                return s.compareToIgnoreCase(t);
            }
        };
        return cmp;
    }

    /**
     * Shared by all instances and threads: worker threads fill it in cachePinyin while sorts read
     * it, hence the synchronized wrapper. Keys are the raw field text.
     */
    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * The classify value picks the field: 2 title, 0 artist, 1 album; any other value caches
     * nothing. Text already cached here is skipped. Otherwise the application-wide PinyinCache is
     * tried first. Only on a miss is the conversion run, with an empty separator, and stored in
     * both caches.
     */
    private void cachePinyin(MusicSplitPageItem pageItem, Collection<AlbumInfo> loadedItems) {
        for (AlbumInfo itm : loadedItems) {
            if (pageItem != null && itm != null) {
                String toPin = null;
                int classify = pageItem.classify;
                if (classify == 2) {
                    toPin = itm.title;
                } else if (classify == 0) {
                    toPin = itm.artist;
                } else if (classify == 1) {
                    toPin = itm.album;
                }

                if (toPin != null && !pinyinCache.containsKey(toPin)) {
                    String s = PinyinCache.get(toPin);
                    if (s == null) {
                        s = PinyinUtil.toPinyinWithSeparator(toPin, "");
                        if (s != null) {
                            PinyinCache.put(toPin, s);
                        }
                    }

                    if (s != null) {
                        pinyinCache.put(toPin, s);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as the other loaders: dialog on the UI thread, work on a new thread.
     */
    private void startLoadSongs() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSongs();
            }
        }).start();
    }

    /**
     * Runs on a worker thread. Unlike the artist and album loaders, it appends to songItems
     * whenever that list exists, even when empty. It then sorts by title pinyin and posts the list
     * to the adapter, and a second thread fills album art.
     */
    private void loadSongs() {
        final AlbumListAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }

        Collection<AlbumInfo> loadedItems = LocalMusicScanner.loadSplitPageItems(songPage);
        if (loadedItems != null) {
            List<AlbumInfo> items = new ArrayList<AlbumInfo>();
            items.addAll(loadedItems);
            if (songItems == null) {
                songItems = items;
            } else {
                songItems.addAll(items);
            }

            cachePinyin(songPage, loadedItems);
        }

        Comparator<AlbumInfo> comparator = getTitleComparator();
        if (comparator != null) {
            Collections.sort(songItems, comparator);
        }

        // The song page moves forward only when this load returned songs.
        if (loadedItems != null && loadedItems.size() > 0)
            songPage.page++;

        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);

                if (vptrBox != null) {
                    vptrBox.loadmoreCompleted();
                }

                List<AlbumInfo> result = songItems;
                if (result != null && result.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }

                adapter.setTabType(currentTab);
                List<AlbumInfo> useItems = assignSortLetters(result);
                // songItems is replaced by the lettered copy, so refreshAdapter and switchTab
                // later hand the adapter the same list it shows.
                songItems = useItems;
                // The sidebar listener is bound here as well as in showTabList, because the first
                // song load bypasses showTabList.
                sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        if (!StringUtils.isBlank(s)) {
                            int position = adapter.getPositionForSection(s.charAt(0));
                            if (position != -1) {
                                vptrList.setSelection(position);
                                vptrList.smoothScrollToPosition(position);
                            }
                        }
                    }
                });

                adapter.setAlbumList(useItems);
                adapter.setLoadingMore(false);
                adapter.notifyDataSetChanged();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < songItems.size(); i++) {
                    AlbumInfo item = songItems.get(i);
                    // Null entries are skipped here, while the artist and album art loops do not
                    // check for null.
                    if (item != null) {
                        item.albumArtURI = AlbumArtUtils.getAlbumArtUrl(item);
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only redraws if the song tab is still current when this runs.
                        if (currentTab == FragNormalLocalPhoneMusicMain.TAB_SONG) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }).start();
    }

    private CharacterParser characterParser;
    /**
     * Shown on the song tab and set INVISIBLE on the others; its letter listener is rebound to the
     * shared adapter on each song load and each showTabList.
     */
    private SideBar sideBar;
    private TextView dialogText;
    private SortLetterComparator sortLetterComparator;
    private View sidebarLayout;
    private LinearLayout tabHostLayout;
    View headerView;
    View groupBox;
    View listLayout;

    /**
     * Returns a new list holding the same objects, or null for null input. Each item's name is set
     * to its title on every tab. The sort text is the pinyin of the field chosen by currentTab at
     * call time: title, artist, album or folder name. Its first character, upper-cased, becomes
     * the letter if it is A–Z, else "#". E.g. text starting with "b" gives "B", and a leading "7"
     * or blank text gives "#".
     */
    private List<AlbumInfo> assignSortLetters(List<AlbumInfo> results) {
        List<AlbumInfo> useItems = null;
        if (results == null) {
            useItems = null;
        } else {
            useItems = new ArrayList<AlbumInfo>();
            for (int i = 0; i < results.size(); i++) {
                AlbumInfo item = results.get(i);
                item.setName(results.get(i).getTitle());
                String sortString = "";
                switch (currentTab) {
                    case TAB_SONG:
                        sortString = PinyinUtil.toPinyin(results.get(i).getTitle());
                        break;
                    case TAB_ARTIST:
                        sortString = PinyinUtil.toPinyin(results.get(i).getArtist());
                        break;
                    case TAB_ALBUM:
                        sortString = PinyinUtil.toPinyin(results.get(i).getAlbum());
                        break;
                    case TAB_FOLDER:
                        // Folder rows must be LocalMusicAlbumInfo, since folderName exists only
                        // there.
                        LocalMusicAlbumInfo localItem = (LocalMusicAlbumInfo) results.get(i);
                        sortString = PinyinUtil.toPinyin(localItem.folderName);
                        break;

                    default:
                        break;
                }
                String letters = "";
                if (!StringUtils.isBlank(sortString)) {
                    letters = sortString.substring(0, 1).toUpperCase();
                }

                if (letters.matches("[A-Z]")) {
                    item.setSortLatters(letters.toUpperCase());
                } else {
                    item.setSortLatters("#");
                }

                useItems.add(item);
            }
        }
        return useItems;
    }

    /**
     * Runs when a hide message arrives. If the adapter already shows items, the song tab is
     * re-bound to songItems; other tabs keep their list and just hide the empty view. An empty
     * adapter list shows the empty view.
     */
    private void refreshAdapter() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlbumListAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        if (adapter.getAlbumList() != null  && adapter.getAlbumList().size() > 0) {
                            if (currentTab == FragNormalLocalPhoneMusicMain.TAB_SONG) {
                                adapter.setLoadingMore(false);
                                adapter.setAlbumList(songItems);
                                adapter.notifyDataSetChanged();
                            }
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // Hide messages of type TYPE_FRAGMENT_HIDE refresh the list; other menu message types are
        // ignored.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshAdapter();
            }
        } else if (data instanceof SkinInstaller.SkinMessage) {
            // Skin-change messages go to updateThemeWisound, which this class overrides with an
            // empty body.
            updateThemeWisound();
        }
    }
    @Override
    public void updateThemeWisound() {
    }

}
