/*
 * Shows a two-column grid of genres. onResume fetches the entry passed to setGenre, and the
 * entry's content items fill the GenreListAdapter. Tapping a genre opens FragDeezerGenreDetail for
 * that genre in the vfrag container. Results can come both from the value fetchEntry returns at
 * once and from GenresCallback, which retries a failed fetch up to three times before giving up.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.GenreListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerGenres extends FragDeezerBase 
{
	View headerView;
	
	private Button backButton, moreButton;
	private TextView titleView;
	
	private DeezerEntry genre = null;
	private GenreListAdapter adapter = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			if ( v == backButton ) {
				FragmentNavigator.popBack(getActivity());
			} else if ( v == moreButton ) {
				FragDeezerSearch frag = new FragDeezerSearch();
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};
	
	/**
	 * Same rule as the detail page: only a non-null genre whose url differs from the stored one
	 * replaces it, and a null argument is ignored.
	 */
	public void setGenre( DeezerEntry genre )
	{
		if ( genre != null ) {
			if ( this.genre == null || !this.genre.url.equals(genre.url) ) {
				this.genre = genre;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The layout is inflated once and cached, so setup runs only on the first call and later
		// calls reuse the same view and adapter.
		if ( cview == null ) {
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
		headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		titleView = ((TextView) cview.findViewById(R.id.vtitle));
		titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Genres").toUpperCase());
		backButton = ((Button) cview.findViewById(R.id.vback));
		moreButton = ((Button) cview.findViewById(R.id.vmore));
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
		gridView.getRefreshableView().setHorizontalSpacing(DeezerConfig.itemWidth);
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setNumColumns(2);
		gridView.setPadding(DeezerConfig.itemSpacing, 0, DeezerConfig.itemSpacing, 0);
		adapter = new GenreListAdapter(this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() 
	{
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		
		adapter.setClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {

			@Override
			public void onItemClick(int index, List<DeezerEntry> list) 
			{
				// The tapped genre is handed to a new detail fragment before it is shown, because
				// the detail page reads it while building its header.
				DeezerEntry genre = list.get(index);
				if ( genre != null ) {
					FragDeezerGenreDetail frag = new FragDeezerGenreDetail();
					frag.setGenre(genre);
					replaceFragment(getActivity(), R.id.vfrag, frag, true);
				}
			}
		});
	}

	@Override
	public void initUtils() 
	{
		
	}
	
	GenresCallback callback = null;
	
	@Override
	public void onResume()
	{
		super.onResume();
		if ( genre != null ) {
			// Nothing is fetched once the adapter holds genres, so resuming after a successful
			// load keeps the current grid.
			if ( adapter.getGenres() == null || adapter.getGenres().size() == 0 ) {
				if ( null == callback ) {
					callback = new GenresCallback();
				}
				
				showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
				// The value returned at once is shown with keepLoading true, so an empty return
				// keeps the loading indicator up until GenresCallback answers.
				DeezerEntry entry = DeezerAuth.fetchEntry(genre.url, callback);
				showGenres(entry, true);
			}
		}
	}
	
	private void showGenres( DeezerEntry genre, boolean keepLoading )
	{
		// The parameter hides the genre field. With valid data the field becomes the loaded entry,
		// and retries in GenresCallback then use that entry's url.
		boolean validData = genre != null && genre.content != null && genre.content.items != null && genre.content.items.size() > 0; 
		if ( validData ) {
			this.genre = genre;
			adapter.setGenres(genre.content.items);
			
			WAApplication.instance.showLoading(getActivity(), false, null);
		} else {
			if ( !keepLoading ) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}
	}
	
	class GenresCallback implements DeezerAuth.Callback2<DeezerEntry>
	{
		private int retryCount = 0;
		
		@Override
		public void onResult(DeezerEntry entry) 
		{
			if ( entry != null ) {
				retryCount = 0;
				showGenres(entry, false);
			}
		}

		@Override
		public void onError(Throwable ex) 
		{
			// On the fourth error in a row the retries stop: the failure is logged, the indicator
			// is hidden and loadDeezerUser is called with no callback. A non-null result resets
			// the count.
			retryCount++;
			if ( retryCount <= 3 ) {
				DeezerAuth.fetchEntry(genre.url, this);
			} else {
				AppLog.AppLogger.log("MUZO-UI", "Deezer FragDeezerGenres中获取GenreEntry失败超过3次");
				WAApplication.instance.showLoading(getActivity(), false, null);
				loadDeezerUser((LoginCallback) null);
			}
		}
	}
}
