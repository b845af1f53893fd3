/*
 * Shows the albums of one announcer as a paged pull-to-refresh list, ten per request, and opens
 * album details or search from it. setAnnouncer must be called before the view is set up, since
 * initView reads the nickname and loadData reads the id. onActivityCreated loads page 1, and each
 * load-more raises page and loads again while the last page was not empty. dataCallback clears the
 * loading flag, merges the result into items and posts it to the adapter through showItems. When
 * scrolling settles on a row, its cover image is loaded.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.PagedListCallback;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.ximalaya.XmlyNewAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewAlbumListDetails;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewZhuboDetailInfo extends FragTabXmlyNewBase {
    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    Handler handler = new Handler();
    /**
     * Set by loadData and cleared by both callbacks, so only one request is in flight at a time.
     */
    private boolean loading = false;
    /**
     * Handed to the adapter by showItems; the click and image handlers index into it by position.
     */
    private List<XmlyNewBaseItem> items = new ArrayList<XmlyNewBaseItem>();
    /**
     * True whenever the last page held at least one item, so paging stops only after an empty
     * page. With 25 albums, pages 1 to 3 return 10, 10 and 5 items, and only page 4 sets this
     * false.
     */
    private boolean hasMore = false;
    /**
     * Page numbers start at 1. The number is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int page = 1;
    private Resources resources = null;
    private XmlyNewZhuboAnnouncersItemInfo announcer = null;
    XmlyNewAlbumAdapter adapter;

    public void setAnnouncer(XmlyNewZhuboAnnouncersItemInfo v) {
        this.announcer = v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhubo_detail_list;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    private void clearPending() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearPending();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        emptyLabel = ((TextView) cview.findViewById(R.id.id_emptylable));
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);


        // announcer must already be set here; a null announcer or nickname throws.
        titleView.setText(announcer.nickname.toUpperCase());
        emptyLabel.setText(SkinHelper.lookupString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);
        initPTRBox(cview);
        adapter = createAdapter();
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragTabXmlyNewSearchMain mFrag = new FragTabXmlyNewSearchMain();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, mFrag, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Pulling down only ends the refresh animation; it does not reload the list or reset page.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout v) {
                v.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout v) {
                // With no more data, or while a request is running, the load-more indicator is
                // just closed.
                if (hasMore && !loading) {
                    page += 1;
                    loadData();
                } else {
                    loadmoreCompleted();
                }
            }
        });

        vptrList.setOnScrollListener(new VisibleItemsScrollListener() {

            @Override
            public void dispatchScrollState(AbsListView view, int scrollState) {
                adapter.setScrolled(true);
                if (scrollState == 0) {
                    clearPending();
                }
            }

            @Override
            public void dispatchScroll(AbsListView view, int firstVisibleItem,
                                       int visibleItemCount, int totalItemCount) {

            }

            // Loads the row's cover into its icon as a square sized from width_60. The cast
            // assumes each list item is an XmlyNewAlbumListHotItem.
            @Override
            public void onItemIdle(AbsListView view, int position) {
                final ImageView v = FragTabPTRBase.getDestImageView(view, position, R.id.vicon);
                if (v != null) {
                    XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) items.get(position);
                    String imageURL = item.cover_url_large;
                    int imageSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                    ImageLoadConfig.OverrideSize configSize = new ImageLoadConfig.OverrideSize(imageSize, imageSize);
                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false).setAsBitmap(true)
                            .setPlaceHolderResId(adapter.getPlaceholderResId())
                            .setErrorResId(adapter.getPlaceholderResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(configSize).build();
                    GlideMgtUtil.loadStringRes(getContext(), v, imageURL, config, null);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        setupUtils();
    }

    private void setupUtils() {

    }

    private XmlyNewAlbumAdapter createAdapter() {
        XmlyNewAlbumAdapter adapter = new XmlyNewAlbumAdapter(getActivity());
        adapter.setOnItemClickListener(new XmlyNewAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> data) {
                // Uses the fragment's own list rather than the data argument, with the same cast
                // to XmlyNewAlbumListHotItem.
                XmlyNewBaseItem item = items.get(position);
                FragTabXmlyNewAlbumListDetails nextFrag = new FragTabXmlyNewAlbumListDetails();
                nextFrag.setHotItem((XmlyNewAlbumListHotItem) item);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, nextFrag, true);
            }
        });
        return adapter;
    }

    private void loadData() {
        // A call made while a request is running is ignored, so repeated load-more gestures cannot
        // overlap.
        if (!loading) {
            loading = true;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ximalaya_Loading____"));
            // Asks for ten albums of the announcer's id on the current page; the result arrives in
            // dataCallback.
            XimalayaApi.fetchAlbumsByAnnouncer(announcer.id, page, 10, dataCallback);
        }
    }

    PagedListCallback dataCallback = new PagedListCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem rows, List<XmlyNewBaseItem> list) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            if (list != null && list.size() > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // Later pages are appended to the existing list; while the list is still empty, the
            // returned list replaces it.
            if (items != null && items.size() > 0) {
                items.addAll(list);
            } else {
                items = list;
            }
            showItems(items);
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // The page goes back so the next load-more asks for the same page again; page 1 stays
            // 1.
            if (page > 1) {
                page -= 1;
            }
            showItems(items);
        }
    };

    /**
     * Posts through handler so that the label and the adapter change on the handler's thread.
     * Nothing happens before initView has created the adapter.
     */
    private void showItems(final List<XmlyNewBaseItem> items) {
        if (handler != null && adapter != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // An empty or null list shows the empty label instead.
                    if (items != null && items.size() > 0) {
                        emptyLabel.setVisibility(View.GONE);
                    } else {
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

}
