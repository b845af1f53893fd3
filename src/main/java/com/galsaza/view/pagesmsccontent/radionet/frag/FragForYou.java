/*
 * Builds a "for you" radio screen with two short lists, recently played stations and recommended
 * stations, both fetched through RadioNetApi when the view is first created. onCreateView inflates
 * the layout once and then calls initView, bindSlots and initUtils in that order. bindSlots
 * depends on the views and adapters that initView creates, and it is also where both requests
 * start. Each request callback calls finishLoading, which lowers a shared pendingLoads counter and
 * hides the loading indicator when the count reaches zero. Row clicks open a station or podcast
 * detail screen, the adapters' own item listeners start playback, and AlbumInfoObservable
 * notifications refresh the rows when play status changes.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragEditorsPicksAll;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragForYou extends FragTabRadioNetBase implements Observer {

	/**
	 * Captured in onCreateView before initView and bindSlots run, because the adapters, the loader
	 * calls, the loading indicator and the UI-thread refresh in update all use it.
	 */
	FragmentActivity activity;

	RadioNetApi stationLoader;

	private TextView titleView;
	private TextView recentlyPlayedLabel;
	private TextView recommendedLabel;
	private ExpendListView recommendListView;
	private TextView emptyRecentlyView;
	private TextView emptyRecommendedView;
	private TextView seeAllRecentlyView;
	private TextView seeAllRecommendedView;

	// Two lists load in parallel; the loading dialog closes once both have finished.
	int pendingLoads = 2;

	/**
	 * Shows the indicator and resets the counter to 2; bindSlots calls this before either request
	 * is sent, so the count is in place before any callback can lower it.
	 */
	void startLoading() {
		WAApplication.instance.showLoading(activity, true,
				SkinHelper.lookupString("radionet_Loading____"));
		pendingLoads = 2;
	}

	/**
	 * Hides the indicator only when the counter reaches exactly 0. For example, the first list to
	 * answer takes it from 2 to 1, and the second takes it from 1 to 0. Any further call leaves it
	 * below zero and does not hide anything again.
	 */
	void finishLoading() {
		pendingLoads--;
		if (pendingLoads == 0) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}

	/**
	 * initView reads this once and shows it in uppercase, so setTitle must be called before the
	 * view is first created for the header to show it.
	 */
	private String title = "";
	private Button backButton = null;
	private Button moreButton = null;

	private Handler handler = new Handler();
	private Resources resources = null;

	private ExpendListView listView = null;
	RadioItemAdapter recentlyPlayedAdapter = null;
	RadioItemAdapter recommendAdapter = null;
	/**
	 * The adapters display these two lists, and the request callbacks add to them before calling
	 * notifyDataSetChanged; the "all" lists below keep every returned item for the see-all
	 * screens.
	 */
	private List<RadioItem> recentlyPlayedItems = new ArrayList<>();
	private List<RadioItem> recommendItems = new ArrayList<>();
	private List<RadioItem> allRecentlyPlayedItems = new ArrayList<>();
	private List<RadioItem> allRecommendedItems = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once. Later calls return the existing cview, so the
		// observer registration, the click listeners and both requests are not repeated.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_for_you, null);

			// Paired with deleteObserver in onDestroy, so the observer does not outlive the
			// fragment.
			AlbumInfoObservable.getInstance().addObserver(this);

			activity = getActivity();
			stationLoader = new RadioNetApi();

			initView();

			bindSlots();

			initUtils();

		}

		return cview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlbumInfoObservable.getInstance().deleteObserver(this);
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();

		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		recentlyPlayedLabel = (TextView) cview.findViewById(R.id.grounp_tracks);
		recommendedLabel = (TextView) cview.findViewById(R.id.grounp_tracks2);

		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);

		titleView.setText(title.toUpperCase());

		emptyRecentlyView = (TextView) cview.findViewById(R.id.empty_recently);
		emptyRecommendedView = (TextView) cview
				.findViewById(R.id.empty_recommended);

		seeAllRecentlyView = (TextView) cview.findViewById(R.id.foryou_seeall1);
		seeAllRecommendedView = (TextView) cview
				.findViewById(R.id.foryou_seeall2);

		listView = (ExpendListView) cview.findViewById(R.id.listview_station1);
		recommendListView = (ExpendListView) cview
				.findViewById(R.id.listview_station2);

		// Each list gets its own adapter, so the two sections refresh independently in the request
		// callbacks and together in update.
		recentlyPlayedAdapter = new RadioItemAdapter(activity, -1);
		recommendAdapter = new RadioItemAdapter(activity, -1);

		recentlyPlayedAdapter.setItems(recentlyPlayedItems);
		recommendAdapter.setItems(recommendItems);

		listView.setAdapter(recentlyPlayedAdapter);
		recommendListView.setAdapter(recommendAdapter);

		recentlyPlayedLabel.setText(SkinHelper
				.lookupString("radionet_Recently_played"));
		recommendedLabel.setText(SkinHelper
				.lookupString("radionet_Recommended"));

		seeAllRecentlyView.setText(SkinHelper
				.lookupString("radionet_See_all__"));
		seeAllRecommendedView.setText(SkinHelper
				.lookupString("radionet_See_all__"));

		emptyRecentlyView.setText(SkinHelper
				.lookupString("radionet_You_haven_t_listened_to_any_stations_yet_"));
		emptyRecommendedView
				.setText(SkinHelper
						.lookupString("radionet_Please_listen_to_some_stations_to_get_recommendations_"));
	}

	/**
	 * One listener serves all four controls and tells them apart by comparing the clicked view's
	 * identity against the fields set in initView.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentNavigator.goHome(getActivity());

			} else if (v == moreButton) {
				FragSearchMain frag = new FragSearchMain();
				FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag,
						frag, true);
			} else if (v == seeAllRecentlyView) {
				// The see-all screens receive the full lists, not the shortened copies shown on
				// this screen.
				FragRecentlyPlayed frag = new FragRecentlyPlayed();
				frag.setData(
						allRecentlyPlayedItems,
						SkinHelper.lookupString("radionet_Recently_played"));
				FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag,
						frag, true);
			} else if (v == seeAllRecommendedView) {
				FragEditorsPicksAll frag = new FragEditorsPicksAll();
				frag.setData(allRecommendedItems,
						SkinHelper.lookupString("radionet_Recommended"),
						RadioCategory.STATION);
				FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag,
						frag, true);
			}
		}
	};

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		seeAllRecentlyView.setOnClickListener(clickListener);
		seeAllRecommendedView.setOnClickListener(clickListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, cast to int, is used as the index into the backing list, so this
				// relies on the adapter's item ids matching list positions.
				int index = (int) id;
				RadioItem item = recentlyPlayedItems.get(index);
				// Station is checked first, so an item whose dataType contains both kinds opens as
				// a station, and an item with neither kind does nothing.
				if (item.dataType.contains(RadioCategory.STATION)) {
					openStation(index, recentlyPlayedItems);
				} else if (item.dataType.contains(RadioCategory.PODCAST)) {
					openPodcast(index, recentlyPlayedItems);
				}

			}
		});
		// Separate from the row click above: this adapter callback plays the tapped item from the
		// list it passes in, and both playback outcomes are ignored.
		recentlyPlayedAdapter
				.setListener(new RadioItemAdapter.ItemClickListener() {

					@Override
					public void onItemClick(int index, List<RadioItem> items) {

						RadioPlaybackController.getInstance(activity)
								.playItemAt(items, index,
										new ServiceCallback() {

											@Override
											public void onSuccess(Map result) {

											}

											@Override
											public void onFailure(Throwable t) {

											}
										});
					}
				});

		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index = (int) id;
				RadioItem item = recommendItems.get(index);
				if (item.dataType.contains(RadioCategory.STATION)) {
					openStation(index, recommendItems);
				} else if (item.dataType.contains(RadioCategory.PODCAST)) {
					openPodcast(index, recommendItems);
				}
			}
		});

		recommendAdapter
				.setListener(new RadioItemAdapter.ItemClickListener() {
					@Override
					public void onItemClick(int index, List<RadioItem> items) {

						RadioPlaybackController.getInstance(activity)
								.playItemAt(items, index,
										new ServiceCallback() {

											@Override
											public void onSuccess(Map result) {

											}

											@Override
											public void onFailure(Throwable t) {

											}
										});
					}
				});

		// Must come before the two requests so that the counter is already 2 when their callbacks
		// call finishLoading.
		startLoading();

		stationLoader.getRecents(activity, RadioCategory.STATION,
				new RadioNetApi.RadioNetCallback() {
					@Override
					public void onResult(String result, int errCode,
							List<RadioItem> items) {
						// Counted before the items are processed, so an empty result still counts
						// toward closing the indicator.
						finishLoading();
						// Only the first three are shown here; "see all" gets the full list.
						if (items.size() > 3) {
							recentlyPlayedItems.addAll(items.subList(0, 3));
						} else {
							recentlyPlayedItems.addAll(items);
						}
						allRecentlyPlayedItems.addAll(items);
						recentlyPlayedAdapter.notifyDataSetChanged();

						// With no items, the empty message is shown and see-all is made INVISIBLE,
						// which keeps its layout space, rather than GONE.
						if (recentlyPlayedItems.size() == 0) {
							emptyRecentlyView.setVisibility(View.VISIBLE);
							seeAllRecentlyView.setVisibility(View.INVISIBLE);
						} else {
							emptyRecentlyView.setVisibility(View.GONE);
							seeAllRecentlyView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(Throwable t) {
						// A failed request still lowers the counter so the indicator can close.
						// The list stays empty and the empty and see-all views are left as they
						// were.
						finishLoading();
					}

					@Override
					public void onResultPaged(String result, int errCode,
							int page, List<RadioItem> items) {
					}
				});
		stationLoader.getRecommended(activity, RadioCategory.STATION,
				new RadioNetApi.RadioNetCallback() {
					@Override
					public void onResult(String result, int errCode,
							List<RadioItem> items) {
						finishLoading();
						// At most ten recommendations are shown here. For example, 14 returned
						// items give 10 rows here and all 14 on the see-all screen.
						if (items.size() > 10) {
							recommendItems.addAll(items.subList(0, 10));
						} else {
							recommendItems.addAll(items);
						}
						allRecommendedItems.addAll(items);
						recommendAdapter.notifyDataSetChanged();

						if (recommendItems.size() == 0) {
							emptyRecommendedView.setVisibility(View.VISIBLE);
							seeAllRecommendedView.setVisibility(View.INVISIBLE);
						} else {
							emptyRecommendedView.setVisibility(View.GONE);
							seeAllRecommendedView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(Throwable t) {
						finishLoading();
					}

					@Override
					public void onResultPaged(String result, int errCode,
							int page, List<RadioItem> items) {
					}
				});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private void openStation(int index, List<RadioItem> items) {
		FragStationDetail frag = new FragStationDetail();
		// Both detail screens get the tapped item from whichever list was clicked, so the index
		// must belong to that same list.
		frag.setRadioItem(items.get(index), "playlists");
		FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
	}

	private void openPodcast(int index, List<RadioItem> items) {
		FragPodcastDetail frag = new FragPodcastDetail();
		frag.setRadioItem(items.get(index), "playlists");
		FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
	}

	RadioItemAdapter listAdapter = null;

	@Override
	public void onResume() {
		super.onResume();

	}

	public void setTitle(String titles) {
		this.title = titles;
	}

	/**
	 * Handles two message kinds from the observed sources: a fragment-hide menu message and an
	 * album-info play-status update.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// handler is created with the fragment, so the refresh is posted to the thread
				// that created it rather than run on the notifying thread.
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
		if (data instanceof AlbumInfoMessage) {
			if (((AlbumInfoMessage) data).getType().equals(
					MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
				// Observers are called on whichever thread sends the notification, so both
				// adapters are refreshed through runOnUiThread so that the playing state shown in
				// the rows changes on the UI thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						recentlyPlayedAdapter.notifyDataSetChanged();
						recommendAdapter.notifyDataSetChanged();
					}
				});

			}
		}
	}

	/**
	 * Inside MusicContentPagersActivity, back shows its left page; in any other host activity, the
	 * whole activity is finished.
	 */
	@Override
	protected void goBack() {
		if (getActivity() instanceof MusicContentPagersActivity) {
			((MusicContentPagersActivity) getActivity()).showLeftPage(true);
		} else {
			getActivity().finish();
		}

	}
}
