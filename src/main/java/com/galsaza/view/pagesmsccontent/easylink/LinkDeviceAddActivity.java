package com.galsaza.view.pagesmsccontent.easylink;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zentalia.config.BleConfig;
import com.zentalia.config.ConnectConfig;
import com.zentalia.ble.service.BleManager;
import com.zentalia.util.Logger2;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.utils.FileUtils2;
import com.galsaza.utils.LocationPermissionDialog;
import com.galsaza.utils.statusbar.SystemBarTintManager;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLanguageChoose;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLoginReady;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLoginSuccess;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectChooseNetwork;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectConfiguration;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectFailed;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectReady;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectSelectMode;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink.FragBaiduDirectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEBase;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEConnConfig;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEConnFailed;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEConnSuccess;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEList;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLENotEnable;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEWPS;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEWPSPure;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectAlmostDone_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectChooseNewwork;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectConnectFailed_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectConnectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectDeviceList;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectResearch_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSelectDevice_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.edge.FragDirect2_4G;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.kitsound.FragDirectAlmostDone;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpotifyBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpotifyReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpotifyReadyToUse;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3AnotherNetwork;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3ConnectFailed;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3Connecting;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3IntentWiFiPassword;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3SelectDevice;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3SelectIntentWiFi;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3Success;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkConfig;
import com.galsaza.view.pagesmsccontent.doss.telefunken.FragEasyLinkConnectNetwork_Telefunken;
import com.galsaza.view.pagesmsccontent.doss.telefunken.FragEasyLinkDeviceWiFiSetting_Telefunken;
import com.galsaza.view.pagesmsccontent.doss.FragEasyLinkFailed_Doss;
import com.galsaza.view.pagesmsccontent.doss.FragEasyLinkPwd_Doss;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSearchDevices;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkWPS;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyPoweredSpeakerNotice;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasySelectSpeaker;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLink2P4G;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkCancel;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkHelp;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNetWorkConfig;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewConfig;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewConnectNetwork;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDeviceMode;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDeviceWiFiSetting;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDirectFailed;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDirectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewFailed;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSearchDevices;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewWPS;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNoWifi;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkSpeakerCompatible;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkWifiNoInternet;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewPhoneConnectRouterZolo;

import config.AppConfig;

import java.lang.ref.WeakReference;

@TargetApi(19)
public class LinkDeviceAddActivity extends FragmentActivity implements Logger2.LogWriter {
   public static boolean resumed;

   public static boolean initialized = true;

   public static String lastLoaderTag = "";
   public static String pendingSsid = "";
   public static String pendingPassword = "";
   public static String pendingName = "";

   public static boolean skipLoader = false;
   public static boolean fromLinkLoader = false;

   public static boolean settingStep = false;
   public static boolean stepStarted = false;
   public static int stepCounter= 0;

   public static String lastError = "";
   public static boolean linkFlag = false;
   public static SpeakerSelectModeItem selectedSpeakerMode = null;
   public static ApInfo selectedModel = null;
   public static ScanResult scanResult = null;
   public static WifiInfo wifiInfo = null;
   public static boolean ready = false;
   public static WifiInfo lastWifiInfo = null;

   public static boolean stateFlag = false;
   public static boolean modeFlag = false;

   public static String selectedSpeakerName = "";
   public static int selectedSpeakerIndex = 0;
   public static boolean fromDeviceModePage = false;
   public static boolean directLinkSuccess = false;
   public static boolean deviceAdded = false;
   public static boolean showStartPage = false;
   public static boolean sameNetworkConfirmed = false;
   public static boolean retryRequested = false;
   public static boolean pendingStatusCheck = false;
   public static boolean fetchFirmwareLog = false;
   public static ApInfo lastConnectAp = null;
   public static String deviceIp = "";

   private boolean formSetting;

   private BleManager linkManager;

    private String password = "";
    private DeviceItem selectedDevice;
    private Intent connectNetworkIntent;

   public enum STEPLINK {
      LINK_ZIP_CODE("choose language of Alexa"),
      LINK_ALEXA_LANGUAGE("choose language of Alexa"),

      LINK_YZ_STEP1("input pwd"),
      LINK_YZ_STEP2("show wps"),
      LINK_YZ_STEP3("link right now"),
      LINK_YZ_STEP4("link failed and retry"),
      LINK_YZ_OK("link successful"),
      LINK_YZ_OK_THEN_DEVICES_STATUS("link ok then access devices status"),
      LINK_YZ_RETRY("link retry"),
      LINK_YZ_FAILED("link failed"),

      LINK_YZ_DEVICES_SEARCH("device search for 2 seconds"),
      LINK_YZ_DEVICES_SETTING("device setting"),
      LINK_YZ_SET_CONNECT_NETWORK("setting connect network"),

      LINK_STEP_WPS("show wps"),
      LINK_POWER_NOTICE("power notice"),
      LINK_DEVICE_MODE("device mode"),
      LINK_DEVICE_DROP_MODE("device mode"),
      LINK_INPUT_PWD("input pwd"),
      LINK_STEP_DEVICE_CONFIG("link config stop"),
      LINK_STEP_NULL("link failed and retry"),
      LINK_SUCCESS("link successful"),
      LINK_RETRY("link retry"),
      LINK_FAILED("link failed"),
      LINK_DIRECT_FAILED("link direct failed"),//直连失败()
      LINK_DIRECT_SUCCESS("link direct success"),//直连成功

      LINK_DEVICES_SEARCH("device search for 2 seconds"),

      LINK_DEVICES_SELECT_MODE("fabriq select device mode"),
      LINK_DEVICES_ADDED("fabriq device added"),
      LINK_DEVICES_ADD_STEP1("fabriq device add step1"),
      LINK_DEVICES_ADD_STEP2("fabriq device add step2"),
      LINK_DEVICES_ADD_STEP3("fabriq device add step3"),
      LINK_ALEXA_1("fabriq alexa step 1"),
      LINK_ALEXA_2("fabriq alexa step 2"),
      LINK_ALEXA_3("fabriq alexa step 3"),
      LINK_ALEXA_4("fabriq alexa step 4"),
      LINK_DEVICES_HELP("fabriq link help"),
      LINK_DEVICES_SETTING("device setting"),
      LINK_SET_CONNECT_NETWORK("setting connect network"),
      LINK_SPEAKER_COMPATIBLE("device compatible"),
      LINK_2P4G("2.4G"),
      LINK_USER_CANCEL("link user cancel"),
      LINK_NOWIFI("please open wifi"),
      LINK_NETWORK_CONFIG("network config"),

      LINK_HELP("help"),

      LINK_WIFI_NO_INTERNET("wifi no internet"),

      LINK_NEW_STEP_PWD("input password"),
      LINK_NEW_STEP_WPS("show wps"),

      LINK_NEW_STEP_DEVICE_CONFIG("link config stop"),
      LINK_NEW_STEP_NULL("link failed and retry"),
      LINK_NEW_SUCCESS("link successful"),
      LINK_NEW_RETRY("link retry"),
      LINK_NEW_FAILED("link failed"),

      LINK_NEW_DEVICES_SEARCH("device search for 2 seconds"),
      LINK_NEW_DEVICES_SETTING("device setting"),
      LINK_NEW_SET_CONNECT_NETWORK("setting connect network"),

      SPOTIFY_READY_TO_USE("spotify ready to use"),
      LINK_DIRECT_DEVICE_LIST("direct device list"),
      LINK_DIRECT_SELECT_DEVICE("direct select your device"),
      LINK_DIRECT_CHOOSE_NETWORK("direct choose your network"),
      LINK_DIRECT_ALMOST_DONE("direct almost done"),
      LINK_DIRECT_CONNECT_FAILED("direct connect failed"),
      LINK_DIRECT_RESEARCH("direct research"),
      LINK_DIRECT_CONNECT_SUCCESS("direct connect success"),

      LINK_DIRECTEZ3_CHOOSE_APLIST("direct ez3 choose speaker reback aplist"),
      LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD("direct ez3 input wifi password"),
      LINK_DIRECTEZ3_ANOTHER_NETWORK("direct ez3 recheck another"),
      LINK_DIRECTEZ3_CONNECT_FAILED("direct ez3 connect failed"),
      LINK_DIRECTEZ3_CONNECTING("direct ez3 connecting"),
      LINK_DIRECTEZ3_SUCCESS("direct ez3 success"),

      //Baidu
      LINK_BAIDU_DIRECT_SELECT_MODE("select the mode of pair"),
      LINK_BAIDU_DIRECT_READY("ready to direct for baidu"),
      LINK_BAIDU_DIRECT_DEVICE_LIST("device list"),
      LINK_BAIDU_DIRECT_CHOOSE_NETWORK("select device for Baidu"),
      LINK_BAIDU_DIRECT_CONFIGURATION("connect for Baidu"),
      LINK_BAIDU_DIRECT_SUCCESS("connect failed for Baidu"),
      LINK_BAIDU_DIRECT_FAILED("connect success for Baidu"),
      LINK_BAIDU_LOGIN_READY("login in Baidu"),
      LINK_BAIDU_LOGIN_SUCCESS("login success for Baidu"),

      LINK_BLE_NOT_ENABLE("link ble not enable"),
      LINK_BLE_WPS("the page of ble wps"),
      LINK_BLE_LIST("the list of ble device"),
      LINK_BLE_PWD("input password"),
      LINK_BLE_CONFIG("config device with ble"),
      LINK_BLE_SUCCESS("connect success"),
      LINK_BLE_FAILED("connect failed");

      STEPLINK(String value) {
         this.desc = value;
      }

      private String desc;
   }

   public String currentSsid = "";
   public String currentPassword = "";
   long lastBackPressTime = 0;

   public BleManager getLinkManager() {
      if(linkManager == null)  {
         linkManager = new BleManager(this.getApplicationContext());

         // Config
         BleConfig config = new BleConfig.Builder()
                 .setServiceUuid("e\u0006inkp")
                 .setAutoReconnect(true).build();

         linkManager.setConfig(config);

         ConnectConfig connectConfig = new ConnectConfig.Builder()
                 .setDeviceName("0000180a-0000-1000-8000-00805f9b34fb")
                 .setPairingCode("CC16F6D4-1645-FA82-E340-65743AEC0747")
                 .build();

         linkManager.setConnectConfig(connectConfig);

         //log
         linkManager.setLogWriter(LinkDeviceAddActivity.this);
      }
      return linkManager;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      requestStoragePermissions();

      setContentView(R.layout.act_link_add);
      stepCounter = 0;
      stepStarted = false;
      setupWindowLayout();
      registerWifiReceiver();
      Intent intent = getIntent();
      if ( intent != null ) {
         if (intent.hasExtra("LinkLoader")) {
            fromLinkLoader = true;
            if(!skipLoader) {
               if (TextUtils.equals(intent.getStringExtra("LinkLoader"), "ble not enable")) {
                  showStepWithBackStack(STEPLINK.LINK_BLE_NOT_ENABLE, false);
               } else if (intent.getStringExtra("LinkLoader").equals("no wifi")) {
                  showStepWithBackStack(STEPLINK.LINK_NOWIFI, false);
               } else if (intent.getStringExtra("LinkLoader").equals("spotify ready to use")) {
                  showStepWithBackStack(STEPLINK.SPOTIFY_READY_TO_USE, false);
               } else {
                  showStepWithBackStack(STEPLINK.LINK_DEVICES_SEARCH, false);
               }
            }
         } else if ( intent.hasExtra("ConnectNetwork") ) {
            this.showStepWithBackStack(STEPLINK.LINK_NEW_SET_CONNECT_NETWORK, false);
            connectNetworkIntent = intent;
         } else if (intent.hasExtra("zipcode")) {
            showStepWithBackStack(STEPLINK.LINK_ZIP_CODE, false);
         } else if (intent.hasExtra("isAlexaLanguage")) {
            showStepWithBackStack(STEPLINK.LINK_ALEXA_LANGUAGE, false);
         } else if (intent.hasExtra("ALEXA_SETUP")) {
            boolean flag = intent.getBooleanExtra("ALEXA_SETUP", false);
            boolean formSetting = intent.getBooleanExtra("form_setting", false);
            showAlexaReadyInfo(flag, formSetting);
         } else if(intent.hasExtra("spotify_login")){
            formSetting = intent.getBooleanExtra("form_setting", false);
            showSpotifyReadyInfo();
         } else if(intent.hasExtra("ALEXA_SPLASH")) {
            formSetting = intent.getBooleanExtra("form_setting", false);
            String profileJsonStr = intent.getStringExtra("ALEXA_PROFILEINFO");
            AlexaProfileInfo profileInfo = GsonUtil.fromJson(profileJsonStr, AlexaProfileInfo.class);
            showAlexaSplash(profileInfo);
         } else if(intent.hasExtra("wifi_nointernet")){
            formSetting = intent.getBooleanExtra("form_setting", false);
            showWifiNoInternet();
         }else {
            fromLinkLoader = false;
            if(AppConfig.baiduLinkEnabled) {
               showStepWithBackStack(STEPLINK.LINK_BAIDU_LOGIN_READY, false);
            } else if(AppConfig.directLinkEnabled) {
               if(AppConfig.directDeviceListEnabled) {
                  showStepWithBackStack(STEPLINK.LINK_DIRECT_DEVICE_LIST, false );
               } else {
                  showStepWithBackStack(STEPLINK.LINK_DIRECT_SELECT_DEVICE, false);
               }
            }
            else if( AppConfig.bleLinkEnabled ) {
               showStepWithBackStack(STEPLINK.LINK_BLE_WPS, false);
            }
            else if( AppConfig.wpsLinkEnabled ){
               showStepWithBackStack(STEPLINK.LINK_STEP_WPS, false);
            }else if(AppConfig.speakerCompatibleEnabled){
               showStepWithBackStack(STEPLINK.LINK_SPEAKER_COMPATIBLE, true);
            } else if(AppConfig.link2p4gEnabled){
               showStepWithBackStack(STEPLINK.LINK_2P4G, false);
            } else {
               showStepWithBackStack(STEPLINK.LINK_INPUT_PWD, false);
            }
         }
      }
   }

   private void requestStoragePermissions() {
      if ((ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(LinkDeviceAddActivity.this,
              Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
         ActivityCompat.requestPermissions(this, new String[]{
                         Manifest.permission.WRITE_EXTERNAL_STORAGE,
                         Manifest.permission.READ_EXTERNAL_STORAGE,
                         Manifest.permission.ACCESS_COARSE_LOCATION},
                 1);
      }else if((ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(LinkDeviceAddActivity.this,
              Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
         ActivityCompat.requestPermissions(this, new String[]{
                         Manifest.permission.WRITE_EXTERNAL_STORAGE,
                         Manifest.permission.READ_EXTERNAL_STORAGE
                 },
                 1);
      }else if((ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
              == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(LinkDeviceAddActivity.this,
              Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
         ActivityCompat.requestPermissions(this, new String[]{
                         Manifest.permission.ACCESS_COARSE_LOCATION
                 },
                 1);
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      switch (requestCode) {
         case 1: {
            for (int i = 0; i < permissions.length; i++) {
               String permission = permissions[i];
               int grantResult = grantResults[i];

               if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                       Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                  if (grantResult == PackageManager.PERMISSION_GRANTED) {
                     AppLog.AppLogger.init(this);
                     if (AppFirstTimeSessions.getAppRunFirstStatus()) {
                        FileUtils2.deletePath(AppConfig.appCachePath);
                     }
                  }
               } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                  if (grantResult != PackageManager.PERMISSION_GRANTED) {
                     LocationPermissionDialog.showLocationDialog(this);
                  } else {
                     LocationPermissionDialog.dismissDialog();
                  }

               }
            }
            break;
         }
         default:
            break;
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      resumed = true;
      ((WAApplication) getApplication()).acquireMulticastLock();
   }

   @Override
   protected void onStop() {
      super.onStop();
      resumed = false;
   }

   @Override
   protected void onPause() {
      super.onPause();
      resumed = false;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      resumed = false;

      if(linkManager!=null){
         linkManager.cleanup();
         linkManager = null;
      }
      unregisterWifiReceiver();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean rt = false;
      FragmentManager fm = getSupportFragmentManager();
      int countid = fm.getBackStackEntryCount();
      if ( keyCode == KeyEvent.KEYCODE_BACK ) {
         if ( countid > 0 ) {
            Fragment fragment = fm.findFragmentById(R.id.vlink_add_frame);
            if ( fragment instanceof FragEasyLinkBackBase && !(fragment instanceof FragEasyLinkSearchDevices)  && !(fragment instanceof FragEasyLinkNetWorkConfig) && !(fragment instanceof FragEasyLinkNewPhoneConnectRouterZolo)
            && !(fragment instanceof FragBLEConnConfig)
            ){
               if(fragment instanceof FragEasyLinkNewDirectFailed || fragment instanceof FragEasyLinkNoWifi || fragment instanceof FragEasyLinkNewSearchDevices){
                  if (keyCode == KeyEvent.KEYCODE_BACK )
                  {
                     long currentTime = System.currentTimeMillis();
                     if (currentTime - lastBackPressTime <= 2000)
                     {
                           /* Use the global application instance. */
                        WAApplication.instance.startupDone = true;
                        lastBackPressTime = 0;
                        finish();
                        return true;
                     }
                     else
                     {
                        lastBackPressTime = currentTime;
                        WAApplication.instance.showToast(this, true, SkinHelper.lookupString("content_Exit_application__please_press_Back_Key_again"));
                        return true;
                     }
                  }
               }
               ((FragEasyLinkBackBase) fragment).goBack();
               return true;
            }
         }
         Fragment fragment = fm.findFragmentById(R.id.vlink_add_frame);
         if (fragment instanceof FragEasyLinkWPS) {
            ((FragEasyLinkWPS)fragment).goBack();
         }else if(fragment instanceof FragEasyLinkSearchDevices ){
            if (keyCode == KeyEvent.KEYCODE_BACK )
            {
               long currentTime = System.currentTimeMillis();
               if (currentTime - lastBackPressTime <= 2000)
               {
                     /* Use the global application instance. */
                  WAApplication.instance.startupDone = true;
                  lastBackPressTime = 0;
                  finish();
                  return true;
               }
               else
               {
                  lastBackPressTime = currentTime;
                  WAApplication.instance.showToast(this, true, SkinHelper.lookupString("content_Exit_application__please_press_Back_Key_again"));
                  return true;
               }
            }
         } else if(fragment instanceof FragEasyLinkNewSearchDevices){
               if (keyCode == KeyEvent.KEYCODE_BACK )
               {
                  long currentTime = System.currentTimeMillis();
                  if (currentTime - lastBackPressTime <= 2000)
                  {
                     /* Use the global application instance. */
                     WAApplication.instance.startupDone = true;
                     lastBackPressTime = 0;
                     finish();
                     return true;
                  }
                  else
                  {
                     lastBackPressTime = currentTime;
                     WAApplication.instance.showToast(this, true, SkinHelper.lookupString("content_Exit_application__please_press_Back_Key_again"));
                     return true;
                  }
               }
         } else if (fragment instanceof FragEasyLinkNoWifi){
            if (keyCode == KeyEvent.KEYCODE_BACK )
            {
               long currentTime = System.currentTimeMillis();
               if (currentTime - lastBackPressTime <= 2000)
               {
                  /* Use the global application instance. */
                  WAApplication.instance.startupDone = true;
                  lastBackPressTime = 0;
                  finish();
                  return true;
               }
               else
               {
                  lastBackPressTime = currentTime;
                  WAApplication.instance.showToast(this, true, SkinHelper.lookupString("content_Exit_application__please_press_Back_Key_again"));
                  return true;
               }
            }
         } else if ( fragment instanceof FragEasyLinkPwd_Doss) {
            ((FragEasyLinkPwd_Doss)fragment).goBack();
         } else if (fragment instanceof FragEasyLinkNewInputPwd) {
            ((FragEasyLinkNewInputPwd)fragment ).goBack();
         } else if ( fragment instanceof FragEasyPoweredSpeakerNotice) {
            ((FragEasyPoweredSpeakerNotice)fragment).goBack();
         } else if ( fragment instanceof FragBLEWPS) {
            ((FragBLEWPS)fragment).goBack();
         } else if (fragment instanceof FragDirectSelectDevice_Android_O){
            ((FragDirectSelectDevice_Android_O) fragment).goBack();
         } else if(fragment instanceof FragBaiduLoginReady){
            ((FragBaiduLoginReady) fragment).goBack();
         } else if(fragment instanceof FragDirect2_4G){
            ((FragDirect2_4G)fragment).goBack();
         } else if(fragment instanceof FragDirectDeviceList){
            ((FragDirectDeviceList)fragment).goBack();
         }else if(fragment instanceof FragSpotifyBase){
            ((FragSpotifyBase)fragment).goBack();
         }else if(fragment instanceof FragBLEBase){
            ((FragBLEBase)fragment).goBack();
         }else if(fragment instanceof FragAmazonAlexaReadyInfo){
            finish();
         }
      } else {
         rt = super.onKeyDown(keyCode, event);
      }
      return rt;
   }

   private void updateSettingFlag(STEPLINK step) {
      switch (step) {
         case LINK_DEVICES_SETTING:
            settingStep = true;
            break;
         case LINK_NEW_DEVICES_SETTING:
            settingStep = true;
            break;
         case LINK_SET_CONNECT_NETWORK:
            settingStep = true;
            break;
         case LINK_NEW_SET_CONNECT_NETWORK:
            settingStep = true;
            break;
         case LINK_NEW_DEVICES_SEARCH:
            settingStep = true;
            break;
         default:
            settingStep = false;
            break;
      }
   }

   public void showStep(STEPLINK step) {
      updateSettingFlag(step);
      replaceFragment(getStepFragment(step), true);
   }

   public void showStepWithBackStack(STEPLINK step, boolean isAddBackStack) {
      updateSettingFlag(step);
      replaceFragment(getStepFragment(step), isAddBackStack);
   }

   public void replaceFragment(final Fragment fragment, final boolean isAddBackStack) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (fragment != null) {
               FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

               if (fragmentTransaction != null) {
                  fragmentTransaction.replace(R.id.vlink_add_frame, fragment);
                  if (isAddBackStack) {
                     fragmentTransaction.addToBackStack(null);
                  }
                  fragmentTransaction.commitAllowingStateLoss();
               }
            }
         }
      });
   }

   private Fragment getStepFragment(STEPLINK step) {
      Fragment fragment = null;
      fragment = buildFragment(step);
      if (fragment == null) {
         return fragment;
      }

      return fragment;
   }

   private Fragment buildFragment(STEPLINK step) {
      Fragment fragment = null;
      switch (step) {
         case LINK_RETRY:
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewFailed() : new FragEasyLinkFailed_Doss();
            break;
         case LINK_DEVICES_SEARCH:
            Log.d("RUNNNSS","这里执行了");
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewSearchDevices() : new FragEasyLinkSearchDevices();
            break;
         case LINK_STEP_DEVICE_CONFIG:
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewConfig() : createDeviceConfigFragment();
            break;
         case LINK_STEP_NULL:
            throw new IllegalArgumentException("not implements null");
         case LINK_SUCCESS:
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewSuccess() : new FragEasyLinkSuccess();
            break;
         case LINK_FAILED:
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewFailed() : new FragEasyLinkFailed_Doss();
            break;

         case LINK_DIRECT_FAILED:
            fragment = new FragEasyLinkNewDirectFailed();
            break;
         case LINK_DIRECT_SUCCESS:
            fragment = new FragEasyLinkNewDirectSuccess();
            break;
         case LINK_USER_CANCEL:
            fragment = new FragEasyLinkCancel();
            break;
         case LINK_POWER_NOTICE:
            fragment = new FragEasyPoweredSpeakerNotice();
            break;
         case LINK_DEVICE_MODE:
            fragment = new FragEasyLinkNewDeviceMode();
            break;
         case LINK_DEVICE_DROP_MODE:
            fragment = new FragEasySelectSpeaker();
            break;
         case LINK_STEP_WPS:
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewWPS() : new FragEasyLinkWPS();
            break;

         case LINK_INPUT_PWD:
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewInputPwd() : new FragEasyLinkPwd_Doss();
            break;

         case LINK_NEW_SET_CONNECT_NETWORK:
         case LINK_SET_CONNECT_NETWORK:
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewConnectNetwork() : new FragEasyLinkConnectNetwork_Telefunken();
            break;
         case LINK_HELP:
            fragment = new FragEasyLinkHelp();
            break;
         case LINK_ZIP_CODE:
            fragment = new FragEasySpeakerEnterZip();
            break;
         case LINK_ALEXA_LANGUAGE:
            fragment = new FragAmazonLanguageChoose();
            break;
         case LINK_DEVICES_SELECT_MODE:
         case LINK_DEVICES_ADDED:
         case LINK_DEVICES_ADD_STEP1:
         case LINK_DEVICES_ADD_STEP2:
         case LINK_DEVICES_ADD_STEP3:
         case LINK_DEVICES_SETTING:
         case LINK_DEVICES_HELP:
         case LINK_ALEXA_1:
         case LINK_ALEXA_2:
         case LINK_ALEXA_3:
         case LINK_ALEXA_4:
            fragment = AppConfig.newLinkUi ? new FragEasyLinkNewDeviceWiFiSetting() : new FragEasyLinkDeviceWiFiSetting_Telefunken();
            break;
         case LINK_2P4G:
            fragment = new FragEasyLink2P4G();
            break;
         case LINK_NOWIFI:
            fragment = new FragEasyLinkNoWifi();
            break;
         case LINK_NETWORK_CONFIG:
            fragment = new FragEasyLinkNetWorkConfig();
            ((FragEasyLinkNetWorkConfig) fragment).setNeedRouterConnect(true);
            break;
         case LINK_WIFI_NO_INTERNET:
            fragment = new FragEasyLinkWifiNoInternet();
            break;
         case LINK_SPEAKER_COMPATIBLE:
            fragment = new FragEasyLinkSpeakerCompatible();
            break;
         case SPOTIFY_READY_TO_USE:
            fragment = new FragSpotifyReadyToUse();
            break;
         case LINK_DIRECT_DEVICE_LIST:
            fragment = new FragDirectDeviceList();
            break;
         case LINK_DIRECT_SELECT_DEVICE:
            fragment =  AppConfig.directEz3Enabled ? new FragDirectEZ3SelectDevice() : new FragDirectSelectDevice_Android_O();
            break;
         case LINK_DIRECT_CHOOSE_NETWORK:
            fragment = new FragDirectChooseNewwork();
            break;
         case LINK_DIRECTEZ3_CHOOSE_APLIST:
            fragment = new FragDirectEZ3SelectIntentWiFi();
            break;
         case LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD:
            fragment = new FragDirectEZ3IntentWiFiPassword();
            break;
         case LINK_DIRECTEZ3_ANOTHER_NETWORK:
            fragment = new FragDirectEZ3AnotherNetwork();
            break;
         case LINK_DIRECTEZ3_CONNECT_FAILED:
            fragment = new FragDirectEZ3ConnectFailed();
            break;
         case LINK_DIRECTEZ3_CONNECTING:
            fragment = new FragDirectEZ3Connecting();
            break;
         case LINK_DIRECTEZ3_SUCCESS:
            fragment = new FragDirectEZ3Success();
            break;
         case LINK_DIRECT_ALMOST_DONE:
            fragment = shouldUseAndroidOFlow() ? new FragDirectAlmostDone_Android_O() : new FragDirectAlmostDone();
            break;
         case LINK_DIRECT_CONNECT_FAILED:
            fragment = new FragDirectConnectFailed_Android_O();
            break;
         case LINK_DIRECT_RESEARCH:
            fragment = new FragDirectResearch_Android_O();
            break;
         case LINK_DIRECT_CONNECT_SUCCESS:
            fragment = new FragDirectConnectSuccess();
            break;

         case LINK_BAIDU_LOGIN_READY:
            fragment = new FragBaiduLoginReady();
            break;
         case LINK_BAIDU_LOGIN_SUCCESS:
            fragment = new FragBaiduLoginSuccess();
            break;
         case LINK_BAIDU_DIRECT_SELECT_MODE:
            fragment = new FragBaiduDirectSelectMode();
            break;
         case LINK_BAIDU_DIRECT_READY:
            fragment = new FragBaiduDirectReady();
            break;
         case LINK_BAIDU_DIRECT_CHOOSE_NETWORK:
            fragment = new FragBaiduDirectChooseNetwork();
            break;
         case LINK_BAIDU_DIRECT_CONFIGURATION:
            fragment = new FragBaiduDirectConfiguration();
            break;
         case LINK_BAIDU_DIRECT_SUCCESS:
            fragment = new FragBaiduDirectSuccess();
            break;
         case LINK_BAIDU_DIRECT_FAILED:
            fragment = new FragBaiduDirectFailed();
            break;

         //ble
         case LINK_BLE_WPS:
            fragment = new FragBLEWPSPure();
            break;
         case LINK_BLE_LIST:
            fragment = new FragBLEList();
            break;
         case LINK_BLE_PWD:
            fragment = new FragBLEInputPwd();
            break;
         case LINK_BLE_CONFIG:
            fragment = new FragBLEConnConfig();
            break;
         case LINK_BLE_SUCCESS:
            fragment = new FragBLEConnSuccess();
            break;
         case LINK_BLE_FAILED:
            fragment = new FragBLEConnFailed();
            break;
         case LINK_BLE_NOT_ENABLE:
            fragment = new FragBLENotEnable();
            break;
         default:
            break;
      }

      return fragment;
   }

   private boolean shouldUseAndroidOFlow() {
      return !AppConfig.requireAndroidOForDirect || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
   }

   private FragEasyLinkConfig createDeviceConfigFragment() {
      WeakReference<FragEasyLinkConfig> result = new WeakReference<>(new FragEasyLinkConfig());
      return result.get();
   }

   public void returnToMusicContent() {
      Log.d("PURESS","makeFinish= 执行了");
      Intent intent = new Intent(this, MusicContentPagersActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      overridePendingTransition(0, R.anim.push_right_out);
   }

   private boolean receiverRegistered = false;

   private void registerWifiReceiver() {
      if (!receiverRegistered) {
         IntentFilter filter = new IntentFilter();
         filter.addAction("wifi  connected");
         filter.addAction("wifi disconnected");
         registerReceiver(wifiReceiver, filter);
         receiverRegistered = true;
      }
   }

   private void unregisterWifiReceiver() {
      if (receiverRegistered) {
         unregisterReceiver(wifiReceiver);
      }
   }

   BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (action.equals("wifi  connected")) {
            notifyWifiConnected();
         } else if( action.equals("wifi disconnected")) {
            notifyWifiDisconnected();
         }
      }
   };

   public void notifyWifiConnected() {
      FragmentManager fm = getSupportFragmentManager();
      Fragment fragment = fm.findFragmentById(R.id.vlink_add_frame);
      if (fragment != null) {
         if (fragment instanceof com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase) {
            ((com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase)fragment).onReset();
         } else if(fragment instanceof FragEasyLinkBackBase){
            ((FragEasyLinkBackBase)fragment).onShow();
         }
      }
   }

   public void notifyWifiDisconnected() {
      FragmentManager fm = getSupportFragmentManager();
      Fragment fragment = fm.findFragmentById(R.id.vlink_add_frame);
      if (fragment != null) {
         if (fragment instanceof com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase) {
            ((com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase)fragment).onSearch();
         } else if(fragment instanceof FragEasyLinkBackBase){
            ((FragEasyLinkBackBase)fragment).onHide();
         }
      }
   }

   @Override
   public void write(String tag, String consoleText) {
      AppLog.AppLogger.log(tag,consoleText);

   }

   public String getPassword() {
      return password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public void setSelectedDevice(DeviceItem selectedDevice)   {
      this.selectedDevice = selectedDevice;
      WAApplication.instance.tempDevice = selectedDevice;
   }

   public DeviceItem getSelectedDevice()   {
      return this.selectedDevice;
   }


    /*
    ****   状态栏设置
     */
   @TargetApi(Build.VERSION_CODES.KITKAT)
   private void setTranslucentStatusBar(boolean on) {
      Window win = getWindow();
      WindowManager.LayoutParams winParams = win.getAttributes();
      final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      if (on) {
         winParams.flags |= bits;
      } else {
         winParams.flags &= ~bits;
      }
      win.setAttributes(winParams);
   }

   private void setupWindowLayout() {
      if (!isImmersiveEnabled()) {
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      } else {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            tintManager.setNavigationBarTintColor(Color.TRANSPARENT);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         }
      }
   }

   public static boolean isImmersiveEnabled() {
      return false;
   }

   public static void translateHeaderMenu(View viewMenu) {
      if (isImmersiveEnabled()) {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
         SystemBarTintManager tintManager = new SystemBarTintManager((Activity) viewMenu.getContext());
         int statusBarHeight = tintManager.getConfig().getStatusBarHeight();
         ((ViewGroup) viewMenu).getChildAt(0).setTranslationY(statusBarHeight);
         ((ViewGroup) viewMenu).getChildAt(1).setTranslationY(statusBarHeight);
      }
   }

   private boolean settingFlag = false;

   public void setSettingFlag(boolean flag) {
      settingFlag = flag;
   }

   public boolean getSettingFlag() {
      return settingFlag;
   }

   private void showAlexaReadyInfo(boolean flag,boolean filterFlag) {
      DeviceItem deviceItem = WAApplication.instance.tempDevice;
      if (deviceItem != null) {
         FragAmazonAlexaReadyInfo setup = new FragAmazonAlexaReadyInfo();
         DataInfo dataInfo = new DataInfo();
         dataInfo.deviceItem = deviceItem;
         dataInfo.frameId = R.id.vlink_add_frame;
         setup.setDataInfo(dataInfo);
         setup.setLoggedIn(flag);
         setup.setContinueFlow(true);
         setup.setNextHidden(filterFlag);
         replaceFragment(setup, false);
      }
   }


   /**
    * Alexa splash
    */
   private void showAlexaSplash(AlexaProfileInfo profileInfo) {
      DeviceItem deviceItem = WAApplication.instance.tempDevice;
      if (deviceItem != null) {
         FragAlexaSplash setup = new FragAlexaSplash();
         DataInfo dataInfo = new DataInfo();
         dataInfo.deviceItem = deviceItem;
         dataInfo.frameId = R.id.vlink_add_frame;
         setup.setDataInfo(dataInfo);
         if(formSetting){
            setup.setLinkFlowEnabled(false);
         } else setup.setLinkFlowEnabled(true);

         setup.setProfileInfo(profileInfo);
         replaceFragment(setup, false);
      }
   }

   private void showSpotifyReadyInfo() {
      DeviceItem deviceItem = WAApplication.instance.tempDevice;
      if (deviceItem != null) {
         FragSpotifyReadyInfo setup = new FragSpotifyReadyInfo();
         DataInfo dataInfo = new DataInfo();
         dataInfo.deviceItem = deviceItem;
         dataInfo.frameId = R.id.vlink_add_frame;
         setup.setDataInfo(dataInfo);
         if(formSetting){
            setup.setFromEzlink(false);
         } else setup.setFromEzlink(true);
         replaceFragment(setup, false);
      }
   }

   private void showWifiNoInternet() {
      FragEasyLinkWifiNoInternet wifiNoInternet = new FragEasyLinkWifiNoInternet();
      if(formSetting){
         wifiNoInternet.setCancelVisible(false);
      } else wifiNoInternet.setCancelVisible(true);
      replaceFragment(wifiNoInternet, false);
   }

}
