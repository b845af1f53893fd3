/*
 * Runs a search screen that queries artists, tracks, albums and playlists each time the input text
 * changes. It shows a loading row while requests are out and one result section per kind as
 * answers arrive. Every text change goes through onTextChanged into runSearch, which resets the
 * four has-flags and fires four RhapsodyApi.search calls that share one SearchResultHandler. The
 * handler drops answers whose decoded key no longer equals the input, fills the matching adapter,
 * and shows the no-result view only while all four flags are false. Row taps and More buttons
 * replace this fragment in R.id.vfrag with detail or more-results fragments, and several touch,
 * scroll and key events hide the soft keyboard.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.adapter.rhapsody.ArtistAdapter;
import com.galsaza.adapter.rhapsody.AlbumAdapter2;
import com.galsaza.adapter.rhapsody.PlaylistAdapter2;
import com.galsaza.adapter.rhapsody.TrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.custom_view.ObserveScrollView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

public class FragRhapsodySearch extends FragRhapsodyBase {

    private EditText searchInput = null;
    private Button clearButton = null;
    private TextView cancelText = null;
    private RelativeLayout hintLayout = null;
    /**
     * Hint texts: initUtils colours both of them, and iconText also gets the tinted search icon
     * drawn above its text.
     */
    TextView descText ;
    TextView iconText ;
    private RelativeLayout searchingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;
    private RelativeLayout resultLayout = null;
    private View artistsLayout = null;
    private TextView artistsTitle;
    private Button moreArtistsButton = null;
    /**
     * Each of the four result sections has a layout, a title, a More button, a list and an
     * adapter, and initView sets up all four groups the same way.
     */
    private ExpendListView artistsList = null;
    private ArtistAdapter artistsAdapter = null;

    private View tracksLayout = null;
    private TextView tracksTitle;
    private Button moreTracksButton = null;
    private ExpendListView tracksList = null;
    private TrackAdapter tracksAdapter = null;

    private View albumsLayout = null;
    private TextView albumsTitle;
    private Button moreAlbumsButton = null;
    private ExpendListView albumsList = null;
    private AlbumAdapter2 albumsAdapter = null;

    private View playlistsLayout = null;
    private TextView playlistsTitle;
    private Button morePlaylistsButton = null;
    private ExpendListView playlistsList = null;
    private PlaylistAdapter2 playlistsAdapter = null;

    private ObserveScrollView scrollView = null;

    /**
     * Created lazily by the first non-blank search and then reused for all four requests of every
     * later query.
     */
    SearchResultHandler searchHandler;

    /**
     * Each flag says whether the latest answer for that kind had at least one row. runSearch sets
     * all four to false, and the handler shows the no-result view only while all four are still
     * false.
     */
    boolean hasArtists = false;
    boolean hasTracks = false;
    boolean hasAlbums = false;
    boolean hasPlaylists = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached in cview, so a later call returns the same views without
        // inflating them again or attaching a second set of listeners.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_search, null);

            // The order matters: bindSlots and initUtils both use the fields that initView fills
            // in, and they would hit null views if run first.
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    public void initView() {
        super.initView();

        searchInput = cview.findViewById(R.id.et_search);
        clearButton = cview.findViewById(R.id.search_delete);
        cancelText = cview.findViewById(R.id.search_cancel);
        initPageView(cview);
        hintLayout = cview.findViewById(R.id.layout_search_hint);
        descText = cview.findViewById(R.id.vtxt1);
        descText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Search_for_artists__albums__tracks__and_even_playlists"));
        iconText = cview.findViewById(R.id.tv_search_icon);
        iconText.setText(SkinHelper.lookupString("napster_Find_")+ SkinHelper.lookupString("napster_your_favorite_music_n"));
        searchingLayout = cview.findViewById(R.id.layout_searching);
        loadingIcon = cview.findViewById(R.id.iv_loading);
        loadingText = cview.findViewById(R.id.tv_loading);
        resultLayout = cview.findViewById(R.id.layout_search_result);
        artistsLayout = cview.findViewById(R.id.layout_artists_search_result);
        artistsTitle = cview.findViewById(R.id.tv_artist_title);
        artistsTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Artists"));
        moreArtistsButton = cview.findViewById(R.id.btn_search_more_artists);
        moreArtistsButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More")+" >");
        artistsList = cview.findViewById(R.id.vlist_search_result_artists);
        // Every list gets the same thin divider: a 40% white colour at the height of the width_1
        // dimension.
        artistsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        artistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        artistsAdapter = new ArtistAdapter(this);
        artistsList.setAdapter(artistsAdapter);

        tracksLayout = cview.findViewById(R.id.layout_tracks_search_result);
        tracksTitle = cview.findViewById(R.id.tv_tracks_title);
        tracksTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Tracks"));
        moreTracksButton = cview.findViewById(R.id.btn_search_more_tracks);
        moreTracksButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More")+" >");
        tracksList = cview.findViewById(R.id.vlist_search_result_tracks);
        tracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        tracksList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        tracksAdapter = new TrackAdapter(this);
        tracksList.setAdapter(tracksAdapter);

        albumsLayout = cview.findViewById(R.id.layout_albums_search_result);
        albumsTitle = cview.findViewById(R.id.tv_albums_title);
        albumsTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Albums"));
        moreAlbumsButton = cview.findViewById(R.id.btn_search_more_albums);
        moreAlbumsButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More")+" >");
        albumsList = cview.findViewById(R.id.vlist_search_result_albums);
        albumsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        albumsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        albumsAdapter = new AlbumAdapter2(this);
        albumsList.setAdapter(albumsAdapter);

        playlistsLayout = cview.findViewById(R.id.layout_playlists_search_result);
        playlistsTitle = cview.findViewById(R.id.tv_playlists_title);
        playlistsTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Playlists"));
        morePlaylistsButton = cview.findViewById(R.id.btn_search_more_playlists);
        morePlaylistsButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More")+" >");
        playlistsList = cview.findViewById(R.id.vlist_search_result_playlists);
        playlistsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        playlistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        playlistsAdapter = new PlaylistAdapter2(this);
        playlistsList.setAdapter(playlistsAdapter);

        scrollView = cview.findViewById(R.id.main_view);

        searchInput.setHint(SkinHelper.lookupString("napster_Search"));
        searchInput.requestFocus();
        cancelText.setText(SkinHelper.lookupString("napster_Cancel"));
        // toggleSoftInput flips the keyboard state, so together with the focus request above it
        // opens the keyboard for immediate typing if it was hidden.
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // The loading icon's background must be an AnimationDrawable or this cast throws.
        // setOneShot(false) makes the animation loop, and it keeps running while showSearching
        // shows and hides its layout.
        AnimationDrawable loadingDrawable = (AnimationDrawable) loadingIcon.getBackground();
        loadingDrawable.setOneShot(false);
        loadingDrawable.start();
    }

    public void bindSlots() {
        super.bindSlots();

        cancelText.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        // Enter only hides the keyboard. Returning false leaves the key event unconsumed, so the
        // EditText still handles it normally.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, so each keystroke starts a new search. The steps go in order:
            // toggle the clear button, hide the hint, show the loading row, hide any earlier
            // no-result view, then send the requests.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                FragRhapsodySearch.this.updateClearButton(key);
                FragRhapsodySearch.this.hideHint(key);
                FragRhapsodySearch.this.showSearching(key);
                FragRhapsodySearch.this.showEmptyView4(FragRhapsodySearch.this.cview, false, null);
                FragRhapsodySearch.this.runSearch(key);
            }

            public void afterTextChanged(Editable s) {
                s.toString();
            }
        });
        // A touch anywhere on the root takes focus away from the input and hides the keyboard.
        // hasFocus is also true when a child such as the input holds focus. Returning false lets
        // the touch carry on to the views below.
        cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cview.hasFocus()) {
                    cview.clearFocus();
                    hideSoftKeyboard();
                }
                return false;
            }
        });

        // The type strings given here must match the equals checks in
        // ResultClickListener.onItemClick, or taps on that list do nothing.
        artistsList.setOnItemClickListener(new ResultClickListener("artist"));
        tracksList.setOnItemClickListener(new ResultClickListener("track"));
        albumsList.setOnItemClickListener(new ResultClickListener("album"));
        playlistsList.setOnItemClickListener(new ResultClickListener("playlist"));

        moreArtistsButton.setOnClickListener(clickListener);
        moreTracksButton.setOnClickListener(clickListener);
        moreAlbumsButton.setOnClickListener(clickListener);
        morePlaylistsButton.setOnClickListener(clickListener);

        // Any scroll of the results hides the keyboard.
        scrollView.setScrollListener(new ObserveScrollView.ScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                FragRhapsodySearch.this.hideSoftKeyboard();
            }
        });
    }

    /**
     * One listener serves all six buttons and tells them apart by object identity. The More
     * buttons map to openMoreList types 0 to 3 in the order artists, tracks, albums, playlists.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == FragRhapsodySearch.this.cancelText) {
                FragmentNavigator.goBack(FragRhapsodySearch.this.getActivity());
            } else if (v == FragRhapsodySearch.this.clearButton) {
                // Clearing the text fires onTextChanged with an empty key, which runs the blank
                // path in runSearch and hides this button again.
                FragRhapsodySearch.this.searchInput.setText("");
            } else if (v == FragRhapsodySearch.this.moreArtistsButton) {
                FragRhapsodySearch.this.openMoreList(0);
            } else if (v == FragRhapsodySearch.this.moreTracksButton) {
                FragRhapsodySearch.this.openMoreList(1);
            } else if (v == FragRhapsodySearch.this.moreAlbumsButton) {
                FragRhapsodySearch.this.openMoreList(2);
            } else if (v == FragRhapsodySearch.this.morePlaylistsButton) {
                FragRhapsodySearch.this.openMoreList(3);
            }
        }
    };

    /**
     * The clear button shows only while the text is non-blank as judged by StringUtils.isBlank.
     */
    private void updateClearButton(String key) {
        if (StringUtils.isBlank(key)) {
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the hint on every text change, even when the text is cleared, so the hint is seen only
     * before the first edit.
     */
    private void hideHint(String key) {
        this.hintLayout.setVisibility(View.GONE);
    }

    /**
     * For the key abba the loading text reads as the localized Searching prefix followed by 'abba'
     * in single quotes. A blank key hides the row instead.
     */
    private void showSearching(String key) {
        if (StringUtils.isBlank(key)) {
            this.searchingLayout.setVisibility(View.GONE);
        } else {
            this.loadingText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Searching") + "'" + key + "'");
            this.searchingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void runSearch(String key) {
        // Old results are hidden right away and come back only when the handler accepts an answer
        // for the current text.
        this.resultLayout.setVisibility(View.GONE);

        // A blank key sends no request and empties all four adapters. showSearching has already
        // hidden the loading row, so the screen shows neither results nor loader.
        if (StringUtils.isBlank(key)) {
            this.artistsAdapter.setItems(null);
            this.albumsAdapter.setItems(null);
            this.tracksAdapter.setItems((List)null);
            this.playlistsAdapter.setItems((List)null);
        }
        else {
            if (this.searchHandler == null) {
                this.searchHandler = new SearchResultHandler();
            }
            // The key is URL-encoded before the request, so "a b" is sent as "a+b". onSuccess
            // decodes the key it gets back before comparing it with the input.
            key = URLEncoder.encode(key);
            // The flags are reset before any request is sent, so the no-result check in the
            // handler only counts answers for this query.
            this.hasArtists = false;
            this.hasTracks = false;
            this.hasAlbums = false;
            this.hasPlaylists = false;

            // Four separate requests, one per kind, all sharing searchHandler. Each reply is
            // routed by its type string and updates only its own section.
            RhapsodyApi.search(3, key, "artist", this.searchHandler);
            RhapsodyApi.search(3, key, "track", this.searchHandler);
            RhapsodyApi.search(3, key, "album", this.searchHandler);
            RhapsodyApi.search(3, key, "playlist", this.searchHandler);
        }
    }
    public void initUtils() {
        // Applies theme colours. Titles and More buttons both use the accent colour, and the
        // description uses the primary colour.
        super.initUtils();

        int textColor = ThemeColors.accentColor;
        int defColor = ThemeColors.accentColor;

        // The search icon is tinted with the primary colour. If the icon is not found, or tinting
        // returns null, iconText keeps its default drawable and text colour.
        Drawable drawableIcon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_available_search_an");
        if (drawableIcon != null) {
            int curColor = ThemeColors.primaryColor;
            drawableIcon = SkinHelper.tintDrawable(WAApplication.instance, drawableIcon, curColor);
            if (drawableIcon != null) {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set here from its minimum size.
                drawableIcon.setBounds(0, 0, drawableIcon.getMinimumWidth(), drawableIcon.getMinimumHeight());
                iconText.setCompoundDrawables(null, drawableIcon, null, null);
                iconText.setTextColor(ThemeColors.secondaryColor);
            }
        }

        descText.setTextColor(ThemeColors.primaryColor);
        // Each section is coloured only if both its button and its title were found.
        if ((moreArtistsButton != null) && (artistsTitle != null)) {
            moreArtistsButton.setTextColor(textColor);
            artistsTitle.setTextColor(defColor);
        }

        if ((moreTracksButton != null) && (tracksTitle != null)) {
            moreTracksButton.setTextColor(textColor);
            tracksTitle.setTextColor(defColor);
        }

        if ((moreAlbumsButton != null) && (albumsTitle != null)) {
            moreAlbumsButton.setTextColor(textColor);
            albumsTitle.setTextColor(defColor);
        }

        if ((morePlaylistsButton != null) && (playlistsTitle != null)) {
            morePlaylistsButton.setTextColor(textColor);
            playlistsTitle.setTextColor(defColor);
        }
    }

    /**
     * Opens the full list for one kind using the raw, unencoded input text. A blank input does
     * nothing, so no empty query is handed on.
     */
    private void openMoreList(int type) {
        String key = this.searchInput.getText().toString();
        if (StringUtils.isBlank(key)) {
            return;
        }

        FragRhapsodySearchMore more = new FragRhapsodySearchMore();
        more.setSearchKeyword(key);
        more.setSearchType(type);

        // Goes into the same container as the detail pages opened from a row tap.
        replaceFragment(getActivity(), R.id.vfrag, more, true);
    }

    public void onDestroy() {
        super.onDestroy();

        // Hides the keyboard on teardown so it does not stay open over the next screen.
        hideSoftKeyboard();
    }

    /**
     * Hides the keyboard tied to the search input's window. It depends on getActivity() and
     * searchInput both being available when it is called.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
    }

    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Reacts only to a fragment-hide message and redraws just the track list. The redraw is
        // posted to handler instead of run inside this callback.
        if (data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                public void run() {
                    if (FragRhapsodySearch.this.tracksAdapter != null)
                        FragRhapsodySearch.this.tracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * One instance per result list. The type string passed in picks which adapter a tap reads from
     * and which page it opens.
     */
    private class ResultClickListener implements AdapterView.OnItemClickListener {
        private String searchType;

        public ResultClickListener(String type) {
            this.searchType = type;
        }

        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            com.galsaza.model.rhapsody.RhapsodyArtist artist;
            if (this.searchType.equals("artist")) {
                if ((FragRhapsodySearch.this.artistsAdapter.getItems() != null) && (FragRhapsodySearch.this.artistsAdapter.getItems().size() != 0))
                {
                    // The size and bounds checks make a tap on an empty list, or a position
                    // outside the adapter's items, do nothing.
                    if ((position >= 0) && (position < FragRhapsodySearch.this.artistsAdapter.getItems().size())) {
                        artist = FragRhapsodySearch.this.artistsAdapter.getItems().get(position);
                        // An artist tap opens the artist detail page for that artist.
                        FragRhapsodyArtistDetail fragDetail = new FragRhapsodyArtistDetail();
                        fragDetail.setArtistInfo(artist);
                        FragRhapsodySearch fragRhapsodySearch = FragRhapsodySearch.this;
                        FragRhapsodyBase.replaceFragment(fragRhapsodySearch.getActivity(), R.id.vfrag, fragDetail, true);
                    }
                }
            } else if (this.searchType.equals("track")) {
                if ((FragRhapsodySearch.this.tracksAdapter.getItems() != null) && (FragRhapsodySearch.this.tracksAdapter.getItems().size() != 0)) {
                    if ((position >= 0) && (position < FragRhapsodySearch.this.tracksAdapter.getItems().size())) {
                        RhapsodyTrack track = FragRhapsodySearch.this.tracksAdapter.getItems().get(position);

                        // A track opens its album page with the track id passed along. A track
                        // with no album does nothing when tapped.
                        if (track.album != null) {
                            FragRhapsodyAlbumDetail fragDetail = new FragRhapsodyAlbumDetail();
                            fragDetail.setTrackId(track.id);
                            fragDetail.setAlbum(track.album);
                            FragRhapsodySearch fragRhapsodySearch = FragRhapsodySearch.this;
                            FragRhapsodyBase.replaceFragment(fragRhapsodySearch.getActivity(), R.id.vfrag, fragDetail, true);
                        }
                    }
                }
            } else if (this.searchType.equals("album")) {
                if ((FragRhapsodySearch.this.albumsAdapter.getItems() != null) && (FragRhapsodySearch.this.albumsAdapter.getItems().size() != 0)) {
                    if ((position >= 0) && (position < FragRhapsodySearch.this.albumsAdapter.getItems().size())) {
                        // An album tap opens the album detail page for that album.
                        com.galsaza.model.rhapsody.RhapsodyAlbum album = FragRhapsodySearch.this.albumsAdapter.getItems().get(position);
                        FragRhapsodyAlbumDetail fragDetail = new FragRhapsodyAlbumDetail();
                        fragDetail.setAlbum(album);
                        FragRhapsodySearch fragRhapsodySearch = FragRhapsodySearch.this;
                        FragRhapsodyBase.replaceFragment(fragRhapsodySearch.getActivity(), R.id.vfrag, fragDetail, true);
                    }
                }
            } else if ((this.searchType.equals("playlist")) && (FragRhapsodySearch.this.playlistsAdapter.getItems() != null) && (FragRhapsodySearch.this.playlistsAdapter.getItems().size() != 0) &&
                    (position >= 0) && (position < FragRhapsodySearch.this.playlistsAdapter.getItems().size())) {
                // In the playlist branch the type test and the bounds checks sit in one condition,
                // so a bad tap falls through and does nothing, as in the other branches.
                com.galsaza.model.rhapsody.RhapsodyPlaylist playlist = FragRhapsodySearch.this.playlistsAdapter.getItems().get(position);
                FragRhapsodyPlaylistTracks fragDetail = new FragRhapsodyPlaylistTracks();
                fragDetail.setPlaylist(playlist);
                FragRhapsodySearch fragRhapsodySearch = FragRhapsodySearch.this;
                FragRhapsodyBase.replaceFragment(fragRhapsodySearch.getActivity(), R.id.vfrag, fragDetail, true);
            }
        }
    }
    /**
     * Receives each of the four replies per query and updates the section named by the type
     * string.
     */
    class SearchResultHandler implements RhapsodyCallbacks.KeyedListCallback {
        @Override
        public void onSuccess(List results, String type, String key) {
            // Decoding undoes the encoding done in runSearch, so "a+b" becomes "a b" again and can
            // be compared with the input text.
            key = URLDecoder.decode(key);
            // Results of a query that no longer matches the input are dropped
            if (!key.equals(FragRhapsodySearch.this.searchInput.getText().toString())) {
                return;
            } else {
                // The first accepted answer replaces the loader with the result area, and later
                // answers only change their own section.
                FragRhapsodySearch.this.searchingLayout.setVisibility(View.GONE);
                FragRhapsodySearch.this.resultLayout.setVisibility(View.VISIBLE);

                // A null or empty list counts as no results, so that section's layout is hidden.
                boolean hasResults = ((results != null) && (results.size() > 0));
                if (type.equals("artist")) {
                    FragRhapsodySearch.this.hasArtists = hasResults;
                    FragRhapsodySearch.this.artistsLayout.setVisibility(FragRhapsodySearch.this.hasArtists ? View.VISIBLE : View.GONE);
                    // The More button is INVISIBLE when fewer than 3 rows arrive, which keeps its
                    // space: 2 rows hide it and 3 rows show it. A null list leaves it VISIBLE, but
                    // the section is then GONE anyway. The other three sections use the same rule
                    // written the other way round.
                    FragRhapsodySearch.this.moreArtistsButton.setVisibility(((results != null) && (results.size() < 3)) ? View.INVISIBLE : View.VISIBLE);
                    FragRhapsodySearch.this.artistsAdapter.setItems(results);
                } else if (type.equals("track")) {
                    FragRhapsodySearch.this.hasTracks = hasResults;
                    FragRhapsodySearch.this.tracksLayout.setVisibility(FragRhapsodySearch.this.hasTracks ? View.VISIBLE : View.GONE);
                    FragRhapsodySearch.this.moreTracksButton.setVisibility(((results == null) || (results.size() >= 3)) ? View.VISIBLE : View.INVISIBLE);
                    FragRhapsodySearch.this.tracksAdapter.setItems(results);
                } else if (type.equals("album")) {
                    FragRhapsodySearch.this.hasAlbums = hasResults;
                    FragRhapsodySearch.this.albumsLayout.setVisibility(hasResults ? View.VISIBLE : View.GONE);
                    FragRhapsodySearch.this.moreAlbumsButton.setVisibility(((results == null) || (results.size() >= 3)) ? View.VISIBLE : View.INVISIBLE);
                    FragRhapsodySearch.this.albumsAdapter.setItems(results);
                } else if (type.equals("playlist")) {
                    FragRhapsodySearch.this.hasPlaylists = hasResults;
                    FragRhapsodySearch.this.playlistsLayout.setVisibility(FragRhapsodySearch.this.hasPlaylists ? View.VISIBLE : View.GONE);
                    FragRhapsodySearch.this.morePlaylistsButton.setVisibility(((results == null) || (results.size() >= 3)) ? View.VISIBLE : View.INVISIBLE);
                    FragRhapsodySearch.this.playlistsAdapter.setItems(results);
                }

                // Because replies arrive one at a time, an early empty reply can show the
                // no-result view while the other kinds are still false. For example, if artists
                // return 0 rows first, the view appears, and a later track reply with 5 rows hides
                // it again.
                if ((!FragRhapsodySearch.this.hasArtists) && (!FragRhapsodySearch.this.hasTracks) && (!FragRhapsodySearch.this.hasAlbums) && (!FragRhapsodySearch.this.hasPlaylists)) {
                    FragRhapsodySearch.this.showEmptyView4(FragRhapsodySearch.this.cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_NO_Result"));
                } else
                    FragRhapsodySearch.this.showEmptyView4(FragRhapsodySearch.this.cview, false, null);
            }
        }

        @Override
        public void onFailure(Throwable e, String type) {
            FragRhapsodySearch.this.searchingLayout.setVisibility(View.GONE);
            FragRhapsodySearch.this.resultLayout.setVisibility(View.VISIBLE);

            if (type.equals("artist")) {
                FragRhapsodySearch.this.hasArtists = false;
                FragRhapsodySearch.this.artistsLayout.setVisibility(View.GONE);
                FragRhapsodySearch.this.artistsAdapter.setItems(null);
            } else if (type.equals("track")) {
                FragRhapsodySearch.this.hasTracks = false;
                FragRhapsodySearch.this.tracksLayout.setVisibility(View.GONE);
                FragRhapsodySearch.this.tracksAdapter.setItems((List)null);
            } else if (type.equals("album")) {
                FragRhapsodySearch.this.hasAlbums = false;
                FragRhapsodySearch.this.albumsLayout.setVisibility(View.GONE);
                FragRhapsodySearch.this.albumsAdapter.setItems(null);
            } else if (type.equals("playlist")) {
                FragRhapsodySearch.this.hasPlaylists = false;
                FragRhapsodySearch.this.playlistsLayout.setVisibility(View.GONE);
                FragRhapsodySearch.this.playlistsAdapter.setItems(null);
            }

            // The same all-false test as in onSuccess, so a failure in every kind ends with the
            // no-result view.
            if ((!FragRhapsodySearch.this.hasArtists) && (!FragRhapsodySearch.this.hasTracks) && (!FragRhapsodySearch.this.hasAlbums) && (!FragRhapsodySearch.this.hasPlaylists)) {
                FragRhapsodySearch.this.showEmptyView4(FragRhapsodySearch.this.cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_NO_Result"));
            } else
                FragRhapsodySearch.this.showEmptyView4(FragRhapsodySearch.this.cview, false, null);
        }
    }
}
