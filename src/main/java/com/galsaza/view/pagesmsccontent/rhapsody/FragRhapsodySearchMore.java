/*
 * Shows the full result list for one search category (artists, tracks, albums or playlists),
 * picked by searchType 0 to 3, for a keyword the caller sets before the page is shown. The view is
 * inflated once and cached in cview, and initView, bindSlots and initUtils then wire the header,
 * the list and the title. When the entry animation finishes, a search is posted after 150 ms.
 * SearchMoreCallback stores the returned list in the field for its category and binds a matching
 * adapter. Row clicks read the list chosen by searchType and open a detail page for the tapped
 * item.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.adapter.rhapsody.AlbumAdapter2;
import com.galsaza.adapter.rhapsody.ArtistAdapter;
import com.galsaza.adapter.rhapsody.PlaylistAdapter2;
import com.galsaza.adapter.rhapsody.TrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

public class FragRhapsodySearchMore extends FragRhapsodyBase
{
    /**
     * Header bar of the shared list layout; initView makes it visible along with the more button.
     */
    View headerView ;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * Keyword to search for. A null or blank value makes onFragmentAnimationEnd skip the search,
     * so the list stays empty.
     */
    private String searchKeyword = null;

    /**
     * Each category keeps its own result list and adapter. The callback fills the pair whose type
     * string comes back, while the click handler reads the list chosen by searchType.
     */
    private List<RhapsodyArtist> artists = null;
    private ArtistAdapter artistAdapter = null;

    private List<RhapsodyTrack> tracks = null;
    private TrackAdapter trackAdapter = null;

    private List<RhapsodyAlbum> albums = null;
    private AlbumAdapter2 albumAdapter = null;

    private List<RhapsodyPlaylist> playlists = null;
    private PlaylistAdapter2 playlistAdapter = null;

    /**
     * Category index: 0 artists, 1 tracks, 2 albums, 3 playlists. The default -1 matches no branch
     * anywhere, so no title is set, no search runs and clicks do nothing. It must be set before
     * onCreateView, because initUtils reads it only once to pick the title.
     */
    private int searchType = -1;

    /**
     * Call before the page is shown; the keyword is read when the entry animation ends.
     */
    public void setSearchKeyword(String searchKeyword)
    {
        this.searchKeyword = searchKeyword;
    }

    public void setSearchType(int searchType)
    {
        this.searchType = searchType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built only on the first call. Later calls return the cached view with its
        // list, adapter and listeners intact.
        if(cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView()
    {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        listView.getRefreshableView().setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
    }

    @Override
    public void bindSlots()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first row is the pull-to-refresh header
                position -= 1;
                // Example: the third result row arrives as position 3 and becomes index 2, so
                // artists.get(2) opens. A tap on the header gives -1 and is ignored.
                if(position < 0)
                {
                    return;
                }

                if(searchType == 0)
                {
                    // Each branch checks its list for null, empty and out-of-range index before
                    // calling get, so a tap before results arrive does nothing.
                    if (artists == null || artists.size() == 0)
                    {
                        return;
                    }

                    if (position >= artists.size())
                    {
                        return;
                    }

                    RhapsodyArtist artist = artists.get(position);
                    FragRhapsodyArtistDetail pageArtistDetail = new FragRhapsodyArtistDetail();
                    pageArtistDetail.setArtistInfo(artist);
                    FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, pageArtistDetail, true);
                }
                else if(searchType == 1)
                {
                    if (tracks == null || tracks.size() == 0)
                    {
                        return;
                    }

                    if (position >= tracks.size())
                    {
                        return;
                    }

                    RhapsodyTrack track = tracks.get(position);
                    // A track opens its album's detail page, with the track id passed along. A
                    // track without an album does nothing on click.
                    if (track.album != null)
                    {
                        FragRhapsodyAlbumDetail pageAlbumDetail = new FragRhapsodyAlbumDetail();
                        pageAlbumDetail.setTrackId(track.id);
                        pageAlbumDetail.setAlbum(track.album);
                        FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, pageAlbumDetail, true);
                    }
                }
                else if(searchType == 2)
                {
                    if (albums == null || albums.size() == 0)
                    {
                        return;
                    }

                    if (position >= albums.size())
                    {
                        return;
                    }

                    RhapsodyAlbum album = albums.get(position);
                    FragRhapsodyAlbumDetail pageAlbumDetail = new FragRhapsodyAlbumDetail();
                    pageAlbumDetail.setAlbum(album);
                    FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, pageAlbumDetail, true);
                }
                else if(searchType == 3)
                {
                    if (playlists == null || playlists.size() == 0)
                    {
                        return;
                    }

                    if (position >= playlists.size())
                    {
                        return;
                    }

                    RhapsodyPlaylist playlist = playlists.get(position);
                    FragRhapsodyPlaylistTracks pagePlaylistTracks = new FragRhapsodyPlaylistTracks();
                    pagePlaylistTracks.setPlaylist(playlist);
                    FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, pagePlaylistTracks, true);
                }
            }
        });

        // Both header buttons share clickListener, which tells them apart by view identity.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils()
    {
        super.initUtils();
        // Sets the header title from searchType; this runs only from the first onCreateView.
        initRefreshModes();
    }

    /**
     * Picks the localized title key for the category and upper-cases it. An unknown searchType
     * leaves the title unchanged.
     */
    private void initRefreshModes()
    {
        if(searchType == 0)
        {
            titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More_artists").toUpperCase());
        }
        else if(searchType == 1)
        {
            titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More_tracks").toUpperCase());
        }
        else if(searchType == 2)
        {
            titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More_albums").toUpperCase());
        }
        else if(searchType == 3)
        {
            titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More_playlists").toUpperCase());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFragmentAnimationEnd()
    {
        super.onFragmentAnimationEnd();
        // A blank keyword skips the search entirely, so no spinner is shown and the list stays
        // empty.
        if(!StringUtils.isBlank(searchKeyword))
        {
            showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
            // searchType is read when the runnable runs, 150 ms after posting, not when it is
            // posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Types 0 to 3 map onto searchByType with the same number. Any other value
                    // posts a runnable that does nothing.
                    if(searchType == 0)
                    {
                        searchByType(0, searchKeyword);
                    }
                    else if(searchType == 1)
                    {
                        searchByType(1, searchKeyword);
                    }
                    else if(searchType == 2)
                    {
                        searchByType(2, searchKeyword);
                    }
                    else if(searchType == 3)
                    {
                        searchByType(3, searchKeyword);
                    }
                }
            }, 150);
        }
    }

    /**
     * Turns the numeric type into the service's type string (for example, 2 becomes album) before
     * requesting. An unknown type leaves typeStr null, so isBlank is true and no request is made.
     * SearchMoreCallback matches nextOffset against these same four strings.
     */
    private void searchByType(int type, String key)
    {
        String typeStr = null;
        if(type == 0)
        {
            typeStr = "artist";
        }
        else if(type == 1)
        {
            typeStr = "track";
        }
        else if(type == 2)
        {
            typeStr = "album";
        }
        else if(type == 3)
        {
            typeStr = "playlist";
        }

        if(!StringUtils.isBlank(typeStr))
        {
            showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
            // One callback instance is created lazily and reused for every later search from this
            // page.
            if(searchCallback == null)
            {
                searchCallback = new SearchMoreCallback();
            }
            // The one-argument URLEncoder.encode uses the platform default charset, and spaces
            // become plus signs, so "a b" is sent as a+b.
            RhapsodyApi.search(100, URLEncoder.encode(key), typeStr, searchCallback);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons go back one page, so the more button here acts as a second back button.
            if(v == backButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
            else if(v == moreButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
        }
    };

    /**
     * Created on the first search and shared by all later requests.
     */
    SearchMoreCallback searchCallback = null;
    /**
     * Receives search results. Both outcomes hide the loading indicator before anything else.
     */
    class SearchMoreCallback implements RhapsodyCallbacks.KeyedListCallback
    {
        @Override
        public void onSuccess(List elements, String nextOffset, String prevOffset)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The category is chosen by comparing nextOffset with the type strings searchByType
            // sends, not by searchType. A string that matches none of them drops the results.
            if(nextOffset.equals("artist"))
            {
                artists = elements;
                // A null or empty result still replaces the stored list, but the list view keeps
                // whatever adapter it had. Clicks then see the empty list and return early.
                if(artists != null && artists.size() > 0)
                {
                    // A new adapter is built for every non-empty result rather than updating an
                    // existing one.
                    artistAdapter = new ArtistAdapter(FragRhapsodySearchMore.this);
                    artistAdapter.setData(artists);
                    listView.setAdapter(artistAdapter);
                }
            }
            else if(nextOffset.equals("track"))
            {
                tracks = elements;
                if(tracks != null && tracks.size() > 0)
                {
                    trackAdapter = new TrackAdapter(FragRhapsodySearchMore.this);
                    trackAdapter.setData(tracks);
                    listView.setAdapter(trackAdapter);
                }
            }
            else if(nextOffset.equals("album"))
            {
                albums = elements;
                if(albums != null && albums.size() > 0)
                {
                    albumAdapter = new AlbumAdapter2(FragRhapsodySearchMore.this);
                    albumAdapter.setData(albums);
                    listView.setAdapter(albumAdapter);
                }

            }
            else if(nextOffset.equals("playlist"))
            {
                playlists = elements;
                if(playlists != null && playlists.size() > 0)
                {
                    playlistAdapter = new PlaylistAdapter2(FragRhapsodySearchMore.this);
                    playlistAdapter.setData(playlists);
                    listView.setAdapter(playlistAdapter);
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content)
        {
            // Failure only hides the loading indicator. No retry or empty message follows, so the
            // list keeps its previous contents.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Reacts to the menu's fragment-hide message by posting a refresh of the track rows through
     * handler. Only the track adapter is refreshed, and only when this page shows tracks.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject object = (MessageMenuObject) data;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(searchType == 1)
                        {
                            if(trackAdapter != null)
                            {
                                trackAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }
}
