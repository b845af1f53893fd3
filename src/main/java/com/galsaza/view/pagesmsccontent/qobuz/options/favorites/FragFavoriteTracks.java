/*
 * Shows the signed-in user's Qobuz favorite tracks in a list and lets the user play them or open a
 * per-track options popup. reloadTracks fetches the favorites into loadedItems through
 * loadCallback. refreshList then narrows them by the genre checks in FragQobuzFavorites.genres
 * into displayItems and hands that list to the adapter on the UI thread. Tapping "more" on a row
 * stores selectedIndex and fetches the favorites again to set inFavorites; only then is the
 * options popup built and shown. The popup's choices are dispatched by onOptionSelected.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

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
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzAppConfig;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.QobuzTracksAdapter;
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
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragFavoriteTracks extends FragQobuzBase {
	private Resources resources;
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper. All view and
	 * adapter changes from API callbacks go through it.
	 */
	private Handler uiHandler = new Handler();
	private RelativeLayout containerLayout = null, infoLayout = null;
	private TextView emptyHint = null;

	/**
	 * Full favorites list from the last successful fetch, kept so that a change of genre filter
	 * can be applied without another request.
	 */
	private List<QobuzBaseItem> loadedItems = new ArrayList<QobuzBaseItem>();
	/**
	 * The filtered subset the adapter shows. Adapter positions and selectedIndex refer to this
	 * list, not to loadedItems.
	 */
	private List<QobuzBaseItem> displayItems = new ArrayList<QobuzBaseItem>();
	private QobuzTracksAdapter adapter = null;
	private int selectedIndex = 0;
	/**
	 * Whether the track at selectedIndex is among the user's favorites, as found by the latest
	 * loadOptionData call. It decides the label of option type 3 and whether that option adds or
	 * removes the track.
	 */
	private boolean inFavorites = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Resources are looked up before super.onCreate runs. pullEnabled is cleared after it.
		resources = WAApplication.instance.getResources();
		super.onCreate(savedInstanceState);
		pullEnabled = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in cview, so inflation, listener binding and utility setup
		// happen only the first time the view is created.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_favorite_tracks, null);
			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the page with tracks already loaded only re-filters and redraws; a network
		// fetch happens only while the list is still empty.
		if (loadedItems != null && loadedItems.size() > 0) {
			refreshList();
		} else {
			reloadTracks();
		}
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
		infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
		emptyHint = (TextView) cview.findViewById(R.id.vemptyHint);

		listView = (PTRListView) cview.findViewById(R.id.vlist);
		// Pulling up from the end of the list fires the refresh listener in bindSlots, which
		// reloads the whole favorites list rather than fetching a further page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFffffff));
		listView.getRefreshableView().setScrollingCacheEnabled(false);

		initPageView(cview);

		// The adapter is created here, so refreshList does nothing if it is called before the view
		// exists.
		adapter = new QobuzTracksAdapter(getActivity(), this);
		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadTracks();
			}
		});
		adapter.setOnItemPlayListener(new QobuzTracksAdapter.OnItemPlayListener() {
			@Override
			public void onItemPlay(int position) {
				playTrack(position);
			}
		});

		adapter.setOnMoreClickListener(new QobuzTracksAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int arg0) {
				// The row position is a displayItems index; the popup's actions all read the track
				// from displayItems at this index.
				selectedIndex = arg0;
				applyPullMode();
			}
		});
	}

	private void playTrack(int position) {
		// The guard checks loadedItems, but the track itself is read from displayItems at the
		// adapter position.
		if (loadedItems == null || loadedItems.size() <= 0) {
			return;
		}

		QobuzBaseItem item = displayItems.get(position);
		if (item instanceof SearchTracksItem) {
			SearchTracksItem subItem = (SearchTracksItem) item;
			// tracks without streaming rights only show a notice
			if (!subItem.displayable) {
				String content = String.format(SkinHelper.lookupString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"), subItem.title);
				WAApplication.instance.showToast(getActivity(), true, content);
				return;
			}
		}

		// The queue source points the player at the favorites endpoint (limit 500, type tracks)
		// with the current user's auth token. Quality comes from the stored streaming-quality
		// setting.
		SourceItemBase sourceItem = new SourceItemBase();
		sourceItem.Source = "Qobuz";
		sourceItem.Name = SkinHelper.lookupString("qobuz_Qobuz") + " " + SkinHelper.lookupString("qobuz_Favorites").toLowerCase() + " " + SkinHelper.lookupString("qobuz_Tracks").toLowerCase();
		sourceItem.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();
		sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s&user_auth_token=%s", QobuzAppConfig.appId, "tracks", QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);

		// placeholder entries; the device fetches the tracks from SearchUrl
		List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
		for (int i = 0; i < loadedItems.size(); i++) {
			AlbumInfo albumItem = new AlbumInfo();
			albumList.add(albumItem);
		}

		// The start index is looked up in loadedItems, not displayItems. With a genre filter
		// active it therefore counts the hidden tracks too: if the third shown track is the
		// seventh favorite, playback starts at index 6.
		PlayQueueHelper.replaceQueueFromIndex(sourceItem, albumList, loadedItems.indexOf(item));
		withWaiting3sShowing();
	}

	/**
	 * Sets bShowDlg before loading so that loadOptionData's callbacks know the popup is still
	 * wanted. A cancel or a choice clears the flag again.
	 */
	private void applyPullMode() {
		bShowDlg = true;
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
		loadOptionData("tracks");
	}

	/**
	 * Appends five options to moptionList, with option_Type 3 to 7. onOptionSelected dispatches on
	 * these numbers, so they must stay in step with it.
	 */
	private void showLogoutDialog() {
		SongOptionItem favorite = new SongOptionItem();
		favorite.bVisible = true;
		favorite.bEnable = true;
		favorite.option_Type = 3;
		if (inFavorites) {
			favorite.icon_ID = R.drawable.icon_option0;
			favorite.strTitle = SkinHelper.lookupString("qobuz_Delete_from_Favorites");
		} else {
			favorite.icon_ID = R.drawable.icon_option1;
			favorite.strTitle = SkinHelper.lookupString("qobuz_Add_to_Favorites");
		}
		moptionList.add(favorite);

		SongOptionItem playlist = new SongOptionItem();
		playlist.bVisible = true;
		playlist.bEnable = true;
		playlist.option_Type = 4;
		playlist.icon_ID = R.drawable.icon_option2;
		playlist.strTitle = SkinHelper.lookupString("qobuz_Add_to_Playlists");
		moptionList.add(playlist);

		SongOptionItem playNext = new SongOptionItem();
		playNext.bVisible = true;
		playNext.bEnable = true;
		playNext.option_Type = 5;
		playNext.icon_ID = R.drawable.icon_option3;
		playNext.strTitle = SkinHelper.lookupString("qobuz_Play_next");
		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		// Play-next is enabled only when a device is selected and its DLNA play medium string
		// contains SONGLIST-NETWORK or SONGLIST-LOCAL; otherwise the option is shown disabled.
		if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
			playNext.bEnable = true;
		} else {
			playNext.bEnable = false;
		}
		moptionList.add(playNext);

		SongOptionItem seeArtist = new SongOptionItem();
		seeArtist.bVisible = true;
		seeArtist.bEnable = true;
		seeArtist.option_Type = 6;
		seeArtist.icon_ID = R.drawable.icon_option4_an;
		seeArtist.strTitle = SkinHelper.lookupString("qobuz_See_Artist");
		moptionList.add(seeArtist);

		SongOptionItem seeAlbum = new SongOptionItem();
		seeAlbum.bVisible = true;
		seeAlbum.bEnable = true;
		seeAlbum.option_Type = 7;
		seeAlbum.icon_ID = R.drawable.icon_option5_an;
		seeAlbum.strTitle = SkinHelper.lookupString("qobuz_See_Album");
		moptionList.add(seeAlbum);
	}

	@Override
	public void initOptionList() {
		// The list is cleared first because showLogoutDialog only appends; without this, each
		// popup would pile up another five options.
		if (hasMoreDialog()) {
			if (moptionList != null) {
				moptionList.clear();
			}
			showLogoutDialog();
		}
	}

	@Override
	protected void showDlg(View view) {
		// Tracks whose conversion returns null and items that are not SearchTracksItem are left
		// out. setAlbumInfos then receives this list together with the displayItems index.
		List<AlbumInfo> listAlbum = new ArrayList<AlbumInfo>();
		for (int i = 0; i < displayItems.size(); i++) {
			QobuzBaseItem qbi = displayItems.get(i);
			if (qbi instanceof SearchTracksItem) {
				SearchTracksItem item = (SearchTracksItem) qbi;
				AlbumInfo info = item.convertAlbums(item);
				if (info != null) {
					listAlbum.add(info);
				}
			}
		}
		setAlbumInfos(listAlbum, selectedIndex);

		initOptionList();
		dlgSongOptions.setOptions(moptionList);
		dlgSongOptions.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		dlgSongOptions.setCancelListener(new SongOptionsPopup.OnCancelListener() {
			@Override
			public void onCancel() {
				bShowDlg = false;
				dlgSongOptions.dismiss();
			}
		});
		dlgSongOptions.setItemListener(new SongOptionsPopup.OnOptionItemClickListener() {
			@Override
			public void onItemClick(final int position, List<SongOptionItem> listItem) {
				bShowDlg = false;
				onOptionSelected(position);
				dlgSongOptions.dismiss();
			}
		});
	}

	/**
	 * The track is captured as final so the success callback removes that same object from both
	 * lists, even if selectedIndex changes in the meantime. An error leaves the list unchanged and
	 * shows nothing.
	 */
	private void removeFromFavorites() {
		final QobuzBaseItem item = displayItems.get(selectedIndex);
		if (item instanceof SearchTracksItem) {
			SearchTracksItem subItem = (SearchTracksItem) item;
			String id_items = subItem.id;
			QobuzApi.deleteFavorite("track_ids", id_items, new QobuzApi.ListCallback() {
				@Override
				public void onSuccess(List<QobuzBaseItem> listItem) {
					if (adapter != null) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								loadedItems.remove(item);
								displayItems.remove(item);
								adapter.setTracks(displayItems);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}

				@Override
				public void onError(Throwable error, int code) {
				}
			});
		}
	}

	/**
	 * Adding does not change the shown list. Success and failure each post a toast built from the
	 * track title.
	 */
	private void addToFavorites() {
		QobuzBaseItem item = displayItems.get(selectedIndex);
		if (item instanceof SearchTracksItem) {
			SearchTracksItem subItem = (SearchTracksItem) item;
			String id_items = subItem.id;
			final String title = subItem.title;
			QobuzApi.createFavorite("track_ids", id_items, new QobuzApi.ListCallback() {
				@Override
				public void onSuccess(List<QobuzBaseItem> listItem) {
					if (uiHandler != null) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								String content = title + " " + SkinHelper.lookupString("qobuz_added_to_favorites").toLowerCase();
								WAApplication.instance.showToast(getActivity(), true, content);
							}
						});
					}
				}

				@Override
				public void onError(Throwable error, int code) {
					if (uiHandler != null) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								String content = title + " " + SkinHelper.lookupString("qobuz_Added_failed").toLowerCase();
								WAApplication.instance.showToast(getActivity(), true, content);
							}
						});
					}
				}
			});
		}
	}

	private void onOptionSelected(int position) {
		final SongOptionItem optionItem = moptionList.get(position);
		if (optionItem.option_Type == 3) {
			if (inFavorites) {
				removeFromFavorites();
			} else {
				addToFavorites();
			}
		} else if (optionItem.option_Type == 4) {
			// Opens the playlist manager with a release-style item and a one-element track list,
			// both carrying the selected track's id and title. The activity starts only when the
			// selected item is a SearchTracksItem.
			Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
			QobuzBaseItem item = displayItems.get(selectedIndex);
			if (item instanceof SearchTracksItem) {
				SearchTracksItem subItem = (SearchTracksItem) item;
				QobuzNewReleasesItem new_item = new QobuzNewReleasesItem();
				new_item.artist_name = subItem.album_artist_name;
				new_item.title = subItem.title;
				new_item.id = subItem.id;

				NewReleaseDetailTracks des = new NewReleaseDetailTracks();
				des.id = subItem.id;
				des.title = subItem.title;
				intent.putExtra("TabQobuzMgtActivity_data_item", new_item);
				intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(des));
				startActivity(intent);
			}
		} else if (optionItem.option_Type == 5) {
			// Reuses the inherited sourceItem after clearing it. It is filled with the same
			// favorites endpoint as playTrack, and then addSongNext queues the track.
			sourceItem.clear(sourceItem);
			sourceItem.Name = "CurrentQueue";
			sourceItem.Source = "Qobuz";
			sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s&user_auth_token=%s", QobuzAppConfig.appId, "tracks", QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);
			sourceItem.isRadio = false;
			sourceItem.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();

			addSongNext(optionItem);
		} else if (optionItem.option_Type == 6) {
			QobuzBaseItem item = displayItems.get(selectedIndex);
			if (item instanceof SearchTracksItem) {
				SearchTracksItem subItem = (SearchTracksItem) item;
				FragQobuzSeeArtist artistFrag = new FragQobuzSeeArtist();
				QobuzNewReleasesItem new_item = new QobuzNewReleasesItem();
				new_item.artist_name = subItem.album_artist_name;
				new_item.artist_id = subItem.album_artist_id;
				artistFrag.setArtistItem(new_item);
				// Artist and album views replace the current fragment in R.id.vfrag. The final
				// argument is passed as true for both.
				replaceFragment(getActivity(), R.id.vfrag, artistFrag, true);
			}
		} else if (optionItem.option_Type == 7) {
			QobuzBaseItem item = displayItems.get(selectedIndex);
			if (item instanceof SearchTracksItem) {
				FragNewReleaseDetail frag = new FragNewReleaseDetail();
				SearchTracksItem subItem = (SearchTracksItem) item;
				frag.setReleaseItem(subItem.coverReleaseItem(subItem));
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	}

	/**
	 * Fetches the full favorites list of the given type only to find out whether the selected
	 * track is in it. If the fetch fails, inFavorites is set to false and the popup still opens,
	 * so it offers "Add to Favorites".
	 */
	private void loadOptionData(String type) {
		QobuzApi.loadUserFavorites(type, new QobuzApi.ListCallback() {
			@Override
			public void onSuccess(final List<QobuzBaseItem> listItem) {
				// If the popup was cancelled before the reply arrives, bShowDlg is false and the
				// reply is dropped without opening it.
				if (bShowDlg) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (containsCurrentTrack(listItem)) {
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
			public void onError(Throwable error, int code) {
				if (bShowDlg) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							inFavorites = false;
							WAApplication.instance.showLoading(getActivity(), false, null);
							showDlg(cview);
						}
					});
				}
			}
		});
	}

	/**
	 * Shared by every reload. The refresh-complete and hide-loading steps are posted to the UI
	 * thread, while the list swap and filtering run on the callback's own thread.
	 */
	QobuzApi.ListCallback loadCallback = new QobuzApi.ListCallback() {
		@Override
		public void onSuccess(final List<QobuzBaseItem> listItem) {
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
						WAApplication.instance.showLoading(getActivity(), false, null);
					}
				});

				// A null result keeps the previous loadedItems, so the list on screen stays as it
				// was.
				if (listItem != null) {
					if (loadedItems == null) {
						loadedItems = new ArrayList<QobuzBaseItem>();
					}
					loadedItems = listItem;
				}
				refreshList();
			}
		}

		@Override
		public void onError(Throwable error, int code) {
			// On error the last loaded list is kept and filtered again, so a failed
			// pull-to-refresh still shows the earlier tracks.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			});
			refreshList();
		}
	};

	private void reloadTracks() {
		// The empty hint is hidden while loading. refreshList shows it again if the result turns
		// out empty.
		showEmptyHint(false);
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
		QobuzApi.loadUserFavorites("tracks", loadCallback);
	}

	/**
	 * Compares the selected track's id string with each fetched track's id and stops at the first
	 * match. Returns false on an empty fetch, an empty displayItems, or a selected item that is
	 * not a SearchTracksItem.
	 */
	private boolean containsCurrentTrack(List<QobuzBaseItem> listItem) {
		boolean ret = false;
		if (listItem != null && listItem.size() > 0) {
			if (displayItems != null && displayItems.size() > 0) {
				QobuzBaseItem item = displayItems.get(selectedIndex);
				if (item instanceof SearchTracksItem) {
					SearchTracksItem subItem = (SearchTracksItem) item;
					for (int i = 0, len = listItem.size(); i < len; i++) {
						QobuzBaseItem qobuzBaseItem = listItem.get(i);
						if (qobuzBaseItem instanceof SearchTracksItem) {
							SearchTracksItem st = (SearchTracksItem) qobuzBaseItem;
							if (subItem.id.equals(st.id)) {
								return true;
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * The change is posted, so this can be called from any thread, including from inside a
	 * Runnable already on the UI thread.
	 */
	private void showEmptyHint(final boolean visible) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					infoLayout.setVisibility(View.VISIBLE);
					String content = SkinHelper.lookupString("qobuz_No_tracks_added_to_favorites");
					emptyHint.setText(content);
				} else {
					infoLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	// keeps only tracks whose album genre is checked in the favorites genre filter
	private void filterByGenres() {
		if (loadedItems != null && loadedItems.size() > 0) {
			if (displayItems == null) {
				displayItems = new ArrayList<QobuzBaseItem>();
			}
			List<QobuzBaseItem> genresItems = FragQobuzFavorites.genres;
			// With no genre list, every loaded track is shown. With a non-empty list in which no
			// genre is checked, nothing matches and the list comes out empty.
			if (genresItems == null || genresItems.size() <= 0) {
				displayItems = loadedItems;
				return;
			}

			List<QobuzBaseItem> listCopy = new ArrayList<QobuzBaseItem>();
			nextTrack:
			for (int i = 0, len = loadedItems.size(); i < len; i++) {
				QobuzBaseItem qbi = loadedItems.get(i);
				if (qbi instanceof SearchTracksItem) {
					SearchTracksItem item = (SearchTracksItem) qbi;
					// Tracks with no album genre path can never match a checked genre, so they are
					// hidden whenever a filter list exists.
					if (item.album_genre_path == null || item.album_genre_path.size() == 0) {
						continue;
					}

					for (int index = 0; index < item.album_genre_path.size(); index++) {
						int ids = item.album_genre_path.get(index);
						for (int j = 0, len2 = genresItems.size(); j < len2; j++) {
							QobuzBaseItem gi = genresItems.get(j);

							if (gi instanceof GenresItem) {
								GenresItem subItem = (GenresItem) gi;
								// Genre ids are strings parsed to int and compared with the path
								// entries. For example, a path of [112, 80] and a checked genre
								// "80" keeps the track. The labeled continue moves to the next
								// track after the first match, so a track whose path matches
								// several checked genres is added only once.
								if (subItem.bChecked && ids == Integer.parseInt(subItem.id)) {
									listCopy.add(qbi);
									continue nextTrack;
								}
							}
						}
					}
				}
			}
			displayItems = listCopy;
		} else {
			// An empty fetch resets the shown list and shows the "no tracks" hint right away.
			displayItems = new ArrayList<QobuzBaseItem>();
			showEmptyHint(true);
		}
	}

	private void refreshList() {
		// Does nothing until initView has created the adapter, for instance when a filter message
		// arrives before the view exists.
		if (uiHandler == null || adapter == null) {
			return;
		}
		// Filtering runs on the calling thread, and the adapter is only given displayItems inside
		// the posted Runnable.
		filterByGenres();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (displayItems == null || displayItems.size() == 0) {
					showEmptyHint(true);
				} else {
					showEmptyHint(false);
				}
				adapter.setTracks(displayItems);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof ObservableMessage) {
			ObservableMessage obj = (ObservableMessage) data;
			// A change to the genre filter only re-filters the tracks already loaded; no new
			// request is made.
			if (obj.getType() == MessageType.Type_Favorites_Filter_Genres) {
				refreshList();
			}
		}
	}
}
