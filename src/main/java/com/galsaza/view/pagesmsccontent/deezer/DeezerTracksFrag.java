/*
 * Shows one tracks section of a Deezer page: a title, a list of track rows and a see-all button
 * labelled with the subtitle. As in the other sections, onCreateView inflates once and onResume
 * fetches the entry's URL through DeezerAuth when the adapter is empty, with TracksLoadCallback
 * feeding showEntries and retrying on error. A tap on a playable track replaces the play queue
 * starting at that track; a long press fills and shows an options dialog from the base class. When
 * a menu message reports a fragment hide, update() redraws the rows through the handler.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.DeezerTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.custom_view.ExpendListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class DeezerTracksFrag extends FragDeezerBase {
	private String title = "";
	private String subtitle = "";
	private DeezerEntry entry = null;
	private LinearLayout genreLayout = null;
	private Button seeAllButton = null;
	private ExpendListView listView2 = null;	
	private DeezerTracksAdapter adapter = null;
	TextView emptyView;
	private TextView titleView = null;
	
	/**
	 * Read once in initView; it must be called before the view is created.
	 */
	public void setTitleAndSubtitle(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
	
	/**
	 * The entry supplies the fetch url and also the name and url of the play queue source built on
	 * tap.
	 */
	public void setDeezerEntry(DeezerEntry t) {
		entry = t;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeping cview across calls preserves the adapter, its tracks and the click listeners set
		// in bindSlots.
		if (cview == null) {
			cview = inflater.inflate(R.layout.deezer_part_tracks, null);
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}

	@Override
	public void initView() {
		titleView = (TextView) cview.findViewById(R.id.txt_tracks);
		titleView.setText(title);
		initPageView(cview);
		
		genreLayout = (LinearLayout) cview.findViewById(R.id.layout_genre_tracks);
		genreLayout.setVisibility(View.GONE);
		seeAllButton = (Button) cview.findViewById(R.id.btn_tracks);
		// For example, a subtitle of "More" produces the label "More >".
		seeAllButton.setText(subtitle + " >");
		
		emptyView = (TextView)cview.findViewById(R.id.empty_tracks);
		if(emptyView != null){
			emptyView.setText(SkinHelper.lookupString("deezer_No_tracks_are_currently_available_"));
		}
		
		listView2 = (ExpendListView) cview.findViewById(R.id.vlist_tracks);
		// Removing the divider leaves row separation to the row layouts.
		listView2.setDivider(null);
		
		adapter = new DeezerTracksAdapter(this);
		// A limit of 10 is passed to this adapter, against 4 for the grid sections.
		adapter.setMaxCount(10);
		listView2.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		seeAllButton.setOnClickListener(seeAllClickListener);
		adapter.setItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>(){
			@Override
			public void onItemClick(int position, List<DeezerEntry> list) {
				if (list.get(position) != null) {
					// A track without a play URL only produces a toast and is never queued.
					if (list.get(position).playUrl == null) {
						WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
					} else {
						// The queue source describes the whole section through its entry's name
						// and url, not the tapped track; the tapped position is passed as the
						// start index.
						SourceItemBase source = new SourceItemBase();
						source.Name = entry.name;
						source.Source = "Deezer";
						source.SearchUrl = entry.url;
						
						// placeholder items for the queue
						List<AlbumInfo> plist = new ArrayList<AlbumInfo>();
						for (int i = 0; i < 10; i++) {
							plist.add(new AlbumInfo());
						}
						PlayQueueHelper.replaceQueueFromIndex(source, plist, position);
						// The loading dialog is shown once the queue request has been made.
						showLoadingDialog(true);
					}
				}
			}
		});
		
		adapter.setItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>(){
			@Override
			public void onItemLongClick(int position, List<DeezerEntry> list) {
				// A null list or a null row at the position ends the handler quietly, with no
				// dialog.
				if (list == null || list.get(position) == null) {
					return;
				}
				
				DeezerEntry t = list.get(position);
                // The tapped track is converted into a single AlbumInfo at index 0 for the options
                // dialog; options 6 and 7 are then made visible, and the favourite options come
                // from the track's own options.
                setAlbumInfos(Arrays.<AlbumInfo>asList(DeezerAlbumInfo.convert(t)), 0);
                setOptionsVisible(true, 6, 7);
                updateFavoriteOptions(t.options);                
                // Favourite status is requested for the tapped row so the dialog can reflect it.
                requestFavoriteStatus(list, position);
                
                // A track without a play URL has option 5 shown but disabled; otherwise
                // updateOptionVisibility decides which options appear.
                if (t.playUrl == null) {
                	setOptionsVisible(true, 5);
                	setOptionEnabled(5, false);
                } else {
                	updateOptionVisibility();
                }
                
                // Shown over this section's root view only after every option has been set.
                showDlg(cview);
			}
		});
	}

	@Override
	public void initUtils() {

		
	}
	
	private View.OnClickListener seeAllClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			if (view == seeAllButton) {
				FragDeezerTracks frag = new FragDeezerTracks();
				frag.setHasHeader(true);
				frag.setTitle(title.toUpperCase());
				frag.setDeezerEntry(entry);
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		if (entry != null) {
			// The value fetchEntry returns at once is shown right away when it holds tracks;
			// otherwise the section stays hidden until the callback delivers.
			if (adapter.getData() == null || adapter.getData().size() == 0) {
				genreLayout.setVisibility(View.GONE);
				DeezerEntry entry = DeezerAuth.fetchEntry(this.entry.url, new TracksLoadCallback());
				showEntries(entry, true);
			} else {
				genreLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Only a non-null entry with a non-empty content list is stored and shown; this also changes
	 * the entry used as the queue source on later taps.
	 */
	private void showEntries(DeezerEntry entries, boolean showLoading) {
		if (entries != null && entries.content != null 
				&& entries.content.list != null && entries.content.list.size() != 0) {
			genreLayout.setVisibility(View.VISIBLE);
			this.entry = entries;
			adapter.setData(entries.content.list);
		} else {
			genreLayout.setVisibility(View.GONE);
		}
	}
	
	class TracksLoadCallback implements DeezerAuth.Callback2<DeezerEntry> {
		/**
		 * Persists across retries because onError passes this same instance back to fetchEntry; a
		 * non-null result resets it to 0.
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
			// Example: errors one to three each refetch entry.url; the fourth logs the failure and
			// calls loadDeezerUser with no callback.
			mRetryCount ++;
			// retry up to 3 times before giving up
			if (mRetryCount <= 3) {
				DeezerAuth.fetchEntry(entry.url, this);
			} else {
				AppLog.AppLogger.log("MUZO-UI", "DeezerTracksFrag中获取trackEntry失败超过3次");
				loadDeezerUser((LoginCallback)null);
			}
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
        // The base class handles the message first; this override only adds the list refresh.
        super.update(observable, data);
        
        if (data instanceof MessageMenuObject) {
        	MessageMenuObject menu = (MessageMenuObject)data;
        	
        	// Only fragment-hide menu messages lead to a redraw; every other message is left to
        	// the base class.
        	if (menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
        		// The refresh is posted to handler rather than run inline, and the null check
        		// covers a message that arrives before initView has created the adapter.
        		handler.post(new Runnable() {
					@Override
					public void run() {
						if (adapter != null)
				        	adapter.notifyDataSetChanged();
					}
        			
        		});
        	}
        }
	}

}
