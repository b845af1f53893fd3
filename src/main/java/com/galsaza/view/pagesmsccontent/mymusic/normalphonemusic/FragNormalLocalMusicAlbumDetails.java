/*
 * Shows the local albums that match a keyword and lets the user open an options dialog for an
 * entry or start playback from it. When the activity is created, the fragment attaches an
 * AlbumListAdapter and builds a paging request from the keyword. loadAlbums then runs fetchAlbums
 * on a worker thread, which merges the new page into the adapter's list, sorts it by track number
 * and posts the result to the UI thread through the shared handler. A second worker resolves album
 * art URLs and posts another refresh. Separately, the scroll listener loads a thumbnail for the
 * last visible row once scrolling goes idle. The albumInfos field and the pageItem cursor carry
 * state between these steps, and onDestroy nulls the view fields that the posted callbacks check.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.ScrollIdleListener;
import com.galsaza.adapter.localmusic.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cache.PinyinCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.pinyin.PinyinUtil;
import com.galsaza.view.dlg.LoadingDialog2;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtUtils;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.LocalMusicScanner;
import org.lanvalia.mediaserver.MediaServerConfig;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragNormalLocalMusicAlbumDetails extends FragTabLocBase {
    View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    /**
     * Created on the thread that constructs the fragment, so runnables posted here run on the UI
     * thread and may touch views and the adapter.
     */
    protected Handler handler = new Handler();

    private Resources resources = null;


    private List<AlbumInfo> albumInfos = null;
    /**
     * Starts empty rather than null so that toUpperCase in initView and replace in
     * onActivityCreated still work if setKeyword is never called.
     */
    private String keyword = "";

    /**
     * Takes effect only if called before onCreateView, which sets the title, and before
     * onActivityCreated, which builds the query from it.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Paging cursor for LocalMusicScanner; fetchAlbums advances its page after each non-empty
     * result and reads its classify value when caching names.
     */
    private MusicSplitPageItem pageItem = null;

    /**
     * Maps a displayed name to its pinyin spelling. It is static and synchronized because
     * cacheClassifyNames writes it from the loader thread and every instance of this fragment
     * shares it.
     */
    public static final Map<String, String> nameCache = Collections.synchronizedMap(new HashMap<String, String>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; a reused view is detached from its old
        // parent first, because Android throws IllegalStateException when a view that already has
        // a parent is added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_artist_details, null);
        } else {
            ViewParent parent = cview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(cview);
            }
        }
        // These three setup calls run on every onCreateView, whether the view is new or reused.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must be attached before loadAlbums, because fetchAlbums returns at once when
        // getAlbumAdapter finds none. Pulling is disabled in both directions, so the list loads
        // only this first page.
        vptrList.setAdapter(createAdapter());
        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        ((PullableListViewWithControl) vptrList).setCanPullUp(false);
        // single quotes are doubled before the keyword is used in the query
        pageItem = new MusicSplitPageItem(true, 50, 1, 1, keyword.replace("'", "''"), true);
        loadAlbums();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the view references makes the UI runnable in fetchAlbums see a null vptrBox and
        // return without touching views after destruction.
        vptrView = null;
        vptrList = null;
        pageItem = null;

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
    public void initView() {
        // Takes resources from the application instance, so the lookup does not depend on the
        // fragment being attached.
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById (R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
        // shift.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView (cview);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);

        initPTRBox (cview);

        // The title shows the search keyword in upper case, for example "rock" becomes "ROCK".
        titleView.setText(keyword.toUpperCase());
        setEmptyText(cview, SkinHelper.lookupString("search_NO_Result"));
        // The empty-result text stays hidden until fetchAlbums or refreshEmptyState knows whether
        // any albums were found.
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.navigateBack(
                        FragNormalLocalMusicAlbumDetails.this.getActivity());
            }
        });
        // Both callbacks only end the pull animation, because this screen loads nothing on refresh
        // or load-more.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                vptrBox.loadmoreCompleted();
            }
        });

        vptrList.setOnScrollListener(new ScrollIdleListener() {
            @Override
            public void dispatchScrollState(AbsListView view, int scrollState) {
                // Any scroll-state change marks the adapter as loading more; fetchAlbums and
                // refreshEmptyState clear the flag.
                AlbumListAdapter adapter = getAlbumAdapter();
                if (adapter != null) {
                    adapter.setLoadingMore(true);
                }

            }

            @Override
            public void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onItemIdle(AbsListView view, int lastVisibleItem) {
                AlbumListAdapter adapter = getAlbumAdapter();
                if (adapter != null) {
                    // Art is fetched only for the row at lastVisibleItem once scrolling is idle.
                    // Nothing happens if that row has no icon view or the adapter returns no item.
                    ImageView ivArt = FragTabPTRBase.getDestImageView(vptrList, lastVisibleItem, R.id.vicon);
                    if (ivArt != null) {
                        AlbumInfo item = (AlbumInfo) adapter.getItem(lastVisibleItem);
                        if (item != null) {
                            String albumArt = item.albumArtURI.replaceAll("http://##:" + MediaServerConfig.port, "");
                            int dimension = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                            boolean asBitMap = true;
                            int placeHolder = R.drawable.sourcemanage_mymusic_007_an;
                            int errorHolder = R.drawable.sourcemanage_mymusic_007_an;
                            ImageLoadConfig.DiskCache diskCache = ImageLoadConfig.DiskCache.SOURCE;
                            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(dimension, dimension);
                            // Builds on the default Glide configuration: a square bitmap sized
                            // from R.dimen.width_80, memory cache kept, source data cached on
                            // disk, and one drawable used as both placeholder and error image.
                            ImageLoadConfig imgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(asBitMap).setPlaceHolderResId(placeHolder).setErrorResId(errorHolder).setDiskCacheStrategy(diskCache).setSize(overrideSize).build();
                            GlideMgtUtil.loadStringRes(mContext, ivArt, albumArt, imgConfig, null);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void initUtils() {
        initExtras();
    }

    private void initExtras() {
    }

    private void loadAlbums() {
        // Shows the wait dialog on the calling thread. The dialog is hidden later by the runnable
        // that fetchAlbums posts to the handler, and the scan itself runs off the UI thread.
        WAApplication.instance.showLoading (getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));

        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAlbums();
            }
        }).start();
    }

    /**
     * Orders albums by their track string parsed as an integer. For example, "3" sorts before
     * "12", although string order would put "12" first. A track that is null or not numeric makes
     * Integer.parseInt throw NumberFormatException during the sort.
     */
    protected Comparator<AlbumInfo> getTrackComparator() {
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareAlbums((AlbumInfo)o1, (AlbumInfo)o2);
            }
            public int compareAlbums(AlbumInfo object1, AlbumInfo object2) {
                int isbigRet = 0;
                if (Integer.parseInt(object1.track) > Integer.parseInt(object2.track)) {
                    isbigRet = 1;
                } else if (Integer.parseInt(object1.track)==Integer.parseInt(object2.track)) {
                    isbigRet = 0;
                } else if (Integer.parseInt(object1.track) < Integer.parseInt(object2.track)) {
                    isbigRet = -1;
                }
                return isbigRet;
            }
        };
    }

    /**
     * Runs on a worker thread. Views and the adapter's list are updated only inside handler posts,
     * apart from the setLoadingMore call.
     */
    private void fetchAlbums() {
        final AlbumListAdapter adapter = getAlbumAdapter();
        if (adapter == null)
            return;


        Collection<AlbumInfo> list = LocalMusicScanner.loadSplitPageItems(pageItem);
        // An existing non-empty adapter list is extended, so each call adds one more page to what
        // is already shown; a null or empty list is replaced by a new ArrayList.
        List<AlbumInfo> expendList = adapter.getAlbumList();
        if (expendList == null || expendList.size() <= 0) {
            expendList = new ArrayList<AlbumInfo>();
        }
        if (list != null) {
            expendList.addAll(list);
            cacheClassifyNames(list);
        }
        final Comparator<AlbumInfo> comparator = getTrackComparator();

        if (comparator != null) {
            // The whole merged list is re-sorted, not only the new page, so rows from earlier
            // pages can move.
            Collections.sort(expendList, comparator);
        }

        albumInfos = expendList;

        // The page number advances only when the scan returned items, so an empty page is asked
        // for again on the next call.
        if (list != null && list.size() > 0 && pageItem != null) {
            pageItem.page++;
        }


        adapter.setLoadingMore(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (vptrBox == null) {
                    return;
                }
                // Resetting the position to 0 before swapping in the list restarts the adapter
                // from the top for the new data.
                adapter.resetPosition(0);
                adapter.setAlbumList(albumInfos);
                adapter.notifyDataSetChanged();
                adapter.setLoadingMore(false);

                vptrBox.loadmoreCompleted();

                if (albumInfos != null && albumInfos.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });

        // Art URLs are resolved after the first display, so the list appears before this work
        // ends. The rows are then refreshed again, in place on the same AlbumInfo objects.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < albumInfos.size(); i++) {
                    albumInfos.get(i).albumArtURI =
                            AlbumArtUtils.getAlbumArtUrl(albumInfos.get(i));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.resetPosition(0);
                        adapter.setAlbumList(albumInfos);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void cacheClassifyNames(Collection<AlbumInfo> list) {
        for (AlbumInfo albumInfo : list) {
            // Names are cached by the classify mode of the current request: 0 uses the artist, 1
            // the album and 2 the title. Any other value, or a null pageItem, caches nothing.
            if (pageItem == null) continue;
            if (albumInfo == null) continue;
            int classify = pageItem.classify;
            String name = null;
            if (classify == 0) {
                name = albumInfo.artist;
            } else if (classify == 1) {
                name = albumInfo.album;
            } else if (classify == 2) {
                name = albumInfo.title;
            }

            if (name != null && !nameCache.containsKey(name)) {
                // The shared PinyinCache is checked before converting. A fresh conversion uses an
                // empty separator and is stored in both caches; a null conversion is stored in
                // neither.
                String pinyin = PinyinCache.get(name);
                if (pinyin == null) {
                    pinyin = PinyinUtil.toPinyinWithSeparator(name, "");
                    if (pinyin != null) {
                        PinyinCache.put(name, pinyin);
                    }
                }
                if (pinyin != null) {
                    nameCache.put(name, pinyin);
                }
            }
        }
    }

    protected void playAlbums (int pos, List<AlbumInfo> infos) {

        SourceItemBase sourceItem = new SourceItemBase();
        // Marks the queue as coming from the REMOTE_LOCAL source, with no search URL and not as
        // radio, before the queue is replaced starting at pos.
        sourceItem.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        sourceItem.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = false;

        PlayQueueHelper.replaceQueueFromIndex(sourceItem, infos, pos);

        ((MusicContentPagersActivity) getActivity()).showCtMenu (true);

    }

    public void showAlbumOptions (int pos, List<AlbumInfo> infos)
    {
        // Hands the list and index to the base class first, so that the options the dialog offers
        // apply to the album at pos.
        setAlbumInfos (infos, pos);
        setDelOption(false);
        setFavoriteOption();

        AlbumInfo info = infos.get(pos);
        // The singer option is offered only when the artist is present, not blank and not
        // "<UNKNOWN>" in any letter case. The album option below follows the same rule.
        if (info.artist != null && !info.artist.toUpperCase().equals("<UNKNOWN>") && info.artist.trim().length() != 0) {
            setSingerOption(true);
        }
        else {
            setSingerOption(false);
        }

        if (info.album != null && !info.album.toUpperCase().equals("<UNKNOWN>") && info.album.trim().length() != 0) {
            setAlbumOption(true);
        }
        else {
            setAlbumOption(false);
        }


        showDlg(vptrList);
    }



    private AlbumListAdapter createAdapter() {
        final AlbumListAdapter adapter = new AlbumListAdapter(this.getActivity());
        // A plain row click opens the options dialog, while the row's menu control shows a loading
        // dialog and plays from that row.
        adapter.setOnItemClickListener(new AlbumListAdapter.AlbumItemClickListener() {
            @Override
            public void onItemClick(int pos, List<AlbumInfo> infos) {
                showAlbumOptions(pos, infos);
            }
        });

        adapter.setOnItemMenuListener(new AlbumListAdapter.AlbumItemMenuListener() {
            @Override
            public void onItemMenuClick(int pos, List<AlbumInfo> infos) {
                LoadingDialog2 loading = new LoadingDialog2(getActivity());
                loading.show();
                playAlbums (pos, infos);
            }
        });

        return adapter;
    }

    /**
     * When header or footer views are added, ListView wraps the adapter in a
     * HeaderViewListAdapter, so the AlbumListAdapter is unwrapped before use. Returns null once
     * vptrList has been cleared.
     */
    private AlbumListAdapter getAlbumAdapter() {
        if (vptrList != null) {
            Object adapterObj = vptrList.getAdapter();
            if (adapterObj instanceof  HeaderViewListAdapter) {
                return ((AlbumListAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter());
            } else {
                return ((AlbumListAdapter) vptrList.getAdapter());
            }
        }
        return null;
    }

    /**
     * Posted through the handler so that the adapter and the empty view are touched on the UI
     * thread even when this is called from another thread.
     */
    private void refreshEmptyState() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlbumListAdapter adapter = getAlbumAdapter();
                    if (adapter != null) {
                        adapter.setLoadingMore(false);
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
     * Observer callback: a fragment-hide menu message re-checks whether the list is empty, and a
     * skin message re-applies the theme.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshEmptyState();
            }
        }else if (data instanceof SkinInstaller.SkinMessage){
            updateThemeWisound();
        }
    }


    @Override
    public void updateThemeWisound() {
    }
}
