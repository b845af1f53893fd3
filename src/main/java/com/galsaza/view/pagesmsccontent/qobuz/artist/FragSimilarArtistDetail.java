/*
 * Shows a grid of artists similar to a release's artist, and opens an artist page for the one
 * tapped. Callers pass the release and title through setRelease before the view is built, because
 * initView reads the title once and the load reads release.artist_id. After the enter animation
 * ends, items already set through setItems are rendered directly. Otherwise getSimilarArtists is
 * called, and loadCallback stores the result in the shared items list. Both paths end in
 * showLogoutDialog, which hands the list to the adapter and toggles the no-results panel through
 * the handler.
 */
package com.galsaza.view.pagesmsccontent.qobuz.artist;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.SimilarArtistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;

import java.util.List;
import java.util.Observable;

/**
 * Grid page of artists similar to a release, fetched by the release's artist_id. When items were
 * set beforehand, they are shown without a request.
 */
public class FragSimilarArtistDetail extends FragQobuzBase {

    private Resources resources = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. Every view update and
     * navigation below is posted through it, so callback results reach the views in posting order.
     */
    private Handler handler = new Handler();
    private String title = "";

    private SimilarArtistAdapter adapter = null;
    /**
     * Shared by the click handler, loadCallback and showLogoutDialog. It stays null until setItems
     * or a successful non-empty load, and grid positions index into it directly.
     */
    private List<QobuzBaseItem> items = null;
    private QobuzNewReleasesItem release = null;
    private int offset = 0;

    /**
     * A non-empty preset list skips the network request in onEnterAnimationEnd. The list is kept
     * by reference, so a later load may append to it.
     */
    public void setItems(List<QobuzBaseItem> items)
    {
        this.items = items;
    }

    /**
     * Must be called before the view is created: initView reads title only on first inflation, and
     * the load dereferences release.artist_id.
     */
    public void setRelease(QobuzNewReleasesItem release, String title){
        this.release = release;
        this.title = title;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across view recreation, so inflation, view lookup and listener binding run
        // only the first time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_similar_artist_detail, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onEnterAnimationEnd(){
        // The 100 ms delay lets the transition finish before the grid is rendered or the loading
        // overlay appears. A non-empty list is rendered as it is; a null or empty one triggers a
        // request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(items!=null && items.size()>0){
                    showLogoutDialog();
                }else{
                    applyPullMode();
                }
            }
        },100);
    }

    @Override
    public void onResume() {
        super.onResume();

        /* Configure the PullToRefreshGridView */
        gridView.setJustScrolling(true);
        // Only the end of the grid can be pulled, and the pull indicator text is drawn in opaque
        // white; both are reapplied on every resume.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0XFFFFFFFF));
    }

    public void initView() {

        resources = WAApplication.instance.getResources();
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        // A null title becomes an empty header instead of failing on toUpperCase.
        titleView.setText(title==null?"":title.toUpperCase());

        showEmptyState(false);

        adapter = new SimilarArtistAdapter(getActivity(),this);
        gridView.setAdapter(adapter);
    }

    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragQobuzSeeArtist fragment  = new FragQobuzSeeArtist();
                        // position indexes the shared items list, which is the list the adapter
                        // was last given. Each entry is cast to SimilarArtistItem and converted to
                        // a release item for the artist page.
                        SimilarArtistItem mitem = (SimilarArtistItem)items.get(position);
                        QobuzNewReleasesItem item = mitem.coverReleaseItem(mitem);
                        fragment.setReleaseItem(item);
                        replaceFragment(getActivity(), R.id.vfrag, fragment,true);
                    }
                });
            }
        });
    }

    public void initUtils() {

    }

    private void applyPullMode(){
        // The overlay stays up until loadCallback hides it on success or error. The request starts
        // at offset and asks for a page of 500.
        WAApplication.instance.showLoading(getActivity(),true, SkinHelper.lookupString("qobuz_Loading____"));
        QobuzApi.getSimilarArtists(release.artist_id,offset,500,loadCallback);
    }

    QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            // Grid and overlay changes are posted to the handler, while the list update below runs
            // on the thread that invoked the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(),false,null);
                }
            });

            // A non-empty result is appended when items already holds entries and replaces it
            // otherwise, so 3 held plus 2 returned gives 5. An empty result leaves items unchanged
            // but still re-renders.
            if((offset!=0 || items!=null) && items.size()>0){
                if(FragSimilarArtistDetail.this.items!=null&&FragSimilarArtistDetail.this.items.size()>0){
                    FragSimilarArtistDetail.this.items.addAll(items);
                }else{
                    FragSimilarArtistDetail.this.items = items;
                }
            }
            showLogoutDialog();
        }

        @Override
        public void onError(Throwable error, int type) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    // On failure the current items are rendered as they are, so a null or empty
                    // list shows the no-results panel.
                    showLogoutDialog();
                    WAApplication.instance.showLoading(getActivity(),false,null);
                }
            });

        }
    };

    /**
     * Posts a render of the current items. The no-results panel shows when items is null or empty,
     * and the adapter gets the same list reference before it is told to redraw.
     */
    private void showLogoutDialog() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (items == null || items.size() == 0) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * The no-results text is looked up each time the panel is shown. Hiding uses GONE, so the
     * panel takes no layout space.
     */
    private void showEmptyState(boolean isShown) {
        if (isShown) {
            emptyLayout.setVisibility(View.VISIBLE);
            String text = SkinHelper.lookupString("qobuz_No_Results");
            emptyTextView.setText(text);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }
    }
}
