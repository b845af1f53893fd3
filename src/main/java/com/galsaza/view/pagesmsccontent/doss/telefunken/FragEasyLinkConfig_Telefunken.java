/*
 * Runs a Wi-Fi provisioning screen for adding a device. When the view is created, it starts an
 * EasyLinkConfig on a background thread and forwards its notifications to EasyLinkNotifier, which
 * this fragment observes. A one-second Timer updates a percentage hint and sends UPnP searches
 * until MAX_DURATION passes, and then it shows a timeout toast and the retry step. The first
 * DEVICE_ON_LINE notice stops everything, calls EasylinkStopProxy and replaces this screen with a
 * status fragment. The back button cancels the work and returns to the WPS step.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasyLinkConfig;
import com.bravevan.library.smartlinkver2.EasyLinkNotifyListener;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.easylink.EasylinkStopProxy;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkStatusOrSuccess;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.EasyLinkNotifier;
import org.teleal.cling.model.message.header.EasyLinkHeader;

public class FragEasyLinkConfig_Telefunken extends FragEasyLinkBackBase implements Observer {
	/**
	 * Static, so it is shared by every instance; initViews stops any earlier config before
	 * creating a new one, and onDestroy and the back button stop it and set it to null.
	 */
	public static EasyLinkConfig smartLinkConfig;
	private View rootView = null;
	private ImageView searchCacheView = null;
	private TextView searchCacheHint = null;
	private Button prevButton = null;

	/**
	 * Timer callbacks run on the Timer's own thread, so text updates and the fragment swap are
	 * posted through this handler instead of touching views directly.
	 */
	Handler handler = new Handler();

	/**
	 * Makes sure only the first DEVICE_ON_LINE notice is acted on; each setup run resets it to
	 * false.
	 */
	private AtomicBoolean deviceHandled = new AtomicBoolean(false);
	TextView configNetText;
	TextView waitText;
	Timer timer = null;
	long startTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in stopSetup or onDestroy, so notices are only handled
		// while a setup can be in progress.
		EasyLinkNotifier.getInstance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused, but a view can have only one parent, so it is detached from
		// the old container before being returned again.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.frag_link_config_telefunken, null);
		else if (rootView.getParent() != null) {
			ViewGroup vg = (ViewGroup) (rootView.getParent());
			vg.removeView(rootView);
		}
		// Order matters: initViews finds searchCacheView and creates smartLinkConfig, which
		// startRotation and startSetup then use.
		initViews();
		setupPrevButton();
		setupLayout();
		startRotation();
		startSetup();
		return rootView;
	}

	public void initViews() {
		searchCacheView = (ImageView) rootView.findViewById(R.id.dev_search_cache);
		searchCacheHint = (TextView) rootView.findViewById(R.id.dev_search_cache_hint);
		prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
		configNetText = (TextView) rootView.findViewById(R.id.txt_config_net);
		waitText = (TextView) rootView.findViewById(R.id.txt_wait);
		if (prevButton != null) {
			prevButton.setText(SkinHelper.lookupString("adddevice_BACK"));
		}
		if (waitText != null) {
			waitText.setText(SkinHelper.lookupString("adddevice_Please_wait"));
		}
		if (configNetText != null) {
			configNetText.setText(SkinHelper.lookupString("Configuring your network"));
		}

		if (smartLinkConfig != null) {
			smartLinkConfig.stop();
			smartLinkConfig = null;
		}
		smartLinkConfig = new EasyLinkConfig(getActivity());
	}

	@Override
	public void onDestroy() {
		EasyLinkNotifier.getInstance().deleteObserver(this);
		EasyLinkNotifier.getInstance().deleteObserver(this);
		if (smartLinkConfig != null) {
			smartLinkConfig.stop();
			smartLinkConfig = null;
		}
		super.onDestroy();
	}

	private void startRotation() {
		// Spins the search icon around its centre, one full turn every 3000 ms, repeating without
		// end.
		RotateAnimation ra = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(3000);
		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setInterpolator(new AccelerateDecelerateInterpolator());
		searchCacheView.startAnimation(ra);
	}

	public void setupPrevButton() {
		if (prevButton != null) {
			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the progress ticks and the config before leaving, so no timeout or
					// retry step fires after the user has gone back.
					if (timer != null) {
						timer.cancel();
					}
					if (smartLinkConfig != null) {
						smartLinkConfig.stop();
						smartLinkConfig = null;
					}
					((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
				}
			});
		}
	}

	private void startSetup() {
		startWifiThread();
	}

	public void setupLayout() {
	}

	private void startWifiThread() {
		// Runs on a new thread, so starting the config does not block the UI thread.
		final Runnable startRunnable = new Runnable() {

			@Override
			public void run() {
				if (timer != null) {
					timer.cancel();
				}
				startTime = System.currentTimeMillis();
				timer = new Timer();
				// A delay of 0 gives a first tick at once, then one every 1000 ms.
				timer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						updateProgress();

					}
				}, 0, 1000);
				deviceHandled.set(false);
				// The string passed to start comes from the activity's getPassword, even though it
				// is stored in a variable named ssid.
				String ssid = ((LinkDeviceAddActivity) getActivity()).getPassword();
				smartLinkConfig.setProductType(ProductType.MAINMUZO);

				// Forward link notifications to the UPnP observable
				smartLinkConfig.setNotifyListener(new EasyLinkNotifyListener() {
					@Override
					public void onNotify(Map notification) {
						EasyLinkNotifier.getInstance().notifyDeviceOnline(notification);
					}
				});

				smartLinkConfig.start(ssid);
			}
		};

		new Thread(startRunnable).start();
	}

	private void updateProgress() {
		
			// Progress is elapsed time as a share of MAX_DURATION; with a 60000 ms timeout, 15000
			// ms elapsed shows "25%".
			final long elapsed = System.currentTimeMillis() - startTime;
			// stopSetup cancels the timer, so this timeout branch runs at most once per run.
			if (elapsed > EasyLinkConstants.MAX_DURATION) {
				stopSetup();
				if (getActivity() != null) {
					String msg = SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout");
					WAApplication.instance.showToast(getActivity(), true, msg);
				}
				notifyRetry();

			} else {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The cast truncates rather than rounds: with a 60000 ms timeout, 15999 ms
						// gives 26.665, which is shown as "26%".
						String progressText = (int) (elapsed * 100.0 / EasyLinkConstants.MAX_DURATION) + "%";
						searchCacheHint.setText(progressText);
					}
				});
				requestDiscovery();
			}
		
	}

	private void notifyRetry() {
		// Only switches steps if the fragment is still attached to a LinkDeviceAddActivity, since
		// the timer can fire after it has been detached.
		if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
			((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
		}
	}

	private void showDeviceStatus(final String ip, final String uuid) {
		Runnable showRunner = new Runnable() {

			@Override
			public void run() {
				// If building or swapping in the status fragment fails, it falls back to
				// returnToMusicContent, provided the fragment is still attached.
				try {
					FragEasyLinkStatusOrSuccess fDeviceState = new FragEasyLinkStatusOrSuccess();
					fDeviceState.setDeviceIp(ip);
					fDeviceState.setDeviceUuid(uuid);
					((LinkDeviceAddActivity) getActivity()).replaceFragment(fDeviceState, true);
				} catch (Exception e) {
					e.printStackTrace();
					if (getActivity() != null) {
						((LinkDeviceAddActivity) getActivity()).returnToMusicContent();
					}
				}
			}
		};
		handler.post(showRunner);
	}

	@Override
	public synchronized void update(Observable observable, Object data) {
		if (data instanceof EasyLinkNotifier.Notice) {
			EasyLinkNotifier.Notice eventData = (EasyLinkNotifier.Notice) data;
			NotifyType type = eventData.getType();

			boolean isAlreadyFound = deviceHandled.get();
			if (type == NotifyType.DEVICE_ON_LINE && !isAlreadyFound) {
				deviceHandled.set(true);
				stopSetup();
				Map<String, String> messageMap = eventData.getValues();
				String uuid = messageMap.get("UUID");
				String ip = messageMap.get("IP");
				String securityMode = messageMap.get("SECURITY_MODE");
				EasylinkStopProxy.stopEasylink(ip, securityMode.toString());
				showDeviceStatus(ip, uuid);

			}
		}
	}

	/**
	 * Called on each tick so the device is searched for again while it joins the network; the
	 * search is skipped while the UPnP service is null.
	 */
	private void requestDiscovery() {
		AndroidUpnpService upnpService = WAApplication.instance.upnpService;
		if (upnpService != null)
			upnpService.getControlPoint().search(new EasyLinkHeader());
	}

	/**
	 * Unregisters the observer first so later notices are ignored, then cancels the timer and
	 * shuts down the config; the static field itself is left set.
	 */
	private void stopSetup() {
		EasyLinkNotifier.getInstance().deleteObserver(this);
		if (timer != null) {
			timer.cancel();
		}
		if (smartLinkConfig != null) {
			smartLinkConfig.stop();
			smartLinkConfig.stopSending();
			smartLinkConfig.stopListening();
			smartLinkConfig.release();
		}
	}
}
