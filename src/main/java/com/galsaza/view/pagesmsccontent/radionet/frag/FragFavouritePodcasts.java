/*
 * Shows the user's bookmarked podcasts as a list, fetched once through RadioNetApi's bookmark call
 * and appended to the list supplied by setPodcastData. onCreateView inflates the layout only on
 * first use, then runs initView, bindSlots (which sends the request) and initUtils in that order,
 * and onResume hands that same list to the adapter. Tapping a row opens a podcast detail page and
 * hides this fragment, while the adapter's own click callback starts playback. Play-status
 * messages from AlbumInfoObservable redraw the rows on the UI thread.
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
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragFavouritePodcasts extends FragTabRadioNetBase implements Observer {
	/**
	 * Header text, read only once in initView, so setPodcastData changes the shown title only when
	 * it is called before the view is first created.
	 */
	private String title = "";

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private Handler handler = new Handler();
	private Resources resources = null;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// Once cview is set, later calls return it unchanged, skipping inflation, observer
		// registration, listener wiring and the bookmark request.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all,
					null);
			// Registered here and removed in onDestroy; from now on update() receives play-status
			// and menu messages.
			AlbumInfoObservable.getInstance().addObserver(this);
			// activity has to be set before initView, which passes it to the RadioItemAdapter
			// constructor.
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

	PullToRefreshLayout refreshLayout;
	PullableListViewWithControl listView;
	RadioItemAdapter adapter;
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
		emptyTextView.setText(SkinHelper.lookupString("radionet_You_haven_t_added_any_podcasts_yet_"));
		// Both pull directions are switched off and no refresh listener is set, so loadDataSource
		// is the only thing that fills the rows.
		listView.setCanPullDown(false);
		listView.setCanPullUp(false);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back pops the fragment back stack directly instead of going through goBack.
			if (v == backButton) {
				FragmentNavigator.popBackStack(FragFavouritePodcasts.this.getActivity());
			} else if (v == moreButton) {
				FragSearchMain searchMain = new FragSearchMain();
				FragmentNavigator.addFragment(FragFavouritePodcasts.this.getActivity(),
						R.id.vfrag, searchMain, true);
				FragmentNavigator.hideFragment(FragFavouritePodcasts.this.getActivity(), FragFavouritePodcasts.this);
			}
		}
	};

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Row taps index into podcasts, the same list that onResume gives to the adapter.
				openPodcastDetail(position, podcasts);
			}
		});
		// The adapter's own click callback starts playback, unlike a plain row tap, which opens
		// the detail page.
		adapter.setListener(podcastListener);
		// Runs last in bindSlots, after the adapter and emptyLayout exist, because both result
		// callbacks touch them.
		loadDataSource();
	}

	private List<RadioItem> podcasts = null;
	private RadioItemAdapter listAdapter = null;
	
	/**
	 * Shows a loading overlay, then requests the podcast bookmarks; either outcome hides the
	 * overlay and shows the empty message only when the list holds no items.
	 */
	private void loadDataSource() {
		WAApplication.instance.showLoading(activity, true,  SkinHelper.lookupString("radionet_Loading____"));
		RadioNetApi.getBookmarks(activity, RadioCategory.BookmarkPodcasts, new RadioNetApi.RadioNetCallback() {
			@Override
			public void onResult(String browseKey, int count, List<RadioItem> result) {
				WAApplication.instance.showLoading(FragFavouritePodcasts.this.getActivity(), false, null);
				// Results are appended, so items already supplied through setPodcastData stay in
				// front; for example, 2 supplied plus 3 fetched gives 5 rows.
				podcasts.addAll(result);
				adapter.notifyDataSetChanged();
				if(podcasts.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
			}

			// Paged results are ignored; only onResult adds items.
			@Override
			public void onResultPaged(String browseKey, int page, int pageCount, List<RadioItem> result) {

			}

			@Override
			public void onError(Throwable throwable) {
				WAApplication.instance.showLoading(FragFavouritePodcasts.this.getActivity(), false, null);
				// On failure nothing is added, so the empty message appears only if the list was
				// already empty; with 2 supplied items it stays hidden.
				if(podcasts.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	RadioItemAdapter.ItemClickListener podcastListener = new RadioItemAdapter.ItemClickListener() {
		@Override
		public void onItemClick(int pos, List<RadioItem> items) {
			// Plays the item at pos within the list the adapter passes in; both ServiceCallback
			// outcomes are ignored, so a failed start gives no feedback here.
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

	@Override
	public void initUtils() {
		super.initUtils();
		loadData();
	}

	// Nothing extra to load; the list arrives through loadDataSource().
	private void loadData() {
	}
	
	/**
	 * Opens the detail page for items.get(position), so a position outside the list throws
	 * IndexOutOfBoundsException; this fragment is hidden, not removed.
	 */
	private void openPodcastDetail(int position, List<RadioItem> items) {
		FragPodcastDetail detail = new FragPodcastDetail();
		detail.setRadioItem(items.get(position), "playlists");
		FragmentNavigator.addFragment(FragFavouritePodcasts.this.getActivity(), R.id.vfrag, detail, true);
		FragmentNavigator.hideFragment(FragFavouritePodcasts.this.getActivity(), FragFavouritePodcasts.this);
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so the adapter gets the list after the request is
		// sent; onResult appends to this same list object and then notifies the adapter.
		adapter.setItems(podcasts);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Deregistering stops the singleton observable from holding and notifying this fragment
		// after it is destroyed.
		AlbumInfoObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Supplies the list that onResult appends to and onResume hands to the adapter, plus the
	 * header title read in initView.
	 */
	public void setPodcastData(List<RadioItem> podcasts, String title) {
		this.podcasts = podcasts;
		this.title = title;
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

		// update runs on whichever thread notified the observable, so the redraw for a play-status
		// change is moved onto the UI thread.
		if (data instanceof AlbumInfoMessage && ((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	@Override
	protected void goBack() {
		// Inside MusicContentPagersActivity going back reveals the left page; any other host
		// activity is finished.
		if (getActivity() instanceof MusicContentPagersActivity) {
			((MusicContentPagersActivity) getActivity()).showLeftPage(true);
		}
		else {
			getActivity().finish();
		}
	}
}
