/*
 * Shows a ready list of albums, handed in through setAlbums, in a grid under the title given to
 * setReleaseItem; this page makes no request of its own. initView binds the list and shows the
 * no-results layout when the list is null or empty. A tap opens the tapped album's release detail.
 * Both setters must run before the view is first built, because the view is built once and reads
 * them only then.
 */
package com.galsaza.view.pagesmsccontent.qobuz.albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.qobuz.AlbumGridAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.List;

/**
 * Grid page of all the albums similar to a release, as the release page already loaded them;
 * a tap opens that album's release page.
 */
public class FragSimilarAlbumsDetail extends FragQobuzBase {

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    /**
     * Empty rather than null by default; a null passed in is shown as empty text.
     */
    private String title = "";

    private AlbumGridAdapter adapter = null;
    /**
     * Held as given. Grid positions index this list, so each entry must be a QobuzNewReleasesItem
     * for the tap cast to hold.
     */
    private List<QobuzBaseItem> albums = null;
    private QobuzNewReleasesItem releaseItem = null;

    /**
     * Call before the view is created; the title is shown upper-cased.
     */
    public void setReleaseItem(QobuzNewReleasesItem item, String title) {
        this.releaseItem = item;
        this.title = title;
    }

    public void setAlbums(List<QobuzBaseItem> albums) {
        this.albums = albums;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once, so setters called after this do not reach the shown view.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_similar_artist_detail, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

        // Hidden with INVISIBLE rather than GONE, so the button still takes its space in the
        // layout.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        titleView.setText(title == null ? "" : title.toUpperCase());

        adapter = new AlbumGridAdapter(getActivity(), this);
        adapter.setData(albums);
        gridView.setAdapter(adapter);

        // The empty layout shows for a null or empty list, e.g. when no similar albums were found.
        showEmptyState(albums == null || albums.size() == 0);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                // The position indexes albums directly, the same list the adapter was given.
                frag.setReleaseItem((QobuzNewReleasesItem) albums.get(position));
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void initUtils() {
    }

    private void showEmptyState(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTextView.setText(SkinHelper.lookupString("qobuz_No_Results"));
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
