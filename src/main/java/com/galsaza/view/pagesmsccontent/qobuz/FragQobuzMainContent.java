/*
 * Runs the main browsing page shown after login. A row of six radio tabs swaps a cached child
 * fragment into the inner container, and the static selectedTab records which tab is showing. A
 * slide-out menu holds a header with the account name and a logout action, plus five entries that
 * each open a full-page fragment. The genre badge is recomputed on every resume from the genres
 * stored in QobuzLocalStore. Logout calls QobuzApi.logout and, on success, puts a fresh login
 * fragment in place and clears the activity back stack.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.SlideMenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzMenuItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.galsaza.view.pagesmsccontent.qobuz.options.playlist.FragOptionsPlaylist;
import com.galsaza.view.pagesmsccontent.qobuz.options.purchases.FragQobuzPurchases;
import com.galsaza.view.pagesmsccontent.qobuz.options.search.FragQobuzSearchMain;
import com.galsaza.view.pagesmsccontent.qobuz.options.streaming.FragStreaming;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class FragQobuzMainContent extends FragQobuzBase {
	/**
	 * Static, so it outlives any single instance. Its values 1 to 6 match the positions
	 * highlightTab understands, and it is written only by onTabChecked; initUtils highlights tab 1
	 * without resetting it.
	 */
	public static int selectedTab = 1;
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
	private TextView genreCountView = null;
	private RadioGroup tabGroup = null;
	private RadioButton newReleaseRadio = null;
	private RadioButton playlistRadio = null;
	private RadioButton streamingChartsRadio = null;
	private RadioButton downloadChartsRadio = null;
	private RadioButton selectedByQobuzRadio = null;
	private RadioButton selectedByMediaRadio = null;
	private FrameLayout contentContainer = null;
	private LinearLayout slideMenuLayout = null;
	private PTRListView listView = null;
	private ImageView slideMenuButton = null;
	/**
	 * The order items are added in initView sets the positions used by the handler and
	 * openMenuItem, for example 0 is search and 4 is streaming.
	 */
	private List<QobuzMenuItem> menuItems = new ArrayList<QobuzMenuItem>();
	private SlideMenuAdapter menuAdapter = null;
	private TextView logoutView = null;
	private Resources resources = null;
	private Fragment newReleaseFragment = null;
	private Fragment playlistFragment = null;
	private Fragment streamingChartsFragment = null;
	private Fragment downloadChartsFragment = null;
	private Fragment selectedByQobuzFragment = null;
	private Fragment selectedByMediaFragment = null;
	/**
	 * Receives the tapped menu position as msg.what, then marks that item's title as selected in
	 * the adapter and redraws the list. The same handler also runs the runnables posted during
	 * logout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			int position = msg.what;
			String name = menuItems.get(position).title;
			menuAdapter.setSelectedName(name);
			menuAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 FragMenuContentCT.setFooterHidden(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		// Setup runs only on first inflation. This matters because initView appends the five menu
		// items each time it runs, so a second run would duplicate them; returning to this page
		// reuses the built view and its tab state.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_main_content, null);
			initView();
			bindSlots();
			initUtils();
		} 
		return cview;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume, so a change made on another screen, such as the genres
		// activity opened from the more button, shows up on return.
		applyPullMode();
	}
	
	/**
	 * Shows how many genres are checked, and only when that is fewer than all of them. With 10
	 * stored genres and checked ids "3,7", the split gives 2 entries, so "2" is shown. If all 10
	 * are checked, none are, or no genres are stored, the badge is cleared and hidden.
	 */
	private void applyPullMode() {
		List<QobuzBaseItem> checkedItems = QobuzLocalStore.getInstance().getGenres();
		if (checkedItems != null && checkedItems.size() > 0) {
			String checkedIds = QobuzLocalStore.getInstance().getCheckedGenreIds();
			if (StringUtils.isBlank(checkedIds)) {
				genreCountView.setText("");
				genreCountView.setVisibility(View.INVISIBLE);
			} else {
				String ids[] = checkedIds.split(",");
				// A non-blank string made only of commas, such as ",", splits to an empty array,
				// which ends up in the hidden case below.
				if (ids != null && ids.length > 0) {
					if (ids.length < checkedItems.size()) {
						genreCountView.setText(ids.length + "");
						genreCountView.setVisibility(View.VISIBLE);
					} else {
						genreCountView.setText("");
						genreCountView.setVisibility(View.INVISIBLE);
					} 
				} else {
					genreCountView.setText("");
					genreCountView.setVisibility(View.INVISIBLE); 
				} 
			}
		} else {
			genreCountView.setText("");
			genreCountView.setVisibility(View.INVISIBLE);
		}		
	}
	
	@Override
	public void initView() { 
		resources = WAApplication.instance.getResources();
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		backButton = (Button)cview.findViewById(R.id.vback);
		moreButton = (Button)cview.findViewById(R.id.vmore);
		genreCountView = (TextView)cview.findViewById(R.id.vgenre_count);
		tabGroup = (RadioGroup)cview.findViewById(R.id.vradio_group);
		newReleaseRadio = (RadioButton)cview.findViewById(R.id.radio_one);
		playlistRadio = (RadioButton)cview.findViewById(R.id.radio_two);
		streamingChartsRadio = (RadioButton)cview.findViewById(R.id.radio_three);
		downloadChartsRadio = (RadioButton)cview.findViewById(R.id.radio_four);
		selectedByQobuzRadio = (RadioButton)cview.findViewById(R.id.radio_five);
		selectedByMediaRadio = (RadioButton)cview.findViewById(R.id.radio_six);
		contentContainer = (FrameLayout)cview.findViewById(R.id.container);
		slideMenuLayout = (LinearLayout)cview.findViewById(R.id.layout_slide_menu);
		slideMenuButton = (ImageView)cview.findViewById(R.id.viv_slidemenu);
		listView = (PTRListView)cview.findViewById(R.id.vcombox_list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setJustScrolling(true);
		
		newReleaseRadio.setText(SkinHelper.lookupString("qobuz_New_Releases"));
		playlistRadio.setText(SkinHelper.lookupString("qobuz_Qobuz_Playlist"));
		streamingChartsRadio.setText(SkinHelper.lookupString("qobuz_Streaming_charts"));
		downloadChartsRadio.setText(SkinHelper.lookupString("qobuz_Download_charts"));
		selectedByQobuzRadio.setText(SkinHelper.lookupString("qobuz_Selected_by_Qobuz"));
		selectedByMediaRadio.setText(SkinHelper.lookupString("qobuz_Selected_by_the_Media"));
		
		titleView.setText(SkinHelper.lookupString("qobuz_Qobuz").toUpperCase());
		initPageView(cview);
		
		// Unlike the login page, the more button is visible here; its click opens the genre
		// activity.
		moreButton.setVisibility(View.VISIBLE);
		Drawable moreBackground = WAApplication.instance.getResources().getDrawable(R.drawable.selector_icon_qobuz_more); 
		moreButton.setBackground(moreBackground);
		
		// init slide menu
		QobuzMenuItem searchItem = new QobuzMenuItem();
		searchItem.title = SkinHelper.lookupString("qobuz_Search");
		searchItem.defaultIcon = R.drawable.sourcemanage_qobuz_002_default;
		searchItem.selectedIcon = R.drawable.sourcemanage_qobuz_002_selected;
		menuItems.add(searchItem);
		
		QobuzMenuItem playlistsItem = new QobuzMenuItem();
		playlistsItem.title = SkinHelper.lookupString("qobuz_Playlists");
		playlistsItem.defaultIcon = R.drawable.sourcemanage_qobuz_004_default;
		playlistsItem.selectedIcon = R.drawable.sourcemanage_qobuz_004_selected;
		menuItems.add(playlistsItem);
		
		QobuzMenuItem favoritesItem = new QobuzMenuItem();
		favoritesItem.title = SkinHelper.lookupString("qobuz_Favorites");
		favoritesItem.defaultIcon = R.drawable.sourcemanage_qobuz_005_default;
		favoritesItem.selectedIcon = R.drawable.sourcemanage_qobuz_005_selected;
		menuItems.add(favoritesItem);
		
		QobuzMenuItem purchasesItem = new QobuzMenuItem();
		purchasesItem.title = SkinHelper.lookupString("qobuz_Purchases");
		purchasesItem.defaultIcon = R.drawable.sourcemanage_qobuz_006_default;
		purchasesItem.selectedIcon = R.drawable.sourcemanage_qobuz_006_selected;
		menuItems.add(purchasesItem);
		
		QobuzMenuItem streamingItem = new QobuzMenuItem();
		streamingItem.title = SkinHelper.lookupString("qobuz_Streaming");
		streamingItem.defaultIcon = R.drawable.sourcemanage_qobuz_028_default;
		streamingItem.selectedIcon = R.drawable.sourcemanage_qobuz_028_selected;
		menuItems.add(streamingItem);
 
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_qobuz_slidemenu_header, null);
		logoutView = (TextView)headerView.findViewById(R.id.vlogout); 
		TextView emailView = (TextView) headerView.findViewById(R.id.vlable_email);
		// The header's email label is filled only when there is a selected device with a UUID. The
		// name comes from the user info stored under that UUID at login.
		if (WAApplication.instance.selectedDevice != null) {
			DeviceInfoExt devInfoExt = WAApplication.instance.selectedDevice.devInfoExt;
			if (devInfoExt != null && devInfoExt.getDeviceUUID() != null) {
				QobuzGetUserInfoItem userInfo = QobuzLocalStore.getInstance().loadUserInfo(devInfoExt.getDeviceUUID());
				emailView.setText(userInfo.username);
			}
		}
		logoutView.setText(SkinHelper.lookupString("qobuz_logout"));
		// The header is added to the inner list before the adapter is set, ahead of the menu rows.
		listView.getRefreshableView().addHeaderView(headerView);
		menuAdapter = new SlideMenuAdapter(mContext);
		menuAdapter.setItems(menuItems);
		listView.setAdapter(menuAdapter); 
		logoutView.setOnClickListener(clickListener);
		menuAdapter.setOnItemClickListener(new SlideMenuAdapter.MenuItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// The selection highlight is updated through a handler message and so applies
				// after this call returns, while the page for that entry is opened right away.
				handler.sendEmptyMessage(position);
				openMenuItem(position);
			}
		});
		if (newReleaseFragment == null) {
			newReleaseFragment = new FragQobuzNewRelease();
		}
		// New releases is shown first, matching the highlightTab(1) call in initUtils.
		FragmentNavigator.replaceFragment(getActivity(), R.id.container, newReleaseFragment, false);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		slideMenuLayout.setOnClickListener(clickListener);
		slideMenuButton.setOnClickListener(clickListener);
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			 
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTabChecked(checkedId);
			}
		});
	}

	/**
	 * One tinted drawable is shared by all six tabs; highlightTab gives it to at most one tab at a
	 * time. It is created lazily here or in highlightTab, whichever runs first.
	 */
	Drawable tabBackground = null;
	@Override
	public void initUtils() {
		genreCountView.setTextColor(ThemeColors.accentColor);
	
		if (tabBackground == null) {
			tabBackground = SkinHelper.tintDrawableWithColor(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color), ThemeColors.accentColor);
		}
		
		// Each tab's text uses the theme text color normally and the highlight color while
		// checked.
		newReleaseRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightColor));
		playlistRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightColor));
		streamingChartsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightColor));
		downloadChartsRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightColor));
		selectedByQobuzRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightColor));
		selectedByMediaRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightColor));
		highlightTab(1);
	} 
	
	/**
	 * Clears every tab background, then gives the shared drawable to the tab at position 1 to 6.
	 * Any other value leaves all six tabs without a background.
	 */
	private void highlightTab(int position) {
		if (tabBackground == null) {
			tabBackground = SkinHelper.tintDrawableWithColor(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color), ThemeColors.accentColor);
		}
		newReleaseRadio.setBackground(null);
		playlistRadio.setBackground(null);
		streamingChartsRadio.setBackground(null);
		downloadChartsRadio.setBackground(null);
		selectedByQobuzRadio.setBackground(null); 
		selectedByMediaRadio.setBackground(null);
		
		if (tabBackground != null) {
			if (1 == position) {
				newReleaseRadio.setBackground(tabBackground);
			} else if (2 == position) {
				playlistRadio.setBackground(tabBackground);
			} else if (3 == position) {
				streamingChartsRadio.setBackground(tabBackground);
			} else if (4 == position) {
				downloadChartsRadio.setBackground(tabBackground);
			} else if (5 == position) {
				selectedByQobuzRadio.setBackground(tabBackground);
			} else if (6 == position) {
				selectedByMediaRadio.setBackground(tabBackground);
			}
		}
	} 
	
	/**
	 * Routes by comparing the item's title with freshly looked-up strings rather than by position,
	 * so a title matching none of the five does nothing. Each match opens a new fragment in the
	 * outer vfrag container, unlike the tab pages that go into the inner container.
	 */
	private void openMenuItem(int position) {
		QobuzMenuItem item = menuItems.get(position);
		if (item.title.equals(SkinHelper.lookupString("qobuz_Search"))) {
			FragQobuzSearchMain frag = new FragQobuzSearchMain();
			replaceFragment(getActivity(), R.id.vfrag, frag, true);
		} else if (item.title.equals(SkinHelper.lookupString("qobuz_Playlists"))) {
			FragOptionsPlaylist frag = new FragOptionsPlaylist();
			replaceFragment(getActivity(), R.id.vfrag, frag, true);
		} else if (item.title.equals(SkinHelper.lookupString("qobuz_Favorites"))) { 
			FragQobuzFavorites frag = new FragQobuzFavorites();
			replaceFragment(getActivity(), R.id.vfrag, frag, true);
		} else if (item.title.equals(SkinHelper.lookupString("qobuz_Purchases"))) {
			FragQobuzPurchases frag = new FragQobuzPurchases();
			replaceFragment(getActivity(), R.id.vfrag, frag, true);
		} else if (item.title.equals(SkinHelper.lookupString("qobuz_Streaming"))) {
			FragStreaming frag = new FragStreaming();
			replaceFragment(getActivity(), R.id.vfrag, frag, true);
		} 
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) { 
			if (v == backButton) {
				goBack();
			} else if(v == moreButton) {
				Intent intent = new Intent(getActivity(), QobuzGenresActivity.class);
				// The extra tells the genre activity which genre type to show; its value 3 is read
				// there, not here.
				intent.putExtra("QobuzGenresActivity genre type", 3);
				((MusicContentPagersActivity)getActivity()).startActivity(intent);
			} else if (v == slideMenuLayout) {
				// A tap on the menu layout itself closes the menu, so tapping the area outside its
				// list dismisses it.
				slideMenuLayout.setVisibility(View.GONE);
			} else if (v == slideMenuButton) {
				// The menu button toggles the slide menu between visible and gone.
				if (slideMenuLayout.getVisibility() == View.VISIBLE) {
					slideMenuLayout.setVisibility(View.GONE);
				} else {
					slideMenuLayout.setVisibility(View.VISIBLE);
				}
			} else if (v == logoutView) {
				showLogoutDialog();
			}
		}
	};
	
	/**
	 * Closes the slide menu, then maps the checked radio id to a tab number and shows that tab's
	 * fragment. Each tab fragment is created at most once per instance and reused on later
	 * switches. An id matching no tab leaves selectedTab unchanged, and the earlier tab is
	 * highlighted again.
	 */
	private void onTabChecked(int checkedId) {
		slideMenuLayout.setVisibility(View.GONE);
		if (newReleaseRadio.getId() == checkedId) {
			selectedTab = 1;
			if (newReleaseFragment == null) {
				newReleaseFragment = new FragQobuzNewRelease();
			}
			FragmentNavigator.replaceFragment(getActivity(), R.id.container, newReleaseFragment, false);
		} else if (playlistRadio.getId() == checkedId) {
			selectedTab = 2;
			if (playlistFragment == null) {
				playlistFragment = new FragQobuzPlaylist();
			}
			FragmentNavigator.replaceFragment(getActivity(), R.id.container, playlistFragment, false);
		} else if (streamingChartsRadio.getId() == checkedId) {
			selectedTab = 3; 
			if (streamingChartsFragment == null) {
				streamingChartsFragment = new FragStreamingCharts();
			}
			FragmentNavigator.replaceFragment(getActivity(), R.id.container, streamingChartsFragment, false);
		} else if (downloadChartsRadio.getId() == checkedId) {
			selectedTab = 4; 
			if (downloadChartsFragment == null) {
				downloadChartsFragment = new FragDownloadCharts();
			}
			FragmentNavigator.replaceFragment(getActivity(), R.id.container, downloadChartsFragment, false);
		} else if (selectedByQobuzRadio.getId() == checkedId) {
			selectedTab = 5; 
			if (selectedByQobuzFragment == null) {
				selectedByQobuzFragment = new FragSelectedByQobuz();
			}
			FragmentNavigator.replaceFragment(getActivity(), R.id.container, selectedByQobuzFragment, false);
		} else if (selectedByMediaRadio.getId() == checkedId) {
			selectedTab = 6; 
			if (selectedByMediaFragment == null) {
				selectedByMediaFragment = new FragSelectedByTheMedia();
			}
			FragmentNavigator.replaceFragment(getActivity(), R.id.container, selectedByMediaFragment, false);
		} 
		highlightTab(selectedTab);
	} 
	
	/**
	 * Cancel only closes the dialog. The logout option sets the inherited skipLogoutPrompt flag,
	 * starts the logout, then closes the dialog.
	 */
	private void showLogoutDialog() {
		QobuzDialogs.showConfirm(getActivity(), SkinHelper.lookupString("qobuz_Logout"), SkinHelper.lookupString("qobuz_Would_you_like_to_log_out_"), SkinHelper.lookupString("qobuz_Cancel"), SkinHelper.lookupString("qobuz_Logout"), new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void clickOption() {
				skipLogoutPrompt = true;
				performLogout();
				QobuzDialogs.dismiss();
			}
			
			@Override
			public void clickCancel() {
				QobuzDialogs.dismiss();
			}
		});
	}
	
	private void performLogout() {
		String message = SkinHelper.lookupString("qobuz_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, message);
		if(handler == null) {
			return;
		}
		// Hides the loading indicator after 20 * 1000 = 20000 ms, so it is dismissed even if
		// neither logout callback runs. It is not cancelled when a callback finishes first.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20*1000);
		// On success, the page swap is posted: a new login fragment replaces this page in vfrag
		// and the activity's back stack is cleared, so back does not return to the logged-in
		// pages. On error only the indicator is hidden and the user stays here.
		QobuzApi.logout("Qobuz", new QobuzApi.UserInfoCallback() {
			
			@Override
			public void onSuccess(QobuzGetUserInfoItem item) {  
				WAApplication.instance.showLoading(getActivity(), false, null);
				if (handler != null) { 
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							FragQobuzLogin loginFrag = new FragQobuzLogin();
							FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, loginFrag, false);
							((MusicContentPagersActivity)getActivity()).clearBackStack(); 
						}
					});
				}
			}
			
			@Override
			public void onError(Throwable error) { 
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}
}
