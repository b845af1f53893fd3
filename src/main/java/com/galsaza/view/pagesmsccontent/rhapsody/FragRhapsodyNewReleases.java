/*
 * Shows a two-column grid of albums with back and search buttons, and a tap opens that album's
 * detail page. Albums passed in through setAlbums are shown directly. Otherwise onActivityCreated
 * requests them: with no category through getEditorialArtists, and with one through
 * getRelatedAlbums for the category's first artist. AlbumsCallback then stores the reply and fills
 * the adapter.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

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
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragRhapsodyNewReleases extends FragRhapsodyBase
{
	private RhapsodyGenre category;
	private List<RhapsodyAlbum> albums = null;

	private AlbumAdapter albumAdapter = null;

	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;

	View headerView;

	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
	public FragRhapsodyNewReleases()
	{
	}
	
	/**
	 * Chooses the request used when no albums were passed in; the genre then needs at least one
	 * artist.
	 */
	public void setCategory (RhapsodyGenre aCategory)
	{
		category = aCategory;
	}
	
	public void setAlbums (List<RhapsodyAlbum> albums)
	{
		this.albums = albums;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// cview is kept across back-stack returns, so setup runs only for the first inflation.
		if (cview == null) 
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
		
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);

		titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_New_Releases").toUpperCase());
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
		// gridView and resources come from the base class; the same width_20 dimension sets the
		// column gap and the left and right padding.
		gridView.getRefreshableView().setNumColumns(2);
		gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
		
		albumAdapter = new AlbumAdapter(this);
		albumAdapter.setShowTitle(true);
		albumAdapter.setShowSubtitle(true);
		gridView.setAdapter(albumAdapter);
	}
	
	@Override
	public void bindSlots()
	{
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
		    	// The position indexes albums, the list the adapter was given, so the two must
		    	// stay in step.
		    	frag.setAlbum(albums.get(position));
		    	
		    	FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == backButton)
			{
				FragmentNavigator.goBack(getActivity());
			}
			else if (v == moreButton)
			{
				FragRhapsodySearch search = new FragRhapsodySearch();
				
				FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, search, true);
			}
		}
	};
	
	@Override
	public void initUtils()
	{

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A passed-in list skips the request and goes straight to the adapter; an empty one is
		// treated like none.
		if(albums == null || albums.size() == 0) {
			showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
			
			if (albumsCallback == null) {
				albumsCallback = new AlbumsCallback(); 
			}
			if (category == null) {
				// Asks for 20 items from offset 0; with a category, up to 100 related albums are
				// requested instead.
				RhapsodyApi.getEditorialArtists(20, 0, albumsCallback);
			}
			else
			{
				RhapsodyApi.getRelatedAlbums(category.artists.get(0).id, 100, albumsCallback);
			}
		}
		else {
			albumAdapter.setData(albums);
		}
	}
	
	/**
	 * Created on first load and kept, so its failure count carries over to later loads by this
	 * fragment.
	 */
	AlbumsCallback albumsCallback = null;
	class AlbumsCallback implements RhapsodyCallbacks.RhapsodyListCallback<RhapsodyAlbum> {				
		// Consecutive failures; the empty state is shown after the third
		private int failureCount = 0;

		@Override
		public void onSuccess(List<RhapsodyAlbum> result)
		{
			// Any reply hides the loader. A success resets the failure count and replaces albums,
			// even with an empty or null list.
			WAApplication.instance.showLoading(getActivity(), false, null);
			
			failureCount = 0;
			albums = result;

			
			albumAdapter.setData(albums); 
		}

		@Override
		public void onFailure(Throwable exception)
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			failureCount ++;
			// Before the third failure the grid is left as it was, with no message.
			if (failureCount >= 3) {
				showEmptyState(true,SkinHelper.getLocalizedString(WAApplication.instance,
						0, "napster_NO_Result"));
			}
		}
	}
 

	
	/**
	 * Only called with true here, which shows the empty layout and sets its text.
	 */
	private void showEmptyState(boolean display, String text)
	{
		if(display)
		{
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTextView.setText(text);
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
		}
	}
}
