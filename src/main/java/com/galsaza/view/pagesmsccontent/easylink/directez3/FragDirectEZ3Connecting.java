/*
 * Shows the connecting screen of the direct setup flow, sends the chosen network and password to
 * the device, then polls on a background thread until the device reports that it is online or a
 * time limit passes. initView reads the network from LinkDeviceAddActivity's static selected model
 * and sends the connect request with a password taken from the activity. The single
 * WifiStatusThread starts after a successful request, or in onResume when a pending-check flag is
 * set. The thread and the connect callback report back through handler posts, which lead to the
 * activity's success or failure step or to the page for choosing another network. The fragment and
 * the thread share deviceItem, which is taken from the application's temp device.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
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
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import config.AppConfig;
import config.ThemeColors;

public class FragDirectEZ3Connecting extends FragDirectLinkBase {
    private View rootView = null;
    /**
     * Bound to the main looper so that runnables posted from the background polling thread run on
     * the UI thread. handleMessage adds nothing to the default behavior.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * The device being set up. It is copied from the application's temp device in initView, and
     * the connect call, the polling thread and the statistics reports then dereference it without
     * a null check.
     */
    DeviceItem deviceItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept when the fragment's view is recreated. The lookups and the connect
        // request therefore run only the first time the view is created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_connecting, null);
            initView();

            bindListeners();

            applyStyles();
        }
        return rootView;
    }


    private TextView label1;
    private TextView connectingText;
    TextView label0;

    private TextView label2;


    public void initView() {
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        label1 = (TextView) rootView.findViewById(R.id.txt_label1);
        label0 = (TextView) rootView.findViewById(R.id.tv_label0);
        label2 = (TextView) rootView.findViewById(R.id.txt_label2);

        if (label0 != null)
            label0.setText(SkinHelper.lookupString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));

        showLeftButton(rootView, false);
        showRightButton(rootView, false);
        setTitle(rootView, SkinHelper.lookupString("adddevice_CONNECTING"));
        FontManager.setTextWithStyle(connectingText, SkinHelper.lookupString("adddevice_Connecting___"), Typeface.NORMAL);
        label1.setText(SkinHelper.lookupString("adddevice_Please_wait__it_might_take_a_minute_"));
        // Stays empty when no network is selected, and the message is then formatted with an empty
        // name.
        String currentSsid = "";
        if (LinkDeviceAddActivity.selectedModel != null) {
            currentSsid = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
        }
        String message2 = SkinHelper.lookupString("adddevice_The_speaker_is_connecting_to_network_________");
        String value = String.format(SkinHelper.lookupString(message2), currentSsid);
        // Position of the network name inside the formatted message, so that only that part is
        // recolored.
        int index = value.indexOf(currentSsid);
        SpannableString ss = new SpannableString(value);
        // The span only draws the name in the link color without an underline. Clicking it does
        // nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };

        // highlight the network name inside the message
        if (index > 0) {
            ss.setSpan(clickableSpan, index, index + currentSsid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label2.setText(ss);
        // A transparent highlight hides the press flash on the span, and LinkMovementMethod is
        // what makes the span clickable.
        label2.setHighlightColor(Color.TRANSPARENT);
        label2.setMovementMethod(LinkMovementMethod.getInstance());

        // The connect request is sent only when the application holds a temp device.
        deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem != null) {
            connectToSelectedAp();
        }
    }

    public void bindListeners() {

    }

    public void applyStyles() {
        applyFonts();
        applyColors();

    }

    private void applyFonts() {
        if (AppConfig.customFontEnabled) {
            com.zalsabex.font.FontManager.getInstance().setFont(label0, FontConfig.getInstance().getRegularFont());
            com.zalsabex.font.FontManager.getInstance().setFont(connectingText, FontConfig.getInstance().getRegularFont());
            com.zalsabex.font.FontManager.getInstance().setFont(label1, FontConfig.getInstance().getRegularFont());
        }
    }

    private void applyColors() {
        if (connectingText != null) {
            connectingText.setTextColor(ThemeColors.titleColor);
        }
        if (label1 != null) {
            label1.setTextColor(ThemeColors.contentColor);
        }
        updateTheme(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while the page waits. onPause clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startWifiStatusIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    WifiStatusThread wifiStatusThread = null;

    private void startWifiStatusIfNeeded() {
        // This flag, set elsewhere, resumes polling without a new connect call. It is cleared here
        // so that it starts at most one thread. The null check also prevents a second thread if
        // the connect callback has already started one.
        if (LinkDeviceAddActivity.pendingStatusCheck) {
            LinkDeviceAddActivity.pendingStatusCheck = false;
            if (wifiStatusThread == null) {
                wifiStatusThread = new WifiStatusThread();
                wifiStatusThread.start();
            }
        }
    }

    private void connectToSelectedAp() {
        // Passes the activity's currentSsid field as the password argument. The password page
        // stores the typed password in that field before it shows this step.
        connectAp(LinkDeviceAddActivity.selectedModel, ((LinkDeviceAddActivity) getActivity()).currentSsid);
    }

    private void connectAp(ApInfo info, String password) {
        String tartgetSSID = ByteStringUtils.hexToText(info.ssid);
        // Only a mask is logged in place of the password.
        AppLog.AppLogger.log("DIRECT-LINK", getTagName() + " connectAp--- deviceName "+ deviceItem.Name+ ", tartgetSSID = "+tartgetSSID+", pwd = ******");
        ApcliConfigAction.connectAp(deviceItem, info, password, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                AppLog.AppLogger.log("DIRECT-LINK", getTagName() + " ApcliConfigAction connectAp onSuccess");
                // Polling starts only after the device accepts the request. The null check keeps
                // this fragment to one thread.
                if (wifiStatusThread == null) {
                    wifiStatusThread = new WifiStatusThread();
                    wifiStatusThread.start();
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                AppLog.AppLogger.log("DIRECT-LINK", getTagName() + " ApcliConfigAction connectAp onFailure: " + error.getLocalizedMessage());
                // The callback may arrive after the fragment has left its activity. In that case
                // nothing is shown.
                android.app.Activity activity = FragDirectEZ3Connecting.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An app config flag decides whether a failed request ends the flow. When
                        // the flag is off, the page stays as it is and no polling thread is
                        // started.
                        if (AppConfig.showFailureOnConnectError) {
                            LinkDeviceAddActivity.ready = false;
                            showConnectFailed();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "onDestroyView");
        // Stopping the thread depends on config; with the flag off, the thread keeps polling after
        // the view is gone. setRunning only ends the loop at its next check, which can come up to
        // one 3 s sleep later.
        if (AppConfig.stopStatusThreadOnDestroy) {
            if (wifiStatusThread != null) {
                wifiStatusThread.setRunning(false);
                wifiStatusThread = null;
            }
        }
    }

    private void showConnectFailed() {
        // Posted through handler because the polling thread also calls this method. The work must
        // run on the main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Reports 0 here, the same value used by the failure branch of showConnectResult;
                // its success branch reports 1.
                StatisticsReporter.getInstance().reportSetup(deviceItem.uuid, 0);

                ApInfo selectedModel = LinkDeviceAddActivity.selectedModel;
                // The phone's current network, with quotes trimmed, is compared with the selected
                // network to choose the next page.
                String currentSSID = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
                String originSSID = ByteStringUtils.hexToText(selectedModel.ssid);
                // The posted runnable may run after the fragment has been detached or moved to
                // another activity. In that case it does nothing.
                if (!(getActivity() instanceof LinkDeviceAddActivity)) {
                    return;
                }
                // the phone left the target network: ask the user to pick another one
                if (!originSSID.equals(currentSSID)) {
                    FragDirectEZ3AnotherNetwork fragSelectNetwork = new FragDirectEZ3AnotherNetwork();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragSelectNetwork, true);
                } else {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECT_FAILED);
                }
            }
        });
    }

    private void showConnectResult(DeviceItem item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    String devSSID = ByteStringUtils.hexToText(item.devStatus.essid);
                    String selectSSID = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);

                    // This is a substring test, not an exact match. For example, a selected
                    // network "Home-5G" with a device network "Home" counts as success, and so
                    // does an exact match.
                    if (selectSSID.contains(devSSID)) {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_SUCCESS);

                        StatisticsReporter.getInstance().reportSetup(deviceItem.uuid, 1);
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECT_FAILED);

                        StatisticsReporter.getInstance().reportSetup(deviceItem.uuid, 0);
                    }
                }
            }
        });
    }

    // Polls until the device is back online with internet access, or times out.
    class WifiStatusThread extends Thread {

        /**
         * The limit is 90,000 ms, counted from the first poll rather than from the thread start.
         * With 3 s between polls, that allows about 30 polls before the thread gives up.
         */
        private final int timeoutMs = 90 * 1000;
        /**
         * Cleared either by onDestroyView or by the thread itself. It is read once per loop pass.
         */
        private boolean running = true;

        public void setRunning(boolean b) {
            running = b;
        }

        @Override
        public void run() {
            // Without a selected network, the thread ends at once and no result page is shown.
            if (LinkDeviceAddActivity.selectedModel == null) {
                AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX  LinkDeviceAddActivity.apScanItem == null,  return.");
                return;
            }
            long connectedStartTime = -1;
            // Releases device resources held by the application before polling begins. Because of
            // the two 3 s sleeps, the first poll comes about 6 s after the thread starts.
            WAApplication.releaseDeviceResources();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            while (running) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // connectedStartTime is still -1 on the first pass, so the timeout can only fire
                // from the second pass on. Example: if the first poll sets the start at about t=6
                // s, the check fires on the first pass more than 90 s after that, around t=99 s.
                if ((connectedStartTime > 0) && (System.currentTimeMillis() - connectedStartTime) > timeoutMs) {
                    // If the fragment is detached when the timeout hits, the thread ends without
                    // showing any failure page.
                    if (getActivity() != null) {
                        this.running = false;
                        AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX    timeout 90000s finished");
                        showConnectFailed();
                    }
                    return;
                }

                android.net.wifi.WifiInfo connectionInfo = WifiHelper.getConnectionInfo2();
                String currentSSID = WAApplication.trimQuotes(connectionInfo.getSSID());
                // The phone's network is only logged here. The start time is set on the first pass
                // no matter which network the phone is on.
                if (connectedStartTime < 0) {
                    connectedStartTime = System.currentTimeMillis();
                }
                long cost = System.currentTimeMillis() - connectedStartTime;
                AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX  connected to wifi: " + currentSSID + "  pass " + cost + "ms. Find: " + deviceItem.ssidName);
                // The device is looked up again by uuid on every pass. Until the registry returns
                // it, the loop keeps polling, and only the timeout can end the wait.
                final DeviceItem mDevice = DeviceRegistry.getInstance().findDevice(deviceItem.uuid);
                if (mDevice == null) {
                    continue;
                }
                final int netStat = mDevice.devStatus.netstat;
                AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX  --- netstat: " + netStat + " ip: " + mDevice.IP);
                // Only a netstat of 2 ends the wait with a result. Any other value triggers a
                // property fetch whose result is stored on mDevice, and the next pass reads the
                // device from the registry again.
                if (netStat != 2) {
                    AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX  --- device online success: " + mDevice.ssidName + " has not connected to internet");
                    DeviceCommands.fetchDeviceProperty(mDevice, new DeviceCommands.PropertyCallback() {
                        @Override
                        public void onSuccess(String command, DeviceProperty param) {
                            AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX  --- requestDeviceProperty onSuccess netstat:" + param.netstat);
                            mDevice.devStatus = param;
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX  --- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                        }
                    });
                } else {
                    AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX  --- device online success: " + mDevice.ssidName + " netstat: " + netStat + "   ip:" + mDevice.IP);
                    // The found device replaces the application's temp device and the activity's
                    // selected device before the result page is posted.
                    WAApplication.instance.tempDevice = mDevice;
                    android.app.Activity activity = getActivity();
                    if (activity instanceof LinkDeviceAddActivity) {
                        ((LinkDeviceAddActivity) activity).setSelectedDevice(mDevice);
                    }
                    this.running = false;
                    showConnectResult(mDevice);
                    break;
                }
            }

            AppLog.AppLogger.log("DIRECT-LINK", getTagName() + "WifiStatusThreadX  --- finished");
        }
    }
}
