/*
 * Lists playlists from QobuzApi in a pull-to-refresh grid and opens FragPlaylistDetail for a
 * tapped cell. The grid is set up once in onCreateView. Each resume or genre filter message resets
 * items and pageOffset through showLogoutDialog and reloads through applyPullMode, while pulling
 * up continues from the number of items already held. loadCallback posts results through handler:
 * an initial page is stored as items, and further pages are merged by appendNewItems, which drops
 * playlists whose id is already present. After every successful response the adapter is given
 * items and told to redraw.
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
import com.galsaza.adapter.qobuz.PlaylistGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragQobuzPlaylist extends FragQobuzBase
{
    private Resources resources;

    /**
     * Created with the fragment and tied to that thread's looper, and it carries the list updates
     * from loadCallback.
     */
    private Handler handler = new Handler();

    private RelativeLayout containerLayout = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Grid contents, indexed directly by click position. It is null before the first non-empty
     * page and after a reset.
     */
    private List<QobuzBaseItem> items = null;
    private PlaylistGridAdapter adapter = null;
    /**
     * Start position for the next request. It is zero on a fresh load and becomes items.size() on
     * pull-up, e.g. 50 once 50 unique playlists are held.
     */
    private int pageOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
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
        // The view is built and wired only on the first call. Afterwards the cached cview, with
        // its existing adapter and listeners, is returned.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_qobuz_playlist, null);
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
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(-1));

        // Every resume starts over: items are dropped and the first page is requested again.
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

        gridView = (PTRGridView)cview.findViewById(R.id.vgrid);
        // The mode and loading text color are set here and again in onResume. -1 is the ARGB value
        // 0xFFFFFFFF, opaque white.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(-1));
        gridView.getRefreshableView().setScrollingCacheEnabled(false);

        setEmptyVisible(false);
        initPageView(cview);

        adapter = new PlaylistGridAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        super.bindSlots();

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            // Left empty because only pulling from the end is enabled, and it is that pull that
            // loads more.
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
            }

            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // With no items yet the offset is not changed, so it stays zero after a reset.
                if (items != null) {
                    // Uses the count of unique playlists held. If 3 of a second page of 50 were
                    // already present, the next offset is 97, not 100.
                    pageOffset = items.size();
                }

                applyPullMode();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FragPlaylistDetail frag = new FragPlaylistDetail();
                // position indexes items directly, so the adapter must keep the same order. The
                // cast assumes every stored entry is a QobuzPlaylistItem, including the first
                // page, which is stored unfiltered.
                frag.setPlaylist((QobuzPlaylistItem) items.get(position), true);

                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    /**
     * Starts one load. It hides the empty hint, shows the loading indicator and asks QobuzApi for
     * playlists at pageOffset, and loadCallback handles the reply.
     */
    private void applyPullMode()
    {
        setEmptyVisible(false);

        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));

        QobuzApi.searchQobuzPlaylists(pageOffset, 50, loadCallback);
    }

    QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback()
    {
        @Override
        public void onSuccess(final List<QobuzBaseItem> list)
        {
            // Hidden before the adapter check, so the indicator clears even when no update is
            // posted.
            WAApplication.instance.showLoading(getActivity(), false, null);

            // adapter exists only after initView, so an early response changes nothing in the
            // grid.
            if (handler != null && adapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        gridView.onRefreshComplete();
                        // A first page with no playlists skips the merge. A later empty page still
                        // enters, and appendNewItems adds nothing.
                        if ((list != null && list.size() != 0) || pageOffset != 0) {
                            FragQobuzPlaylist.this.setEmptyVisible(false);

                            // append to the existing items, or take the new page as the list
                            if (items != null && items.size() > 0) {
                                FragQobuzPlaylist.this.appendNewItems(list);
                            } else {
                                // Keeps the received list object as items, and later pages are
                                // added into it.
                                items = list;
                            }
                        }

                        // Always runs, so the adapter is refreshed even if this response added
                        // nothing.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e, int errCode)
        {
            // On failure, already loaded playlists are pushed to the adapter again. With none,
            // only the pull and loading states are ended.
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
     * Appends only QobuzPlaylistItem entries whose id matches no playlist in items. For example,
     * ids x, y held and a page of y, z appends z alone. Entries in the same page are not compared
     * with one another, so a repeated id there is appended twice. items must be non-null, which
     * the caller ensures by checking it is non-empty.
     */
    private void appendNewItems(List<QobuzBaseItem> list)
    {
        List<QobuzBaseItem> __list = new ArrayList<QobuzBaseItem>();

        for (int j = 0, size = list.size(); j < size; ++j) {
            QobuzBaseItem newItem = list.get(j);

            if (newItem instanceof QobuzPlaylistItem) {
                boolean exist = false;

                for (int i = 0, size2 = items.size(); i < size2; ++i) {
                    QobuzBaseItem aItem = items.get(i);
                    if (!(aItem instanceof QobuzPlaylistItem)) {
                        continue;
                    }

                    if (((QobuzPlaylistItem)aItem).id.equals(((QobuzPlaylistItem)newItem).id)) {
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
     * Either shows the empty layout with the No_Results string from SkinHelper or hides it with
     * GONE.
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
     * Only ObservableMessage data is handled, and a genre filter change reloads from offset zero.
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
     * Clears and discards items and zeroes pageOffset, so that the following applyPullMode fetches
     * the first page.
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
