/*
 * Fragment in the device-setup flow that lists the Wi-Fi networks the device scans, lets the user
 * pick one and sends it to the device as the network to join. Picking calls connectToNetwork,
 * which may ask for a password, then connectWithPassword. That sends the command and, 2 s later,
 * switches the phone to that network if it is not already on it. Each outcome of that switch
 * reconnects the phone to tempDevice through switchWifiToDevice, and a successful reconnect
 * reloads the list through loadNetworkList. The shared handler carries all of these delayed steps,
 * and goNext starts ConnectCheckTimer, which polls the device registry until the device shows up
 * there.
 */
package com.galsaza.view.pagesmsccontent.doss.stream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.WifiConfigAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.ApInfo;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.AudioUtils;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkConnectNetwork_Stream extends FragEasyLinkBackBase {
  private View rootView = null;
  private PasswordStore passwordStore;

  private ListView networkList;
  private WifiConnector connectionManager;
  private ImageView wifiMidBox = null;

  Handler handler = new Handler();
  private WifiConfigAdapter networkAdapter;

  TextView headerLabel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept and reused, but the init methods below run again on every call, so
    // listeners and helper objects are rebuilt each time the view is created.
    if (rootView==null) {
      rootView = inflater.inflate(R.layout.frag_link_connect_network, null);
    }
    initViews();
    initListeners();
    initComponents();
    setupNavButtons(rootView);
    return rootView;
  }

  public void initViews() {
    headerLabel = (TextView) rootView.findViewById(R.id.txt_network_label_head);
    if (headerLabel!=null) {
      headerLabel.setText(SkinHelper.lookupString("Please select network to connect"));
    }


    networkList = (ListView)rootView.findViewById(R.id.vlist);
    wifiMidBox = (ImageView)rootView.findViewById(R.id.wifi_midbox);

    setPrevText(rootView, SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_BACK")));
    setNextText(rootView, SkinHelper.lookupString("adddevice_Finish"));
  }

  public void initListeners(){
    networkList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        WifiConfigAdapter wcAdapter;
        // When the ListView has header views it wraps the adapter in HeaderViewListAdapter, and
        // click positions count the headers; with one header, a tap at position 3 maps to wifi
        // list index 2.
        if(networkList.getAdapter() instanceof HeaderViewListAdapter) {
          wcAdapter = (WifiConfigAdapter)((HeaderViewListAdapter)networkList.getAdapter()).getWrappedAdapter();
          position -= networkList.getHeaderViewsCount();
        } else {
          wcAdapter =  (WifiConfigAdapter)networkList.getAdapter();
        }

        ApInfo apInfo = wcAdapter.getWifiList().get(position);
        connectToNetwork(apInfo, getActivity());
      }

    });
  }

  public void initComponents(){
    applyWifiBackground();
    passwordStore = new PasswordStore(getActivity());
    connectionManager = new WifiConnector(getActivity());
    AudioUtils.setMusicVolumeControl(getActivity());
  }

  public void applyWifiBackground() {
    if (null != rootView) {
      SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_wifi_link_bg");
    }
  }

  /**
   * *用户点击网络列表:
   * :提示密码-->连接ssid-->发送后台请求给Device请求连接AP的消息
   */
  private void connectToNetwork(final ApInfo apInfo, final Activity activity) {
    // Only the exact value "NONE" counts as open; any other encry, including the empty one on the
    // placeholder entry, goes through the password dialog.
    boolean secured = !(apInfo.encry.equals("NONE"));
    DeviceItem selectedDevice = WAApplication.instance.tempDevice;
    if(secured) {
      final String ssid = ByteStringUtils.hexToText(apInfo.ssid);
      String password = passwordStore.getPassword(ssid);

      // A saved password for this SSID, looked up by its decoded name, pre-fills the dialog;
      // otherwise the field starts empty.
      if (password == null || "".equals(password)) {
        password = "";
      }

      PasswordDialog passwordDialog = new PasswordDialog(getActivity(), password, selectedDevice.Name);
      final PasswordDialog dialog= passwordDialog;
      passwordDialog.setMessage(SkinHelper.lookupString("Connect App") + ":\n\n" + String.format(SkinHelper.lookupString("Please enter %s 's password"), ssid));
      passwordDialog.setListener(new PasswordDialog.PasswordDialogListener() {
        @Override
        public void onCancel() {
          dialog.dismiss();
        }

        @Override
        public void onConfirm(boolean isModified, String password) {
          // Passwords shorter than 5 characters, for example "abcd", only raise a toast and are
          // neither saved nor sent. The dialog is dismissed either way, so the user must tap the
          // network again to retry.
          if(password == null || password.length() == 0 || password.length() < 5) {
            WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
          } else {
            passwordStore.savePassword(ssid, password);
            connectWithPassword(apInfo, password);
          }
          dialog.dismiss();
        }
      });
      passwordDialog.show();
    }else {
      connectWithPassword(apInfo, "");
    }
  }
  private void connectWithPassword(final ApInfo apInfo, final String password) {
    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("going on configuring router"));
    ApcliConfigAction.connectAp(
        WAApplication.instance.tempDevice,
        apInfo,
        password,
        null);

    // After 2000 ms the phone's own connection is checked. If it is not yet on the chosen SSID,
    // the phone is moved there without the connector's dialog, and speakerConnectListener reports
    // the result.
    handler.postDelayed(new Runnable() {
      public void run() {
        if(getActivity() == null)
          return;
        String ssid = ByteStringUtils.hexToText(apInfo.ssid);
        boolean connected = WifiConnector.isConnectedToSsid(getActivity().getApplication(), ssid);
        if(connected) {
          WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Success"));
        } else {
          final String hint = SkinHelper.lookupString("Going on making Wi-Fi switched to") + "\n"
              + ssid + ", " +SkinHelper.lookupString("adddevice_Please_wait");

          WAApplication.instance.showLoading(getActivity(), true, hint);
          connectionManager.setShowDialog(false);
          connectionManager.setListener(speakerConnectListener);
          // A temporary DeviceItem whose ssidName and Name are both the router SSID tells the
          // connector which network to join.
          DeviceItem deviceItem = new DeviceItem();
          deviceItem.ssidName = ssid;
          deviceItem.Name = ssid;
          connectionManager.connect(deviceItem);
          // Clearing every pending message on the handler stops earlier queued steps from firing
          // while this connect is in progress.
          handler.removeCallbacksAndMessages(null);
          handler.removeCallbacks(hideLoadingTask);
        }

      }
    }, 2000);
  }

  /**
   * Disconnect, connect and reject all lead to switchWifiToDevice, so the phone goes back to the
   * device's network whatever the router switch produced.
   */
  private WifiConnector.ConnectionListener speakerConnectListener = new WifiConnector.ConnectionListener() {
    @Override
    public void onDisconnected(DeviceItem speaker) {
      AppLog.logger.log("DIRECT-LINK", "connectSpeakerHandler  disconnected");
      switchWifiToDevice();
    }

    @Override
    public void onConnected(DeviceItem speaker) {
      AppLog.logger.log("DIRECT-LINK", "connectSpeakerHandler  connected: " + speaker.ssidName);
      switchWifiToDevice();
    }

    @Override
    public void onConnectRejected(DeviceItem speaker) {
      AppLog.logger.log("DIRECT-LINK", "connectSpeakerHandler  connectRejected");
      switchWifiToDevice();
    }
  };

  private void switchWifiToDevice() {
    // Work is posted through the handler, so the loading dialog and the connect call run on the
    // handler's looper rather than on the connector's callback path.
    handler.post(new Runnable() {
      public void run() {
        if(getActivity() == null)
          return;
        DeviceItem currentDevice = WAApplication.instance.tempDevice;
        final String hint = SkinHelper.lookupString("Going on making Wi-Fi switched to") + "\n"
            + currentDevice.Name + ", " +SkinHelper.lookupString("adddevice_Please_wait");

        WAApplication.instance.showLoading(getActivity(), true, hint);
        // Unlike the router switch, this connect lets the connector show its dialog, and
        // selfConnectListener handles the result.
        connectionManager.setShowDialog(true);
        connectionManager.setListener(selfConnectListener);
        connectionManager.connect(currentDevice);
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(hideLoadingTask);
      }
    });
  }

  /**
   * Only a successful reconnect acts, by reloading the network list from the device; disconnect
   * and reject are just logged.
   */
  private WifiConnector.ConnectionListener selfConnectListener = new WifiConnector.ConnectionListener() {
    @Override
    public void onDisconnected(DeviceItem speaker) {
      AppLog.logger.log("DIRECT-LINK", "connectSelfHandler  disconnected");
    }

    @Override
    public void onConnected(DeviceItem speaker) {
      AppLog.logger.log("DIRECT-LINK", "connectSelfHandler  connected: " + speaker.ssidName);
      handler.post(new Runnable() {
        public void run() {
          loadNetworkList();
        }
      });
    }

    @Override
    public void onConnectRejected(DeviceItem speaker) {
      AppLog.logger.log("DIRECT-LINK", "connectSelfHandler  connectRejected");
    }
  };

  /**
   * Runs two device requests in sequence: the property fetch gives the device's current network
   * (essid), and only then is the scan issued, because the result is merged against that name.
   */
  private void loadNetworkList(){
    /**
     * *开启loading对话框
     */
    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
    DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, new DeviceCommands.PropertyCallback() {
      @Override
      public void onSuccess(String path, final DeviceProperty deviceProperty) {
        final String essid = ByteStringUtils.hexToText(deviceProperty.essid);
        DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, new DeviceCommands.WifiListCallback() {
          @Override
          public void onSuccess(String path, List<ApInfo> wifiList) {
            networkAdapter = new WifiConfigAdapter(getActivity());
            boolean foundSsid = false;
            for(int i = 0; i < wifiList.size(); i++) {
              String ssid = ByteStringUtils.hexToText(wifiList.get(i).ssid);
              // Scanned SSIDs are hex, so each one is decoded before it is compared with the
              // decoded essid.
              if(essid.equals(ssid)) {
                foundSsid = true;
                break;
              }
            }
            if(!foundSsid) {
              // If the device's current network is missing from the scan, a placeholder for it is
              // put first so it can still be picked.
              if(essid != null && essid.length() > 0) {
                ApInfo wifi = new ApInfo();
                // The placeholder stores the hex essid like scanned entries, and its encry stays
                // empty, so selecting it goes down the password path.
                wifi.ssid = ByteStringUtils.bytesToHex(deviceProperty.essid);
                wifi.bssid = "00:00:00:00:00:01";
                // An rssi of 100 also keeps the placeholder ahead of any scanned entry with a
                // lower rssi after sorting.
                wifi.rssi = 100;
                wifi.channel = 1;
                wifi.auth = "OPEN";
                wifi.encry = "";
                wifiList.add(0, wifi);
              }
            }
            List<Object> hexWifi = new ArrayList();
            for(int i = 0; i < wifiList.size(); i++) {
              ApInfo wifi = wifiList.get(i);
              ByteStringUtils.hexToText(wifiList.get(i).ssid);
              // Entries that WifiHelper.isDeviceBssid recognises as device access points are
              // dropped, so the list only offers other networks.
              if(!WifiHelper.isDeviceBssid(wifiList.get(i).bssid)) {
                hexWifi.add(wifi);
              }
            }
            ApInfo[] mApInfoList=(ApInfo[]) hexWifi.toArray(new ApInfo[]{});
            //按信号强度排序
            for(int i=0; i<mApInfoList.length; i++){
              for(int j=i; j<=mApInfoList.length-1; j++){
                if(mApInfoList[i].rssi < mApInfoList[j].rssi){//大小
                  ApInfo temp = mApInfoList[i];
                  mApInfoList[i] = mApInfoList[j];
                  mApInfoList[j] = temp;
                }
                else if(mApInfoList[i].rssi == mApInfoList[j].rssi){//信号相同按名称排序
                  if(mApInfoList[i].ssid.compareTo(mApInfoList[j].ssid) < 0){
                    ApInfo temp = mApInfoList[j];
                    mApInfoList[j] = mApInfoList[i];
                    mApInfoList[i] = temp;
                  }
                }
              }
            }
            // Arrays.asList gives a fixed-size list backed by the sorted array.
            networkAdapter.setWifiList(Arrays.asList(mApInfoList));
            // The device's current network name is passed to the adapter along with the list.
            networkAdapter.setSsid(essid);

            ((Activity)networkList.getContext()).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                networkList.setAdapter(networkAdapter);
              }
            });
            WAApplication.instance.showLoading(getActivity(), false, null);
          }

          @Override
          public void onFailure(Throwable error) {
            /**
             * *关闭loading对话框
             */
            WAApplication.instance.showLoading(getActivity(), false, null);
          }
        });
      }

      // If the property fetch fails, no scan is made; the loading dialog closes and the list keeps
      // its previous content.
      @Override
      public void onFailure(Throwable error) {
        /**
         * *关闭loading对话框
         */
        WAApplication.instance.showLoading(getActivity(), false, null);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume drops any pending handler work and issues a fresh property fetch and scan.
    handler.removeCallbacksAndMessages(null);
    handler.removeCallbacks(hideLoadingTask);
    loadNetworkList();
  }

  Runnable hideLoadingTask = new Runnable() {

    @Override
    public void run() {
      /**
       * *关闭loading对话框
       */
      WAApplication.instance.showLoading(getActivity(), false, null);
    }
  };

  WifiConnector.ConnectionMarker defaultListener = new WifiConnector.ConnectionMarker() {};
  WifiConnector.ConnectionMarker fallbackListener = new WifiConnector.ConnectionMarker() {};

  @Override
  public void goBack() {
    // Steps the host activity back to the LINK_DEVICES_SETTING page; this assumes the host is
    // LinkDeviceAddActivity.
    super.goBack();
    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
  }

  @Override
  public void goNext() {
    super.goNext();
    // The first run is immediate, then one every 3000 ms. With 5, the checks at 0, 3, 6 and 9 s
    // search the registry, and the run at 12 s reaches the limit and ends in failure.
    ConnectCheckTimer timer = new ConnectCheckTimer(5);
    timer.setEnabled(true);
    timer.startChecking();
  }

  /**
   * Timer whose task polls DeviceRegistry on the timer's background thread. cancel() inside the
   * task stops further runs of that TimerTask.
   */
  private final  class ConnectCheckTimer extends Timer {
    private int maxChecks = 5;
    /**
     * Counts task runs; the run that brings it to maxChecks gives up instead of checking.
     */
    AtomicInteger checkCount = new AtomicInteger(0);
    private boolean enabled = false;
    public ConnectCheckTimer(int maxChecks) {
      this.maxChecks = maxChecks;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    public void startChecking() {
      scheduleAtFixedRate(new TimerTask() {

        @Override
        public void run() {
          final Activity activity = getActivity();
          if (activity == null) {
            cancel();
            return;
          }
          if(checkCount.addAndGet(1) >= maxChecks) {
            cancel();
            WAApplication.instance.showLoading(getActivity(), false, null);
            String hint = SkinHelper.lookupString("configure failure");
            WAApplication.instance.showToast(getActivity(), true, hint);
            // On failure, both this activity and any LinkDeviceAddActivity held by ActivityStack
            // are finished.
            activity.finish();
            ActivityStack.getInstance().finishActivity(LinkDeviceAddActivity.class);
            return;
          }
          String hint = SkinHelper.lookupString("ezlink_config_check_alias");
          WAApplication.instance.showLoading(getActivity(), true, hint);

          DeviceItem device = null;
          DeviceItem tempDevice = WAApplication.instance.tempDevice;
          boolean found = false;
          // A master device matches when its ssidName equals tempDevice's after both pass through
          // WAApplication.trimQuotes. The registry entry then replaces tempDevice.
          for(DeviceItem mdevice : DeviceRegistry.getInstance().getMasterDevices()) {
            if(mdevice != null && WAApplication.trimQuotes(mdevice.ssidName).equals(WAApplication.trimQuotes(tempDevice.ssidName))) {
              found = true;
              WAApplication.instance.tempDevice = mdevice;
              break;
            }
          }
          if(found) {
            cancel();
            /**
             * *关闭loading对话框
             */
            WAApplication.instance.showLoading(getActivity(), false, null);

            device = WAApplication.instance.tempDevice;
            // A device whose Name is blank or still equals its SSID is sent to
            // AliasSettingActivity to be named; otherwise the setup screens just close.
            if(device != null && (device.ssidName.equals(device.Name) || device.Name.trim().length()==0)) {
              activity.startActivity(new Intent(activity,AliasSettingActivity.class));
              ((LinkDeviceAddActivity)activity).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
              ((LinkDeviceAddActivity)activity).finish();
            }else{
              activity.finish();
              ActivityStack.getInstance().finishActivity(LinkDeviceAddActivity.class);
            }
          }
        }
      }, 0, 3000);
    }

  }



}
