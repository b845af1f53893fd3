/*
 * Shows the user's favorite Qobuz albums in a pull-to-refresh list, filtered by the genres checked
 * in FragQobuzFavorites.genres. loadAlbums asks QobuzApi for the "albums" favorites, and
 * loadCallback stores the result in albums before calling refreshList. refreshList runs
 * filterAlbums to build visibleAlbums and then posts the adapter update and the empty-hint state
 * to the handler. update reloads from the server when albums are deleted, and only re-filters the
 * cached albums when a genre filter is published. A tap opens the release detail for the tapped
 * visible album.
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
import com.galsaza.adapter.qobuz.AlbumsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragFavoriteAlbums extends FragQobuzBase {
    private Resources resources = null;
    private Handler handler = new Handler();
    private RelativeLayout container = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHint = null;
    /**
     * The full list from the last successful load; it is kept across resumes so the server is not
     * asked again.
     */
    private List<QobuzBaseItem> albums = new ArrayList<QobuzBaseItem>();
    /**
     * The filtered subset that the adapter shows. Click positions index into this list, not into
     * albums.
     */
    private List<QobuzBaseItem> visibleAlbums = new ArrayList<QobuzBaseItem>();
    private AlbumsAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();

        // Pull-to-refresh is turned off for this page.
        super.onCreate(savedInstanceState);
        this.pullEnabled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_favorite_albums, null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (albums != null && albums.size() > 0) {
            // Cached albums are only re-filtered, which picks up any genre change made while the
            // page was hidden.
            refreshList();
        } else {
            loadAlbums();
        }
    }

    @Override
    public void initView() {
        container = (RelativeLayout)cview.findViewById(R.id.container);
        infoLayout = (RelativeLayout)cview.findViewById(R.id.vinfolayout);
        emptyHint = (TextView)cview.findViewById(R.id.vemptyHint);

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        // Only a pull at the end of the list triggers a refresh, and that refresh reloads the
        // whole favorites list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        showEmptyHint(false);

        // The adapter is created and attached after the page view is set up.
        initPageView(cview);

        adapter = new AlbumsAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnPullToRefreshListener<ListView>() {
            @Override
            public void onPullToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadAlbums();
            }
        });

        adapter.setListener(new AlbumsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes visibleAlbums, because that is the list the adapter was given.
                SearchAlbumsItem item = (SearchAlbumsItem)visibleAlbums.get(position);
                FragNewReleaseDetail newReleaseDetail = new FragNewReleaseDetail();
                newReleaseDetail.setReleaseItem(item.coverReleaseItem(item));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, newReleaseDetail, true);
            }
        });
    }

    // 加载用户相册信息
    private void loadAlbums() {
        // The empty hint is hidden while a request is in progress; the loading dialog is dismissed
        // in both callbacks.
        showEmptyHint(false);
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        QobuzApi.loadUserFavorites("albums", loadCallback);
    }

    QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> viewData) {
            // The loading dialog and the pull indicator are dismissed on the handler's thread,
            // because the callback may run on another thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    listView.onRefreshComplete();
                }
            });

            // A null result keeps the previous albums, so the list still shows older data.
            if (viewData != null) {
                if (albums == null) {
                    albums = new ArrayList<QobuzBaseItem>();
                }

                albums = viewData;
            }

            refreshList();
        }

        @Override
        public void onError(Throwable error, int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    listView.onRefreshComplete();
                }
            });

            // On failure the cached albums are filtered and shown again, or the empty hint appears
            // if there are none.
            refreshList();
        }
    };

    private void showEmptyHint(final boolean isVisible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    infoLayout.setVisibility(View.VISIBLE);
                    String tipStr = SkinHelper.lookupString("qobuz_No_albums_added_to_favorites");
                    emptyHint.setText(tipStr);
                } else {
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Keeps albums whose genre_path has any id equal to a checked genre id. An album that matches
     * more than one checked genre is added only once. Albums
     * with no genre_path are always dropped while a filter list exists.
     */
    private void filterAlbums() {
        if (albums != null && albums.size() > 0) {
            if (visibleAlbums == null) {
                visibleAlbums = new ArrayList<QobuzBaseItem>();
            }

            List<QobuzBaseItem> checkedGenres = FragQobuzFavorites.genres;
            // A null or empty genre list means no filter, and every album is shown.
            if (checkedGenres != null && checkedGenres.size() > 0) {
                List<QobuzBaseItem> temp = new ArrayList<QobuzBaseItem>();
                int albumsSize = albums.size();
                nextAlbum:
                for (int index1 = 0; index1 < albumsSize; index1++) {
                    QobuzBaseItem item = albums.get(index1);
                    if (item instanceof SearchAlbumsItem) {
                        SearchAlbumsItem album = (SearchAlbumsItem)item;
                        // Elements that are not SearchAlbumsItem are also dropped while filtering.
                        // A genre list in which nothing is checked empties the view.
                        if (album.genre_path == null || album.genre_path.size() == 0) {
                            continue;
                        }

                        for (int index2 = 0; index2 < album.genre_path.size(); index2++) {
                            int id1 = album.genre_path.get(index2);
                            int genresSize = checkedGenres.size();
                            for (int index3 = 0; index3 < genresSize; index3++) {
                                QobuzBaseItem item2 = checkedGenres.get(index3);
                                if (item2 instanceof GenresItem) {
                                    GenresItem genres = (GenresItem)item2;
                                    // Genre ids are stored as strings and parsed on each
                                    // comparison; each id must be a decimal integer, or parseInt
                                    // throws NumberFormatException. For example, genre_path [112,
                                    // 119] with a checked genre "119" keeps the album.
                                    if (genres.bChecked && id1 == Integer.parseInt(genres.id)) {
                                        temp.add(item);
                                        continue nextAlbum;
                                    }
                                }
                            }
                        }
                    }
                }

                visibleAlbums = temp;
            } else {
                visibleAlbums = albums;
            }
        } else {
            // With no albums, visibleAlbums is emptied; the later check in
            // refreshList decides whether the empty hint shows.
            visibleAlbums = new ArrayList<QobuzBaseItem>();
            showEmptyHint(true);
        }
    }

    private void refreshList() {
        if (handler != null && adapter != null) {
            // Filtering runs on the calling thread, and only the view updates are posted.
            filterAlbums();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (visibleAlbums == null || visibleAlbums.size() == 0) {
                        showEmptyHint(true);
                    } else {
                        showEmptyHint(false);
                    }

                    adapter.setItems(visibleAlbums);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof ObservableMessage) {
            ObservableMessage msg = (ObservableMessage)data;
            MessageType msgType = msg.getType();
            // A deletion means the server list has changed, so the albums are fetched again.
            if (msgType == MessageType.Type_Delete_Albums) {
                loadAlbums();
            } else if (msgType == MessageType.Type_Favorites_Filter_Genres) {
                // A new genre choice needs only a re-filter of the cached albums; FragMainGenres
                // sets the static list before it publishes.
                refreshList();
            }
        }
    }

}
