/*
 * Shows the TIDAL genre list: it inflates or reuses its root view, wires the back, more and
 * genre-item clicks, then, once the activity exists, requests the genres while a loading indicator
 * is up. The request callback wraps every returned genre into one section item and hands it to
 * GenreListAdapter through the handler, or shows the empty view when nothing came back. items
 * keeps the raw result so that a tapped position can be mapped back to a genre. That genre then
 * opens in FragTidalGenresGroupViewTrack. The more button opens the search page, and both taps
 * hide this fragment.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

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

public class FragTabGenresMain extends FragTidalBase implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread; every
     * adapter and loading-indicator update below goes through it.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    /**
     * Holds the unwrapped result of the last non-empty fetch; it stays null until a fetch
     * succeeds.
     */
    private List<TiDalMainBaseItem> items = null;

    private ListView listView = null;

    private GenreListAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view re-creation. A reused view must first be detached from
        // its old parent, because a view with a parent cannot be added to the new container.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_genres_main, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }

        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the list, adapter and empty view exist before the request
        // starts.
        loadData();
    }

    @Override
    public void initView() {

        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        listView = (ListView) cview.findViewById(R.id.vlist);
        titleView.setText(SkinHelper.lookupString("tidal_Genres").toUpperCase());
        this.setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
        // The empty view stays hidden until a fetch actually returns nothing or fails.
        this.showEmptyView(false);
        adapter = new GenreListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new GenreListAdapter.GenreItemClickListener() {
            @Override
            public void onItemClick(int position, String src) {
                FragTidalGenresGroupViewTrack track = new FragTidalGenresGroupViewTrack();
                TiDalMainBaseItem item = new TiDalMainBaseItem();
                // position indexes items, the raw result list, not the adapter's single wrapped
                // section. This assumes the adapter reports genre positions in the same order as
                // the fetched result.
                item = TiDalMainBaseItem.covert2This(items.get(position));
                track.setItem(item);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresMain.this);
            }
        });
    }

    @Override
    public void initUtils() {
        setupRefreshModes();
    }

    private void setupRefreshModes() {

    }

    /**
     * 加载TIDAL模块各栏目信息
     */
    private void loadData() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
        // Dismiss the loading indicator after a timeout in case no response arrives
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        this.showEmptyView(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The request is started from a posted runnable, so it begins after the current
                // main-thread work finishes.
                TidalRequests.fetchGenres("220x146", loadCallback);
            }
        });
    }

    TidalRequests.ListCallback loadCallback = new TidalRequests.ListCallback() {
        @Override
        public void onSuccess(List<TiDalMainBaseItem> result) {
            if (handler == null)
                return;

            // An empty or null result hides the indicator at once and shows the empty view. Genres
            // already in the adapter are left as they were.
            if(result!=null && result.size()>0){
                showEmptyView(false);
                items = result;
                List<TidalWhatsNewMainItem> tmpMainItems = null;
                tmpMainItems = new ArrayList<>();

                // Wrap all genres into a single section item
                if (items != null) {
                    // Every genre goes into one section item's mFeatureList. For example, 12
                    // genres give an adapter list of size 1 whose feature list holds 12 entries.
                    TidalWhatsNewMainItem newestItem = new TidalWhatsNewMainItem();
                    newestItem.mShowNum = -1;
                    newestItem.mTrackType = "genres";
                    newestItem.mFeatureList.addAll(items);
                    tmpMainItems.add(newestItem);
                }

                showGenres(tmpMainItems);
            }
            else{
                WAApplication.instance.showLoading(getActivity(), false, null);
                showEmptyView(true);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (handler == null)
                return;

            // On failure, the empty view is shown only when the adapter holds no data, so genres
            // loaded earlier stay visible.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (adapter != null) {
                        if (adapter.getData() != null && adapter.getData().size() > 0){
                            showEmptyView(false);
                        }
                        else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }
    };

    private void showGenres(List<TidalWhatsNewMainItem> genres) {
        if (handler == null)
            return;

        final List<TidalWhatsNewMainItem> g = genres;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The data is set and notified inside the posted runnable, so the ListView is
                // changed on the handler's thread.
                adapter.setData(g);
                adapter.notifyDataSetChanged();
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by identity against the fields set in initView.
            if (v == backButton) {
                FragmentNavigator.popBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain f = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresMain.this);
            }
        }
    };
}
