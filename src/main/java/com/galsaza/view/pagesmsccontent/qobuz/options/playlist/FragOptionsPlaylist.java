/*
 * Lists the signed-in user's playlists and opens a detail page for the one tapped. onResume shows
 * the loading dialog and starts the load. The shared callback hides the dialog and posts the
 * update to uiHandler, where showItems either fills the adapter or shows the empty hint. items is
 * only replaced by a non-null result, so a failed load or a null result leaves the previous rows
 * on screen.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.playlist;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.PlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import java.util.List;

/**
 * The signed-in user's own playlists, from the side menu; a tap opens the playlist for editing.
 * The list is loaded again on every resume, so changes made in the detail page show up.
 */
public class FragOptionsPlaylist extends FragQobuzBase {

    /**
     * Tied to the looper of the thread that creates the fragment. Both callback branches post
     * through it so that view changes run on that thread.
     */
    private Handler uiHandler = new Handler();

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHintView = null;

    private List<QobuzBaseItem> items = null;
    private PlaylistAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds only on the first call. Returning to the page reuses the existing view, adapter
        // and listeners.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_see_all_tracks, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPlaylists();
    }

    @Override
    public void initView() {
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // 0xFFFFFFFF is opaque white in ARGB, applied to the pull-to-refresh loading text.
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);
        // INVISIBLE keeps the more button's space, so the title stays where it is even though the
        // page has no menu.
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(SkinHelper.lookupString("qobuz_Playlists").toUpperCase());

        // Hidden at first. Only showItems turns it on, once a result or error arrives.
        setEmptyHintVisible(false);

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

        adapter.setOnItemClickListener(new PlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FragPlaylistDetail fragment = new FragPlaylistDetail();
                // position indexes items, which is the same list showItems handed to the adapter.
                // The cast requires every entry to be a QobuzPlaylistItem.
                fragment.setPlaylist((QobuzPlaylistItem) items.get(position), false);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    private void loadPlaylists() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        QobuzApi.loadUserPlaylists(true, loadCallback);
    }

    // A cached list may arrive first and the network list after it; each replaces the rows.
    QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> result) {
            // Hides the dialog straight from the callback, before the list update is posted.
            WAApplication.instance.showLoading(getActivity(), false, null);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null result keeps the earlier list, but showItems still runs so the empty
                    // hint matches what is held.
                    if (result != null) {
                        items = result;
                    }
                    showItems();
                }
            });
        }

        @Override
        public void onError(Throwable t, int resultCode) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Redraws from whatever items already holds: the rows from the last good load,
                    // or the empty hint if nothing has loaded.
                    showItems();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    private void showItems() {
        // Null items shows only the hint and leaves the adapter as it was. An empty list also
        // gives the adapter that empty list, so old rows disappear.
        if (items == null || items.size() == 0) {
            setEmptyHintVisible(true);
            if (items != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        } else {
            setEmptyHintVisible(false);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the info layout with the localised "no results" text, or removes it from the layout
     * with GONE.
     */
    private void setEmptyHintVisible(boolean visible) {
        if (visible) {
            infoLayout.setVisibility(View.VISIBLE);
            emptyHintView.setText(SkinHelper.lookupString("qobuz_No_Results"));
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }
}
