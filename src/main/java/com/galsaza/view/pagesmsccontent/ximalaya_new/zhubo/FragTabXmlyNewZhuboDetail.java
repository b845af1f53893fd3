/*
 * Lists the announcers of one announcer category, ten per page, and opens an announcer's albums
 * when one is clicked. The first page loads when the activity is created. Load-more advances page,
 * and dataCallback appends each result to items. hasMore stays true while the last page returned
 * at least one row. The loading flag keeps requests from overlapping, and every callback posts the
 * full list to the adapter through handler.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.ximalaya.PagedListCallback;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.adapter.ximalaya.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The announcers of an announcer category, ten a page; a click opens the announcer's albums.
 */
public class FragTabXmlyNewZhuboDetail extends FragTabXmlyNewBase {
    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    Handler handler = new Handler();
    /**
     * Set while a request is running; loadData does nothing until its callback clears it.
     */
    private boolean loading = false;
    private boolean hasMore = false;
    private int page = 1;
    private List<XmlyNewBaseItem> items = new ArrayList<XmlyNewBaseItem>();
    /**
     * Must be set before the fragment is shown: initView reads its vcategory_name for the title
     * and loadData its id.
     */
    private XmlyNewZhuboItemInfo zhuboItem = null;
    AlbumAdapter adapter;

    public void setZhuboItem(XmlyNewZhuboItemInfo zhuboItem) {
        this.zhuboItem = zhuboItem;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhubo_detail_list;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
        loadData();
    }

    @Override
    public void initView() {
        emptyLabel = ((TextView) cview.findViewById(R.id.id_emptylable));
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        initPageView(cview);
        titleView.setText(zhuboItem.vcategory_name.toUpperCase());
        emptyLabel.setText(SkinHelper.lookupString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);
        initPTRBox(cview);
        adapter = new AlbumAdapter(getActivity());
        adapter.setSearchType(1);
        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> tracks) {
                FragTabXmlyNewZhuboDetailInfo nextFrag = new FragTabXmlyNewZhuboDetailInfo();
                // The adapter's items must be XmlyNewZhuboAnnouncersItemInfo, or this cast throws.
                nextFrag.setAnnouncer((XmlyNewZhuboAnnouncersItemInfo) tracks.get(position));
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, nextFrag, true);
            }
        });
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // More rows are fetched only when the last page had rows and no request is
                // running; otherwise the row closes at once.
                if (hasMore && !loading) {
                    page += 1;
                    loadData();
                } else {
                    pullToRefreshLayout.loadmoreCompleted();
                }
            }
        });
    }

    @Override
    public void initUtils() {
    }

    private void loadData() {
        if (!loading) {
            loading = true;
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ximalaya_Loading____"));
            // Requests page `page`, 10 rows per page, for this category's id.
            XimalayaApi.fetchAnnouncers(zhuboItem.id, page, 10, 1, dataCallback);
        }
    }

    /**
     * One callback instance serves every request; it is safe to share because loading allows only
     * one request at a time.
     */
    PagedListCallback dataCallback = new PagedListCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem rows, List<XmlyNewBaseItem> list) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // Paging continues until a page comes back empty. For example, pages of 10, 10 and 3
            // rows keep hasMore true, and a fourth page with 0 rows ends it.
            hasMore = list != null && list.size() > 0;
            if (list != null) {
                // Results are appended, so pages build up in items.
                items.addAll(list);
            }
            showItems(items);
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            loading = false;
            loadmoreCompleted();
            // Undoes the page advance made by onLoadMore, so the next load-more retries the same
            // page; page stays at least 1.
            if (page > 1) {
                page -= 1;
            }
            showItems(items);
        }
    };

    private void showItems(final List<XmlyNewBaseItem> items) {
        // Nothing is shown until initView has made the adapter.
        if (handler != null && adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The empty label shows when the list is null or empty.
                    emptyLabel.setVisibility(items != null && items.size() > 0 ? View.GONE : View.VISIBLE);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
