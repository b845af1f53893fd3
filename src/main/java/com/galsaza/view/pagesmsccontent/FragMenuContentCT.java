/*
 * Runs the bottom sliding-up play panel of the music content pages. It inflates a layout kept in a
 * static root view, puts a player fragment in the play-control container and a placeholder in the
 * content container, and keeps the panel's collapsed state in static fields so other screens can
 * expand, collapse or swap the player through static methods. It observes background-image,
 * menu-message and album-info observables and three broadcast actions, and it posts UI changes to
 * the inherited handler. Registrations made in onCreate are undone in onDestroy. A background
 * thread, started once per process, checks memory every 20 seconds and asks for garbage collection
 * when usage passes a threshold.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.action.tuneIn.TuneInPlayControlFragment;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.FuzzyBackground;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccenter.AlexaPlayControlFragment;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccenter.IHeartRadioPlayViewFragment;
import com.galsaza.view.pagesmsccenter.NewPlayControlFragment;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;
import com.galsaza.view.pagesmsccenter.SpotifyPlayControlFragment;
import com.galsaza.view.pagesmsccenter.XiaoduPlayControlFragment;
import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;

public class FragMenuContentCT extends FragMenuContentCTBottom {
	/**
	 * True while the sliding panel is collapsed. The panel listener writes it and onCreate
	 * restores it from saved state. The static expand and collapse helpers read it so that they
	 * act only when the state would change.
	 */
	public static boolean panelCollapsed = true;
	/**
	 * The panel listener clears this to false whenever a collapse or expand finishes.
	 */
	public static boolean panelTransitioning = false;
	/**
	 * Static guard so that later instances of this fragment do not start a second memory-check
	 * thread.
	 */
	public static boolean pollingStarted = false;
	// Set by FragMenuContentAudioproLT when the Alexa source is chosen and when its sign-in ends.
	public static boolean alexaMode = false;
	public static boolean alexaLoggedIn = false;

	/**
	 * Static so the inflated layout outlives a single fragment instance. onCreateView reuses it
	 * while the inflater's context is unchanged, and the static helpers reach views through it.
	 */
	public static View rootView;
	/**
	 * Used by the static expand and collapse helpers and by the broadcast receiver. It stays null
	 * until initSlidingPanel runs, which is why every caller checks it first.
	 */
	public static com.views.view.slideuplayout.SlidingUpPanelLayout slidingLayout;
	public static RelativeLayout footerLayout;
	static RelativeLayout headerLayout;
	private static View emptyClickView;

	ImageView sourceHomeButton;

	ImageView deviceHomeButton;

	TextView deviceNameView;
	private ImageView shadowView;

	/**
	 * The player fragment last committed to the play-control container. switchPlayControl compares
	 * its type so it never replaces a player with another of the same kind.
	 */
	private static Fragment playControlFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// getBoolean falls back to false when the key is missing, so a bundle without it
			// restores an expanded state.
			panelCollapsed = savedInstanceState.getBoolean("isSlidingUpPanelCollapsed");
		}

		FuzzyBackground.getInstance().addObserver(this);
		MenuSlideManager.getInstance().addObserver(this);
		AlbumInfoObservable.getInstance().addObserver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("expand slide");
		filter.addAction("expand slide and navigate middle");
		filter.addAction("ct header alias");
		// Registered on the activity rather than the fragment, so onDestroy has to unregister it
		// from the activity.
		getActivity().registerReceiver(actionReceiver, filter);

		if (!pollingStarted) {
			pollingStarted = true;
			// periodically check memory usage while devices are known
			new Thread() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					while (true) {
						try {
							// An interrupt is only logged; the loop keeps running and checks again
							// after the next sleep.
							Thread.sleep(20000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Memory is checked only when the device registry exists and reports at
						// least one master device.
						if (DeviceRegistry.getInstance() != null
								&& DeviceRegistry.getInstance().getMasterDevices() != null
								&& DeviceRegistry.getInstance().getMasterDevices().size() > 0) {
							trimMemoryIfNeeded();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * "expand slide" opens a collapsed panel. The navigate variant first moves the pager to its
	 * center page when the host is MusicContentPagersActivity, then opens the panel. "ct header
	 * alias" refreshes the device-name label.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("expand slide")) {
				if (panelCollapsed && slidingLayout != null) {
					slidingLayout.expandPanel();
				}
			} else if (action.equals("expand slide and navigate middle")) {
				/* auto navigate */
				if (getActivity() != null) {
					if (getActivity() instanceof MusicContentPagersActivity) {
						((MusicContentPagersActivity) getActivity()).showCenterPage(true);
					}
				}

				if (panelCollapsed && slidingLayout != null) {
					slidingLayout.expandPanel();
				}
			} else if (action.equals("ct header alias")) {
				updateDeviceName();
			}
		}

	};

	/**
	 * Does nothing until initView has assigned headerLayout.
	 */
	public static void setHeaderVisible(boolean visible) {
		if (headerLayout != null)
			headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void trimMemoryIfNeeded() {
		ActivityManager activityManager = (ActivityManager) WAApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);

		if (activityManager != null) {
			int[] myMempid = new int[]{android.os.Process.myPid()};
			// getProcessMemoryInfo returns one entry per pid passed in, so index 0 belongs to this
			// process.
			android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myMempid);
			// dalvikPrivateDirty is reported in kilobytes, and integer division turns it into
			// whole megabytes. For example, 90000 KB gives 87, which is above 85 and triggers
			// System.gc(); 80000 KB gives 78, so nothing happens.
			int memSize = memoryInfoArray[0].dalvikPrivateDirty / 1024;

			if (memSize > 85) {
				System.gc();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getActivity() != null) {
			// Passes the visibility hint on to whatever fragment currently sits in the content
			// container.
			Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.vfrag);
			if (frag != null) {
				frag.setUserVisibleHint(isVisibleToUser);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same key that onCreate reads back.
		outState.putBoolean("isSlidingUpPanelCollapsed", panelCollapsed);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh layout is inflated when none exists yet or when the cached one was built from a
		// different context. Otherwise the cached view is detached from its old parent, because a
		// view can have only one parent and the new container has to add it.
		if (rootView == null || rootView.getContext() != inflater.getContext()) {
			rootView = inflater.inflate(R.layout.frag_bottom_play_pager_layout, null);
		} else {
			if(rootView.getParent()!=null)
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		this.bindViews(rootView);

		// initView must run before bindSlots, because bindSlots attaches listeners to views that
		// initView looks up. emptyClickView in particular is used there without a null check.
		initView();
		bindSlots();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		registerStatusReceiver();
	}

	/**
	 * Picks the player by the first matching case, in this order: Xiaodu (enabled, and the
	 * selected device's status has a non-blank dueros_ver), iHeartRadio, Alexa or Pandora,
	 * Spotify, TuneIn, then the new or classic default depending on AppConfig.newPlayViewEnabled.
	 * It returns without a transaction when act is null, when the activity has no play-control
	 * container, or when the current player already has the chosen type.
	 */
	public static void switchPlayControl(FragmentActivity act, DeviceInfoExt device) {
		if (act == null) {
			return;
		}
		// The cast only serves this null test for the container view.
		if (null == (FrameLayout) act.findViewById(R.id.vplayctrl)) {
			return;
		}
		FragmentManager fm = act.getSupportFragmentManager();
		BasePlayView fragment;
		Fragment current = playControlFragment;

		if (AppConfig.xiaoduPlayViewEnabled
				&& WAApplication.instance.selectedDevice.devStatus != null
				&& !StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.dueros_ver)) {
			if (current != null && current instanceof XiaoduPlayControlFragment) {
				return;
			} else {
				fragment = new XiaoduPlayControlFragment();
			}
		} else if (device.isNewIHeartRadio() && AppConfig.iHeartRadioPlayViewEnabled) {
			if (current != null && current instanceof IHeartRadioPlayViewFragment) {
				return;
			} else {
				fragment = new IHeartRadioPlayViewFragment();
			}
		} else if (device.isAlexaOrPandora() && AppConfig.alexaPlayViewEnabled) {
			if (current != null && current instanceof AlexaPlayControlFragment) {
				return;
			} else {
				fragment = new AlexaPlayControlFragment();
			}
		} else if (device.isSpotifyPlay() && AppConfig.spotifyPlayViewEnabled) {
			if (current != null && current instanceof SpotifyPlayControlFragment) {
				return;
			} else {
				fragment = new SpotifyPlayControlFragment();
			}
		}
		else if (device.isTuneInPlay() && AppConfig.tuneInPlayViewEnabled) {
			if (current != null && current instanceof TuneInPlayControlFragment) {
				return;
			} else {
				fragment = new TuneInPlayControlFragment();
			}
		}
		else {
			if (AppConfig.newPlayViewEnabled) {
				if (current != null && current instanceof NewPlayControlFragment) {
					return;
				} else {
					fragment = new NewPlayControlFragment();
				}
			} else {
				if (current != null && current instanceof PlayControlFragment) {
					return;
				} else {
					fragment = new PlayControlFragment();
				}
			}
		}

		// commitAllowingStateLoss lets the swap go ahead even after the activity has saved its
		// state. The "sliding up" tag is how refreshPlayControl and setPlayControlUserVisible find
		// the player later.
		fm.beginTransaction().replace(R.id.vplayctrl, fragment, "sliding up").commitAllowingStateLoss();
		playControlFragment = fragment;
	}

	/**
	 * Fills empty containers and wires up the panel listener. It needs rootView to be inflated and
	 * the fragment to be attached to an activity.
	 */
	private void initSlidingPanel() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.vplayctrl);
		Fragment content = fm.findFragmentById(R.id.vfrag);

		if (fragment == null) {
			// A default player is added only when the container is empty. Restored fragments are
			// kept as they are, and the added default is recorded in playControlFragment.
			BasePlayView playCtrlFragment = AppConfig.newPlayViewEnabled ? new NewPlayControlFragment() : new PlayControlFragment();
			fm.beginTransaction().replace(R.id.vplayctrl, playCtrlFragment, "sliding up").commitAllowingStateLoss();
			playControlFragment = playCtrlFragment;
		}

		// The placeholder is added to the back stack, unlike the player, so a back press can pop
		// it from the content container.
		if (content == null) {
			FragMenuContentPlaceHolder _FragMenuContentPlaceHolder = new FragMenuContentPlaceHolder();
			if (_FragMenuContentPlaceHolder != null) {
				fm.beginTransaction().replace(R.id.vfrag, _FragMenuContentPlaceHolder).addToBackStack(null).commitAllowingStateLoss();
			}
		}

		slidingLayout = (com.views.view.slideuplayout.SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
		// With a panel height of 0, the collapsed panel shows no strip of its own and opens only
		// through expandPanel calls.
		slidingLayout.setPanelHeight(0);
		slidingLayout.setEnabled(true);
		slidingLayout.setPanelSlideListener(new com.views.view.slideuplayout.SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				super.onPanelSlide(panel, slideOffset);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				super.onPanelCollapsed(panel);
				panelCollapsed = true;
				panelTransitioning = false;

				// On collapse, sends a broadcast to hide the player's volume bar and tells menu
				// observers that the panel is hidden.
				WAApplication.instance.sendBroadcast(new Intent("play controller volume bar hide"));
				MenuSlideManager.getInstance().notifyFragmentHide();
			}

			@Override
			public void onPanelExpanded(View panel) {
				super.onPanelExpanded(panel);
				// Cleared so that the "expand slide" receiver and setSlidingPanelExpanded know the
				// panel is open.
				panelCollapsed = false;
				panelTransitioning = false;

				//bring user visible flag to PlayControlFragment
				setPlayControlUserVisible(FragMenuContentCT.this.getActivity(), true);
			}
		});
	}

	@Override
	public void initView() {
		footerLayout = (RelativeLayout) rootView.findViewById(R.id.vfooter);
		emptyClickView = (View) rootView.findViewById(R.id.iv_empty_click);
		shadowView = (ImageView) rootView.findViewById(R.id.vshadow);

		headerLayout = (RelativeLayout) rootView.findViewById(R.id.item_ct_header);
		sourceHomeButton = (ImageView) rootView.findViewById(R.id.iv_sourcehome);

		deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
		deviceHomeButton = (ImageView) rootView.findViewById(R.id.iv_devicehome);

		// Gives both the content container and the root the theme's content background.
		rootView.findViewById(R.id.vfrag).setBackgroundColor(ThemeColors.contentBackgroundColor);
		rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);

		initSlidingPanel();
	}

	/**
	 * Shows the selected device's Name when it is non-blank. When nothing is selected or the name
	 * is blank, it shows an empty label.
	 */
	private void updateDeviceName() {
		if (deviceNameView != null) {

			if (WAApplication.instance.selectedDevice == null) {
				deviceNameView.setText("");
			} else {
				String name = "";
				if (StringUtils.isBlank(WAApplication.instance.selectedDevice.Name) == false) {
					name = WAApplication.instance.selectedDevice.Name;
					if (StringUtils.isBlank(name)) {
						name = WAApplication.instance.selectedDevice.ssidName;
						if (StringUtils.isBlank(name)) {
							name = "";
						}
					}
				}
				deviceNameView.setText(name);
			}
		}
	}

	@Override
	public void bindSlots() {
		// Each click listener is attached only if initView found the matching view.
		if (sourceHomeButton != null) {
			sourceHomeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (getActivity() instanceof MusicContentPagersActivity) {
						((MusicContentPagersActivity) getActivity()).showLeftPage(true);
					}
				}

			});
		}

		if (deviceHomeButton != null) {
			deviceHomeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (getActivity() instanceof MusicContentPagersActivity) {
						((MusicContentPagersActivity) getActivity()).showRightPage(true);
					}
				}

			});
		}

		// Opening the inherited slide panel is mirrored onto slidingLayout. A collapse there is
		// deliberately ignored.
		setSlideListener(new SlideListenerAdapter() {
			@Override
			public void onPanelExpanded(View panel) {
				if (slidingLayout != null) {
					slidingLayout.expandPanel();
				}
			}

			@Override
			public void onPanelCollapsed(View panel) {

			}
		});

		emptyClickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while WAApplication.pendingCount is zero. The cast requires the host
				// activity to be MusicContentPagersActivity.
				if (WAApplication.pendingCount == 0) {
					((MusicContentPagersActivity)getActivity()).showCenterPage(true);
					emptyClickView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		registerStatusReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the registrations made in onCreate so that the singletons and the activity stop
		// calling back into this instance.
		unregisterStatusReceiver();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(actionReceiver);
		}

		//delete observers
		FuzzyBackground.getInstance().deleteObserver(this);
		MenuSlideManager.getInstance().deleteObserver(this);
		AlbumInfoObservable.getInstance().deleteObserver(this);
	}

	/**
	 * No-op until initView has found the view.
	 */
	private void setEmptyClickVisible(boolean visible) {
		if (null != emptyClickView) {
			emptyClickView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public static void setAlexaMode(boolean mode) {
		alexaMode = mode;
	}

	public static void setAlexaLoggedIn(boolean loggedIn) {
		alexaLoggedIn = loggedIn;
	}

	public static void setFooterHidden(boolean hidden) {
		if (footerLayout != null) {
			if (hidden) {
				footerLayout.setVisibility(View.GONE);
			} else {
				footerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The hint is passed to the player even when the panel is already in the requested state, so
	 * calling this also resyncs the player's visibility.
	 */
	public static void setSlidingPanelExpanded(final FragmentActivity act, boolean expand) {
		if (act == null) {
			return;
		}

		if (expand) {
			if (panelCollapsed && slidingLayout != null) {
				slidingLayout.expandPanel();
			}
		} else {
			if (!panelCollapsed && slidingLayout != null) {
				slidingLayout.collapsePanel();
			}
		}

		setPlayControlUserVisible(act, expand);
	}

	/**
	 * Only the classic and new players are refreshed; any other player type under the tag is left
	 * alone.
	 */
	public static void refreshPlayControl(FragmentActivity act) {
		if (act == null) {
			return;
		}

		FragmentManager fm = act.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("sliding up");
		if (fragment != null) {
			if (fragment instanceof PlayControlFragment) {
				((PlayControlFragment) fragment).hideVolumeBubble();
			} else if (fragment instanceof NewPlayControlFragment) {
				((NewPlayControlFragment) fragment).onPageSelected();
			}
		}
	}

	/**
	 * Reaches the player by its "sliding up" tag, so it works only after switchPlayControl or
	 * initSlidingPanel has committed one.
	 */
	public static void setPlayControlUserVisible(FragmentActivity act, boolean visible) {
		if (act == null) {
			return;
		}

		FragmentManager fm = act.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag("sliding up");
		if (fragment != null) {
			if (fragment instanceof PlayControlFragment) {
				((PlayControlFragment) fragment).setUserVisibleHint(visible);
			} else if (fragment instanceof NewPlayControlFragment) {
				((NewPlayControlFragment) fragment).setUserVisibleHint(visible);
			}
		}
	}

	/**
	 * Clears the content container's child views directly on the UI thread, without going through
	 * the fragment manager. rootView must already be inflated.
	 */
	public static void clearMenuContent(final FragmentActivity act) {
		if (act == null) {
			return;
		}

		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewGroup content = (ViewGroup) rootView.findViewById(R.id.vfrag);
				content.removeAllViews();
			}

		});
	}

	/**
	 * Observable callbacks can arrive on any thread, so every view change here is posted to the
	 * handler instead of run inline.
	 */
	@Override
	public synchronized void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject obj = (MessageMenuObject) data;
			if (obj.getType().equals(MessageMenuType.TYPE_CT_TMPTY_CHANGED)) {
				// The message carries a Boolean; true shows the empty-area click target and false
				// hides it.
				final boolean empty = (Boolean) obj.getMessage();
				handler.post(new Runnable() {
					@Override
					public void run() {
						setEmptyClickVisible(empty);
					}
				});
			}
		} else if (data instanceof FuzzyBackground.BackgroundEntry) {
			final FuzzyBackground.BackgroundEntry event = (FuzzyBackground.BackgroundEntry) data;
			switch (event.type) {
				case FULL_BACKGROUD:
					handler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap bmp = event.bitmap;
							if (null == bmp) {
								// A null bitmap in the event falls back to the bundled launch
								// image.
								AlbumImageFallback.apply(shadowView, getActivity(), R.drawable.launchflow_launchimage_001_an);
							} else {
								shadowView.setImageBitmap(bmp);
							}
						}
					});
					break;
				default:
					break;
			}

		}
	}
}
