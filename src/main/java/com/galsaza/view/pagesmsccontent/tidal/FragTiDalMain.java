/*
 * Builds the Tidal home page, a pull-to-refresh list of fixed category rows plus an account row,
 * where tapping a category adds that page into the vfrag container and hides this one.
 * onCreateView reuses the inflated view, then initView fills the list, bindSlots wires clicks and
 * refresh, and initUtils paints the theme background; bindSlots needs the buttons and adapter that
 * initView has just set. The account row's logout calls TidalAccountService.login, and on success
 * loginCallback swaps in FragTiDalLogin and clears the activity's back stack. setupRefreshModes
 * fills FragTabMyMusicMain's shared favorite lists through the static callbacks, and onDestroyView
 * empties them.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalAccountService;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.adapter.tidal.TidalMainAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.discovery.FragTidalDiscovery;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresMain;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicMain;
import com.galsaza.view.pagesmsccontent.tidal.playlists.FragTabPlayLists;
import com.galsaza.view.pagesmsccontent.tidal.rising.FragTidalRising;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import com.galsaza.view.pagesmsccontent.tidal.whatnew.FragTidalWhatsNew;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTiDalMain extends FragTidalBase implements Observer {

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private Handler handler = new Handler();
	private TidalMainAdapter adapter = null;
	/**
	 * Rows backing the adapter, in display order; the click listener maps a list position to an
	 * index here after removing the header rows.
	 */
	private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
	private Resources resources = null;
	/**
	 * Read only by initItems, so it must be set through setUserInfo before onCreateView for the
	 * account row to get a name and picture.
	 */
	private TiDalGetUserInfoItem userInfo = null;

	public void setUserInfo(TiDalGetUserInfoItem item) {
		this.userInfo = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls; it is detached from its old parent first because
		// an Android view can have only one parent, and adding it again while attached throws
		// IllegalStateException.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_home, null);
		} else {
			if (cview.getParent() != null) {
				ViewGroup vg = (ViewGroup) cview.getParent();
				vg.removeView(cview);
			}
		}
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragMenuContentCT.setFooterHidden(false);
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();

		backButton = (Button) cview.findViewById(R.id.vback);

		titleView = (TextView) cview.findViewById(R.id.vtitle);

		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

		initPageView(cview);

		titleView.setText("Tidal".toUpperCase());
		initPTRBox(cview);
		setEmptyText(cview, SkinHelper.lookupString("tidal_NO_Result"));
		// The rows are built locally below, so the empty view starts hidden.
		showEmptyView(false);

		adapter = new TidalMainAdapter(this.getActivity());
		// initItems appends to the same list, so it is emptied first for each onCreateView call.
		items.clear();
		initItems();
		adapter.setItems(items);
		vptrList.setAdapter(adapter);
	}

	/**
	 * Adds seven rows in a fixed order; openItem picks the page by comparing each row's name with
	 * these same lookup strings, so a name changed here must change there too.
	 */
	private void initItems() {

		TiDalMainBaseItem whatsNewItem = new TiDalMainBaseItem();
		whatsNewItem.name = SkinHelper.lookupString("tidal_What_s_New");
		whatsNewItem.img_id = R.drawable.sourcemanage_tidalhome_002;
		items.add(whatsNewItem);

		TiDalMainBaseItem risingItem = new TiDalMainBaseItem();
		risingItem.name = SkinHelper.lookupString("tidal_TIDAL_Rising");
		risingItem.img_id = R.drawable.sourcemanage_tidalhome_003;
		items.add(risingItem);

		TiDalMainBaseItem discoveryItem = new TiDalMainBaseItem();
		discoveryItem.name = SkinHelper.lookupString("tidal_TIDAL_Discovery");
		discoveryItem.img_id = R.drawable.sourcemanage_tidalhome_004;
		items.add(discoveryItem);

		TiDalMainBaseItem playlistsItem = new TiDalMainBaseItem();
		playlistsItem.name = SkinHelper.lookupString("tidal_Playlists");
		playlistsItem.img_id = R.drawable.sourcemanage_tidalhome_005;
		items.add(playlistsItem);

		TiDalMainBaseItem genresItem = new TiDalMainBaseItem();
		genresItem.name = SkinHelper.lookupString("tidal_Genres");
		genresItem.img_id = R.drawable.sourcemanage_tidalhome_006;
		items.add(genresItem);

		TiDalMainBaseItem myMusicItem = new TiDalMainBaseItem();
		myMusicItem.name = SkinHelper.lookupString("tidal_My_Music");
		myMusicItem.img_id = R.drawable.sourcemanage_tidalhome_007;
		items.add(myMusicItem);

		// Without user info this row stays with no name, and openItem then ignores it.
		TiDalMainBaseItem userItem = new TiDalMainBaseItem();
		if (userInfo != null) {
			userItem.name = userInfo.username;
			userItem.imgUrl = userInfo.picture;
			userItem.bLogitem = true;
		}
		items.add(userItem);
	}

	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		// The position argument is not used; posting to the handler runs logOut later from its
		// queue instead of inside the adapter's callback.
		adapter.setOnLogoutListener(new TidalMainAdapter.OnLogoutListener() {
			@Override
			public void onLogout(int position) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						logOut();
					}
				});
			}
		});
		// Both handlers finish at once because the rows are static, so a pull or load-more gesture
		// ends without fetching anything.
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreCompleted();
			}
		});
		vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Turns the list position into an index into items; for example, with one header,
				// position 3 gives 2, the Discovery row, while tapping the header gives -1 and is
				// ignored.
				int nPos = position - vptrList.getHeaderViewsCount();
				if (nPos >= items.size() || nPos < 0)
					;
				else {
					final TiDalMainBaseItem item = items.get(nPos);
					openItem(item);
				}
			}
		});
	}

	/**
	 * Shows a loading indicator, then starts the account call; loginCallback hides the indicator
	 * on success or failure, and the delayed hide covers the case where neither arrives.
	 */
	private void logOut() {
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Logging_out___"));
		// hide the loading indicator after 20 seconds in case no answer arrives
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20000);
		// The outcome comes back through loginCallback, which is what moves the page to the login
		// screen.
		TidalAccountService.getInstance().login(selectedUUID, "Tidal", loginCallback);
	}

	/**
	 * Chooses a page by the row's display name; the account row, or any row whose name matches no
	 * category, falls through to the early return.
	 */
	private void openItem(final TiDalMainBaseItem item) {
		if (item.name == null)
			return;
		if (item.name.equals((SkinHelper.lookupString("tidal_What_s_New")))) {
			FragTidalWhatsNew ftwn = new FragTidalWhatsNew();
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, ftwn, true);
		} else if (item.name.equals((SkinHelper.lookupString("tidal_TIDAL_Rising")))) {
			FragTidalRising rising = new FragTidalRising();
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, rising, true);
		} else if (item.name.equals((SkinHelper.lookupString("tidal_TIDAL_Discovery")))) {
			FragTidalDiscovery discovery = new FragTidalDiscovery();
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, discovery, true);
		} else if (item.name.equals((SkinHelper.lookupString("tidal_Playlists")))) {
			FragTabPlayLists lists = new FragTabPlayLists();
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, lists, true);
		} else if (item.name.equals((SkinHelper.lookupString("tidal_Genres")))) {
			FragTabGenresMain main = new FragTabGenresMain();
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, main, true);
		} else if (item.name.equals((SkinHelper.lookupString("tidal_My_Music")))) {
			FragTabMyMusicMain main = new FragTabMyMusicMain();
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, main, true);
		} else {
			return;
		}
		// Runs only after a category page was added, so a row matching no category (such as the
		// account row) leaves this page shown.
		FragmentNavigator.hideFragment(getActivity(), this);
	}

	/**
	 * Paints five parts of the layout with the theme background; each lookup is checked for null
	 * so a layout without one of these ids is simply skipped.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void initUtils() {
		View headView = cview.findViewById(R.id.head_view);
		if (headView != null) {
			headView.setBackgroundColor(ThemeColors.backgroundColor);
		}
		View loadMoreView = cview.findViewById(R.id.loadmore_view);
		if (loadMoreView != null) {
			loadMoreView.setBackgroundColor(ThemeColors.backgroundColor);
		}
		View contentView = cview.findViewById(R.id.content_view);
		if (contentView != null) {
			contentView.setBackgroundColor(ThemeColors.backgroundColor);
		}
		View refreshView = cview.findViewById(R.id.refresh_view);
		if (refreshView != null) {
			refreshView.setBackgroundColor(ThemeColors.backgroundColor);
		}
		View listBox = cview.findViewById(R.id.vprt_list_box);
		if (listBox != null) {
			listBox.setBackgroundColor(ThemeColors.backgroundColor);
		}

	}

	@Override
	public void onDestroyView() {
		// Drops the static favorite lists held by FragTabMyMusicMain when this view goes away;
		// setupRefreshModes must run again to refill them.
		FragTabMyMusicMain.sharedTracks = null;
		FragTabMyMusicMain.sharedAlbums = null;
		super.onDestroyView();
	}

	/**
	 * Shared by every instance because it is static; a successful playlists request stores its
	 * results as FragTabMyMusicMain.sharedTracks, and a failure leaves the old value in place.
	 */
	public static TidalRequests.ItemsCallback playlistsCallback = new TidalRequests.ItemsCallback() {

		@Override
		public void onSuccess(String requestId, int status, List<TiDalTracksBaseItem> results) {
			FragTabMyMusicMain.sharedTracks = results;
		}

		@Override
		public void onFailure(Throwable error) {

		}
	};

	/**
	 * Stores a successful albums request in FragTabMyMusicMain.sharedAlbums; as above, a failure
	 * changes nothing.
	 */
	public static TidalRequests.ItemsCallback albumsCallback = new TidalRequests.ItemsCallback() {
		@Override
		public void onSuccess(String requestId, int status, List<TiDalTracksBaseItem> results) {
			FragTabMyMusicMain.sharedAlbums = results;
		}

		@Override
		public void onFailure(Throwable error) {

		}
	};

	@Override
	public void update(Observable observable, final Object data) {
		// Adds nothing to the base class handling of observed changes.
		super.update(observable, data);
	}

	/**
	 * Starts both favorite requests with the session store's current user id and session id; that
	 * user info is used without a null check, so a session must exist before this is called. Both
	 * requests pass 0 and 40 but different size strings.
	 */
	public static void setupRefreshModes() {
		TiDalGetUserInfoItem info = TidalSessionStore.getInstance().getCurrentUserInfo();
		TidalRequests.fetchFavorites(info.userId, "playlists", info.sessionId, "320x214", 0, 40, playlistsCallback);
		TidalRequests.fetchFavoriteItems(info.userId, "albums", info.sessionId, "160x160", 0, 40, albumsCallback);

	}

	/**
	 * Matches the clicked view by identity; the more button opens the search page in vfrag and
	 * hides this page, just as a category row does.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				goBack();
			} else if (v == moreButton) {
				FragTiDalSearchMain search = new FragTiDalSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, search, true);
				FragmentNavigator.hideFragment(getActivity(), FragTiDalMain.this);
			}
		}
	};
	/**
	 * Handles the reply to logOut; both paths first hide the loading indicator and then post their
	 * work to the handler.
	 */
	TidalAccountService.LoginCallback loginCallback = new TidalAccountService.LoginCallback() {

		@Override
		public void onSuccess(final TiDalLoginBaseItem aItem) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			if (handler != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Set before the activity check, so the flag changes even when the
						// fragment has already left its activity.
						loginDialogSuppressed = true;
						if (getActivity() == null) {
							return;
						}
						FragTiDalLogin login = new FragTiDalLogin();
						FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, login, false);
						// The cast follows bAlarmMode, so the hosting activity must be
						// AlarmMusicSelectActivity in alarm mode and MusicContentPagersActivity
						// otherwise, or a ClassCastException is thrown.
						if (bAlarmMode) {
							((AlarmMusicSelectActivity) getActivity()).clearBackStack();
						} else {
							((MusicContentPagersActivity) getActivity()).clearBackStack();
						}
						FragmentNavigator.hideFragment(getActivity(), FragTiDalMain.this);
					}
				});

		}

		@Override
		public void onFailure(Throwable error) {
			// On failure the page stays as it is; the flag is reset and a toast reports that
			// logging out failed.
			WAApplication.instance.showLoading(getActivity(), false, null);
			if (handler != null)
				handler.post(new Runnable() {
					public void run() {
						loginDialogSuppressed = false;
						WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Log_out_failed"));
					}
				});

		}
	};

}
