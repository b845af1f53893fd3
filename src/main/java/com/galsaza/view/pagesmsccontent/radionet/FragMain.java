/*
 * Hosts the two-tab radio screen, where a RadioGroup switches the R.id.content container between a
 * discover fragment and a my-radio fragment through FragmentNavigator. onCreateView inflates the
 * layout once and then runs initView, bindSlots and initUtils in that order, because the later two
 * use the views that initView looks up. bindSlots also sets the static RadioNetApi host and
 * locale, requests an account, and on success replays the stored login when the saved state is
 * pending or logged in. The fragment listens on RadioMessageBus for login messages, and currentTab
 * decides which tab button gets the tinted background.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioMessageBus;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioNetAccount;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioLoginStatus;
import config.ThemeColors;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragMain extends FragTabRadioNetBase implements Observer{
	/**
	 * Captured once on first inflation and used by the tab listener, the account callbacks and
	 * RadioNetAccount storage.
	 */
	FragmentActivity activity;
	/**
	 * Both child fragments are kept and reused across tab switches, so each switch shows the same
	 * instance again instead of a new one.
	 */
	FragRadionetMain radioNetFrag;
	FragMyRadio myRadioFrag;
	
	private RadioGroup tabGroup = null;
	private RadioButton discoverButton = null;
	private RadioButton myRadioButton = null;
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	
	/**
	 * Created on the thread that constructs the fragment; update posts adapter refreshes through
	 * it so they run on that looper, not on whichever thread notifies the bus.
	 */
	private Handler handler22 = new Handler();
	/**
	 * 1 selects the discover tab and 2 selects my radio; any other value leaves both tab
	 * backgrounds cleared in updateTabBackground.
	 */
	private int currentTab = 1;
	
	private RadioItemAdapter listAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is cached in cview, so a second onCreateView returns the same hierarchy and
		// skips re-binding listeners and re-registering on the bus.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_main, null);
			activity = getActivity();
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView() {

		backButton = (Button)cview.findViewById(R.id.vback);
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		moreButton = (Button)cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		titleView.setText("radio.net");
		tabGroup = (RadioGroup)cview.findViewById(R.id.rg_tab);
		discoverButton = (RadioButton)cview.findViewById(R.id.radio_one);
		myRadioButton = (RadioButton)cview.findViewById(R.id.radio_two);
		
		discoverButton.setText(SkinHelper.lookupString("radionet_Discover"));
		myRadioButton.setText(SkinHelper.lookupString("radionet_My_Radio"));
	}
	
	@Override
	public void bindSlots() {
		RadioMessageBus.getInstance().addObserver(this);
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		
		
		// Each selection change records currentTab, creates the target fragment if needed, and
		// replaces the content only when both the activity and its R.id.content container exist;
		// the background is repainted either way.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == discoverButton.getId()) {
					currentTab = 1;
					if (radioNetFrag == null) {
						radioNetFrag = new FragRadionetMain();
					}						
					if (activity != null && activity.findViewById(R.id.content) != null) {
						FragmentNavigator.replaceFragment(activity, R.id.content, radioNetFrag, false);							
					}
				} else if (checkedId == myRadioButton.getId()){
					currentTab = 2;
					
					if (myRadioFrag == null) {
						myRadioFrag = new FragMyRadio();
					}
					if (activity != null && activity.findViewById(R.id.content) != null) {
						FragmentNavigator.replaceFragment(activity, R.id.content, myRadioFrag, false);							
					}
				}
				updateTabBackground();
			}
		});
		
		
		// These static fields are assigned before getAccount is called, so any request it builds
		// sees this host and the locale formatted into localeTemplate.
		RadioNetApi.host = SkinHelper.lookupString("api.radio.net");
		String locale = SkinHelper.lookupString("en_US");
		RadioNetApi.localeQuery = String.format(RadioNetApi.localeTemplate, locale);
		
		RadioNetApi.getAccount(activity, new RadioNetApi.RadioNetCallback() {
			
			@Override
			public void onResult(String id, int code, List<RadioItem> list) {
				AppLog.appLogger.log("MUZO-UI", "getAnonymousAccount success");
				String state = RadioNetAccount.loadState(activity);
				// Restore the saved user login once the anonymous account is available
				if (state.equals(RadioLoginStatus.pendingLogin) || state.equals(RadioLoginStatus.loggedIn)) {
					// Credentials come from RadioNetAccount storage and are passed straight to
					// login; the result arrives later as a bus message handled in update.
					HashMap<String, String> credentials = RadioNetAccount.loadCredentials(activity);
					String username = credentials.get("username");
					String password = credentials.get("password");
					RadioNetAccount.login(activity, username, password);
				}
			}
			
			@Override
			public void onResultPaged(String id, int code, int page, List<RadioItem> list) {
				AppLog.appLogger.log("MUZO-UI", "getAnonymousAccount success");
			}
			
			@Override
			public void onError(Throwable error) {
				AppLog.appLogger.log("MUZO-UI", "getAnonymousAccount failed");
			}
		});
		
		if (radioNetFrag == null) {
			radioNetFrag = new FragRadionetMain();
			// The parent link is set only on an instance created here; one created lazily in the
			// tab listener would not get it.
			radioNetFrag.setParentFragment(this);
		}
		
		if (myRadioFrag == null) {
			myRadioFrag = new FragMyRadio();
		}
		
		// RadioGroup.check notifies the listener only when the checked id actually changes, so the
		// explicit replace below makes sure the discover content is shown even if discover was
		// already checked.
		tabGroup.check(discoverButton.getId());	
		
		FragmentNavigator.replaceFragment(activity, R.id.content, radioNetFrag, false);
		
	}
	
	
	@Override
	public void initUtils() {
		super.initUtils();
		// Paints tab text colors and the background for the starting tab, which is currentTab 1
		// unless the tab listener has already changed it.
		refreshAll();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		FragMenuContentCT.setFooterHidden(false);
    }
	
	@Override
	public void onDestroy() {
		RadioMessageBus.getInstance().deleteObserver(this);
		// myRadioFrag registers itself on the bus in its own bindSlots, so the host removes it
		// here too, which stops the bus from keeping it after this fragment is destroyed.
		RadioMessageBus.getInstance().deleteObserver(myRadioFrag);
		super.onDestroy();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				goBack();
			} else if (v == moreButton) {
				// Search is added over R.id.vfrag with the back-stack flag set, and this fragment
				// is hidden rather than removed.
				FragSearchMain queueFragMore = new FragSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, queueFragMore, true);
				FragmentNavigator.hideFragment(getActivity(), FragMain.this);
			}
		}
	};
	
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		if (data instanceof MessageMenuObject) {
			MessageMenuObject messageMenuObject = (MessageMenuObject) data;
			// A fragment-hide notice refreshes the list adapter on the handler's thread; the null
			// check keeps the post from running before an adapter exists.
			if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler22 == null)
					return;
				
				handler22.post(new Runnable() {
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
			// 1: login succeeded
			if (message.what == 1) {
				AppLog.appLogger.log("MUZO-UI", "radionet 登录成功");
				tabGroup.check(discoverButton.getId());

			} else if (message.what == 3) {
				tabGroup.check(discoverButton.getId());
				RadioNetAccount.saveState(activity, RadioLoginStatus.loggedOut);
			}
		}
	}
	
	
	Drawable tabDrawable = null;
	/**
	 * Both tabs use the same checked and normal theme colors, so the checked state of the
	 * RadioButton alone decides their text color.
	 */
	private void updateTextColors() {
		discoverButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextNormalColor));
		myRadioButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextNormalColor));
	}
	
	private void updateTabBackground() {
		// The tinted drawable is built once and cached; both backgrounds are cleared first so the
		// single shared instance is attached to at most one button.
		if (tabDrawable == null) {
			Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
	        tabDrawable = SkinHelper.tintDrawableWithColor(drawable, ThemeColors.themeColor);
		}
		discoverButton.setBackground(null);
		myRadioButton.setBackground(null);
		
		if (tabDrawable != null) {
			if (currentTab == 1) {
				discoverButton.setBackground(tabDrawable);
			} else if (currentTab == 2) {
				myRadioButton.setBackground(tabDrawable);
			} 
		}
	}
	private void refreshTabs() {
		updateTextColors();
		updateTabBackground();
	}
	
	private void refreshAll() {
		refreshTabs();
	}

	
	@Override
	protected void goBack() {
		// Inside the pager activity, back slides to the left page instead of closing; in any other
		// host the activity finishes.
		if (this.getActivity() instanceof MusicContentPagersActivity) {
			((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
        	getActivity().finish();
        }
	}
}
