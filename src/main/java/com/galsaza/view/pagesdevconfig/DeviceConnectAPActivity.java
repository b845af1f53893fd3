/*
 * Lets the user pick a Wi-Fi network for WAApplication.instance.tempDevice to join, then brings
 * the phone onto a network afterwards. refreshApList fetches the device's current SSID, then its
 * scan results, and shows them sorted in the list. Tapping an entry goes through promptAndConnect,
 * which asks for a password on secured networks, and then connectDevice. connectDevice sends the
 * choice to the device and, after a delay, steers WifiConnector through connectListener and then
 * reconnectListener. The Handler, the tempDevice and the static showHeader are shared across these
 * steps, and onResume clears the handler before refreshing.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceCommands;
import com.galsaza.adapter.WifiConfigAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.AudioUtils;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.dlg.PasswordDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceConnectAPActivity extends Activity {
	
	/**
	 * Static, and read in initViews and finishWithAnimation. When it is false the header stays
	 * hidden and finishWithAnimation does nothing, so the activity stays open after a connection
	 * attempt.
	 */
	public static boolean showHeader = false;
	
	ListView deviceListView;
	DeviceProperty deviceProperty;
	RelativeLayout headerLayout;
	Button refreshButton;
	TextView connectedHintView;
	TextView titleView;
	ImageView backButton;
	/**
	 * Connects the phone itself to a network; connectDevice and waitForDeviceConnect swap its
	 * listener between connectListener and reconnectListener.
	 */
	WifiConnector wifiHelper;
	/**
	 * Stores passwords keyed by decoded SSID, for prefilling and saving in promptAndConnect.
	 */
	PasswordStore connectionHelper;
	WifiConfigAdapter apListAdapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifi_config_ap);
        initViews();
        setListeners();
        initHelpers();
    }

    public void initViews()
    {
    	deviceListView = (ListView) findViewById(R.id.vlist);
    	titleView = (TextView) findViewById(R.id.vtitle);
    	connectedHintView = (TextView) this.findViewById(R.id.vdevice_select_namedhint);
    	refreshButton = (Button) this.findViewById(R.id.device_add_refresh);
    	headerLayout = (RelativeLayout) this.findViewById(R.id.vheader);
    	backButton = (ImageView) this.findViewById(R.id.vback);
    	
    	
    	if (showHeader) {
        	headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
    	
    	refreshButton.setText(SkinHelper.lookupString("Refresh"));
    	if (titleView != null) {
    		titleView.setText(SkinHelper.lookupString("Connect App"));
		}
    	
    }
    
    public void setListeners()
    {
    	deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				// Reads whichever adapter is installed now; refreshApList replaces it on every
				// refresh, so pos indexes the sorted list on screen.
				WifiConfigAdapter adapter1 = (WifiConfigAdapter) deviceListView.getAdapter();
				ApInfo ap = adapter1.getWifiList().get(pos);
				promptAndConnect(ap, DeviceConnectAPActivity.this);
			}});
    	refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshApList();
			}
		});
    	
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	
    	
    }
    
    public void initHelpers()
    {
    	connectionHelper = new PasswordStore(this);
    	wifiHelper = new WifiConnector(this);
    	AudioUtils.setMusicVolumeControl(this);
    }
    
    private void promptAndConnect(final ApInfo apInfo, final Activity activity) 
    {
    	// Any encry other than the exact string "NONE" takes the password path. This includes the
    	// empty encry that refreshApList gives its added entry.
    	boolean secured = !apInfo.encry.equals( "NONE" );
    	final DeviceItem dev = WAApplication.instance.tempDevice;
    	
    	if ( secured ) 
    	{
    		// 1. fetch password
    		final String ssid = ByteStringUtils.hexToText(apInfo.ssid);
	    	String password = connectionHelper.getPassword( ssid );
	    	
	    	// With no saved password, the dialog is prefilled with an empty string.
	    	if (password == null)
	    		password = "";
	    	
	    	// 2. prompt user to enter the password
	    	final PasswordDialog dialog = new PasswordDialog(this, password, dev.Name);
	    	String message = SkinHelper.lookupString("adddevice_Connect_to_Network");
	    	message += "\n\n" + SkinHelper.lookupString("adddevice_Please_enter_the_password");
	    	dialog.setMessage(message);
	    	dialog.setListener( new PasswordDialog.PasswordDialogListener() {
	    		@Override
	    		public void onCancel() {
	    			dialog.dismiss();
	    		}
	
	    		@Override
	    		public void onConfirm(boolean apply, String password) { 
                    // Rejects null, empty or shorter-than-5 input with a toast, so "abcd" fails
                    // and "abcde" passes. The dialog closes either way, so a rejected user must
                    // tap the network again. Only an accepted password is saved under the SSID.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                    	WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
	                    // 3. remember the password provided by user
	                    connectionHelper.savePassword(ssid, password);
	                    connectDevice(apInfo, password);
                    }
                    dialog.dismiss();
	    		}
	    	} );
	    	dialog.show();
    	}
    	else
    	{
    		// Open networks are joined with an empty password and no prompt.
    		connectDevice( apInfo, "" );
    	}
    }
    
    /**
     * Bound to the thread that constructs the activity. It carries the delayed check from
     * connectDevice and the posts from waitForDeviceConnect, and onResume empties it.
     */
    Handler handler = new Handler();
    
    /**
     * Sends the AP choice to the device, then waits 2000 ms before checking whether the phone is
     * on that SSID. If it is, the flow ends. If not, WifiConnector joins the phone to it with
     * connectListener and its dialog off; failure or not-found then falls back to
     * waitForDeviceConnect.
     */
    private void connectDevice( final ApInfo apInfo, final String password )
    {
    	WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("adddevice_Setting____"));

    	ApcliConfigAction.connectAp(WAApplication.instance.tempDevice, apInfo, password, null);
    	handler.postDelayed(new Runnable()
		{
    		public void run()
    		{
    			WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
    			String ssid = ByteStringUtils.hexToText(apInfo.ssid);
    			if (WifiConnector.isConnectedToSsid(getApplication(), ssid)) {
    				WAApplication.instance.showToast(DeviceConnectAPActivity.this, true, SkinHelper.lookupString("adddevice_Success"));
    				finishWithAnimation();
				} else {
					String message = SkinHelper.lookupString("adddevice_Please_wait");
    	        	WAApplication.instance.showLoading(DeviceConnectAPActivity.this, true, message);
    	        	wifiHelper.setShowDialog(false);
    	        	wifiHelper.setListener(connectListener);
    	        	DeviceItem dev = new DeviceItem();
    	            dev.ssidName = ssid;
    	            dev.Name = ssid;
    	        	wifiHelper.connect( dev );
				}
    		}
		}, 2000);
		
    }
    
    /**
     * First-stage listener: success hides loading and ends the flow, while failure and not-found
     * both fall back to reconnecting to the device.
     */
    private WifiConnector.ConnectionListener connectListener = new WifiConnector.ConnectionListener()
	{
		@Override
		public void onConnectFailed(DeviceItem device) {
			waitForDeviceConnect();
		}

		@Override
		public void onConnected(DeviceItem device) {
			WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
			finishWithAnimation();
		}

		@Override
		public void onNotFound(DeviceItem device) {
			waitForDeviceConnect();
		}
	};
	
	/**
	 * Second-stage listener: every outcome ends the flow the same way, so there is no further
	 * retry.
	 */
	private WifiConnector.ConnectionListener reconnectListener = new WifiConnector.ConnectionListener()
	{
		@Override
		public void onConnectFailed(DeviceItem device) {
			finishWithAnimation();
		}

		@Override
		public void onConnected(DeviceItem device) {
			finishWithAnimation();
		}

		@Override
		public void onNotFound(DeviceItem device) {
			finishWithAnimation();
		}
	};
	
	/**
	 * Only hides the loading indicator; onResume removes it from the handler.
	 */
	Runnable timeoutRunnable = new Runnable()
	{
		public void run()
		{
        	WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
		}
	};
	
	/**
	 * Posted rather than run directly, so the reconnect starts after the current listener callback
	 * returns. It targets tempDevice with the WifiConnector dialog enabled and reconnectListener
	 * in place.
	 */
	private void waitForDeviceConnect() {
		handler.post(new Runnable()
		{
	        public void run() 
	    	{
	        	DeviceItem dev = WAApplication.instance.tempDevice;
	        	String message = SkinHelper.lookupString("adddevice_Please_wait");
	        	WAApplication.instance.showLoading(DeviceConnectAPActivity.this, true, message);
	        	wifiHelper.setShowDialog(true);
	        	wifiHelper.setListener(reconnectListener);
	        	wifiHelper.connect( dev );
	    	}
		});
	}
	
	/**
	 * With showHeader false, neither finish nor the slide animation happens.
	 * overridePendingTransition comes right after finish so it replaces the exit transition.
	 */
	private void finishWithAnimation()
	{
		if (showHeader) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

    /**
     * Posts to the UI thread because it is called from a DeviceCommands callback. A null or empty
     * ssid shows the not-connected text; otherwise the SSID fills the localized format string.
     */
    private void showConnectedSsid(final String ssid) {
    	this.runOnUiThread(new Runnable() {
    		public void run() {
                if (ssid == null || ssid.equals(""))
                	connectedHintView.setText(SkinHelper.lookupString("content_The_device_isn_t_connected_to_the_internet"));
                else
                	connectedHintView.setText(String.format(SkinHelper.lookupString("adddevice_Device_is_connected_to____successfully"), ssid));
            }
        });
    }
    
    /**
     * Clears the hint and installs an empty adapter at once, then chains two requests: the device
     * property, for the SSID the device is on, and, only after that succeeds, the device's Wi-Fi
     * scan. Either failure just hides loading and leaves the list empty.
     */
    private void refreshApList()   {
   	 	WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("adddevice_Please_wait"));

        connectedHintView.setText( "" );
        deviceListView.setAdapter( new WifiConfigAdapter(this) );
        
        DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, new DeviceCommands.PropertyCallback(){

			@Override
			public void onSuccess(String ip, DeviceProperty deviceProperty) {
				DeviceConnectAPActivity.this.deviceProperty = deviceProperty;
				final String essid = deviceProperty.essid;
				String ssid1 = ByteStringUtils.hexToText(essid);
                showConnectedSsid( ssid1 );
                DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, new DeviceCommands.WifiListCallback(){

					@Override
					public void onSuccess(String ip, List<ApInfo> wifis) {
						apListAdapter = new WifiConfigAdapter( DeviceConnectAPActivity.this );
		                boolean flag = false;
		                for (int i = 0; i < wifis.size(); i ++)
		                {
		                    // essid arrives decoded (DeviceProperty), the scan's SSIDs in hex: names are compared.
		                    if (essid != null && essid.length() > 0 && essid.equals(ByteStringUtils.hexToText(wifis.get(i).ssid)))
		                    {
		                        flag = true;
		                        break;
		                    }
		                }

		                // If the device's current network is missing from the scan, an entry is
		                // added with a placeholder BSSID, rssi 100 and empty encry. It is still
		                // listed, and it sorts ahead of any entry with lower rssi.
		                if (!flag && essid != null && essid.length() > 0)
		                {
		                    ApInfo apinfo = new ApInfo();
		                    apinfo.ssid = ByteStringUtils.bytesToHex(essid);
		                    apinfo.bssid = "00:00:00:00:00:01";
		                    apinfo.rssi = 100;
		                    apinfo.channel = 1;
		                    apinfo.auth = "OPEN";
		                    apinfo.encry = "";
		                    wifis.add(apinfo);
		                }
		                List<ApInfo> filtered = new ArrayList<ApInfo>();
		                for (int i = 0; i < wifis.size(); i ++) {
		                	ApInfo apInfo = wifis.get(i);
		                	// Entries whose BSSID WifiHelper.isDeviceBssid accepts are left out of
		                	// the list.
		                	if (WifiHelper.isDeviceBssid(apInfo.bssid)) {
		                		continue;
							}
		                	filtered.add(apInfo);
		                }
		                
		                ApInfo atemp[];
		                atemp = (ApInfo[])filtered.toArray(new ApInfo[0]);
		                // In-place sort: for each i, any later entry with a stronger rssi is
		                // swapped into slot i, so rssi ends descending. For example, -70,-50,-60
		                // becomes -50,-70,-60 at i=0 and -50,-60,-70 at i=1. On equal rssi the
		                // greater ssid string comes first, e.g. "42" before "41"; these ssids are
		                // the hex form.
		                for (int i = 0; i < atemp.length; i ++)
		                {
		                    for (int j = i; j <= atemp.length - 1; j ++)
		                    {
		                        if (atemp[i].rssi < atemp[j].rssi)
		                        {
		                            ApInfo apinfo1 = atemp[i];
		                            atemp[i] = atemp[j];
		                            atemp[j] = apinfo1;
		                        } else
		                        if (atemp[i].rssi == atemp[j].rssi && atemp[i].ssid.compareTo(atemp[j].ssid) < 0)
		                        {
		                            ApInfo apinfo2 = atemp[j];
		                            atemp[j] = atemp[i];
		                            atemp[i] = apinfo2;
		                        }
		                    }
		                }
		                apListAdapter.setWifiList(Arrays.asList(atemp));
		                apListAdapter.setSsid(essid);
		                deviceListView.setAdapter( apListAdapter );
		                
		                // Loading is hidden only after the sorted list is installed.
		                WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
					}

					@Override
					public void onFailure(Throwable error) {
		                WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
					}});
			}

			@Override
			public void onFailure(Throwable error) {
                WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
			}});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Refreshes only when tempDevice.pendSlave differs from the literal "unkown". Before that
    	// it drops every pending handler task, including connectDevice's delayed check, so that
    	// check cannot act after the user returns.
    	if (!WAApplication.instance.tempDevice.pendSlave.equals("unkown"))
    	{
        	handler.removeCallbacksAndMessages(null);
        	handler.removeCallbacks(timeoutRunnable);
    		refreshApList();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
    
}
