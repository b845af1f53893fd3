/*
 * Shows a two-column pull-to-refresh grid of album entries handed in by the caller, titled as
 * similar albums. setData must run before the view is created, because initView passes the current
 * tracks and albumType to the AlbumGridAdapter at that point. Tapping a cell opens
 * FragTabGenresTracksDetail for that album, and the more button opens the search page. Neither
 * action hides this fragment.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class FragTabOtherAlbumsMoreInfo extends FragTidalBase implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private Resources resources = null;

    private AlbumGridAdapter adapter = null;
    private List<TiDalTracksBaseItem>tracks = new ArrayList<TiDalTracksBaseItem>();
    private String albumType="";

    /**
     * Only replaces the references. After the view exists, the grid still shows what initView gave
     * the adapter, but item taps look up the new list.
     */
    public void setData(List<TiDalTracksBaseItem>list,String albumType){
        tracks = list;
        this.albumType = albumType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fetched before super.onCreate, so it is ready for initView and onResume, which read
        // dimensions and colors from it.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the kept root view and detaches it from any previous parent before it is returned
        // again.
        if(cview == null){
            cview = inflater.inflate(
                    R.layout.frag_tidal_otheralbums_info, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // gridView is assigned in initView, so this relies on onCreateView having run first, as
        // the fragment lifecycle orders it. PULL_FROM_END allows only pulling from the bottom
        // edge.
        gridView.setJustScrolling(false);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
    }

    @Override
    public void initView() {

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        titleView.setText(SkinHelper.lookupString("tidal_Similar_Albums").toUpperCase());
        this.showEmptyView(false);
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        // One width_20 dimension is used for the column gap, the row gap and the padding on all
        // four sides.
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20),resources.getDimensionPixelSize(R.dimen.width_20),
                resources.getDimensionPixelSize(R.dimen.width_20),resources.getDimensionPixelSize(R.dimen.width_20));
        adapter = new AlbumGridAdapter(getActivity(),albumType, -1);
        adapter.setData(tracks);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        adapter.setOnItemClickListener(new AlbumGridAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position) {
                FragTabGenresTracksDetail track = new FragTabGenresTracksDetail();
                TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                // The freshly created item is replaced by the list entry itself, so the album_id
                // assignment below changes the entry stored in tracks.
                item = tracks.get(position);
                // The detail page opens with source "albums" and reads album_id, which here is
                // filled from the entry's song_id.
                item.album_id = item.song_id;
                track.setTrackAndSource(item, "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, track, true);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popBack(getActivity());
            } else if (v == moreButton) {
                // Opens the search page on top without hiding this fragment, unlike the genres
                // page.
                FragTiDalSearchMain f = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };
}
