/*
 * Shows the my-radio tab, with a greeting, a login or logout link, and three rows that open the
 * for-you, favourite-stations and favourite-podcasts screens over R.id.vfrag while hiding this
 * fragment. onCreateView inflates once, looks up loginView before initView because initView sets
 * its label, and then calls bindSlots. bindSlots wires the listeners, registers on RadioMessageBus
 * and, when the stored state is loggedIn, shows the saved username and turns the link into logout.
 * Later login changes arrive as bus Messages handled in update, and logout goes through a confirm
 * dialog before RadioNetAccount.logout.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragFavouritePodcasts;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragFavouriteStation;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragForYou;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioMessageBus;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioNetAccount;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioLoginStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class FragMyRadio extends FragTabRadioNetBase implements Observer{
	/**
	 * Taken from getActivity on first inflation; the dialog, account storage and logout call all
	 * use this reference.
	 */
	FragmentActivity activity;
	
	private Button backButton = null;
	private Button searchButton = null;
	/**
	 * Bus notices are posted through this handler, so the adapter refresh runs on the looper of
	 * the thread that created the fragment.
	 */
	private Handler handler23 = new Handler();
	
	private Resources resources21 = null;
	private TextView hintView = null;
	private TextView subtitleView = null;
	private TextView noteView = null;
	private TextView countView = null;
	private TextView emptyView = null;
	private TextView errorView = null;
	private ExpendListView expandableList = null;
	private RadioItemAdapter listAdapter = null;
	private TextView loginView;
	private TextView userNameView;
	
	private RelativeLayout forYouRow;
	private RelativeLayout stationsRow;
	private RelativeLayout podcastsRow;
	
	private TextView forYouNameView;
	private TextView stationsNameView;
	private TextView podcastsNameView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating only when cview is null keeps a single view hierarchy, so listeners and the
		// bus registration are not added twice.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_my_radio, null);
			activity = getActivity();
			// Found here instead of in initView because initView already writes its text.
			loginView = (TextView)cview.findViewById(R.id.login);
			initView();
			bindSlots();
			
		}
		
		return cview;
	}

	@Override
	public void initView() {
		resources21 = WAApplication.instance.getResources();
		
		userNameView = (TextView)cview.findViewById(R.id.vName4);
		forYouNameView = (TextView)cview.findViewById(R.id.vName1);
		stationsNameView = (TextView)cview.findViewById(R.id.vName2);
		podcastsNameView = (TextView)cview.findViewById(R.id.vName3);
		
		forYouRow = (RelativeLayout)cview.findViewById(R.id.line1);
		stationsRow = (RelativeLayout)cview.findViewById(R.id.line2);
		podcastsRow = (RelativeLayout)cview.findViewById(R.id.line3);
		
		forYouNameView.setText(SkinHelper.lookupString("radionet_For_you"));
		stationsNameView.setText(SkinHelper.lookupString("radionet_Stations"));
		podcastsNameView.setText(SkinHelper.lookupString("radionet_Podcasts"));
		
		// Default greeting and login label; bindSlots or update replaces them with the username
		// and logout once a login is known.
		userNameView.setText(SkinHelper.lookupString("radionet_Hello_"));
		loginView.setText(SkinHelper.lookupString("radionet_Login"));
		
		initPageView(cview);
	}

	@Override
	public void bindSlots() {
		
		// The link starts with the login listener; bindSlots and update swap it with
		// logoutClickListener, so exactly one of the two handles clicks at a time.
		loginView.setOnClickListener(loginClickListener);
		
		forYouRow.setOnClickListener(rowClickListener);
		stationsRow.setOnClickListener(rowClickListener);
		podcastsRow.setOnClickListener(rowClickListener);
		
		RadioMessageBus.getInstance().addObserver(this);
		
		// Only the loggedIn state restores the user view here; a pendingLogin state leaves the
		// logged-out labels until a bus message arrives.
		String loginStatus = RadioNetAccount.loadState(activity);
		if (loginStatus.equals(RadioLoginStatus.loggedIn)) {
			HashMap<String, String> user = RadioNetAccount.loadCredentials(activity);
			String username = user.get("username");
			String password = user.get("password");
			this.userNameView.setText(username);
			this.loginView.setText(SkinHelper.lookupString("radionet_Logout"));
			this.loginView.setOnClickListener(logoutClickListener);
		}
		
		
	}


	@Override
	public void initUtils() {
		super.initUtils();
		noop();
		
	}
	
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	
	View.OnClickListener loginClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			FragRadiodeLogin login = new FragRadiodeLogin();
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, login, true);
		}
	};
	
	View.OnClickListener logoutClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showLogoutDialog();
		}
	};
	
	/**
	 * Confirm dismisses the dialog and then calls logout, and cancel only dismisses; this method
	 * never changes the labels, which switch back only when update receives what == 2.
	 */
	public void showLogoutDialog() {
		ConfirmDialog2 conDlg = new ConfirmDialog2(activity);
		conDlg.setTitleText(SkinHelper.lookupString("radionet_Logout"));
		conDlg.setMessageText(SkinHelper.lookupString("radionet_Would_you_like_to_log_out_"));
		conDlg.setButtonTexts(SkinHelper.lookupString("radionet_Cancel"),SkinHelper.lookupString("radionet_Log_Out"));
		conDlg.showCancelButton(true);
		conDlg.showConfirmButton(true);
		conDlg.setListener(new ConfirmDialog2.ConfirmDialogListener() {
			
			@Override
			public void onConfirm(Dialog dialog) {
				dialog.dismiss();
				RadioNetAccount.logout(activity);
				
			}
			
			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
			}
		});
		
		conDlg.show();
		
	}
	
	/**
	 * One listener serves every row; each branch builds a fresh destination fragment, adds it to
	 * R.id.vfrag with the back-stack flag, and hides this fragment.
	 */
	View.OnClickListener rowClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				goBack();
			}else if (v == searchButton) {
				FragSearchMain queueFragMore = new FragSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, queueFragMore, true);
				FragmentNavigator.hideFragment(getActivity(), FragMyRadio.this);
			} else if (v == forYouRow) {
				FragForYou forYou = new FragForYou();
				forYou.setTitle(SkinHelper.lookupString("radionet_For_you"));
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, forYou, true);
				FragmentNavigator.hideFragment(getActivity(), FragMyRadio.this);
			} else if(v == stationsRow) {
				// The stations screen is handed a new empty list, the localized label and an empty
				// third argument, so it opens with no preset stations.
				FragFavouriteStation favouriteStationsFrag = new FragFavouriteStation();
				String stationLabel = SkinHelper.lookupString("radionet_Stations");
				ArrayList<RadioItem> arrStation = new ArrayList<>();
				favouriteStationsFrag.setStations(arrStation, stationLabel, "");
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, favouriteStationsFrag, true);
				FragmentNavigator.hideFragment(getActivity(), FragMyRadio.this);
			} else if (v == podcastsRow) {
				FragFavouritePodcasts favouritePodcastsFrag = new FragFavouritePodcasts();
				String podcastsLabel = SkinHelper.lookupString("radionet_Podcasts");
				ArrayList<RadioItem> arrStation = new ArrayList<>();
				// The podcasts screen likewise starts from an empty list and only the localized
				// label.
				favouritePodcastsFrag.setPodcastData(arrStation, podcastsLabel);
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, favouritePodcastsFrag, true);
				FragmentNavigator.hideFragment(getActivity(), FragMyRadio.this);
			}
		}
	};
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		if (data instanceof MessageMenuObject) {
			MessageMenuObject messageMenuObject = (MessageMenuObject) data;
			if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler23 == null)
					return;
				
				handler23.post(new Runnable() {
					@Override
					public void run() {
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
		
		if (data instanceof Message) {
			Message message = (Message)data;
			// 1: logged in, 2: logged out
			if (message.what == 1) {
				// The name comes from the message's map under the key "login", while the stored
				// credentials read in bindSlots use "username".
				HashMap<String, String> user = (HashMap<String, String>)message.obj;
				String username = user.get("login");
				this.userNameView.setText(username);
				
				this.loginView.setText(SkinHelper.lookupString("radionet_Logout"));
				this.loginView.setOnClickListener(logoutClickListener);
				
			} else if (message.what == 2) {
				this.userNameView.setText(SkinHelper.lookupString("radionet_Hello_"));
				this.loginView.setText(SkinHelper.lookupString("radionet_Login"));
				this.loginView.setOnClickListener(loginClickListener);
				
				FragRadiodeLogin login = new FragRadiodeLogin();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, login, true);
			} 
		}
	}
	
	
	
	/**
	 * An empty body, so initUtils adds nothing beyond the base class call.
	 */
	private void noop() {};
	
	 @Override
	 protected void goBack()
	    {
	        // Inside the pager activity, back shows the left page; otherwise the hosting activity
	        // finishes.
	        if(this.getActivity() instanceof MusicContentPagersActivity){
	           ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
	        }else{
	        	getActivity().finish();
	        }
	    }
}
