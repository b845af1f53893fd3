/*
 * Shows a detail page for one Tidal item (an album, playlist or artist entry) with a header image,
 * a list of tracks and a grid of other albums by the same singer. setTrackAndSource must run
 * before the view is built, because initView and onActivityCreated read the track and source.
 * onActivityCreated then starts three requests. The tracks request and the other-albums request
 * each bump the static requestsDone counter, and refreshContent fills both sections once the count
 * reaches requestTotal. The favourites request only decides whether the heart button shows as
 * favourited. Clicks play, preset or favourite the shown list through the device player and Tidal
 * request helpers.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Observes menu messages through update, so the page is redrawn when a fragment-hide message
 * arrives.
 */
public class FragTabGenresTracksDetail extends FragTidalBase implements Observer {
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleText = null;
	
	private LinearLayout tabHostLayout = null;
	private Handler handler = new Handler();
	
	private TrackListAdapter trackAdapter = null;

	/**
	 * The item this page describes. Its song_id, album_id, uuid, Singer_ID and track fields choose
	 * which requests and URLs are built.
	 */
	private TiDalTracksBaseItem track = null;
	/**
	 * Category key such as "albums", "playlists" or "artists". It is compared case-sensitively
	 * everywhere except initView's cover choice.
	 */
	private String source = "";
	
	private Resources resources = null;
	/**
	 * Whether the shown item is in the user's favourites. It is set by tracksCallback and flipped
	 * by the add and remove callbacks.
	 */
	private boolean favorited = false;
	private TiDalGetUserInfoItem userInfo = null;
	/**
	 * Static, so this value is shared by every instance of this page. It is only passed as the
	 * paging offset to URL builders and to the tracks request, and it is never assigned here.
	 */
	private static int offset = 0;
	/**
	 * Static counters shared by all instances: the number of counted requests and how many of them
	 * have answered. refreshContent runs once requestsDone reaches requestTotal.
	 */
	private static int requestTotal = 0;
	private static int requestsDone = 0;
	
	/**
	 * Last favourites list handed to containsTrack; it is kept only for reference.
	 */
	private List<TiDalTracksBaseItem> tracks = null;
	
	private View contentHeader = null;
	private ImageView headerImage = null;
	private Button heartButton = null;
	private Button presetButton = null;
	private Button playButton = null;
	private TextView headerTitle = null;
	private TextView headerSubtitle = null;
	
	private ExpendListView tracksList = null;
	
	private AlbumGridAdapter albumsAdapter = null;
	private LinearLayout albumsContent = null;
	private RelativeLayout albumsTitleBar = null;
	private TextView albumsGroupTitle = null;
	private TextView albumsMoreButton = null;
	private ExpendGridView albumsGrid = null;
	
	/**
	 * Albums by the same singer, minus the shown one, filled by otherAlbumsCallback. It stays null
	 * until that request succeeds, including when the "more" page is opened.
	 */
	private List<TiDalTracksBaseItem> otherAlbums = null;
	private List<TiDalTracksBaseItem> relatedTracks = null;

	/**
	 * Must be called before the fragment is shown. It sets requestTotal to 2 because exactly two
	 * callbacks count toward the refresh: relatedTracksCallback and otherAlbumsCallback. Resetting
	 * requestsDone here restarts that count for this page.
	 */
	public void setTrackAndSource(TiDalTracksBaseItem track, String source) {
		this.track = track;
		this.source = source;
		requestTotal = 2;
		requestsDone = 0;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in cview and reused when the fragment is shown again. A
		// reused view still attached to its old parent must be detached first, since Android
		// refuses to add a view that already has a parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_tracks_detail, null);
		} else {
			if (cview.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup) cview.getParent();
				viewGroup.removeView(cview);
			}
		}
		// Order matters here: bindSlots and initUtils use the widgets and adapters that initView
		// creates.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The bitmap is loaded with memory caching on and the source kept in the disk cache. The
		// same drawable serves as placeholder and error image, and a failed load falls back to the
		// Tidal home image.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false)
				.setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images)
				.setErrorResId(R.drawable.global_images)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.build();
		
		GlideMgtUtil.loadBitmap(getContext(), track.albumArtURI, config, new BitmapLoadingListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				AlbumImageBinder.setBanner(headerImage, bitmap);
			}
			@Override
			public void onError() {
				AlbumImageFallback.setImageResource(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
			}
		});

		// Three independent requests start here. loadTrackDetails fills the track list,
		// loadOtherAlbums fills the album grid, and loadRelatedTracks only checks the favourites
		// to set the heart icon.
		loadTrackDetails();
		loadOtherAlbums();
		loadRelatedTracks();
	}
	
	private void loadOtherAlbums() {
		// Asks for up to 50 albums (offset 0) of the track's singer in 160x160 artwork. The answer
		// goes to otherAlbumsCallback, which removes the current album.
		TidalRequests.fetchAlbumsFilter("artists", "" + track.Singer_ID, 
				"160x160", "ALBUMS", 0, 50, otherAlbumsCallback);
	}
	
	public void initView() {
		resources = WAApplication.instance.getResources();
		
		// Content header
		contentHeader = (View) cview.findViewById(R.id.content_header);
		// WAApplication.instance.errorCount is used as the header width, and its two fifths as the
		// height. For example, 1080 gives a 1080 by 432 header.
		contentHeader.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.errorCount,
				WAApplication.instance.errorCount * 2 / 5));
		headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
		heartButton = (Button) cview.findViewById(R.id.vheart);
		presetButton = (Button) cview.findViewById(R.id.vpreset);
		playButton = (Button) cview.findViewById(R.id.vplay);
		// The heart is hidden in alarm mode, and the config check below can hide it as well. Both
		// set INVISIBLE, so the layout keeps its space.
		heartButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE);

		headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);

		// The preset button is hidden when disabled by config or in alarm mode
		presetButton.setVisibility(View.VISIBLE);
		if (config.AppConfig.hidePresetButton || bAlarmMode) {
			presetButton.setVisibility(View.INVISIBLE);
		}
		
		// The favorite button is hidden when disabled by config
		if (config.AppConfig.hideFavoriteButton) {
			heartButton.setVisibility(View.INVISIBLE);
		}
		
		backButton = (Button) cview.findViewById(R.id.vback);
		titleText = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		tabHostLayout.setVisibility(View.GONE);
		
		tracksList = (ExpendListView) cview.findViewById(R.id.vtracks);
		
		albumsContent = (LinearLayout) cview.findViewById(R.id.content_albums);
		albumsTitleBar = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
		albumsGroupTitle = (TextView) cview.findViewById(R.id.grounp_albums);
		albumsMoreButton = (TextView) cview.findViewById(R.id.vmore_albums);
		albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
		albumsAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
		albumsGrid.setAdapter(albumsAdapter);
		albumsGroupTitle.setText(SkinHelper.lookupString("tidal_OTHER_ALBUMS").toUpperCase());
		// The albums section starts hidden, and refreshContent shows it only when other albums
		// arrive.
		albumsContent.setVisibility(View.GONE);
		albumsMoreButton.setText(SkinHelper.lookupString("tidal_More"));

		// Uses track.title, so a missing setTrackAndSource call fails here.
		titleText.setText(track.title.toUpperCase());
		setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
		showEmptyView(false);

		// Keeps the signed-in user's ids for loadRelatedTracks. The favourite and preset actions
		// reload them instead.
		userInfo = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);

		trackAdapter = new TrackListAdapter(getActivity(), -1);
		trackAdapter.setAlarmMode(bAlarmMode);
		// Album pages hide per-row covers because every row shares one album. The comparison is
		// case-insensitive, so "ALBUMS" also hides them.
		if (source.toUpperCase().equals("albums".toUpperCase())) {
			trackAdapter.setShowCover(false);
		} else {
			trackAdapter.setShowCover(true);
		}
		tracksList.setAdapter(trackAdapter);
	}

	public void bindSlots() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);
		heartButton.setOnClickListener(clickListener);
		
		albumsMoreButton.setOnClickListener(clickListener);
		
		albumsAdapter.setOnCategoryClickListener(new AlbumGridAdapter.CategoryClickListener() {
			@Override
			public void onCategoryClick(int position) {
				openOtherAlbum(position);
			}
		});
		
		trackAdapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener() {
			@Override
			public void onTrackClick(int index) {
				playTrack(index);
			}
		});
		
		trackAdapter.setOnTrackMoreClickListener(new TrackListAdapter.OnTrackMoreClickListener() {
			@Override
			public void onTrackMoreClick(int index, List<TiDalTracksBaseItem> tracks) {
				// Converts every listed track to AlbumInfo, skipping any the converter returns
				// null for. It then opens the option dialog with delete off and the Tidal, singer
				// and album options on, starting from the tapped index.
				if (tracks != null && tracks.size() > 0) {
					int count = tracks.size();
					List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
					for (int i = 0; i < count; i++) {
						AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
						if (albumInfo != null) {
							albumList.add(albumInfo);
						}
					}
					setAlbumInfos(albumList, index);
					setDelOption(false);
					setFavoriteOption();
					setTidalInherit(true);
					setSingerOption(true);
					setAlbumOption(true);
					showDlg(tracksList);
				}
			}
		});
	}

	public void initUtils() {
		applyColors();
	}
	
	private void applyColors() {
		int foreColor = config.ThemeColors.textColor;
		int backColor = config.ThemeColors.iconColor;

		Drawable tabImage = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
		tabImage = SkinHelper.tintDrawable(WAApplication.instance, tabImage, backColor);
		if (tabImage != null) {
			tabImage.setBounds(0, 0, tabImage.getMinimumWidth(), tabImage.getMinimumHeight());
			albumsGroupTitle.setCompoundDrawables(tabImage, null, null, null);
		}
		
		albumsGroupTitle.setTextColor(foreColor);
		albumsMoreButton.setTextColor(foreColor);
	}
	
	/**
	 * One listener serves all buttons and tells them apart by identity against the stored fields.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == backButton) {
				FragmentNavigator.popBack(getActivity());
			} else if (view == moreButton) {
				FragTiDalSearchMain frag = new FragTiDalSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
				// The search page is added on top and this page is only hidden, not removed, so
				// back navigation returns here with its state.
				FragmentNavigator.hideFragment(getActivity(), FragTabGenresTracksDetail.this);
			} else if (view == playButton) {
				togglePlayPause();
			} else if (view == presetButton) {
				presetTracks(view);
			} else if (view == heartButton) {
				// Chooses add or remove from the cached favorited flag, which the success
				// callbacks flip.
				if (favorited) {
					removeFavorite();
				} else {
					addFavorite();
				}
			} else if (view == albumsMoreButton) {
				FragTabOtherAlbumsMoreInfo frag2 = new FragTabOtherAlbumsMoreInfo();
				// Hands the current otherAlbums list, possibly null, to the "more" page along with
				// this page's source.
				frag2.setData(otherAlbums, source);
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag2, true);
			}
		}
	};
	
	/**
	 * Builds a preset from the tracks in the adapter. It does nothing when the adapter is null or
	 * empty.
	 */
	private void presetTracks(View parent) {
		if (trackAdapter != null) {
			List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
			if (tracks != null && tracks.size() > 0) {
				List<AlbumInfo> list = new ArrayList<AlbumInfo>();
				int count = tracks.size();
				for (int i = 0; i < count; i++) {
					AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
					if (albumInfo != null) {
						list.add(albumInfo);
					}
				}
				
				String id = "";
				// Picks the id for the preset URL. Playlist items use their uuid, an "albums"
				// source uses album_id, and every other source falls back to song_id.
				if (track instanceof TiDalPlaylistsTracksItem) {
					id = ((TiDalPlaylistsTracksItem) track).uuid;
				} else if (source.equals("albums")) {
					id = "" + track.album_id;
				} else if (source.equals("ALBUMS") ||
						   source.equals("EPSANDSINGLES") ||
						   source.equals("COMPILATIONS")) {
					id = "" + track.song_id;
				} else {
					id = "" + track.song_id;
				}
				
				String url = "";
				// Only "playlists" uses the generic tracks URL; every other source is treated as
				// an album URL.
				if (source.equals("playlists")) {
					url = TidalUrls.tracksUrl("playlists", id, 0, track.track);
				} else
					url = TidalUrls.albumTracksUrl(id, offset, track.track);
				
				PresetModeItem item = new PresetModeItem();
				item.activity = getActivity();
				item.parent = parent;
				item.search_id = 0;
				item.searchUrl = url;
				item.title = track.title;
				item.search_page = 0;
				item.page_count = 0;
				item.strImgUrl = track.albumArtURI;
				item.albumlist = list;
				// Appends a formatted local time to the title, so each preset queue gets its own
				// name.
				item.queueName = track.title + PresetModeItem.getLocalFormatTime();
				
				item.sourceType = "Tidal";
				item.isRadio = false;
				TiDalGetUserInfoItem userItem = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
				item.loginUserName = userItem.username;
				
				doPresetAlbums(item);
			}
		}
	}
	
	/**
	 * Shows a loading dialog with a 15 second timer that hides it even if the request never
	 * answers.
	 */
	private void addFavorite() {
		WAApplication.instance.showLoading(getActivity(), true,
				SkinHelper.lookupString("tidal_Loading____"));
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);
		
		showEmptyView(false);

		TiDalGetUserInfoItem userInfo = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
		String id = userInfo.userId;
		String sessionID = userInfo.sessionId;
		
		String entity = "";
		String entityId = "";
		String entityKey = "";
		// Albums are sent by song_id under the "albumId" key. Any other source is treated as a
		// playlist, so track must then be a TiDalPlaylistsTracksItem for the cast to succeed.
		if (source.equals("albums")) {
			entity = "" + track.song_id;
			entityId = "albums";
			entityKey = "albumId";
		} else {
			entity = ((TiDalPlaylistsTracksItem) track).uuid;
			entityId = "playlists";
			entityKey = "uuid";
		}
		
		TidalRequests.addToFavorites(id, entityId, entityKey, entity, sessionID,
				addFavoriteCallback);
	}

	private void removeFavorite() {
		WAApplication.instance.showLoading(getActivity(), true,
				SkinHelper.lookupString("tidal_Deleting____"));
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);
		
		showEmptyView(false);

		// Same timer and user lookup as addFavorite, but with the delete text.
		TiDalGetUserInfoItem userInfo = TidalSessionStore.getInstance().loadUserInfo(selectedUUID);
		String id = userInfo.userId;
		String sessionID = userInfo.sessionId;
		
		String entity = "";
		String entityId = "";
		if (source.equals("albums")) {
			// Uses album_id and falls back to song_id when album_id is 0, for example for items
			// opened through openOtherAlbum before that copy.
			entity = "" + track.album_id;
			if (track.album_id == 0)
				entity = "" + track.song_id;
			entityId = "albums";
		} else {
			entity = ((TiDalPlaylistsTracksItem) track).uuid;
			entityId = "playlists";
		}
		
		TidalRequests.removeFavorite(id, entityId, entity, sessionID, removeFavoriteCallback);
	}
	
	/**
	 * Plays the adapter's list from index. It returns early when the list is empty.
	 */
	private void playTrack(int index) {
		List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
		if (tracks == null || tracks.size() <= 0) {
			return;
		}
		// Outside alarm mode, tapping the track the device already reports (same title, album and
		// artist) only opens the control menu and does not rebuild the queue.
		if (bAlarmMode == false && isCurrentAlbum(tracks.get(index))) {
			showLoading(false);
			return;
		}
		
		int count = tracks.size();
		List<AlbumInfo> list = new ArrayList<AlbumInfo>();
		for (int i = 0; i < count; i++) {
			AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
			if (albumInfo != null) {
				list.add(albumInfo);
			}
		}
		
		String id = "";
		if (track instanceof TiDalPlaylistsTracksItem)
			id = ((TiDalPlaylistsTracksItem) track).uuid;
		else
			id = "" + track.song_id;
		// The queue's search URL comes from the page's source and id plus the track's track field,
		// so the device can fetch the same list again.
		String searchUrl = TidalUrls.categoryTracksUrl(source, id, offset, track.track);
		
		SourceItemBase queue_item = new SourceItemBase();
		queue_item.Name = track.title;
		queue_item.Source = "Tidal";
		queue_item.SearchUrl = searchUrl;
		queue_item.isRadio = false;

		// In alarm mode the queue is named "<tapped title> - <page title>" and passed to the alarm
		// picker instead of the play queue.
		if (bAlarmMode) {
			queue_item.Name = list.get(index).title +
			" - " + track.title;
			showAlarmMusicSelect(queue_item, list, index);
			return;
		}
		// Replaces the device queue with the converted list, starting at the tapped index, then
		// shows a 3 second loading overlay.
		PlayQueueHelper.replaceQueueFromIndex(queue_item, list, index);
		
		showLoading(true);
	}
	
	/**
	 * Opens a new instance of this page for the tapped album. song_id is copied into album_id
	 * because the album list keeps the album's id in song_id, and removeFavorite and containsTrack
	 * read album_id.
	 */
	private void openOtherAlbum(int index) {
		FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
		TiDalTracksBaseItem tempItem = new TiDalTracksBaseItem();
		tempItem = otherAlbums.get(index);
		tempItem.album_id = tempItem.song_id;
		frag.setTrackAndSource(tempItem, "albums");
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
	}
	
	/**
	 * The play button pauses or resumes only when the device is already playing something from
	 * this list. Otherwise it starts the list from the first track, and in alarm mode it always
	 * starts from the first track.
	 */
	private void togglePlayPause() {
		if (bAlarmMode) {
			playTrack(0);
			return;
		}
		
		DeviceItem select = WAApplication.instance.selectedDevice;
		if (select == null) {
			return;
		}
		
		DeviceInfoExt ext = select.devInfoExt;
		boolean displayed = isPlayingFromList();
		if (displayed) {
			String status = ext.getDlnaPlayStatus();
			
			// Moves the status one step: STOPPED or PAUSED_PLAYBACK resume, and PLAYING pauses.
			// Any other status is written back unchanged and leaves the player alone.
			if (status.equals("STOPPED")) {
				// Resume play
				WAApplication.instance.getPlayer().play();
				status = "PLAYING";
			}
			else if (status.equals("PLAYING")) {
				// Pause play
				WAApplication.instance.getPlayer().pause();
				status = "PAUSED_PLAYBACK";
			}
			else if (status.equals("PAUSED_PLAYBACK")) {
				// Resume play
				WAApplication.instance.getPlayer().play();
				status = "PLAYING";
			}
			
			// Stores the expected status locally right away, so the button changes before the
			// device reports back.
			ext.setDlnaPlayStatusByLocal(status);
			updatePlayButton(status);
		}
		else {
			playTrack(0);
		}
	}
	
	/**
	 * Returns true on the first listed track whose title, album and artist all equal the device's
	 * current album info. It returns false when no device is selected.
	 */
	private boolean isPlayingFromList() {
		boolean displayed = false;
		
		DeviceItem select = WAApplication.instance.selectedDevice;
		if (select == null) {
			return displayed;
		}
		
		DeviceInfoExt ext = select.devInfoExt;
		AlbumInfo albumInfo = ext.albumInfo;

		List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
		for (int i = 0; tracks != null && i < tracks.size(); i++) {
			TiDalTracksBaseItem item = tracks.get(i);
			if (albumInfo.title.equals(item.title) &&
				albumInfo.album.equals(item.album) &&
				albumInfo.artist.equals(item.artist)) {
				displayed = true;
				return displayed;
			}
		}
		
		return displayed;
	}
	
	/**
	 * Posts the icon change to the handler. PLAYING shows the play drawable, STOPPED and
	 * PAUSED_PLAYBACK show the pause drawable, and any other status keeps the current one. Alarm
	 * mode never changes the button.
	 */
	private void updatePlayButton(final String status) {
		if (bAlarmMode) {
			return;
		}
		
		handler.post(new Runnable() {
			public void run() {
				if (status.equals("STOPPED"))
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				else if (status.equals("PLAYING"))
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
				else if (status.equals("PAUSED_PLAYBACK"))
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
			}
		});
	}

	private TidalRequests.StringCallback removeFavoriteCallback = new TidalRequests.StringCallback() {
		@Override
		public void onSuccess(String result) {
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						// Flipping assumes the heart was filled before removal; the icon is set to
						// the unfilled heart.
						favorited = !favorited;
						heartButton.setBackgroundResource(R.drawable.select_icon_heart);
						WAApplication.instance.showLoading(getActivity(), false, null);
						WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_success"));
						
						// Asks the main Tidal page to refresh its modes through its static method
						// after the favourites changed.
						FragTiDalMain.setupRefreshModes();
					}
				});
			}
		}
		@Override
		public void onFailure(Throwable error) {
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Delete_fail"));
					}
				});
			}
		}
	};

	private TidalRequests.StringCallback addFavoriteCallback = new TidalRequests.StringCallback() {
		@Override
		public void onSuccess(String result) {
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						favorited = !favorited;
						heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
						WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_successfully"));

						FragTiDalMain.setupRefreshModes();
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
					}
				});
			}
		}
	};
	
	/**
	 * Re-syncs the play button with the device and redraws the rows. When the list is not empty,
	 * the button shows the device status if it plays from this list and the STOPPED icon
	 * otherwise. The rows are always redrawn.
	 */
	public void setupRefreshModes() {
		if (trackAdapter != null) {
			if (trackAdapter.getTracks().size() > 0) {
				DeviceItem select = WAApplication.instance.selectedDevice;
				if (select == null) {
					return;
				}
				
				DeviceInfoExt ext = select.devInfoExt;
				if (isPlayingFromList()) {
					updatePlayButton(ext.getDlnaPlayStatus());
				} else {
					updatePlayButton("STOPPED");
				}
			}
			
			trackAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Answer to the favourites request from loadRelatedTracks. It does not count toward
	 * requestsDone. On failure favorited stays as it was and only the icon is redrawn.
	 */
	TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback() {
		@Override
		public void onSuccess(String requestUrl, int offset, final List<TiDalTracksBaseItem> items) {
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						favorited = containsTrack(items);
						updateFavoriteIcon();
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFavoriteIcon();
		}
	};

	/**
	 * Answer to the tracks request from loadTrackDetails. For example, if it comes first,
	 * requestsDone becomes 1, which is below 2, so the tracks are only stored. refreshContent then
	 * runs when the albums answer makes the count 2.
	 */
	TidalRequests.ItemsCallback relatedTracksCallback = new TidalRequests.ItemsCallback() {
		@Override
		public void onSuccess(String requestUrl, int offset, final List<TiDalTracksBaseItem> items) {
			requestsDone += 1;
			if (handler != null) {
				relatedTracks = items;
				if (requestsDone >= requestTotal) {
					WAApplication.instance.showLoading(getActivity(), false, null);
					refreshContent();
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			requestsDone += 1;
			// A failure still counts as an answer, so the page can refresh with whatever the other
			// request returned.
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {
				handler.post(new Runnable() {
					public void run() {
						if (trackAdapter != null) {
							if (requestsDone >= requestTotal) {
								WAApplication.instance.showLoading(getActivity(), false, null);
								refreshContent();
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Answer to loadOtherAlbums, counted like relatedTracksCallback.
	 */
	TidalRequests.ItemsCallback otherAlbumsCallback = new TidalRequests.ItemsCallback() {
		@Override
		public void onSuccess(String requestUrl, int offset, final List<TiDalTracksBaseItem> items) {
			requestsDone += 1;
			if (handler != null) {
				if (items != null) {
					// Drop the album that is currently shown from the other albums
					for (int i = 0; i < items.size(); i++) {
						TiDalTracksBaseItem tempItem = items.get(i);
						tempItem.album_id = tempItem.song_id;
						if (tempItem.album_id == track.album_id) {
							items.remove(tempItem);
							break;
						}
					}
				}
				otherAlbums = items;
				if (requestsDone >= requestTotal) {
					WAApplication.instance.showLoading(getActivity(), false, null);
					refreshContent();
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			requestsDone += 1;
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {
				handler.post(new Runnable() {
					public void run() {
						if (trackAdapter != null) {
							if (requestsDone >= requestTotal) {
								WAApplication.instance.showLoading(getActivity(), false, null);
								refreshContent();
							}
						}
					}
				});
			}
		}
	};
	
	/**
	 * Shows each section only when its list is non-empty. If both are empty it just hides the
	 * loading dialog, and the sections keep their previous visibility.
	 */
	private void refreshContent() {
		boolean hideAlbums = otherAlbums == null || otherAlbums.size() == 0;
		boolean hideTracks = relatedTracks == null || relatedTracks.size() == 0;

		if (hideAlbums && hideTracks) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		} else {
			if (handler != null) {
				final boolean h1 = hideAlbums;
				final boolean h2 = hideTracks;
				handler.post(new Runnable() {
					public void run() {
						if (h1) {
							albumsContent.setVisibility(View.GONE);
						} else {
							albumsContent.setVisibility(View.VISIBLE);
							albumsAdapter.setAlbums(otherAlbums);
							albumsAdapter.notifyDataSetChanged();
						}
						
						if (h2) {
							tracksList.setVisibility(View.GONE);
						} else {
							tracksList.setVisibility(View.VISIBLE);
							// Replaces the adapter's list with the fetched tracks, then re-syncs
							// the play button through setupRefreshModes.
							trackAdapter.setTracks(relatedTracks);
							trackAdapter.notifyDataSetChanged();
							setupRefreshModes();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Fetches the user's favourites of the page's kind so containsTrack can mark the heart:
	 * playlists with 20 entries at 320x214, albums with 100 at 160x160, artists with 100 at
	 * 320x214. Any other source sends no request, so the heart keeps its initial state.
	 */
	private void loadRelatedTracks() {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					if (source.equals("playlists")) {
						TidalRequests.fetchFavorites(userInfo.userId, "playlists", userInfo.sessionId,
								"320x214", 0, 20, tracksCallback);
					} else if (source.equals("albums")) {
						TidalRequests.fetchFavoriteItems(userInfo.userId, "albums", userInfo.sessionId,
								"160x160", 0, 100, tracksCallback);
					} else if (source.equals("artists")) {
						TidalRequests.fetchFavoriteItems(userInfo.userId, "artists", userInfo.sessionId,
								"320x214", 0, 100, tracksCallback);
					}
				}
			});
		}
	}
	
	/**
	 * Scans the favourites for the shown item. It matches playlists by uuid, albums by album_id
	 * and artists by Singer_ID, and it returns false for a null list or any other source.
	 */
	private boolean containsTrack(List<TiDalTracksBaseItem> items) {
		tracks = items;
		if (tracks == null) {
			return false;
		}

		int count = tracks.size();
		for (int i = 0; i < count; i++) {
			TiDalTracksBaseItem item = tracks.get(i);
			if (source.equals("playlists")) {
				if (((TiDalPlaylistsTracksItem) track).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
					return true;
				}
			} else if (source.equals("albums")) {
				// Overwrites the shown item's album_id with its song_id before each compare, since
				// album lists carry the album id in song_id.
				track.album_id = track.song_id;
				if (track.album_id == item.album_id) {
					return true;
				}
			} else if (source.equals("artists")) {
				if (track.Singer_ID == item.Singer_ID) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void updateFavoriteIcon() {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					if (favorited) {
						heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
					} else {
						heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
					}
				}
			});
		}
	}

	/**
	 * Shows a wait dialog with a 20 second timer. It then requests the page's tracks with 320x320
	 * artwork, identified by uuid for playlist items and by song_id otherwise.
	 */
	private void loadTrackDetails() {
		WAApplication.instance.showLoading(getActivity(), true,
				SkinHelper.lookupString("tidal_Please_wait"));
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20000);

		showEmptyView(false);
		
		String id = "";
		if (track instanceof TiDalPlaylistsTracksItem)
			id = ((TiDalPlaylistsTracksItem) track).uuid;
		else
			id = "" + track.song_id;
		TidalRequests.fetchCategoryTracks(source, "320x320", id, offset, track.track, relatedTracksCallback);
	}

	/**
	 * Returns true when the selected device's current album info has the same title, album and
	 * artist as the item. It returns false when no device is selected.
	 */
	private boolean isCurrentAlbum(TiDalTracksBaseItem bsItem) {
		boolean isCurrent = false;
		
		DeviceItem select = WAApplication.instance.selectedDevice;
		if (select != null) {
			DeviceInfoExt ext = select.devInfoExt;
			AlbumInfo cur = ext.albumInfo;
			
			if (cur.title.equals(bsItem.title) &&
				cur.album.equals(bsItem.album) &&
				cur.artist.equals(bsItem.artist)) {
				isCurrent = true;
			}
		}
		
		return isCurrent;
	}
	
	/**
	 * Always opens the activity's control menu, which requires the host to be a
	 * MusicContentPagersActivity. With wait set, it also shows a loading dialog that a 3 second
	 * timer hides.
	 */
	private void showLoading(boolean wait) {
		((MusicContentPagersActivity)getActivity()).showCtMenu(true);
		if (wait) {
			WAApplication.instance.showLoading(getActivity(), true,
			          SkinHelper.lookupString("tidal_Loading____"));
			handler.postDelayed(new Runnable() {
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 3000);
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		// A fragment-hide menu message makes the page apply the stored lists again, using the data
		// already fetched.
		if(data instanceof MessageMenuObject){
			 if(((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
				 refreshContent();
			 }
		}
	}
	
}
