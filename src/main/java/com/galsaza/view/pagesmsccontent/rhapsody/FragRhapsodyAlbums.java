/*
 * Shows albums in a two-column pull-to-refresh grid and opens an album's detail page when a cell
 * is tapped. The list comes either from setAlbums or from a request made in onActivityCreated.
 * With no artist set it calls getFeaturedArtists; with an artist that has sub-genres it calls
 * getAlbumsByGenre. onCreateView builds the view once through initView, bindSlots and initUtils,
 * and onActivityCreated then fills the adapter. Both callbacks and the click handler share the
 * albums field, so a tapped position indexes the same list the adapter was given.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.RhapsodyListCallback;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyGenre;

import java.util.List;

public class FragRhapsodyAlbums extends FragRhapsodyBase
{
    /**
     * Null or empty means onActivityCreated must fetch; otherwise the list is pushed straight to
     * the adapter.
     */
    private List<RhapsodyAlbum> albums = null;
    private AlbumAdapter albumAdapter;
    /**
     * Despite the field name it holds a RhapsodyGenre; when set, the genre-based fetch path is
     * used instead of featured artists.
     */
    private RhapsodyGenre artist = null;
    /**
     * Created lazily and then reused, so its failureCount carries over from one request to the
     * next.
     */
    AlbumsCallback albumsCallback;
    ArtistAlbumsCallback artistAlbumsCallback = null;
    
    public void setAlbums(List<RhapsodyAlbum> list)
    {
        albums = list;
    }
    
    public void setArtist(RhapsodyGenre a)
    {
        artist = a;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // cview outlives view recreation, so inflation and setup run only the first time and later
        // calls return the same tree.
        if ( null == cview )
        {    
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindSlots();
            initUtils();
        }
        
        return cview;
    }
    
    @Override
    public void initView()
    {
        gridView = (PTRGridView)cview.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);
        // The left and right padding use the same width_20 value as the column spacing.
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        
        this.initPageView(cview);
             
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setGridMode(true);
        gridView.setAdapter(albumAdapter);
    }
    
    @Override
    public void bindSlots()
    {
        super.bindSlots();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                // The position is used directly as an index into albums, the list last handed to
                // the adapter.
                RhapsodyAlbum album = albums.get(position);
                fragment.setAlbum(album);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            
        });
    }
    
    @Override
    public void initUtils()
    {
        super.initUtils();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // With no artist, featured content is loaded. With an artist that has sub-genres, genre
        // albums are loaded. An artist without sub-genres loads nothing and leaves the grid empty.
        if ( null == artist )
        {
            if ( null == albums || 0 == albums.size() )
            {
                showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
                if ( null == albumsCallback )    albumsCallback = new AlbumsCallback();
                RhapsodyApi.getFeaturedArtists(100, 0, albumsCallback);
            }
            else
            {
                albumAdapter.setAlbums(albums);
            }
        }
        else if ( null != artist.subGenres && artist.subGenres.size() > 0)
        {
            if ( null == albums || 0 == albums.size() )
            {
                showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
                if ( null == artistAlbumsCallback )    artistAlbumsCallback = new ArtistAlbumsCallback();
                // Only the first sub-genre's id is used, with 100 passed as the count argument.
                RhapsodyApi.getAlbumsByGenre(artist.subGenres.get(0).id, 100, artistAlbumsCallback);
            }
            else
            {
                albumAdapter.setAlbums(albums);
            }
        }
    }
    
    class AlbumsCallback implements RhapsodyListCallback
    {
        private int failureCount;
        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void onSuccess(List list)
        {
            // The loading indicator is hidden on both success and failure.
            WAApplication.instance.showLoading(FragRhapsodyAlbums.this.getActivity(), false, null);
            // Resetting on success means failureCount counts only consecutive failures.
            failureCount = 0;
            // The raw list is stored unchecked, so its element types are checked only when items
            // are read as RhapsodyAlbum.
            albums = list;
            albumAdapter.setAlbums(albums);
        }

        @Override
        public void onFailure(Throwable t)
        {
            WAApplication.instance.showLoading(FragRhapsodyAlbums.this.getActivity(), false, null);
            failureCount++;
            if ( failureCount >= 3 )
            {
            }
        }
        
    }
    
    /**
     * Same handling as AlbumsCallback, but a separate instance keeps its own failure count.
     */
    class ArtistAlbumsCallback implements RhapsodyListCallback
    {
        private int failureCount;
        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void onSuccess(List list)
        {
            WAApplication.instance.showLoading(FragRhapsodyAlbums.this.getActivity(), false, null);
            failureCount = 0;
            albums = list;
            albumAdapter.setAlbums(albums);
        }

        @Override
        public void onFailure(Throwable t)
        {
            WAApplication.instance.showLoading(FragRhapsodyAlbums.this.getActivity(), false, null);
            failureCount++;
            if ( failureCount >= 3 )
            {
            }
        }
        
    }
}
