/*
 * Shows one Deezer artist: a header with artist and track artwork and an artist-mix button, then
 * top-track, album and similar-artist sections. onCreateView builds and wires the views once;
 * onResume fetches the artist entry through DeezerAuth unless it already has children, and with no
 * artist set the title is empty and nothing loads. onArtistLoaded is reached from a synchronous
 * return of fetchEntry or from ArtistDetailCallback, and routes child entries by key to
 * per-section setters. Each setter stores its source and posts a delayed update that fills an
 * adapter or shows an empty text. Clicks replace the play queue or push further fragments; long
 * clicks and the more button open the options dialog, which FavoriteCheckCallback can refresh.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.DeezerAlbumsAdapter;
import com.galsaza.adapter.deezer.DeezerArtistsAdapter;
import com.galsaza.adapter.deezer.DeezerTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Renders the detail page for a Deezer artist with its top tracks,
 * albums and similar artists sections.
 */
public class FragDeezerArtistDetail extends FragDeezerBase {
    /**
     * The artist whose detail page is rendered.
     */
    private DeezerEntry artist = null;

    View headerView;

    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    private RelativeLayout headerLayout = null;
    private ImageView trackImage = null;
    private RoundImageView artistImage = null;
    private Button artistMixButton = null;

    /**
     * Albums section entry, kept so the albums see-all button can hand the full list to
     * FragDeezerAlbums.
     */
    private DeezerEntry albumsSource = null;
    private LinearLayout albumsLayout = null;
    private Button albumsSeeAllButton = null;
    private TextView albumsTitle = null;
    private ExpendGridView albumsGrid = null;
    private DeezerAlbumsAdapter albumsAdapter = null;
    private TextView emptyAlbumsText = null;

    /**
     * Similar-artists section entry, passed on by the artists see-all button.
     */
    private DeezerEntry similarArtistsSource = null;
    private LinearLayout artistsLayout = null;
    private Button artistsSeeAllButton = null;
    private TextView artistsTitle = null;
    private ExpendGridView artistsGrid = null;
    private DeezerArtistsAdapter artistsAdapter = null;
    private TextView emptySimilarText = null;

    /**
     * Top-tracks section entry; its name and url also become the queue source when a track is
     * tapped.
     */
    private DeezerEntry topTracksSource = null;
    private LinearLayout tracksLayout = null;
    private Button tracksSeeAllButton = null;
    private TextView tracksTitle = null;
    private ExpendListView tracksList = null;
    private DeezerTracksAdapter tracksAdapter = null;
    private TextView emptyTracksText = null;

    /**
     * Entry whose key matched "artist:<id>"; the mix button plays its url and is hidden while this
     * is null. It is never reset, so it survives later loads.
     */
    private DeezerEntry relatedArtist = null;

    /**
     * A null argument is ignored, and an entry with the same url as the current one does not
     * replace it, so the existing object and any children it already holds are kept.
     */
    public void setArtist(DeezerEntry artist) {
        if (artist != null && (this.artist == null || !this.artist.url.equals(artist.url))) {
            this.artist = artist;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across calls, so the view is inflated and wired only once; initView must
        // come before bindSlots because bindSlots attaches listeners to the views it finds.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_deezer_artist_detail, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // Uses the artist set before creation; with none the title is blank until the fragment is
        // recreated.
        titleView.setText((artist == null ? "" : artist.name).toUpperCase());
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        headerLayout = (RelativeLayout) cview.findViewById(R.id.artist_header_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        // The header height is taken as it stands from WAApplication.instance.errorCount.
        params.height = WAApplication.instance.errorCount;
        headerLayout.setLayoutParams(params);

        trackImage = (ImageView) cview.findViewById(R.id.track_image);
        artistImage = (RoundImageView) cview.findViewById(R.id.artist_image);
        artistMixButton = (Button) cview.findViewById(R.id.artist_mix);
        artistMixButton.setText(SkinHelper.lookupString("deezer_Artist_Mix"));

        tracksLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_tracks);
        // Each section starts hidden and is shown only by its update method once the artist entry
        // has been loaded.
        tracksLayout.setVisibility(View.GONE);
        tracksSeeAllButton = (Button) cview.findViewById(R.id.btn_tracks);
        tracksSeeAllButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all") + " >");
        tracksTitle = (TextView) cview.findViewById(R.id.txt_tracks);
        tracksTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Tracks"));
        tracksList = (ExpendListView) cview.findViewById(R.id.vlist_tracks);
        tracksList.setDivider(null);
        tracksList.setFocusable(false);
        emptyTracksText = (TextView) cview.findViewById(R.id.empty_tracks);
        emptyTracksText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_tracks_are_currently_available_"));
        tracksAdapter = new DeezerTracksAdapter(this);
        // The adapter caps the visible rows at 10; the see-all button opens the full list.
        tracksAdapter.setMaxCount(10);
        tracksList.setAdapter(tracksAdapter);

        albumsLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_albums);
        albumsLayout.setVisibility(View.GONE);
        emptyAlbumsText = (TextView) cview.findViewById(R.id.empty_albums);
        emptyAlbumsText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_albums_are_currently_available_"));
        albumsSeeAllButton = (Button) cview.findViewById(R.id.btn_albums);
        albumsSeeAllButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all") + " >");
        albumsTitle = (TextView) cview.findViewById(R.id.txt_albums);
        albumsTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Albums"));
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsGrid.setFocusable(false);
        // Both grids use two columns and the adapters cap them at four cells, so at most two rows
        // show per section.
        albumsGrid.setNumColumns(2);
        albumsGrid.setHorizontalSpacing(DeezerConfig.itemWidth);
        albumsGrid.setVerticalSpacing(0);
        albumsGrid.setPadding(DeezerConfig.itemSpacing, 0, DeezerConfig.itemSpacing, 0);
        albumsAdapter = new DeezerAlbumsAdapter(this);
        albumsAdapter.setMaxCount(4);
        albumsGrid.setAdapter(albumsAdapter);

        artistsLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_artists);
        artistsLayout.setVisibility(View.GONE);
        emptySimilarText = (TextView) cview.findViewById(R.id.empty_similar);
        emptySimilarText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_similar_artists_are_available_"));
        artistsSeeAllButton = (Button) cview.findViewById(R.id.btn_artists);
        artistsSeeAllButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all") + " >");
        artistsTitle = (TextView) cview.findViewById(R.id.txt_artists);
        artistsTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Similar_Artists"));
        artistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_artists);
        artistsGrid.setFocusable(false);
        artistsGrid.setNumColumns(2);
        artistsGrid.setVerticalSpacing(0);
        artistsGrid.setHorizontalSpacing(DeezerConfig.itemWidth);
        artistsGrid.setPadding(DeezerConfig.itemSpacing, 0, DeezerConfig.itemSpacing, 0);
        artistsAdapter = new DeezerArtistsAdapter(this);
        artistsAdapter.setMaxCount(4);
        artistsGrid.setAdapter(artistsAdapter);
    }

    /**
     * Loads the artist's image into the round header image.
     */
    private void loadArtistImage(DeezerEntry entry) {
        // A null entry leaves the current image untouched.
        if (entry != null) {
            loadArtwork(artistImage, DeezerEntry.pickImageUrl(entry.images));
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        artistMixButton.setOnClickListener(clickListener);

        // Runs on every global layout pass and sets the mix button's top margin to minus half its
        // height, so it straddles the header's lower edge; a button 80 px high gets a margin of
        // -40.
        cview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams mixButtonParams = (LinearLayout.LayoutParams) artistMixButton.getLayoutParams();
                mixButtonParams.topMargin = -artistMixButton.getHeight() / 2;
                artistMixButton.setLayoutParams(mixButtonParams);
            }
        });

        tracksSeeAllButton.setOnClickListener(clickListener);
        // Tapping a track replaces the play queue, starting at the tapped index, with the
        // top-tracks source.
        tracksAdapter.setItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int postion, List<DeezerEntry> items) {
                DeezerEntry item = items.get(postion);
                if (item != null) {
                    // A track with no preview url cannot be played, so only a toast appears and
                    // the queue stays as it was.
                    if (item.previewUrl == null) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    } else {
                        SourceItemBase sourceItem = new SourceItemBase();
                        sourceItem.Name = topTracksSource.name;
                        sourceItem.Source = "Deezer";
                        sourceItem.SearchUrl = topTracksSource.url;
                        List<AlbumInfo> albums = new ArrayList<>();
                        // The list always holds ten new AlbumInfo objects, matching the ten-row
                        // cap on the tracks list, and the tapped position is given as the start
                        // index.
                        for (int index = 0; index < 10; index++) {
                            albums.add(new AlbumInfo());
                        }
                        PlayQueueHelper.replaceQueueFromIndex(sourceItem, albums, postion);
                        showLoadingDialog(true);
                    }
                }
            }
        });
        // A long press fills the options dialog with the pressed track, shows options 6 and 7, and
        // asks for its favorite status before showing the dialog.
        tracksAdapter.setItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int postion, List<DeezerEntry> items) {
                if (items != null) {
                    DeezerEntry item = items.get(postion);
                    if (item != null) {
                        List<AlbumInfo> albums = Arrays.asList(DeezerAlbumInfo.convert(item));
                        setAlbumInfos(albums, 0);
                        setOptionsVisible(true, 6, 7);
                        updateFavoriteOptions(item.options);
                        requestFavoriteStatus(items, postion);
                        // Without a preview url, option 5 stays visible but disabled; otherwise
                        // updateOptionVisibility decides what shows.
                        if (item.previewUrl == null) {
                            setOptionsVisible(true, 5);
                            setOptionEnabled(5, false);
                        } else {
                            updateOptionVisibility();
                        }
                        showDlg(cview);
                    }
                }
            }
        });

        albumsSeeAllButton.setOnClickListener(clickListener);
        // Opens the tapped album's detail page through replaceFragment with the last argument set
        // to true.
        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeezerEntry album = albumsAdapter.getEntries().get(position);
                FragDeezerAlbumDetail fragment = new FragDeezerAlbumDetail();
                fragment.setAlbum(album);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });

        artistsSeeAllButton.setOnClickListener(clickListener);
        artistsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeezerEntry tempArtist = artistsAdapter.getEntries().get(position);
                // Tapping a similar artist opens another instance of this fragment, so artist
                // pages can chain one into the next.
                FragDeezerArtistDetail fragment = new FragDeezerArtistDetail();
                fragment.setArtist(tempArtist);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    @Override
    public void initUtils() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (artist != null) {
            loadArtistImage(artist);
            // Children already present mean the page was loaded before, so no fetch is made;
            // onArtistLoaded is not called again either, and the reused views keep what they
            // showed.
            if (artist.children != null && artist.children.items != null && artist.children.items.size() != 0) {
                // 如果已有数据则不再重找
            } else {
                // 如果没有数据则重新进行查找
                String url = artist.url;
                if (!url.isEmpty()) {
                    // The callback is created once and reused, so its retry count carries across
                    // resumes.
                    if (artistCallback == null) {
                        artistCallback = new ArtistDetailCallback();
                    }
                    // Passes 15000 to showLoadingWithDelay along with the localized loading text.
                    showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
                    // fetchEntry may return an entry at once as well as reporting through the
                    // callback later; the direct return goes through onArtistLoaded with cacheHit
                    // true.
                    DeezerEntry artistEntry = DeezerAuth.fetchEntry(url, artistCallback);
                    onArtistLoaded(artistEntry, true);
                }
            }
        }
    }

    /**
     * Created lazily in onResume and kept so repeated resumes share one retry count.
     */
    ArtistDetailCallback artistCallback = null;

    /**
     * Accepts an entry only if it has children; each child is matched against key patterns and
     * routed to the section setters, after which the mix button's visibility and the loading
     * indicator are settled.
     */
    private void onArtistLoaded(DeezerEntry artistEntry, boolean cacheHit) {
        if (artistEntry == null) {
            // A null from the synchronous path leaves the loading indicator up because the
            // callback may still deliver; a null from the callback path hides it.
            if (!cacheHit) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        }

        // An entry without children hides the loading indicator and leaves artist and every
        // section as they were.
        if (artistEntry.children == null
                || artistEntry.children.items == null
                || artistEntry.children.items.size() == 0) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        // The loaded entry replaces the field, so a later resume finds children and does not fetch
        // again.
        artist = artistEntry;
        loadArtistImage(artistEntry);

        List<DeezerEntry> sections = artistEntry.children.items;
        for (int i = 0; i < sections.size(); i++) {
            DeezerEntry sectionItem = sections.get(i);
            if (sectionItem == null) {
                continue;
            }
            // Keys are lowercased first, so "Artist.27.Tracks" matches the tracks pattern as
            // "artist.27.tracks" does; the checks run in order and the first match wins.
            String key = sectionItem.key.toLowerCase();
            // Each pattern needs "artist.", one or more digits, then the section word, anywhere in
            // the key; "artist:27" matches only the last pattern, which uses a colon.
            if (key.matches(".*[a][r][t][i][s][t][.][0-9]+[.][t][r][a][c][k][s].*")) {
                setTopTracks(sectionItem);
            } else if (key.matches(".*[a][r][t][i][s][t][.][0-9]+[.][a][l][b][u][m][s].*")) {
                setAlbums(sectionItem);
            } else if (key.matches(".*[a][r][t][i][s][t][.][0-9]+[.][r][e][l][a][t][e][d].*")) {
                setSimilarArtists(sectionItem);
            } else if (key.matches(".*[a][r][t][i][s][t][:][0-9]+.*")) {
                // The "artist:<id>" entry is the source played by the artist mix button
                setRelatedArtist(sectionItem);
            }
        }
        // The mix button shows only when some child matched the "artist:<id>" pattern in this load
        // or an earlier one.
        if (relatedArtist == null) {
            artistMixButton.setVisibility(View.GONE);
        } else {
            artistMixButton.setVisibility(View.VISIBLE);
        }
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /**
     * The source is stored at once so see-all and track taps use it before the delayed update
     * fills the list.
     */
    private void setTopTracks(final DeezerEntry tracks) {
        if (tracks != null) {
            topTracksSource = tracks;
            if (tracks.children != null && tracks.children.items != null && tracks.children.items.size() > 0) {
                // The first track's artwork is used as the header image.
                DeezerEntry firstTrack = tracks.children.items.get(0);
                setTracksImage(firstTrack);
            }

            // Filled after 300 ms, while albums and similar artists wait 500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTracksSection(tracks, true);
                }
            }, 300);
        }
    }

    /**
     * Shows the tracks section whatever the data; hasData is recomputed from the entry's children
     * and decides between filling the list and showing the empty text.
     */
    private synchronized void updateTracksSection(DeezerEntry tracks, boolean hasData) {
        if (tracks != null) {
            hasData = tracks.children != null && tracks.children.items != null && tracks.children.items.size() > 0;
            tracksLayout.setVisibility(View.VISIBLE);
            if (hasData) {
                tracksSeeAllButton.setVisibility(View.VISIBLE);
                tracksAdapter.setItems(tracks.children.items);
                emptyTracksText.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the title row's layout; with no tracks the
                // header image falls back to the default Deezer drawable.
                tracksSeeAllButton.setVisibility(View.INVISIBLE);
                trackImage.setBackgroundResource(R.drawable.defaultrahpsodyartwork_deezer_002);
                tracksAdapter.setItems(null);
                emptyTracksText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTracksImage(DeezerEntry track) {
        // Needs at least one image; otherwise the header image keeps its current content.
        if (track != null && track.images != null && track.images.size() != 0) {
            loadArtwork(trackImage, DeezerEntry.pickImageUrl(track.images));
        }
    }

    private void setAlbums(final DeezerEntry albums) {
        if (albums != null) {
            albumsSource = albums;
            // Stored at once so the albums see-all button has its source before the grid is
            // filled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAlbumsSection(albums, true);
                }
            }, 500);
        }
    }

    /**
     * Same pattern as the tracks section: shown in every case, filled when children exist,
     * otherwise emptied with the empty text shown.
     */
    private synchronized void updateAlbumsSection(DeezerEntry albums, boolean hasData) {
        if (albums != null) {
            hasData = albums.children != null && albums.children.items != null && albums.children.items.size() > 0;
            albumsLayout.setVisibility(View.VISIBLE);
            if (hasData) {
                albumsSeeAllButton.setVisibility(View.VISIBLE);
                albumsAdapter.setEntries(albums.children.items);
                emptyAlbumsText.setVisibility(View.GONE);
            } else {
                albumsSeeAllButton.setVisibility(View.INVISIBLE);
                albumsAdapter.setEntries(null);
                emptyAlbumsText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the source for the see-all button and fills the grid 500 ms later.
     */
    private void setSimilarArtists(final DeezerEntry artists) {
        if (artists != null) {
            similarArtistsSource = artists;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSimilarSection(artists, true);
                }
            }, 500);
        }
    }

    /**
     * Same pattern as the albums section, using the similar-artists adapter and empty text.
     */
    private synchronized void updateSimilarSection(DeezerEntry artists, boolean hasData) {
        if (artists != null) {
            hasData = artists.children != null && artists.children.items != null && artists.children.items.size() > 0;
            artistsLayout.setVisibility(View.VISIBLE);
            if (hasData) {
                artistsSeeAllButton.setVisibility(View.VISIBLE);
                artistsAdapter.setEntries(artists.children.items);
                emptySimilarText.setVisibility(View.GONE);
            } else {
                artistsSeeAllButton.setVisibility(View.INVISIBLE);
                artistsAdapter.setEntries(null);
                emptySimilarText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null is ignored; an entry with the url already held keeps the existing object, and a
     * different url replaces it.
     */
    private void setRelatedArtist(DeezerEntry artistItem) {
        if (artistItem != null) {
            if (relatedArtist == null || !relatedArtist.url.equals(artistItem.url)) {
                relatedArtist = artistItem;
            }
        }
    }

    /**
     * Opens the options dialog for the artist itself, only when the entry carries options; options
     * 5, 6 and 7 are hidden here, unlike the track long press.
     */
    private void showSongOptions(DeezerEntry songInfo) {
        if (songInfo != null && songInfo.options != null && songInfo.options.size() != 0) {
            List<AlbumInfo> albums = Arrays.asList(DeezerAlbumInfo.convert(songInfo));
            setAlbumInfos(albums, 0);
            updateFavoriteOptions(songInfo.options);
            setOptionsVisible(false, 5, 6, 7);
            // Position -2 is stored in selectedIndex by checkFavorite, and the callback drops its
            // result if selectedIndex has changed by then.
            checkFavorite(songInfo, -2);
            showDlg(cview);
        }
    }

    /**
     * Fetches the entry again only if one of its options has a key containing "favorite.insert" or
     * "favorite.remove", compared case-insensitively, and its url is not blank.
     */
    private void checkFavorite(DeezerEntry albumInfo, int position) {
        if (albumInfo != null && albumInfo.options != null && albumInfo.options.size() != 0) {
            boolean stared = false;
            for (int i = 0; i < albumInfo.options.size(); i++) {
                DeezerEntry option = albumInfo.options.get(i);
                if (option.key.toLowerCase().contains("favorite.insert")
                        || option.key.toLowerCase().contains("favorite.remove")) {
                    stared = true;
                }
            }
            if (stared && !StringUtils.isBlank(albumInfo.url)) {
                // Recorded before the fetch so FavoriteCheckCallback can tell whether another item
                // was selected in the meantime.
                selectedIndex = position;
                DeezerAuth.fetchEntry(albumInfo.url, new FavoriteCheckCallback(albumInfo, position));
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity against the stored button fields, so a button not
            // listed here does nothing.
            if (v == backButton) {
                FragmentNavigator.navigateBack(getActivity());
            } else if (v == moreButton) {
                showSongOptions(artist);
            } else if (v == artistMixButton) {
                // Plays the artist mix: the queue is named after the artist but searches
                // relatedArtist's url, with one AlbumInfo and start index 0.
                if (relatedArtist != null) {
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = artist.name;
                    sourceItem.Source = "Deezer";
                    sourceItem.SearchUrl = relatedArtist.url;
                    PlayQueueHelper.replaceQueueFromIndex(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                    showLoadingDialog(true);
                }
            } else if (v == tracksSeeAllButton) {
                // Each see-all button opens a full-list fragment with a header, an uppercased
                // localized title and the section source saved by its setter.
                FragDeezerTracks fragment = new FragDeezerTracks();
                fragment.setHasHeader(true);
                fragment.setTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Tracks").toUpperCase());
                fragment.setDeezerEntry(topTracksSource);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (v == albumsSeeAllButton) {
                FragDeezerAlbums fragment = new FragDeezerAlbums();
                fragment.setShowHeader(true);
                fragment.setTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Albums").toUpperCase());
                fragment.setAlbum(albumsSource);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (v == artistsSeeAllButton) {
                FragDeezerArtists fragment = new FragDeezerArtists();
                fragment.setShowHeader(true);
                fragment.setTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Similar_Artists").toUpperCase());
                fragment.setArtistsData(similarArtistsSource);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    /**
     * Receives the asynchronous artist fetch; a non-null result resets the retry count and goes
     * through onArtistLoaded with cacheHit false.
     */
    class ArtistDetailCallback implements DeezerAuth.Callback2<DeezerEntry> {
        /**
         * Counts consecutive errors; reset by any non-null result.
         */
        private int retries = 0;

        @Override
        public void onResult(DeezerEntry artist) {
            // A null result does nothing here, so the loading indicator is not hidden by this
            // path.
            if (artist != null) {
                retries = 0;
                FragDeezerArtistDetail.this.onArtistLoaded(artist, false);
            }
        }

        @Override
        public void onError(Throwable ex) {
            // The first three errors each retry with the fragment's current artist url; the fourth
            // hides the loading indicator, logs and calls loadDeezerUser, so at most four fetches
            // are made in a row.
            retries ++;
            if (retries <= 3) {
                DeezerAuth.fetchEntry(artist.url, this);
            } else {
                WAApplication.instance.showLoading(getActivity(), false, null);
                AppLog.AppLogger.log("MUZO-UI", "Deezer FragDeezerArtistDetail中获取artistDetail失败超过3次");

                loadDeezerUser((LoginCallback)null);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // When the slide menu reports TYPE_FRAGMENT_HIDE, the tracks list is redrawn through the
        // handler so rows reflect any change made from the menu.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // 菜单收起，刷新列表
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Re-fetches an entry to refresh its favorite options and reshows the dialog for it, but only
     * while that item is still the one selected.
     */
    class FavoriteCheckCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private DeezerEntry album;
        private int retries = 0;
        private int position = 0;

        public FavoriteCheckCallback(DeezerEntry ent, int pos) {
            album = ent;
            position = pos;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                retries = 0;
                // An empty options list leaves the dialog as it is.
                if (entry.options == null || entry.options.size() == 0) {
                    return;
                }
                // If the dialog exists but was closed, the result is dropped instead of reopening
                // it; a dialog that was never created does not stop the update.
                if (dlgSongOptions != null && !dlgSongOptions.isShowing()) {
                    return;
                }
                // A newer selection has replaced this one, so the stale result is dropped.
                if (selectedIndex != position) {
                    return;
                }
                // The fetched options are written onto the original entry, so later dialogs for it
                // use them too.
                album.options = entry.options;

                List<AlbumInfo> albums = Arrays.asList(DeezerAlbumInfo.convert(album));
                setAlbumInfos(albums, 0);
                updateFavoriteOptions(album.options);
                showDlg(cview);
            }
        }

        @Override
        public void onError(Throwable ex) {
            // Like ArtistDetailCallback: three retries with the same url, then a log entry and
            // loadDeezerUser, without reopening the dialog.
            retries ++;
            if (retries <= 3) {
                DeezerAuth.fetchEntry(album.url, this);
            } else {
                AppLog.AppLogger.log("MUZO-UI", "Deezer FragDeezerArtistDetail中判断artist的Favorite状态失败超过3次");
                loadDeezerUser((LoginCallback)null);
            }

        }
    }
}
