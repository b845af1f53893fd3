/*
 * Lists an artist's tracks and turns a tap into playback or an alarm selection. A tapped row
 * becomes a source item whose search URL asks for the artist's top tracks; that item either
 * replaces the play queue from the tapped index or, in alarm mode, is handed to
 * AlarmMusicSelectActivity. The per-track more button fills the shared options dialog through
 * trackListCallback. setArtist and setTracks must run before the view is built: without tracks no
 * adapter is attached, and without an artist taps do nothing.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyArtist_Tracks extends FragRhapsodyBase 
{
	// artist
	private RhapsodyArtist artist;
	
	// tracks
	private List<RhapsodyTrack> tracks = null;
	
	// adapter
	private TrackListAdapter adapter = null;
	
	/**
	 * Receives the adapter's more taps with the tapped index and the adapter's track list.
	 */
	TrackListAdapter.TrackItemListener trackListCallback = new TrackListAdapter.TrackItemListener() 
	{
		
		@Override
		public void onMoreClick(int pos, List<RhapsodyTrack> tracks) 
		{
			if ( tracks != null && tracks.size() != 0 )
			{
				// Every track is converted, not only the tapped one, and setAlbumInfos stores the
				// tapped index alongside the full list.
				List<AlbumInfo> aInfoList = new ArrayList<AlbumInfo>();
				for ( RhapsodyTrack t : tracks )
				{
					aInfoList.add(RhapsodyAlbumInfo.convert(t, getServiceName()));
				}
				
				setAlbumInfos(aInfoList, pos);
				
				// Visibility of the numbered options is set around the per-track updates. showDlg
				// comes last, so the dialog opens with every option already configured.
				setSongOptinoVisibilityRhapsody(2, true);
				updateTrackOptions(tracks.get(pos));
				showTrackOptions(tracks.get(pos));
				updateTrackFavoriteOptions(tracks.get(pos));
				updateTrackCheckState(tracks.get(pos));
				updateNextToPlayOption();
				setSongOptinoVisibilityRhapsody(9, true);
				setSongOptinoVisibilityRhapsody(10, true);
				setSongOptinoVisibilityRhapsody(13, false);
				setSongOptinoVisibilityRhapsody(14, false);
				
				showDlg(cview);
			}
		}
	};
	
	public void setArtist(RhapsodyArtist artist)
	{
		this.artist = artist;
	}
	
	public void setTracks(List<RhapsodyTrack> tracks)
	{
		this.tracks = tracks;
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
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
		listView.getRefreshableView().setDividerHeight(2);
		
		this.initPageView(cview);
		
		// tracks
		if ( tracks != null && tracks.size() > 0 )
		{
			adapter = new TrackListAdapter(this);
			adapter.setAlarmMode(bAlarmMode);
			adapter.setTracks(tracks);
			adapter.setOnMoreClickListener(trackListCallback);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void bindSlots() 
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				if ( artist != null )
				{
					// A true result from checkSubscription stops the tap before any queue or alarm
					// work.
					if ( checkSubscription() )
						return;
					
					// artist exists
					int position = arg2 - 1;
					if ( position < 0 || position >= tracks.size() )
						return;
					
					NapsterSourceItem SourceItem = new NapsterSourceItem();
					SourceItem.Name = artist.name;
					SourceItem.Source = getServiceName();

					SourceItem.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
					
					String toplistUrl = ServiceUrls.getRhapsodyArtistTopTracksUrl();
					// The top-tracks URL template is filled with the artist id, a fixed key
					// string, a count of 100 and an offset of 0.
					toplistUrl = String.format( toplistUrl, 
							artist.id, 
							"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi",
							100,
							0 );
					SourceItem.SearchUrl = toplistUrl;
					
					if ( bAlarmMode )
					{
						addSourceToAlarm(SourceItem, position);
					}
					else
					{
						// create mock albumInfoList
						List<AlbumInfo> aInfoList = new ArrayList<AlbumInfo>();
						// One placeholder per track keeps this list as long as tracks, so position
						// lies inside it when the queue is replaced from that index.
						for ( int i = 0; i < tracks.size(); i++ )
							aInfoList.add(new AlbumInfo());
						
						PlayQueueHelper.replaceQueueFromIndex(SourceItem, aInfoList, position, new Object[]{});
						showLoadingOverlay(true);
					}
				}
			}
		});
	}
	
	/**
	 * Turns the source item into an alarm list item titled with the source name and passes it to
	 * the hosting activity, which must be an AlarmMusicSelectActivity.
	 */
	private void addSourceToAlarm(SourceItemBase sourceItem, int position)
	{
		org.teleal.cling.support.playqueue.callback.model.QueueItem pItem = new org.teleal.cling.support.playqueue.callback.model.QueueItem();
		pItem.searchUrl = sourceItem.SearchUrl;
		// The queue item holds a one-based index, so track 0 is stored as 1.
		pItem.trackIndex = position + 1;
		
		ListItem listItem = new ListItem(getServiceName(), pItem);
		listItem.setTitle(sourceItem.Name);
		
		((AlarmMusicSelectActivity)getActivity()).notifySelection(listItem);
	}

	@Override
	public void initUtils() 
	{
	}
	
	/**
	 * Scroll state saved in onPause and restored in onResume, as a row index and that row's pixel
	 * offset.
	 */
	int scrollPosition = 0;
	
	int scrollTop = 0;
	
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
		scrollTop = (v == null) ? 0 : v.getTop();
	}
	
	@Override
	public void update(Observable arg0, Object arg1) 
	{
		super.update(arg0, arg1);
		
		if ( arg1 instanceof MessageMenuObject )
		{
			MessageMenuObject msgMenuObject = (MessageMenuObject)arg1;
			if ( msgMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
			{
				// The adapter refresh is posted to handler rather than run inside update, so it
				// happens on the handler's thread after the hide message has been handled.
				handler.post(new Runnable()
				{

					@Override
					public void run() 
					{
						// the adapter only exists when the artist has tracks
						if ( adapter != null )
							adapter.notifyDataSetChanged();
					}
					
				});
			}
		}
	}
}
