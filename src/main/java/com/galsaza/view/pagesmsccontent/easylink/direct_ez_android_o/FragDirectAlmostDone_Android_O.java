/*
 * Drives the final "connecting" step of direct Wi-Fi setup. On first view creation it fills and
 * styles the page, then sends the AP held in LinkDeviceAddActivity.selectedModel to the device
 * from WAApplication.instance.tempDevice. When connectAp succeeds, a WifiStatusThread polls about
 * every 2.5 s. Each pass reads the phone's current Wi-Fi and looks the device up in DeviceRegistry
 * until its netstat is 2, and then the success step is shown. Timeouts, or a failed connectAp when
 * AppConfig.showDirectLinkFailure is set, lead to the failure step. The fragment, its thread and
 * the host activity share static and application-wide state. onDestroyView stops the thread
 * through setRunning(false).
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.zalsabex.SkinHelper;
import com.zalsabex.FontManager;
import com.zalsabex.font.FontConfig;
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

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class FragDirectAlmostDone_Android_O extends FragDirectLinkBase {

    private View rootView = null;

    /**
     * Bound to the main looper, so runnables posted from WifiStatusThread by onConnectSuccess and
     * postConnectFailed run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    DeviceItem deviceItem = null;
    /**
     * Holds the polling thread, despite the field name. It is null until the first connectAp
     * success, which keeps a repeated success callback from starting a second thread.
     */
    WifiStatusThread deviceAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached. Later onCreateView calls return rootView
        // unchanged, so loadEntries, and with it startConnect, runs once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done_android_o, null);
            // Captured here because the connectAp failure callback uses it to get onto the UI
            // thread.
            activity = getActivity();
            // loadEntries must run before initUi, because applyStyle uses the view fields that
            // loadEntries looks up.
            loadEntries();
            initData();
            initUi();
        }
        return rootView;
    }

    private TextView connectingText;
    private TextView subtitleText;
    ImageView loadingAnim;
    ImageView icon;
    TextView label0;
    private Activity activity;

    public void loadEntries() {
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        subtitleText = (TextView) rootView.findViewById(R.id.txt_label1);
        loadingAnim = (ImageView) rootView.findViewById(R.id.anim_load);
        icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        label0 = (TextView) rootView.findViewById(R.id.tv_label0);
        if (label0 != null) {
            label0.setText(SkinHelper.lookupString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        String titleText = SkinHelper.lookupString("adddevice_Wi_Fi_setup");
        setTitleText(rootView, titleText);
        FontManager.setTextWithStyle(connectingText, SkinHelper.lookupString("adddevice_Connecting___"), 0);

        // With no selected model the ssid stays empty, and YYYY is replaced by nothing.
        String ssid ="";
        if (LinkDeviceAddActivity.selectedModel!=null){
           ssid= ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
        }
        String subtitleTemplate = SkinHelper.lookupString("adddevice_The_speaker_is_connecting_to_network_YYYY_");
        // For example, a template "connecting to network YYYY." and a decoded SSID of "Home" give
        // "connecting to network Home.". applyStyle later overwrites this text.
        String subtitleMsg = subtitleTemplate.replace("YYYY", ssid);
        FontManager.setTextWithStyle(subtitleText, subtitleMsg, 0);

        startConnect();
    }

    public void initData() {

    }

    public void initUi() {
        applyFonts();
        applyStyle();
    }

    private void applyFonts() {
        if (AppConfig.useCustomFont) {
            com.zalsabex.font.FontManager.getInstance().setFont(label0, FontConfig.getInstance().getRegularFont());
            com.zalsabex.font.FontManager.getInstance().setFont(connectingText, FontConfig.getInstance().getRegularFont());
            com.zalsabex.font.FontManager.getInstance().setFont(subtitleText, FontConfig.getInstance().getRegularFont());
        }
    }

    private void applyLoadingIcon() {
        Drawable loadingDrawable = SkinHelper.getDrawableByName(
                WAApplication.instance,
                0,
                "setup_loading"
        );

        Drawable tinted = SkinHelper.tintDrawable(
                WAApplication.instance,
                loadingDrawable,
                ThemeColors.iconTintColor
        );

        if (tinted != null && loadingAnim != null) {
            loadingAnim.setImageDrawable(tinted);
        }
    }

    private void applyStyle() {
        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.primaryTextColor);
        }
        if (subtitleText != null) {
            subtitleText.setTextColor(ThemeColors.secondaryTextColor);
        }

        applyLoadingIcon();
        applyTheme(rootView);

        // Hides the icon, the tip text and the "Connecting" text set in loadEntries.
        icon.setVisibility(View.GONE);
        label0.setVisibility(View.GONE);
        connectingText.setVisibility(View.GONE);

        // Gives the loading image a square of the width_200 dimension, centered in its parent.
        RelativeLayout.LayoutParams mIVPicParam = new RelativeLayout.LayoutParams((int)SkinHelper.getDimension(WAApplication.instance,0,"width_200"), (int)SkinHelper.getDimension(WAApplication.instance,0,"width_200"));
        mIVPicParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Loads the resource as an animated GIF, which replaces the tinted drawable set by
        // applyLoadingIcon just before.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsGif(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
        loadingAnim.setLayoutParams(mIVPicParam);
        GlideMgtUtil.loadResId(getActivity(), loadingAnim, R.drawable.pure_searchingspeaker, config, null);
        // Replaces the SSID-bearing subtitle from loadEntries with a fixed message.
        subtitleText.setText(SkinHelper.lookupString("adddevice_Your_speaker_is_now_connecting_to_your_Wi_Fi_network_"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 开始连接
    private void startConnect() {

        // With no temporary device, nothing is sent and no polling thread starts, so the page
        // stays on "connecting".
        deviceItem = WAApplication.instance.tempDevice;

        if (null == deviceItem) {
            return;
        }

        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setRepeatMode(Animation.INFINITE);
        ra.setRepeatCount(Integer.MAX_VALUE);
        ra.setDuration(3000);
        ra.setInterpolator(new LinearInterpolator());
        // The host activity's currentSsid is passed as the pwd argument. This needs a non-null
        // selectedModel, because connectAp reads its ssid, and a host that is a
        // LinkDeviceAddActivity.
        connectAp(LinkDeviceAddActivity.selectedModel,((LinkDeviceAddActivity)getActivity()).currentSsid);
    }

    private void connectAp(final ApInfo apScanInfo, String pwd) {

        // ApInfo.ssid is hex-encoded, and the decoded name here is used only for the log line.
        String tartgetSSID = ByteStringUtils.hexToText(apScanInfo.ssid);
        AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  connectAp--- deviceName " + deviceItem.Name + ", tartgetSSID = " + tartgetSSID);
        ApcliConfigAction.connectAp(deviceItem, apScanInfo, pwd, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onSuccess");
                // A guard so that only one polling thread is ever started per fragment.
                if (deviceAdapter == null) {
                    deviceAdapter = new WifiStatusThread();
                    deviceAdapter.start();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                if (exception != null) {
                    AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onFailure: " + exception.getLocalizedMessage());
                }
                // The shared selection is cleared on every failure, whether or not the failure
                // page is shown. A polling thread that starts later then finds it null and stops.
                LinkDeviceAddActivity.selectedModel = null;
                // Switches to the UI thread before calling into the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the flag is off, a failure is only logged and the page stays as it
                        // is.
                        if (AppConfig.showDirectLinkFailure) {
                            LinkDeviceAddActivity.ready = false;
                            onConnectFailed();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O onDestroyView");
        if (deviceAdapter != null) {
            // The loop checks running only at the top of each pass, so a pass already under way
            // still finishes, including its sleep and timeout checks.
            deviceAdapter.setRunning(false);
        }
    }

    private void onConnectSuccess() {
        // Posted through the main-thread handler, so the step change runs on the UI thread even
        // though WifiStatusThread calls this method. The type check skips it once the fragment is
        // detached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    // ready is set before showStep, so the success step sees it as true.
                    LinkDeviceAddActivity.ready = true;
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                    StatisticsReporter.getInstance().reportSetup(deviceItem.uuid, 1);
                }
            }
        }, 1);
    }

    /**
     * Called on the UI thread; it casts getActivity without a null check, so the fragment must
     * still be attached.
     */
    private void onConnectFailed() {
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
        StatisticsReporter.getInstance().reportSetup(deviceItem.uuid, 0);
    }

    /** From WifiStatusThread: onConnectFailed runs on the main thread, while the page is attached. */
    private void postConnectFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // instanceof is false when getActivity returns null, so a detached fragment posts
                // nothing further.
                if (getActivity() instanceof LinkDeviceAddActivity) {
                    onConnectFailed();
                }
            }
        });
    }

    /**
     * Logging only: records the ssidName of each registered master device on every polling pass.
     */
    private void logOnlineDevices() {
        List<DeviceItem> devices = DeviceRegistry.getInstance().getMasterDevices();
        if (devices == null || devices.size() == 0)
            return;
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            DeviceItem device = devices.get(i);
            if (device != null) {
                AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O Online device: " + device.ssidName);
            }
        }
    }

    class WifiStatusThread extends Thread {

        /**
         * phoneTimeoutMs limits how long the phone may go without being seen on the target SSID.
         * wifiTimeoutMs limits the whole poll, measured from the first pass.
         */
        private final int phoneTimeoutMs = 20000;
        private final int wifiTimeoutMs = 60000;
        /**
         * Cleared by setRunning from the main thread, and by the loop itself on success.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // The static selection is read once here. If connectAp's failure callback has already
            // cleared it, the thread only logs and ends.
            ApInfo scanItem = LinkDeviceAddActivity.selectedModel;
            if (scanItem != null) {
                String targetApSSID = ByteStringUtils.hexToText(scanItem.ssid);
                long phoneConnectTime = -1;
                // Starts the 20 s window at thread start. It is reset on every pass where the
                // phone reports the target SSID.
                long targetWifiDetectedTime = System.currentTimeMillis();
                WAApplication.releaseDeviceResources();
                // 等待2.5s
                try {
                    // An interrupt during this initial 2.5 s wait is only printed, and polling
                    // starts anyway.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 开始查询手机wifi
                while (running) {
                    String phoneWifiSSID;
                    try {
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // phoneConnectTime is set on the first pass, about 5 s in, whatever SSID the
                    // phone reports. Ignoring query time, this branch fires about 25 passes later
                    // (more than 60000 ms at 2.5 s per pass). It can only be reached if the 20 s
                    // SSID check below has kept being reset.
                    if (phoneConnectTime > 0 && System.currentTimeMillis() - phoneConnectTime > wifiTimeoutMs) {
                        // 检测wifi已经连接但是设备一直没上网，总共尝试1分钟
                        if (getActivity() != null) {
                            {
                                AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread---    timeout " + (wifiTimeoutMs / 1000) + "s");
                                AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
                                postConnectFailed();
                            }
                        }
                        return;
                    } else {
                        // 继续查询连接的wifi
                        phoneWifiSSID = WifiHelper.getConnectionInfo2().getSSID();
                        // Android reports SSIDs wrapped in double quotes, so they are stripped
                        // before comparing with the decoded target name.
                        phoneWifiSSID = WAApplication.trimQuotes(phoneWifiSSID);
                        if (phoneConnectTime < 0) {
                            phoneConnectTime = System.currentTimeMillis();
                        }

                        String logMsg = " FragDirectAlmostDone_Android_O  WifiStatusThread--- connected to wifi: " + phoneWifiSSID + "  pass " + (System.currentTimeMillis() - phoneConnectTime) + "ms. Find: " + deviceItem.ssidName;
                        AppLog.AppLogger.log("DIRECT-LINK", logMsg);

                        logOnlineDevices();
                        // The lookup uses the uuid of the temporary device, and may return a
                        // different object from deviceItem.
                        DeviceItem device = DeviceRegistry.getInstance().findDevice(deviceItem.uuid);
                        if (device != null) { // 已预上线, 但是 netstat 0 或者 1, 需要继续刷新直到 netstat 2 才算真的连接成功
                            // A missing devStatus counts as netstat 0. Only 2 is taken as success;
                            // 0 and 1 keep polling.
                            int netstat = device.devStatus == null ? 0 : device.devStatus.netstat;
                            AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- netstat: " + netstat + " ip: " + device.IP);
                            if (netstat == 2) {
                                String msg = " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + device.ssidName + " netstat: " + netstat + "   ip:" + device.IP;
                                AppLog.AppLogger.log("DIRECT-LINK", msg);
                                // 跳转
                                WAApplication.instance.tempDevice = device;
                                Activity hostActivity = getActivity();
                                if (hostActivity instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) hostActivity).setSelectedDevice(device);
                                }
                                // Clearing running and breaking ends polling at once, and
                                // onConnectSuccess hands the step change to the main thread.
                                running = false;
                                onConnectSuccess();
                                break; // 设备上线后才跳出循环
                            } else {
                                String msg = " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + device.ssidName + " has not connected to internet";
                                AppLog.AppLogger.log("DIRECT-LINK", msg);
                                // The fetch stores its result in device.devStatus, so a later pass
                                // reads the new netstat. A failure is only logged and the next
                                // pass tries again. A null property resets devStatus, which counts
                                // as 0.
                                DeviceCommands.fetchDeviceProperty(device, new DeviceCommands.PropertyCallback() {
                                    @Override
                                    public void onSuccess(String s, DeviceProperty deviceProperty) {
                                        if (deviceProperty != null) {
                                            AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + deviceProperty.netstat);
                                        }
                                        device.devStatus = deviceProperty;
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        if (e != null) {
                                            AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onFailed: " + e.getLocalizedMessage());
                                        }
                                    }
                                });
                            }
                        } else {
                            AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- device not online, go on...");
                        }
                    }

                    // 如果手机连接的wifi名字等于ap的名字, 刷新可以连接的起始时间
                    if (targetApSSID.equals(phoneWifiSSID)) {
                        targetWifiDetectedTime = System.currentTimeMillis();
                    }

                    // 如果手机一直没有连接到指定wifi, 20s后跳转到配置失败
                    if (System.currentTimeMillis() - targetWifiDetectedTime >= phoneTimeoutMs) {
                        AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- phone not connected to " + targetApSSID + " after " + (phoneTimeoutMs / 1000) + "s, go to failure page.");
                        postConnectFailed();
                        return;
                    }
                }
                // Reached after the success break, or when setRunning(false) cleared the flag
                // before a pass.
                AppLog.AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
            } else {
                // With no selected AP, no failure page is posted, so the page keeps showing its
                // loading state.
                String errorMsg = " FragDirectAlmostDone_Android_O  WifiStatusThread---    LinkDeviceAddActivity.apScanItem == null,  return.";
                AppLog.AppLogger.log("DIRECT-LINK", errorMsg);
            }
        }
    }

}
