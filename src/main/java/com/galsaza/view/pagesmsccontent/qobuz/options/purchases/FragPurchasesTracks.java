/*
 * Shows the user's purchased Qobuz tracks in a list, narrows them to the genres checked in
 * FragQobuzPurchases.genres, and lets the user play a track or open an options popup for it. Data
 * comes from QobuzApi.searchPurchases into purchasesCallback, which stores it in allTracks.
 * filterByGenre derives filteredTracks from that, and refreshList hands the result to the
 * TrackAdapter through handler. A long press records selectedIndex, loads the user's favorite
 * tracks to set inFavorites, then builds and shows the popup, whose choice acts on filteredTracks
 * at selectedIndex. The observer update reruns the filter when a genre-filter message arrives.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.purchases;

import static com.zalsabex.SkinHelper.lookupString;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.galsaza.action.qobuz.QobuzAppConfig;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.TrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragPurchasesTracks extends FragQobuzBase {

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment; the API callbacks send their UI changes through it.
	 */
	private Handler handler = new Handler();
	private Resources resources;
	private RelativeLayout containerLayout = null;
	private RelativeLayout infoLayout = null;
	private TextView emptyHintView = null;
	
	/**
	 * Full purchase list. A successful load replaces it with mPurchasesTrackList itself, not a
	 * copy. It is kept across resumes so that onResume can refilter instead of fetching again.
	 */
	private List<QobuzBaseItem> allTracks = new ArrayList<QobuzBaseItem>();
	/**
	 * The list the adapter shows, so click positions index into it. When no genre is checked it is
	 * the very same object as allTracks.
	 */
	private List<QobuzBaseItem> filteredTracks = new ArrayList<QobuzBaseItem>();
	private TrackAdapter adapter = null;
	private QobuzPurchasesItem purchasesItem = null;
	/**
	 * Position in filteredTracks set on long press. The favorites check, the dialog and every
	 * option handler read it later, after asynchronous calls.
	 */
	private int selectedIndex = 0;
	/**
	 * Set by checkFavoriteState before the popup opens. It picks the label of option type 3 and
	 * whether choosing it adds or deletes the favorite.
	 */
	private boolean inFavorites = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		resources = WAApplication.instance.getResources();
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate, so any value the base class set there is overwritten.
		pullEnabled = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and wires the view only once; later calls reuse cview, so the adapter and
		// listeners are not created twice.
		if(cview == null){
			cview = inflater.inflate(R.layout.frag_purcharses_tracks, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With tracks already cached, only refilter, because the genre selection may have changed
		// while the page was hidden. On the first visit allTracks is empty, so refreshPurchases
		// fetches the list.
		if (null != allTracks && allTracks.size() > 0) {
			refreshList();
		} else {
			refreshPurchases();
		}
	}
	
	@Override
	public void initView() {
		containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
		infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
		emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
		
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		// Refresh is triggered by pulling up from the bottom of the list, and it reloads the whole
		// purchase list.
		listView.setMode(com.pulltorefresh.library.view.PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(
				ColorStateList.valueOf(0xFFFFFFFF));
		listView.getRefreshableView().setScrollingCacheEnabled(false);
		
		initPageView(cview);
		
		// The adapter must exist before bindSlots runs, because bindSlots registers the click
		// listeners on it; this is why onCreateView calls initView first.
		adapter = new TrackAdapter(getActivity(), this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void bindSlots() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnPullToRefreshListener<ListView>() {
			@Override
			public void onPullToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshPurchases();
			}
		});
		
		adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				playTrack(position);
			}
		});
		
		adapter.setOnItemLongClickListener(new TrackAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(int position) {
				// Stored before the asynchronous favorites check, since the dialog and the option
				// handlers read it once that check returns.
				selectedIndex = position;
				showTrackOptions();
			}
		});
	}
	
	private void playTrack(int position) {
		// The guard tests allTracks, while the tapped position indexes filteredTracks.
		if (null == allTracks || allTracks.size() <= 0) {
			return;
		}
		
		// The position refers to the filtered list, but the queue is built from allTracks. indexOf
		// maps the tapped item back: if the filter shows the allTracks entries 2 and 5, tapping
		// position 1 gives the entry 5 and queue index 5.
		QobuzBaseItem itemBase = filteredTracks.get(position);
		if (itemBase instanceof SearchTracksItem) {
			SearchTracksItem item = (SearchTracksItem) itemBase;
			// A track that is not displayable only gets a toast, with its title substituted into
			// the localized format; the queue is left unchanged.
			if (!item.displayable) {
				String msgFormat = lookupString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ");
				String msg = String.format(msgFormat, item.title);
				WAApplication.instance.showToast(getActivity(), true, msg);
				return;
			}
		}
		
		// Describes the queue source: a name made of three localized words, the stored streaming
		// quality as text, and the purchases endpoint URL carrying the app id and the current
		// user's auth token.
		SourceItemBase item = new SourceItemBase();
		item.Source = "Qobuz";
		item.Name = lookupString("qobuz_Qobuz") + " " +
				lookupString("qobuz_Purchases").toLowerCase() + " " +
				lookupString("qobuz_Tracks").toLowerCase();
		item.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();

		item.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/purchase/getUserPurchases?app_id=%s&user_auth_token=%s", 
				QobuzAppConfig.appId, 
				QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);
		// One new AlbumInfo per entry of allTracks, with no fields set here, so the list length
		// matches the start index taken from allTracks.
		List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
		for (int i = 0; i < allTracks.size(); i++) {
			AlbumInfo info = new AlbumInfo();
			infos.add(info);
		}
		// filteredTracks is built from the entries of allTracks, so indexOf finds the tapped item
		// here.
		PlayQueueHelper.replaceQueueFromIndex(item, infos, allTracks.indexOf(itemBase));
		withWaiting3sShowing();
	}
	
	// Loads the favorite tracks first so the options dialog knows whether to offer add or delete
	private void showTrackOptions() {
		// This flag lets the favorites callbacks open the popup. Cancelling or picking an item
		// clears it, so a late response does not reopen the popup.
		bShowDlg = true;
		WAApplication.instance.showLoading(getActivity(), true, lookupString("qobuz_Loading____"));
		checkFavoriteState("tracks");
	}
	
	/**
	 * Appends five options with option_Type 3 to 7, which onOptionSelected dispatches on. Because
	 * it appends, initOptionList clears moptionList before calling it.
	 */
	private void addTrackOptions() {
		SongOptionItem item0 = new SongOptionItem();
		item0.bVisible = true;
		item0.bEnable = true;
		item0.option_Type = 3;
		// Type 3 toggles: it shows delete when the track is a favorite and add when it is not,
		// with a matching icon.
		if (inFavorites) {
			item0.icon_ID = R.drawable.icon_option0;
			item0.strTitle = lookupString("qobuz_Delete_from_Favorites");
		} else {
			item0.icon_ID = R.drawable.icon_option1;
			item0.strTitle = lookupString("qobuz_Add_to_Favorites");
		}		
		moptionList.add(item0);
		
		SongOptionItem item1 = new SongOptionItem();
		item1.bVisible = true;
		item1.bEnable = true;
		item1.option_Type = 4;
		item1.icon_ID = R.drawable.icon_option2;
		item1.strTitle = lookupString("qobuz_Add_to_Playlists");
		moptionList.add(item1);
		
		SongOptionItem item2 = new SongOptionItem();
		item2.bVisible = true;
		item2.bEnable = true;
		item2.option_Type = 5;
		item2.icon_ID = R.drawable.icon_option3;
		item2.strTitle = lookupString("qobuz_Play_next");
		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		// Play next stays visible but is enabled only when a device is selected and its DLNA play
		// medium text contains SONGLIST-NETWORK or SONGLIST-LOCAL.
		if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
			item2.bEnable = true;
		} else {
			item2.bEnable = false;
		}
		moptionList.add(item2);

		SongOptionItem item3 = new SongOptionItem();
		item3.bVisible = true;
		item3.bEnable = true;
		item3.option_Type = 6;
		item3.icon_ID = R.drawable.icon_option4_an;
		item3.strTitle = lookupString("qobuz_See_Artist");
		moptionList.add(item3);
		
		SongOptionItem item4 = new SongOptionItem();
		item4.bVisible = true;
		item4.bEnable = true;
		item4.option_Type = 7;
		item4.icon_ID = R.drawable.icon_option5_an;
		item4.strTitle = lookupString("qobuz_See_Album");
		moptionList.add(item4);
	}
	
	@Override
	public void initOptionList() {
		// The option list is rebuilt only when the base class reports a more dialog. Clearing it
		// first stops repeated openings from adding duplicate entries.
		if (hasMoreDialog()) {
			if (null != moptionList) {
				moptionList.clear();
			}
			addTrackOptions();
		}
	}
	
	@Override
	protected void showDlg(View parent) {
		// Converts each filtered track to an AlbumInfo for the popup. Entries whose conversion
		// returns null, or that are neither track type, are left out of the list.
		List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
		for (int i = 0; i < filteredTracks.size(); i++) {
			QobuzBaseItem item = filteredTracks.get(i);
			if (item instanceof SearchTracksItem) {
				SearchTracksItem trackItem = (SearchTracksItem) item;
				AlbumInfo info = trackItem.convertAlbums(trackItem);
				if (info != null) {
					infos.add(info);
				}
			} else if (item instanceof QobuzPurchasesTrackItem) {
				QobuzPurchasesTrackItem trackItem = (QobuzPurchasesTrackItem) item;
				AlbumInfo info = trackItem.convertAlbums(trackItem);
				if (info != null) {
					infos.add(info);
				}
			}
		}
		setAlbumInfos(infos, selectedIndex);
		// Options are rebuilt on every opening so that the favorites entry reflects the
		// inFavorites value just loaded.
		initOptionList();
		dlgSongOptions.setOptions(moptionList);
		dlgSongOptions.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		dlgSongOptions.setCancelListener(new SongOptionsPopup.OnCancelListener() {
			@Override
			public void onCancel() {
				bShowDlg = false;
				dlgSongOptions.dismiss();
			}
		});
		dlgSongOptions.setItemListener(new SongOptionsPopup.OnOptionItemClickListener() {
			@Override
			public void onItemClick(int index, List<SongOptionItem> optionList) {
				bShowDlg = false;
				// index is the position in moptionList, which onOptionSelected maps to an
				// option_Type.
				onOptionSelected(index);
				dlgSongOptions.dismiss();
			}
		});
	}
	
	/**
	 * Deletes the selected track from favorites by id under the track_ids type. Both callbacks are
	 * empty, so this shows no message, and inFavorites is only recomputed the next time the popup
	 * opens.
	 */
	private void removeFromFavorites() {
		QobuzBaseItem itemBase = filteredTracks.get(selectedIndex);
		String type = "";
		String id = "";
		if (itemBase instanceof SearchTracksItem) {
			SearchTracksItem trackItem = (SearchTracksItem) itemBase;
			type = "track_ids";
			id = trackItem.id;
		} else if (itemBase instanceof QobuzPurchasesTrackItem) {
			QobuzPurchasesTrackItem trackItem = (QobuzPurchasesTrackItem) itemBase;
			type = "track_ids";
			id = trackItem.id;
		}
		
		QobuzApi.ListCallback callback = new QobuzApi.ListCallback() {
			@Override
			public void onSuccess(List<QobuzBaseItem> items) {
			}
			
			@Override
			public void onError(Throwable throwable, int code) {
			}
		};
		QobuzApi.deleteFavorite(type, id, callback);
	}
	
	/**
	 * Adds the selected track to favorites and reports the result with a toast naming the track,
	 * posted through handler.
	 */
	private void addToFavorites() {
		QobuzBaseItem itemBase = filteredTracks.get(selectedIndex);
		String type = "";
		String id = "";
		String songTitle = "";
		if (itemBase instanceof SearchTracksItem) {
			SearchTracksItem trackItem = (SearchTracksItem) itemBase;
			type = "track_ids";
			id = trackItem.id;
			songTitle = trackItem.title;
		} else if (itemBase instanceof QobuzPurchasesTrackItem) {
			QobuzPurchasesTrackItem trackItem = (QobuzPurchasesTrackItem) itemBase;
			type = "track_ids";
			id = trackItem.id;
			songTitle = trackItem.title;
		}
		
		// A final copy lets the anonymous callback read the title.
		final String songTitle1 = songTitle;
		QobuzApi.ListCallback callback = new QobuzApi.ListCallback() {
			@Override
			public void onSuccess(List<QobuzBaseItem> items) {
				if (null != handler) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							WAApplication.instance.showToast(getActivity(), true, 
									songTitle1 +  " " + 
									lookupString("qobuz_added_to_favorites").toLowerCase());
						}
					});
				}
			}
			
			@Override
			public void onError(Throwable throwable, int errorCode) {
				if (null != handler) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							WAApplication.instance.showToast(getActivity(), true, 
									songTitle1 +  " " + 
									lookupString("qobuz_Added_failed").toLowerCase());
						}
					});
				}
			}
		};
		QobuzApi.createFavorite(type, id, callback);
	}
	
	/**
	 * Dispatches on option_Type: 3 toggles the favorite, 4 opens TabQobuzMgtActivity to add the
	 * track to a playlist, 5 queues it to play next, 6 opens the artist page and 7 opens the album
	 * page.
	 */
	private void onOptionSelected(int index) {
		SongOptionItem item = moptionList.get(index);
		if (item.option_Type == 3) {
			if (inFavorites) {
				removeFromFavorites();
			} else {
				addToFavorites();
			}
		} else if (item.option_Type == 4) {
			Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
			QobuzBaseItem coverItem = filteredTracks.get(selectedIndex);
			QobuzNewReleasesItem item1 = new QobuzNewReleasesItem();
			NewReleaseDetailTracks detailItem = new NewReleaseDetailTracks();
			if (coverItem instanceof SearchTracksItem) {
				SearchTracksItem coverItem2 = (SearchTracksItem) coverItem;
				item1.artist_name = coverItem2.album_artist_name;
				item1.title = coverItem2.title;
				item1.id = coverItem2.id;
				
				detailItem.id = coverItem2.id;
				detailItem.title = coverItem2.title;
			} else if (coverItem instanceof QobuzPurchasesTrackItem) {
				QobuzPurchasesTrackItem coverItem3 = (QobuzPurchasesTrackItem) coverItem;
				item1.artist_name = coverItem3.album_artist_name;
				item1.title = coverItem3.title;
				item1.id = coverItem3.id;
				
				detailItem.id = coverItem3.id;
				detailItem.title = coverItem3.title;
			}
			// The activity receives a release item carrying the track's id, title and album
			// artist, and a one-element list of NewReleaseDetailTracks.
			intent.putExtra("TabQobuzMgtActivity_data_item", item1);
			List<NewReleaseDetailTracks> items = Arrays.asList(new NewReleaseDetailTracks[]{detailItem});
			// The cast selects the putExtra overload that takes a Serializable; the list from
			// Arrays.asList is serializable.
			intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable)items);
			startActivity(intent);
		} else if (item.option_Type == 5) {
			// The shared sourceItem from the base class is cleared and refilled with the purchases
			// source before addSongNext uses it.
			sourceItem.clear(sourceItem);
			sourceItem.Name = "CurrentQueue";
			sourceItem.Source = "Qobuz";
			sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/purchase/getUserPurchases?app_id=%s&user_auth_token=%s", 
					QobuzAppConfig.appId, 
					QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);
			sourceItem.isRadio = false;
			sourceItem.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();
			addSongNext(item);
		} else if (item.option_Type == 6) {
			QobuzBaseItem coverItem = filteredTracks.get(selectedIndex);
			QobuzNewReleasesItem releaseItem = new QobuzNewReleasesItem();
			if (coverItem instanceof SearchTracksItem) {
				SearchTracksItem coverItem2 = (SearchTracksItem) coverItem;
				releaseItem.artist_name = coverItem2.album_artist_name;
				releaseItem.artist_id = coverItem2.album_artist_id;
			} else if (coverItem instanceof QobuzPurchasesTrackItem) {
				QobuzPurchasesTrackItem coverItem3 = (QobuzPurchasesTrackItem) coverItem;
				releaseItem.artist_name = coverItem3.album_artist_name;
				releaseItem.artist_id = coverItem3.album_artist_id;
			}
			FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
			fragment.setArtistItem(releaseItem);
			replaceFragment(getActivity(), R.id.vfrag, fragment, true);
		} else if (item.option_Type == 7) {
			QobuzBaseItem coverItem = filteredTracks.get(selectedIndex);
			QobuzNewReleasesItem releaseItem = new QobuzNewReleasesItem();
			if (coverItem instanceof SearchTracksItem) {
				SearchTracksItem coverItem2 = (SearchTracksItem) coverItem;
				// Replaces the blank release item with one derived from the track. If the entry is
				// neither track type, the blank item is passed on.
				releaseItem = coverItem2.coverReleaseItem(coverItem2);
			} else if (coverItem instanceof QobuzPurchasesTrackItem) {
				QobuzPurchasesTrackItem coverItem3 = (QobuzPurchasesTrackItem) coverItem;
				releaseItem = coverItem3.coverReleaseItem(coverItem3);
			}
			FragNewReleaseDetail fragment = new FragNewReleaseDetail();
			fragment.setReleaseItem(releaseItem);
			replaceFragment(getActivity(), R.id.vfrag, fragment, true);
		}
	}
	
	/**
	 * Both outcomes post to handler, hide the loading indicator and show the popup, but only while
	 * bShowDlg is still true. An error counts the track as not a favorite.
	 */
	private void checkFavoriteState(String type) {
		QobuzApi.ListCallback loadCallback=new QobuzApi.ListCallback() {
			@Override
			public void onSuccess(final List<QobuzBaseItem> items) {
				if (bShowDlg) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (containsCurrentTrack(items)) {
								inFavorites = true;
							} else {
								inFavorites = false;
							}
							WAApplication.instance.showLoading(getActivity(), false, null);
							showDlg(cview);
						}
					});
				}
			}
			
			@Override
			public void onError(Throwable throwable, int errorCode) {
				if (bShowDlg) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							inFavorites = false;
							WAApplication.instance.showLoading(getActivity(), false, null);
							showDlg(cview);
						}
					});
				}
			}
		};
		QobuzApi.loadUserFavorites(type, loadCallback);
	}
	
	/**
	 * Returns true when any favorite that is a SearchTracksItem has the same id as the selected
	 * track. An empty favorites list or an empty filtered list gives false.
	 */
	private boolean containsCurrentTrack(List<QobuzBaseItem> items) {
		boolean rvet = false;
		if (null == items || items.size() <= 0) {
			return false;
		}
		if (null == filteredTracks || filteredTracks.size() <= 0) {
			return false;
		}
		
		int count = items.size();
		QobuzBaseItem itemBase = filteredTracks.get(selectedIndex);
		if (itemBase instanceof SearchTracksItem) {
			SearchTracksItem compareItem = (SearchTracksItem) itemBase;
			for (int i = 0; i < count; i++) {
				QobuzBaseItem item = items.get(i);
				if (item instanceof SearchTracksItem) {
					SearchTracksItem item2 = (SearchTracksItem) item;
					if (compareItem.id.equals(item2.id)) {
						rvet = true;
						break;
					}
				}
			}
		} else if (itemBase instanceof QobuzPurchasesTrackItem) {
			QobuzPurchasesTrackItem compareItem = (QobuzPurchasesTrackItem) itemBase;
			for (int i = 0; i < count; i++) {
				QobuzBaseItem item = items.get(i);
				if (item instanceof SearchTracksItem) {
					SearchTracksItem item2 = (SearchTracksItem) item;
					if (compareItem.id.equals(item2.id)) {
						rvet = true;
						break;
					}
				}
			}
		}
		return rvet;
	}
	
	private void refreshPurchases() {
		// The hint is hidden and the loading indicator shown before the asynchronous call; both
		// callbacks hide the indicator again.
		setEmptyHintVisible(false);
		WAApplication.instance.showLoading(getActivity(), true, lookupString("qobuz_Loading____"));
		QobuzApi.searchPurchases(purchasesCallback);
	}
	
	/**
	 * Built when the fragment is constructed and shared by every refresh.
	 */
	QobuzApi.ListCallback purchasesCallback = new QobuzApi.ListCallback() {
		@Override
		public void onSuccess(List<QobuzBaseItem> items) {
			if (null != handler) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only this UI work is posted. The list replacement below runs on the
						// thread that delivered the callback.
						listView.onRefreshComplete();
						WAApplication.instance.showLoading(getActivity(), false, null);
					}
				});
				
				// Only the first item is read, as the container of the purchase data. An empty
				// response leaves the previous allTracks in place.
				if (null != items && items.size() > 0) {
					purchasesItem = (QobuzPurchasesItem) items.get(0);
					if (null == allTracks) {
						allTracks = new ArrayList<QobuzBaseItem>();
					}
					if (null != purchasesItem.mPurchasesTrackList) {
						allTracks = purchasesItem.mPurchasesTrackList;
					}
				}
				
				// fill list
				refreshList();
			}
		}
		
		@Override
		public void onError(Throwable throwable, int errorCode) {
			// On failure the cached tracks stay as they were, and refreshList still updates the
			// list and the empty hint.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			});
			refreshList();
		}
	};
	
	private void setEmptyHintVisible(boolean visible) {
		if (visible) {
			infoLayout.setVisibility(RelativeLayout.VISIBLE);
			String hint = lookupString("qobuz_No_available_tracks_in_your_purchases");
			emptyHintView.setText(hint);
		} else {
			infoLayout.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * With no checked genres, filteredTracks simply becomes allTracks. Otherwise it keeps each
	 * SearchTracksItem whose album_genre_path contains the id of any checked GenresItem; entries
	 * of other types do not pass.
	 */
	private void filterByGenre() {
		// With nothing loaded it shows the empty hint and returns, leaving filteredTracks as it
		// was.
		if (null == allTracks || allTracks.size() <= 0) {
			setEmptyHintVisible(true);
			return;
		}
		
		if (null == filteredTracks) {
			filteredTracks = new ArrayList<QobuzBaseItem>();
		}
		// A static list owned by FragQobuzPurchases; its bChecked flags decide which genres filter
		// here.
		List<QobuzBaseItem> favoritesCopy = FragQobuzPurchases.genres;
		if (null == favoritesCopy || favoritesCopy.size() <= 0) {
			filteredTracks = allTracks;
		} else {
			List<QobuzBaseItem> results = new ArrayList<QobuzBaseItem>();
			int count = allTracks.size();
			nextTrack:
			for (int i = 0; i < count; i++) {
				QobuzBaseItem itemBase = allTracks.get(i);
				if (itemBase instanceof SearchTracksItem) {
					SearchTracksItem item2 = (SearchTracksItem) itemBase;
					if (null == item2.album_genre_path || item2.album_genre_path.size() == 0) {
						// A track with no genre path can never match a checked genre, so it is
						// skipped.
						continue;
					}
					for (int j = 0; j < item2.album_genre_path.size(); j++) {
						int genreValue = item2.album_genre_path.get(j);
						for (int k = 0, count2 = favoritesCopy.size(); k < count2; k++) {
							QobuzBaseItem itemBase2 = favoritesCopy.get(k);
							if (itemBase2 instanceof GenresItem) {
								GenresItem item3 = (GenresItem) itemBase2;
								boolean enabled = item3.bChecked;
								if (enabled && genreValue == Integer.parseInt(item3.id)) {
									results.add(itemBase);
									// The labelled continue moves to the next track at the first
									// match, so each track is added once. Example: a path of 112
									// and 80 with genre "80" checked matches at j = 1 and adds the
									// track a single time.
									continue nextTrack;
								}
							}
						}
					}
				}
			}
			filteredTracks = results;
		}
	}
	
	/**
	 * The filtering runs on the calling thread, which can be the API callback thread. Only the
	 * adapter and hint updates are posted to handler.
	 */
	private void refreshList() {
		if (null == handler || null == adapter) {
			return;
		}
		
		filterByGenre();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The hint depends on the filtered count, so a genre filter that matches nothing
				// also shows the no-tracks message.
				if (null == filteredTracks || filteredTracks.size() == 0) {
					setEmptyHintVisible(true);
				} else {
					setEmptyHintVisible(false);
				}
				adapter.setData(filteredTracks);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof ObservableMessage) {
			MessageType messageType = ((ObservableMessage) data).getType();
			// A genre filter change only refilters the cached tracks; nothing is fetched again.
			if (messageType == MessageType.Type_Purchases_Filter_Genres) {
				refreshList();
			}
		}
	}
}
