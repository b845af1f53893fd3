/*
 * Lists artists related to the one given through setArtist and opens an artist detail fragment
 * when one of them is tapped. The adapter receives the whole RelatedArtists object and reports
 * taps through its own click listener, so this fragment binds no item listener of its own. onPause
 * and onResume share scrollPosition and scrollTop to bring the list back to where the user left
 * it.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.galsaza.adapter.rhapsody.RhapsodySimilarArtistsAdapter;
import com.galsaza.model.rhapsody.RelatedArtists;
import com.galsaza.model.rhapsody.RhapsodyArtist;

public class FragRhapsodyArtist_SimilarArtist extends FragRhapsodyBase
{
	// artist
	private RelatedArtists artist;
	
	// adapter
	private RhapsodySimilarArtistsAdapter adapter = null;

	/**
	 * Index of the first visible row, saved in onPause; it is 0 until the first pause, so the
	 * first resume shows the top of the list.
	 */
	int scrollPosition = 0;
	
	/**
	 * Pixel offset of that row's top edge, kept so the restore lands exactly rather than snapping
	 * to the start of the row.
	 */
	int scrollTop = 0;
	
	public void setArtist(RelatedArtists artist)
	{
		this.artist = artist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if ( cview == null )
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
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
		listView.getRefreshableView().setDividerHeight(0);
		
		this.initPageView(cview);
		
		// similar artists
		if ( artist != null )
		{
			adapter = new RhapsodySimilarArtistsAdapter(this, this.artist);
			adapter.setOnArtistClickListener(new RhapsodySimilarArtistsAdapter.ArtistClickListener() 
			{
				
				@Override
				public void onArtistClick(RhapsodyArtist artistInfo) 
				{
					FragRhapsodyArtistDetail artistDetail = new FragRhapsodyArtistDetail();
					artistDetail.setArtistInfo(artistInfo);
					FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, artistDetail, true);
				}
			});
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void bindSlots() 
	{
	}

	@Override
	public void initUtils() 
	{
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		listView.getRefreshableView().setSelectionFromTop(scrollPosition, scrollTop);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		scrollPosition = listView.getRefreshableView().getFirstVisiblePosition();
		
		View v = listView.getRefreshableView().getChildAt(0);
		// With no child rows the offset is 0. For example, first visible row 5 with its top at -30
		// is restored as setSelectionFromTop(5, -30).
		scrollTop = (v == null) ? 0 : v.getTop();
	}
}
