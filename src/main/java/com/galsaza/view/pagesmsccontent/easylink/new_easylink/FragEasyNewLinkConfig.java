/*
 * Runs the step that pushes the Wi-Fi password to a new device and waits for the device to appear
 * on the network. onCreateView builds the views and a fresh static EasyLinkConfig.
 * onActivityCreated then starts scanTask on a worker thread, which sends the password and repeats
 * an SSDP discovery search every second until EasyLinkConstants.MAX_DURATION ends it with a retry
 * step. The first DEVICE_ON_LINE notice from EasyLinkNotifier stops sending and posts
 * checkDeviceOnline, which registers the device from its reported properties and polls the
 * registry every two seconds for up to 40 seconds. A match shows the success step and a timeout
 * shows retry; the cancelled flag set by the back button suppresses both.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.EasyLinkConfig;
import com.bravevan.library.smartlinkver2.LinkCallback;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.pure.discovr.R;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.easylink.EasylinkStopProxy;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.zalsabex.SkinHelper;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;

public class FragEasyNewLinkConfig extends FragEasyNewLinkBackBase implements Observer {
	private View rootView = null;
	private AnimationDrawable loadingAnim = null;
	private Context context;
	/**
	 * Set by onPrevClicked; once it is true, the retry, timeout and success steps are no longer
	 * shown, and checkDeviceOnline returns at once.
	 */
	private boolean cancelled = false;
	private String ssid =null;
	private PasswordStore easyLinkHelper = null;
	/**
	 * Static, so one instance is shared across fragments; initViews stops any previous one before
	 * creating its own.
	 */
	public static EasyLinkConfig smartLinkManager = null;
	Handler mainHandler = new Handler();

	private TextView firstText = null,secondText =null;
	private ImageView stepImage = null;
	private ImageView statusImage;
	private Resources resources = null;
	private TextView failText;
	private Timer checkTimer = null;

	/**
	 * Message what 0 stops the loading animation and shows the failure image and text; 1 shows the
	 * success image and, after 1000 ms, opens MusicContentPagersActivity and finishes this
	 * activity.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loadingAnim != null) {
					loadingAnim.stop();
				}
				statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
				failText.setVisibility(View.VISIBLE);
				break;
			case 1:
				statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ActivityStack.getInstance().removeActivity(getActivity());
						Intent intent = new Intent(getActivity(), MusicContentPagersActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						getActivity().startActivity(intent);
						getActivity().finish();
					}
				}, 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Registered here and removed in stopEasyLink or onDestroy; update receives the notifier's
		// device notices.
		org.teleal.cling.android.EasyLinkNotifier.getInstance().addObserver(this);
		easyLinkHelper = new PasswordStore(getActivity());
	}

	/**
	 * Refreshes ssid from the current connection whenever Wi-Fi reports the enabled state; other
	 * states are ignored.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && context != null) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_ENABLED:
					WifiInfo ifoAfter = WifiHelper.getConnectionInfo();
					if (ifoAfter != null) {
						ssid = ifoAfter.getSSID();
						if (ssid == null) {

						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	private IntentFilter wifiIntentFilter;

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the two calls stay paired.
		getActivity().registerReceiver(wifiReceiver, wifiIntentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(wifiReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused; a view can have only one parent, so on reuse
		// it is first detached from its old container.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.frag_new_link_config, null);
		else {
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Runs on every view creation, so each time the cancelled flag and texts are reset and a
		// new EasyLinkConfig is made.
		initViews();
		onViewsReady();
		initState();
		setupButtons(rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here, after onCreateView, because scanTask needs the EasyLinkConfig that
		// initViews has just created.
		startScan();
	}

	public void initViews() {
		cancelled = false;
		resources = WAApplication.instance.getResources();

		firstText = ((TextView) rootView.findViewById(R.id.vtxt11));
		secondText = (TextView)rootView.findViewById(R.id.vtxt12);
		stepImage = (ImageView)rootView.findViewById(R.id.vimg21);

		setPrevText(rootView, SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_BACK")));
		setNextText(rootView, SkinHelper.lookupString("adddevice_Next"));
		setTitleText(rootView, SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_Please_wait")));

		setNextVisibleOrInvisible(rootView, false);
		setTitleVisible(rootView, true);


		// 5.1.获取当前手机所连接热点名
		WifiInfo currentInfo = WifiHelper.getConnectionInfo();
		if (currentInfo != null) {
			this.ssid = currentInfo.getSSID();
		}
		// 5.2.初始化智能连接服务

		if (smartLinkManager != null) {
			smartLinkManager.stop();
			smartLinkManager = null;
		}
		smartLinkManager = new EasyLinkConfig(getActivity());
	}

	String deviceUuid = "";

	@Override
	public void onDestroy() {
		org.teleal.cling.android.EasyLinkNotifier.getInstance().deleteObserver(this);
		if (smartLinkManager != null) {
			smartLinkManager.stop();
			smartLinkManager = null;
		}

		if(checkTimer != null){
			checkTimer.cancel();
		}
		super.onDestroy();
	}

	public void onViewsReady(){}

	public void initState(){
		resetLink();
		initExtra();
	}
	public void initExtra(){
		if (rootView == null){
			return;
		}

	}

	@Override
	public void onPrevClicked() {
		super.onPrevClicked();
		// Marks the flow cancelled before stopping anything, so timer callbacks that are still
		// running do not move to another step.
		cancelled = true;
		if (scanTimer != null) {
			scanTimer.cancel();
		}
		if (smartLinkManager != null) {
			smartLinkManager.stop();
			smartLinkManager = null;
		}
		((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_WPS);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loadingAnim != null) {
			loadingAnim.stop();
			loadingAnim = null;
			System.gc();
		}
	}

	private void startScan(){
		new Thread(scanTask).start();
	}

	Timer scanTimer = null;
	long startTime = 0;
	long lastCheckTime = 0;
	/**
	 * Guards update so that only the first DEVICE_ON_LINE notice of a scan is handled; scanTask
	 * resets it to false.
	 */
	private AtomicBoolean onlineNotified = new AtomicBoolean(false);
	final Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			// Cancels any timer left from an earlier scan, so repeated starts do not stack
			// periodic searches.
			if (scanTimer != null ){
				scanTimer.cancel();
			}
			// 5.4.开始发送搜索命令
			AppLog.i("EZLINK", "开始发 ssdp:easylink");
			sendDiscovery();

			startTime = System.currentTimeMillis();
			scanTimer = new Timer();
			// Ticks every 1000 ms from now; each tick either resends discovery or ends the scan
			// once MAX_DURATION has passed.
			scanTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					checkScanTimeout();
				}
			}, 0, 1000);

			onlineNotified.set(false);
			// Assumes the host activity is LinkDeviceAddActivity; the password it returns is what
			// startLink sends.
			String PinCode = ((LinkDeviceAddActivity) getActivity()).getPassword();
			smartLinkManager.setProductType(ProductType.MAINMUZO);
			/*---------------智能连接设备状态----------------------*/
			smartLinkManager.setLinkCallback(new LinkCallback() {
				// Devices found by the link library are forwarded to EasyLinkNotifier, the same
				// notifier whose notices update handles.
				@Override
				public void onDeviceFound(Map deviceInfo) {
					org.teleal.cling.android.EasyLinkNotifier.getInstance().notifyDeviceOnline(deviceInfo);
				}
			});
			AppLog.i("EZLINK", "开始发密码");
			smartLinkManager.startLink(PinCode);

		}
	};

	private void checkScanTimeout() {
		// Times from startTime, which is set just before the timer starts; the first tick at delay
		// 0 sees a small elapsed time.
		if (System.currentTimeMillis()-startTime > EasyLinkConstants.MAX_DURATION){
			AppLog.i("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
			WAApplication.instance.mainService.getSsdpSearcher().restoreDefaultSearch();
			// stopEasyLink also cancels scanTimer, so no further ticks follow this one.
			stopEasyLink();
			if (getActivity() != null) {
				String failString = SkinHelper.lookupString("adddevice__connect_fail");
				WAApplication.instance.showToast(getActivity(), true, failString);
			}
			// Shows the retry step unless the user has already gone back.
			notifyRetry();
		}else{
			sendDiscovery();
		}
	}

	private void notifyRetry() {
		if (!cancelled && getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
			((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_RETRY);
		}
	}

	private void connectAsync(final String ip, final String deviceId, final String sercurity){
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					checkDeviceOnline(deviceId, ip, sercurity);
				} catch (Exception e) {
					// Any exception from checkDeviceOnline ends the flow: if the fragment is still
					// attached, a toast with the adddevice_Success string is shown and the
					// activity returns to music content.
					e.printStackTrace();
					if (getActivity() != null) {
						String failString = SkinHelper.lookupString("adddevice_Success");
						WAApplication.instance.showToast(getActivity(), true, failString);
						((LinkDeviceAddActivity) getActivity()).returnToMusicContent();
					}
				}
			}
		};
		// Posted through mainHandler, so checkDeviceOnline runs on that handler's looper thread
		// rather than on the caller's thread.
		mainHandler.post(task);
	}

	private void checkDeviceOnline(final String deviceId, final String ip, final String sercurity) {
		if (cancelled) {
			return;
		}
		AppLog.i("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + deviceId);
		// Switches the SSDP search to searchWiimuDevice now that the device has reported its
		// address.
		WAApplication.instance.mainService.getSsdpSearcher().searchWiimuDevice();
		// Adds the uuid: prefix only when it is missing, e.g. "1234" becomes "uuid:1234" and
		// "uuid:1234" stays as is; the timer below applies the same rule.
		if (!deviceId.contains("uuid:")) {
			deviceUuid = "uuid:" + deviceId;
		} else {
			deviceUuid = deviceId;
		}
		// Registers the device right away from its property reply, as master with the reported
		// name and SSID; a failure is ignored and the polling below still runs.
		DeviceCommands.fetchPropertyWithScheme(ip, sercurity, new DeviceCommands.PropertyCallback() {
			@Override
			public void onSuccess(String oriJson, DeviceProperty ds) {
				DeviceItem item = new DeviceItem();
				item.uuid = deviceUuid;
				item.IP = ip;
				item.pendSlave = "master";
				item.devStatus = ds;
				item.ssidName = ds.ssid;
				item.Name = ds.DeviceName;
				// parseInt needs upnp_version to be a decimal integer string, e.g. "1" gives 1.
				item.devInfoExt.upnp_version = Integer.parseInt(ds.upnp_version);
				AppLog.i("EZLINK", "设备直接上线, create deviceitem 添加到列表 ");
				WAApplication.instance.serviceManager.updateDlnaDevice(item);
			}
			@Override
			public void onFailure(Throwable e) {
			}
		});


		final long startTime = System.currentTimeMillis();

		checkTimer = new Timer();
		checkTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
						// Ticks come at 0, 2, 4 s and so on; the first tick past 40000 ms, near 42
						// s, cancels polling and shows the retry step.
						if (System.currentTimeMillis() - startTime > 40000) {
							AppLog.i("EZLINK", "MAX_CHECKING_DURATION  超时");
							if (checkTimer != null) {
								checkTimer.cancel();
							}
							onCheckTimeout();
						}
						else {
							String uuid;
							if (!deviceId.contains("uuid:"))
								uuid = "uuid:" + deviceId;
							else
								uuid = deviceId;

							DeviceItem foundItem = DeviceRegistry.getInstance().findDevice(uuid);
							// Matches only when the registry holds this uuid at the same IP the
							// device reported, so an entry at another address does not count as
							// success.
							if (foundItem != null && foundItem.IP.equals(ip)) {
								AppLog.i("EZLINK", "设备上线了 connected  " + foundItem.ssidName);
								if (checkTimer != null) {
									checkTimer.cancel();
								}
								WAApplication.instance.showLoading(getActivity(), false, null);
								onDeviceConnected(foundItem);
							}
							WAApplication.instance.mainService.getSsdpSearcher().searchWiimuDevice();
					}
			}
		},0, 2000);
	}

	private void onCheckTimeout(){
		if (!cancelled) {
			((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_RETRY);
		}
	}

	/**
	 * Hands the found device to the activity and shows the success step, unless the flow was
	 * cancelled.
	 */
	private void onDeviceConnected(DeviceItem deviceItem)
	{
		if(!cancelled)
		{
			((LinkDeviceAddActivity)getActivity()).setSelectedDevice(deviceItem);
			((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SUCCESS);
		}
	}

	@Override
	public synchronized void update(Observable observable, Object o) {
		if (o instanceof org.teleal.cling.android.EasyLinkNotifier.Notice) {
			org.teleal.cling.android.EasyLinkNotifier.Notice notify = (org.teleal.cling.android.EasyLinkNotifier.Notice) o;
			NotifyType eventType = notify.getType();
			// update is synchronized and the flag is read and set inside it, so two notices
			// arriving together still lead to a single connect.
			boolean isNotified = onlineNotified.get();
			if (eventType == NotifyType.DEVICE_ON_LINE && !isNotified) {
				AppLog.d("EZLINK", "Device on line success");
				onlineNotified.set(true);
				stopEasyLink();//收到设备回调成功，就关闭密码发送，防止继续发送密码

				// The notice's values must hold UUID, IP and SECURITY_MODE; SECURITY_MODE in
				// particular must be non-null for the toString call.
				Map<String, String> deviceInfo = notify.getValues();

				String deviceId = deviceInfo.get("UUID");
				String ip = deviceInfo.get("IP");
				String sercurity = deviceInfo.get("SECURITY_MODE").toString();
				EasylinkStopProxy.stopEasylink(ip,sercurity);//收到设备回调成功，就关闭密码发送，防止继续发送密码
				//connect device
				connectAsync(ip, deviceId, sercurity);
			}
		}
	}

	/**
	 * Sends an SSDP search with EasyLinkHeader; does nothing while upnpService is null.
	 */
	private void sendDiscovery() {
		AndroidUpnpService upnpService = WAApplication.instance.upnpService;
		if (upnpService != null) {
			upnpService.getControlPoint().search(new org.teleal.cling.model.message.header.EasyLinkHeader());
		}
	}



	/**
	 * Unlike onPrevClicked and onDestroy, this keeps the smartLinkManager reference and resets it
	 * instead of setting it to null; it also stops further notices by removing the observer.
	 */
	private void stopEasyLink() {
		org.teleal.cling.android.EasyLinkNotifier.getInstance().deleteObserver(this);
		if (scanTimer != null) {
			scanTimer.cancel();
		}
		if (smartLinkManager != null) {
			smartLinkManager.stop();
			smartLinkManager.stopSending();
			smartLinkManager.stopReceiving();
			smartLinkManager.reset();
		}
	}

	private void resetLink(){

	}

}
