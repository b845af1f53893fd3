/*
 * Shows the TIDAL Rising page: three sections (playlists, albums and tracks) filled from a
 * two-stage request, with an empty view when nothing comes back. On resume, loadData shows a
 * loading indicator and fetches the rising categories. categoryCallback then passes them to
 * requestCategories, which sends one content request per section kind. tracksCallback stores each
 * reply in its section list and counts replies, and once the count reaches the number of requests
 * sent, refreshSections shows each non-empty section. Clicks open detail, "more", search or play
 * actions, and the shared handler posts UI work and timed loading dismissals.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.ListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 *
 * TIDAL RISING
 *
 */
public class FragTidalRising extends FragTidalBase implements Observer
{
	/**
	 * request count
	 */
	private int requestCount = 0;
	/**
	 * response count
	 */
	private int responseCount = 0;
	/**
	 * page offset
	 */
	private static int pageOffset = 0;
	/**
	 * back button
	 */
	private Button backButton = null;
	/**
	 * search button
	 */
	private Button searchButton = null;
	/**
	 * title text
	 */
	private TextView titleText = null;
	/**
	 * handler
	 */
	private Handler handler = new Handler();
	/**
	 * playlists section
	 */
	private LinearLayout playlistsContainer = null;
	/**
	 * playlists title bar
	 */
	private RelativeLayout playlistsTitleLayout = null;
	/**
	 * playlists title text
	 */
	private TextView playlistsGroupText = null;
	/**
	 * playlists more text
	 */
	private TextView playlistsMoreText = null;
	/**
	 * playlists grid view
	 */
	private ExpendGridView playlistsGrid = null;
	/**
	 * albums section
	 */
	private LinearLayout albumsContainer = null;
	/**
	 * albums title bar
	 */
	private RelativeLayout albumsTitleLayout = null;
	/**
	 * albums title text
	 */
	private TextView albumsGroupText = null;
	/**
	 * albums more text
	 */
	private TextView albumsMoreText = null;
	/**
	 * albums grid view
	 */
	private ExpendGridView albumsGrid = null;
	/**
	 * tracks section
	 */
	private LinearLayout tracksContainer = null;
	/**
	 * tracks title bar
	 */
	private RelativeLayout tracksTitleLayout = null;
	/**
	 * tracks title text
	 */
	private TextView tracksGroupText = null;
	/**
	 * tracks more text
	 */
	private TextView tracksMoreText = null;
	/**
	 * list view
	 */
	private ExpendListView tracksList = null;

	/**
	 * content layout
	 */
	private LinearLayout contentLayout = null;
	/**
	 * empty view
	 */
	private RelativeLayout emptyLayout = null;
	/**
	 * empty text view
	 */
	private TextView emptyText = null;
	/**
	 * rising items
	 */
	private List<TiDalMainBaseItem> risingItems = null;
	/**
	 * playlist tracks
	 */
	private List<TiDalTracksBaseItem> playlistTracks = null;
	/**
	 * album tracks
	 */
	private List<TiDalTracksBaseItem> albumTracks = null;
	/**
	 * track list
	 */
	private List<TiDalTracksBaseItem> trackItems = null;
	/**
	 * playlists adapter
	 */
	private AlbumGridAdapter playlistsAdapter = null;
	/**
	 * albums adapter
	 */
	private AlbumGridAdapter albumsAdapter = null;
	/**
	 * tracks adapter
	 */
	private ListAdapter2 tracksAdapter = null;

	/**
	 * Set in initView from the application and read by applyTextDrawables, so initView must run
	 * before initUtils.
	 */
	private Resources resources = null;

	/**
	 * Called by the tracks adapter once it has loaded tracks for an entry at the given position;
	 * builds the data and options for the per-track menu dialog.
	 */
	ListAdapter2.TrackLoadListener trackLoadListener = new ListAdapter2.TrackLoadListener() {
		@Override
		public void onTracksLoaded(int position, List<TiDalTracksBaseItem> tracks) {
			// With nothing loaded, no dialog is shown.
			if (tracks == null || tracks.size() <= 0) return;

			int size = tracks.size();
			List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
			for (int i = 0; i < size; i++) {
				// Entries that convert to null are dropped, so the list can be shorter than the
				// tracks passed in.
				AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
				if (info != null) infos.add(info);
			}
			// 赋值
			setAlbumInfos(infos, position);
			// The options are configured before showDlg so the dialog opens with them already set:
			// delete off, favourite set, and TIDAL, singer and album options on.
			setDelOption(false);
			setFavoriteOption();
			setTidalInherit(true);
			setSingerOption(true);
			setAlbumOption(true);
			setNextPlayOptionStatus();

			// The dialog is shown against the tracks list view.
			showDlg(tracksList);
		}
	};

	/**
	 * click listener
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		// One listener serves all five clickable views and tells them apart by object identity.
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentNavigator.goBack(getActivity());
			} else if (v == searchButton) {
				FragTiDalSearchMain search = new FragTiDalSearchMain();
				// The search page is added on top and this fragment is hidden, not removed, so
				// going back shows it again.
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, search, true);
				FragmentNavigator.hideFragment(getActivity(), FragTidalRising.this);
			} else if (v == playlistsMoreText) {
				FragTabRisingGridViewTracks grid = new FragTabRisingGridViewTracks();
				// Each "more" page gets the whole rising category list, the page title and a
				// section key ("playlists" or "albums") that selects which content it shows.
				grid.setSourceItems(risingItems, titleText.getText().toString(), "playlists");
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, grid, true);
				FragmentNavigator.hideFragment(getActivity(), FragTidalRising.this);
			} else if (v == albumsMoreText) {
				FragTabRisingGridViewTracks grid = new FragTabRisingGridViewTracks();
				grid.setSourceItems(risingItems, titleText.getText().toString(), "albums");
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, grid, true);
				FragmentNavigator.hideFragment(getActivity(), FragTidalRising.this);
			} else if (v == tracksMoreText) {
				// Tracks use a list page rather than a grid and receive the same category list
				// with the "tracks" key.
				FragTabRisingListViewTracks list = new FragTabRisingListViewTracks();
				list.setListData(risingItems, titleText.getText().toString(), "tracks");
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, list, true);
				FragmentNavigator.hideFragment(getActivity(), FragTidalRising.this);
			}
		}
	};

	/**
	 * category callback
	 */
	TidalRequests.ListCallback categoryCallback = new TidalRequests.ListCallback()
	{
		// The result is applied through the handler, so the views are touched inside a posted
		// runnable.
		@Override
		public void onSuccess(List<TiDalMainBaseItem> categories) {
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					// risingItems is stored before the section requests go out, because the "more"
					// clicks and playTrack read it later.
					if (categories != null && categories.size() > 0) {
						setEmptyState(false);
						risingItems = categories;
						requestCategories(categories);
					} else {
						// An empty result shows the empty view here but leaves the loading
						// indicator up until the 20-second timer from loadData hides it.
						setEmptyState(true);
					}
				}
			});
		}

		// A failed category request hides the loading indicator and shows the empty view.
		@Override
		public void onFailure(Throwable error) {
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					setEmptyState(true);
				}
			});
		}
	};

	/**
	 * playlists, albums and tracks callback
	 */
	TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback()
	{
		// checkKey is the section name passed to fetchContent and decides which list receives the
		// reply.
		@Override
		public void onSuccess(String checkKey, int total, List<TiDalTracksBaseItem> tracks) {
			// The count goes up before any other check, so every reply, used or not, moves toward
			// the refresh.
			responseCount++;
			if (handler == null) return;

			// A key other than the three section names stores nothing but still counts as a reply.
			if (checkKey.equals("playlists")) {
				playlistTracks = tracks;
			} else if (checkKey.equals("albums")) {
				albumTracks = tracks;
			} else if (checkKey.equals("tracks")) {
				trackItems = tracks;
			}
			// Requests and responses are counted per instance and reset at the start of each load.
			// Sections are redrawn once the responses reach the number of requests issued.
			if (responseCount >= requestCount) {
				refreshSections();
			}
		}

		// A failure counts as a reply so the page still refreshes; that section keeps whatever
		// list an earlier load left in its field.
		@Override
		public void onFailure(Throwable error) {
			responseCount++;
			if (responseCount >= requestCount) {
				refreshSections();
			}
		}
	};

	/**
	 * The view is inflated once and kept in cview, so a later call returns the same view without
	 * rebinding.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_universe, null);
			// Order matters: bindSlots needs the views and adapters created in initView, and
			// initUtils needs the views and resources.
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();

		backButton = (Button) cview.findViewById(R.id.vback);
		titleText = (TextView) cview.findViewById(R.id.vtitle);
		searchButton = (Button) cview.findViewById(R.id.vmore);
		// The right-hand title button is used as the search button and made visible.
		searchButton.setVisibility(View.VISIBLE);
		initPageView(cview);

		// This title text is also used as the queue name in playTrack and passed to the "more"
		// pages.
		titleText.setText(SkinHelper.lookupString("tidal_TIDAL_Rising").toUpperCase());

		playlistsContainer = (LinearLayout) cview.findViewById(R.id.content_playlists);
		playlistsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_playlists);
		playlistsGroupText = (TextView) cview.findViewById(R.id.grounp_playlists);
		playlistsMoreText = (TextView) cview.findViewById(R.id.vmore_playlists);
		playlistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_playlists);
		playlistsMoreText.setText(SkinHelper.lookupString("tidal_More"));
		// 初始化， playlista list.
		playlistsAdapter = new AlbumGridAdapter(getActivity(), "playlists", 2);
		playlistsGrid.setAdapter(playlistsAdapter);
		playlistsGroupText.setText(SkinHelper.lookupString("tidal_Playlists").toUpperCase());
		// Each section starts hidden and is shown only by refreshSections when its list is
		// non-empty.
		playlistsContainer.setVisibility(View.GONE);

		albumsContainer = (LinearLayout) cview.findViewById(R.id.content_albums);
		albumsTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
		albumsGroupText = (TextView) cview.findViewById(R.id.grounp_albums);
		albumsMoreText = (TextView) cview.findViewById(R.id.vmore_albums);
		albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
		albumsMoreText.setText(SkinHelper.lookupString("tidal_More"));
		albumsAdapter = new AlbumGridAdapter(getActivity(), "albums", 2);
		albumsGrid.setAdapter(albumsAdapter);
		albumsGroupText.setText(SkinHelper.lookupString("tidal_Albums").toUpperCase());
		albumsContainer.setVisibility(View.GONE);

		tracksContainer = (LinearLayout) cview.findViewById(R.id.content_tracks);
		tracksTitleLayout = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
		tracksGroupText = (TextView) cview.findViewById(R.id.grounp_tracks);
		tracksMoreText = (TextView) cview.findViewById(R.id.vmore_tracks);
		tracksList = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);
		tracksMoreText.setText(SkinHelper.lookupString("tidal_More"));
		tracksAdapter = new ListAdapter2(getActivity(), 10);

		// The tracks adapter gets the alarm-mode flag that playTrack also checks.
		tracksAdapter.setAlarmMode(bAlarmMode);
		tracksList.setAdapter(tracksAdapter);
		tracksGroupText.setText(SkinHelper.lookupString("tidal_Tracks").toUpperCase());
		tracksContainer.setVisibility(View.GONE);

		// These two layouts are switched against each other by setEmptyState.
		contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyText = (TextView) cview.findViewById(R.id.emtpy_textview);
		emptyText.setText(SkinHelper.lookupString("tidal_NO_Result"));
	}

	@Override
	public void bindSlots() {
		// Back, search and the three "more" texts all go through clickListener.
		backButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);

		playlistsMoreText.setOnClickListener(clickListener);
		albumsMoreText.setOnClickListener(clickListener);
		tracksMoreText.setOnClickListener(clickListener);

		// The grid adapters report the clicked index, which openPlaylist and openAlbum use to
		// index playlistTracks and albumTracks.
		playlistsAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
			@Override
			public void onCategoryClick(int category) {
				openPlaylist(category);
			}
		});

		albumsAdapter.setCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
			@Override
			public void onCategoryClick(int category) {
				openAlbum(category);
			}
		});

		// A tracks row click passes its index to playTrack.
		tracksAdapter.setTrackClickListener(new ListAdapter2.TrackClickListener() {
			@Override
			public void onTrackClick(int track) {
				playTrack(track);
			}
		});

		// The menu dialog for a track row is built by trackLoadListener once the adapter has
		// loaded its tracks.
		tracksAdapter.setTrackLoadListener(trackLoadListener);
	}

	/**
	 * play track
	 *
	 * @param position index
	 */
	private void playTrack(int position) {
		// Outside alarm mode, tapping the track already on the selected device (same title, album
		// and artist) starts nothing new and only calls setLoading(false).
		if (!bAlarmMode) {
			if (isCurrentAlbum(trackItems.get(position))) {
				setLoading(false);
				return;
			}
		}

		// The queue is built from every loaded track converted to AlbumInfo, skipping null
		// conversions.
		List<TiDalTracksBaseItem> tracks = trackItems;
		if (tracks == null || tracks.size() <= 0) return;

		int size = tracks.size();
		List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
		for (int i = 0; i < size; i++) {
			AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
			if (info != null) infos.add(info);
		}
		String albumTitle = titleText.getText().toString();
		String sourceUrl = null;
		int loop = 0;
		boolean hasTracks = false;
		// Looks for the first rising category that has tracks; its path forms the queue's search
		// URL. The loop's upper bound is the number of tracks.
		while (loop < size) {
			TiDalMainBaseItem item = risingItems.get(loop);
			if (item != null && item.hasTracks) {
				hasTracks = true;
				break;
			}
			loop++;
		}
		if (hasTracks) {
			TiDalMainBaseItem item = risingItems.get(loop);
			if (item != null) {
				// The URL asks for the rising "tracks" content at pageOffset with a page size of
				// 50, matching requestCategories.
				sourceUrl = TidalUrls.contentUrl("rising", item.path, "tracks", pageOffset, 50);
			} else {
				hasTracks = false;
			}
		}
		// nothing to play without a rising item that has tracks
		if (!hasTracks) {
			return;
		}
		// Describes the queue source: named after the page title, from TIDAL, not a radio.
		SourceItemBase sourceItem = new SourceItemBase();
		sourceItem.Name = albumTitle;
		sourceItem.Source = "Tidal";
		sourceItem.SearchUrl = sourceUrl;
		sourceItem.isRadio = false;
		// In alarm mode the name becomes the track title plus the localized Rising label, for
		// example "Song - TIDAL Rising", and the selection goes to the alarm picker instead of the
		// queue.
		if (bAlarmMode) {
			albumTitle = tracks.get(position).title + " - " + SkinHelper.lookupString("tidal_TIDAL_Rising");
			sourceItem.Name = albumTitle;
			showAlarmMusicSelect(sourceItem, infos, position);
			return;
		}
		// Replaces the device queue with all tracks and starts at the tapped index, then shows
		// loading for up to 3 seconds.
		PlayQueueHelper.replaceQueueFromIndex(sourceItem, infos, position);
		setLoading(true);
	}

	/**
	 * item click : open album
	 *
	 * @param position index
	 */
	private void openAlbum(int position) {
		// Opens the album detail page for the album at the given grid index.
		FragTabGenresTracksDetail details = new FragTabGenresTracksDetail();
		TiDalTracksBaseItem item = new TiDalTracksBaseItem();
		item = TiDalTracksBaseItem.covert2TracksBaseItem(albumTracks.get(position));
		// The converted item carries the album's id in song_id, so it is copied into album_id for
		// the detail page.
		item.album_id = item.song_id;
		details.setTrackAndSource(item, "albums");
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
		FragmentNavigator.hideFragment(getActivity(), this);
	}

	/**
	 * item click : open playlist
	 *
	 * @param position index
	 */
	private void openPlaylist(int position) {
		FragTabGenresTracksDetail details = new FragTabGenresTracksDetail();
		TiDalTracksBaseItem item = new TiDalTracksBaseItem();
		// The playlist entry is passed on unchanged, with the "playlists" source key.
		item = playlistTracks.get(position);
		details.setTrackAndSource(item, "playlists");
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
		FragmentNavigator.hideFragment(getActivity(), this);
	}

	@Override
	public void initUtils() {
		// Runs the base setup, then tints the section icons and texts.
		super.initUtils();
		applyTextDrawables();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is requested again each time the fragment resumes.
		loadData();
	}

	/**
	 * load data
	 */
	private void loadData() {
		// Shows loading and arms a 20-second fallback that hides it even if no callback arrives.
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20000);
		showEmptyView(false);
		// The fetch is posted rather than called directly, so it runs after the current message
		// has finished.
		handler.post(new Runnable() {
			@Override
			public void run() {
				TidalRequests.fetchRising(categoryCallback);
			}
		});
	}

	/**
	 * request categories
	 *
	 * @param indexes index list
	 */
	private void requestCategories(List<TiDalMainBaseItem> indexes) {
		// Resets both counters so replies from this round are compared only with requests from
		// this round.
		if (indexes == null || indexes.size() <= 0) return;
		requestCount = 0;
		responseCount = 0;

		int size = indexes.size();
		boolean checkPlaylists = false;
		boolean checkAlbums = false;
		boolean checkTracks = false;

		int indexPlaylists = -1;
		int indexAlbums = -1;
		int indexTracks = -1;

		// Only the first category with each flag is used, and one category may supply several
		// kinds. Example: item 0 has playlists and item 2 has tracks and albums, so requestCount
		// is 3 and indexes 0, 2 and 2 are requested.
		for (int i = 0; i < size; i++) {
			TiDalMainBaseItem item = indexes.get(i);
			if (item == null) continue;

			if (!checkPlaylists && item.hasPlaylists) {
				requestCount++;
				checkPlaylists = true;
				indexPlaylists = i;
			}
			if (!checkAlbums && item.hasAlbums) {
				requestCount++;
				checkAlbums = true;
				indexAlbums = i;
			}
			if (!checkTracks && item.hasTracks) {
				requestCount++;
				checkTracks = true;
				indexTracks = i;
			}
		}

		if (checkPlaylists) {
			// pageOffset is static and never changed here, so each request asks for the first 50
			// items. Each kind asks for its own image size: 320x214 for playlists, 160x160 for
			// albums and 320x320 for tracks.
			TidalRequests.fetchContent("rising", indexes.get(indexPlaylists).path, "playlists", "320x214", pageOffset, 50, tracksCallback);
		}
		if (checkAlbums) {
			TidalRequests.fetchContent("rising", indexes.get(indexAlbums).path, "albums", "160x160", pageOffset, 50, tracksCallback);
		}
		if (checkTracks) {
			TidalRequests.fetchContent("rising", indexes.get(indexTracks).path, "tracks", "320x320", pageOffset, 50, tracksCallback);
		}
	}

	/**
	 * refresh sections
	 */
	private void refreshSections() {
		// Each flag is true when that section has nothing to show, whether its list is null or
		// empty.
		boolean checkPlaylists = (playlistTracks == null || playlistTracks.size() == 0);
		boolean checkAlbums = (albumTracks == null || albumTracks.size() == 0);
		boolean checkTracks = (trackItems == null || trackItems.size() == 0);

		// Only when all three sections are empty does the page switch to the empty view.
		if (checkPlaylists && checkAlbums && checkTracks) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			setEmptyState(true);
		} else {
			if (checkPlaylists) {
				playlistsContainer.setVisibility(View.GONE);
			} else {
				playlistsContainer.setVisibility(View.VISIBLE);
				// The adapter gets the new list before notifyDataSetChanged, so the grid redraws
				// with it.
				playlistsAdapter.setData(playlistTracks);
				playlistsAdapter.notifyDataSetChanged();
			}
			if (checkAlbums) {
				albumsContainer.setVisibility(View.GONE);
			} else {
				albumsContainer.setVisibility(View.VISIBLE);
				albumsAdapter.setData(albumTracks);
				albumsAdapter.notifyDataSetChanged();
			}
			if (checkTracks) {
				tracksContainer.setVisibility(View.GONE);
			} else {
				tracksContainer.setVisibility(View.VISIBLE);
				tracksAdapter.setData(trackItems);
				tracksAdapter.notifyDataSetChanged();
			}
			// Loading is hidden once all sections are updated.
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}

	/**
	 * Returns true only when a device is selected and its current album info matches the item on
	 * title, album and artist; with no selected device it returns false.
	 */
	private boolean isCurrentAlbum(TiDalTracksBaseItem item) {
		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		boolean same = false;
		if (deviceItem != null) {
			DeviceInfoExt ext = deviceItem.devInfoExt;
			AlbumInfo info = ext.albumInfo;
			if (info.title.equals(item.title)) {
				if (info.album.equals(item.album) && info.artist.equals(item.artist)) {
					same = true;
				}
			}
		}
		return same;
	}

	/**
	 * Always asks the host activity to show its menu. When loading is true, it also shows the
	 * loading indicator and hides it after 3 seconds.
	 */
	private void setLoading(boolean loading) {
		((MusicContentPagersActivity)getActivity()).showCtMenu(true);
		if (loading) {
			WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 3000);
		}
	}

	/**
	 * Shows either the content or the empty view, never both.
	 */
	private void setEmptyState(boolean empty) {
		if (empty) {
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * After the base handling, a fragment-hide menu message makes the tracks list redraw on the
	 * handler thread.
	 */
	@Override
	public void update(final Observable observable, final Object data) {
		super.update(observable, data);

		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (tracksAdapter != null) {
							tracksAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	/**
	 * The three section icons are tinted with the icon colour, while the "more" arrow and all
	 * texts use the primary theme colour.
	 */
	private void applyTextDrawables() {
		Drawable drawable = null;
		int themeColor = ThemeColors.primaryColor;
		int iconColor = ThemeColors.iconColor;
		drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
		drawable = SkinHelper.tintDrawable(WAApplication.instance, drawable, iconColor);
		if (drawable != null) {
			// setCompoundDrawables draws nothing unless bounds are set, so each drawable gets its
			// intrinsic minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			playlistsGroupText.setCompoundDrawables(drawable, null, null, null);
		}
		playlistsGroupText.setTextColor(themeColor);

		// One tinted "more" drawable is loaded once and shared by all three "more" texts.
		Drawable moreDrawable = resources.getDrawable(R.drawable.select_icon_menu_local_more);
		moreDrawable = SkinHelper.tintDrawable(WAApplication.instance, moreDrawable, ThemeColors.primaryColor);
		if (moreDrawable != null) {
			moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
			playlistsMoreText.setCompoundDrawables(null, null, moreDrawable, null);
		}
		playlistsMoreText.setTextColor(themeColor);

		drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
		drawable = SkinHelper.tintDrawable(WAApplication.instance, drawable, iconColor);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			albumsGroupText.setCompoundDrawables(drawable, null, null, null);
		}
		albumsGroupText.setTextColor(themeColor);

		// The shared drawable is given the same bounds again before it is attached to the next
		// text.
		if (moreDrawable != null) {
			moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
			albumsMoreText.setCompoundDrawables(null, null, moreDrawable, null);
		}
		albumsMoreText.setTextColor(themeColor);

		drawable = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
		drawable = SkinHelper.tintDrawable(WAApplication.instance, drawable, iconColor);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tracksGroupText.setCompoundDrawables(drawable, null, null, null);
		}
		tracksGroupText.setTextColor(themeColor);

		if (moreDrawable != null) {
			moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
			tracksMoreText.setCompoundDrawables(null, null, moreDrawable, null);
		}
		tracksMoreText.setTextColor(themeColor);
	}
}
