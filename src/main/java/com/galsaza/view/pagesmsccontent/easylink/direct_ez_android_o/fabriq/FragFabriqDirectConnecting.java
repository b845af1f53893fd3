/*
 * Runs the connecting step of direct device setup: it takes the pending device from the
 * application, asks it to join the chosen access point, then polls until the device reports it is
 * online or a minute passes. onCreateView builds the view once, and loadEntries then starts the
 * connection, so the attempt is made only on the first view creation. A successful connect
 * callback starts WifiStatusThread, which finds the device again by uuid in DeviceRegistry and
 * moves the activity to the success or failure step. Both the thread and the callbacks report
 * results through runnables run on the main thread, because they call back on other threads.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.statistics.StatisticsReporter;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;
import config.AppConfig;

public class FragFabriqDirectConnecting extends FragDirectLinkBase {
	private Activity activity;
	private View rootView = null;
	private ImageView animImage = null;
	private ImageView hintImage = null;
	private TextView hintText1 = null;
	private TextView hintText2 = null;
	Resources resources = WAApplication.instance.getResources();
	private boolean reconnect = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
   
        super.onCreate(savedInstanceState);
    }
	
	
	/**
	 * Tied to the main looper so that runnables posted from WifiStatusThread can safely touch the
	 * activity and views; it handles no messages of its own.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	DeviceItem deviceItem = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so the steps below, including the
		// connect request, run only for the first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_fabriq_direct_connecting,
					null);
	    	activity = getActivity();
			loadEntries();
			showConnectingImage();
			initContent();
		}
		
		return rootView;
	}

	public void loadEntries() {
		// loadEntries must run before showConnectingImage, because that method uses hintImage,
		// which is found here.
		animImage = (ImageView) rootView.findViewById(R.id.vimg1);
		
		hintImage = (ImageView) rootView.findViewById(R.id.vimg2);
		
		hintText1 = (TextView) rootView.findViewById(R.id.txt_hint1);
		hintText2 = (TextView) rootView.findViewById(R.id.txt_hint2);
		
		// The connection starts as a side effect of finding the views, so any view that
		// startConnecting needs must be looked up above this call.
		startConnecting();
	}

	public void showConnectingImage() {
		Drawable drawable = null;
		// linkMode is set by the device list page: 1 selects the Riff image and 2 the Chorus
		// image. Any other value leaves drawable null, which clears the hint image.
		if (FragEasyLinkBackBase.linkMode == 1) {
			drawable =  SkinHelper.getDrawableByName(WAApplication.instance, 0,
					"deviceaddflow_connectprocess_fabriq_005");
		} else if (FragEasyLinkBackBase.linkMode == 2) {
			drawable =  SkinHelper.getDrawableByName(WAApplication.instance, 0,
					"deviceaddflow_connectprocess_fabriq_005_1");
		}
		
		hintImage.setImageDrawable(drawable);
	}

	public void initContent() {
		onSetupHook();
	}

	private void onSetupHook() {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// Keeps the screen awake while the fragment is in front, so the phone does not sleep
			// during a polling period of up to a minute; onPause removes the flag.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void startConnecting() {

		deviceItem = WAApplication.instance.tempDevice;
		// With no pending device nothing starts, so neither the animation nor the polling runs.
		if (deviceItem != null) {
			AnimationDrawable finaleAnimDrawable = (AnimationDrawable) animImage
					.getDrawable();
			if (finaleAnimDrawable != null) {
				// The layout image is expected to be an AnimationDrawable; it is looped until the
				// fragment is left.
				finaleAnimDrawable.setOneShot(false);
				finaleAnimDrawable.start();
			}
			
			connectAp(LinkDeviceAddActivity.selectedModel, ((LinkDeviceAddActivity)getActivity()).currentSsid);
		}
	}

	private void connectAp(ApInfo ap, String pwd) {

		// The SSID is stored hex-encoded in ApInfo and is decoded here only for the log line; the
		// ap object itself goes to ApcliConfigAction unchanged.
		String targetSSID =  ByteStringUtils.hexToText(ap.ssid);

		// the password itself is not written to the log
		AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  "
				+ "connectAp--- deviceName " + deviceItem.Name + ", "+ "tartgetSSID = " + targetSSID + ", " + "pwd = ***");

		// reconnect picks the ApcliConfigAction entry point; both report back through the same
		// connectCallback.
		if (reconnect) {
			ApcliConfigAction.reconnectAp(deviceItem, ap, pwd, connectCallback);
		} else {
			ApcliConfigAction.connectAp(deviceItem, ap, pwd, connectCallback);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting onDestroyView");

		// 停止状态线程
		if (statusThread != null) {
			// Stopping only clears the loop flag, so the thread ends after its current 2.5 s sleep
			// and poll, not at once.
			statusThread.setRunning(false);
		}
	}

	private void onConnectFailed() {
		// The step change is skipped if the fragment is detached, but the failure is still
		// reported to statistics, with 0 meaning failure.
		if (getActivity() instanceof LinkDeviceAddActivity) {
			((LinkDeviceAddActivity) getActivity())
					.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
		}
		
		StatisticsReporter.getInstance().reportSetup(deviceItem.uuid, 0);
	}

	private void onConnectSuccess() {
		// Called from WifiStatusThread, so the step change is posted to the main thread; a
		// detached fragment then skips both the step and the success report (1).
		uiHandler.post(new Runnable() {
		    @Override
		    public void run() {
		    	if(getActivity() != null && getActivity() instanceof LinkDeviceAddActivity){
		    		LinkDeviceAddActivity.ready = true;
			    	((LinkDeviceAddActivity) getActivity())
			    			.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
			    	
			    	StatisticsReporter.getInstance().reportSetup(deviceItem.uuid, 1);
		    	}
		    }
		});
	}

	/**
	 * Receives the result of the connect request. On success it starts polling, and on failure it
	 * may show the failure step.
	 */
	private EmptyResultCallback connectCallback = new EmptyResultCallback() {
		@Override
		public void onSuccess(Object result) {
			super.onSuccess(result);
			AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  "
					+ "ApcliConfigAction.connectAp onSuccess");
			// The null check ensures that a repeated success callback does not start a second
			// polling thread.
			if (statusThread == null) {
				statusThread = new WifiStatusThread();
				statusThread.start();
			}
		}

		@Override
		public void onFailure(Exception e) {
			super.onFailure(e);
			if (e != null) {
				AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  "
						+ "ApcliConfigAction.connectAp onFailure: "	+ e.getLocalizedMessage());
			}
			
			// activity is captured in onCreateView, so posting still works after the fragment loses
			// its activity.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The failure step appears only when AppConfig.showDirectLinkFailure is set;
					// otherwise the polling thread is never started and the page stays on the
					// connecting screen.
					if(AppConfig.showDirectLinkFailure){
						LinkDeviceAddActivity.ready = false;
						onConnectFailed();
					}
				}
			});

		}
	};

	WifiStatusThread statusThread = null;
	/**
	 * Polls DeviceRegistry every 2.5 s for the pending device until its netstat reaches 2, the 60
	 * s timeout passes, or setRunning(false) is called.
	 */
	class WifiStatusThread extends Thread {
		private boolean running = true;

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {

			long firstTime = -1;

			final String LOG_TITLE = "WifiStatusThread--- ";

			// Runs before the first poll, so device lookups below see the registry state after
			// this release.
			WAApplication.releaseDeviceResources();

			try {
				// The start is delayed by an extra 2.5 s, so the first poll comes about 5 s after
				// the connect succeeded.
				Thread.sleep(2500);
			} catch (InterruptedException e5) {
				e5.printStackTrace();
			}
			while (running) {
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e4) {
					e4.printStackTrace();
				}

				// timeout
				if (firstTime > 0) {
					if (System.currentTimeMillis() - firstTime > 60 * 1000) {
						// On timeout the thread always exits, but the failure step is posted only
						// if the fragment still has an activity.
						if (getActivity() != null) {
							AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  " + LOG_TITLE
									+ "   " + "timeout 60s");
							AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  " + LOG_TITLE + "finished");
							// Posted to the main thread, like the failure path in
							// connectCallback.
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									onConnectFailed();
								}
							});
						}
						return;
					}
				}
				// The phone's current SSID is read only for the log; it does not affect the
				// outcome.
				String phoneSsidName = WAApplication
						.trimQuotes(WifiHelper.getConnectionInfo().getSSID());

				if (firstTime < 0) {
					firstTime = System.currentTimeMillis();
				}

				AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  "
						+ LOG_TITLE + "connected to wifi: " + phoneSsidName
						+ "  pass "
						+ (System.currentTimeMillis() - firstTime) + "ms");
				
				final DeviceItem device = DeviceRegistry.getInstance()
						.findDevice(deviceItem.uuid);

				if (device != null) {
					int netStat = device.devStatus.netstat;
					AppLog.logger
							.log("DIRECT-LINK", " FragFabriqDirectConnecting  "
									+ LOG_TITLE + "netstat: " + netStat
									+ " ip: " + device.IP);
					
					// A netstat of 2 is treated as online. The registry copy becomes the new
					// tempDevice and selected device, and the loop flag is cleared so this is the
					// last pass.
					if (netStat == 2) {
						AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  " + LOG_TITLE + "device online success: "
								+ device.ssidName	+ " netstat: " + netStat + "   ip:" + device.IP);
						
						WAApplication.instance.tempDevice = device;
						Activity act = getActivity();
						if (act instanceof LinkDeviceAddActivity) {
							((LinkDeviceAddActivity) act).setSelectedDevice(device);
						}
						running = false;
						onConnectSuccess();

					} else {
						AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  " + LOG_TITLE 
								+ "device online success: " + device.ssidName + " has not connected to internet");
					}

					// Runs on every pass where the device is found, even the successful last one.
					// The fetched properties replace devStatus, so the next poll reads the updated
					// netstat.
					DeviceCommands.fetchDeviceProperty(device, new DeviceCommands.PropertyCallback(){
						@Override
						public void onSuccess(String arg0, DeviceProperty arg1) {
							AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  " + LOG_TITLE 
									+ "requestDeviceProperty onSuccess netstat:"+arg1.netstat);
							device.devStatus = arg1;
						}
						@Override
						public void onFailure(Throwable t) {
							AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  " + LOG_TITLE 
									+ "requestDeviceProperty onFailed: "+ t.getLocalizedMessage());
						}
					});

				} else {
					AppLog.logger
							.log("DIRECT-LINK", " FragFabriqDirectConnecting  "
									+ LOG_TITLE
									+ "device not online, go on...");
				}
			}
			AppLog.logger.log("DIRECT-LINK", " FragFabriqDirectConnecting  " + LOG_TITLE
					+ "finished");

		}
	}
}
