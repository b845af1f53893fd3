/*
 * Shows the current play queue of the selected device and lets the user play or delete entries.
 * onCreate registers with MenuSlideManager and builds the views, and onResume posts refreshQueue.
 * refreshQueue branches on the play medium: Spotify gets a header row with the album title and no
 * tracks. The song-list and QPlay mediums load the queue through PlayQueueHelper into albumList
 * and scroll to the playing track. Any other medium shows the empty view. The adapter is rebuilt
 * from albumList after every change, and playIndex, updated by queue-change messages, picks which
 * row is highlighted.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.header.HeaderPageView;
import com.galsaza.view.header.PageViewInitializer;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class CurrPlayListActivity extends Activity implements
		PageViewInitializer,java.util.Observer {

	private ListView listView;
	private Button backButton = null;
	private Button moreButton = null;
	private TextView emptyView = null;
	private TextView titleView;

	private Handler handler = new Handler();
	private BaseAdapter adapter = null;
	/**
	 * Backing data for every adapter createAdapter builds; it is changed first and a new adapter
	 * is set afterwards.
	 */
	private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

	TextView headerView;
	private String headerTitle = "";
	private Resources resources = null;
	/**
	 * One-based index of the playing track as reported by the device (getView highlights position
	 * playIndex - 1); 0 means unknown.
	 */
	private int playIndex = 0;

	/**
	 * Posted from onResume, so the queue reloads each time the activity comes back to the
	 * foreground.
	 */
	final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshQueue();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_current_queue_playing);
		// Paired with deleteObserver in onDestroy so the singleton does not keep the finished
		// activity.
		MenuSlideManager.getInstance().addObserver(this);
		initViews();
		bindListeners();
		applyTheme();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the refresh until onResume has returned.
		handler.post(refreshTask);
	}

	@Override
	protected void onDestroy() {
		MenuSlideManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	public void refreshQueue() {
		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		if (deviceItem == null) {
			return;
		}

		DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
		if (deviceInfo == null) {
			return;
		}

		// Spotify is chosen if either the play medium or the track source equals "SPOTIFY"
		// ignoring case; unlike BasePlayView, no trimming is done.
		if (deviceInfo.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")
				|| deviceInfo.getDlnaTrackSource().toUpperCase()
						.equals("SPOTIFY")) // spotify
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					showSpotifyHeader();
				}
			});
		} else {
			// The preset button is used only for Spotify and is hidden here.
			moreButton.setVisibility(View.INVISIBLE);

			String strSourceMode = deviceInfo.getDlnaPlayMedium();

			// Only these four mediums have a queue to browse; the three SONGLIST values are
			// compared case-sensitively, QPLAY ignoring case.
			boolean bFlag = false;
			bFlag |= strSourceMode.equals("SONGLIST-LOCAL");
			bFlag |= strSourceMode.equals("SONGLIST-LOCAL_TF");
			bFlag |= strSourceMode.equals("SONGLIST-NETWORK");
			bFlag |= strSourceMode.toUpperCase().equals("QPLAY");
			if (!bFlag) {
				emptyView.setVisibility(View.VISIBLE);
				albumList.clear();
				listView.setAdapter(createAdapter());
			} else {
				emptyView.setVisibility(View.INVISIBLE);
				// Clears the old rows before the asynchronous load so the previous queue is not
				// shown while waiting.
				albumList.clear();
				listView.setAdapter(createAdapter());
				WAApplication.instance.showLoading(this, true,
						SkinHelper.lookupString("playview_Loading____"));
				PlayQueueHelper
						.replaceLocalQueueWithCurrent(
								false,
								new DlnaService.QueueCallback() {
									@Override
									public void onSuccess(final SourceCurrentQueueItem data) {
										// Drops every pending runnable on this handler, including
										// a queued refreshTask, before the result is posted.
										handler.removeCallbacksAndMessages(null);
										WAApplication.instance.showLoading(
												CurrPlayListActivity.this,
												false, null);
										handler.post(new Runnable() {
													@Override
													public void run() {
														if (data == null
																|| data.tracksList
																		.size() <= 0)
															return;

														try {
															// LastPlayIndex is used only when it is all digits;
															// otherwise, or if parsing fails (e.g. too large for
															// an int), it falls back to 0 and getView highlights
															// every matching row.
															playIndex = 0;
															if (StringUtils
																	.isDigits(data.LastPlayIndex)) {
																playIndex = Integer
																		.parseInt(data.LastPlayIndex);
															}
														} catch (Exception e) {
															playIndex = 0;
														}

														if (albumList != null) {
															albumList.clear();
														} else {
															albumList = new ArrayList<AlbumInfo>();
														}

														for (int i = 0; i < data.tracksList
																.size(); i++) {
															AlbumInfo info = data.tracksList
																	.get(i);
															// Each track is tagged with the queue name;
															// playTrack and deleteTrack pass it as the source to
															// enqueue, and playTrack checks it for SPOTIFY.
															info.sourceType = data.Name;
															albumList.add(info);
														}

														if (albumList.size() <= 0) {
															emptyView
																	.setVisibility(View.VISIBLE);
														} else {
															emptyView
																	.setVisibility(View.GONE);
														}
														listView.setAdapter(createAdapter());
														AppLog.logger
																.log("MUZO-UI",
																		"selection: "
																				+ indexOfUri(WAApplication.instance.selectedDevice.devInfoExt
																						.getDlnaTrackURI()));
														// Scrolls to the row whose playUri matches the
														// current track URI, or to row 0 when none matches.
														listView.setSelection(indexOfUri(WAApplication.instance.selectedDevice.devInfoExt
																.getDlnaTrackURI()));

													}
												});
									}

									@Override
									public void onFailure(Throwable error) {
										// On failure only the spinner is hidden; the list stays
										// empty as cleared above.
										handler.removeCallbacksAndMessages(null);
										WAApplication.instance.showLoading(
												CurrPlayListActivity.this,
												false, null);
									}

								});
			}
		}
	}

	/**
	 * Spotify mode: the list holds only a header with the current album title, and albumList is
	 * emptied so no track rows appear.
	 */
	private void showSpotifyHeader() {
		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		if (deviceItem == null)
			return;

		if (AppConfig.hidePresetButton) {
			moreButton.setVisibility(View.INVISIBLE);
		} else {
			moreButton.setVisibility(View.VISIBLE);
		}

		// If the list already shows rows, the old header and adapter are removed first so repeated
		// refreshes do not stack headers.
		int count = listView.getChildCount();
		if (count > 0) {
			listView.removeHeaderView(headerView);
			listView.setAdapter(null);
			headerView = null;
		}
		headerTitle = deviceItem.devInfoExt.albumInfo.title;
		headerTitle = deviceItem.devInfoExt.albumInfo.title;

		headerView = new TextView(this);
		headerView.setText(" " + headerTitle);
		headerView.setPadding(15, 15, 15, 15);
		headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		headerView.setTextColor(ThemeColors.headerTextColor);
		headerView.setSingleLine();
		headerView.setBackgroundResource(R.drawable.select_libg);
		headerView.setEllipsize(TextUtils.TruncateAt.END);
		headerView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				WAApplication.instance.getResources().getDimensionPixelSize(
						R.dimen.font_18));
		Drawable drawable = WAApplication.instance.getResources().getDrawable(
				R.drawable.icon_current_playqueue_spotify);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		headerView.setCompoundDrawables(drawable, null, null, null);
		listView.addHeaderView(headerView);

		albumList.clear();
		// The adapter is set again after addHeaderView so the new header is shown above the empty
		// track list.
		listView.setAdapter(createAdapter());
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();

		moreButton = (Button) findViewById(R.id.vmore);
		backButton = (Button) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		emptyView = (TextView) findViewById(R.id.emtpy_textview);
		listView = (ListView) findViewById(R.id.vlist);

		// Starts GONE; refreshQueue later makes it INVISIBLE or, in Spotify mode, VISIBLE unless
		// AppConfig hides presets.
		moreButton.setVisibility(View.GONE);
		initPageView(findViewById(R.id.vparentview));
		emptyView.setText(SkinHelper
				.lookupString("playview_No_playlist_info_available"));
		titleView.setText(SkinHelper.lookupString("playview_Current")
				.toUpperCase());
		emptyView.setText(SkinHelper
				.lookupString("playview_No_playlist_info_available"));
	}

	@Override
	public void initPageView(View vg) {
		PageViewInitializer pageviewInit = new HeaderPageView();
		if (pageviewInit != null) {
			pageviewInit.initPageView(vg);
		}

	}

	public void bindListeners() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presetAlbum();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CurrPlayListActivity.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position includes header rows; in Spotify mode albumList is empty, so
				// playTrack's bounds check ignores the tap.
				playTrack(position);
			}
		});
	}

	public void applyTheme() {
		applyThemeColors();
	}

	private void applyThemeColors() {
		if (emptyView != null) {
			emptyView.setTextColor(ThemeColors.normalTextColor);
		}

		// backgrounds, text colors and icons
		Drawable btnpreset = SkinHelper.mutateDrawable(WAApplication.instance
				.getResources().getDrawable(R.drawable.select_icon_msc_preset));

		// Icon tint is the normal icon color at rest and the secondary text color while pressed.
		ColorStateList presetIconCSL = SkinHelper.createPressedColorList(
				ThemeColors.iconNormalColor, ThemeColors.secondaryTextColor);
		if (presetIconCSL != null && btnpreset != null) {
			Drawable drawable = SkinHelper.tintDrawableWithList(btnpreset,
					presetIconCSL);
			moreButton.setBackground(drawable);
		}

		Drawable btnback = SkinHelper.mutateDrawable(WAApplication.instance
				.getResources().getDrawable(R.drawable.select_icon_close));

		ColorStateList backIconCSL = SkinHelper.createPressedColorList(
				ThemeColors.iconNormalColor, ThemeColors.secondaryTextColor);
		if (backIconCSL != null && btnback != null) {
			Drawable drawable = SkinHelper.tintDrawableWithList(btnback,
					backIconCSL);
			backButton.setBackground(drawable);
		}

		RelativeLayout vcontent = (RelativeLayout) findViewById(R.id.vcontent);
	}

	/**
	 * Builds a Spotify preset from the device's current album info: subid becomes the title, subid
	 * plus the local time becomes the queue name, and the loaded albumList is attached. It does
	 * nothing until an adapter exists.
	 */
	private void presetAlbum() {
		if (adapter == null)
			return;

		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		PresetModeItem item = new PresetModeItem();
		item.activity = this;
		item.parent = listView;
		item.search_id = 0;
		item.searchUrl = "";
		item.title = deviceItem.devInfoExt.albumInfo.subid;
		item.search_page = 0;
		item.page_count = 0;
		item.strImgUrl = deviceItem.devInfoExt.albumInfo.albumArtURI;
		item.albumlist = albumList;
		item.queueName = deviceItem.devInfoExt.albumInfo.subid
				+ PresetModeItem.getLocalFormatTime();
		item.sourceType = "SPOTIFY";
		item.isRadio = false;
		PubPresetFuc presetnew = new PubPresetFuc();
		presetnew.doPresetAlbumsNoBackup(item);
	}

	/**
	 * Plays only rows inside albumList whose source is not Spotify, enqueuing by source name and
	 * row position; finish is posted so it runs after the click handler returns.
	 */
	private void playTrack(final int position) {
		if (albumList.size() > position
				&& !albumList.get(position).sourceType.contains("SPOTIFY")) {
			PlayQueueHelper.enqueue(albumList.get(position).sourceType,
					position);

			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	private BaseAdapter createAdapter() {
		// Each call makes a new adapter and stores it in the field that presetAlbum and the
		// notifyDataSetChanged calls use.
		adapter = new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Rows are recycled; every view is reset below so a reused row keeps no state from
				// its previous track.
				if (convertView == null) {
					convertView = LayoutInflater.from(
							CurrPlayListActivity.this).inflate(
							R.layout.item_current_playing_queue, null);
				}

				TextView songView = (TextView) convertView
						.findViewById(R.id.vsong_name);
				TextView singerView = (TextView) convertView
						.findViewById(R.id.vsinger_name);
				TextView durationView = (TextView) convertView
						.findViewById(R.id.vduration);
				ImageView delView = (ImageView) convertView
						.findViewById(R.id.vimg_del);
				delView.setImageResource(R.drawable.select_icon_search_del_history);

				ViewUtils.applyStyle((ViewGroup) convertView);

				AlbumInfo info = albumList.get(position);
				songView.setText(info.title);
				singerView.setText(info.artist + "-" + info.album);
				singerView.setTextColor(ThemeColors.secondaryTextColor);
				durationView.setTextColor(ThemeColors.secondaryTextColor);

				// Durations 0 and 1 show blank; others are milliseconds, e.g. 185000 becomes 185
				// seconds before formatting.
				if (info.duration == 0 || info.duration == 1)
					durationView.setText("");
				else
					durationView.setText(ModelUtil.toTimeString(info.duration / 1000));

				delView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteTrack(position);
					}
				});

				if (WAApplication.instance.selectedDevice != null) {
					DeviceInfoExt deviceInfo = WAApplication.instance.selectedDevice.devInfoExt;

					String creater = deviceInfo.albumInfo.artist;
					String album = deviceInfo.albumInfo.album;
					String title = deviceInfo.albumInfo.title;

					int playingColor = ThemeColors.highlightTextColor;// 正在播放的颜色
					// A row matches the playing track when title, album and artist are each blank
					// or equal to the device's current value. With playIndex in 1..size only row
					// playIndex - 1 is highlighted (playIndex 3 highlights position 2); otherwise
					// every matching row is.
					if ((StringUtils.isBlank(info.title) || info.title
							.equals(title))
							&& (StringUtils.isBlank(info.album) || info.album
									.equals(album))
							&& (StringUtils.isBlank(info.artist) || info.artist
									.equals(creater))) {
						if (playIndex > 0 && playIndex <= albumList.size()) {
							if (position == playIndex - 1) {
								songView.setTextColor(playingColor);
							} else {
								songView.setTextColor(ThemeColors.normalTextColor);
							}
						} else {
							songView.setTextColor(playingColor);
						}
					} else {
						songView.setTextColor(ThemeColors.normalTextColor);
					}
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return albumList.size();
			}
		};

		return adapter;
	}

	/**
	 * Compares trimmed URIs and returns the first match; 0 when nothing matches, so the first row
	 * is selected.
	 */
	public int indexOfUri(String url) {
		for (int i = 0; i < albumList.size(); i++) {
			if (albumList.get(i).playUri.trim().equals(url.trim())) {
				return i;
			}
		}
		return 0;
	}

	private void deleteTrack(final int position) {

		WAApplication.instance.showLoading(CurrPlayListActivity.this, true,
				SkinHelper.lookupString("playview_Please_wait"));
		// The device queue range is one-based, so list position 2 asks for item 3 only.
		PlayQueueHelper.fetchQueueRange(position + 1, position + 1,
				new ServiceCallback() {
					@Override
					public void onSuccess(final Map arg0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								String artist = "";
								String album = "";
								String title = "";
								int index = 0;

								// Checks whether the row being deleted is the playing track by
								// comparing creator, album and title with the device's album info;
								// if any value is null, index becomes -1 and playback is left as
								// is.
								if ((WAApplication.instance.selectedDevice.devInfoExt.albumInfo != null
										&& WAApplication.instance.selectedDevice.devInfoExt.albumInfo.creator != null
										&& WAApplication.instance.selectedDevice.devInfoExt.albumInfo.album != null
										&& WAApplication.instance.selectedDevice.devInfoExt.albumInfo.title != null
										&& albumList != null
										&& albumList.get(position) != null
										&& albumList.get(position).creator != null
										&& albumList.get(position).album != null && albumList
										.get(position).title != null) == true) {
									artist = WAApplication.instance.selectedDevice.devInfoExt.albumInfo.creator;
									album = WAApplication.instance.selectedDevice.devInfoExt.albumInfo.album;
									title = WAApplication.instance.selectedDevice.devInfoExt.albumInfo.title;
								} else {
									index = -1;
								}

								if ((index > -1
										&& artist.equals(albumList
												.get(position).creator)
										&& album.equals(albumList
												.get(position).album) && title
											.equals(albumList.get(position).title)) == true) {
									// Picks a track to keep playback going: deleting the last of 5
									// rows (position 4) gives index 0 and delIndex 0; deleting
									// position 1 gives index 2 and delIndex 1; a single-row list
									// gives index -1, so nothing is enqueued.
									int size = albumList.size();
									int delIndex = -1;
									if (size < 1) {
										delIndex = -1;
										index = -1;
									} else if (size == 1) {
										delIndex = 0;
										index = -1;
									} else {
										if (position == --size) {
											delIndex = 0;
											index = delIndex;
										} else {
											index = position + 1;
											delIndex = index - 1;
										}
									}

									if (index > -1) {
										try {
											PlayQueueHelper
													.enqueue(
															albumList
																	.get(index).sourceType,
															delIndex);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								WAApplication.instance.showLoading(
										CurrPlayListActivity.this, false,
										null);

								try {
									// The row is removed locally whether or not playback was
									// moved, and the list is rebuilt and scrolled to the playing
									// track.
									albumList.remove(position); // 删除
									listView.setAdapter(createAdapter());
									listView.setSelection(indexOfUri(WAApplication.instance.selectedDevice.devInfoExt
											.getDlnaTrackURI()));
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (albumList.size() <= 0) {
									emptyView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.GONE);
								}
							}
						});
					}

					@Override
					public void onFailure(Throwable error) {
						// On failure the spinner is hidden, a toast is shown, and albumList is
						// left unchanged.
						WAApplication.instance.showLoading(
								CurrPlayListActivity.this, false, null);
						String title = SkinHelper
								.lookupString("playview_Delete_fail");
						WAApplication.instance.showToast(
								CurrPlayListActivity.this, true, title);
					}
				});
	}

	@Override
	public void update(Observable observable, Object data) {
		// Menu messages and skin messages are handled; any other data is ignored.
		if (data instanceof MessageMenuObject) {
			handleMenuMessage((MessageMenuObject) data);
		} else if (data instanceof SkinInstaller.SkinMessage) {
			onSkinChanged();
		}

	}

	public void onSkinChanged() {

	}

	private void handleMenuMessage(MessageMenuObject msg) {
		// On a fragment-hide message the adapter is refreshed on the main thread so row colors
		// match the current track.
		if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		} else if (msg.getType() == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
			if (msg.getMessage() instanceof PlayQueueMessage) {
				try {
					DeviceItem item = WAApplication.instance.selectedDevice;
					PlayQueueMessage playQueueMsg = (PlayQueueMessage) msg
							.getMessage();
					// Only queue changes for the selected device update playIndex; a non-digit
					// index keeps the previous value, and any exception (such as no selected
					// device) is ignored.
					if (item.uuid.equals(playQueueMsg.getUuid())) {
						if (StringUtils.isDigits(playQueueMsg.getIndex())) {
							playIndex = Integer.parseInt(playQueueMsg
									.getIndex());
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				} catch (Exception e) {
				}

			}
		}
	}
}
