/*
 * Shows the user's bookmarked radio stations as a list, filled by one RadioNetApi bookmark request
 * whose results are appended to the list given through setStations. The first onCreateView
 * inflates the layout and calls initView, bindSlots and initUtils in that order; bindSlots wires
 * the buttons and row taps and starts the request, and onResume gives favouriteStations to the
 * adapter. A row tap opens a station detail page, the adapter's own callback plays a station
 * through RadioPlaybackController, and play-status messages from AlbumInfoObservable make the rows
 * redraw on the UI thread.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioGridAdapter;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragFavouriteStation extends FragTabRadioNetBase implements
		Observer {
	/**
	 * Read only in initView, so a title passed to setStations appears only if it is set before the
	 * view is first created.
	 */
	private String title = "";

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private Handler handler = new Handler();
	private Resources resources = null;
	PullableListViewWithControl listView;

	PullToRefreshLayout refreshLayout;
	RadioItemAdapter adapter;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// Once cview is set, later calls return it as is, so the observer is added and the
		// bookmark request is sent only on the first call.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all,
					null);
			// Paired with deleteObserver in onDestroy; until then update() receives every
			// AlbumInfoObservable message.
			AlbumInfoObservable.getInstance().addObserver(this);
			// Set before initView because the RadioItemAdapter built there takes activity.
			activity = getActivity();
			/*
			 * 初始化slots
			 */
			initView();
			/*
			 * 向slot中插入内容，设置内容的逻辑关系处理，刷新slots
			 */

			bindSlots();

			/*
			 * 初始化基本数据
			 */
			initUtils();

		}
		return cview;
	}

	private TextView hintView = null;
	private TextView subtitleView = null;
	private TextView countView = null;
	private TextView loadingView = null;
	private TextView errorView = null;
	private TextView noteView = null;

	private ExpendListView expandListView = null;

	FragmentActivity activity;
	private RelativeLayout emptyLayout;
	private TextView emptyTextView;
	
	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();

		backButton = ((Button) cview.findViewById(R.id.vback));
		titleView = ((TextView) cview.findViewById(R.id.vtitle));
		moreButton = ((Button) cview.findViewById(R.id.vmore));
		moreButton.setVisibility(View.VISIBLE);

		initPageView(cview);

		titleView.setText(title.toUpperCase());
		listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
		adapter = new RadioItemAdapter(activity, 200);
		listView.setAdapter(adapter);
		refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		emptyTextView.setText(SkinHelper.lookupString("radionet_You_haven_t_added_any_stations_yet_"));
		// Pulling in either direction is disabled and no refresh listener is attached, so the list
		// is never reloaded after the first request.
		listView.setCanPullDown(false);
		listView.setCanPullUp(false);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back pops the back stack directly instead of calling goBack.
			if (v == backButton) {
				FragmentNavigator.popBackStack(FragFavouriteStation.this.getActivity());
			} else if (v == moreButton) {
				FragSearchMain searchMain = new FragSearchMain();
				FragmentNavigator.addFragment(FragFavouriteStation.this.getActivity(), R.id.vfrag,
						searchMain, true);
				FragmentNavigator.hideFragment(FragFavouriteStation.this.getActivity(), FragFavouriteStation.this);
			}
		}
	};

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// The position indexes favouriteStations, the list handed to the adapter in
				// onResume.
				openStationDetail(pos, favouriteStations);
			}
		});
		// The adapter's own callback plays the station, whereas a row tap opens its detail page.
		adapter.setListener(stationListener);
		// Started at the end of bindSlots, when adapter and emptyLayout already exist, since both
		// result callbacks use them.
		loadDataSource();
	}

	RadioItemAdapter.ItemClickListener stationListener = new RadioItemAdapter.ItemClickListener() {
		@Override
		public void onItemClick(int pos, List<RadioItem> items) {
			// Starts playback of items at pos; the ServiceCallback ignores both success and
			// failure, so this page shows nothing when playback cannot start.
			RadioPlaybackController.getInstance(activity).playItemAt(items, pos, new ServiceCallback() {
				@Override
				public void onSuccess(Map successResponseInfo) {

				}

				@Override
				public void onFailure(Throwable error) {

				}
			});
		}
	};

	private List<TiDalTracksBaseItem> tidalTracks1 = null;
	private List<TiDalTracksBaseItem> tidalTracks2 = null;
	private List<TiDalTracksBaseItem> tidalTracks3 = null;

	private List<RadioItem> recentStations = null;
	private List<RadioItem> favouriteStations = null;
	private List<RadioItem> popularStations = null;

	private RadioItemAdapter listAdapter = null;

	/**
	 * Puts up a loading overlay and requests the station bookmarks; success and error both remove
	 * the overlay and pick the empty message's visibility from the list size.
	 */
	private void loadDataSource() {
		WAApplication.instance.showLoading(activity, true,  SkinHelper.lookupString("radionet_Loading____"));
		RadioNetApi.getBookmarks(activity, RadioCategory.BookmarkStation, new RadioNetApi.RadioNetCallback() {
			@Override
			public void onResult(String browseKey, int count, List<RadioItem> result) {
				WAApplication.instance.showLoading(FragFavouriteStation.this.getActivity(), false, null);
				// Appended, not replaced: 1 station from setStations plus 4 fetched leaves 5 rows,
				// with the supplied one first.
				favouriteStations.addAll(result);
				adapter.notifyDataSetChanged();
				// The empty message shows only when neither setStations nor the request gave any
				// station.
				if(favouriteStations.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
			}

			// Paged delivery is ignored; rows come only from onResult.
			@Override
			public void onResultPaged(String browseKey, int page, int pageCount, List<RadioItem> result) {

			}

			@Override
			public void onError(Throwable throwable) {
				WAApplication.instance.showLoading(FragFavouriteStation.this.getActivity(), false, null);
				// An error adds nothing, so the empty message's visibility depends only on what
				// setStations supplied.
				if(favouriteStations.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removing the observer stops the singleton from holding and notifying this fragment after
		// it is destroyed.
		AlbumInfoObservable.getInstance().deleteObserver(this);
	}

	@Override
	public void initUtils() {
		super.initUtils();

		loadData();
	}

	// Nothing extra to load; the list arrives through loadDataSource().
	private void loadData() {
	}

	private void openStationDetail(int pos, List<RadioItem> items) {
		FragStationDetail detail = new FragStationDetail();
		// items.get(pos) throws IndexOutOfBoundsException for a position outside the list; the
		// chosen station is passed to the detail page along with "playlists".
		detail.setRadioItem(items.get(pos), "playlists");
		FragmentNavigator.addFragment(FragFavouriteStation.this.getActivity(), R.id.vfrag, detail, true);
		// This page is hidden, not removed, while the detail page is shown.
		FragmentNavigator.hideFragment(FragFavouriteStation.this.getActivity(), FragFavouriteStation.this);
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView, so the adapter receives the list after the request is sent;
		// onResult appends to the same list object and then calls notifyDataSetChanged.
		adapter.setItems(favouriteStations);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Supplies the list that onResult appends to and onResume passes to the adapter; rowName
	 * becomes the header text.
	 */
	public void setStations(List<RadioItem> favouriteStations, String rowName, String browseKey) {
		this.favouriteStations = favouriteStations;
		this.title = rowName;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuType menuType = ((MessageMenuObject) data).getType();
			if (menuType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}

				});
			}
		}

		// Observer callbacks run on the notifying thread, so the adapter refresh after a
		// play-status change is posted to the UI thread.
		if (data instanceof AlbumInfoMessage && ((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	RadioItemAdapter secondAdapter = null;
	RadioGridAdapter detailAdapter = null;
	
	@Override
	protected void goBack() {
		// In MusicContentPagersActivity going back shows the left page; in any other activity the
		// host is finished.
		if (getActivity() instanceof MusicContentPagersActivity) {
			((MusicContentPagersActivity) getActivity()).showLeftPage(true);
		}
		else {
			getActivity().finish();
		}
	}
}
