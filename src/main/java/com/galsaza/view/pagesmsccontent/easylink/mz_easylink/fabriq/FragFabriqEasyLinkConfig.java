/*
 * Runs the Wi-Fi provisioning screen. On resume it registers with EasyLinkNotifier and starts a
 * thread that sends an EasyLink SSDP search, resends it every second until 100 seconds have
 * passed, and gives the password from LinkDeviceAddActivity to the shared EasyLinkConfig client.
 * The first DEVICE_ON_LINE notice stops broadcasting. It then either opens a device-status
 * fragment or polls DeviceRegistry every two seconds, for up to 40 seconds, until the device
 * appears with the reported IP. Results reach the user as LinkDeviceAddActivity steps (success,
 * retry or failure), and stopEasylink is the teardown shared by timeout, cancel, back, destroy and
 * the first notice.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.EasyLinkConfig;
import com.bravevan.library.smartlinkver2.LinkCallback;
import com.bravevan.library.smartlinkver2.AlibabaLinkCallback;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.easylink.EasylinkStopProxy;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.EasyLinkHeader;

/**
 * 设备配网主页面
 */
public class FragFabriqEasyLinkConfig extends FragEasyLinkBackBase implements Observer {
    /**
     * Inflated only once and kept, so a later onCreateView runs initViews and setListeners again
     * against the same views.
     */
    private View rootView = null;
    private Resources resources = null;

    private ImageView imageView1 = null;
    private ImageView imageView2 = null;
    private AnimationDrawable animationDrawable = null;

    private Button cancelButton;

    TextView titleView, subtitleView;

    /**
     * Bound to the looper of the thread that constructs the fragment; update and the timer
     * callbacks post their UI work through it.
     */
    Handler handler = new Handler();
    /**
     * Static, so one client is shared by every instance; initViews stops any previous client
     * before creating a new one.
     */
    public static EasyLinkConfig smartLinkClient = null;
    /**
     * Lets update act only on the first DEVICE_ON_LINE notice; the EasyLink runnable resets it to
     * false on each start.
     */
    private AtomicBoolean deviceOnline = new AtomicBoolean(false);

    /**
     * Polling timer created by startCheckingDevice; it is cancelled on a match, after 40 seconds,
     * or in onDestroy.
     */
    private Timer checkTimer = null;
    Timer easylinkTimer = null;
    /**
     * Reference point for the 100-second EasyLink timeout checked on every timer tick.
     */
    long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_link_config, null);
        initViews();
        setListeners();
        showConnectingState();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        org.teleal.cling.android.EasyLinkNotifier.getInstance().addObserver(this);
        // Each resume starts a fresh thread, and the runnable cancels the previous timer before it
        // creates a new one.
        startEasylinkThread();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops broadcasting even if the device was never found; checkTimer is cancelled
        // separately because stopEasylink does not touch it.
        stopEasylink();
        if (checkTimer != null) checkTimer.cancel();
    }

    @Override
    public void onBack() {
        // Stops the client and unregisters from the notifier before leaving, so no notice arrives
        // after this fragment is popped.
        stopEasylink();
        if (getActivity() != null) getActivity().getSupportFragmentManager().popBackStack();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtxt1);

        subtitleView = (TextView) rootView.findViewById(R.id.vtxt2);

        imageView1 = (ImageView) rootView.findViewById(R.id.vimg1);

        imageView2 = (ImageView) rootView.findViewById(R.id.vimg2);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

        if (titleView != null) titleView.setText(SkinHelper.lookupString("Connecting your speaker to the Wi-fi network."));
        if (subtitleView != null) subtitleView.setText(SkinHelper.lookupString("This might take a minute..."));

        // 按钮背景
        cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel"));
        Drawable dr = SkinHelper.mutateDrawable(resources.getDrawable(R.drawable.alexa_button8));
        ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        if (colorList != null) {
            dr = SkinHelper.tintDrawableWithList(dr, colorList);
        }

        if (dr != null && cancelButton != null) {
            cancelButton.setBackgroundDrawable(dr);
        }
        // Stops any client left by an earlier instance before the static field is replaced.
        if (smartLinkClient != null) {
            smartLinkClient.stop();
            smartLinkClient = null;
        }
        smartLinkClient = new EasyLinkConfig(getActivity());
    }


    private void startEasylinkThread() {
        (new Thread(easylinkRunnable)).start();
    }

    final Runnable easylinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels any timer from an earlier run so only one timer keeps resending the search.
            if (easylinkTimer != null) easylinkTimer.cancel();
            AppLogger.info("EZLINK", "开始发 ssdp:easylink");
            sendSsdpSearch();
            // Set after the first search. The timer has zero delay, so its first tick at once
            // sends a second search; ticks then run at about 0, 1, 2 s and onward until elapsed
            // time exceeds 100000 ms.
            startTime = System.currentTimeMillis();
            easylinkTimer = new Timer();

            easylinkTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    AppLogger.debug("EZLINK", "uitimer.scheduleAtFixedRate...");
                    checkEasylinkTimeout();
                }
            }, 0, 1000);
            // Reset before the client starts so the first device notice of this run is accepted.
            deviceOnline.set(false);
            if (getActivity() != null) {
                // Assumes the host activity is LinkDeviceAddActivity and reads the Wi-Fi password
                // the user entered there.
                String mpasswd = ((LinkDeviceAddActivity) getActivity()).getPassword();
                if (smartLinkClient != null) {
                    // AppConfig.alibabaEasyLink picks the product type and listener kind; both
                    // listeners pass the received map into the same EasyLinkNotifier singleton, which then
                    // notifies this observer.
                    if (AppConfig.alibabaEasyLink) {
                        smartLinkClient.setProductType(ProductType.ALIBABA);
                        smartLinkClient.setAlibabaCallback(new AlibabaLinkCallback() {

                            @Override
                            public void onDeviceInfo(Map map) {
                                org.teleal.cling.android.EasyLinkNotifier.getInstance().notifyDeviceOnline(map);
                            }

                            @Override
                            public void onDeviceList(String s) {

                            }
                        });
                    } else {
                        smartLinkClient.setProductType(ProductType.MAINMUZO);
                        smartLinkClient.setLinkCallback(new LinkCallback() {
                            @Override
                            public void onDeviceFound(Map map) {
                                org.teleal.cling.android.EasyLinkNotifier.getInstance().notifyDeviceOnline(map);
                            }
                        });
                    }
                    AppLogger.info("EZLINK", "开始发密码");
                    // Starts sending the password; device reports return through the callback set
                    // above.
                    smartLinkClient.startLink(mpasswd);
                }
            }
        }
    };

    //定时检测是否超时，未超时则重发 ssdp:easylink
    private void checkEasylinkTimeout() {
        if (System.currentTimeMillis() - startTime > 100000L) {//超时
            AppLogger.info("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            // Calls mainService.getControlPoint().search() on timeout, the same call startCheckingDevice
            // and every check tick make after a device reports its IP.
            WAApplication.instance.mainService.getControlPoint().search();
            // Cancels easylinkTimer, the timer running this check, so no further ticks follow the
            // timeout.
            stopEasylink();
            if (getActivity() != null) {
                String text = SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.instance.showToast(getActivity(), true, text);
            }
            // Shows the LINK_FAILED step after the timeout toast.
            notifyLinkFailed();
        } else {
            sendSsdpSearch();
        }
    }

    private void sendSsdpSearch() {
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        // When the UPnP service is not yet available, the tick sends nothing but still counts
        // toward the timeout.
        if (upnpService == null) return;
        upnpService.getControlPoint().search(new EasyLinkHeader());
    }

    private void notifyLinkFailed() {
        // Unlike the other step helpers, this one checks the host type before casting.
        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
        }
    }

    private void stopEasylink() {
        // Unregisters first so notices that arrive during the client shutdown are not handled.
        org.teleal.cling.android.EasyLinkNotifier.getInstance().deleteObserver(this);

        if (easylinkTimer != null) {
            easylinkTimer.cancel();
        }

        // The client object stays assigned after being stopped and reset, so initViews or a later
        // run can reuse or replace it.
        if (smartLinkClient != null) {
            smartLinkClient.stop();
            smartLinkClient.stopSending();
            smartLinkClient.stopReceiving();
            smartLinkClient.reset();
        }
    }

    /**
     * Holds the device UUID with a "uuid:" prefix, set by startCheckingDevice.
     */
    String deviceUuid = "";

    @Override
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof org.teleal.cling.android.EasyLinkNotifier.Notice) {
            org.teleal.cling.android.EasyLinkNotifier.Notice dFinder = (org.teleal.cling.android.EasyLinkNotifier.Notice) data;
            NotifyType type = dFinder.getType();
            boolean isOnline = deviceOnline.get();
            if (type == NotifyType.DEVICE_ON_LINE && !isOnline) {
                final Map<String, String> map = dFinder.getValues();
                final String uuid = map.get("UUID");
                final String ip = map.get("IP");
                // Set before teardown so any later notice in this run is ignored.
                deviceOnline.set(true);
                stopEasylink();
                // Forwards the reported IP and SECURITY_MODE value to EasylinkStopProxy once the
                // device has been found.
                EasylinkStopProxy.stopEasylink(ip, map.get("SECURITY_MODE").toString());
                // When configured, hands off to the device-status fragment with the reported IP
                // and UUID instead of polling here.
                if (AppConfig.showDeviceStatusAfterLink) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragFabriqEasyLinkDeviceStatus vfrag_1 = new FragFabriqEasyLinkDeviceStatus();
                            vfrag_1.setIp(ip);
                            vfrag_1.setUuid(uuid);
                            ((LinkDeviceAddActivity) getActivity()).replaceFragment(vfrag_1, true);
                        }
                    });
                } else {
                    handleDeviceOnline(ip, uuid);
                }


            }

        }
    }

    private void handleDeviceOnline(String ip, String uuid) {
        // Runs the polling start on the handler; if it throws, the activity returns to the music
        // content.
        final Runnable submitAddDevice = new Runnable() {
            @Override
            public void run() {
                try {
                    startCheckingDevice(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        ((LinkDeviceAddActivity) getActivity()).returnToMusicContent();
                }
            }
        };
        handler.post(submitAddDevice);
    }


    private void startCheckingDevice(final String uuid, final String ip) {
        //启动发现 ssdp:wiimudevice
        AppLogger.info("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);

        WAApplication.instance.mainService.getControlPoint().search();

        // Adds the registry's key prefix when missing: "1234" becomes "uuid:1234", while
        // "uuid:1234" is kept as it is.
        if (!uuid.contains("uuid:")) {
            deviceUuid = "uuid:" + uuid;
        } else {
            deviceUuid = uuid;
        }

        final long start = System.currentTimeMillis();
        checkTimer = new Timer();
        checkTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Ticks run every 2 s from zero, so after about 20 unmatched ticks the 40000 ms
                // limit passes and the retry step is shown.
                if (System.currentTimeMillis() - start > 40000L) {
                    AppLogger.info("EZLINK", "MAX_CHECKING_DURATION  超时");
                    if (checkTimer != null) checkTimer.cancel();
                    notifyLinkRetry();
                    return;
                }
                // Builds the same prefixed key as deviceUuid, from the captured parameter rather
                // than the field.
                String tmpUuid = "";
                if (!uuid.contains("uuid:")) {
                    tmpUuid = "uuid:" + uuid;
                } else {
                    tmpUuid = uuid;
                }
                DeviceItem connectedDeviceItem = DeviceRegistry.getInstance().findDevice(tmpUuid);
                // A registry entry alone is not enough; its IP must also equal the IP the device
                // reported during EasyLink.
                if (connectedDeviceItem != null && connectedDeviceItem.IP.equals(ip)) {
                    AppLogger.info("EZLINK", "设备上线了 connected  " + connectedDeviceItem.ssidName);
                    if (checkTimer != null) checkTimer.cancel();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    onDeviceLinked(connectedDeviceItem);
                }
                // Runs on every tick that does not time out, including the tick that matched, to
                // keep discovery active.
                WAApplication.instance.mainService.getControlPoint().search();
            }

        }, 0, 2000);

    }

    /**
     * Stores the found device on the activity before showing the success step, which runs only
     * while the fragment is attached.
     */
    private void onDeviceLinked(final DeviceItem device) {
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);
            notifyLinkSuccess();
        }
    }

    private void notifyLinkSuccess() {
        if (getActivity() != null) {
            // Posted because this is reached from the checkTimer thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
                }
            });
        }
    }

    private void notifyLinkRetry() {
        // Posted to the handler because it is called from the polling timer thread when 40 seconds
        // pass.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        });
    }

    public void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Cancelling closes the whole activity when any device is already known;
                    // otherwise it goes to the device-search step, passing false.
                    List<DeviceItem> deviceList = DeviceRegistry.getInstance().getAllDevices();
                    stopEasylink();
                    if (deviceList != null && deviceList.size() > 0) {
                        getActivity().finish();
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
                    }
                }
            }
        });
    }

    public void showConnectingState() {
        startAnimation();
    }

    private void startAnimation() {
        if (rootView != null) {
            // Expects the layout to give imageView1 an AnimationDrawable background.
            animationDrawable = (AnimationDrawable) imageView1.getBackground();

            if (animationDrawable != null) {

                // Loops the frame animation until the view goes away.
                animationDrawable.setOneShot(false);
                animationDrawable.start();
            }

            Drawable d = null;

            // linkMode comes from the base class; 1 and 2 pick different images, and any other
            // value leaves imageView2 transparent.
            if (linkMode == 1) {
                d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
            } else if (linkMode == 2) {
                d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
            }
            if (d != null) {
                imageView2.setBackgroundDrawable(d);
            } else {
                imageView2.setBackgroundColor(resources.getColor(R.color.transparent));
            }
        }
    }
}
