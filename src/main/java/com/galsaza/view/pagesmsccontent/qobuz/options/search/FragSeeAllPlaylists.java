/*
 * Shows all playlists matching a keyword, which setKeyword must supply before the view is built,
 * fetched from QobuzApi 50 at a time. The first page loads 100 ms after the enter animation ends.
 * Each pull from the list's end sets offset to the number of items already held and loads again.
 * searchCallback converts each returned search item with covert and appends it to the shared items
 * list on the UI thread. showItems then either hands that list to the adapter or shows the
 * no-results hint, and tapping a row opens that playlist's detail page.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.PlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Every playlist found for one search keyword, in pages of 50 appended on pull-up from the end.
 */
public class FragSeeAllPlaylists extends FragQobuzBase {

    /**
     * Runs result handling on the thread that created the fragment, and delays the first request
     * until after the enter animation.
     */
    private Handler uiHandler = new Handler();

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHintView = null;

    /**
     * Every playlist loaded so far, in load order. The list is created on the first answer and
     * only appended to, so its size is the offset of the next page.
     */
    private List<QobuzBaseItem> items = null;
    private PlaylistAdapter adapter = null;

    /**
     * Index of the first playlist the next request asks for. It is 0 for the first page, then the
     * count already held, e.g. 50 after one full page.
     */
    private int offset = 0;

    /**
     * Must be set before onCreateView, because initView writes it into the title; it is also sent
     * with every request.
     */
    private String keyword = "";

    public void setKeyword(String key) {
        keyword = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullEnabled = false;
    }

    @Override
    protected void onEnterAnimationEnd() {
        // The first page request starts 100 ms after the animation ends, while offset is still 0.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSearchResults();
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in cview, so coming back to this fragment reuses the
        // same views, adapter and listeners instead of binding them twice.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_see_all_tracks, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Only a pull up from the bottom triggers a refresh, and that refresh is the load-more
        // path; there is no pull-down reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);
        moreButton.setVisibility(View.INVISIBLE);
        // A null keyword shows an empty title instead of failing in toUpperCase.
        titleView.setText((keyword == null ? "" : keyword).toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        setEmptyHintVisible(false);

        // The adapter must exist before bindSlots runs, because bindSlots registers the row click
        // listener on it.
        adapter = new PlaylistAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Pulling from the end loads the next page after the items already shown
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded yet, offset keeps its value, so a pull on an empty list asks
                // for the same page again.
                if (items != null && items.size() > 0) {
                    offset = items.size();
                }
                loadSearchResults();
            }
        });

        adapter.setOnItemClickListener(new PlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openItem(position);
            }
        });
    }

    private void openItem(int position) {
        FragPlaylistDetail fragment = new FragPlaylistDetail();
        // position indexes items, the same list the adapter shows. The cast requires that covert
        // produced a playlist item for each entry.
        fragment.setPlaylist((QobuzPlaylistItem) items.get(position), true);
        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
    }

    private void loadSearchResults() {
        // Both callback branches hide this loading dialog again.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        // Requests 50 playlists starting at offset; e.g. with 100 already held, this call asks for
        // entries 100 to 149.
        QobuzApi.searchAllPlaylists(keyword, offset, 50, searchCallback);
    }

    QobuzApi.ListCallback searchCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> result) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Results are applied only while both the handler and the adapter exist.
            if (uiHandler != null && adapter != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the pull animation first, so the list can be pulled again for the
                        // next page.
                        listView.onRefreshComplete();
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        // Only the first result element is read, and only when it is a
                        // SearchPlaylistsData. Any other answer appends nothing but still
                        // refreshes the view.
                        if (result != null && result.size() > 0 && result.get(0) instanceof SearchPlaylistsData) {
                            SearchPlaylistsData data = (SearchPlaylistsData) result.get(0);
                            if (data.mPlaylistsItemsList != null) {
                                for (SearchPlaylistsItem item : data.mPlaylistsItemsList) {
                                    items.add(item.covert(item));
                                }
                            }
                        }
                        showItems();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable t, int resultCode) {
            // On error nothing is appended. The list keeps what it had, or the empty hint shows if
            // nothing was ever loaded.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showItems();
                    listView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    private void showItems() {
        // An empty or never-created list shows the hint and leaves the adapter untouched.
        if (items == null || items.size() == 0) {
            setEmptyHintVisible(true);
        } else {
            setEmptyHintVisible(false);
            // The adapter receives the same list object that later pages append to.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void setEmptyHintVisible(boolean visible) {
        if (visible) {
            infoLayout.setVisibility(View.VISIBLE);
            emptyHintView.setText(SkinHelper.lookupString("qobuz_No_Results"));
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }
}
