/*
 * Shows an artist's albums, supplied through setAlbums, as a two-column grid and opens a detail
 * fragment for the tapped album in the R.id.vfrag container. setAlbums must run before the view is
 * built, because initView only attaches an adapter when the list is non-empty; a null or empty
 * list leaves the grid with no adapter.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

public class FragRhapsodyArtist_Albums extends FragRhapsodyBase 
{

	// albums
	private List<RhapsodyAlbum> albums = null;
	
	private AlbumAdapter adapter = null;
	
	public void setAlbums(List<RhapsodyAlbum> albums)
	{
		this.albums = albums;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The view is inflated once and cached in cview, so a later onCreateView returns the same
		// view with its adapter and listeners intact. bindSlots relies on initView having assigned
		// gridView first.
		if ( cview == null )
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
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
		
		gridView.getRefreshableView().setNumColumns(2);
		gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
		
		this.initPageView(cview);
		
		// albums
		if ( albums != null && albums.size() > 0 )
		{
			adapter = new AlbumAdapter(this);
			adapter.setAlbums(albums);
			adapter.setTitleVisible(true);
			adapter.setSubtitleVisible(true);
			gridView.setAdapter(adapter);
		}
	}

	@Override
	public void bindSlots() 
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
				// The grid position indexes albums directly, so position 0 is the first album.
				fragment.setAlbum(albums.get(arg2));
				FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		});
	}

	@Override
	public void initUtils() 
	{

	}

}
