/*
 * Shows the Bluetooth devices known to the device held in WAApplication.instance.tempDevice and
 * lets the user connect, disconnect, forget or open more options for each one. While resumed,
 * messageHandler asks the presenter for a fresh list every 5 seconds. Item actions record
 * selectedPosition and pendingAction and call the presenter, which answers through the BTCallback
 * methods, with requestRefresh applying the pending change to the local list. EventBus events,
 * received between onResume and onPause, update an item's connect state by address or close the
 * page when the host device goes offline.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.callback.BTCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTPresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTPresenterImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragBTDevicesInfo extends FragBTTransmitterBase implements BTCallback{
	
	/**
	 * Host device taken from the application in onCreate; its uuid is copied to deviceUuid for the
	 * offline checks.
	 */
	private DeviceItem deviceItem;
	private String deviceUuid = "";
	private BTPresenter presenter;
	/**
	 * Index into devices for the last item action, read later by messageHandler when it applies
	 * pendingAction.
	 */
	private int selectedPosition = 0;
	private BTDeviceItem selectedDevice;
	/**
	 * Holds one of "index item", "More", "forget" or "Disconnect"; messageHandler compares these
	 * exact strings, and any other value changes no item.
	 */
	private String pendingAction = "";
	private Button backButton;
	private TextView titleView;
	private Button moreButton;
	private ListView deviceListView;
	private TextView devicesLabel;
	private TextView hintView;
	private TextView pairNewView;
	private RelativeLayout popupLayout;
	private TextView errorView;
	private ImageView closeImage;
	
	/**
	 * Starts true, so no polling happens before onResume; onPause, the back button and pair-new
	 * set it to true again.
	 */
	private boolean paused = true;
	
	/**
	 * Handed to the adapter through setDevices. It is null if setDeviceList was given null, and
	 * updateDevices then replaces it with an empty list.
	 */
	private List<BTDeviceItem> devices = new ArrayList<BTDeviceItem>();
	private PairedDeviceAdapter deviceAdapter;
	
	/**
	 * Keeps the caller's list itself, not a copy, so later edits on either side are shared;
	 * onResume hands it to the adapter.
	 */
	public void setDeviceList(List<BTDeviceItem> btDevices) {
	    devices = btDevices;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    deviceItem = WAApplication.instance.tempDevice;
	    deviceUuid = deviceItem.uuid;
	    // WAApplication.instance.tempDevice must already be set when this page is created, since
	    // its uuid is read here.
	    presenter = new BTPresenterImpl(this);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The view is built and wired once per fragment instance; a later onCreateView call reuses
		// rootView.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.frag_bt_devices_info, null);
			initView();
			bindSlots();
			initUtils();
		}	
		return rootView;
	}
	
	@Override
    public void onPause() {
       super.onPause();
       // Unregistering here and registering again in onResume keeps EventBus subscriptions
       // balanced across pause and resume.
       EventBus.getDefault().unregister(this);
       paused = true;
	}

	@Override
	public void initView() {
		backButton = (Button)rootView.findViewById(R.id.vback);
		titleView = (TextView)rootView.findViewById(R.id.vtitle);
		moreButton = (Button)rootView.findViewById(R.id.vmore);
		deviceListView = (ListView)rootView.findViewById(R.id.vlist);
		devicesLabel = (TextView)rootView.findViewById(R.id.tv_1);
		hintView = (TextView)rootView.findViewById(R.id.tv_2);
		pairNewView = (TextView)rootView.findViewById(R.id.tv_pair_dev);
		popupLayout = (RelativeLayout)rootView.findViewById(R.id.relayout2);
		errorView = (TextView)rootView.findViewById(R.id.tv_3);
		closeImage = (ImageView)rootView.findViewById(R.id.iv_close);
		
		//set content
		moreButton.setVisibility(View.INVISIBLE);
		titleView.setMaxWidth(resources.getDimensionPixelOffset(R.dimen.width_260));
		titleView.setTextSize(18);
		titleView.setText(SkinHelper.lookupString("devicelist_Bluetooth_Setting"));
		devicesLabel.setText(SkinHelper.lookupString("devicelist_Bluetooth_Devices"));
		hintView.setText(SkinHelper.lookupString("devicelist_Select_a_previously_paired_device_"));
		pairNewView.setText(SkinHelper.lookupString("devicelist_Pair_a_New_Device"));
		errorView.setText(SkinHelper.lookupString("devicelist_Unable_to_connect_to_your_Bluetooth_device__Please_try_again_"));
		closeImage.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_003);
		
		
		deviceListView.addFooterView(new ViewStub(getActivity()));
		deviceAdapter = new PairedDeviceAdapter(getActivity().getApplicationContext());
		deviceListView.setAdapter(deviceAdapter);
	}
	
	@Override
    public void onResume() {
       super.onResume();
       EventBus.getDefault().register(this);
       paused = false;
       if (devices != null) {
	       deviceAdapter.setDevices(devices);
       }
       // Starts the poll loop: message 100 reaches scheduleRefresh, which posts the next 100 after
       // 5000 ms.
       messageHandler.sendEmptyMessage(100);
    }
   
	/**
	 * A message whose what is 100 drives polling. Any other value, such as the 0 sent by
	 * requestRefresh, applies pendingAction at selectedPosition to devices and then pushes the
	 * list to the adapter.
	 */
	public Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				// A 100 already queued when the page pauses is dropped here, which ends the loop
				// until onResume posts a new one.
				if (!(paused)) {
				    scheduleRefresh();
				}
			} else {
	            if (pendingAction.equals("More")) {
	                toggleMoreOption(selectedPosition);
                } else if(pendingAction.equals("forget")) {
                    // The item is removed only while selectedPosition is still inside the list;
                    // otherwise the list is left as it is.
                    if (devices != null && selectedPosition < devices.size()) {
    		            devices.remove(selectedPosition);
                    }
                } else if (pendingAction.equals("Disconnect")) {
                    BTDeviceItem btDevice = devices.get(selectedPosition);
                    // Disconnect closes the more-options row and marks the item as not connected
                    // (0).
                    btDevice.bItemMoreOption = false;
                    btDevice.connectState = 0;
                    devices.set(selectedPosition, btDevice);
                } else if (pendingAction.equals("index item")) {
                    BTDeviceItem btDevice = devices.get(selectedPosition);
                    // A connect action marks the item as connected (1).
                    btDevice.connectState = 1;
                    devices.set(selectedPosition, btDevice);
                }
	            
	            deviceAdapter.setDevices(devices);
	            deviceAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Asks the presenter for the list with a null second argument and queues the next poll in 5
	 * seconds. Checking paused here stops a refresh from running after a pause.
	 */
	private void scheduleRefresh() {
			if (!paused) {
			    presenter.refreshDeviceList(deviceItem, null);
				messageHandler.sendEmptyMessageDelayed(100, 5000);
		}
	}
	
	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops polling before the activity finishes.
				paused = true;
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		
		pairNewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops polling before this page is replaced by FragNewAvailableSpeaker in the
				// frmlayout_bt container.
				paused = true;
				FragNewAvailableSpeaker fragment = new FragNewAvailableSpeaker();
		    	WeakReference<Fragment> weakFragment = new WeakReference<Fragment>(fragment);
		    	FragmentNavigator.replaceFragment(getActivity(),R.id.frmlayout_bt, weakFragment.get(), false);
				System.gc();
			}
		});
		
		
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopupLayout();
			}
		});
		
		deviceAdapter.setItemActionListener(new PairedDeviceAdapter.OnItemActionListener() {
			@Override
			public void onItemClick(int position) {
				selectedPosition = position;
				pendingAction = "index item";
				selectedDevice = devices.get(position);
				// only connect when the device is not connected yet
				if(selectedDevice.connectState != 1)
				    presenter.connectDevice(deviceItem, selectedDevice);
			}
			
			@Override
			public void onMoreClick(int position) {
			    selectedPosition = position;
			    pendingAction = "More";
			    // No presenter call: requestRefresh applies "More" at once, toggling this row's
			    // options.
			    requestRefresh();
			}
			
			@Override
			public void onForgetClick(int position) {
				selectedPosition = position;
				pendingAction = "forget";
				selectedDevice = devices.get(position);
				presenter.forgetDevice(deviceItem, selectedDevice);
			}
			
			@Override
			public void onDisconnectClick(int position) {
				selectedPosition = position;
				pendingAction = "Disconnect";
				selectedDevice = devices.get(position);
				presenter.disconnectDevice(deviceItem, selectedDevice);
			}
		});
	}
	
	/**
	 * Opens the options of at most one row: the row at position flips and every other row closes.
	 * For example, flags [true,false,false] with position 1 become [false,true,false], and a
	 * second call with 1 leaves all of them false.
	 */
	private void toggleMoreOption(int position) {
	    int size = devices.size();
	    for (int  i = 0; i < size; i++) {
	        BTDeviceItem deviceItem = devices.get(i);
	        if (i == position) {
	            deviceItem.bItemMoreOption = !deviceItem.bItemMoreOption;
            } else {
                deviceItem.bItemMoreOption = false;
            }
	        devices.set(i, deviceItem);
        }
    }
	
	@Override
	public void initUtils() {
	
	}

	@Override
	public void updateDevices(Object dataList) {
		// Only a List is accepted, and its elements are cast to BTDeviceItem unchecked. A load
		// into an empty list copies every item, and later loads merge by address.
		if (dataList != null) {
			if(dataList instanceof List<?>){
			    List<BTDeviceItem> newDevices = (List<BTDeviceItem>)dataList;
			    if (devices == null) {
		            devices = new ArrayList<BTDeviceItem>();
		        }
				if (newDevices != null) {
				    if (devices.size() <= 0) {
				        devices.addAll(newDevices);
                    } else {
                        mergeDevices(newDevices);
                    }
				}
				deviceAdapter.setDevices(devices);
			}
		}
	}
	
	/**
	 * Merges by address: a new item with the same non-blank address replaces the old one in place,
	 * an unknown address is appended, and items with a blank address are skipped. Existing items
	 * missing from newDevices stay. For example [X,Y] merged with [Y',Z,blank] becomes [X,Y',Z].
	 */
	private void mergeDevices(List<BTDeviceItem> newDevices) {
	    BTDeviceItem newDevice;
	    boolean added;
	    int newSize = newDevices.size();
	    for (int i = 0; i < newSize; i++) {
	        newDevice = newDevices.get(i);
	        if (StringUtils.isBlank(newDevice.address)) {
                continue;
            }
	        added = false;
	        for (int k = 0; k < devices.size(); k++) {
	            BTDeviceItem btDevice = devices.get(k);
                if (!StringUtils.isBlank(btDevice.address) && newDevice.address.equals(btDevice.address)) { //update device
                    devices.set(k, newDevice);
                    added = true;
                    break;
                }
            }
	        if (!added) {
                devices.add(newDevice);
            }
        }
	}
	
	@Override
	public void showErrorMessage(String errorType) {
		// Only the "pairing failed" type shows a toast; other types are ignored.
		if(!StringUtils.isBlank(errorType)){
			if(errorType.equals("pairing failed")){
				WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("devicelist_Pairing_Failed"));
			}
		}
	}
	
	@Override
	public void requestRefresh() {
	    // Message.obtain leaves what at 0, so this message takes messageHandler's else branch
	    // rather than the poll, and it runs later on the handler's thread.
	    Message m = Message.obtain();
        m.setData(new Bundle());
        messageHandler.sendMessage(m);
    }
	
	@Override
	public void showPairing() {
	    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("devicelist_Pairing_On"));
    }
	
	@Override
	public void showStartingConnection() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("devicelist_Start_connection"));
	}
	
	@Override
	public void showDisconnecting() {
	    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("devicelist_Disconnecting"));
    }
	
	@Override
	public void hideLoading() {
	    // Passing false hides the loading indicator that the pairing, connection and disconnect
	    // methods show.
	    WAApplication.instance.showLoading(getActivity(), false, null);
    }
	
	@Override
	public void showPopupLayout() {
	    if (popupLayout != null) {
	        popupLayout.setVisibility(View.VISIBLE);
        }
	}
	
	public void hidePopupLayout() {
	    if (popupLayout != null) {
	        popupLayout.setVisibility(View.GONE);
        }
	}
	
	private void handleDeviceStatus(DeviceStatusEventMessage eventMessage) {
	    String uuid = eventMessage.getUuid();
	    if (StringUtils.isBlank(uuid)) {
            return;
        }
	    
        // With no host device to compare against, any offline event that carries a uuid closes the
        // page.
        if (deviceItem == null || StringUtils.isBlank(deviceUuid)) {
            getActivity().finish();
            return;
        }
        
        // Whether the offline device is the one in use is decided by DeviceRegistry.isSameUuid,
        // not by a plain string equals.
        if (DeviceRegistry.getInstance().isSameUuid(uuid, deviceUuid)) {
            // the device in use went offline: close the page
            if (getActivity() != null) {
                AppLogger.log("BLUETOOTH", "当前操作的设备掉线");
                getActivity().finish();
            }
        } 
	}
	
	/**
	 * Updates only the first item whose address matches; connectState becomes 1 on BT_STATUS_OK
	 * and 0 on any other status.
	 */
	private void updatePairStatus(String address, int pairStatus) {
	    // Nothing to update before the list is loaded or the adapter is created.
	    if (devices == null || devices.size() <= 0 || deviceAdapter == null) {
            return;
        }
	    
        BTDeviceItem btDeviceItem;
        for (int i = 0; i < devices.size(); i++) {
            btDeviceItem = devices.get(i);
            if (StringUtils.isBlank(btDeviceItem.address) || !btDeviceItem.address.equals(address)) {
                continue;
            }
            if (pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt()) {
                btDeviceItem.connectState = 1;
                // The loading indicator is hidden only on success; a failure status leaves it
                // shown.
                hideLoading();
            } else {
                btDeviceItem.connectState = 0;
            }
            devices.set(i, btDeviceItem);
            break;
        }
        
        // The adapter gets the list even when no address matched.
        deviceAdapter.setDevices(devices);
	}
	
	/**
	 * Runs on the main thread, so it can change devices and the adapter directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTEventMessage(BTEventMessage eventMessage) {
        AppLogger.log("BLUETOOTH", "历史页面连接变化时回调响应: " + eventMessage.toString());
        updatePairStatus(eventMessage.getAddress(), eventMessage.getBTPairStatus());
    }
	
	/**
	 * Only events with status 1 are acted on; the others are just logged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusEventMessage(DeviceStatusEventMessage eventMessage) {
        AppLogger.log("BLUETOOTH", "历史页面设备掉线回调响应: " + eventMessage.toString() + ", 当前操作设备数据: " + deviceUuid);
        if (eventMessage.getEvent_dev_status() == 1) { // 设备下线
            handleDeviceStatus(eventMessage);
        }
    }
}
