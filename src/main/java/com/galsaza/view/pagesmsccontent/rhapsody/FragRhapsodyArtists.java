/*
 * Shows a two-column grid of artists and opens an artist detail fragment for a tapped cell. In
 * onActivityCreated it either reuses the artists already held or starts a request. With no genre
 * page set it requests editorial playlists; otherwise it requests playlists for the first item of
 * the page set through setArtistPage. Both callbacks hide the loading indicator, store the result
 * in artists and hand it to the adapter, which initView created empty.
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
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.adapter.rhapsody.RhapsodyArtistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGenre;

import java.util.List;

public class FragRhapsodyArtists extends FragRhapsodyBase 
{
	// artists
	private List<RhapsodyArtist> artists= null;
	
	// adapter
	private RhapsodyArtistsAdapter adapter =null;
	
	// rhapsody artist page
	private RhapsodyGenre artistPage = null;
	
	
	// set artists category
	public void setArtistPage(RhapsodyGenre ap)
	{
		this.artistPage = ap;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if ( cview == null )
		{
			cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
			
			this.initView();
			this.bindSlots();
			this.initUtils();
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
		
		adapter = new RhapsodyArtistsAdapter(this);
		
		gridView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() 
	{
		super.bindSlots();
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				FragRhapsodyArtistDetail fragment = new FragRhapsodyArtistDetail();
				// The grid position indexes artists directly, and artists is filled only by a
				// successful callback.
				fragment.setArtistInfo(artists.get(arg2));
				FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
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
		
		// artists
		if ( artistPage == null )
		{
			if ( artists != null && artists.size() != 0 )
			{
				adapter.setArtists(artists);
			}
			else
			{
				String name = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____");
				// The loading indicator is hidden again by the callback on success or on failure.
				showLoading(name, true, 5000);
				
				// The callback is created once and reused, so its failCount carries across
				// repeated requests.
				if ( rawCallback == null )
					rawCallback = new ArtistsRawCallback();
				
				// Requests 100 items starting at offset 0.
				RhapsodyApi.getEditorialPlaylists(100, 0, rawCallback);
			}
		}
		else
		{
			// A genre page with no items starts no request and leaves the grid empty.
			if ( artistPage.items == null || artistPage.items.size() <= 0 )
			{}
			else
			{
				if ( artists != null && artists.size() != 0 )
				{
					adapter.setArtists(artists);
				}
				else
				{
					String name = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____");
					showLoading(name, true, 5000);
					
					if ( callback == null )
						callback = new ArtistsListCallback();
					
					// Only the first item of the page is used to pick the playlists.
					RhapsodyApi.getPlaylistsByGenre(artistPage.items.get(0).id, 100, callback);
				}
			}
		}
	}
	
	ArtistsRawCallback rawCallback = null;
	ArtistsListCallback callback = null;
	
	/**
	 * Untyped callback for the editorial request; its raw result list is cast to a list of
	 * RhapsodyArtist.
	 */
	class ArtistsRawCallback implements RhapsodyCallbacks.RhapsodyListCallback
	{
		private int failCount = 0;
		
		@Override
		public void onSuccess(List result) 
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			// A success resets failCount, so the count only covers consecutive failures.
			failCount = 0;
			
			artists = (List<RhapsodyArtist>)result;
			
			adapter.setArtists(artists);
		}
	
		@Override
		public void onFailure(Throwable error) 
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			// The post-increment compares the old count, so the first branch is taken from the
			// fifth consecutive failure onward.
			if ( failCount++ > 3 )
			{
				
			}
			else
			{
				
			}
		}
	}
	
	/**
	 * Typed counterpart of ArtistsRawCallback for the genre request, with the same success and
	 * failure handling.
	 */
	class ArtistsListCallback implements RhapsodyCallbacks.RhapsodyListCallback<RhapsodyArtist>
	{
		private int failCount = 0;
		
		@Override
		public void onSuccess(List<RhapsodyArtist> result) 
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			failCount = 0;
			
			artists = result;
			
			adapter.setArtists(artists);
		}
	
		@Override
		public void onFailure(Throwable error) 
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			if ( failCount++ > 3 )
			{
				
			}
			else
			{
				
			}
		}
	}
}
