/*
 * Shows one artists section of a Deezer page: a title, a two-column grid of artist tiles and a
 * see-all button, hidden until it has artists. The owner sets the title and entry before the view
 * is built; onCreateView inflates once and runs initView, then bindSlots. Because initView never
 * fills the adapter, the first resume with an entry always fetches its URL through DeezerAuth, and
 * ArtistsLoadCallback passes results to showEntries, retrying on error. Tapping a tile opens the
 * artist detail page; the button opens the full artists list in the vfrag container.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.DeezerArtistsAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.custom_view.ExpendGridView;

public class DeezerArtistsFrag extends FragDeezerBase {
	private String title = "";
	private String subtitle = "";
	private DeezerEntry entry = null;
	private LinearLayout genreLayout = null;
	private Button seeAllButton = null;
	private ExpendGridView gridView3 = null;
	private DeezerArtistsAdapter adapter = null;
	TextView emptyView;
	private TextView titleView = null;
	
	/**
	 * Values are read once in initView, so this call must come before the view is created.
	 */
	public void setTitleAndSubtitle(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
	
	/**
	 * Without an entry onResume never fetches and the section stays hidden; with one, its url is
	 * the fetch target.
	 */
	public void setEntry(DeezerEntry entry) {
		this.entry = entry;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on the first call and kept in cview, so returning to this
		// fragment keeps the adapter and its loaded artists.
		if (cview == null) {
			cview = inflater.inflate(R.layout.deezer_part_artists, null);
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}

	@Override
	public void initView() {
		titleView = (TextView) cview.findViewById(R.id.txt_artists);
		titleView.setText(title);
		initPageView(cview);
		
		genreLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_artists);
		// Stays hidden until showEntries receives a non-empty list or onResume finds the adapter
		// already filled.
		genreLayout.setVisibility(View.GONE);
		seeAllButton = (Button) cview.findViewById(R.id.btn_artists);
		// Unlike the label-based buttons elsewhere, this text comes from the skin's string table
		// and not from the subtitle.
		seeAllButton.setText(SkinHelper.lookupString("deezer_See_all") + " >");
		
		emptyView = (TextView)cview.findViewById(R.id.empty_similar);
		if(emptyView != null){
			emptyView.setText(SkinHelper.lookupString("deezer_No_similar_artists_are_available_"));
		}
		
		gridView3 = (ExpendGridView) cview.findViewById(R.id.vgrid_artists);		
		
		gridView3.setNumColumns(2);
		gridView3.setHorizontalSpacing(DeezerConfig.itemWidth);
		gridView3.setVerticalSpacing(0);
		gridView3.setPadding(DeezerConfig.itemSpacing, 0, DeezerConfig.itemSpacing, 0);
		
		adapter = new DeezerArtistsAdapter(this);
		// A limit of 4 is passed to the adapter, matching the two-column preview grid.
		adapter.setMaxCount(4);
		gridView3.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		seeAllButton.setOnClickListener(seeAllClickListener);
		gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				// The position indexes the list last passed to the adapter by showEntries.
				DeezerEntry subEntry = adapter.getEntries().get(position);
				
				FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
				frag.setArtist(subEntry);
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
			
		});
	}
	
	private View.OnClickListener seeAllClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// The full artists page receives the upper-cased title and the current entry, which
			// after a load is the fetched one.
			if (view == seeAllButton) {
				FragDeezerArtists frag = new FragDeezerArtists();
				frag.setShowHeader(true);
				frag.setTitle(title.toUpperCase());
				frag.setArtistsData(entry);
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void initUtils() {
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (entry != null) {
			// Whatever fetchEntry returns at once is shown immediately; a null or empty return
			// leaves the section hidden until ArtistsLoadCallback delivers.
			if (adapter.getEntries() == null || adapter.getEntries().size() == 0) {
				genreLayout.setVisibility(View.GONE);
				
				DeezerEntry entry = DeezerAuth.fetchEntry(this.entry.url, new ArtistsLoadCallback());
				showEntries(entry, true);
			} else {
				genreLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Accepts only a non-null entry with a non-empty content list; it then replaces the stored
	 * entry and the adapter's data, otherwise it hides the section.
	 */
	private void showEntries(DeezerEntry entries, boolean showLoading) {
		if (entries != null && entries.content != null 
				&& entries.content.list != null && entries.content.list.size() != 0) {
			genreLayout.setVisibility(View.VISIBLE);
			this.entry = entries;
			adapter.setEntries(entries.content.list);
		} else {
			genreLayout.setVisibility(View.GONE);
		}
	}
	
	class ArtistsLoadCallback implements DeezerAuth.Callback2<DeezerEntry> {
		/**
		 * Counts failures across retries because onError hands this same instance back to
		 * fetchEntry; a non-null result sets it back to 0.
		 */
		private int mRetryCount = 0;
		
		@Override
		public void onResult(DeezerEntry result) {
			if (result != null) {
				mRetryCount = 0;
				showEntries(result, false);
			}
		}

		@Override
		public void onError(Throwable t) {			
			// Example: errors one to three each refetch the current entry's url; the fourth error
			// skips the fetch, logs, and calls loadDeezerUser with no callback.
			mRetryCount ++;
			// retry up to 3 times before giving up
			if (mRetryCount <= 3) {
				DeezerAuth.fetchEntry(entry.url, this);
			} else {
				AppLog.AppLogger.log("MUZO-UI", "Deezer DeezerPlaylistsFrag中获取playlistEntry失败超过3次");
				loadDeezerUser((LoginCallback)null);
			}
		}
	}

}
