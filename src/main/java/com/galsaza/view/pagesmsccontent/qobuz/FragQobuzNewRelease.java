/*
 * Shows new releases from QobuzApi in a pull-to-refresh grid, loads them in pages, and opens
 * FragNewReleaseDetail when a cell is tapped. Each resume and each genre filter message calls
 * showLogoutDialog to drop the items and zero pageOffset, then calls applyPullMode to fetch from
 * the start. A pull-up sets pageOffset to the current item count and fetches again. loadCallback
 * posts each result through handler: the first non-empty page becomes items, and later pages pass
 * through appendNewItems, which skips ids already held. The pull, click, load and reset paths all
 * share items and pageOffset.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.NewReleasesAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragQobuzNewRelease extends FragQobuzBase
{
    private Resources resources;
    /**
     * Bound to the looper of the thread that constructs the fragment, and loadCallback posts its
     * list updates through it.
     */
    private Handler handler = new Handler();

    private RelativeLayout containerLayout = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Backing list for the grid. It is null until the first non-empty page arrives and again after
     * showLogoutDialog. A click position indexes it directly.
     */
    private List<QobuzBaseItem> items = null;

    /**
     * Offset for the next request. It is zero for a fresh load and set to items.size() on pull-up,
     * for example 50 after one page of 50 unique items.
     */
    private int pageOffset = 0;

    private NewReleasesAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState)
    {
        // cview is kept across calls, so the layout is inflated and wired once. Later calls, such
        // as coming back to this fragment, reuse the same view and adapter.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_qobuz_new_releases, null);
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

        gridView.setJustScrolling(false);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white for the loading text.
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(-1));

        // Each resume discards the loaded items and reloads from offset zero, so the grid restarts
        // at the first page.
        showLogoutDialog();
        applyPullMode();
    }

    @Override
    public void initView() {
        containerLayout = (RelativeLayout)cview.findViewById(R.id.container);
        emptyLayout = (RelativeLayout)cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView)cview.findViewById(R.id.emtpy_textview);
        gridView = (PTRGridView)cview.findViewById(R.id.vgrid);
        initPageView(cview);

        setEmptyVisible(false);

        // adapter
        adapter = new NewReleasesAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots()
    {
        // Only the pull-up callback loads, which matches the PULL_FROM_END mode set in onResume.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {

            }

            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Before the first page items is null, so the offset keeps its current value,
                // which is zero after a reset.
                if (items != null) {
                    // Counts unique held items because duplicates are dropped on append. For
                    // example, 50 + 48 = 98 when two ids of the second page were already present.
                    pageOffset = items.size();
                }

                applyPullMode();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                // position indexes items directly, so the adapter must list items in the same
                // order. The first page is stored unfiltered, so this cast relies on it holding
                // only QobuzNewReleasesItem entries.
                QobuzNewReleasesItem item = (QobuzNewReleasesItem) items.get(position);
                frag.setReleaseItem(item);

                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    /**
     * Shared load step for the first page and each pull-up. It hides the empty hint, shows the
     * loading indicator and requests new releases at pageOffset, and the results arrive in
     * loadCallback.
     */
    private void applyPullMode()
    {
        setEmptyVisible(false);

        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));

        QobuzApi.searchNewReleases(50, pageOffset, loadCallback);
    }

    QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback()
    {
        @Override
        public void onSuccess(final List<QobuzBaseItem> list)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);

            // adapter is null until initView runs, so a response arriving before then only hides
            // the loading indicator.
            if (handler != null && adapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        gridView.onRefreshComplete();
                        // An empty first page (pageOffset 0) leaves items untouched. An empty
                        // later page passes this test, and appendNewItems then adds nothing.
                        if ((list != null && list.size() != 0) || pageOffset != 0) {
                            FragQobuzNewRelease.this.setEmptyVisible(false);

                            // append to the existing items, or take the new page as the list
                            if (items != null && items.size() > 0) {
                                FragQobuzNewRelease.this.appendNewItems(list);
                            } else {
                                // The received list itself becomes items, and later pages are
                                // added to it in place.
                                items = list;
                            }
                        }

                        // Runs in every case, so the adapter is refreshed even when this response
                        // changed nothing.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e, int errCode)
        {
            // A failed load keeps what is already shown. With no items, the adapter is left alone
            // and only the pull and loading states end.
            if (items != null && items.size() != 0) {
                setEmptyVisible(false);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            gridView.onRefreshComplete();
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Adds to items only QobuzNewReleasesItem entries whose id is not already in items. Example:
     * items with ids a and b plus a page with b and c adds only c. New entries are checked against
     * items, not against each other, so an id repeated within one page is added twice. onSuccess
     * calls this only when items holds at least one entry.
     */
    private void appendNewItems(List<QobuzBaseItem> list)
    {
        List<QobuzBaseItem> __list = new ArrayList<QobuzBaseItem>();

        for (int j = 0, size = list.size(); j < size; ++j) {
            QobuzBaseItem newItem = list.get(j);

            if (newItem instanceof QobuzNewReleasesItem) {
                boolean exist = false;

                for (int i = 0, size2 = items.size(); i < size2; ++i) {
                    QobuzBaseItem aItem = items.get(i);
                    if (!(aItem instanceof QobuzNewReleasesItem)) {
                        continue;
                    }

                    if (((QobuzNewReleasesItem) aItem).id.equals(((QobuzNewReleasesItem) newItem).id)) {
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

    /**
     * true shows the layout with the No_Results text looked up through SkinHelper. false hides it
     * with GONE, so it takes no space.
     */
    private void setEmptyVisible(boolean visible)
    {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            String hint = SkinHelper.lookupString("qobuz_No_Results");
            emptyTextView.setText(hint);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only to ObservableMessage data, and a genre filter change reloads from the first
     * page.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);

        if (!(data instanceof ObservableMessage)) {
            return;
        }

        MessageType type = ((ObservableMessage)data).getType();
        if (type == MessageType.Type_MainPage_Filter_Genres) {
            showLogoutDialog();
            applyPullMode();
        }
    }

    /**
     * Resets paging: it clears and drops items and zeroes pageOffset, so the next applyPullMode
     * starts from the beginning.
     */
    private void showLogoutDialog()
    {
        if (items != null) {
            items.clear();
            items = null;
        }

        pageOffset = 0;
    }
}
