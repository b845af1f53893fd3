/*
 * Runs the device-add step in which the speaker is told to join the user's router, then waits for
 * a usable link and reports the outcome to LinkDeviceAddActivity through showStep. onCreateView
 * calls startConnect. That sends the router config through ApcliConfigAction, but only when
 * setNeedRouterConnect(true) was called first. It then tries to join the network named by the hex
 * of the selected ApInfo ssid: through ConnectTask when a scan result exists, otherwise through a
 * 3-second Timer poll. A second chain, pollRunnable on the main handler, queries the device
 * hotspot for its connect state and status until it can open
 * FragEasyLinkNewPhoneConnectRouterZolo. Both chains share the main-looper handler, pollTimer,
 * WAApplication.instance.tempDevice and static fields of LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.ConnectTask;
import com.galsaza.utils.PendingTask;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewPhoneConnectRouterZolo;
import com.calvato.WifiUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;
import java.util.TimerTask;

public class FragEasyLinkNetWorkConfig extends FragEasyLinkBackBase {
   /**
    * Cached across view recreation: onCreateView inflates only while this is null, so later calls
    * return the same view tree.
    */
   private View rootView = null;
   /**
    * Created by startPolling and cancelled from several places: the success branch, the 45-second
    * timeout, the cancel button and onDestroy. Every cancel is null-guarded because the polling
    * path may never have started.
    */
   private Timer pollTimer;
   /**
    * Bound to the main looper so delayed runnables posted from network callbacks and from the
    * Timer thread run on the UI thread. It is only used for post/postDelayed; handleMessage adds
    * nothing to the default.
    */
   Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
      }
   };
   private Activity activity;
   private TextView tipText;
   /**
    * Helper that finds scan results by network name and runs the fallback connect in
    * prepareDeviceSetup. It is created in initViews, so any method using it needs onCreateView to
    * have run first.
    */
   private WifiConnector wifiHelper5;
   private TextView cancelButton;
   private TextView skipButton;
   /**
    * Gate for connectRouter: while false, startConnect sends no router config and nothing further
    * happens. It is cleared before the request is sent, so a second startConnect cannot send the
    * config twice.
    */
   private boolean needRouterConnect;
   /**
    * Checked by pollRunnable before doing anything and set false in navigateToRouterPage, so
    * runnables still queued after navigation exit without querying or navigating again.
    */
   private boolean isActive;
   /**
    * Listener installed by prepareDeviceSetup for the fallback connect. Each of its three
    * callbacks sets directLinkSuccess to false and shows LINK_DIRECT_FAILED, including
    * onConnected.
    */
   private WifiConnector.ConnectionListener deviceListener = new WifiConnector.ConnectionListener() {
      @Override
      public void onDisconnected(DeviceItem device) {
         LinkDeviceAddActivity.directLinkSuccess = false;
         AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---disconnected");
         ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
      }

      @Override
      public void onConnected(DeviceItem device) {
         AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink connectSelfHandler  connected: " + device.ssidName);
         LinkDeviceAddActivity.directLinkSuccess = false;
         ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
      }

      @Override
      public void onConnectRejected(DeviceItem device) {
         AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---connectRejected");
         LinkDeviceAddActivity.directLinkSuccess = false;
         ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
      }
   };
   /**
    * Counts hotspot connect-state queries. It starts at 1 and the check is > 10, so counts 1 to 10
    * each trigger a query (ten in total) and the eleventh pass navigates on.
    */
   private int connectCheckCount = 1;
   /**
    * Counts passes made after the phone has left the device hotspot. It starts at 1 and the check
    * is < 10, so counts 1 to 9 each repost after 1s and the pass at 10 navigates, about nine
    * seconds in total.
    */
   private int searchCount = 1;
   /**
    * One step of the hotspot polling loop. It either navigates, queries the device, or reschedules
    * itself. The query callbacks and checkDeviceStatus post it again after 1s, which keeps the
    * loop going until navigation or isActive turns false.
    */
   Runnable pollRunnable = new Runnable() {
      @Override
      public void run() {
         if (FragEasyLinkNetWorkConfig.this.getActivity() != null && FragEasyLinkNetWorkConfig.this.isActive) {
            AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig 判断是否还是设备热点");
            // lastLoaderTag is compared with the SSID the phone is connected to. If it still
            // matches, the phone is on the device's own hotspot and the device can be queried at
            // SOFT_AP_ADDRESS.
            if (WifiConnector.isConnectedToSsid(FragEasyLinkNetWorkConfig.this.getActivity().getApplication(), LinkDeviceAddActivity.lastLoaderTag)) {
               AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig 仍然连接设备热点");
               if (FragEasyLinkNetWorkConfig.this.connectCheckCount > 10) {
                  AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点查询getConnectStatus以及getStatusEx已经超过10次，直接跳转到下一页");
                  FragEasyLinkNetWorkConfig.this.navigateToRouterPage();
               } else {
                  AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState获取设备连接状态");
                  FragEasyLinkNetWorkConfig.this.connectCheckCount = FragEasyLinkNetWorkConfig.this.connectCheckCount + 1;
                  FragEasyLinkNetWorkConfig.this.queryConnectState();
               }
            } else {
               AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig 已不再连接设备热点,noDevSearchTimes:" + FragEasyLinkNetWorkConfig.this.searchCount);
               if (FragEasyLinkNetWorkConfig.this.searchCount < 10) {
                  FragEasyLinkNetWorkConfig.this.searchCount = FragEasyLinkNetWorkConfig.this.searchCount + 1;
                  FragEasyLinkNetWorkConfig.this.handler.postDelayed(FragEasyLinkNetWorkConfig.this.pollRunnable, 1000L);
               } else {
                  FragEasyLinkNetWorkConfig.this.navigateToRouterPage();
               }
            }

         }
      }
   };
   /**
    * 20-second one-shot timer. Only onFinish acts: it moves to the router page if the fragment is
    * still attached to an activity.
    */
   private CountDownTimer apConnectTimer = new CountDownTimer(20000L, 1000L) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
         if (FragEasyLinkNetWorkConfig.this.getActivity() != null) {
            AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig wlanConnectApEx超时");
            FragEasyLinkNetWorkConfig.this.navigateToRouterPage();
         }
      }
   };

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without a parent, so the root's layout params come from the container the
      // fragment manager adds it to.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_link_network_config, (ViewGroup)null);
      }
      this.activity = getActivity();
      this.setTitleText(this.rootView, SkinHelper.lookupString("adddevice_Please_wait").toUpperCase());
      this.initViews();
      this.bindListeners();
      // Starts the network work while the view is still being built. initViews must run before
      // this, because connectToSpeakerAp and the poller use wifiHelper5.
      this.startConnect();
      this.setNextVisible(this.rootView, false);
      this.setPrevVisible(this.rootView, false);
      return this.rootView;
   }

   public void initViews() {
      this.tipText = (TextView)this.rootView.findViewById(R.id.connect_tip);
      this.cancelButton = (TextView)this.rootView.findViewById(R.id.cancel);
      this.wifiHelper5 = new WifiConnector(this.getActivity());
      if (LinkDeviceAddActivity.selectedModel != null) {
         // Format arguments are the activity's currentPassword first and the hex string of the
         // selected model's ssid second, in the order the localized template expects.
         String tip = String.format(SkinHelper.lookupString("adddevice_The_speaker____is_trying_to_connect_to____network_"), new Object[]{((LinkDeviceAddActivity)this.getActivity()).currentPassword, ByteStringUtils.bytesToHex(LinkDeviceAddActivity.selectedModel.ssid)});
         this.tipText.setText(tip);
      }

      this.cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel"));
   }

   @Override
   public void goBack() {
      // Pops two back-stack entries, so back leaves both this page and the one that pushed it.
      super.goBack();
      if (this.getActivity() != null) {
         this.getActivity().getSupportFragmentManager().popBackStack();
         this.getActivity().getSupportFragmentManager().popBackStack();
      }

   }

   /**
    * Wires the cancel button. The skip button is wired only when skipButton is non-null.
    */
   public void bindListeners() {
      this.cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
            if (FragEasyLinkNetWorkConfig.this.handler != null) {
               // A null token removes every pending runnable and message, so no queued poll step
               // or delayed connect fires after cancelling.
               FragEasyLinkNetWorkConfig.this.handler.removeCallbacksAndMessages((Object)null);
            }

            if (FragEasyLinkNetWorkConfig.this.pollTimer != null) {
               FragEasyLinkNetWorkConfig.this.pollTimer.cancel();
            }

            if (FragEasyLinkNetWorkConfig.this.getActivity() != null) {
               FragEasyLinkNetWorkConfig.this.getActivity().getSupportFragmentManager().popBackStack();
               FragEasyLinkNetWorkConfig.this.getActivity().getSupportFragmentManager().popBackStack();
            }

         }
      });
      if (this.skipButton != null) {
         // Cancels any running poll at bind time, before the skip listener is attached.
         if (this.pollTimer != null) {
            this.pollTimer.cancel();
         }

         this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (FragEasyLinkNetWorkConfig.this.getActivity() != null) {
                  // Skip finishes the whole hosting activity rather than popping fragments.
                  FragEasyLinkNetWorkConfig.this.getActivity().finish();
               }

            }
         });
      }

   }

   public void startConnect() {
      // The activity's currentSsid is passed as connectRouter's password parameter and then flows
      // on to ConnectTask and PendingTask as the network password.
      this.connectRouter(LinkDeviceAddActivity.selectedModel, ((LinkDeviceAddActivity)this.getActivity()).currentSsid);
      this.updateAllBtnBgColor_new();
   }

   private void updateAllBtnBgColor_new() {
      this.applyTheme(this.rootView);
      if (this.tipText != null) {
         this.tipText.setTextColor(ThemeColors.contentTextColor);
      }

      TextView cancel = (TextView)this.rootView.findViewById(R.id.cancel);
      // The drawable is mutated before tinting so the colour change applies only to this button's
      // copy. If no state list is returned, the untinted drawable is still applied.
      Drawable drawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2));
      ColorStateList stateList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
      if (stateList != null) {
         drawable = SkinHelper.tintDrawableWithList(drawable, stateList);
      }

      if (drawable != null && cancel != null) {
         cancel.setBackground(drawable);
         cancel.setTextColor(ThemeColors.buttonTextColor);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Stops the 3-second poller so it does not keep touching the activity after destruction.
      // Handler callbacks are not removed here.
      if (this.pollTimer != null) {
         this.pollTimer.cancel();
      }

   }

   private void connectRouter(ApInfo ap, String password) {
      if (this.needRouterConnect) {
         this.needRouterConnect = false;
         AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 直连通知设备连接路由器");
         this.showLoading(true);
         // Sends the router ApInfo and password to the device held in tempDevice. Success leads to
         // connectToSpeakerAp after a 3s delay, which gives the device time to apply the change.
         // Failure either reports a direct-link failure or does nothing on screen, depending on
         // AppConfig.directLinkFallback.
         ApcliConfigAction.setApcliConfig(WAApplication.instance.tempDevice, ap, password, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object response) {
               super.onSuccess(response);
               AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器成功");
               FragEasyLinkNetWorkConfig.this.handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     // tempDevice is re-read when the delayed runnable fires, so a device cleared
                     // during the 3 seconds skips the connect entirely.
                     if (WAApplication.instance.tempDevice != null) {
                        FragEasyLinkNetWorkConfig.this.connectToSpeakerAp(WAApplication.instance.tempDevice.uuid, ap, password);
                     }

                  }
               }, 3000L);
            }

            @Override
            public void onFailure(Exception error) {
               super.onFailure(error);
               FragEasyLinkNetWorkConfig.this.showLoading(false);
               AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器失败");
               // Failure may arrive off the UI thread, so fragment state checks and showStep run
               // through runOnUiThread. isAdded guards against a fragment already removed.
               FragEasyLinkNetWorkConfig.this.activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     if (AppConfig.directLinkFallback && FragEasyLinkNetWorkConfig.this.getActivity() != null && FragEasyLinkNetWorkConfig.this.isAdded()) {
                        AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig setupIsFailed ---onFailure");
                        LinkDeviceAddActivity.directLinkSuccess = false;
                        ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
                     }

                  }
               });
            }
         });
      }

   }

   private void connectToSpeakerAp(String uuid, final ApInfo ap, final String password) {
      // Despite its name, this holds the network name: the hex of ap.ssid, which is also what
      // isConnectedToSsid and findConfiguredNetwork are matched against later.
      String bssid = ByteStringUtils.bytesToHex(ap.ssid);
      ScanResult wifiScanResult = this.wifiHelper5.findScanResultByName(bssid);
      // With a visible scan result, ConnectTask handles the join. Otherwise the code falls back to
      // polling, which repeatedly adds or enables a saved configuration until the phone is on that
      // network.
      if (wifiScanResult != null && wifiScanResult.SSID != null) {
         ConnectTask.Listener connectListener = new ConnectTask.Listener() {
            @Override
            public void onConnected(final DeviceItem item) {
               // The 1s delay runs the result handling on the main handler after ConnectTask
               // reports. The runnable then removes itself from the handler, which has no effect
               // on anything else queued.
               FragEasyLinkNetWorkConfig.this.handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasyLinkNetWorkConfigdevice = " + item.ssidName);
                     if (FragEasyLinkNetWorkConfig.this.getActivity() != null && FragEasyLinkNetWorkConfig.this.getActivity() instanceof LinkDeviceAddActivity) {
                        ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).setPassword(password);
                        ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).setSelectedDevice(item);
                        LinkDeviceAddActivity.directLinkSuccess = true;
                        ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                        FragEasyLinkNetWorkConfig.this.handler.removeCallbacks(this);
                     }

                  }
               }, 1000L);
            }

            @Override
            public void onFailed() {
               // With fallback on, the app waits 10s and then tries the direct device connect in
               // prepareDeviceSetup. Without it, the flow moves to the manual device-settings
               // step.
               if (AppConfig.directLinkFallback) {
                  FragEasyLinkNetWorkConfig.this.handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        FragEasyLinkNetWorkConfig.this.prepareDeviceSetup();
                     }
                  }, 10000L);
               } else {
                  ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
               }

            }
         };
         ConnectTask task = new ConnectTask(WAApplication.instance, uuid, bssid, password, connectListener);
         task.start();
      } else {
         AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig wifiScanResult is null");
         this.startPolling(uuid, ap, password);
      }

   }

   // Polls every 3s for the phone joining the network; after 45s falls back to the device setup path.
   private void startPolling(final String uuid, final ApInfo ap, final String password) {
      // Computed once and captured by the TimerTask, so every tick checks and configures the same
      // network name.
      final String bssid = ByteStringUtils.bytesToHex(ap.ssid);
      final PendingTask pendingTask = new PendingTask(WAApplication.instance);
      final long startTime = System.currentTimeMillis();
      this.pollTimer = new Timer();
      this.pollTimer.schedule(new TimerTask() {
         @Override
         public void run() {
            // Elapsed time is measured from the moment startPolling was called, not from the first
            // tick. The timeout and the two other branches all require isAdded, so while detached
            // each tick does nothing and the timer keeps running until cancelled.
            if (System.currentTimeMillis() - startTime > 45000L && FragEasyLinkNetWorkConfig.this.isAdded()) {
               // Cancelled before posting, so no further ticks overlap with the final fallback
               // attempt queued on the main handler.
               FragEasyLinkNetWorkConfig.this.pollTimer.cancel();
               FragEasyLinkNetWorkConfig.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     if (AppConfig.directLinkFallback) {
                        // Last join attempt. It uses an existing saved configuration when one
                        // exists; otherwise it builds one from the scan result's security type. If
                        // neither a saved configuration nor a scan result is found, nothing is
                        // attempted before the 10s wait.
                        WifiConfiguration wifiConfig = WifiUtils.findConfiguredNetwork(WAApplication.instance, bssid);
                        if (wifiConfig != null) {
                           pendingTask.connectNetwork(wifiConfig);
                        } else {
                           ScanResult scanResult = FragEasyLinkNetWorkConfig.this.wifiHelper5.findScanResultByName(bssid);
                           if (scanResult != null) {
                              int securityType = WifiUtils.getSecurityType(scanResult);
                              WifiConfiguration wconfig = pendingTask.createConfiguration(bssid, password, securityType);
                              pendingTask.addAndEnable(wconfig);
                           }
                        }

                        FragEasyLinkNetWorkConfig.this.handler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              FragEasyLinkNetWorkConfig.this.prepareDeviceSetup();
                           }
                        }, 10000L);
                     } else {
                        ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                     }

                  }
               });
            } else if (FragEasyLinkNetWorkConfig.this.getActivity() != null && FragEasyLinkNetWorkConfig.this.isAdded() && WifiConnector.isConnectedToSsid(FragEasyLinkNetWorkConfig.this.getActivity().getApplication(), bssid)) {
               DeviceItem tmp = DeviceRegistry.getInstance().findDevice(uuid);
               if (tmp != null) {
                  // The registry's device replaces tempDevice, so later steps such as
                  // prepareDeviceSetup use the instance discovered on the new network.
                  WAApplication.instance.tempDevice = tmp;
                  AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasySpeakerWirelesses device = " + tmp.ssidName);
                  if (FragEasyLinkNetWorkConfig.this.getActivity() != null && FragEasyLinkNetWorkConfig.this.getActivity() instanceof LinkDeviceAddActivity) {
                     ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).setPassword(password);
                     ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).setSelectedDevice(tmp);
                     if (FragEasyLinkNetWorkConfig.this.pollTimer != null) {
                        FragEasyLinkNetWorkConfig.this.pollTimer.cancel();
                     }

                     LinkDeviceAddActivity.directLinkSuccess = true;
                     AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---setup");
                     ((LinkDeviceAddActivity)FragEasyLinkNetWorkConfig.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                  }
               }
            } else if (FragEasyLinkNetWorkConfig.this.getActivity() != null && FragEasyLinkNetWorkConfig.this.isAdded()) {
               // While not yet on the network, each tick re-requests the join. A missing saved
               // configuration is created and enabled from the scan result's security type, and an
               // existing one is connected directly. Either call can run every 3s until the phone
               // joins or the 45s limit passes.
               WifiConfiguration wconfig = WifiUtils.findConfiguredNetwork(WAApplication.instance, bssid);
               if (wconfig == null) {
                  ScanResult scanResult = FragEasyLinkNetWorkConfig.this.wifiHelper5.findScanResultByName(bssid);
                  if (scanResult != null) {
                     int security = WifiUtils.getSecurityType(scanResult);
                     AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink wconfig == null security: " + security);
                     WifiConfiguration wcfg = pendingTask.createConfiguration(bssid, password, security);
                     pendingTask.addAndEnable(wcfg);
                  }
               } else {
                  pendingTask.connectNetwork(wconfig);
               }
            }

         }
      }, 3000L, 3000L);
   }

   /**
    * Final fallback: connect to tempDevice through WifiConnector with its dialog off, and let
    * deviceListener report the result. tempDevice must be non-null here, because its Name is read
    * without a check.
    */
   private void prepareDeviceSetup() {
      this.activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (FragEasyLinkNetWorkConfig.this.getActivity() != null && FragEasyLinkNetWorkConfig.this.isAdded()) {
               DeviceItem device = WAApplication.instance.tempDevice;
               String valueStr = SkinHelper.lookupString("wifi_switch_to_start") + "\n" + device.Name + ", " + SkinHelper.lookupString("adddevice_Please_wait") + "...";
               FragEasyLinkNetWorkConfig.this.wifiHelper5.setShowDialog(false);
               FragEasyLinkNetWorkConfig.this.wifiHelper5.setListener(FragEasyLinkNetWorkConfig.this.deviceListener);
               FragEasyLinkNetWorkConfig.this.wifiHelper5.connect(device);
               // Clears every pending runnable, including any queued pollRunnable or delayed
               // fallback, so the WifiConnector outcome is the only one left to act.
               FragEasyLinkNetWorkConfig.this.handler.removeCallbacksAndMessages((Object)null);
            }

         }
      });
   }

   /**
    * Must be called with true before the view is created, because startConnect reads the flag
    * during onCreateView.
    */
   public void setNeedRouterConnect(boolean needRouterConnect) {
      this.needRouterConnect = needRouterConnect;
   }

   /**
    * Asks the device over its hotspot address whether it has joined the router. A null response, a
    * blank body or a failure each retry pollRunnable after 1s; any other body goes to
    * handleConnectState.
    */
   private void queryConnectState() {
      ApcliConfigAction.queryConnectState(ApcliConfigAction.SOFT_AP_ADDRESS, new EmptyResultCallback() {
         @Override
         public void onSuccess(Object response) {
            super.onSuccess(response);
            if (response == null) {
               // Treats a null response as a failure, so it follows the same 1s retry path as a
               // network error.
               this.onFailure(new Exception("error"));
            } else {
               HttpResponse responseItem = (HttpResponse)response;
               if (responseItem == null) {
                  this.onFailure(new Exception("error"));
               } else if (StringUtils.isBlank(responseItem.body)) {
                  AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState responseItem.body为空，重新查");
                  FragEasyLinkNetWorkConfig.this.handler.postDelayed(FragEasyLinkNetWorkConfig.this.pollRunnable, 1000L);
               } else {
                  AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState成功,状态为：" + responseItem.body);
                  FragEasyLinkNetWorkConfig.this.handleConnectState(responseItem.body);
               }
            }
         }

         @Override
         public void onFailure(Exception error) {
            super.onFailure(error);
            AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState失败，重新查: " + error.getMessage());
            FragEasyLinkNetWorkConfig.this.handler.postDelayed(FragEasyLinkNetWorkConfig.this.pollRunnable, 1000L);
         }
      });
   }

   /**
    * Compares the exact, case-sensitive device string. PAIRFAIL ends the flow as a failed direct
    * link, OK moves on to reading the assigned IP, and any other value (for example a pending
    * state) polls again after 1s.
    */
   private void handleConnectState(String connectState) {
      if (this.getActivity() != null) {
         if (connectState.equals("PAIRFAIL")) {
            AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState为PAIRFAIL, 密码错误");
            LinkDeviceAddActivity.directLinkSuccess = false;
            ((LinkDeviceAddActivity)this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
         } else if (connectState.equals("OK")) {
            AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState为OK, 设备已连上wifi，准备从getStatusEx获取分配到的IP");
            this.checkDeviceStatus();
         } else {
            AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState还没有最终结果，继续查");
            this.handler.postDelayed(this.pollRunnable, 1000L);
         }

      }
   }

   /**
    * Disables pollRunnable first, so any queued poll step exits, then hands the current SSID and
    * selected model to the next fragment and replaces this one with back-stack entry true.
    */
   private void navigateToRouterPage() {
      this.isActive = false;
      FragEasyLinkNewPhoneConnectRouterZolo nextFragment = new FragEasyLinkNewPhoneConnectRouterZolo();
      nextFragment.setPassword(((LinkDeviceAddActivity)this.getActivity()).currentSsid);
      nextFragment.setApInfo(LinkDeviceAddActivity.selectedModel);
      ((LinkDeviceAddActivity)this.getActivity()).replaceFragment(nextFragment, true);
   }

   private void showLoading(boolean isLoading) {
   }

   /**
    * Reads the device status over its hotspot. The result is accepted only when apcli0, ssid and
    * upnp_uuid are all non-blank and apcli0 is not 0.0.0.0. That IP is then stored in
    * LinkDeviceAddActivity.deviceIp before navigating. Every other outcome retries pollRunnable
    * after 1s.
    */
   private void checkDeviceStatus() {
      DeviceCommands.fetchPropertyByHost(ApcliConfigAction.SOFT_AP_ADDRESS, false, new DeviceCommands.PropertyCallback() {
         @Override
         public void onSuccess(String deviceIp, DeviceProperty property) {
            if (FragEasyLinkNetWorkConfig.this.getActivity() != null) {
               if (property != null && !StringUtils.isBlank(property.apcli0) && !StringUtils.isBlank(property.ssid) && !StringUtils.isBlank(property.upnp_uuid)) {
                  AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig getStatusEx成功, IP:" + property.apcli0 + ", ssid:" + property.ssid + ", upnpuuid:" + property.upnp_uuid);
                  if (property.apcli0.equals("0.0.0.0")) {
                     FragEasyLinkNetWorkConfig.this.handler.postDelayed(FragEasyLinkNetWorkConfig.this.pollRunnable, 1000L);
                  } else {
                     LinkDeviceAddActivity.deviceIp = property.apcli0;
                     FragEasyLinkNetWorkConfig.this.navigateToRouterPage();
                  }
               } else {
                  FragEasyLinkNetWorkConfig.this.handler.postDelayed(FragEasyLinkNetWorkConfig.this.pollRunnable, 1000L);
               }
            }

         }

         @Override
         public void onFailure(Throwable error) {
            AppLog.logger.write("DIRECT-LINK", "FragEasyLinkNetWorkConfig getStatusEx失败:" + error.getMessage());
            // Failures are not counted here. The retry limit comes only from connectCheckCount and
            // searchCount in pollRunnable.
            FragEasyLinkNetWorkConfig.this.handler.postDelayed(FragEasyLinkNetWorkConfig.this.pollRunnable, 1000L);
         }
      });
   }
}
