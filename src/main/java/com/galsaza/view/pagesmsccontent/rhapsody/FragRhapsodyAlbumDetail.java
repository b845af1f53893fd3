/*
 * Shows one album's tracks in a pull-to-refresh list and lets the user play them or pick them for
 * an alarm. The setters must run before the view is first built, because initView reads album,
 * albumId and trackId only once. An album that already has tracks is shown at once; otherwise it
 * is fetched by id, and albumCallback fills the list through showTracks. Tapping a track either
 * replaces the play queue from that track or, in alarm mode, hands a queue item to the alarm
 * picker. The more button opens the options dialog for that track.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The tracks of one album. The album comes whole (setAlbum) or by id (setAlbumId); when it has no
 * tracks yet they are read from the catalogue. setTrackId brings the given track into view.
 */
public class FragRhapsodyAlbumDetail extends FragRhapsodyBase
{
	/**
	 * The whole album, possibly without tracks; albumCallback replaces it with the fetched album.
	 */
	private RhapsodyAlbum album = null;

	/**
	 * The id used to fetch the album when it has no tracks.
	 */
	private String albumId = null;

	/**
	 * The track to scroll to once the list is filled; showTracks compares it with each track id.
	 */
	private String trackId = null;

	/**
	 * Starts empty, so a tap on an album whose tracks have not loaded fails the bounds check in
	 * the item click.
	 */
	private List<RhapsodyTrack> tracks = new ArrayList<RhapsodyTrack>();

	private TrackListAdapter adapter = null;

	private Button backButton = null;

	private TextView titleView = null;

	public void setAlbum(RhapsodyAlbum album)
	{
		this.album = album;
		// A null album keeps any id set earlier by setAlbumId.
		if (album != null)
		{
			this.albumId = album.id;
		}
	}

	public void setAlbumId(String albumId)
	{
		this.albumId = albumId;
	}

	public void setTrackId(String trackId)
	{
		this.trackId = trackId;
	}

	private boolean fromLibrary = false;

	private FragRhapsodyMemberData libraryFragment = null;

	/**
	 * Marks the album as opened from the library page, which is told when the album is added to
	 * or removed from the library here, so it can reload.
	 */
	public void setFromLibrary(boolean fromLibrary, FragRhapsodyMemberData libraryFragment)
	{
		this.fromLibrary = fromLibrary;
		this.libraryFragment = libraryFragment;
	}

	@Override
	protected void onStationOptionChanged(RhapsodyAlbum album)
	{
		if (fromLibrary && libraryFragment != null)
		{
			libraryFragment.onStationOptionChanged(album);
		}
	}

	/**
	 * Opens the options of the track whose "more" button was pressed.
	 */
	TrackListAdapter.TrackItemListener trackListCallback = new TrackListAdapter.TrackItemListener()
	{
		@Override
		public void onMoreClick(int pos, List<RhapsodyTrack> list)
		{
			// A null or empty list opens nothing; pos indexes both the converted list and the list
			// passed in.
			if (list != null && list.size() != 0)
			{
				List<AlbumInfo> aInfoList = new ArrayList<AlbumInfo>();
				for (RhapsodyTrack t : list)
				{
					aInfoList.add(RhapsodyAlbumInfo.convert(t, getServiceName()));
				}

				// The whole list is converted, so the options act on the entry at pos within the
				// album's list.
				setAlbumInfos(aInfoList, pos);

				setSongOptinoVisibilityRhapsody(2, true);
				updateTrackOptions(list.get(pos));
				showTrackOptions(list.get(pos));
				updateTrackFavoriteOptions(list.get(pos));
				updateTrackCheckState(list.get(pos));
				updateNextToPlayOption();

				// The options are refreshed for the tapped track before the dialog is shown.
				showDlg(cview);
			}
		}
	};

	/**
	 * The album read from the catalogue, with its tracks.
	 */
	RhapsodyCallbacks.RhapsodyItemCallback<RhapsodyAlbum> albumCallback = new RhapsodyCallbacks.RhapsodyItemCallback<RhapsodyAlbum>()
	{
		@Override
		public void onSuccess(RhapsodyAlbum item, String name)
		{
			// Loading is hidden on every outcome; a null album leaves the list and title as they
			// were.
			showLoading(null, false, 0);
			if (item == null)
			{
				return;
			}
			album = item;
			showTracks();
		}

		@Override
		public void onFailure(Throwable error, String name)
		{
			showLoading(null, false, 0);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is built once and kept, so setters called after the first onCreateView never
		// reach initView.
		if (cview == null)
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
		View headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
		listView.getRefreshableView().setDividerHeight(2);

		this.initPageView(cview);

		adapter = new TrackListAdapter(this);
		adapter.setAlarmMode(bAlarmMode);
		adapter.setItemListener(trackListCallback);
		listView.setAdapter(adapter);

		// An album that already carries tracks is shown without a request.
		if (album != null && album.tracks != null && album.tracks.size() > 0)
		{
			showTracks();
		}
		else
		{
			if (album != null)
			{
				// The title shows while the tracks load.
				titleView.setText(album.name);
			}
			if (albumId != null && albumId.length() > 0)
			{
				// The request is made only with a non-empty id; without one the list stays empty.
				// Loading is hidden by albumCallback on success or failure.
				showLoading(null, true, 5000);
				RhapsodyApi.getAlbumDetail(albumId, albumCallback);
			}
		}
	}

	private void showTracks()
	{
		titleView.setText(album.name);
		// tracks now shares the album's own list, which the adapter and the click handler both
		// read.
		tracks = album.tracks;
		adapter.setTracks(tracks);
		if (trackId != null)
		{
			for (int i = 0; i < tracks.size(); i++)
			{
				if (trackId.equals(tracks.get(i).id))
				{
					// Header rows come first in the list. For example, if trackId matches
					// tracks.get(3) and there is one header, row 4 is selected.
					listView.getRefreshableView().setSelection(i + listView.getRefreshableView().getHeaderViewsCount());
					break;
				}
			}
		}
	}

	@Override
	public void bindSlots()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentNavigator.popBack(getActivity());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Nothing happens before an album is known, or when checkSubscription returns
				// true.
				if (album == null || checkSubscription())
				{
					return;
				}

				// Subtracts the header rows. For example, arg2 of 3 with one header is track index
				// 2, and a tap on a header gives a negative position, which is ignored.
				int position = arg2 - listView.getRefreshableView().getHeaderViewsCount();
				if (position < 0 || position >= tracks.size())
				{
					return;
				}

				NapsterSourceItem sourceItem = new NapsterSourceItem();
				sourceItem.Name = album.name;
				sourceItem.Source = getServiceName();
				sourceItem.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
				// The search URL is built from the album id, so the source names the whole album
				// rather than the tapped track.
				sourceItem.SearchUrl = String.format(ServiceUrls.getRhapsodyAlbumTracksUrl(), album.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

				if (bAlarmMode)
				{
					addSourceToAlarm(sourceItem, position);
				}
				else
				{
					List<AlbumInfo> aInfoList = new ArrayList<AlbumInfo>();
					for (int i = 0; i < tracks.size(); i++)
					{
						aInfoList.add(new AlbumInfo());
					}
					// One blank AlbumInfo per track gives the queue the album's length, so
					// position picks the starting track; the entries carry no track data.
					PlayQueueHelper.replaceQueueFromIndex(sourceItem, aInfoList, position, new Object[]{});
					showLoadingOverlay(true);
				}
			}
		});
	}

	/**
	 * Hands the album's track list, from the tapped track on, to the alarm picker.
	 */
	private void addSourceToAlarm(SourceItemBase sourceItem, int position)
	{
		org.teleal.cling.support.playqueue.callback.model.QueueItem pItem = new org.teleal.cling.support.playqueue.callback.model.QueueItem();
		pItem.searchUrl = sourceItem.SearchUrl;
		// trackIndex is 1-based: the first track (position 0) is stored as 1.
		pItem.trackIndex = position + 1;

		ListItem listItem = new ListItem(getServiceName(), pItem);
		listItem.setTitle(sourceItem.Name);

		((AlarmMusicSelectActivity) getActivity()).notifySelection(listItem);
	}

	@Override
	public void initUtils()
	{
	}
}
