/*
 * Shows an artist's page as a three-row menu of discography, similar artists and biography, with
 * the artist's name upper-cased as the title. The artist is read from the release given to
 * setReleaseItem or setArtistItem, which must be called before the view is built. Discography
 * opens its detail page directly. Similar artists fetches up to 50 first. Biography fetches the
 * artist once, keeps it in artist, and starts BiographyActivity with it. Each fetch shows the
 * loading dialog and posts its result to handler, where the dialog is hidden.
 */
package com.galsaza.view.pagesmsccontent.qobuz.artist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.BiographyActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.discography.FragDiscographyDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * An artist's page: its discography, the similar artists and its biography. The artist comes as
 * the artist_id and artist_name of a release (setReleaseItem or setArtistItem).
 */
public class FragQobuzSeeArtist extends FragQobuzBase {

    /**
     * Source of artist_id and artist_name. With null, the title is empty and menu taps do nothing.
     */
    private QobuzNewReleasesItem release = null;
    /** The artist as read from the catalogue; holds the biography. */
    private ArtistAlbumItem artist = null;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Fetch callbacks post here, so fragment changes and the activity start run on the looper of
     * the thread that created this fragment.
     */
    private final Handler handler = new Handler();

    public void setReleaseItem(QobuzNewReleasesItem release) {
        this.release = release;
    }

    /**
     * Same as setReleaseItem; the release carries the artist.
     */
    public void setArtistItem(QobuzNewReleasesItem release) {
        setReleaseItem(release);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // The empty hint is hidden for good, since the menu always has three rows.
        cview.findViewById(R.id.vemptyHint).setVisibility(View.GONE);
        moreButton.setVisibility(View.INVISIBLE);
        // A null release or a null name gives an empty title.
        titleView.setText(release == null || release.artist_name == null ? "" : release.artist_name.toUpperCase());
        initPageView(cview);

        // Entry order must match the index checks in bindSlots: 0 is discography, 1 similar
        // artists, 2 biography.
        List<String> entries = new ArrayList<String>();
        entries.add(SkinHelper.lookupString("qobuz_Discography"));
        entries.add(SkinHelper.lookupString("qobuz_Similar_Artists"));
        entries.add(SkinHelper.lookupString("qobuz_Biography"));
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_setting_layout, R.id.item_setting_text, entries));
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows of the pull list are counted in position, so they are subtracted,
                // e.g. position 2 with one header is index 1, similar artists.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                if (release == null) {
                    return;
                }
                if (index == 0) {
                    FragDiscographyDetail frag = new FragDiscographyDetail();
                    frag.setRelease(release);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (index == 1) {
                    showSimilarArtists();
                } else if (index == 2) {
                    showBiography();
                }
            }
        });
    }

    @Override
    public void initUtils() {
    }

    private void showSimilarArtists() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        // Requests similar artists from offset 0, at most 50; the loading dialog stays up until a
        // callback hides it.
        QobuzApi.getSimilarArtists(release.artist_id, 0, 50, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // The dialog is hidden first; if the fragment has left its activity by the
                        // time the result arrives, nothing opens.
                        if (getActivity() == null) {
                            return;
                        }
                        FragSimilarArtistDetail frag = new FragSimilarArtistDetail();
                        // The list is passed on as returned, including an empty or null one.
                        frag.setItems(list);
                        frag.setRelease(release, SkinHelper.lookupString("qobuz_Similar_Artists"));
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                });
            }

            @Override
            public void onError(Throwable error, int errCode) {
                // On error, only the loading dialog closes and the page stays as it is.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        });
    }

    /**
     * Reads the artist (first album page, which carries the biography) once, then opens the
     * biography screen with it.
     */
    private void showBiography() {
        // A later tap reuses the artist read before, with no new request.
        if (artist != null) {
            openBiography();
            return;
        }
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        // Asks for a single item; only whether that first entry is an ArtistAlbumItem matters
        // here.
        QobuzApi.fetchArtistAlbums(release.artist_id, "albums", 0, 1, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> list) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // An empty result, or a first entry of another type, leaves artist null
                        // and opens nothing, so the next tap asks again.
                        if (list != null && list.size() > 0 && list.get(0) instanceof ArtistAlbumItem) {
                            artist = (ArtistAlbumItem) list.get(0);
                            openBiography();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error, int errCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        });
    }

    private void openBiography() {
        // The fetch can return after the fragment has left its activity; then no screen is
        // started.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), BiographyActivity.class);
        intent.putExtra("BiographyActivity", artist);
        startActivity(intent);
    }
}
