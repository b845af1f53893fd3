/*
 * Shows Tidal tracks in a pull-to-refresh list, split into up to three tabs built from the items
 * passed to setMainItems. Tab 0 fetches an artist's top tracks using the first item's id, and tabs
 * 1 and 2 fetch genre content by each item's path. Each fetch asks for 50 tracks starting at that
 * tab's loaded count, and every response goes through one shared callback. That callback appends
 * the page to the current tab's cached list and posts the list to the adapter through the handler.
 * setMainItems must be called before the view is created, because initView reads mainItems to
 * label the tabs.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Also acts as an Observer, so a fragment-hide menu message can redraw the list.
 */
public class FragTabMyMusicListViewTracks extends FragTidalBase implements Observer {

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	/**
	 * Created with the fragment, so posted runnables run on the thread that built it. List
	 * updates, tab hiding and the 20-second loading timeout all go through it.
	 */
	private Handler handler = new Handler();
	private RadioGroup radioGroup = null;
	private RadioButton radioOne = null;
	private RadioButton radioTwo = null;
	private RadioButton radioThree = null;
	/**
	 * Stays 0 when setMainItems got a null or empty list; the label loop then does nothing and the
	 * tab host is hidden.
	 */
	public int mainItemCount = 0;
	/**
	 * Index 0 to 2 of the selected tab; loadTracks and loadCallback branch on it to choose the
	 * request, counters and cached list.
	 */
	private int currentTab = 0;
	private TrackListAdapter adapter = null;
	private String title = "";
	private String category = "";
	private List<TiDalMainBaseItem> mainItems = null;
	private LinearLayout tabhostLayout;
	private Resources resources = null;

	/**
	 * title and category are always set, but the list is only replaced when the input is
	 * non-empty, so a later null call keeps the previous items. Items are copied into a new list,
	 * so adding to or removing from the caller's list afterwards does not change the tabs.
	 */
	public void setMainItems(List<TiDalMainBaseItem> mainItems, String title, String category) {
		this.title = title;
		this.category = category;
		if (mainItems != null && mainItems.size() > 0) {
			int count = mainItems.size();
			this.mainItems = new ArrayList<TiDalMainBaseItem>();
			for (int i = 0; i < count; i++) {
				TiDalMainBaseItem item = mainItems.get(i);
				this.mainItems.add(item);
			}
			mainItemCount = this.mainItems.size();
		}
	}

	/**
	 * Cached pages for each tab; each stays null until that tab receives its first non-empty
	 * response.
	 */
	private List<TiDalTracksBaseItem> firstTabTracks = null;
	private List<TiDalTracksBaseItem> secondTabTracks = null;
	private List<TiDalTracksBaseItem> thirdTabTracks = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation and detached from its old parent first,
		// since Android refuses to add a view that already has a parent.
		if (null == cview) {
			cview = inflater.inflate(R.layout.frag_tidal_mymusic_listview_tracks, null);
		} else {
			if (null != cview.getParent())
				((ViewGroup) cview.getParent()).removeView(cview);
		}
		// initView creates listView and adapter, which bindSlots and initUtils then use, so this
		// order must stay.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mainItems != null && mainItems.size() > 0) {
			// loadTracks only starts an asynchronous request. The cached-list check below only
			// matters when the view is rebuilt after tracks were already loaded.
			loadTracks(mainItems.get(0).path, category, firstTabLoadedCount);
			if (firstTabTracks != null && firstTabTracks.size() > 0) {
				updateList(firstTabTracks);
			}
		} else {
			showEmptyView(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies pull mode and loading text color each time the fragment resumes.
		if (this.listView != null) {
			this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			this.listView.getLoadingLayoutProxy().setLoadingTextColor(this.resources.getColorStateList(R.color.gray_light));
			this.listView.setJustScrolling(false);
		}
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(Button.VISIBLE);
		initPageView(cview);

		tabhostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		tabhostLayout.setVisibility(View.GONE);
		radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
		radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
		radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);
		radioThree = (RadioButton) cview.findViewById(R.id.radio_three);

		// Only the first three items label a tab; any further items get no tab.
		for (int i = 0; i < mainItemCount; i++) {
			String title = mainItems.get(i).name;
			if (i == 0)
				radioOne.setText(title);
			else if (i == 1)
				radioTwo.setText(title);
			else if (i == 2)
				radioThree.setText(title);
		}
		if (mainItemCount <= 1) {
			hideTabHost();
		}

		// PULL_FROM_END makes pulling at the bottom of the list request the next page.
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(this.resources.getColorStateList(R.color.gray_light));
		listView.getRefreshableView().setScrollingCacheEnabled(false);
		titleView.setText(title);
		setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
		showEmptyView(false);

		adapter = new TrackListAdapter(getActivity(), -1);
		adapter.setAlarmMode(bAlarmMode);
		adapter.setShowMoreOption(true);
		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		listView.setOnRefreshListener(new PullToRefreshBase.OnPullToRefreshListener<ListView>() {
			@Override
			public void onPullToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads the next page of the current tab, using that tab's loaded count as the
				// offset; with 50 tracks loaded, the request starts at 50.
				if (currentTab == 0) {
					loadTracks(mainItems.get(0).path, category, firstTabLoadedCount);
				} else if (currentTab == 1) {
					loadTracks(mainItems.get(1).path, category, secondTabLoadedCount);
				} else if (currentTab == 2) {
					loadTracks(mainItems.get(2).path, category, thirdTabLoadedCount);
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioOne.getId()) {
					// currentTab is set before loadTracks because the request and its callback
					// both read it. A tab with no cached tracks reloads from offset 0.
					currentTab = 0;
					if (null != firstTabTracks && firstTabTracks.size() > 0) {
						updateList(firstTabTracks);
					} else {
						loadTracks(mainItems.get(0).path, category, 0);
					}
				} else if (checkedId == radioTwo.getId()) {
					currentTab = 1;
					if (null != secondTabTracks && secondTabTracks.size() > 0) {
						updateList(secondTabTracks);
					} else {
						loadTracks(mainItems.get(1).path, category, 0);
					}
				} else if (checkedId == radioThree.getId()) {
					currentTab = 2;
					if (null != thirdTabTracks && thirdTabTracks.size() > 0) {
						updateList(thirdTabTracks);
					} else {
						loadTracks(mainItems.get(2).path, category, 0);
					}
				}
				highlightTab(currentTab);
			}
		});

		adapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener() {

			@Override
			public void onTrackClick(int position) {
				// Converts every track in the adapter to AlbumInfo and skips those that convert to
				// null; position is passed on unchanged.
				List<TiDalTracksBaseItem> datas = adapter.getTracks();
				if (datas != null && datas.size() > 0) {
					int count = datas.size();
					List<AlbumInfo> albumInfos = new ArrayList();
					for (int i = 0; i < count; i++) {
						TiDalTracksBaseItem trackItem = datas.get(i);
						AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(trackItem);
						if (albumInfo != null)
							albumInfos.add(albumInfo);
					}
					// The URL always uses the first item's id and the first tab's loaded count,
					// whichever tab is current.
					String searchUrl = TidalUrls.topTracksUrl("artists", "" + mainItems.get(0).id, firstTabLoadedCount, 50);
					SourceItemBase replaceSource = new SourceItemBase();
					replaceSource.Name = title;
					replaceSource.Source = "Tidal";
					replaceSource.SearchUrl = searchUrl;
					replaceSource.isRadio = false;
					// In alarm mode the tracks go to the alarm picker instead of replacing the
					// play queue.
					if (bAlarmMode) {
						showAlarmMusicSelect(replaceSource, albumInfos, position);
					} else {
						PlayQueueHelper.replaceQueueFromIndex(replaceSource, albumInfos, position);
						withWaiting3sShowing();
					}
				}
			}
		});
		adapter.setOnTrackMenuClickListener(new TrackListAdapter.OnTrackMenuClickListener() {

			@Override
			public void onTrackMenuClick(int position, List<TiDalTracksBaseItem> datas) {
				if (datas != null && datas.size() > 0) {
					int count = datas.size();
					List<AlbumInfo> albumInfos = new ArrayList();
					for (int i = 0; i < count; i++) {
						TiDalTracksBaseItem trackItem = datas.get(i);
						AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(trackItem);
						if (albumInfo != null)
							albumInfos.add(albumInfo);
					}
					// Configures the shared track menu with the converted tracks and options, then
					// shows it anchored to the list.
					setAlbumInfos(albumInfos, position);
					setDelOption(false);
					setFavoriteOption();
					setTidalInherit(true);
					setSingerOption(true);
					setAlbumOption(true);
					showDlg(listView);
				}
			}
		});

	}

	/**
	 * Built once, tinted with the theme color and reused; only one radio button holds it at a
	 * time.
	 */
	Drawable selectorDrawable = null;

	@Override
	public void initUtils() {
		setupRefreshModes();
	}

	private void setupRefreshModes() {
		// Applies theme colors to the tab bar and highlights tab 0 as the starting tab.
		tabhostLayout.setBackgroundColor(config.ThemeColors.tabBackgroundColor);
		radioGroup.setBackgroundColor(config.ThemeColors.tabBackgroundColor);
		applyTextColors();
		highlightTab(0);
	}

	private void applyTextColors() {
		radioOne.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.normalTextColor, config.ThemeColors.checkedTextColor));
		radioTwo.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.normalTextColor, config.ThemeColors.checkedTextColor));
		radioThree.setTextColor(SkinHelper.createCheckedColorList(config.ThemeColors.normalTextColor, config.ThemeColors.checkedTextColor));
	}

	private void highlightTab(int index) {
		if (selectorDrawable == null) {
			selectorDrawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
			selectorDrawable = SkinHelper.tintDrawableWithColor(selectorDrawable, config.ThemeColors.tintColor);
		}
		// All three backgrounds are cleared first so only the selected tab keeps the highlight.
		radioOne.setBackground(null);
		radioTwo.setBackground(null);
		radioThree.setBackground(null);

		if (null != selectorDrawable) {
			if (index == 0) {
				radioOne.setBackground(selectorDrawable);
			} else if (1 == index) {
				radioTwo.setBackground(selectorDrawable);
			} else if (2 == index) {
				radioThree.setBackground(selectorDrawable);
			}
		}
	}

	private void clearPending() {

	}

	private void hideTabHost() {
		if (handler != null) {
			// Hides the tab host in a posted runnable rather than directly.
			handler.post(new Runnable() {
				@Override
				public void run() {
					tabhostLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * ServerTotal holds the total reported by the tab's last non-empty response. LoadedCount is
	 * the sum of items received, which becomes the next request's offset.
	 */
	private int firstTabServerTotal = 0;
	private int firstTabLoadedCount = 0;
	private int secondTabServerTotal = 0;
	private int secondTabLoadedCount = 0;
	private int thirdTabServerTotal = 0;
	private int thirdTabLoadedCount = 0;
	/**
	 * Blocks a second request while one is in flight; loadCallback clears it, or finishLoading's
	 * posted runnable does.
	 */
	private boolean loading = false;

	/**
	 * Does nothing while loading is set. Otherwise it shows the loading dialog, schedules
	 * dismissal after 20 seconds, and either requests 50 tracks from offset or finishes at once
	 * when the tab is complete. For tab 0, path is not used.
	 */
	private void loadTracks(String path, String parentPath, int offset) {
		if (!loading) {
			clearPending();
			loading = true;
			WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(FragTabMyMusicListViewTracks.this.getActivity(), false, null);
				}
			}, 20 * 1000);
			showEmptyView(false);
			// a tab is fully loaded once the loaded count reaches the server's total
			if (currentTab == 0) {
				// The non-zero check keeps a tab that has never loaded, where 0 equals 0, from
				// counting as complete.
				if (firstTabServerTotal == firstTabLoadedCount && firstTabServerTotal != 0) {
					finishLoading();
				} else {
					TidalRequests.fetchTopTracks("artists", "" + mainItems.get(0).id, "320x320", "Tracks", offset, 50, loadCallback);
				}
			} else if (currentTab == 1) {
				if (secondTabServerTotal == secondTabLoadedCount && secondTabServerTotal != 0) {
					finishLoading();
				} else {
					TidalRequests.fetchContent("genres", path, parentPath, "320x320", offset, 50, loadCallback);
				}
			} else if (currentTab == 2) {
				if (thirdTabServerTotal == thirdTabLoadedCount && thirdTabServerTotal != 0) {
					finishLoading();
				} else {
					TidalRequests.fetchContent("genres", path, parentPath, "320x320", offset, 50, loadCallback);
				}
			}
		}
	}

	/**
	 * Shared by all three tabs. Each page is filed under the tab that is current when the response
	 * arrives, not the tab that made the request.
	 */
	TidalRequests.ItemsCallback loadCallback = new TidalRequests.ItemsCallback() {

		@Override
		public void onSuccess(String cat, int total, List<TiDalTracksBaseItem> items) {
			WAApplication.instance.showLoading(FragTabMyMusicListViewTracks.this.getActivity(), false, null);
			// The flag is cleared before the items are handled, so the next pull can start a
			// request.
			loading = false;
			loadmoreCompleted();
			if (handler != null) {
				if (currentTab == 0) {
					// An empty page leaves the counters and list unchanged; the empty view is
					// shown only if the tab has nothing cached.
					if (items == null || items.size() <= 0) {
						if ((firstTabTracks == null || firstTabTracks.size() <= 0)) {
							showEmptyView(true);
						}

						return;
					}
					showEmptyView(false);
					// With a total of 120, pages of 50, 50 and 20 bring the count to 120. The next
					// pull then finds 120 equal to 120 and calls finishLoading instead of
					// fetching.
					firstTabServerTotal = total;
					firstTabLoadedCount += items.size();
					if (firstTabTracks == null) {
						// The first page's list is stored as is, and later pages are added into
						// that same list.
						firstTabTracks = items;
					} else {
						// Only tab 0 drops tracks with duplicate song_id; tabs 1 and 2 append
						// every item.
						mergeTracks(items);
					}
					updateList(firstTabTracks);
				} else if (currentTab == 1) {
					if (items == null || items.size() <= 0) {
						if ((secondTabTracks == null || secondTabTracks.size() <= 0)) {
							showEmptyView(true);
						}
						return;
					}

					showEmptyView(false);
					secondTabServerTotal = total;
					secondTabLoadedCount += items.size();
					if (secondTabTracks == null) {
						secondTabTracks = items;
					} else {
						secondTabTracks.addAll(items);
					}
					updateList(secondTabTracks);
				} else if (currentTab == 2) {
					if (items == null || items.size() <= 0) {
						if ((thirdTabTracks == null || thirdTabTracks.size() <= 0)) {
							showEmptyView(true);
						}
						return;
					}

					showEmptyView(false);
					thirdTabServerTotal = total;
					thirdTabLoadedCount += items.size();
					if (thirdTabTracks == null) {
						thirdTabTracks = items;
					} else {
						thirdTabTracks.addAll(items);
					}
					updateList(thirdTabTracks);
				}
			}

		}

		@Override
		public void onFailure(Throwable err) {
			// Clears the flag and ends the refresh at once, then dismisses the dialog and chooses
			// the empty view from what the adapter already holds.
			loading = false;
			loadmoreCompleted();
			if (handler == null) {
				WAApplication.instance.showLoading(FragTabMyMusicListViewTracks.this.getActivity(), false, null);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(FragTabMyMusicListViewTracks.this.getActivity(), false, null);
						if (adapter != null) {
							if (adapter.getTracks() != null && adapter.getTracks().size() > 0) {
								showEmptyView(false);
							} else
								showEmptyView(true);
						}
					}
				});
			}
		}

	};

	/**
	 * Used when a tab is complete. It removes every pending handler callback, including the
	 * 20-second timeout and any queued list updates, then dismisses the dialog and clears the flag
	 * in a posted runnable.
	 */
	private void finishLoading() {
		if (handler == null) {
			WAApplication.instance.showLoading(this.getActivity(), false, null);
			loadmoreCompleted();
		} else {
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(FragTabMyMusicListViewTracks.this.getActivity(), false, null);
					loading = false;
					loadmoreCompleted();
				}
			});
		}
	}

	/**
	 * Compares song_id with == against tab 0's list. oldCount is read again for each new item, so
	 * repeats within the same page are dropped too.
	 */
	private void mergeTracks(List<TiDalTracksBaseItem> items) {
		int newCount = items.size();
		for (int i = 0; i < newCount; i++) {
			TiDalTracksBaseItem item = items.get(i);
			int oldCount = firstTabTracks.size();
			boolean contain = false;
			for (int j = 0; j < oldCount; j++) {
				TiDalTracksBaseItem oldItem = firstTabTracks.get(j);
				if (oldItem.song_id == item.song_id) {
					contain = true;
					break;
				}
			}
			if (!contain) {
				firstTabTracks.add(item);
			}
		}
	}

	/**
	 * Posted so the adapter changes on the handler's thread. It also ends the pull-to-refresh
	 * animation, and the adapter receives the very list object that later pages extend.
	 */
	private void updateList(final List<TiDalTracksBaseItem> items) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
					adapter.setTracks(items);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back pops this fragment. More adds the search fragment on top and hides this one.
			if (v == backButton) {
				FragmentNavigator.goBack(FragTabMyMusicListViewTracks.this.getActivity());
			} else if (v == moreButton) {
				FragTiDalSearchMain fragSearch = new FragTiDalSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragSearch, true);
				FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicListViewTracks.this);
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// On a fragment-hide message, re-posts the adapter's current tracks so the list is
		// redrawn; nothing happens if it holds no tracks.
		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (adapter != null) {
					List<TiDalTracksBaseItem> datas = adapter.getTracks();
					if (datas != null && datas.size() > 0) {
						updateList(datas);
					}
				}
			}
		}
	}
}
