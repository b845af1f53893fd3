/*
 * Shows press-award albums in a list that loads more when pulled up from the end, fetching 50
 * items at a time from QobuzApi. Each resume, and each genre-filter message to update, clears the
 * rows through showLogoutDialog and reloads from offset 0 via applyPullMode. A pull from the end
 * sets the offset to the current row count and fetches the next page. loadCallback converts the
 * result to QobuzSelectedByQobuzItem rows, then, on the handler, either takes the page as the list
 * or appends the rows whose id is new, and rebinds the adapter. A tapped row is converted to a
 * release item and opens the release detail.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.SelectedListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * List of press-award albums, paged 50 at a time, shown as rows of the editor picks list.
 * Tapping an album opens the release detail, using a converted item.
 */
public class FragSelectedByTheMedia extends FragQobuzBase
{
    private Resources resources;

    /**
     * Created with the fragment. Both callbacks post to it, so row and adapter changes run on the
     * looper of the thread that built this fragment.
     */
    private Handler handler = new Handler();

    private RelativeLayout containerLayout = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Rows shown by the adapter. They are null until the first page arrives and again after each
     * reset. Every row is a QobuzSelectedByQobuzItem, and the click and de-duplication casts rely
     * on that.
     */
    private List<QobuzBaseItem> items = null;
    private SelectedListAdapter adapter = null;
    /**
     * Index of the first item asked for in the next fetch. It is 0 after a reset, otherwise the
     * row count at the moment of the pull, e.g. 50 after one full page.
     */
    private int pageOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pullEnabled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState)
    {
        // The view is inflated and wired only once. Later calls return the same cview, so the
        // views and listeners set up in initView stay in use.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_qobuz_selectedbyqobuz, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume starts over: the rows are dropped, the offset goes back to 0 and the first
        // page is fetched again.
        showLogoutDialog();
        applyPullMode();
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();

        containerLayout = (RelativeLayout)cview.findViewById(R.id.container);

        emptyLayout = (RelativeLayout)cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView)cview.findViewById(R.id.emtpy_textview);

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        // Only a pull up from the end of the list loads more; there is no pull-down refresh here.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The colour int -1 is 0xFFFFFFFF, opaque white, used for the loading text.
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(-1));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        setEmptyVisible(false);
        initPageView(cview);

        adapter = new SelectedListAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnPullToRefreshListener<ListView>()
        {
            public void onPullToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The next page starts right after the rows already held, so 50 rows give a
                // request from offset 50. With no rows yet, the offset is left unchanged.
                if (items != null) {
                    pageOffset = items.size();
                }

                applyPullMode();
            }
        });

        adapter.setOnAlbumClickListener(new SelectedListAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(int pos) {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();

                // The cast holds because toListItems builds only QobuzSelectedByQobuzItem rows.
                QobuzSelectedByQobuzItem item = (QobuzSelectedByQobuzItem) items.get(pos);
                // The detail screen takes a release item, so the list item is converted before
                // it is passed on.
                frag.setReleaseItem(item.coverReleaseItem(item));

                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    private void applyPullMode()
    {
        setEmptyVisible(false);

        // The loading dialog opened here is closed again by both onSuccess and onError of
        // loadCallback.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));

        // Asks for 50 items starting at pageOffset; the result arrives in loadCallback.
        QobuzApi.fetchPressAwards(pageOffset, 50, loadCallback);
    }

    /**
     * The press-award items as the list adapter shows them; null stays null.
     */
    private List<QobuzBaseItem> toListItems(List<QobuzBaseItem> result)
    {
        if (result == null) {
            return null;
        }
        List<QobuzBaseItem> rows = new ArrayList<QobuzBaseItem>();
        for (QobuzBaseItem entry : result) {
            // Entries of any other type are dropped, so the returned list can be shorter than the
            // page. The listed fields are copied one by one into a new row object.
            if (entry instanceof QobuzSelectedByTheMediaItem) {
                QobuzSelectedByTheMediaItem item = (QobuzSelectedByTheMediaItem) entry;
                QobuzSelectedByQobuzItem row = new QobuzSelectedByQobuzItem();
                row.id = item.id;
                row.title = item.title;
                row.artist_name = item.artist_name;
                row.artist_id = item.artist_id;
                row.image_large = item.image_large;
                row.image_small = item.image_small;
                row.image_thumbnail = item.image_thumbnail;
                row.genre_name = item.genre_name;
                row.label_name = item.label_name;
                row.released_at = item.released_at;
                row.hires = item.hires;
                rows.add(row);
            }
        }
        return rows;
    }

    QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback()
    {
        @Override
        public void onSuccess(List<QobuzBaseItem> result)
        {
            // The conversion runs before the post, on whatever thread delivered the callback. Only
            // the view and list work below goes through the handler.
            final List<QobuzBaseItem> list = toListItems(result);
            WAApplication.instance.showLoading(getActivity(), false, null);

            if (handler != null && adapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        listView.onRefreshComplete();
                        // The rows change when the page has items, or when this was a later page.
                        // With offset 0 and an empty or null page, items is left as it was.
                        if ((list != null && list.size() != 0) || pageOffset != 0) {
                            FragSelectedByTheMedia.this.setEmptyVisible(false);

                            // append to the existing items, or take the new page as the list
                            if (items != null && items.size() > 0) {
                                FragSelectedByTheMedia.this.appendNewItems(list);
                            } else {
                                items = list;
                            }
                        }

                        // The adapter is rebound even when the rows did not change, so it always
                        // reflects items, including null.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e, int errCode)
        {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    // On failure, rows already held stay on screen and are rebound. With none,
                    // nothing is bound, and only the refresh and loading indicators are closed.
                    if (items != null && items.size() != 0) {
                        setEmptyVisible(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    listView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    private void appendNewItems(List<QobuzBaseItem> list)
    {
        // The caller only calls this once items holds rows. Each new row is compared by id with
        // every held row, and a match means the page overlaps what is shown, so that row is
        // skipped. The remaining rows are added at the end in page order; e.g. a page of 50
        // against 100 held rows makes up to 5,000 id comparisons.
        List<QobuzBaseItem> __list = new ArrayList<QobuzBaseItem>();

        for (int j = 0, size = list.size(); j < size; ++j) {
            QobuzBaseItem newItem = list.get(j);

            if (newItem instanceof QobuzSelectedByQobuzItem) {
                boolean exist = false;

                for (int i = 0, size2 = items.size(); i < size2; ++i) {
                    QobuzBaseItem aItem = items.get(i);
                    if (!(aItem instanceof QobuzSelectedByQobuzItem)) {
                        continue;
                    }

                    if (((QobuzSelectedByQobuzItem)aItem).id.equals(((QobuzSelectedByQobuzItem)newItem).id)) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    __list.add(newItem);
                }
            }
        }

        if (__list != null) {
            items.addAll(__list);
        }
    }

    private void setEmptyVisible(boolean visible)
    {
        // True shows the layout with the skin's no-results text; false hides it.
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            String hint = SkinHelper.lookupString("qobuz_No_Results");
            emptyTextView.setText(hint);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);

        // Other notifications go only to the base class. A genre filter change resets to offset 0
        // and reloads, as on resume.
        if (!(data instanceof ObservableMessage)) {
            return;
        }

        MessageType type = ((ObservableMessage)data).getType();
        if (type == MessageType.Type_MainPage_Filter_Genres) {
            showLogoutDialog();
            applyPullMode();
        }
    }

    private void showLogoutDialog()
    {
        // Dropping the rows and zeroing the offset makes the next successful page replace the list
        // instead of being appended to it.
        if (items != null) {
            items.clear();
            items = null;
        }

        pageOffset = 0;
    }
}
