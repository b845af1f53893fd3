/*
 * Shows one category of local phone-music search results, chosen by searchType, in a list that
 * cannot be pulled and is backed by AlbumInfoAdapter2. The caller sets searchType and albumList
 * before the view exists; onCreateView then builds the header and empty text, and
 * onActivityCreated installs a fresh adapter and fills it. Tapping a row either replaces the play
 * queue or opens an artist or album detail fragment, and the more button opens an options dialog.
 * Album art is loaded row by row as rows go idle, and a TYPE_FRAGMENT_HIDE message posts a redraw
 * that also resets the empty view.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.localmusic.AlbumInfoAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.dlg.LoadingDialog2;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * 本地音乐 - 手机音乐 - 搜索
 */
public class FragNormalLocalMusicSearchListByType extends FragTabLocBase {
    /**
     * Collections.synchronizedMap locks each single call, but a check-then-put or an iteration
     * over the map still needs an explicit synchronized block on the map itself.
     */
    public static final Map<String, String> sSearchCache = Collections.synchronizedMap(new HashMap<String, String>());

    private View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyView = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * postEmptyViewUpdate relies on this to run its view changes there.
     */
    protected Handler handler = new Handler();
    private Resources resources = null;
    /**
     * Handed to the adapter by refreshList in onActivityCreated, so it must be set before then;
     * null is accepted and shows the empty view.
     */
    private List<AlbumInfo> albumList = null;
    /**
     * Values 0, 1 and 2 pick the search_Song, search_Artist and search_Album titles in initView
     * and are passed to the adapter by refreshList, so the value must be set before onCreateView.
     */
    private int searchType = 0;

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setAlbumList(List<AlbumInfo> albumList) {

        this.albumList = albumList;
    }


    /**
     * Reuses cview when it survives a view recreation. A reused view is first detached from its
     * old parent, because adding a view that already has a parent throws IllegalStateException.
     * initView runs before bindSlots because bindSlots attaches listeners to the views that
     * initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_song_list, null);
        } else {
            if (cview.getParent() != null)
                ((ViewGroup) cview.getParent()).removeView(cview);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so vptrList already exists. Both pull directions are switched
        // off here, and no data comes from pulling.
        super.onActivityCreated(savedInstanceState);
        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        ((PullableListViewWithControl) vptrList).setCanPullUp(false);

        // The adapter must be set before refreshList, because refreshList finds it through
        // currentAdapter and does nothing when none is set.
        vptrList.setAdapter(createAdapter());
        refreshList(searchType, albumList);
    }

    @Override
    public void onDestroy() {
        // Releases the view references. With cview left null, a later onCreateView inflates a
        // fresh layout instead of reusing the old one.
        super.onDestroy();
        vptrView = null;
        vptrList = null;
        cview = null;
        resources = null;
        backButton = null;
        moreButton = null;
        titleView = null;
        emptyView = null;
        vptrBox = null;
        dlgSongOptions = null;
        vptrBox = null;
        vptrList = null;
        vptrGrid = null;
        vptrView = null;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE hides the more button but keeps its space in the header, unlike GONE.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        emptyView = (TextView) cview.findViewById(R.id.emtpy_textview);

        initPTRBox(cview);

        String sTitle = "";
        // Any searchType other than 0, 1 or 2 leaves sTitle empty, so the title shows the
        // formatted empty string.
        switch (searchType) {
            case 0:
                sTitle = SkinHelper.lookupString("search_Song");
                break;
            case 1:
                sTitle = SkinHelper.lookupString("search_Artist");
                break;
            case 2:
                sTitle = SkinHelper.lookupString("search_Album");
                break;
        }
        titleView.setText(SkinHelper.formatTitle(sTitle.toUpperCase()));

        // The no-result text is set now but hidden; refreshList later shows it or keeps it hidden,
        // depending on the list it receives.
        setEmptyText(cview, SkinHelper.lookupString("search_NO_Result"));
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentNavigator.backToPrevious(getActivity());
            }
        });

        // vptr下拉，上拉
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            // Both callbacks report completion at once, so any pull that still starts ends
            // immediately without loading anything.
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        vptrList.setOnScrollListener(new VisibleItemsScrollListener() {
            @Override
            public void dispatchScrollState(AbsListView view, int scrollState) {
                // Every scroll-state change marks the adapter as scrolling. Within this class, the
                // flag is cleared only by postEmptyViewUpdate.
                AlbumInfoAdapter2 adapter = currentAdapter();
                if (adapter != null) {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onItemIdle(AbsListView view, int position) {
                AlbumInfoAdapter2 adapter = currentAdapter();
                if (adapter != null) {
                    ImageView icon = FragTabPTRBase.getDestImageView(vptrList, position, R.id.vicon);
                    if (icon != null) {
                        AlbumInfo info = (AlbumInfo) adapter.getItem(position);
                        String imageUrl = info.albumArtURI;
                        imageUrl = imageUrl.replaceAll("http://##:" + org.lanvalia.mediaserver.MediaServerConfig.port, "");
                        // The same width_80 dimension sets both sides, so the art is requested at
                        // a square size; for example, 160 x 160 if the dimension resolves to 160
                        // px.
                        int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(width, width);
                        // Starts from GlideMgtUtil.defConfig and overrides it: memory cache on,
                        // bitmap output, the adapter's default icon as both placeholder and error
                        // image, and the source image kept in the disk cache.
                        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                .setSkipMemoryCache(false)
                                .setAsBitmap(true)
                                .setPlaceHolderResId(adapter.getDefaultIconRes())
                                .setErrorResId(adapter.getDefaultIconRes())
                                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                .setSize(overrideSize)
                                .build();
                        GlideMgtUtil.loadStringRes(mContext, icon, imageUrl, config, null);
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

    /**
     * Replaces the play queue with list, starting at index, tagged REMOTE_LOCAL for both name and
     * source, with an empty search URL and not marked as radio. The host activity must be a
     * MusicContentPagersActivity, or the cast in the last step throws.
     */
    protected void playList(int index, List<AlbumInfo> list) {
        SourceItemBase base = new SourceItemBase();
        base.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        base.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        base.SearchUrl = "";
        base.isRadio = false;

        PlayQueueHelper.replaceQueueFromIndex(base, list, index);
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);
    }

    public void showOptionsDialog(final int index, final List<AlbumInfo> list) {
        // Prepares the shared options dialog for list.get(index). Delete is always turned off and
        // the favorite entry is set up before the artist and album entries are decided.
        setAlbumInfos(list, index);
        setDelOption(false);
        setFavoriteOption();
        AlbumInfo sItem = list.get(index);
        // An artist counts as missing when it is null, equals "<UNKNOWN>" ignoring case, or is
        // blank after trim; for example, "<unknown>" or "  " disables the entry. The null test
        // comes first so that the short-circuit never calls a method on null. The album test below
        // follows the same rule.
        if (sItem.artist == null || sItem.artist.toUpperCase().equals("<UNKNOWN>") || sItem.artist.trim().length() == 0) {
            setSingerOption(false);
        } else {
            setSingerOption(true);
        }
        if (sItem.album == null || sItem.album.toUpperCase().equals("<UNKNOWN>") || sItem.album.trim().length() == 0) {
            setAlbumOption(false);
        } else {
            setAlbumOption(true);
        }
        showDlg(vptrList);
    }

    /**
     * Builds a new adapter and wires its clicks. The searchType the item listener receives comes
     * from the adapter, which refreshList sets, and not from this fragment's field.
     */
    private AlbumInfoAdapter2 createAdapter() {
        AlbumInfoAdapter2 adapter = new AlbumInfoAdapter2(getActivity());

        adapter.setOnItemClickListener(new AlbumInfoAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int index, int searchType, List<AlbumInfo> list) {
                // Type 0 shows a loading dialog and plays the list from the tapped index. Types 1
                // and 2 add an artist or album detail fragment for the tapped item into R.id.vfrag
                // and hide this fragment. Any other type does nothing.
                if (searchType == 0) {
                    new LoadingDialog2(getActivity()).show();
                    playList(index, list);
                } else if (searchType == 1) {
                    FragNormalLocalMusicArtistDetails frag = new FragNormalLocalMusicArtistDetails();
                    frag.setArtistName(list.get(index).artist);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragNormalLocalMusicSearchListByType.this);
                } else if (searchType == 2) {
                    FragNormalLocalMusicAlbumDetails frag = new FragNormalLocalMusicAlbumDetails();
                    frag.setKeyword(list.get(index).album);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragmentNavigator.hideFragment(getActivity(), FragNormalLocalMusicSearchListByType.this);
                }
            }
        });

        adapter.setOnMoreClickListener(new AlbumInfoAdapter2.OnMoreClickListener() {
            @Override
            public void onMoreClick(int index, List<AlbumInfo> list) {
                // A more tap on any row opens the options dialog for that row's index in the
                // adapter's list.
                showOptionsDialog(index, list);
            }
        });

        return adapter;
    }

    /**
     * Returns the list's AlbumInfoAdapter2, unwrapping it when ListView has wrapped it in a
     * HeaderViewListAdapter, which ListView does once header or footer views are present. Returns
     * null while vptrList is null, for example after onDestroy.
     */
    private AlbumInfoAdapter2 currentAdapter() {
        AlbumInfoAdapter2 adapter = null;
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (AlbumInfoAdapter2) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (AlbumInfoAdapter2) vptrList.getAdapter();
            }
        }

        return adapter;
    }

    /**
     * Shows the empty view for a null or size-0 list and hides it otherwise, then passes type and
     * list to the adapter and redraws. Without an adapter, nothing changes, not even the empty
     * view.
     */
    private void refreshList(int type, List<AlbumInfo> list) {
        AlbumInfoAdapter2 adapter = currentAdapter();
        if (adapter != null) {
            if (list != null && list.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.setSearchType(type);
            adapter.setAlbumList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the work to handler so it runs on that looper after the current message finishes. The
     * adapter is looked up again at run time. Scrolling is ended, the list is redrawn, and the
     * empty view is shown only when the adapter's list is null or empty.
     */
    private void postEmptyViewUpdate() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlbumInfoAdapter2 adapter = currentAdapter();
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

    @Override
    public void update(Observable observable, Object data) {
        // Observer callback. Only a MessageMenuObject of type TYPE_FRAGMENT_HIDE triggers the
        // posted update; all other data is ignored.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                postEmptyViewUpdate();
            }
        }
    }

}
