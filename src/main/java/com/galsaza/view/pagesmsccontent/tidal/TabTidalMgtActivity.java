/*
 * Lets the user pick one of their own Tidal playlists and add the track passed in the launching
 * intent to it, or create a new playlist first. Each resume clears the cached results and calls
 * loadPlaylists, which chains two requests: favorites, then the user's playlists. The two results
 * are merged, filtered to user-owned playlists and shown with a synthetic "create" row on top.
 * Tapping a real playlist fetches its track listing and then adds the track. Every outcome of the
 * add closes the activity.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.adapter.tidal.TidalPlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.header.HeaderPageView;
import com.galsaza.view.header.PageViewInitializer;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class TabTidalMgtActivity extends Activity implements PageViewInitializer
{

	RelativeLayout contentLayout;
	private Button backButton = null;
	private Button moreButton;
	private TextView titleView = null;
	private ListView listView = null;
	private TextView emptyView = null;
	List<MusicFolderItem> itemList = null;
	/**
	 * Track being added, read from the "ADD_TO_PLAYLIST" intent extra; only its song_id is used,
	 * as the track id sent in the add request.
	 */
	AlbumInfo albumInfo = null;
	/**
	 * Current session user, read once in initViews; every request takes userId and sessionId from
	 * it, so a session must exist before this screen opens.
	 */
	private TiDalGetUserInfoItem userInfo = null;

	private TidalPlaylistAdapter adapter = null;
	/**
	 * Created when the activity is constructed, so the runnables posted to it run on that thread's
	 * looper; callbacks use it to return to the UI.
	 */
	private Handler handler = new Handler();

	/**
	 * Favorites and playlists results are kept separately and merged in the callbacks, because the
	 * playlists request is only started after the favorites one finishes.
	 */
	private List<TiDalTracksBaseItem> favoriteTracks = null;
	private List<TiDalTracksBaseItem> playlistTracks = null;

	private Resources resources = null;
	/**
	 * Nothing in this class changes this value, so the track listing request always starts at the
	 * first track.
	 */
	private int offset = 0;
	/**
	 * Tapped row index, where row 0 is the synthetic create entry; it is sent unchanged in the add
	 * request.
	 */
	private int position = 0;
	private TiDalTracksBaseItem selectedItem = null;
	InputDialog2 dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tabtidal_add2playlist);
		initViews();
		setListeners();
		initTheme();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Clearing both caches makes each return to the screen rebuild the list from fresh
		// responses instead of merging old ones.
		favoriteTracks = null;
		playlistTracks = null;

		loadPlaylists("playlists");
	}

	public void initViews()
	{
		resources = WAApplication.instance.getResources();

		contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
		backButton = (Button) findViewById(R.id.vback);
		moreButton = (Button) findViewById(R.id.vmore);
		titleView = (TextView) findViewById(R.id.vtitle);
		listView = (ListView) findViewById(R.id.vlist);
		emptyView = (TextView) findViewById(R.id.vempty);
		emptyView.setText(SkinHelper.lookupString("tidal_NO_Result"));

		titleView.setText(SkinHelper.lookupString("tidal_My_Playlist").trim().toUpperCase());
		moreButton.setVisibility(View.INVISIBLE);

		initPageView(contentLayout);

		albumInfo = (AlbumInfo) this.getIntent().getSerializableExtra("ADD_TO_PLAYLIST");

		// The adapter is created empty here and only attached to the list in showPlaylists, once
		// data has arrived.
		adapter = new TidalPlaylistAdapter(this.getApplicationContext());
		userInfo = TidalSessionStore.getInstance().getCurrentUserInfo();
	}

	@Override
	public void initPageView(View view)
	{
		PageViewInitializer pagehv = new HeaderPageView();
		if (pagehv != null)
		{
			pagehv.initPageView(view);
		}
		moreButton.setBackgroundResource(R.drawable.select_icon_mymusic_edit_add);
	}

	public void setListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (adapter != null)
				{
					// The adapter's list always starts with the create row added by showPlaylists,
					// so index arg2 maps straight onto it.
					selectedItem = adapter.getItems().get(arg2);
					position = arg2;
					if (selectedItem.bCreateNewPlaylist)
					{
						showCreatePlaylistDialog();
					}
					else
					{
						addTrackToPlaylist();
					}
				}
			}
		});
	}

	/**
	 * The dialog is kept in a field so the listener callbacks can dismiss the same instance.
	 */
	private void showCreatePlaylistDialog()
	{
		dialog = new InputDialog2(this, R.style.CustomDialog);
		dialog.setTitleText(SkinHelper.lookupString("tidal_Create_New_Playlist"));
		dialog.setHintText(SkinHelper.lookupString("qobuz_Enter_a_name_for_this_playlist"));
		dialog.setCancelButton(SkinHelper.lookupString("tidal_Cancel"), ThemeColors.dialogButtonColor);
		dialog.setConfirmButton(SkinHelper.lookupString("tidal_Create"), ThemeColors.dialogButtonColor);
		dialog.setEditable(true);

		dialog.setOnCreateListener(new InputDialog2.CreatePlaylistListener()
		{
			@Override
			public void onCancel()
			{
				dialog.dismiss();
			}

			@Override
			public void onConfirm(String text)
			{
				dialog.dismiss();

				// The dialog is already dismissed, so a blank name just closes it without any
				// request.
				if (!StringUtils.isBlank(text))
				{
					createPlaylist(text);
				}
			}
		});

		// 修改字符变化
		dialog.setOnInputChangeListener(new InputDialog2.InputChangeListener() {
			@Override
			public void onTextChanged(CharSequence s, Button btn)
			{
			}

		});
		dialog.show();
	}

	/**
	 * On success the list is reloaded; the cached lists are not cleared here, unlike in onResume.
	 */
	private void createPlaylist(String title)
	{
		WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("tidal_Loading____"));
		// Fallback that hides the loading indicator after 15 seconds even if no callback arrives;
		// it is not cancelled when a callback arrives sooner.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
			}
		}, 1000 * 15);

		// The session id is what is passed in the country-code argument.
		String countryCode = userInfo.sessionId;
		TidalRequests.createPlaylist(userInfo.userId, title, countryCode, new TidalRequests.StringCallback()
		{
			@Override
			public void onSuccess(String object)
			{
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
							WAApplication.instance.showToast(TabTidalMgtActivity.this, true,
									SkinHelper.lookupString("tidal_Success"));
							loadPlaylists("playlists");
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
							WAApplication.instance.showToast(TabTidalMgtActivity.this, true,
									SkinHelper.lookupString("tidal_Added_failed"));
						}
					});
				}
			}
		});
	}

	public void initTheme()
	{
		this.setListBackground();
	}

	private void setListBackground()
	{
		listView.setBackgroundColor(ThemeColors.listBackgroundColor);
	}

	/**
	 * Two steps: first fetch the chosen playlist's track listing, then addTrackCallback passes
	 * that raw response into the add request.
	 */
	private void addTrackToPlaylist()
	{
		WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("tidal_Loading____"));
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
			}
		}, 1000 * 15);

		// The cast requires every non-create row to be a TiDalPlaylistsTracksItem, which holds for
		// rows that came through filterUserPlaylists.
		TidalRequests.getTrackList("playlists", ((TiDalPlaylistsTracksItem) selectedItem).uuid, offset,
				selectedItem.track, addTrackCallback);
	}

	TidalRequests.StringCallback addTrackCallback = new TidalRequests.StringCallback()
	{
		@Override
		public void onSuccess(final String object)
		{
			// add the song to the chosen playlist
			String trackId = albumInfo.song_id + "";
			// As in createPlaylist, the session id is passed in the country-code slot.
			String countryCode = userInfo.sessionId;

			TidalRequests.addTracksToPlaylist(((TiDalPlaylistsTracksItem) selectedItem).uuid, trackId, position,
					countryCode, object, addResultCallback);
		}

		@Override
		public void onFailure(Throwable error)
		{
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
						WAApplication.instance.showToast(TabTidalMgtActivity.this, true, SkinHelper.lookupString("tidal_Added_failed"));
						finish();
					}
				});
			}
		}
	};

	/**
	 * Success and failure both hide the loading indicator, show a toast and finish, so the user
	 * returns to the previous screen either way.
	 */
	private TidalRequests.StringCallback addResultCallback = new TidalRequests.StringCallback()
	{
		@Override
		public void onSuccess(final String object)
		{
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
						WAApplication.instance.showToast(TabTidalMgtActivity.this, true,
								SkinHelper.lookupString("tidal_Added_successfully"));
						finish();
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
						WAApplication.instance.showToast(TabTidalMgtActivity.this, true, SkinHelper.lookupString("tidal_Added_failed"));
						finish();
					}
				});
			}
		}
	};

	/**
	 * On success it saves favorites and starts the playlists request with the country code from
	 * this response, so playlistsCallback always runs after favoriteTracks is set.
	 */
	TidalRequests.ItemsCallback favoritesCallback = new TidalRequests.ItemsCallback()
	{
		@Override
		public void onSuccess(final String countryCode, final int totalNumberOfItems,
				final List<TiDalTracksBaseItem> items)
		{
			AppLogger.log("MUZO-UI", "Tidal getMMFavorites success.");
			favoriteTracks = items;
			TidalRequests.fetchUserPlaylists(userInfo.userId, userInfo.sessionId, countryCode, "320x214",
					playlistsCallback);
		}

		@Override
		public void onFailure(final Throwable error)
		{
			AppLogger.log("MUZO-UI", "Tidal getMMFavorites failed.");
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A failure can still show a list if favorites remain cached, for example
						// on the reload after createPlaylist, which does not clear them.
						if (favoriteTracks != null && favoriteTracks.size() > 0)
						{
							List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
							items.addAll(favoriteTracks);
							if (playlistTracks != null)
							{
								items.addAll(playlistTracks);
							}
							showPlaylists(filterUserPlaylists(items));
						}
						else
						{
							// With nothing cached, the empty message is shown and the playlists
							// request is still started; its callback can hide the message again if
							// it finds entries.
							emptyView.setVisibility(View.VISIBLE);
							TidalRequests.fetchUserPlaylists(userInfo.userId, userInfo.sessionId,
									"playlists", "320x214",
									playlistsCallback);
						}
					}
				});
			}
		}
	};

	/**
	 * Returns a new list, or null for null input, so showPlaylists can insert into the result
	 * without changing the cached lists.
	 */
	private List<TiDalTracksBaseItem> filterUserPlaylists(List<TiDalTracksBaseItem> items)
	{
		if (items == null)
		{
			return null;
		}

		List<TiDalTracksBaseItem> userPlaylists = new ArrayList<TiDalTracksBaseItem>();

		int count = items.size();
		for (int i = 0; i < count; ++i)
		{
			TiDalTracksBaseItem playlist = items.get(i);
			// Every item must be a TiDalPlaylistsTracksItem with a non-null mtype, or this loop
			// throws.
			TiDalPlaylistsTracksItem item = (TiDalPlaylistsTracksItem) playlist;
			// Both sides are upper-cased, so "user", "User" and "USER" all match. For example,
			// items typed USER, EDITORIAL and user keep the first and third.
			if (item.mtype.toUpperCase().equals("USER".toUpperCase()))
			{
				userPlaylists.add(playlist);
			}
		}

		return userPlaylists;
	}

	/**
	 * The type argument goes to the favorites request; both callers pass "playlists".
	 */
	private void loadPlaylists(String type)
	{
		WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("tidal_Loading____"));
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
			}
		}, 1000 * 15);

		// The empty message is hidden at the start of each load and shown again only when the
		// callbacks find nothing to list.
		emptyView.setVisibility(View.GONE);
		// Only the first page is requested: 20 items from index 0.
		TidalRequests.fetchFavorites(userInfo.userId, type, userInfo.sessionId,
				"320x214", 0, 20, favoritesCallback);
	}

	/**
	 * This success path changes views without posting to the handler, unlike the failure paths.
	 */
	TidalRequests.ItemsCallback playlistsCallback = new TidalRequests.ItemsCallback()
	{
		@Override
		public void onSuccess(final String countryCode, final int totalNumberOfItems,
				final List<TiDalTracksBaseItem> items)
		{
			// The list is shown if either source has entries. If favorites has 2 and playlists has
			// 0, the two favorites are still filtered and shown.
			if ((items != null && items.size() > 0)
					|| (favoriteTracks != null && favoriteTracks.size() > 0))
			{
				emptyView.setVisibility(View.GONE);
				AppLogger.log("MUZO-UI", "Tidal getMMFavoritesPlaylist success size > 0");
				playlistTracks = items;
				List<TiDalTracksBaseItem> allTracks = new ArrayList<TiDalTracksBaseItem>();
				if (favoriteTracks != null)
				{
					allTracks.addAll(favoriteTracks);
				}
				if (playlistTracks != null)
				{
					allTracks.addAll(playlistTracks);
				}
				showPlaylists(filterUserPlaylists(allTracks));
			}
			else
			{
				AppLogger.log("MUZO-UI", "Tidal getMMFavoritesPlaylist success and size == 0");
				emptyView.setVisibility(View.VISIBLE);
				// The loading indicator is hidden here because showPlaylists, which normally hides
				// it, is not called on this path.
				WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
			}
		}

		@Override
		public void onFailure(final Throwable error)
		{
			AppLogger.log("MUZO-UI", "Tidal getMMFavoritesPlaylist success.");
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Only the cached favorites decide whether a list can still be built after
						// this failure.
						if ((favoriteTracks != null && favoriteTracks.size() > 0)
								|| (favoriteTracks != null && favoriteTracks.size() > 0))
						{
							List<TiDalTracksBaseItem> allTracks = new ArrayList<TiDalTracksBaseItem>();
							allTracks.addAll(favoriteTracks);
							if (playlistTracks != null)
							{
								allTracks.addAll(playlistTracks);
							}
							showPlaylists(filterUserPlaylists(allTracks));
						}
						else
						{
							WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	};

	/**
	 * Both early returns hide the loading indicator so it does not stay up when nothing is shown.
	 */
	private void showPlaylists(List<TiDalTracksBaseItem> items)
	{
		if (adapter == null)
		{
			WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
			return;
		}

		if (handler == null)
		{
			WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
			return;
		}

		TiDalTracksBaseItem createTrack = new TiDalTracksBaseItem();
		createTrack.bCreateNewPlaylist = true;
		createTrack.title = SkinHelper.lookupString("tidal_Create_New_Playlist");

		// A null list becomes an empty one, so the screen still offers the create row even when
		// nothing was returned.
		List<TiDalTracksBaseItem> _items = items == null ? new ArrayList<TiDalTracksBaseItem>() : items;
		// The create row is always inserted at index 0. For example, two user playlists give three
		// rows, with the playlists at indexes 1 and 2.
		_items.add(0, createTrack);
		final List<TiDalTracksBaseItem> entries = _items;

		// The adapter is attached and refreshed inside a posted runnable, so the update runs on
		// the handler's thread.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
				adapter.setItems(entries);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
			}
		});
	}

}
