/*
 * Shows the list of playlists returned by TidalRequests.fetchMoods and opens a track list for the
 * one tapped. onCreateView builds or reuses the root view and wires the listeners, and
 * onActivityCreated then starts the request. The request's callback stores the items in
 * playlistItems and posts them to the GenreListAdapter through the handler, wrapped as a single
 * section. playlistItems is shared between that callback and the item click listener, which reads
 * it by the clicked position. The back button pops this fragment, and the more button adds a
 * search fragment and hides this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.playlists;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.adapter.tidal.GenreListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabPlayLists extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the fragment, so it is bound to the Looper of the thread that constructs it.
     * Adapter and empty-view updates from the request callback are posted through it.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    /**
     * Null until the first non-empty result arrives. The item click listener reads it by adapter
     * position, so each clicked position must match an index in this flat list.
     */
    private List<TiDalMainBaseItem> playlistItems = null;
    private ListView listView = null;
    private GenreListAdapter playlistsAdapter = null;
    /**
     * Shared by both title-bar buttons, which it tells apart by identity. Any other view given
     * this listener does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == FragTabPlayLists.this.backButton) {
                FragmentNavigator.popBack(FragTabPlayLists.this.getActivity());
            } else if (view == FragTabPlayLists.this.moreButton) {
                FragTiDalSearchMain searchFragment = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(FragTabPlayLists.this.getActivity(), R.id.vfrag, searchFragment, true);
                FragmentNavigator.hideFragment(FragTabPlayLists.this.getActivity(), FragTabPlayLists.this);
            }

        }
    };
    TidalRequests.ListCallback playlistsCallback = new TidalRequests.ListCallback() {
        @Override
        public void onFailure(Throwable error) {
            // A failure keeps whatever the adapter already shows. The empty view appears only when
            // the adapter holds no items, so the result of an earlier successful load stays
            // visible.
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (playlistsAdapter != null) {
                            if (playlistsAdapter.getItems() != null && playlistsAdapter.getItems().size() > 0) {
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
        public void onSuccess(List<TiDalMainBaseItem> items) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            } else if (items != null && items.size() > 0) {
                showEmptyView(false);
                // Stored before posting, so the click listener resolves positions against the same
                // list that fills the adapter's one section.
                playlistItems = items;
                List<TidalWhatsNewMainItem> mainItems = new ArrayList<TidalWhatsNewMainItem>();
                if (playlistItems != null) {
                    // All playlists are shown as one section of unlimited size
                    TidalWhatsNewMainItem mainItem = new TidalWhatsNewMainItem();
                    mainItem.mShowNum = -1;
                    mainItem.mTrackType = "playlists";
                    mainItem.mFeatureList.addAll(playlistItems);
                    mainItems.add(mainItem);
                }

                showPlaylists(mainItems);
            } else {
                // A null or empty list hides the loading dialog and shows the empty view. Any
                // earlier playlistItems are left in place.
                WAApplication.instance.showLoading(getActivity(), false, null);
                showEmptyView(true);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view outlives the view hierarchy. It is inflated once, and on later calls it is
        // detached from its old parent, because a View that already has a parent cannot be added
        // to a new container.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_playlists_main, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // initView must run first, because bindSlots attaches listeners to the buttons and the
        // adapter that it creates. Each call builds a fresh adapter, so the list stays empty until
        // a new result is posted.
        this.initView();
        this.bindSlots();
        this.initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each call here sends a new request and fills the adapter again once the result arrives.
        this.loadPlaylists();
    }

    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.backButton = (Button) cview.findViewById(R.id.vback);
        this.titleView = (TextView) cview.findViewById(R.id.vtitle);
        this.moreButton = (Button) cview.findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.VISIBLE);
        this.initPageView(cview);
        this.listView = (ListView) cview.findViewById(R.id.vlist);
        this.titleView.setText(SkinHelper.lookupString("tidal_Playlists").toUpperCase());
        this.setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        this.showEmptyView(false);
        this.playlistsAdapter = new GenreListAdapter(this.getActivity());
        this.listView.setAdapter(this.playlistsAdapter);
    }

    @Override
    public void bindSlots() {
        this.moreButton.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(this.clickListener);
        this.playlistsAdapter.setOnItemClickListener(new GenreListAdapter.GenreItemClickListener() {
            @Override
            public void onItemClick(int position, String category) {
                FragTabPlaylistsListViewTracks tracksFragment = new FragTabPlaylistsListViewTracks();
                TiDalMainBaseItem baseItem = new TiDalMainBaseItem();
                // The position indexes playlistItems directly. The result of covert2This on that
                // item and the category string reported by the adapter are given to the new track
                // fragment before it is added.
                tracksFragment.setPlaylistItem(baseItem.covert2This(FragTabPlayLists.this.playlistItems.get(position)), category);
                FragmentNavigator.addFragment(FragTabPlayLists.this.getActivity(), R.id.vfrag, tracksFragment, true);
                // This fragment is hidden rather than removed, so its view and playlistItems stay
                // in place for when it is shown again.
                FragmentNavigator.hideFragment(FragTabPlayLists.this.getActivity(), FragTabPlayLists.this);
            }
        });
    }

    @Override
    public void initUtils() {
        this.setupRefreshModes();
    }

    private void setupRefreshModes() {
    }

    private void loadPlaylists() {
        WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        // Hide the loading dialog if the request takes too long
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(FragTabPlayLists.this.getActivity(), false, null);
            }
        }, 15000L);
        this.showEmptyView(false);
        // The request is posted, so it is sent after onActivityCreated returns, with the loading
        // dialog up and the empty view hidden.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                TidalRequests.fetchMoods("320x320", FragTabPlayLists.this.playlistsCallback);
            }
        });
    }

    /**
     * Replacing the sections, refreshing the list and hiding the loading dialog all happen in one
     * posted runnable on the handler's thread. The caller has already hidden the empty view.
     */
    private void showPlaylists(final List<TidalWhatsNewMainItem> mainItems) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FragTabPlayLists.this.playlistsAdapter.setItems(mainItems);
                    FragTabPlayLists.this.playlistsAdapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(FragTabPlayLists.this.getActivity(), false, null);
                }
            });
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications are handled only by the base class. This list adds no reaction of its own.
        super.update(observable, data);
    }
}
