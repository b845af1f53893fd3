/*
 * Shows a category's tags as a plain string list and, when a tag is clicked, swaps the same list
 * over to that tag's albums, ten per page. currentTag holds the mode: null while the tags are
 * shown, the chosen tag's name while its albums are shown. The back button, item clicks and
 * load-more all check currentTag. The fetch callbacks fill the shared tags and albums lists, then
 * post the screen update through handler. Paging in album mode is guarded by loading, and page is
 * stepped back after a failed fetch.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.ximalaya.DataCallback;
import com.galsaza.action.ximalaya.PagedListCallback;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.adapter.ximalaya.XmlyNewAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of a category; a tag lists its hot albums (ten a page) on the same page, and an album
 * opens its tracks. Back returns from the albums to the tags, then leaves the page.
 */
public class FragTabXmlyNewTagList extends FragTabXmlyNewBase {
    private TextView titleView = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    Handler handler = new Handler();
    /**
     * Read by initView for the title, so it must be set before the view is built; null gives an
     * empty title.
     */
    private String categoryName = "";
    /**
     * Only a XmlyNewCategoriesListItem gives an id; any other item, or null, makes categoryId()
     * return 0.
     */
    private XmlyNewBaseItem categoryItem = null;
    private List<XmlyNewBaseItem> tags = new ArrayList<XmlyNewBaseItem>();
    private List<XmlyNewBaseItem> albums = new ArrayList<XmlyNewBaseItem>();
    /**
     * Null while the tag list is shown; the clicked tag's name while its albums are shown.
     */
    private String currentTag = null;
    /**
     * True from the start of an album request until its callback runs; loadAlbums does nothing
     * while it is set.
     */
    private boolean loading = false;
    /**
     * Set by each successful album fetch from the page counters it returns.
     */
    private boolean hasMore = false;
    /**
     * One-based page of albums; onLoadMore advances it before fetching, and a failed fetch steps
     * it back.
     */
    private int page = 1;
    private ArrayAdapter<String> tagAdapter;
    private XmlyNewAlbumAdapter albumAdapter;

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryItem(XmlyNewBaseItem categoryItem) {
        this.categoryItem = categoryItem;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_main;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
        // Tags are fetched each time onActivityCreated runs; albums only after a tag is clicked.
        loadTags();
    }

    @Override
    public void initView() {
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        initPageView(cview);
        titleView.setText(categoryName == null ? "" : categoryName.toUpperCase());
        emptyLabel.setText(SkinHelper.lookupString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);
        initPTRBox(cview);
        // Starts empty; showTags fills it with tag names once the fetch returns.
        tagAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        albumAdapter = new XmlyNewAlbumAdapter(getActivity());
        albumAdapter.setOnItemClickListener(new XmlyNewAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> data) {
                FragTabXmlyNewAlbumListDetails nextFrag = new FragTabXmlyNewAlbumListDetails();
                // The album adapter's items must be XmlyNewAlbumListHotItem, or this cast throws
                // ClassCastException.
                nextFrag.setHotItem((XmlyNewAlbumListHotItem) data.get(position));
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, nextFrag, true);
            }
        });
        // The page opens in tag mode, so the list starts on the tag adapter.
        vptrList.setAdapter(tagAdapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In album mode, back returns to the kept tag list without fetching it again; in
                // tag mode it leaves the page.
                if (currentTag != null) {
                    currentTag = null;
                    vptrList.setAdapter(tagAdapter);
                    showTags();
                } else {
                    FragmentNavigator.goBack(getActivity());
                }
            }
        });
        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks act only in tag mode, and positions outside the tags list are ignored.
                if (currentTag == null && position >= 0 && position < tags.size()) {
                    currentTag = ((XmlyNewTagListItem) tags.get(position)).tag_name;
                    // A new tag starts from an empty album list at page 1. loadAlbums returns at
                    // once if an earlier request is still running.
                    albums = new ArrayList<XmlyNewBaseItem>();
                    page = 1;
                    vptrList.setAdapter(albumAdapter);
                    loadAlbums();
                }
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down does not reload anything here; it only closes the refresh row.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // More albums are fetched only in album mode, when the last page reported more and
                // no request is running.
                if (currentTag != null && hasMore && !loading) {
                    page += 1;
                    loadAlbums();
                } else {
                    // Otherwise the row is closed at once so it does not stay open.
                    pullToRefreshLayout.loadmoreCompleted();
                }
            }
        });
    }

    @Override
    public void initUtils() {
    }

    private int categoryId() {
        // For example, a category item with id 7 gives 7; a null categoryItem gives 0.
        return categoryItem instanceof XmlyNewCategoriesListItem ? ((XmlyNewCategoriesListItem) categoryItem).id : 0;
    }

    private void loadTags() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ximalaya_Loading____"));
        XimalayaApi.fetchTags(categoryId(), new DataCallback() {
            @Override
            public void onSuccess(List<XmlyNewBaseItem> list) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A null result becomes an empty list, so showTags shows the empty label.
                tags = list == null ? new ArrayList<XmlyNewBaseItem>() : list;
                showTags();
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // On failure the earlier tags are kept (empty on the first load), so the empty
                // label shows on a first failure.
                showTags();
            }
        });
    }

    private void loadAlbums() {
        if (loading) {
            return;
        }
        loading = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("ximalaya_Loading____"));
        // Asks for the tag's page `page` with 10 albums per page, within the current category.
        XimalayaApi.fetchAlbumsByTag(categoryId(), currentTag, 1, page, 10, new PagedListCallback() {
            @Override
            public void onSuccess(XmlyNewAlbumListItem rows, List<XmlyNewBaseItem> list) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                loading = false;
                loadmoreCompleted();
                // For example, current_page 2 of total_page 3 leaves more to load; 3 of 3, or null
                // rows, stops load-more.
                hasMore = rows != null && rows.current_page < rows.total_page;
                if (list != null) {
                    // Each page is appended, so the list grows page by page.
                    albums.addAll(list);
                }
                showAlbums();
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                loading = false;
                loadmoreCompleted();
                // onLoadMore had already advanced page, so stepping back makes the next load-more
                // ask for the same page again; page never drops below 1.
                if (page > 1) {
                    page -= 1;
                }
                showAlbums();
            }
        });
    }

    private void showTags() {
        // Posted through handler so the views change on the thread the fragment was made on,
        // whichever thread the callback runs on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> names = new ArrayList<String>();
                for (XmlyNewBaseItem tag : tags) {
                    // Every tag must be a XmlyNewTagListItem, or this cast throws.
                    names.add(((XmlyNewTagListItem) tag).tag_name);
                }
                // The empty label shows only when there are no tags.
                emptyLabel.setVisibility(names.size() > 0 ? View.GONE : View.VISIBLE);
                tagAdapter.clear();
                tagAdapter.addAll(names);
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showAlbums() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                emptyLabel.setVisibility(albums.size() > 0 ? View.GONE : View.VISIBLE);
                // The adapter is given the shared albums list after each fetch.
                albumAdapter.setItems(albums);
                albumAdapter.notifyDataSetChanged();
            }
        });
    }
}
