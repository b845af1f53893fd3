/*
 * Runs the AudioCast Wi-Fi setup step: on resume it observes EasyLinkNotifier and sends the Wi-Fi
 * password through EasyLinkConfig on a background thread, while a one-second timer moves the
 * progress wheel and sends EasyLink UPnP searches. When the first DEVICE_ON_LINE notice arrives,
 * update stops sending, asks the device to stop through EasylinkStopProxy, then polls
 * DeviceRegistry every two seconds until a device with the reported UUID and IP appears and the
 * activity moves to the success step. Overrunning either time budget leads to the retry step. The
 * static config, the connected and detached flags and the main handler are shared by the timer,
 * worker and UI threads.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.ConfigCallback;
import com.bravevan.library.smartlinkver2.EasyLinkConfig;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.views.view.progress.ProgressWheel;
import com.galsaza.action.easylink.EasylinkStopProxy;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.EasyLinkNotifier;
import org.teleal.cling.model.message.header.EasyLinkHeader;

public class FragEasyLinkConfigAudioCast extends FragEasyLinkBackBase implements Observer {
    /**
     * Static, so only the most recently created config is held; initViews releases whatever is
     * here before making a new one, and stopConfig and goBack act on the current value.
     */
    public static EasyLinkConfig easyLinkConfig = null;
    private TextView configNetText;
    private TextView promptText;
    private TextView emailText;
    private TextView waitText;
    private View rootView = null;
    private ProgressWheel progressWheel = null;
    private ProgressBar progressBar = null;
    private TextView linkSettingText = null;
    Handler handler = new Handler();
    /**
     * Set by goBack and checked by checkDeviceOnline, postRetry and onDeviceConnected, so late
     * poll results cannot navigate after the user has gone back; initViews clears it.
     */
    private boolean detached = false;
    private Timer checkTimer = null;
    /**
     * Lets update act only on the first DEVICE_ON_LINE notice of a run; startLinking resets it.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Volatile because the worker thread in startLinking reads it; stopConfig clears it so a
     * worker that has not started yet sends nothing.
     */
    private volatile boolean linking = false;

    Timer timeoutTimer = null;
    long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, but initViews still runs on every call and so
        // replaces easyLinkConfig each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config_audiocast, null);
        }
        initViews();
        setListeners();
        setupProgressColors();
        setupNavButtons(rootView);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered before startConfig so notices raised by the config callback reach update;
        // stopConfig removes the observer, so each resume adds it again.
        EasyLinkNotifier.getInstance().addObserver(this);

        startConfig();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops sending and the progress timer; the next onResume begins a fresh run with a new
        // startTime, so progress restarts from zero.
        stopConfig();
    }

    public void initViews() {
        detached = false;
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.dev_search_progressbar);
        configNetText = (TextView) rootView.findViewById(R.id.txt_config_net);
        waitText = (TextView) rootView.findViewById(R.id.txt_wait);
        promptText = (TextView) rootView.findViewById(R.id.dev_search_prompt);
        emailText = (TextView) rootView.findViewById(R.id.dev_search_email);
        if (emailText != null) {
            emailText.setText(SkinHelper.lookupString("support@speaker.example"));
        }
        if(promptText != null) {
            promptText.setText(SkinHelper.lookupString("If you listen AudioCast error tone, please return and re-operation."));
        }
        if (waitText != null) {
            waitText.setText(SkinHelper.lookupString("devicelist_Please_wait"));
        }
        if (configNetText!=null){
            configNetText.setText(SkinHelper.lookupString("Configuring your AudioCast network"));
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_ezlink);
        setNextText(rootView, SkinHelper.lookupString("adddevice_NEXT"));
        setNextVisible(rootView, false);
        setTitleShown(rootView, true);

        // Releases a config left by an earlier view or instance before replacing it.
        if(easyLinkConfig != null)
        {
            easyLinkConfig.release();
            easyLinkConfig = null;
        }

        easyLinkConfig = new EasyLinkConfig(getActivity());
    }

    @Override
    public void onDestroy()
    {
        EasyLinkNotifier.getInstance().deleteObserver(this);

        stopConfig();

        if (checkTimer != null) {
            checkTimer.cancel();
        }

        super.onDestroy();
    }

    public void setListeners() {
        if (linkSettingText != null) {
            linkSettingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopConfig();
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                }
            });
        }
    }

    private void startConfig() {
        startLinking();
    }

    public void setupProgressColors() {
        progressWheel.setTextColor(Color.BLACK);
        progressWheel.setBarColor(Color.RED);
        progressWheel.setRimColor(Color.LTGRAY);
    }

    /**
     * Marks the fragment detached and removes the observer before stopping, so no pending poll or
     * notice acts on it, then releases the config and returns to the WPS step.
     */
    @Override
    public void goBack() {
        super.goBack();

        detached = true;
        EasyLinkNotifier.getInstance().deleteObserver(this);

        stopConfig();

        if(easyLinkConfig != null)
        {
            easyLinkConfig.release();
            easyLinkConfig = null;
        }

        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
    }

    private void startLinking() {
        // Cancels the previous run's timer so repeated resumes never leave two timers ticking.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        startTime = System.currentTimeMillis();
        connected.set(false);

        timeoutTimer = new Timer();
        // Ticks immediately and then every 1000 ms on the Timer thread, which is why
        // updateProgress posts its view changes through handler.
        timeoutTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateProgress();
            }
        }, 0, 1000);

        // The password is read and the config captured on the calling thread; the worker then uses
        // this instance even if the static field is replaced later.
        final String wifiPassWord =((LinkDeviceAddActivity)getActivity()).getPassword();
        final EasyLinkConfig config = easyLinkConfig;
        linking = true;

        final Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                // stopConfig may run before the thread starts; this check keeps it from sending
                // after that.
                if (!linking || config == null) {
                    return;
                }

                config.setProductType(ProductType.MAINMUZO);
                config.setCallback(new ConfigCallback() {
                    @Override
                    public void onConfigData(Map configData) {
                        // Forwards the device's report to EasyLinkNotifier, which calls update on
                        // its observers, including this fragment.
                        EasyLinkNotifier.getInstance().notifyDeviceOnline(configData);
                    }
                });
                config.startConfig(wifiPassWord);
            }
        };

        new Thread(startRunnable).start();
    }

    private void updateProgress() {
        // Past MAX_DURATION it stops, shows a timeout toast when still attached and goes to retry;
        // otherwise it posts a progress update and searches again.
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > EasyLinkConstants.MAX_DURATION) {
            stopConfig();

            Activity activity = getActivity();

            if (activity != null) {
                String pswErr = SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.instance.showToast(getActivity(), true, pswErr);
            }
            showRetry();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This is elapsed minus MAX_DURATION, a negative count of remaining
                    // milliseconds; if MAX_DURATION were 60000 and 15000 had passed, result would
                    // be -45000. The text shows 100 plus the wheel's currentProgress and is left
                    // unchanged when that sum is 0.
                    long result = -(EasyLinkConstants.MAX_DURATION - elapsed);
                    progressWheel.setMaxProgressStandard(EasyLinkConstants.MAX_DURATION);
                    progressWheel.setProgressStardard((int) result);
                    int progress = 100 + progressWheel.currentProgress();
                    if (progress != 0) {
                        progressWheel.setText(progress + "%");
                    }
                }
            });
            // Each tick before the deadline also sends an EasyLink SSDP search.
            searchDevices();
        }
    }

    private void showRetry() {

        if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity))
            return;

        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
    }

    /**
     * Normalised UUID that the check timer looks up in DeviceRegistry.
     */
    String deviceUuid = "";

    /**
     * Posts the check to handler; if it throws, the activity returns to the music content screen.
     */
    private void linkDevice(final String ip, final String uuid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    checkDeviceOnline(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).returnToMusicContent();
                    }
                }
            }
        };
        handler.post(runnable);
    }

    private void checkDeviceOnline(String uuid, final String ip) {

        AppLogger.log("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        // Starts a general device search before the detached check, so it is sent even when
        // polling is then skipped.
        WAApplication.instance.mainService.search();

        if (detached) {
            return;
        }

        // A bare "abc" becomes "uuid:abc", while "uuid:abc" is kept unchanged, matching the
        // registry's key form.
        if (!uuid.contains("uuid:")) {
            deviceUuid = "uuid:" + uuid;
        } else {
            deviceUuid = uuid;
        }

        final long startedAt = System.currentTimeMillis();

        // Overwrites any earlier checkTimer; only the latest one is cancelled in onDestroy.
        checkTimer = new Timer();
        checkTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A 40000 ms budget polled every 2000 ms from time 0: ticks at 0 through 40000
                // poll, and the tick at 42000 times out, about 21 polls.
                if (System.currentTimeMillis() - startedAt > 40000L) {
                    AppLogger.log("EZLINK", "MAX_CHECKING_DURATION  超时");
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    postRetry();
                } else {
                    DeviceItem found = DeviceRegistry.getInstance().findDevice(deviceUuid);
                    // Matching needs both the UUID and the same IP that the device reported, so an
                    // entry under another address does not count.
                    if (found != null && found.IP.equals(ip)) {
                        AppLogger.log("EZLINK", "设备上线了 connected  " + found.ssidName);
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        onDeviceConnected(found);
                    }
                    // Searches again on every tick that has not timed out, including the tick that
                    // just found the device.
                    WAApplication.instance.mainService.search();
                }

            }
        }, 0, 2000);
    }

    private void postRetry() {
        // Skipped once the user has gone back.
        if (detached || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        });
    }

    /**
     * Called from the timer thread; the selected device is stored at once, while the step change
     * is posted to the handler's thread.
     */
    private void onDeviceConnected(final DeviceItem device) {
        if (detached) {
            return;
        }

        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(device);

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
            }
        });
    }

    @Override
    public synchronized void update(Observable observable, Object o){

        // The device reports its UUID and IP once it is online

        if(o instanceof EasyLinkNotifier.Notice)
        {
            EasyLinkNotifier.Notice notification = (EasyLinkNotifier.Notice)o;

            NotifyType type = notification.getType();

            boolean isConnected = connected.get();

            // The connected flag and the synchronized method together ensure repeated online
            // notices start only one link attempt per run.
            if(type == NotifyType.DEVICE_ON_LINE && !isConnected)
            {
                connected.set(true);

                // Stops sending before handling the reply, which also removes this observer.
                stopConfig();

                Map<String, String> data = notification.getValues();

                String uuid = data.get("UUID");
                String ip = data.get("IP");
                // The notice must carry SECURITY_MODE; it is passed with the IP so the device can
                // be told to stop.
                String type_a  = data.get("SECURITY_MODE").toString();
                EasylinkStopProxy.stopEasylink(ip, type_a);
                linkDevice(ip, uuid);
            }

        }
    }

    /**
     * Does nothing when the UPnP service is not available.
     */
    private void searchDevices()
    {
        AndroidUpnpService service = WAApplication.instance.upnpService;
        if(service != null)
        {
            service.getControlPoint().search(new EasyLinkHeader());
        }
    }

    /**
     * Removes the observer, clears linking, cancels the timer and resets, stops and closes the
     * config, but leaves it in the field, so the next onResume's startLinking reuses that object.
     */
    private void stopConfig()
    {
        EasyLinkNotifier.getInstance().deleteObserver(this);

        linking = false;

        if(timeoutTimer!=null) {
            timeoutTimer.cancel();
        }

        if(easyLinkConfig != null)
        {
            easyLinkConfig.reset();
            easyLinkConfig.stop();
            easyLinkConfig.close();
        }
    }
}
