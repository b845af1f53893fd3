/*
 * Shows the user's favorite Qobuz artists in a pull-to-refresh list, without any filtering.
 * loadArtists asks QobuzApi for the "artists" favorites, and loadCallback stores the result in
 * artists before calling refreshList. refreshList copies that list into visibleArtists and then
 * posts the adapter update and the empty-hint state to the handler. Tapping a row opens the artist
 * page for that visible artist, and a published artist deletion triggers a reload.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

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
import com.galsaza.adapter.qobuz.ArtistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragFavoriteArtists extends FragQobuzBase {
    private Resources resources = null;
    private Handler handler = new Handler();
    private RelativeLayout container = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHint = null;
    /**
     * The last loaded list; when it is not empty, onResume reuses it instead of fetching again.
     */
    private List<QobuzBaseItem> artists = new ArrayList<QobuzBaseItem>();
    /**
     * The list given to the adapter; click positions index into it.
     */
    private List<QobuzBaseItem> visibleArtists = new ArrayList<QobuzBaseItem>();
    private ArtistsAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is turned off for this page.
        this.pullEnabled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_qobuz_favorite_artists, null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty cache only refreshes the display, while an empty or null cache triggers a
        // server request.
        if (artists != null && artists.size() > 0) {
            refreshList();
        } else {
            loadArtists();
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        container = (RelativeLayout)cview.findViewById(R.id.container);
        infoLayout = (RelativeLayout)cview.findViewById(R.id.vinfolayout);
        emptyHint = (TextView)cview.findViewById(R.id.vemptyHint);

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        // A pull at the end of the list reloads all favorite artists rather than loading a next
        // page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);

        adapter = new ArtistsAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnPullToRefreshListener<ListView>() {
            @Override
            public void onPullToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadArtists();
            }
        });

        adapter.setListener(new ArtistsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FragQobuzSeeArtist artistsFrag = new FragQobuzSeeArtist();
                // position indexes visibleArtists, the list the adapter is showing.
                SearchArtistsItem searchArtistsItem = (SearchArtistsItem)visibleArtists.get(position);
                artistsFrag.setArtistItem(searchArtistsItem.coverReleaseItem(searchArtistsItem));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, artistsFrag, true);
            }
        });
    }

    private void loadArtists() {
        // The empty hint is hidden before the request, and the refresh that follows either
        // callback decides whether it shows again.
        showEmptyHint(false);
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        QobuzApi.loadUserFavorites("artists", loadCallback);
    }

    QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> viewData) {
            // The loading dialog and the pull indicator are cleared on the handler's thread, and
            // then the list is shown.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        listView.onRefreshComplete();
                    }
                });

                // A null result keeps the previously loaded artists.
                if (viewData != null) {
                    if (artists == null) {
                        artists = new ArrayList<QobuzBaseItem>();
                    }
                    artists = viewData;
                }

                refreshList();
            }
        }

        @Override
        public void onError(Throwable error, int errorCode) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });


                // On failure the cached artists are shown again, or the empty hint appears if
                // there are none.
                refreshList();
            }
        }
    };

    private void filterArtists() {
        if (artists != null && artists.size() > 0) {
            if (visibleArtists == null) {
                visibleArtists = new ArrayList<QobuzBaseItem>();
            }

            // No filter is applied here, so visibleArtists refers to the same list object as
            // artists.
            visibleArtists = artists;
        } else {
            // With nothing loaded, an empty list is shown, and the hint is asked for both here and
            // in the runnable that refreshList posts.
            visibleArtists = new ArrayList<QobuzBaseItem>();
            showEmptyHint(true);
        }
    }

    private void refreshList() {
        if (handler != null && adapter != null) {
            // The lists are updated on the calling thread, and the adapter is changed only inside
            // the posted runnable.
            filterArtists();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (visibleArtists == null || visibleArtists.size() == 0) {
                        showEmptyHint(true);
                    } else {
                        showEmptyHint(false);
                    }

                    adapter.setItems(visibleArtists);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showEmptyHint(final boolean isVisible) {
        // Visibility is changed inside a posted runnable, so this may be called from any thread
        // that can reach the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    infoLayout.setVisibility(View.VISIBLE);
                    String tipStr = SkinHelper.lookupString("qobuz_No_artists_added_to_favorites");
                    emptyHint.setText(tipStr);
                } else {
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof ObservableMessage) {
            ObservableMessage msg = (ObservableMessage)data;
            MessageType msgType = msg.getType();
            // Only an artist deletion is handled; other message types, including genre filters,
            // leave the list unchanged.
            if (msgType == MessageType.Type_Delete_Artist) {
                loadArtists();
            }
        }
    }

}
