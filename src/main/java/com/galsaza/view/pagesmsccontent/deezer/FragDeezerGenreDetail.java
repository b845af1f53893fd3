/*
 * Shows the detail page for one genre entry. The entry passed to setGenre supplies the header
 * title and artwork, and onResume fetches the entry's content whenever it has no items yet.
 * showSections sends each fetched item, by the pattern of its key, to one of five child fragments
 * (selection, albums, playlists, artists, tracks), and attaches each one to its own container
 * after a short delay. DetailCallback receives results that arrive later and retries a failed
 * fetch up to three times. setGenre has to be called before the view is created, because initView
 * reads the genre only once.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerGenreDetail extends FragDeezerBase 
{
	View headerView;

	private Button backButton, moreButton;
	private TextView titleView;
	private DeezerEntry genre = null;
	private ImageView imageView = null;

	/**
	 * One listener serves both header buttons by comparing the clicked view with each button. Back
	 * pops the navigator, and more opens a new search page in the vfrag container.
	 */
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
	 * Keeps the first genre it gets and replaces it only when a non-null genre with a different
	 * url arrives; a null argument is ignored. equals is called on the stored genre's url, so that
	 * url must not be null.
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
		// The view is inflated once and cached in cview, so initView, bindSlots and initUtils run
		// only on the first creation; later calls return the same view.
		if ( cview == null ) {
			cview = inflater.inflate(R.layout.frag_deezer_genre_detail, null);
			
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
		scrollView = (PTRScrollView) cview.findViewById(R.id.main_view);
		cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
		titleView = ((TextView) cview.findViewById(R.id.vtitle));
		// The title is read from the genre only here, at creation, so a genre set afterwards does
		// not change the header.
		titleView.setText((genre == null ? "" : genre.title).toUpperCase());
		backButton = ((Button) cview.findViewById(R.id.vback));
		moreButton = ((Button) cview.findViewById(R.id.vmore));
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		imageView = (ImageView) cview.findViewById(R.id.vimg);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.height = WAApplication.instance.errorCount;
		imageView.setLayoutParams(layoutParams);
		
		
		// Artwork is requested only when a genre is present, using the URL that getPictureUrl
		// builds from the genre's picture field.
		if ( genre != null ) {
			loadArtwork(imageView, DeezerEntry.getPictureUrl(genre.picture));
		}
	}

	@Override
	public void bindSlots() 
	{
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}

	@Override
	public void initUtils() 
	{
		
	}
	
	/**
	 * Created on the first fetch and reused afterwards, so its retry count carries over between
	 * resumes until a successful result resets it.
	 */
	DetailCallback callback = null;
	
	@Override
	public void onResume()
	{
		super.onResume();
		if ( genre != null ) {
			// A fetch runs only when the genre has no content items. After a successful load,
			// showSections replaces genre with the loaded entry, so this check is false on later
			// resumes and nothing is fetched again.
			if ( genre.content == null || genre.content.items == null || genre.content.items.size() == 0 ) {
				if ( null == callback ) {
					callback = new DetailCallback();
				}
				
				showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
				// fetchEntry returns an entry at once and may also answer later through the
				// callback. The returned value is shown with keepLoading true, so an empty return
				// leaves the loading indicator up while the callback is awaited.
				DeezerEntry entry = DeezerAuth.fetchEntry(genre.url, callback);
				showSections(entry, true);
			}
		}
	}
	
	class DetailCallback implements DeezerAuth.Callback2<DeezerEntry>
	{
		private int retryCount = 0;
		
		@Override
		public void onResult(DeezerEntry entry) 
		{
			if ( entry != null ) {
				retryCount = 0;
				showSections(entry, false);
			}
		}

		@Override
		public void onError(Throwable ex) 
		{
			// Each error raises the count and fetches again with this same callback. On the fourth
			// error in a row (retryCount 4) it stops, hides the loading indicator and calls
			// loadDeezerUser with no callback. Any non-null result in between resets the count to
			// 0.
			retryCount++;
			if ( retryCount <= 3 ) {
				DeezerAuth.fetchEntry(genre.url, this);
			} else {
				WAApplication.instance.showLoading(getActivity(), false, null);
				AppLog.AppLogger.log("MUZO-UI", "FragDeezerGenreDetail中获取genreEntry失败超过3次");
				loadDeezerUser((LoginCallback) null);
			}
		}
	}
	
	private void showSections( DeezerEntry entry, boolean keepLoading )
	{
		// Only an entry with at least one content item replaces genre. Otherwise the indicator is
		// hidden unless keepLoading is set, so the immediate call from onResume does not cancel
		// the wait for the callback.
		if ( entry != null && entry.content != null && entry.content.items != null && entry.content.items.size() != 0 ) {
			genre = entry;
			List<DeezerEntry> items = entry.content.items;
			// Each section is routed to its slot by the pattern of its key
			for ( int i = 0; i < items.size(); i ++ ) {
				DeezerEntry item = items.get(i);
				if ( item != null ) {
					String content = item.key;
					// Keys are lower-cased and matched anywhere in the string. For example, a key
					// containing genre.12.albums goes to showAlbums, and genre.7.tracks goes to
					// showTracks. A null item, or a key that matches none of the five patterns, is
					// skipped.
					if ( content.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][s][e][l][e][c][t][i][o][n].*") ) {
						showSelection(item);
					} else if ( content.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][a][l][b][u][m][s].*") ) {
						showAlbums(item);
					} else if ( content.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][p][l][a][y][l][i][s][t][s].*") ) {
						showPlaylists(item);
					} else if ( content.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][a][r][t][i][s][t][s].*") ) {
						showArtists(item);
					} else if ( content.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][t][r][a][c][k][s].*") ) {
						showTracks(item);
					}
				}
			}
			// The indicator is hidden right away, before the delayed child fragments are attached.
			WAApplication.instance.showLoading(getActivity(), false, null);
		} else {
			if ( !keepLoading ) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}
	}
	
	DeezerEntry selectionItem = null;
	DeezerAlbumsFrag selectionFrag = null;
	/**
	 * Each section remembers the last entry it showed. When an entry with the same url comes again
	 * the method returns early, so loading the same content twice does not rebuild the child
	 * fragment.
	 */
	private void showSelection( final DeezerEntry entry )
	{
		if ( entry != null ) {
			if ( selectionItem == null || !selectionItem.url.equals(entry.url) ) {
				selectionItem = entry;
			} else {
				return;
			}
			
			// The selection fragment is attached after 250 ms and the other four sections after
			// 500 ms, so the selection appears first. A new fragment object is built on every run,
			// and the field keeps only the latest one.
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					selectionFrag = new DeezerAlbumsFrag();
					selectionFrag.setTitleAndSubtitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Selection"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all"));
					selectionFrag.setEntry(entry);
					replaceFragmentAnimated(getActivity(), R.id.deezer_genre_selection, selectionFrag, false, true);
				}
			}, 250);
		}
	}
	
	DeezerEntry albumsItem = null;
	DeezerAlbumsFrag albumsFrag = null;
	private void showAlbums( final DeezerEntry entry )
	{
		if ( entry != null ) {
			if ( albumsItem == null || !albumsItem.url.equals(entry.url) ) {
				albumsItem = entry;
			} else {
				return;
			}
			
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					albumsFrag = new DeezerAlbumsFrag();
					albumsFrag.setTitleAndSubtitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Albums"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all"));
					albumsFrag.setEntry(entry);
					replaceFragmentAnimated(getActivity(), R.id.deezer_genre_albums, albumsFrag, false, true);
				}
			}, 500);
		}
	}
	
	DeezerEntry playlistsItem = null;
	DeezerPlaylistsFrag playlistsFrag = null;
	private void showPlaylists( final DeezerEntry entry )
	{
		if ( entry != null ) {
			if ( playlistsItem == null || !playlistsItem.url.equals(entry.url) ) {
				playlistsItem = entry;
			} else {
				return;
			}
			
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					playlistsFrag = new DeezerPlaylistsFrag();
					playlistsFrag.setTitleAndSubtitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Playlists"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all"));
					playlistsFrag.setEntry(entry);
					replaceFragmentAnimated(getActivity(), R.id.deezer_genre_playlists, playlistsFrag, false, true);
				}
			}, 500);
		}
	}
	
	DeezerEntry artistsItem = null;
	DeezerArtistsFrag artistsFrag = null;
	private void showArtists( final DeezerEntry entry )
	{
		if ( entry != null ) {
			if ( artistsItem == null || !artistsItem.url.equals(entry.url) ) {
				artistsItem = entry;
			} else {
				return;
			}
			
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					artistsFrag = new DeezerArtistsFrag();
					artistsFrag.setTitleAndSubtitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Artists"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all"));
					artistsFrag.setEntry(entry);
					replaceFragmentAnimated(getActivity(), R.id.deezer_genre_artists, artistsFrag, false, true);
				}
			}, 500);
		}
	}

	DeezerEntry tracksItem = null;
	DeezerTracksFrag tracksFrag = null;
	private void showTracks( final DeezerEntry entry )
	{
		if ( entry != null ) {
			if ( tracksItem == null || !tracksItem.url.equals(entry.url) ) {
				tracksItem = entry;
			} else {
				return;
			}
			
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					tracksFrag = new DeezerTracksFrag();
					tracksFrag.setTitleAndSubtitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Top_Tracks"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all"));
					// The tracks fragment receives its entry through setDeezerEntry rather than
					// setEntry, unlike the other sections.
					tracksFrag.setDeezerEntry(entry);
					replaceFragmentAnimated(getActivity(), R.id.deezer_genre_tracks, tracksFrag, false, true);
				}
			}, 500);
		}
	}
}
