/*
 * Lists the library sections of a Deezer user entry as plain text rows and opens a matching
 * tracks, playlists, albums, artists or mixes page when a row is tapped. setUser stores the entry.
 * onResume fetches it by id through DeezerAuth.fetchEntry only while it has no children yet. Both
 * the value returned at once and UserFetchCallback results go to handleResult, which hands the
 * children to the inner EntryAdapter. The lower-cased key of the tapped row decides which page
 * opens.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;

public class FragDeezerUserLibrary extends FragDeezerBase {
	
	private TextView titleView;
    private Button backButton, moreButton;
    
    /**
     * Applied to the title view only when initView runs, so it must be set before the view is
     * first created.
     */
    private String titleText = "";
    public void setTitleText(String title){
    	this.titleText = title;
    }
    
    View header;
    private DeezerEntry user = null;
	public void setUser(DeezerEntry u){
		// Null is ignored. An entry with the same id as the current one is also ignored, so a user
		// whose children are already loaded is not replaced by a bare copy.
		if(u != null && (user == null || !user.id.equals(u.id))){
			user = u;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cview is reused on later calls, so the layout, listeners and adapter are built once.
		// initView has to come before bindSlots, which uses the objects it creates.
		if(cview == null){
			cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	EntryAdapter adapter;
	@Override
	public void initView() {
		header = cview.findViewById(R.id.vheader);
		header.setVisibility(View.VISIBLE);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		titleView.setText(titleText);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);

		adapter = new EntryAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		adapter.setClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>(){
			public void onItemClick(int position, List<DeezerEntry> adapter) {
				// The parameter named adapter is the row list passed by EntryAdapter; a null list
				// or a null row does nothing.
				if(adapter != null && adapter.get(position) != null){
					DeezerEntry artist = adapter.get(position);
					// The key is lower-cased so the patterns match regardless of case. Example: a
					// key containing "user.42.library.albums" matches only the albums pattern and
					// opens FragDeezerAlbums. Patterns are tried in order and the first match
					// wins; a key matching none of them opens nothing.
					String s = artist.key.toLowerCase();
					// Each page gets the tapped entry, its title in upper case, and empty strings
					// for its extra text or query, so it loads from the entry itself.
					if(s.matches(".*user[.][0-9]+[.]library[.]tracks.*")){
						FragDeezerTracks tracks = new FragDeezerTracks();
						tracks.setHasHeader(true);
						tracks.setDeezerEntry(artist);
						tracks.setTitle(artist.title.toUpperCase());
						tracks.setErrorText("");
						replaceFragment(getActivity(), R.id.vfrag, tracks, true);
					}else if(s.matches(".*user[.][0-9]+[.]library[.]playlists.*")){
						FragDeezerPlaylists playlists = new FragDeezerPlaylists();
						playlists.setPlaylistEntry(artist);
						playlists.setShowHeader(true);
						playlists.setGridMode(true);
						playlists.setTitle(artist.title.toUpperCase());
						playlists.setUrl("");
						replaceFragment(getActivity(), R.id.vfrag, playlists, true);
					}else if(s.matches(".*user[.][0-9]+[.]library[.]albums.*")){
						FragDeezerAlbums albums = new FragDeezerAlbums();
						albums.setShowHeader(true);
						albums.setTitle(artist.title.toUpperCase());
						albums.setQuery("");
						albums.setAlbum(artist);
						replaceFragment(getActivity(), R.id.vfrag, albums, true);
					}else if(s.matches(".*user[.][0-9]+[.]library[.]artists.*")){
						FragDeezerArtists artists = new FragDeezerArtists();
						artists.setShowHeader(true);
						artists.setTitle(artist.title.toUpperCase());
						artists.setEmptyHint("");
						artists.setArtistsData(artist);
						replaceFragment(getActivity(), R.id.vfrag, artists, true);
					}else if(s.matches(".*user[.][0-9]+[.]library[.]programs.*")){
						FragDeezerUserMixes mixes = new FragDeezerUserMixes();
						mixes.setTitle(artist.title.toUpperCase());
						mixes.setEmptyMessage("");
						mixes.setEntry(artist);
						replaceFragment(getActivity(), R.id.vfrag, mixes, true);
					}
				}
			}
		});
	}
	
    private Button.OnClickListener clickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == backButton){
				FragmentNavigator.goBack(getActivity());
			}else if(v == moreButton){
				FragDeezerSearch frag = new FragDeezerSearch();
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void initUtils() {
		
	}
	
	UserFetchCallback callback = null;
	@Override
	public void onResume() {
        super.onResume();
        if(user != null){
        	// Fetches only when the user entry has no child items, so an entry passed in with its
        	// sections already loaded is shown without a network call.
        	if(user.children == null || user.children.items == null || user.children.items.size() == 0){
        		String userId = user.id;
        		if(callback == null){
        			// Created on the first fetch with the id at that moment and reused afterwards,
        			// along with its failure count.
        			callback = new UserFetchCallback(userId);
        		}
				String loadingText = SkinHelper.getLocalizedString(WAApplication.instance,0,"deezer_Loading____");
				showLoadingWithDelay(loadingText,true,15000);
        		DeezerEntry entry = DeezerAuth.fetchEntry(userId, callback);
        		// loading=true means an empty immediate result leaves the loading indicator up for
        		// the callback to close.
        		handleResult(entry, true);
        	}
        }
	}
	
	class UserFetchCallback implements DeezerAuth.Callback2<DeezerEntry>{
		
		String userId;
		UserFetchCallback(String userId){
			this.userId = userId;
		}
		
		/**
		 * Counts errors since the last non-null result; a result resets it to zero.
		 */
		private int failures = 0;
		@Override
		public void onResult(final DeezerEntry entry) {
			if(entry != null){
				failures = 0;
				handleResult(entry, false);
			}
		}

		@Override
		public void onError(Throwable error) {
			++failures;
			// Up to three refetches with the same callback. Example: the first three errors each
			// start a new fetch, and the fourth error closes the loading indicator and gives up.
			if(failures <= 3)
				DeezerAuth.fetchEntry(userId, this);
			else {
				AppLog.AppLogger.log("APP-UI", "FragDeezerUserInfo中获取userEntry失败超过3次");
				WAApplication.instance.showLoading(getActivity(), false, null);
				loadDeezerUser(null);
			}
		}
	}
	
	private void handleResult(DeezerEntry entry, boolean loading){
		// A null entry, or one without child items, is treated as no data. The indicator is closed
		// only when this call comes from a callback (loading false), not from the immediate return
		// in onResume.
		if(entry == null || entry.children == null || entry.children.items == null || entry.children.items.size() == 0){
			if(!loading){
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}else {
			// The children list is passed to the adapter by reference, not copied here.
			List<DeezerEntry> entries = entry.children.items;
			adapter.setEntries(entries);
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}
	
	/**
	 * Adapter with one text row per entry, coloured with ThemeColors.textColor. It passes taps to
	 * the itemClickListener field it inherits from AdapterListeners.
	 */
	class EntryAdapter extends AdapterListeners{
		private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);
		List<DeezerEntry> entries;

		/**
		 * Replacing the list also triggers a redraw, so callers do not call notifyDataSetChanged
		 * themselves.
		 */
		public void setEntries(List<DeezerEntry> entries) {
			this.entries = entries;
			EntryAdapter.this.notifyDataSetChanged();
		}

		public int getCount() {
			// A null list counts as zero rows, so the list is empty until setEntries gives it
			// data.
			return entries == null ? 0 : entries.size();
		}

		public View getView(final int position, View v, ViewGroup parent) {
			TextView text;
			if (v == null) {
				v = inflater.inflate(R.layout.rhapsody_menu_item1, null);
				text = (TextView) v.findViewById(R.id.tv_name);
				
				// The TextView is stored as the tag so recycled rows skip the findViewById lookup.
				v.setTag(text);
			} else {
				text = (TextView) v.getTag();
			}
			
			DeezerEntry entry = entries.get(position);
			
			text.setText(entry.title);
			text.setTextColor(ThemeColors.textColor);

			// The listener is set again on every bind because a recycled row may now stand for a
			// different position. Setting it again keeps the position and list it reports current.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position, entries);
					}
				}
			});
			return v;
		}
	}
}
