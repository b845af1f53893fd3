/*
 * Base activity that, between onResume and onStop, receives four broadcast actions. Three are
 * forwarded to overridable hooks that are empty here; the fourth offers a firmware reset for the
 * device named by "uuid". It also builds a circular volume controller. dispatchVolumeKey seeds the
 * controller with the selected device's cached volume and passes key events to it. The
 * controller's up/down callbacks call adjustVolume, which sends the new level to the selected
 * device and its grouped devices over DLNA or through slave actions. Which route is taken depends
 * on the master/slave role, online state and play-medium mode.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.views.view.progress.CircularVolumeController;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.dlg.ConfirmDialog3;

import java.util.List;

public class DeviceLoserFragmentActivity extends RUDY_IndicatorFragmentActivity {

	/**
	 * Created in onCreate. dispatchVolumeKey only uses it once it is non-null.
	 */
	protected CircularVolumeController volumeController;

	/**
	 * Created when the activity is constructed, so posted runnables such as the delayed device
	 * removal run on that thread's looper.
	 */
	Handler handler = new Handler();

	
	/**
	 * Hook run when a "device losed" broadcast arrives. setupViewPager is the hook for "wifi
	 * disconnected", and onWifiConnected the hook for "wifi  connected".
	 */
	protected void initContentView() {

	}
	
	protected void setupViewPager() {
		
	}
	
	protected void onWifiConnected() {
		
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initVolumeController();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag stops a second registration if onResume runs again before onStop has
		// unregistered the receiver.
		if(receiverRegistered == false){
			IntentFilter filter = new IntentFilter();
			// onReceive compares action strings exactly. Each one added here must match the string
			// checked there, character for character.
			filter.addAction("device losed");// 设备断开
			filter.addAction("wifi disconnected");// wifi 断开
			filter.addAction("wifi  connected");// wifi 连接
			filter.addAction("firmware upgrade success");// 固件升级成功
			registerReceiver(connectionReceiver, filter);
			receiverRegistered = true;
		}
    }
	
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (action.equals("device losed")) 
			{
				initContentView();
			} 
			else if(action.equals("wifi disconnected")){
				setupViewPager();
			}
			else if(action.equals("wifi  connected")){
				onWifiConnected();
			}else if(action.equals("firmware upgrade success")){
				// If the "uuid" extra is missing or the registry has no device with that uuid, no
				// dialog is shown.
				if (intent.hasExtra("uuid")) {
					String uuid = intent.getStringExtra("uuid");
					DeviceItem device = DeviceRegistry.getInstance().findDevice(uuid);
					if (device != null) {
						showResetFirmwareDialog(device);
					}
				}
			}
		}
	};
	/**
	 * 显示强制重启弹框
	 */
	private void showResetFirmwareDialog(final DeviceItem device){
		// The cancel button is hidden, so confirm is the only visible button. Confirming dismisses
		// the dialog and starts resetFirmware, while onCancel only logs the device name.
		ConfirmDialog3 alert = new ConfirmDialog3(this);
		alert.initView();
		alert.setMessage(SkinHelper.lookupString("firmware_force_reset"));
		alert.setFrameBackground(R.drawable.shape_alexalanguage_dlg_frame);
		alert.setConfirmVisible(true);
		alert.setCancelVisible(false);
		alert.setConfirmText(SkinHelper.lookupString("reset_firmware"));
		alert.setListener(new ConfirmDialog3.ConfirmListener() {
	            @Override
	            public void onConfirm(Dialog dialog) {
	            	dialog.dismiss();
	            	resetFirmware(device);
				}

	            @Override
	            public void onCancel(Dialog dialog) {
			AppLog.logger.log("MUZO-UI",device.Name);
	            }
	        });
		alert.show();
	}

	/**
	 * 设备重启
	 */
	private void resetFirmware(final DeviceItem device){
		// The loading indicator stays up until the request fails, or until 5000 ms after it
		// succeeds.
		WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("devicelist_Please_wait"));
		DeviceCommands.sendGRequest(device, new EmptyResultCallback(){
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						WAApplication app = WAApplication.instance;
						// After a successful request, the device is dropped from serviceManager by
						// uuid before the loading indicator is hidden.
						app.serviceManager.removeDeviceByUuid(device.uuid);
						WAApplication.instance.showLoading(DeviceLoserFragmentActivity.this, false, null);
					}
				};
				// The runnable fires 5000 ms later on the handler. It refers to this activity for
				// hiding the loading indicator.
				handler.postDelayed(runnable, 5000);
			}
			
			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
				WAApplication.instance.showLoading(DeviceLoserFragmentActivity.this, false, null);
			}
		});
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onResume, so broadcasts are only received while the
		// activity is between onResume and onStop.
		if (receiverRegistered) {
			unregisterReceiver(connectionReceiver);				
			receiverRegistered = false;
		}
	}

	private boolean receiverRegistered = false;
	
	@Override
	protected int initTabs(List<TabInfo> pageTabs) {
		return 0;
	}

	private void initVolumeController() {
		// The volume view starts invisible, with its start angle set to 90.
		volumeController = new CircularVolumeController(this);
		//1.注册布局文件
		volumeController.setLayout(R.layout.volume_controller, R.id.volumeView);
        //2. 设置view的属性
		volumeController.getVolumeView().setVisibility(View.INVISIBLE);
		volumeController.getVolumeView().setStartAngel(90);
		volumeController.getVolumeView().setImageResource(R.drawable.icon_ling);
	    
	    //3. 设置增加减小声音后的监听器
	    volumeController.setVolumeListener(new CircularVolumeController.VolumeListener() {
			@Override
			public boolean onVolumeUp(int volume, int delta) {
				// The controller's new level is passed as the target volume. delta is ignored, and
				// only the direction flag differs between the two callbacks.
				adjustVolume(volume, false);
		        return true;
			}
			@Override
			public boolean onVolumeDown(int volume, int delta) {
				adjustVolume(volume, true);
		        return true;
			}
		});
	}

	/**
	 * The parameter is the target volume for the selected device itself. Grouped devices in the
	 * first branch instead step by pagerLimit from their own cached volume and are clamped to
	 * 0..100. With a step of 5, a device at 97 going up becomes 100 rather than 102, and one at 3
	 * going down becomes 0 rather than -2.
	 */
	private void adjustVolume(int max, boolean isDown) {
		if(MenuSlideManager.getInstance().getPlayMediumState().isModeTwo() == false){
			DeviceItem currentDevice = WAApplication.instance.selectedDevice;
			if(currentDevice != null){

				String uuid = currentDevice.uuid;

				AppLog.logger.d("MUZO-UI", "seekvol entry:" + currentDevice);

				// Only "master" and "slave" are handled; any other pendSlave value changes
				// nothing. For a master, nothing is sent to it or its group unless a DLNA service
				// exists for its uuid.
				if(currentDevice.pendSlave.equals("master")){

					DlnaService upnpService = DlnaServiceManager.getInstance().getService(uuid);

					if(upnpService != null) {

						upnpService.setVolume(max);
						DeviceItem dev00 = currentDevice;
						dev00.devInfoExt.mVolumeDelayedTimer.updateStartTime();
						dev00.devInfoExt.setDlnaCurrentVolumeByLocal(max);

						// These are the devices grouped under this master, matched by router to
						// its uuid.
						List<DeviceItem> groups = DeviceGroupManager.getInstance().getDevicesByRouter(uuid);
						for (int i = 0; i < groups.size(); i++) {
							DeviceItem dev = groups.get(i);
							if (dev != null) {
								int newVolume = 0;
								int curVol = dev.devInfoExt.getDlnaCurrentVolume();
								if (true == isDown) {
									if (curVol - MusicContentPagersActivity.pagerLimit < 0)
										newVolume = 0;
									else
										newVolume = curVol - MusicContentPagersActivity.pagerLimit;
								} else {
									if (curVol + MusicContentPagersActivity.pagerLimit > 100)
										newVolume = 100;
									else
										newVolume = curVol + MusicContentPagersActivity.pagerLimit;
								}

								// When online, each grouped device is set through the master with
								// SlaveDeviceActions. When offline, each device's own DLNA service
								// is used, and devices without one are skipped.
								if (WAApplication.instance.isOnline == true) {
									dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
									SlaveDeviceActions.setSlaveVolume(currentDevice, dev, newVolume);
									dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
									dev.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);
								} else {
									DlnaService upnpService01 = DlnaServiceManager.getInstance().getService(dev.uuid);
									if (upnpService01 != null) {
										dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
										upnpService01.setVolume(newVolume);
										dev.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);
										dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
									}
								}
							}
						}

					}

				}else if(currentDevice.pendSlave.equals("slave")){

					// An offline slave is set directly over its own DLNA service. An online slave
					// is set through its master, looked up by the slave's Router field, and
					// nothing is sent if no master is found.
					if(WAApplication.instance.isOnline == false){
						DlnaService upnpService = DlnaServiceManager.getInstance().getService(uuid);
						if(upnpService != null) {
							upnpService.setVolume(max);
							DeviceItem dev00 = currentDevice;
							dev00.devInfoExt.mVolumeDelayedTimer.updateStartTime();
							dev00.devInfoExt.setDlnaCurrentVolumeByLocal(max);
							dev00.devInfoExt.mVolumeDelayedTimer.updateStartTime();
						}
					}else{
						DeviceItem master = DeviceRegistry.getInstance().findDevice(currentDevice.Router);
						AppLog.logger.d("MUZO-UI", "masterDev=" + master);
						if(master != null){
							SlaveDeviceActions.setSlaveVolume(master, currentDevice, max);
						}
					}

					// This cache update runs whichever path was taken, even when no command was
					// sent.
					DeviceItem masterDev = DeviceGroupManager.getInstance().getDevice(currentDevice.uuid);
					if(masterDev != null){
						masterDev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
						masterDev.devInfoExt.setDlnaCurrentVolumeByLocal(max);
					}

				}

			}
		}else{
			// In mode two, the app's current player is used instead of a per-uuid DLNA lookup.
			DeviceItem currentDevice = WAApplication.instance.selectedDevice;
			if(currentDevice != null){
				DlnaService upnpService = WAApplication.instance.getPlayer();
				if(currentDevice.pendSlave.equals("master")){

					List<DeviceItem> groups = DeviceGroupManager.getInstance().getDevicesByRouter(
							currentDevice.uuid);
					// Here every grouped device gets the same target volume rather than a step.
					// The cache is written with setDlnaCurrentVolume, not the ByLocal variant.
					for (DeviceItem dev : groups) {
						SlaveDeviceActions.setSlaveVolume(currentDevice, dev, max);
						dev.devInfoExt.setDlnaCurrentVolume(max);
						dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
					}

					if(upnpService != null){
						upnpService.setVolume(max);
					}

					currentDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
					currentDevice.devInfoExt.setDlnaCurrentVolumeByLocal(max);

				}else{
					// A non-master device in mode two is only changed while offline; online it
					// does nothing.
					if(WAApplication.instance.isOnline == false){

						if(upnpService != null){
							upnpService.setVolume(max);
						}

						currentDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
						currentDevice.devInfoExt.setDlnaCurrentVolumeByLocal(max);
					}
				}
			}
		}
	}

	/**
	 * Returns false when there is no selected device or no controller, so the caller can fall back
	 * to other handling. Otherwise it returns the controller's result. The controller is first set
	 * to the device's cached volume, so the change starts from that level.
	 */
	protected boolean dispatchVolumeKey(int action, int keyCode, KeyEvent event) {

		DeviceItem currentDevice = WAApplication.instance.selectedDevice;
		if(currentDevice != null){
			int volume = currentDevice.devInfoExt.getDlnaCurrentVolume();
			if(volumeController != null){
				volumeController.setVolume(volume);
				return volumeController.onKeyEvent(action, keyCode, event);
			}

		}
		return false;
	}
}
