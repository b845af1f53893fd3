/*
 * Shows an artist's albums in a paged grid and opens a release detail page for the album tapped.
 * setRelease supplies the artist_id before any load, and items may be preset through setItems;
 * otherwise the first load starts after the enter animation. Pulling up from the grid's end sets
 * offset to the number of items held and requests the next page of up to 500. loadCallback then
 * unwraps the album list from the first returned element and appends it to items. Every path ends
 * in showLogoutDialog, which hands items to the adapter and toggles the no-results panel.
 */
package com.galsaza.view.pagesmsccontent.qobuz.discography;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragDiscographyDetail extends FragQobuzBase {

    private Resources resources = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    /**
     * Bound to the constructing thread's looper; all view work and navigation below is posted
     * through it.
     */
    private Handler handler = new Handler();

    private AlbumListAdapter adapter = null;
    /**
     * Starts empty rather than null, so the first onEnterAnimationEnd takes the load path and the
     * first pull-up computes offset 0.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    private QobuzNewReleasesItem release = null;
    /**
     * Index of the first album to request. Each pull-up sets it from items.size(), so 500 albums
     * held gives offset 500.
     */
    private int offset = 0;

    public void setItems(List<QobuzBaseItem> items)
    {
        this.items = items;
    }

    /**
     * Must precede the first load, which reads release.artist_id.
     */
    public void setRelease(QobuzNewReleasesItem release){
        this.release = release;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_discography_detail, null);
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
        // After a 100 ms delay, a non-empty list is rendered directly, and an empty or null one
        // starts a request from the current offset.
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
        gridView.setJustScrolling(false);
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

        // The header title comes from SkinHelper rather than from the caller.
        titleView.setText(SkinHelper.lookupString("qobuz_Discography").toUpperCase());

        showEmptyState(false);

        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        adapter = new AlbumListAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Only pull-up is handled, which matches the PULL_FROM_END mode set in onResume.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The next page starts after what is already held. A null list leaves the previous
                // offset in place.
                if(items!=null){
                    offset = items.size();
                }
                applyPullMode();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragNewReleaseDetail fragment = new FragNewReleaseDetail();
                        // Entries are ArtistAlbumTracks unwrapped from a load result. Each one is
                        // converted to a release item for the detail page.
                        ArtistAlbumTracks mitem = (ArtistAlbumTracks) items.get(position);
                        QobuzNewReleasesItem item = mitem.coverReleaseItem(mitem);
                        fragment.setReleaseItem(item);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                });
            }
        });
    }

    public void initUtils() {

    }

    private void applyPullMode(){
        // The no-results panel is hidden while a request runs; showLogoutDialog shows it again if
        // the result is still empty.
        showEmptyState(false);
        WAApplication.instance.showLoading(getActivity(),true,SkinHelper.lookupString("qobuz_Loading____"));
        // Passes "albums" together with the current offset and a page size of 500 to
        // fetchArtistAlbums.
        QobuzApi.fetchArtistAlbums(release.artist_id,
                "albums", offset, 500, loadCallback);
    }

    QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            // Grid and overlay changes are posted to the handler, while the list merge below runs
            // on the callback's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(),false,null);
                }
            });

            // Only the first response element is read, and it must be an ArtistAlbumItem. Its
            // mArtistAlbumTrackses list is appended when items already holds entries, so 500 held
            // plus 20 returned gives 520; an empty response leaves items as it was.
            if((offset!=0 || items!=null) && items.size()>0){
                if(FragDiscographyDetail.this.items!=null&&FragDiscographyDetail.this.items.size()>0){
                    FragDiscographyDetail.this.items.addAll( ((ArtistAlbumItem)items.get(0)).mArtistAlbumTrackses);
                }else{
                    // items then shares the response's list reference, so later appends add to
                    // that same list.
                    FragDiscographyDetail.this.items = ((ArtistAlbumItem)items.get(0)).mArtistAlbumTrackses;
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
                    // On failure the list already held is re-rendered, so earlier pages stay
                    // visible, and an empty list shows the no-results panel.
                    showLogoutDialog();
                    WAApplication.instance.showLoading(getActivity(),false,null);
                }
            });
        }
    };

    /**
     * Posts a render of the current items. The no-results panel shows when items is null or empty,
     * and the adapter receives the same list reference before it redraws.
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
     * The no-results text is looked up each time the panel is shown. GONE removes the panel from
     * layout.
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
