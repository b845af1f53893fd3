/*
 * Shows the phone's local music in four tabs: songs, artists, albums and folders.
 * onActivityCreated installs an AlbumAdapter, sets up the paging state and loads songs; the radio
 * group then routes tab changes through onTabChecked. onTabChecked either reuses a tab's cached
 * list through updateListView or starts a load. Song, artist and album loads call
 * LocalMusicScanner on the calling thread, cache phonetic keys, sort, and post the adapter update
 * through the handler. Folder loads merge scanned songs into one entry per directory; allAlbums
 * later supplies the file ids for a folder.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.cache.PinyinCache;
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.localmusic.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinUtil;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.service.PlayQueueHelper;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.LocalMusicScanner;
import org.lanvalia.mediaserver.MusicSplitPageItem;

/**
 * Local phone music: songs, artists, albums and folders
 */
public class FragLocalPhoneMusicMain extends FragTabLocBase
{
    /**
     * Set in onCreate; assignSortLetters uses its spelling of each display text to pick the item's
     * index letter.
     */
    private CharacterParser characterParser;

    /**
     * Sortable
     */
    private SideBar sideBar;

    /**
     * Letters
     */
    private TextView dialogText;

    /**
     * Holds the letter side bar and its popup letter; made visible in initView.
     */
    private View sidebarLayout;

    private View headerView;

    /**
     * Header fields
     */
    private Button backButton = null;

    private Button moreButton = null;

    private TextView titleView = null;

    protected TextView emptyTextView = null;

    /**
     * Every adapter and empty-view update is posted through this handler, after the list data has
     * been built.
     */
    protected Handler handler = new Handler();

    private Resources resources = null;

    private RadioGroup radioGroup = null;

    private RadioButton songRadio = null;

    private RadioButton artistRadio = null;

    private RadioButton albumRadio = null;

    private RadioButton folderRadio = null;

    /**
     * Paging state for the songs, artists and albums scans, created in onActivityCreated; a load
     * advances page only when the scan returned at least one item.
     */
    private MusicSplitPageItem songPageItem;

    private MusicSplitPageItem artistPageItem;

    private MusicSplitPageItem albumPageItem;

    /**
     * Static and shared by every instance: maps a title, artist or album text to its pinyin key.
     * cachePhonetics fills it and the three comparators read it; nothing in this class removes
     * entries.
     */
    public static final Map<String, String> phoneticCache = Collections.synchronizedMap(new HashMap<String, String>());

    public int lastTab = 0;

    /**
     * Static copy of the open tab index; reset to 0 in onStop, in initUtils and when a folder is
     * opened.
     */
    public static int selectedTab = 0;

    private LinearLayout tabLayout;

    /**
     * Index of the open tab: 0 songs, 1 artists, 2 albums, 3 folders. Item clicks, the load-more
     * handler and the adapter tab type all read it when they run.
     */
    private int currentTab = 0;

    /**
     * Per-tab result caches: onTabChecked shows a non-empty cached list instead of scanning again.
     */
    private List<AlbumInfo> songList = null;

    private List<AlbumInfo> artistList = null;

    private List<AlbumInfo> albumList = null;

    private List<AlbumInfo> folderList = null;

    /**
     * Every song entry the folder loads have seen, kept unique by filePath; collectFileIds
     * searches it when a folder is opened.
     */
    private List<AlbumInfo> allAlbums = new ArrayList<AlbumInfo>();

    @Override
    public void onStop()
    {
        selectedTab = 0;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        characterParser = CharacterParser.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across view re-creation; a view can have only one parent, so
        // it is detached from the old container before it is returned again. initView, bindSlots
        // and initUtils still run on each call.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_local_music_folder_detail, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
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
        // The adapter must be set before startLoadSongs, because loadSongs does nothing when
        // getAlbumAdapter returns null.
        vptrList.setAdapter(createAdapter());
        songPageItem = new MusicSplitPageItem(true, 50, 1, 2);
        artistPageItem = new MusicSplitPageItem(true, 50, 1, 0);
        albumPageItem = new MusicSplitPageItem(true, 50, 1, 1);
        currentTab = 0;
        startLoadSongs();
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The search button stays invisible unless AppConfig.searchEnabled is set.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        if (AppConfig.searchEnabled)
            moreButton.setVisibility(View.VISIBLE);

        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);

        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        songRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        artistRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        albumRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        folderRadio = (RadioButton) cview.findViewById(R.id.radio_four);

        songRadio.setText(SkinHelper.lookupString("content_Song"));
        artistRadio.setText(SkinHelper.lookupString("content_Artist"));
        albumRadio.setText(SkinHelper.lookupString("content_Album"));
        folderRadio.setText(SkinHelper.lookupString("search_Folder"));

        initPTRBox(cview);

        titleView.setText(SkinHelper.lookupString("content_Phone").toUpperCase());
        setEmptyText(cview, SkinHelper.lookupString("search_NO_Result"));
        showEmptyView(false);

        sidebarLayout = cview.findViewById(R.id.rl_sidebar);
        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        dialogText = (TextView) cview.findViewById(R.id.dialog);
        sidebarLayout.setVisibility(View.VISIBLE);
        sideBar.setTextView(dialogText);
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindSlots()
    {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FragmentNavigator.popBack(getActivity());
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FragNormalLocalPhoneMusicMainSearch fragContent = new FragNormalLocalPhoneMusicMainSearch();
                FragmentNavigator.pushFragment(getActivity(), R.id.vfrag, fragContent, true);
            }
        });

        // Pull-to-refresh ends at once; load-more on every tab only closes the footer and fetches
        // no further page.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
                if (currentTab == 0) {
                    vptrBox.loadmoreCompleted();
                } else if (currentTab == 1) {
                    vptrBox.loadmoreCompleted();
                } else if (currentTab == 2) {
                    vptrBox.loadmoreCompleted();
                } else {
                    vptrBox.loadmoreCompleted();
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId)
            {
                onTabChecked(checkId);
            }
        });

        vptrList.setOnScrollListener(new VisibleItemsScrollListener() {
            @Override
            public void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }

            // Any scroll state change, including a return to idle, marks the adapter as scrolling;
            // the loaders set it back to false after they replace the data.
            @Override
            public void dispatchScrollState(AbsListView view, int scrollState)
            {
                AlbumAdapter adapter = getAlbumAdapter();
                if (adapter != null) {
                    adapter.setScrolling(true);
                }
            }

            // Loads the cover of a row that has settled: a square image the size of
            // R.dimen.width_120, with the adapter's default icon as placeholder and error image,
            // and the source kept in the disk cache.
            @Override
            public void onItemIdle(AbsListView listView, int position)
            {
                final AlbumAdapter adapter = getAlbumAdapter();
                if (adapter != null) {
                    ImageView imgVIcon = FragTabPTRBase.getDestImageView(vptrList, position, R.id.vicon);
                    if (imgVIcon != null) {
                        AlbumInfo albumItem = (AlbumInfo) adapter.getItem(position);
                        int iconSize = WAApplication.instance.getResources().getDimensionPixelSize(
                                R.dimen.width_120);
                        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(iconSize,
                                iconSize);
                        ImageLoadConfig iConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                .setSkipMemoryCache(false).setAsBitmap(true)
                                .setPlaceHolderResId(adapter.getDefaultIconRes())
                                .setErrorResId(adapter.getDefaultIconRes())
                                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                        GlideMgtUtil.loadStringRes(getActivity().getApplicationContext(), imgVIcon,
                                albumItem.albumArtURI, iConfig, null);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils()
    {
        selectedTab = 0;
    }

    /**
     * Check tab
     * 
     * @param checkID
     */
    private void onTabChecked(int checkID)
    {
        if (checkID == songRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 0;
            selectedTab = 0;
            if (songList != null && songList.size() > 0) {
                updateListView(currentTab, songList);
            } else {
                startLoadSongs();
            }
        } else if (checkID == artistRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 1;
            selectedTab = 1;
            if (artistList != null && artistList.size() > 0) {
                updateListView(currentTab, artistList);
            } else {
                startLoadArtists();
            }
        } else if (checkID == albumRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 2;
            selectedTab = 2;
            if (albumList != null && albumList.size() > 0) {
                updateListView(currentTab, albumList);
            } else {
                startLoadAlbums();
            }
        } else if (checkID == folderRadio.getId()) {
            sideBar.setVisibility(View.INVISIBLE);
            currentTab = 3;
            selectedTab = 3;
            if (folderList != null && folderList.size() > 0) {
                updateListView(currentTab, folderList);
            } else {
                startLoadFolders();
            }
        }
    }

    /** Singer Tab **/
    private void startLoadArtists()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
        loadArtists();
    }

    /**
     * Fetches the next artist page, appends it to artistList, re-sorts the whole list, then posts
     * the adapter update.
     */
    private void loadArtists()
    {
        resetLoadingFlags();

        final AlbumAdapter adapter = getAlbumAdapter();
        if (adapter != null) {
            // Runs on the calling thread; the loading dialog is hidden as soon as the scan
            // returns.
            final Collection<AlbumInfo> artists = LocalMusicScanner.loadSplitPageItems(artistPageItem);
            WAApplication.instance.showLoading(getActivity(), false, null);

            List<AlbumInfo> oldArtists = new ArrayList<AlbumInfo>();
            // A non-empty artistList is reused as is, so new items are appended to the same list
            // object.
            if (artistList != null && artistList.size() > 0) {
                oldArtists = artistList;
            }
            if (artists != null) {
                oldArtists.addAll(artists);
                cachePhonetics(artistPageItem, artists);
            }
            // The whole accumulated list is sorted, not only the new page, so earlier pages stay
            // in order with the new one.
            Comparator<AlbumInfo> titleComparator = artistComparator();
            if (titleComparator != null) {
                Collections.sort(oldArtists, titleComparator);
            }
            artistList = oldArtists;
            // The page only advances after a non-empty result, so an empty page is asked for again
            // on the next load.
            if (artists != null && artists.size() > 0) {
                artistPageItem.page++;
            }

            adapter.setScrolling(false);
            // Sort code 2 makes assignSortLetters index artists by the artist field;
            // adapter.setTabType reads currentTab when the Runnable runs, not when it was posted.
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    List<AlbumInfo> list = artistList;

                    adapter.setTabType(currentTab);

                    List<AlbumInfo> oList = assignSortLetters(list, 2);

                    adapter.setAlbumList(oList);

                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();
                    if (oList != null && oList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    }

    /** Album Tab **/
    private void startLoadAlbums()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
        // Fallback that hides the loading dialog after 15 seconds from a Timer thread; loadAlbums
        // normally hides it sooner, right after the scan.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        loadAlbums();
    }

    /**
     * Same flow as loadArtists, but for albums: it appends to albumList, sorts with
     * albumComparator, and assigns sort letters with code 3.
     */
    private void loadAlbums()
    {
        resetLoadingFlags();

        final AlbumAdapter adapter = getAlbumAdapter();
        if (adapter != null) {
            final Collection<AlbumInfo> albums = LocalMusicScanner.loadSplitPageItems(albumPageItem);
            WAApplication.instance.showLoading(getActivity(), false, null);

            List<AlbumInfo> oldAlbums = new ArrayList<AlbumInfo>();
            if (albumList != null && albumList.size() > 0) {
                oldAlbums = albumList;
            }
            if (albums != null) {
                oldAlbums.addAll(albums);
                cachePhonetics(albumPageItem, albums);
            }
            Comparator<AlbumInfo> albumComparator = albumComparator();
            if (albumComparator != null) {
                Collections.sort(oldAlbums, albumComparator);
            }
            albumList = oldAlbums;
            if (albums != null && albums.size() > 0) {
                albumPageItem.page++;
            }

            adapter.setScrolling(false);
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    List<AlbumInfo> list = albumList;
                    adapter.setTabType(currentTab);
                    List<AlbumInfo> oList = assignSortLetters(list, 3);
                    adapter.setAlbumList(oList);
                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();

                    if (oList != null && oList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    }

    /** Folder Tab **/
    private void startLoadFolders()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
        // Each folder load starts from fresh paging state; applyFolders raises its currPage after
        // a non-empty scan.
        folderPageItem = new LocalPhoneMusicMainItem(true, 0, 1);
        loadFolders();
    }

    private void loadFolders()
    {
        resetLoadingFlags();
        // Returns song entries, not folders; applyFolders groups them by directory through
        // mergeFolders.
        final Collection<AlbumInfo> folders = LocalMusicScanner.loadLocalPhoneMusic(folderPageItem);
        WAApplication.instance.showLoading(getActivity(), false, null);
        applyFolders(folders);
    }

    /**
     * Merges the scanned songs into folderList, then posts an adapter update that shows the
     * folders unsorted, with the empty view when there are none.
     */
    private void applyFolders(final Collection<AlbumInfo> albums)
    {
        List<AlbumInfo> list = mergeFolders(albums);
        if (list == null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (folderList != null && folderList.size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }

                        final AlbumAdapter adapter = getAlbumAdapter();
                        if (adapter != null) {
                            adapter.setTabType(currentTab);
                            adapter.setAlbumList(null);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else {
            // The merged list replaces folderList; when folderList was non-empty, it is the same
            // object, updated in place.
            folderList = list;
            if (albums.size() > 0) {
                folderPageItem.currPage++;
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        AlbumAdapter adapter = getAlbumAdapter();
                        if (adapter != null) {
                            vptrBox.loadmoreCompleted();
                            adapter.setScrolling(false);
                            adapter.setTabType(currentTab);
                            adapter.setAlbumList(folderList);
                            adapter.notifyDataSetChanged();
                            if (folderList != null && folderList.size() > 0) {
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
     * Returns the entries of albums whose filePath is not yet in allAlbums, then appends them to
     * allAlbums. Null input gives null, and an empty collection gives an empty list. Within one
     * batch, entries are checked only against allAlbums as it stood before the batch, so two
     * entries with the same path in one scan both pass. Every entry must be a LocalMusicAlbumInfo,
     * or the cast throws.
     */
    private List<AlbumInfo> filterNewAlbums(final Collection<AlbumInfo> albums)
    {
        List<AlbumInfo> newAlbums = null;
        if (albums == null) {
            newAlbums = null;
        } else {
            List<AlbumInfo> list = new ArrayList<AlbumInfo>(albums);
            newAlbums = new ArrayList<AlbumInfo>();
            for (int i = 0; i < list.size(); i++) {
                AlbumInfo album = list.get(i);
                int num = allAlbums.size();
                boolean isExit = false;
                for (int j = 0; j < num; j++) {
                    AlbumInfo nAlbum = allAlbums.get(j);
                    
                    if (nAlbum == null)
                        continue;
                    
                    // Lookup is a linear scan of allAlbums for each new entry, so the cost grows
                    // with batch size times the number of songs seen.
                    if (((LocalMusicAlbumInfo) album).filePath.equals(((LocalMusicAlbumInfo) nAlbum).filePath)) {
                        isExit = true;
                        break;
                    }
                }

                if (!isExit) {
                    newAlbums.add(album);
                }
            }

            if (newAlbums != null) {
                allAlbums.addAll(newAlbums);
            }
        }

        return newAlbums;
    }

    /**
     * Groups new songs into folders by directory: a known directory gets its song count raised,
     * a new directory whose name is taken gets a numeric suffix.
     */
    private List<AlbumInfo> mergeFolders(final Collection<AlbumInfo> albums)
    {
        // Songs already seen are dropped first, so rescanning the same files does not count them
        // twice.
        List<AlbumInfo> newAlbums = filterNewAlbums(albums);
        List<AlbumInfo> folders = new ArrayList<AlbumInfo>();
        // A non-empty folderList is reused, so song counts and new folders change it in place.
        if (folderList != null && folderList.size() > 0) {
            folders = folderList;
        }
        if (newAlbums != null && newAlbums.size() > 0) {
            for (int i = 0; i < newAlbums.size(); i++) {
                AlbumInfo album = newAlbums.get(i);
                boolean album_is_ok = false;
                int suffix = 0;
                if (album == null)
                    continue;

                String name = ((LocalMusicAlbumInfo) album).folderName;
                // Each pass scans folders from the start and stops at the first folder with the
                // same firDir or the same name. A directory match raises that folder's songNum by
                // one and drops the song. A name match on another directory sets the candidate
                // name to folderName plus the next suffix and scans again. No match makes the song
                // itself the folder entry. Example: a song in /a/Music and one in /b/Music, both
                // named "Music", become "Music" and "Music1"; a third directory named "Music"
                // would become "Music2".
                while (!album_is_ok) {
                    boolean is_dir_repeat = false;
                    boolean is_name_repeat = false;
                    boolean hasDir = true;
                    for (int j = 0; j < folders.size(); j++) {
                        AlbumInfo mAlbum = folders.get(j);
                        if (mAlbum == null)
                            continue;

                        if (((LocalMusicAlbumInfo) album).firDir.equals(((LocalMusicAlbumInfo) mAlbum).firDir)) {
                            ((LocalMusicAlbumInfo) mAlbum).songNum++;
                            is_dir_repeat = true;
                            hasDir = false;
                            is_name_repeat = false;
                            break;
                        } else {
                            if (name.equals(((LocalMusicAlbumInfo) mAlbum).folderName)) {
                                suffix++;
                                name = ((LocalMusicAlbumInfo) album).folderName + suffix;
                                is_dir_repeat = false;
                                is_name_repeat = true;
                                hasDir = true;
                                break;
                            }
                        }
                    }

                    if (is_dir_repeat) {
                        album_is_ok = true;
                    } else if (is_name_repeat) {
                        album_is_ok = false;
                    } else {
                        if (hasDir) {
                            ((LocalMusicAlbumInfo) album).songNum++;
                        }
                        ((LocalMusicAlbumInfo) album).folderName = name;
                        folders.add(album);
                        album_is_ok = true;
                    }
                }
            }
        }

        return folders;
    }

    /**
     * Replaces the play queue with the given list, starting at index, using a local source with an
     * empty search URL. The host activity must be a MusicContentPagersActivity, or the cast
     * throws.
     */
    protected void playAlbums(final int index, final List<AlbumInfo> albums)
    {
        SourceItemBase source = new SourceItemBase();
        source.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        source.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        source.SearchUrl = "";
        source.isRadio = false;
        PlayQueueHelper.replaceQueueFromIndex(source, albums, index);
        MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
        activity.showCtMenu(true);
    }

    /**
     * Prepares the item menu: deleting is turned off, and the singer and album options are on only
     * when that field is non-null, non-blank and not "<UNKNOWN>" in any letter case. For example,
     * an artist "<unknown>" uppercases to "<UNKNOWN>" and turns the singer option off.
     */
    public void showAlbumMenu(final int index, final List<AlbumInfo> list)
    {
        setAlbumInfos(list, index);
        setDelOption(false);
        setFavoriteOption();

        AlbumInfo item = list.get(index);
        if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }

        if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }

        showDlg(vptrList);
    }

    /**
     * Item clicks depend on currentTab at click time: a song plays the list from that index, an
     * artist or album opens its detail page, and a folder opens its detail page with the file ids
     * of its songs.
     */
    private AlbumAdapter createAdapter()
    {
        final AlbumAdapter adapter = new AlbumAdapter(getActivity());
        adapter.setOnItemMenuListener(new AlbumAdapter.OnItemMenuListener() {
            @Override
            public void onItemMenu(int index, List<AlbumInfo> list)
            {
                showAlbumMenu(index, list);
            }
        });

        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, List<AlbumInfo> list)
            {
                if (currentTab == 0) {
                    playAlbums(index, list);
                } else if (currentTab == 1) {
                    FragLocalMusicArtistDetails fragArtist = new FragLocalMusicArtistDetails();
                    AlbumInfo info = list.get(index);
                    fragArtist.setArtist(info.artist);
                    FragmentNavigator.pushFragment(getActivity(), R.id.vfrag, fragArtist, true);
                } else if (currentTab == 2) {
                    FragLocalMusicAlbumDetails fragAlbum = new FragLocalMusicAlbumDetails();
                    AlbumInfo info = list.get(index);
                    // The album name is passed through setArtist of the album detail fragment.
                    fragAlbum.setArtist(info.album);
                    FragmentNavigator.pushFragment(getActivity(), R.id.vfrag, fragAlbum, true);
                } else if (currentTab == 3) {
                    selectedTab = 0;
                    AlbumInfo albumDir = list.get(index);
                    FragLocalMusicFolderDetail fragDetail = new FragLocalMusicFolderDetail();
                    // File ids come from allAlbums, so a folder lists only songs that the folder
                    // loads have seen.
                    List<String> mList = collectFileIds(((LocalMusicAlbumInfo) albumDir).firDir);
                    fragDetail.setAlbumAndKeys(albumDir, mList);
                    if (getActivity() != null) {
                        FragmentNavigator.pushFragment(getActivity(), R.id.vfrag, fragDetail, true);
                    }
                }
            }
        });
        return adapter;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added,
     * so the wrapped adapter is taken out first. Null is returned only when the list view is not
     * there yet.
     */
    private AlbumAdapter getAlbumAdapter()
    {
        if (vptrList != null) {
            Adapter adapte = vptrList.getAdapter();
            if (adapte instanceof HeaderViewListAdapter) {
                return (AlbumAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            }
            return (AlbumAdapter) vptrList.getAdapter();
        } else {
            return null;
        }
    }

    /**
     * Shows a cached list on the UI thread. The parameter sets the adapter tab type, while the
     * branch below reads the field; onTabChecked passes the field, so the two agree. Tabs 0, 1 and
     * 2 map to sort codes 1, 2 and 3 and get a letter listener that jumps to the first row of a
     * section; folders are shown without sort letters.
     */
    private void updateListView(final int currentTab, final List<AlbumInfo> list)
    {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    final AlbumAdapter adapter = getAlbumAdapter();
                    if (adapter != null) {
                        if (list != null && list.size() > 0) {
                            emptyTextView.setVisibility(View.GONE);
                        } else {
                            emptyTextView.setVisibility(View.VISIBLE);
                        }
                        adapter.setTabType(currentTab);
                        if (FragLocalPhoneMusicMain.this.currentTab == 0
                                || FragLocalPhoneMusicMain.this.currentTab == 1
                                || FragLocalPhoneMusicMain.this.currentTab == 2) {
                            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                                @Override
                                public void onTouchingLetterChanged(String s)
                                {
                                    if (!StringUtils.isBlank(s)) {
                                        // getPositionForSection returns -1 when no row has that
                                        // letter, and then the list is not moved.
                                        int position = adapter.getPositionForSection(s.charAt(0));
                                        if (position != -1) {
                                            vptrList.setSelection(position);
                                            vptrList.smoothScrollToPosition(position);
                                        }
                                    }
                                }
                            });

                            int numb = 1;
                            if (FragLocalPhoneMusicMain.this.currentTab == 0) {
                                numb = 1;
                            } else if (FragLocalPhoneMusicMain.this.currentTab == 1) {
                                numb = 2;
                            } else if (FragLocalPhoneMusicMain.this.currentTab == 2) {
                                numb = 3;
                            }

                            adapter.setAlbumList(assignSortLetters(list, numb));
                        } else {
                            adapter.setAlbumList(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void resetLoadingFlags()
    {

    }

    /**
     * Returns, as strings, the fileId of every song in allAlbums whose firDir equals albumDir; it
     * returns an empty list when nothing matches.
     */
    private List<String> collectFileIds(String albumDir)
    {
        List<String> list = new ArrayList<String>();

        if (allAlbums != null && allAlbums.size() > 0) {
            for (int i = 0; i < allAlbums.size(); i++) {
                AlbumInfo aInfo = allAlbums.get(i);
                if (((LocalMusicAlbumInfo) aInfo).firDir.equals(albumDir)) {
                    list.add(((LocalMusicAlbumInfo) aInfo).fileId + "");
                }
            }
        }

        return list;
    }

    /**
     * Compares the cached pinyin keys of two titles ignoring case, so "li" sorts before "Zhang".
     * If either key is missing, that pair falls back to PinyinComparator on the raw titles.
     * albumComparator and artistComparator follow the same rule for their fields.
     */
    protected Comparator<AlbumInfo> titleComparator()
    {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs)
            {
                String pinyin1 = phoneticCache.get(lhs.title);
                String pinyin2 = phoneticCache.get(rhs.title);
                if (pinyin1 != null && pinyin2 != null) {
                    return pinyin1.compareToIgnoreCase(pinyin2);
                } else {
                    return PinyinComparator.comparePinyin(lhs.title, rhs.title);
                }
            }
        };
    }

    protected Comparator<AlbumInfo> albumComparator()
    {
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs)
            {
                String pinyin1 = phoneticCache.get(lhs.album);
                String pinyin2 = phoneticCache.get(rhs.album);
                if (pinyin1 != null && pinyin2 != null) {
                    return pinyin1.compareToIgnoreCase(pinyin2);
                } else {
                    return PinyinComparator.comparePinyin(lhs.album, rhs.album);
                }

            }
        };
    }

    protected Comparator<AlbumInfo> artistComparator()
    {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs)
            {
                String pinyin1 = phoneticCache.get(lhs.artist);
                String pinyin2 = phoneticCache.get(rhs.artist);
                if (pinyin1 != null && pinyin2 != null) {
                    return pinyin1.compareToIgnoreCase(pinyin2);
                } else {
                    return PinyinComparator.comparePinyin(lhs.artist, rhs.artist);
                }
            }
        };
    }

    /**
     * Picks the text by classify (2 title, 0 artist, 1 album) and skips texts already in
     * phoneticCache. It checks PinyinCache before converting the text with no separator, and
     * stores the result in both caches. A text whose conversion gives null stays uncached and is
     * tried again on the next load.
     */
    private void cachePhonetics(MusicSplitPageItem pageItem, Collection<AlbumInfo> albumInfos)
    {
        for (AlbumInfo albumInfo : albumInfos) {
            if (pageItem != null && albumInfo != null) {
                String text = null;
                if (pageItem.classify == 2) {
                    text = albumInfo.title;
                } else if (pageItem.classify == 0) {
                    text = albumInfo.artist;
                } else if (pageItem.classify == 1) {
                    text = albumInfo.album;
                }

                if (text != null && !phoneticCache.containsKey(text)) {
                    String pinyin = PinyinCache.get(text);
                    if (pinyin == null) {
                        pinyin = PinyinUtil.toPinyinWithSeparator(text, "");
                        if (pinyin != null) {
                            PinyinCache.put(text, pinyin);
                        }
                    }
                    if (pinyin != null) {
                        phoneticCache.put(text, pinyin);
                    }
                }
            }
        }
    }

    private void startLoadSongs()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
        loadSongs();
    }

    /**
     * Same flow as loadArtists, but for songs: it starts from the list the adapter currently holds
     * rather than from songList, sorts with titleComparator, and assigns sort letters with code 1.
     */
    private void loadSongs()
    {
        resetLoadingFlags();

        final AlbumAdapter adapter = getAlbumAdapter();
        if (adapter != null) {
            final Collection<AlbumInfo> titles = LocalMusicScanner.loadSplitPageItems(songPageItem);
            WAApplication.instance.showLoading(getActivity(), false, null);

            List<AlbumInfo> oldTitles = adapter.getAlbumList();
            List<AlbumInfo> newMList = new ArrayList<AlbumInfo>();
            if (oldTitles != null && oldTitles.size() > 0) {
                newMList = oldTitles;
            }
            if (titles != null) {
                newMList.addAll(titles);
                cachePhonetics(songPageItem, titles);
            }
            Comparator<AlbumInfo> titleComparator = titleComparator();
            if (titleComparator != null) {
                Collections.sort(newMList, titleComparator);
            }
            songList = newMList;
            if (titles != null && titles.size() > 0) {
                songPageItem.page++;
            }

            adapter.setScrolling(false);

            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    List<AlbumInfo> list = songList;

                    adapter.setTabType(currentTab);

                    List<AlbumInfo> oList = assignSortLetters(list, 1);

                    adapter.setAlbumList(oList);

                    adapter.notifyDataSetChanged();
                    adapter.setScrolling(false);
                    vptrBox.loadmoreCompleted();
                    if (oList != null && oList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }

                    // The first song load does not go through updateListView, so the letter
                    // listener is attached here as well.
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                        @Override
                        public void onTouchingLetterChanged(String s)
                        {
                            if (!StringUtils.isBlank(s)) {
                                int position = adapter.getPositionForSection(s.charAt(0));
                                if (position != -1) {
                                    vptrList.setSelection(position);
                                    vptrList.smoothScrollToPosition(position);
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Sets each item's name to its title (code 1), artist (code 2) or album (code 3); an empty
     * text, or any other code, becomes "##". The first character of the spelling, uppercased,
     * becomes the sort letter when it is A to Z, and "#" otherwise; for example, "##" gets "#".
     * Items are changed in place and returned in a new list; a null list gives null.
     */
    private List<AlbumInfo> assignSortLetters(List<AlbumInfo> list, int tab)
    {
        List<AlbumInfo> list2 = null;
        if (list == null) {
            list2 = null;
        } else {
            list2 = new ArrayList<AlbumInfo>();
            for (int i = 0; i < list.size(); i++) {
                AlbumInfo oInfo = list.get(i);
                String mTitle = "";
                if (tab == 1) {
                    mTitle = list.get(i).getTitle();
                } else if (tab == 2) {
                    mTitle = list.get(i).getArtist();
                } else if (tab == 3) {
                    mTitle = list.get(i).getAlbum();
                }

                if (TextUtils.isEmpty(mTitle)) {
                    mTitle = "##";
                }
                oInfo.setName(mTitle);

                String pinyin = "";
                String ptitle = characterParser.getSpelling(mTitle);
                if (!StringUtils.isBlank(ptitle)) {
                    pinyin = ptitle.substring(0, 1).toUpperCase();
                }

                if (pinyin.matches("[A-Z]")) {
                    oInfo.setSortLatters(pinyin.toUpperCase());
                } else {
                    oInfo.setSortLatters("#");
                }
                list2.add(oInfo);
            }

        }

        return list2;
    }

    /**
     * Refreshes the adapter and the empty view after update gets a fragment-hide message, without
     * loading again.
     */
    private void refreshAfterHide()
    {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    AlbumAdapter adapter = getAlbumAdapter();
                    if (adapter != null) {
                        adapter.setScrolling(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getAlbumList() != null && adapter.getAlbumList().size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Paging state for the folder scan, replaced by each startLoadFolders.
     */
    LocalPhoneMusicMainItem folderPageItem = null;

    /**
     * Observer callback; only a MessageMenuObject of type TYPE_FRAGMENT_HIDE has an effect.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshAfterHide();
            }
        }
    }
}
