/*
 * Lists the devices flagged for a firmware update and runs one UpgradeTask per device. A run
 * starts either from a row, through the UpgradeListener callback startUpdate, or from the Update
 * All button. onResume rebuilds the list from DeviceRegistry, and startFirmwareUpdate marks a
 * device as running and starts its task. The task's progress callback then moves the device
 * through the updateInfo states, while updateDoneButton keeps Done disabled whenever any device is
 * in state 2. The back key is swallowed, and the screen is kept on while resumed.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.firmware.FirmwareUpdate;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateHelper;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeviceFabriqUpgradeActivity extends Activity implements UpgradeListener {

	private ListView deviceList;
	private Button doneButton;
	private Button updateAllButton;
	private TextView forceTipView;
	private TextView tip2View;
	private TextView titleView;
	DeviceUpgradeAdapter upgradeAdapter;
	LinearLayout stateLayout;
	LinearLayout backgroundLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_fabriq_upgrade);
		
		backgroundLayout = (LinearLayout) findViewById(R.id.background);
		forceTipView = (TextView) findViewById(R.id.force_tip1);
		tip2View = (TextView) findViewById(R.id.fabriq_tip2);
		deviceList = (ListView) findViewById(R.id.upgrade_device_list);
		doneButton = (Button) findViewById(R.id.btn_done);
		updateAllButton = (Button) findViewById(R.id.updateAll);
		
		titleView = (TextView) findViewById(R.id.vtitle);
		titleView.setText( SkinHelper.formatTitle( SkinHelper.lookupString("devicelist_Update") ) );
	
		forceTipView.setText(SkinHelper.lookupString("force_tip1"));
		updateAllButton.setText(SkinHelper.lookupString("update_all"));
		doneButton.setText( SkinHelper.lookupString("devicelist_Done").toUpperCase() );
		
		upgradeAdapter = new DeviceUpgradeAdapter(this);
		upgradeAdapter.setUpgradeListener(this);
		
		deviceList.setAdapter(upgradeAdapter);
		
		stateLayout = (LinearLayout) findViewById(R.id.statelayout);
		
		stateLayout.setVisibility(View.VISIBLE);
		// Fills the queue with the 100 values 5000 to 5099. Each update start polls the next one
		// in order, so the first start gets 5000.
		pendingIndices.clear();
        for (int i = 5000; i < 5100; i ++)
        	pendingIndices.offer(i);
		
		doneButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DeviceFabriqUpgradeActivity.this.finish();
			}});
		
		updateAllButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button is disabled and restyled before the loop, and nothing here enables it
				// again.
				updateAllButton.setEnabled(false);
				updateAllButton.setBackgroundResource(R.drawable.devicemanage_update_fabriq_013_highlighted);
				List<DeviceItem> items = upgradeAdapter.items;
				for (int i = 0; i < items.size(); i ++)
				{
					// Starts every device in state 1, as set in onResume, or in state 3, which the
					// progress callback sets on negative statuses. Devices in state 2 (running) or
					// 4 (finished) are skipped.
					if (items.get(i).updateInfo.state == 1 || items.get(i).updateInfo.state == 3 )
					{
						DeviceFabriqUpgradeActivity.this.startFirmwareUpdate(items, i, pendingIndices.poll());
					}
				}
				
			}});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets static flags: FirmwareUpdateState.updating was set true by startFirmwareUpdate.
		FirmwareUpdateState.updating = false;
		MusicContentPagersActivity.firmwareUpgradeShown = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Keep-screen-on is added in onResume and removed here, so it applies only while this
		// screen is in the foreground.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		List<DeviceItem> devices = DeviceRegistry.getInstance().getAllDevices();
		
		List<DeviceItem> needUpdateDevices = new ArrayList<DeviceItem>();
		for (DeviceItem deviceItem : devices) {
			// Rebuilds the list from the registry on every resume and resets each flagged device
			// to state 1 with progress 0, except devices whose update is still running.
			if (deviceItem.devInfoExt.getVerUpdateFlag() == 1) {
				deviceItem.updateInfo.needUpdate = true;
				if (deviceItem.updateInfo.state != 2)
					deviceItem.updateInfo.progress = 0;
				deviceItem.updateInfo.deviceName = deviceItem.ssidName;
				deviceItem.updateInfo.currentVersion = deviceItem.devStatus.firmware;
				deviceItem.updateInfo.destVersion = deviceItem.devStatus.NewVer;
				if (deviceItem.updateInfo.state != 2)
					deviceItem.updateInfo.state = 1;
				needUpdateDevices.add(deviceItem);
			}
		}
		// With no flagged devices, the adapter and tip keep their previous content. Otherwise the
		// tip shows the first device's NewVer.
		if (needUpdateDevices.size() > 0) {
			String newVersion = needUpdateDevices.get(0).devStatus.NewVer;
			String fabriqTip2 = String.format(SkinHelper.lookupString("fabriq_tip2"), newVersion);
			tip2View.setText(fabriqTip2);
			upgradeAdapter.setItems(needUpdateDevices);
			upgradeAdapter.notifyDataSetChanged();
		}
		
		updateDoneButton();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so only Done closes the activity, and Done is disabled while any
		// update runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	private ConfirmDialog2 progressDialog = null;
	
	public void setDoneEnabled( boolean enabled ) {
		doneButton.setEnabled(enabled);
	}
	
	/**
	 * Done is enabled only when no item is in state 2, which includes an empty list.
	 */
	public void updateDoneButton() {
		List<DeviceItem> items = upgradeAdapter.items;
		boolean enabled = true;
		for (int i = 0; i < items.size(); i ++)
		{
			if (items.get(i).updateInfo.state == 2) {
				enabled = false;
			}
		}
		setDoneEnabled(enabled);
	}
	
    public ConcurrentLinkedQueue<Integer> pendingIndices = new ConcurrentLinkedQueue<Integer>();
    boolean updating = false;
	
	@Override
	public void startUpdate(final List<DeviceItem> devices, final int index) {
		startFirmwareUpdate(devices, index, pendingIndices.poll());
	}
	
	/**
	 * Sets the global enable and updating flags and points FirmwareUpdateHelper at this device. It
	 * then marks the device as state 2 at progress 0 before the task starts, so Done is disabled
	 * at once.
	 */
	public void startFirmwareUpdate(final List<DeviceItem> devices, final int index, int queueIndex) {
		FirmwareUpdate.enabled = true;
        final UpgradeTask task = new UpgradeTask( DeviceFabriqUpgradeActivity.this );
        FirmwareUpdateState.updating = true;
        FirmwareUpdateHelper.setDevice(devices.get(index));
        devices.get(index).updateInfo.progress = 0;
        devices.get(index).updateInfo.state = 2;
        upgradeAdapter.notifyDataSetChanged();
        updateDoneButton();
		
        task.start( devices.get(index), new ProgressCallback() {
			@Override
			public void onProgress(final int status, final int progress) {
				AppLog.AppLogger.log("FIRMWARE-UPDATE", "status=" + status + "||progress=" + progress);
				// Runs through runOnUiThread because it changes the adapter and the Done button,
				// which belong to the UI thread, while the callback's thread is chosen by
				// UpgradeTask.
				DeviceFabriqUpgradeActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						
						// Status 0 reports progress. Status 2 cancels the task and ends in state 4
						// at 100%. Status -3 cancels the task and ends in state 3. Statuses -1 and
						// -2 set state 3 without cancelling. Any other status changes nothing.
						if (status == 0) {
							devices.get(index).updateInfo.progress = progress;
							devices.get(index).updateInfo.state = 2;
							upgradeAdapter.notifyDataSetChanged();
							updateDoneButton();
						} else if (status == 2) {
							task.cancel();
							
							// When the registry still has a device with this uuid, currentVersion
							// is taken from its firmware field; otherwise it keeps its old value.
							DeviceItem item = DeviceRegistry.getInstance().findDevice(devices.get(index).uuid);
							if (item != null) {
								devices.get(index).updateInfo.currentVersion = item.devStatus.firmware;
							}
					        devices.get(index).updateInfo.progress = 100;
					        devices.get(index).updateInfo.state = 4;
					        upgradeAdapter.notifyDataSetChanged();
					        updateDoneButton();
						} else if (status == -3) {
							task.cancel();
							
							DeviceItem item = DeviceRegistry.getInstance().findDevice(devices.get(index).uuid);
							if (item != null) {
								devices.get(index).updateInfo.currentVersion = item.devStatus.firmware;
							}
					        devices.get(index).updateInfo.state = 3;
					        upgradeAdapter.notifyDataSetChanged();
					        updateDoneButton();
						} else if (status == -1) {
					        devices.get(index).updateInfo.state = 3;
					        upgradeAdapter.notifyDataSetChanged();
					        updateDoneButton();
						} else if (status == -2) {
							devices.get(index).updateInfo.state = 3;
					        upgradeAdapter.notifyDataSetChanged();
					        updateDoneButton();
						}
					}});
			}
		});
	}
}
