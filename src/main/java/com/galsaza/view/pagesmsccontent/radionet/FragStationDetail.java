/*
 * Shows the detail page of one radio station: a sharp thumbnail over a blurred copy of the station
 * art, the station's city, genres and bitrate, three short lists (similar stations, stations in
 * the family, podcasts in the family), a track list and a grid of other albums. The host calls
 * setRadioItem before the fragment is shown. onCreateView builds and wires the views,
 * onActivityCreated loads art, tracks, albums and bookmark state, and onResume requests the three
 * lists. Callback fields store each response, and once the static completedCount reaches
 * expectedCount they call refreshViews to reveal the track and album sections. Play, preset and
 * heart buttons act on the selected device's queue and the user's bookmarks, while
 * AlbumInfoObservable messages keep the play button and rows in step with playback.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioSection;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;

import config.AppConfig;

/**
 * Observes AlbumInfoObservable from onCreate to onDestroy; update() reacts to fragment-hide and
 * play-status messages that arrive through it.
 */
public class FragStationDetail extends FragTabRadioNetBase implements Observer {
	/**
	 * Taken from getActivity() in onCreate; the callbacks use it later for runOnUiThread and as
	 * the context for network calls, so it must be set before any request is made.
	 */
	Activity activity;
	RadioNetApi radioNetApi;
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private LinearLayout tabHostLayout = null;
	/**
	 * Created with the fragment, so posted work runs on the thread that constructed it; used both
	 * to move callback results onto that thread and to schedule the delayed loading-dialog
	 * dismissals.
	 */
	private Handler handler = new Handler();
	private TrackListAdapter trackAdapter = null;
	
	/**
	 * Must be set through setRadioItem before the views are created, because initView,
	 * onActivityCreated and onResume all read its fields.
	 */
	private RadioItem stationItem = null;
	/**
	 * Compared ignoring case in initView ("ALBUMS" and "albums" both hide track indexes), but with
	 * exact equals in playRadio and the favorite methods.
	 */
	private String category = "";
	private Resources resources = null;
	
	/**
	 * Flipped by addCallback and removeCallback and recomputed by checkFavorite; the heart click
	 * reads it to choose between adding and removing the bookmark.
	 */
	private boolean isFavorite = false;
	private List<RadioItem> favoriteStations = new ArrayList<>();
	
	private View header = null;
	private ImageView headerImage = null;
	private ImageView littleHeaderImage = null;
	private Button heartButton = null;
	private Button presetButton = null;
	private Button playButton = null;
	private ExpendListView tracksList = null;
	private AlbumGridAdapter albumGridAdapter = null;
	private LinearLayout albumsLayout = null;
	private TextView albumsGroupTitle = null;
	private TextView moreAlbumsText = null;
	private ExpendGridView albumsGrid = null;
	/**
	 * Filled by albumsCallback with the station's own album removed; the grid positions in
	 * refreshViews and openTrackDetail index into this list.
	 */
	private List<TiDalTracksBaseItem> otherAlbums = new ArrayList<>();
	/**
	 * Replaced by trackItemsCallback and shown by refreshViews only when non-empty.
	 */
	private List<TiDalTracksBaseItem> trackItems = new ArrayList<>();
	
	private TextView stationTitleView;
	private ExpendListView station1List;
	private RadioItemAdapter firstListAdapter = null;
	private TextView stationContentView;
	private ExpendListView station2List;
	private RadioItemAdapter secondListAdapter;
	private ExpendListView station3List;
	private RadioItemAdapter thirdListAdapter;
	private TextView groupTracks1;
	private TextView groupTracks2;
	private TextView groupTracks3;
	private TextView seeAllSimilar;
	private TextView seeAllFamilyStations;
	private TextView seeAllFamilyPodcasts;

	/**
	 * Shared by all three row adapters. A tap plays the tapped item from that adapter's own list,
	 * and on success all three adapters are refreshed on the UI thread so every list redraws, not
	 * just the one that was tapped.
	 */
	RadioItemAdapter.ItemClickListener itemClickListener = new RadioItemAdapter.ItemClickListener() {
		@Override
		public void onItemClick(int index, List<RadioItem> items) {
			// The ServiceCallback may be called off the UI thread, which is why the adapter
			// refresh below is wrapped in runOnUiThread.
			RadioPlaybackController.getInstance(activity).playItemAt(items, index, new ServiceCallback() {
				@Override
				public void onSuccess(Map map) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							firstListAdapter.notifyDataSetChanged();
							secondListAdapter.notifyDataSetChanged();
							thirdListAdapter.notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onFailure(Throwable error) {
				}
			});
		}
	};

	/**
	 * The preview lists hold at most the first three items of the matching full list and back the
	 * visible rows and their click positions. The full lists are what the "see all" pages receive.
	 */
	private List<RadioItem> similarPreview = null;
	private List<RadioItem> familyStationsPreview = null;
	private List<RadioItem> familyPodcastsPreview = null;
	private List<RadioItem> similarStations = null;
	private List<RadioItem> familyStations = null;
	private List<RadioItem> familyPodcasts = null;
	
	/**
	 * The three counters are static, so every FragStationDetail shares them. The offset is passed
	 * to both track requests.
	 */
	private static int trackOffset = 0;
	/**
	 * Together the two counters act as a simple barrier: each counted callback increments
	 * completedCount, and refreshViews runs once it is at least expectedCount.
	 */
	private static int expectedCount = 0;
	private static int completedCount = 0;
	
	/**
	 * Besides storing the station, this resets the shared barrier to 0 of 2. Opening a nested
	 * station page therefore resets it for every instance. Example: two counted completions make
	 * completedCount 2, and the next check that sees 2 >= 2 calls refreshViews.
	 */
	public void setRadioItem(RadioItem item, String category) {
		stationItem = item;
		this.category = category;
		expectedCount = 2;
		completedCount = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with deleteObserver in onDestroy, so the shared observable does not keep
		// notifying a destroyed fragment.
		AlbumInfoObservable.getInstance().addObserver(this);
		activity = getActivity();
		// Instance used for station info, family and play-report calls; the similar-stations and
		// bookmark calls go through static methods instead.
		radioNetApi = new RadioNetApi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlbumInfoObservable.getInstance().deleteObserver(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cview survives view recreation, for example when the fragment returns from the back
		// stack. It is inflated only once, and after that it is detached from its old parent,
		// because a view can have only one parent and adding it again would throw.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_station_detail, null);
		} else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }
		
		// Order matters: initView finds the views and creates the adapters that bindSlots then
		// attaches listeners to, and bindSlots calls refreshPlayState, which needs playButton.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The thumbnail shows global_images while it loads and if it fails, and the source image
        // is cached on disk.
        ImageLoadConfig configLoad = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images).build();
        GlideMgtUtil.loadStringRes(activity, littleHeaderImage, stationItem.albumArtURI, configLoad, null);

        // This placeholder stays in the header if the blurred load fails, since onError does
        // nothing.
        headerImage.setImageResource(R.drawable.global_images);
        ImageLoadConfig config1 = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setBlur(true).setRadius(4).build();
        // A second load of the same art URI returns a bitmap blurred with radius 4 for the large
        // header background.
        GlideMgtUtil.loadBitmap(activity, stationItem.albumArtURI, config1, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                headerImage.setImageBitmap(bitmap);
            }

            @Override
            public void onError() {
            }
        });

        // loadTracks opens the loading dialog. The track and album responses then feed the
        // completion barrier, while checkFavorite only updates the heart.
        loadTracks();
        loadArtistAlbums();
        checkFavorite();
    }
	
	/**
	 * Requests albums for the station's Singer_ID with 160x160 images. albumsCallback later drops
	 * the entry that matches the station's own album_id.
	 */
	private void loadArtistAlbums() {
		String albumType = "ALBUMS";
		String imageSize = "160x160";
		TidalRequests.fetchAlbumsFilter("artists", "" + stationItem.Singer_ID, imageSize, albumType, 0, 50, albumsCallback);
	}
	
	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		
		header = cview.findViewById(R.id.content_header);
		// The header's width is WAApplication.instance.errorCount and its height is 5/7 of it in
		// integer arithmetic; for example 700 gives 700x500. The header's parent must accept
		// LinearLayout parameters.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WAApplication.instance.errorCount, 
				WAApplication.instance.errorCount * 5 / 7);
		header.setLayoutParams(lp);
		
		headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
		littleHeaderImage = (ImageView) cview.findViewById(R.id.little_header_img);
		stationTitleView = (TextView) cview.findViewById(R.id.station_title);
		stationContentView = (TextView) cview.findViewById(R.id.station_content);
		seeAllSimilar = (TextView) cview.findViewById(R.id.see_all_1);
		seeAllFamilyStations = (TextView) cview.findViewById(R.id.seeall2);
		seeAllFamilyPodcasts = (TextView) cview.findViewById(R.id.seeall3);
		locationText = (TextView) cview.findViewById(R.id.text1);
		genreText = (TextView) cview.findViewById(R.id.text2);
		bitrateText = (TextView) cview.findViewById(R.id.text3);
		noSimilarText = (TextView) cview.findViewById(R.id.empty_1);
		noFamilyStationsText = (TextView) cview.findViewById(R.id.empty_2);
		noFamilyPodcastsText = (TextView) cview.findViewById(R.id.empty_3);
		
		// Fills the station texts. Location is shown only when city is non-empty; for example
		// "Berlin" and "Germany" give "Berlin, Germany". A bitrate of "128" is shown as "128kbps".
		stationTitleView.setText(stationItem.title);
		stationContentView.setText(stationItem.desc);
		if (TextUtils.isEmpty(stationItem.city)) {
			locationText.setText("");
		} else {
			locationText.setText(stationItem.city + ", " + stationItem.country);
		}
		genreText.setText(stationItem.get_genres_str());
		if (TextUtils.isEmpty(stationItem.bitrate)) {
			bitrateText.setText("");
		} else {
			bitrateText.setText(stationItem.bitrate + "kbps");
		}
		
		station1List = (ExpendListView)cview.findViewById(R.id.listview_station1);
		station2List = (ExpendListView)cview.findViewById(R.id.listview_station2);
		station3List = (ExpendListView)cview.findViewById(R.id.listview_station3);

		// One adapter per list, each built with 20 and each routing taps through the same
		// itemClickListener.
		firstListAdapter = new RadioItemAdapter(activity, 20);
		station1List.setAdapter(firstListAdapter);

		secondListAdapter = new RadioItemAdapter(activity, 20);
		station2List.setAdapter(secondListAdapter);

		thirdListAdapter = new RadioItemAdapter(activity, 20);
		station3List.setAdapter(thirdListAdapter);

		firstListAdapter.setListener(itemClickListener);
		secondListAdapter.setListener(itemClickListener);
		thirdListAdapter.setListener(itemClickListener);

		heartButton = (Button) cview.findViewById(R.id.vheart);
		presetButton = (Button) cview.findViewById(R.id.vpreset);
		playButton = (Button) cview.findViewById(R.id.vplay);
		heartButton.setVisibility(View.VISIBLE);
		// A temporary header image; onActivityCreated replaces it with global_images and then with
		// the blurred art.
		headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
		presetButton.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so the preset button keeps its space in the header row.
		if (AppConfig.hidePreset) {
			presetButton.setVisibility(View.INVISIBLE);
		}
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		tabHostLayout = (LinearLayout)cview.findViewById(R.id.tabhost_layout);
		// The tab host from the shared page layout is not used on this page.
		tabHostLayout.setVisibility(View.GONE);
		
		tracksList = (ExpendListView)cview.findViewById(R.id.vtracks);
		groupTracks1 = (TextView) cview.findViewById(R.id.grounp_tracks1);
		groupTracks2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
		groupTracks3 = (TextView) cview.findViewById(R.id.grounp_tracks3);
		albumsLayout = (LinearLayout)cview.findViewById(R.id.content_albums);
		albumsGroupTitle = (TextView) cview.findViewById(R.id.grounp_albums);
		moreAlbumsText = (TextView) cview.findViewById(R.id.vmore_albums);
		albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
		// The grid shows the other albums; it stays hidden (see albumsLayout below) until
		// refreshViews finds at least one album.
		albumGridAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
		albumsGrid.setAdapter(albumGridAdapter);
		
		albumsGroupTitle.setText(SkinHelper.lookupString("radionet_Other_Albums").toUpperCase());
		albumsLayout.setVisibility(View.GONE);
		
		titleView.setText(stationItem.title.toUpperCase());
		groupTracks1.setText(SkinHelper.lookupString("radionet_Similar_stations"));
		groupTracks2.setText(SkinHelper.lookupString("radionet_Stations_in_Family"));
		groupTracks3.setText(SkinHelper.lookupString("radionet_Podcasts_in_Family"));
		seeAllSimilar.setText(SkinHelper.lookupString("radionet_See_all__"));
		seeAllFamilyStations.setText(SkinHelper.lookupString("radionet_See_all__"));
		seeAllFamilyPodcasts.setText(SkinHelper.lookupString("radionet_See_all__"));
		noSimilarText.setText(SkinHelper.lookupString("radionet_No_stations_available_"));
		noFamilyStationsText.setText(SkinHelper.lookupString("radionet_No_stations_available_"));
		noFamilyPodcastsText.setText(SkinHelper.lookupString("radionet_No_podcasts_available_in_the_family_"));
		setEmptyText(cview, SkinHelper.lookupString("radionet_No_Result"));
		// Keeps the shared empty view hidden; each list instead uses its own empty_1..3 text,
		// switched by the list callbacks.
		showEmptyView(false);
		
		// Track numbers are hidden only when the category equals "albums" ignoring case; the
		// "playlists" category set by openStationDetail shows them.
		trackAdapter = new TrackListAdapter(getActivity(), -1);
		if(category.toUpperCase().equals("albums".toUpperCase())){
			trackAdapter.setShowIndex(false);
		}else{
			trackAdapter.setShowIndex(true);
		}
		tracksList.setAdapter(trackAdapter);
	}

	/**
	 * Similar-stations results: counts toward the barrier, keeps the full list and shows a
	 * preview. Example: 7 items give a preview of items 0..2 with "see all" visible; 0 items hide
	 * "see all" and show the no-stations text.
	 */
	RadioNetApi.RadioNetCallback similarCallback = new RadioNetApi.RadioNetCallback() {
		@Override
		public void onResult(String what, int total, List<RadioItem> items) {
			++completedCount;

			if (handler != null) {
				similarStations = items;
				if (items.size() > 3) {
					// subList returns a view backed by items, not a copy, so the preview follows
					// that list.
					similarPreview = items.subList(0, 3);
				} else {
					similarPreview = items;
				}
				firstListAdapter.setItems(similarPreview);
				firstListAdapter.notifyDataSetChanged();
				
				if (similarStations.size() == 0) {
					seeAllSimilar.setVisibility(View.INVISIBLE);
					noSimilarText.setVisibility(View.VISIBLE);
				} else {
					seeAllSimilar.setVisibility(View.VISIBLE);
					noSimilarText.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void onResultPaged(String what, int offset, int total, List<RadioItem> items) {}
		@Override
		public void onError(Throwable error) {
			seeAllSimilar.setVisibility(View.INVISIBLE);
			++completedCount;
			if (completedCount >= expectedCount) {
				refreshViews();
			}
		}
	};

	/**
	 * Same preview logic for stations in the family. Unlike the similar and podcast callbacks, it
	 * does not touch completedCount.
	 */
	RadioNetApi.RadioNetCallback familyStationsCallback = new RadioNetApi.RadioNetCallback() {
		@Override
		public void onResult(String what, int total, List<RadioItem> items) {
			familyStations = items;
			if (items.size() > 3) {
				familyStationsPreview = items.subList(0, 3);
			} else {
				familyStationsPreview = items;
			}
			secondListAdapter.setItems(familyStationsPreview);
			secondListAdapter.notifyDataSetChanged();

			// Here the empty check uses the preview list, which is empty exactly when the full
			// list is.
			if (familyStationsPreview.size() == 0) {
				seeAllFamilyStations.setVisibility(View.INVISIBLE);
				noFamilyStationsText.setVisibility(View.VISIBLE);
			} else {
				seeAllFamilyStations.setVisibility(View.VISIBLE);
				noFamilyStationsText.setVisibility(View.GONE);
			}
		}
		@Override
		public void onResultPaged(String what, int offset, int total, List<RadioItem> items) {}
		@Override
		public void onError(Throwable error) {
			seeAllFamilyStations.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * Podcasts in the family: counts toward the barrier and fills the third list. The
	 * preview-of-three and empty-text rules are the same as for similar stations.
	 */
	RadioNetApi.RadioNetCallback familyPodcastsCallback = new RadioNetApi.RadioNetCallback() {
		@Override
		public void onResult(String what, int total, List<RadioItem> items) {
			++completedCount;
			
			if (handler != null) {
				familyPodcasts = items;
				if (items.size() > 3) {
					familyPodcastsPreview = items.subList(0, 3);
				} else {
					familyPodcastsPreview = items;
				}
				thirdListAdapter.setItems(familyPodcastsPreview);
				thirdListAdapter.notifyDataSetChanged();
				
				if (familyPodcastsPreview.size() == 0) {
					seeAllFamilyPodcasts.setVisibility(View.INVISIBLE);
					noFamilyPodcastsText.setVisibility(View.VISIBLE);
				} else {
					seeAllFamilyPodcasts.setVisibility(View.VISIBLE);
					noFamilyPodcastsText.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void onResultPaged(String what, int offset, int total, List<RadioItem> items) {}
		@Override
		public void onError(Throwable error) {
			seeAllFamilyPodcasts.setVisibility(View.INVISIBLE);
			++completedCount;
			if (completedCount >= expectedCount) {
				refreshViews();
			}
		}
	};
	
	/**
	 * Runs on every resume, so coming back from a nested page requests all three lists again and
	 * refills the adapters.
	 */
	@Override
	public void onResume() {
		super.onResume();

		RadioNetApi.getSimilarStations(RadioCategory.STATION, stationItem.id, similarCallback);
		// Without a family name the station info is fetched first, with stationItem passed in. The
		// family requests then read stationItem.family only after that call returns.
		if (TextUtils.isEmpty(stationItem.family)) {
			radioNetApi.getStationInfo(null, stationItem, stationItem.id, new RadioNetApi.RadioNetCallback() {
				@Override
				public void onResult(String what, int total, List<RadioItem> items) {
					radioNetApi.getStationsByFamily(stationItem.family, RadioSection.STATIONS, familyStationsCallback);
					radioNetApi.getPodcastsByFamily(stationItem.family, RadioSection.PODCASTS, familyPodcastsCallback);
				}
				@Override
				public void onResultPaged(String what, int offset, int total, List<RadioItem> items) {}
				@Override
				public void onError(Throwable error) {
					seeAllFamilyStations.setVisibility(View.INVISIBLE);
					seeAllFamilyPodcasts.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			radioNetApi.getStationsByFamily(stationItem.family, RadioSection.STATIONS, familyStationsCallback);
			radioNetApi.getPodcastsByFamily(stationItem.family, RadioSection.PODCASTS, familyPodcastsCallback);
		}
	}
	
	/**
	 * Found in initView; the three "no ..." texts are switched on or off by the list callbacks.
	 */
	private TextView locationText;
	private TextView genreText;
	private TextView bitrateText;
	private TextView noSimilarText;
	private TextView noFamilyStationsText;
	private TextView noFamilyPodcastsText;
	
	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);
		heartButton.setOnClickListener(clickListener);
		moreAlbumsText.setOnClickListener(clickListener);
		seeAllSimilar.setOnClickListener(clickListener);
		seeAllFamilyStations.setOnClickListener(clickListener);
		seeAllFamilyPodcasts.setOnClickListener(clickListener);
		
		// Sets the initial play or pause icon from the selected device before any user action.
		refreshPlayState();
		
		// Positions index into the preview lists, which match the rows the adapters show.
		station1List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				openStationDetail(position, similarPreview);
			}
		});
		
		station2List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				openStationDetail(position, familyStationsPreview);
			}
		});
		
		station3List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				openPodcastDetail(position, familyPodcastsPreview);
			}
		});
		
		albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				openTrackDetail(position);
			}
		});
		
		tracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// the queue holds only this station, so index 0 is played
				playItem(0);
			}
		});
		
		// Converts the tapped list to AlbumInfo entries, skipping any that fail to convert, and
		// opens the options dialog anchored at the track list with the favorite, singer and album
		// options on and delete off.
		trackAdapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener() {
			@Override
			public void onTrackClick(int index, List<TiDalTracksBaseItem> list) {
				if(list!=null&&list.size()>0){
					List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
					int size = list.size();
					for(int i=0;i<size;i++){
						TiDalTracksBaseItem item = list.get(i);
						AlbumInfo info =TiDalTracksBaseItem.covert2AlbumInfo(item);
						if(info!=null){
							albumList.add(info);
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
	
	@Override
	public void initUtils() {
		// bindExtras has an empty body, so this step currently changes nothing.
		bindExtras();
	}
	
	private void bindExtras() {
		
	}
	
	/**
	 * Opens a new detail page for the tapped station on top of R.id.vfrag and hides this one
	 * instead of removing it. The new page's setRadioItem resets the static counters this page
	 * shares.
	 */
	private void openStationDetail(int index, List<RadioItem> items) {
		FragStationDetail currentFrag = new FragStationDetail();
		currentFrag.setRadioItem(items.get(index), "playlists");
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFrag, true);
		FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
	}
	
	/**
	 * Same as openStationDetail, but the tapped item opens in the podcast detail page.
	 */
	private void openPodcastDetail(int index, List<RadioItem> items) {
		FragPodcastDetail currentFrag = new FragPodcastDetail();
		currentFrag.setRadioItem(items.get(index), "playlists");
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFrag, true);
		FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
	}
	
	
	
	/**
	 * Describes the station as a one-item radio queue for doPresetRadios. The stream URL is
	 * markup-escaped because it goes into queue XML, and the metadata comes from the station's
	 * AlbumInfo.
	 */
	private void playRadio(View parent)
	{
		List<RadioItem> list = new ArrayList<RadioItem>();
		list.add(stationItem);
		if(list!=null&&list.size()>0){
			
			List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
			int size = list.size();
			for(int i=0;i<size;i++){
				RadioItem item = list.get(i);
				AlbumInfo info = RadioItem.covert2AlbumInfo(item);
				if(info!=null){
					albumList.add(info);
				}
			}
			
			String songId = "";
			if (stationItem instanceof RadioItem) {
				songId = stationItem.uuid;
			} else if (category.equals("albums")) {
				songId = "" + stationItem.album_id;
			} else if (category.equals("ALBUMS") || category.equals("EPSANDSINGLES") || category.equals("COMPILATIONS")) {
				songId = "" + stationItem.song_id;
			} else {
				songId = "" + stationItem.song_id;
			}

			AlbumInfo info = RadioItem.covert2AlbumInfo(stationItem);
			String trackMetaDataString = org.teleal.cling.support.playqueue.callback.source.TrackMetadata.createMetadata(info, true);
			PresetModeItem item = new PresetModeItem();
			item.activity = getActivity();
			item.parent = parent;
			// Search and paging fields are zeroed because a radio preset has no search URL or
			// pages.
			item.search_id = 0L;
			item.searchUrl = "";
			item.title = stationItem.title;
			item.search_page = 0;
			item.page_count = 0;
			item.strImgUrl = stationItem.albumArtURI;
			item.albumlist = albumList;
			item.queueName = stationItem.title;
			item.sourceType="RadioNet";
			item.Url = QueueContextBuilder.XmlText.escapeMarkup(stationItem.playUri);
			item.Metadata = trackMetaDataString;
			item.isRadio = true;

			doPresetRadios(item);
			
			

		}
		
	
	}
	
	/**
	 * Shows a loading dialog and schedules a forced dismissal after 15 s in case no callback
	 * arrives. The bookmark is added by stationItem.id, and addCallback then flips isFavorite and
	 * the heart icon.
	 */
	private void addToFavorites() {
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Add____"));
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);
		showEmptyView(false);

		String id = category.equals("albums") ? ("" + stationItem.song_id) : stationItem.uuid;
		RadioNetApi.addStationBookmark(activity, stationItem.id, addCallback);
	}
	
	/**
	 * Network callbacks may run off the UI thread, so each branch posts its view work to handler.
	 * Success flips isFavorite, resets the heart, shows a toast and asks the TIDAL main page to
	 * refresh its modes.
	 */
	private TidalRequests.StringCallback removeCallback = new TidalRequests.StringCallback() {
		@Override
		public void onSuccess(String obj) {
			if (handler == null) return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					isFavorite = !isFavorite;
					heartButton.setBackgroundResource(R.drawable.select_icon_heart);
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Delete_Success"));
					FragTiDalMain.setupRefreshModes();
				}
			});
		}
		@Override
		public void onFailure(Throwable error) {
			if (handler == null) return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Delete_Failed"));
				}
			});
		}
	};

	/**
	 * Counterpart of removeCallback for a new bookmark: on success it shows the selected heart; on
	 * failure it only closes the loading dialog and shows a toast.
	 */
	private TidalRequests.StringCallback addCallback = new TidalRequests.StringCallback() {
		@Override
		public void onSuccess(String obj) {
			if (handler == null) return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					isFavorite = !isFavorite;
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
					WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Added_Successfully"));
					FragTiDalMain.setupRefreshModes();
				}
			});
		}

		@Override
		public void onFailure(Throwable error) {
			if (handler == null) return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Add_Failedy"));
				}
			});
		}
	};
	
	/**
	 * Mirrors addToFavorites with a 15 s fallback dismissal; the bookmark is removed by
	 * stationItem.id and handled in removeCallback.
	 */
	private void removeFromFavorites() {
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Deleting____"));
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);
		showEmptyView(false);

		String id = category.equals("albums") ? 
				(stationItem.album_id != 0 ? ("" + stationItem.album_id) : ("" + stationItem.song_id)) : 
					stationItem.uuid;
		RadioNetApi.removeStationBookmark(activity, stationItem.id, removeCallback);
	}

	/**
	 * Reports the play first. If the device is already playing this station, it only updates the
	 * page chrome; otherwise it replaces the device queue with a one-entry radio source starting
	 * at index and shows a 3 s loading hint. index must be 0 because the list holds only this
	 * station.
	 */
	private void playItem(int index) {
		List<RadioItem> list = new ArrayList<RadioItem>();
		list.add(stationItem);
		if (list != null && list.size() > 0) {
			RadioNetApi radioNetApi = new RadioNetApi();
			radioNetApi.reportPlay(activity, stationItem, null);

			if (isCurrentlyPlaying(list.get(index))) {
				showTransitionLoading(false);
				
			} else {
				int size = list.size();
				List<AlbumInfo> albumList = new ArrayList<>();
				for (int i = 0; i < size; i++) {
					RadioItem item = list.get(i);
					AlbumInfo info = RadioItem.covert2AlbumInfo(item);
					if (info != null) {
						albumList.add(info);
					}
				}

				String songId = "";
				if (stationItem instanceof RadioItem) {
					songId = stationItem.uuid;
				} else {
					songId = "" + stationItem.song_id;
				}

				TidalUrls.categoryTracksUrl(category, songId, trackOffset, stationItem.track);
				// The source is flagged as radio and keeps the stream URI as its search URL, so
				// the queue treats it as a single radio entry.
				SourceItemBase source = new SourceItemBase();
				source.Name = stationItem.title;
				source.Source = "RadioNet";
				source.SearchUrl = stationItem.playUri;
				source.isRadio = true;
				PlayQueueHelper.replaceQueueFromIndex(source, albumList, index, new ServiceCallback() {
					@Override
					public void onSuccess(Map map) {
						refreshPlayState();
					}
					@Override
					public void onFailure(Throwable error) {
					}
				});
				showTransitionLoading(true);
			}
		}
	}
	
	/**
	 * index is a grid position and maps into otherAlbums, the list refreshViews gave the grid
	 * adapter. album_id is set from song_id again here because albumsCallback copies it only up to
	 * the removed entry.
	 */
	private void openTrackDetail(int index) {
		FragTabGenresTracksDetail currentFrag = new FragTabGenresTracksDetail();
		TiDalTracksBaseItem itemInfo = new TiDalTracksBaseItem();
		TiDalTracksBaseItem temp = otherAlbums.get(index);
		temp.album_id = temp.song_id;
		// The other albums are TIDAL albums, so they open in the TIDAL album page.
		currentFrag.setTrackAndSource(temp, "albums");
		
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFrag, true);
	}
	
	/**
	 * Only acts when a device is selected. For the current station it cycles the DLNA status:
	 * STOPPED to PLAYING with play(), PLAYING to PAUSED_PLAYBACK with pause(), and PAUSED_PLAYBACK
	 * to PLAYING with play(). It records the new status locally so the icon changes before the
	 * device reports back. Any other station is started with playItem(0).
	 */
	private void togglePlayback() {
		DeviceItem item = WAApplication.instance.selectedDevice;
        if(item!=null){
    		DeviceInfoExt own = item.devInfoExt;
    		String playStatus = "";
    		if(isCurrentlyPlaying(stationItem)){
    			playStatus = own.getDlnaPlayStatus();
    			if(playStatus.equals("STOPPED")){
    				playStatus = "PLAYING";
    				WAApplication.instance.getPlayer().play();
    			}else if(playStatus.equals("PLAYING")){
    				playStatus = "PAUSED_PLAYBACK";
    				WAApplication.instance.getPlayer().pause();
    			}else if(playStatus.equals("PAUSED_PLAYBACK")){
    				playStatus = "PLAYING";
    				WAApplication.instance.getPlayer().play();
    			}
    			own.setDlnaPlayStatusByLocal(playStatus);
    			updatePlayButton(playStatus);
    		}else{
    			playItem(0);

    		}
        }

	}
	
	/**
	 * Posted through handler, so any thread may call it. STOPPED and PAUSED_PLAYBACK set the pause
	 * drawable and PLAYING sets the play drawable; any other status leaves the icon unchanged.
	 */
	private void updatePlayButton(final String playStatus) {
		handler.post(new Runnable() {
			public void run() {
				if (playStatus.equals("STOPPED")){
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				}else if(playStatus.equals("PLAYING")){
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
				}else if(playStatus.equals("PAUSED_PLAYBACK")){
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				}
			}
		});
	}
	
	/**
	 * Treats the station as STOPPED unless the selected device is playing it, in which case the
	 * device's DLNA status decides the icon. Without a selected device nothing changes.
	 */
	public void refreshPlayState() {
		DeviceItem item = WAApplication.instance.selectedDevice;
        if(item!=null){
    		DeviceInfoExt own = item.devInfoExt;
    		String playStatus = "";
    		if(isCurrentlyPlaying(stationItem)){
    			playStatus = own.getDlnaPlayStatus();
    			updatePlayButton(playStatus);
    		}else{
    			updatePlayButton("STOPPED");
    		}
        }
	}
	
	/**
	 * With no albums and no tracks, it only closes the loading dialog and leaves both sections as
	 * they were. Otherwise each section is shown or hidden on the handler thread. Example: 0
	 * albums and 12 tracks hide the album grid and show the 12 tracks, with the play icon
	 * refreshed.
	 */
	private void refreshViews() {
		boolean albumsEmpty = otherAlbums == null || otherAlbums.size() == 0;
		boolean tracksEmpty = trackItems == null || trackItems.size() == 0;
		if (albumsEmpty && tracksEmpty) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		} else {
			if (handler == null) return;
			final boolean finalAlbumsEmpty = albumsEmpty;
			final boolean finalTracksEmpty = tracksEmpty;
			handler.post(new Runnable() {
				public void run() {
					
					if (finalAlbumsEmpty) {
						albumsLayout.setVisibility(View.GONE);
					} else {
						albumsLayout.setVisibility(View.VISIBLE);
						albumGridAdapter.setItems(otherAlbums);
						albumGridAdapter.notifyDataSetChanged();
					}
					if (finalTracksEmpty) {
						tracksList.setVisibility(View.GONE);
					} else {
						tracksList.setVisibility(View.VISIBLE);
						trackAdapter.setItems(trackItems);
						trackAdapter.notifyDataSetChanged();
						refreshPlayState();
					}
				}
			});
		}
	}
	
	/**
	 * Fetches the user's station bookmarks and marks this station as favorite when one has the
	 * same id. On error the heart keeps its current state.
	 */
	private void checkFavorite() {
		RadioNetApi.getBookmarks(activity, RadioCategory.STATION, new RadioNetApi.RadioNetCallback() {
			@Override
			public void onResult(String what, int total, List<RadioItem> items) {
				isFavorite = isInList(items);
				updateFavoriteButton();
			}
			@Override
			public void onResultPaged(String what, int offset, int total, List<RadioItem> items) {
			}
			@Override
			public void onError(Throwable error) {
			}
		});
	}

	/**
	 * Also stores the fetched list in favoriteStations. A null list counts as not favorite, and
	 * ids are compared with equals, so stationItem.id must not be null.
	 */
	private boolean isInList(List<RadioItem> items) {
		favoriteStations = items;
		if(items!=null){
			int size = favoriteStations.size();
			for(int i=0;i<size;i++){
				RadioItem item = items.get(i);
				if(stationItem.id.equals(item.id)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	private void updateFavoriteButton() {
		if (handler == null) return;
		handler.post(new Runnable() {
			public void run() {
				if (isFavorite) {
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
				} else {
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
				}
			}
		});
	}
	
	/**
	 * Opens the loading dialog with a 20 s fallback dismissal and requests the station's tracks at
	 * 320x320 by its uuid, starting at the shared trackOffset; trackItemsCallback handles the
	 * result.
	 */
	private void loadTracks() {
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20000);
		showEmptyView(false);
		String songId = "";
		if (stationItem instanceof RadioItem) {
			songId = stationItem.uuid;
		} else {
			songId = "" + stationItem.song_id;
		}
		String imageSize = "320x320";
		TidalRequests.fetchCategoryTracks(category, imageSize, songId, trackOffset, stationItem.track, trackItemsCallback);
	}
	
	/**
	 * Stores the tracks and, once the barrier is met, closes the loading dialog and calls
	 * refreshViews. On failure the check is posted to the handler, and it is skipped if
	 * trackAdapter was never created.
	 */
	TidalRequests.ItemsCallback trackItemsCallback = new TidalRequests.ItemsCallback() {
		@Override
		public void onSuccess(String what, int total, List<TiDalTracksBaseItem> items) {
			++completedCount;
			if (handler == null) return;
			trackItems = items;
			
			if (completedCount >= expectedCount) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				refreshViews();
			}
		}
		@Override
		public void onFailure(Throwable error) {
			++completedCount;
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {
				handler.post(new Runnable() {
					public void run() {
						if (trackAdapter == null) return;
						if (completedCount >= expectedCount) {
							WAApplication.instance.showLoading(getActivity(), false, null);
							refreshViews();
						}
					}
				});
			}
		}
	};
	
	/**
	 * Copies song_id into album_id and removes the first album equal to the station's album_id,
	 * stopping right away so the loop never walks the shifted list. Example: ids [11, 42, 57] with
	 * station album 42 give [11, 57], and entry 57 is not yet copied.
	 */
	TidalRequests.ItemsCallback albumsCallback = new TidalRequests.ItemsCallback() {
		@Override
		public void onSuccess(String what, int total, List<TiDalTracksBaseItem> items) {
			++completedCount;
			if (handler == null) return;
			if(items!=null){
				int size = items.size();
				for(int i=0;i<size;i++){
					TiDalTracksBaseItem temp = items.get(i);
					temp.album_id = temp.song_id;
					if(temp.album_id==stationItem.album_id){
						items.remove(temp);
						break;
					}
				}
			}
			
			otherAlbums = items;
			if (completedCount >= expectedCount) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				refreshViews();
			}
		}
		@Override
		public void onFailure(Throwable error) {
			++completedCount;
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {
				handler.post(new Runnable() {
					public void run() {
						if (trackAdapter == null) return;
						if (completedCount >= expectedCount) {
							WAApplication.instance.showLoading(getActivity(), false, null);
							refreshViews();
						}
					}
				});
			}
		}
	};
	
	/**
	 * True only when a device is selected and its current album info matches this item on both
	 * title and play URI; comparing the two URIs separates stations that share a title.
	 */
	private boolean isCurrentlyPlaying(RadioItem item) {
		DeviceItem dev = WAApplication.instance.selectedDevice;
        if(dev!=null){
    		DeviceInfoExt own = dev.devInfoExt;
    		if (own.albumInfo.title.equals(item.title) &&
    			own.albumInfo.playUri.equals(item.playUri)) {
    			return true;
    		}
        }
		return false;
	}
	
	/**
	 * The host activity must be a MusicContentPagersActivity for the cast to work. The content
	 * menu is shown every time, and when isShow is true a loading dialog appears and is dismissed
	 * after 3 s.
	 */
	@Override
	public void showTransitionLoading(boolean isShow){
		((MusicContentPagersActivity) getActivity()).showCtMenu(true);
		if(isShow){
			WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
			handler.postDelayed(new Runnable() {
	    		public void run() {
	    			WAApplication.instance.showLoading(getActivity(), false, null);
	    		}
	    	}, 3000);
		}
	}
	
	/**
	 * Dispatches every button and link by identity. Each "see all" page receives the full list
	 * rather than the three-item preview: similar and family stations open as STATION, podcasts as
	 * PODCAST. The more-albums page is added on top without hiding this page.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==backButton){
				FragmentNavigator.goBack(getActivity());
			}else if(v==moreButton){
				FragSearchMain currentFrag = new FragSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFrag, true);
				FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
			}else if (v == playButton) {
				togglePlayback();
			}else if (v == presetButton) {
				playRadio(v);
			}else if (v == heartButton) {
				if (isFavorite) {
					removeFromFavorites();
				} else {
					addToFavorites();
				}
			}else if (v == moreAlbumsText) {
				FragTabOtherAlbumsMoreInfo currentFrag = new FragTabOtherAlbumsMoreInfo();
				currentFrag.setData(otherAlbums,category);
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFrag, true);
			} else if (v == seeAllSimilar) {
				FragEditorsPicksAll currentFrag = new FragEditorsPicksAll();
				currentFrag.setData(similarStations, SkinHelper.lookupString("radionet_Similar_stations"), RadioCategory.STATION);
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFrag, true);
				FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
				
			} else if (v == seeAllFamilyStations) {
				FragEditorsPicksAll currentFrag = new FragEditorsPicksAll();
				currentFrag.setData(familyStations, SkinHelper.lookupString("radionet_Stations_in_Family"), RadioCategory.STATION);
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFrag, true);
				FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
				
			} else if (v == seeAllFamilyPodcasts) {
				FragEditorsPicksAll currentFrag = new FragEditorsPicksAll();
				currentFrag.setData(familyPodcasts, SkinHelper.lookupString("radionet_Podcasts_in_Family"), RadioCategory.PODCAST);
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, currentFrag, true);
				FragmentNavigator.hideFragment(getActivity(), FragStationDetail.this);
			}
		}
	};
	
	/**
	 * A fragment-hide menu message reruns refreshViews. A play-status update moves to the UI
	 * thread before touching views, because observers are notified on whatever thread posted the
	 * message.
	 */
	@Override
	public void update(Observable observable, Object data) {
    	super.update(observable, data);
    	
    	if(data instanceof MessageMenuObject){
    		MessageMenuObject object = (MessageMenuObject)data;
			if(object.getType()==MessageMenuType.TYPE_FRAGMENT_HIDE){
				refreshViews();
			}
    	}
    	if(data instanceof AlbumInfoMessage){
			AlbumInfoMessage msg = ((AlbumInfoMessage)data);
			final MessageAlbumType type= msg.getType();
			if(type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshPlayState();
						firstListAdapter.notifyDataSetChanged();
						secondListAdapter.notifyDataSetChanged();
						thirdListAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

}
