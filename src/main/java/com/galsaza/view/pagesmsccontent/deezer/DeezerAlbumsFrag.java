/*
 * Shows one albums section of a Deezer page: a title, a two-column grid of album tiles and a
 * see-all button, hidden until it has albums. The owner sets the title, subtitle and entry before
 * the view is built, because onCreateView inflates once and runs initView and then bindSlots. On
 * resume, if the adapter is still empty, the entry's URL is fetched through DeezerAuth and
 * AlbumsLoadCallback passes results to showEntries, retrying on error. Tapping a tile opens that
 * album's detail page, and the button opens the full albums list, both by replacing the vfrag
 * container.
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
import com.galsaza.adapter.deezer.DeezerAlbumsAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.custom_view.ExpendGridView;

public class DeezerAlbumsFrag extends FragDeezerBase{
	private String title = "";
	private String subtitle = "";
	private DeezerEntry entry = null;
	private LinearLayout genreLayout = null;
	private Button seeAllButton = null;
	private ExpendGridView gridView2 = null;
	private DeezerAlbumsAdapter adapter = null;
	TextView emptyView;
	private TextView titleView = null;
	
	/**
	 * Both texts are read only once, in initView, so this must be called before the view is
	 * created; later calls do not change what is shown.
	 */
	public void setTitleAndSubtitle(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
	
	/**
	 * Supplies the section data: its url is what onResume fetches, and a content list that is
	 * already filled is shown without a fetch. With a null entry onResume does nothing and the
	 * section stays hidden.
	 */
	public void setEntry(DeezerEntry entry) {
		this.entry = entry;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in cview, so a fragment that comes back reuses the same
		// widgets and adapter with their loaded data instead of rebuilding. initView must run
		// before bindSlots, which attaches listeners to the button and grid that initView looks
		// up.
		if (cview == null) {
			cview = inflater.inflate(R.layout.deezer_part_albums, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		titleView = (TextView) cview.findViewById(R.id.txt_albums);
		titleView.setText(title);
		initPageView(cview);
		
		genreLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_albums);
		// Starts hidden and is made visible only by showEntries or onResume once there are albums
		// to show.
		genreLayout.setVisibility(View.GONE);
		seeAllButton = (Button) cview.findViewById(R.id.btn_albums);	
		
		emptyView = (TextView)cview.findViewById(R.id.empty_albums);
		if(emptyView != null){
			emptyView.setText(SkinHelper.lookupString("deezer_No_albums_are_currently_available_"));
		}
		
		seeAllButton.setText(subtitle + " >");
		
		gridView2 = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);		
		gridView2.setNumColumns(2);
		gridView2.setHorizontalSpacing(DeezerConfig.itemWidth);
		gridView2.setVerticalSpacing(0);
		gridView2.setPadding(DeezerConfig.itemSpacing, 0, DeezerConfig.itemSpacing, 0);
		
		adapter = new DeezerAlbumsAdapter(this);
		// A limit of 4 is passed to the adapter for this two-column preview grid.
		adapter.setMaxCount(4);
		gridView2.setAdapter(adapter);
		
		// An entry that already carries a non-empty list goes straight into the adapter, so the
		// first onResume finds data and only makes the section visible instead of fetching.
		if (entry != null && entry.content != null && entry.content.list != null && entry.content.list.size() > 0) {
			adapter.setEntries(entry.content.list);
		}
	}

	@Override
	public void bindSlots() {
		seeAllButton.setOnClickListener(seeAllClickListener);
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				// The position indexes the adapter's own list, which is the list last given to it
				// by initView or showEntries.
				DeezerEntry subEntry = adapter.getEntries().get(position);
				
				FragDeezerAlbumDetail frag = new FragDeezerAlbumDetail();
				frag.setAlbum(subEntry);
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
			
		});
	}

	@Override
	public void initUtils() {
		
	}
	
	private View.OnClickListener seeAllClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// The check ties this listener to the see-all button alone. The full list receives the
			// upper-cased title and the current entry, which after a load is the fetched one.
			if (view == seeAllButton) {
				FragDeezerAlbums frag = new FragDeezerAlbums();
				frag.setShowHeader(true);
				frag.setTitle(title.toUpperCase());
				frag.setAlbum(entry);
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		if (entry != null) {
			// An empty adapter means nothing has been shown yet. Whatever fetchEntry returns at
			// once goes through showEntries; if that is null or empty, the section stays hidden
			// until the callback delivers.
			if (adapter.getEntries() == null || adapter.getEntries().size() == 0) {
				genreLayout.setVisibility(View.GONE);
				
				DeezerEntry entry = DeezerAuth.fetchEntry(this.entry.url, new AlbumsLoadCallback());
				showEntries(entry, true);
			} else {
				genreLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shows the section only for a non-null entry with a non-empty content list, and keeps that
	 * entry so see-all and retries use it; any other input hides the section.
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
	
	class AlbumsLoadCallback implements DeezerAuth.Callback2<DeezerEntry> {
		/**
		 * Survives across retries because onError passes this same callback instance back to
		 * fetchEntry; a non-null result resets it.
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
			// Example: the first error makes the count 1 and refetches entry.url; the fourth makes
			// it 4, so the failure is logged and loadDeezerUser is called with no callback.
			mRetryCount ++;
			// retry up to 3 times before giving up
			if (mRetryCount <= 3) {
				DeezerAuth.fetchEntry(entry.url, this);
			} else {
				AppLog.AppLogger.log("MUZO-UI", "Deezer DeezerAlbumsFrag中获取albumsEntry失败超过3次");
				loadDeezerUser((LoginCallback)null);
			}
		}
	};
}
