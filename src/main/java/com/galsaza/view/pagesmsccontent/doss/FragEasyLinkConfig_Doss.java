/*
 * Runs the WPS setup step in the same way as the other EasyLink fragments, but starts sending when
 * the view is created rather than on resume, and does all setup on a worker thread in
 * startRunnable: an initial search, a one-second uiTimer for progress and timeout, and the
 * EasyLinkConfig start. onResume only registers the observer, and onPause sets paused, which the
 * next timer tick turns into stopConfig. The first DEVICE_ON_LINE notice stops the timer and
 * config, asks the device to stop and posts a switch to a status fragment. messageHandler, on
 * message 1, goes back to the music content activity after a second.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkStatusOrSuccess;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.EasyLinkNotifier;
import org.teleal.cling.model.message.header.EasyLinkHeader;

/**
 * WPS-style setup fragment: it sends the Wi-Fi password and, once the device reports it is online,
 * hands off to FragEasyLinkStatusOrSuccess with its IP and UUID.
 */
public class FragEasyLinkConfig_Doss extends FragEasyLinkBackBase implements Observer {
    /**
     * Static, so a new view's initViews releases any previous instance before creating its own.
     */
    public static EasyLinkConfig easyLinkConfig = null;
    TextView configNetText;
    TextView labelText;
    TextView progressText;
    private View rootView = null;
    private ProgressWheel progressWheel = null;
    private ProgressBar progressBar = null;
    private TextView nextText = null;
    Handler handler = new Handler();

    /**
     * Lets update handle only the first online notice of a run; startRunnable resets it.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);

    /**
     * Created on the worker thread inside startRunnable; both stopConfig and update cancel it.
     */
    Timer uiTimer = null;
    long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; initViews and startConfig still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config_doss, null);
        }
        initViews();
        setListeners();
        setupViews();
        setupNavButtons(rootView);

        // Sending starts here, not in onResume, so after a pause it resumes only when the view is
        // created again.
        startConfig();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on each resume; stopConfig and onDestroy are what remove it.
        EasyLinkNotifier.getInstance().addObserver(this);
    }

    public void initViews() {
        configNetText = (TextView) rootView.findViewById(R.id.txt_config_net);
        TextView waitText = (TextView) rootView.findViewById(R.id.txt_wait);
        if (configNetText != null)
            configNetText.setText(SkinHelper.lookupString("Configuring your network"));

        labelText = (TextView) rootView.findViewById(R.id.tv_label1);
        if(labelText != null) {
            labelText.setText(SkinHelper.lookupString("Please complete the operation within 1 minute"));
        }

        progressText = (TextView)rootView.findViewById(R.id.progress_text);
        if(progressText != null){
            progressText.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
        }

        waitText.setText(SkinHelper.lookupString("devicelist_Please_wait"));
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.dev_search_progressbar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_ezlink);
        setPrevText(rootView, SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_BACK")));
        setNextText(rootView, SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_NEXT")));
        setNextVisible(rootView, false);
        setTitleShown(rootView, true);

        // Releases the previous config before a new one is made for this view.
        if (easyLinkConfig != null) {
            easyLinkConfig.release();
            easyLinkConfig = null;
        }

        easyLinkConfig = new EasyLinkConfig(getActivity());
    }

    @Override
    public void onDestroy() {
        // Removes the observer and releases the config, leaving the field null.
        EasyLinkNotifier.getInstance().deleteObserver(this);

        if (easyLinkConfig != null) {
            easyLinkConfig.release();
            easyLinkConfig = null;
        }

        super.onDestroy();
    }

    public void setListeners() {
        if (nextText != null) {
            nextText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopConfig();
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                }
            });
        }
    }

    private void startConfig() {
        // Cleared first so the new timer does not stop the run at its first tick.
        paused = false;
        startLinking();
    }

    public void setupViews() {
        progressWheel.setTextColor(Color.BLACK);
        progressWheel.setBarColor(Color.RED);
        progressWheel.setRimColor(Color.LTGRAY);

        onViewsReady();
    }

    public void onViewsReady() {
    }

    /**
     * Combines observer removal, stopConfig and release; goBack uses it before returning to the
     * WPS step.
     */
    private void releaseLink() {
        EasyLinkNotifier.getInstance().deleteObserver(this);

        stopConfig();

        if (easyLinkConfig != null) {
            easyLinkConfig.release();
            easyLinkConfig = null;
        }
    }


    @Override
    public void goBack() {
        super.goBack();
        releaseLink();
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
    }
    @Override
    public void onPause() {
        super.onPause();
        // The next uiTimer tick reads this and calls stopConfig.
        paused = true;
    }

    private void startLinking() {
        new Thread(startRunnable).start();
    }

    private boolean paused = false;

    /**
     * Runs on a new thread each time startLinking is called, so the timer, activity lookup and
     * config start all happen off the main thread.
     */
    final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels a timer from an earlier start so ticks are not doubled.
            if (uiTimer != null) {
                uiTimer.cancel();
            }

            AppLogger.log("MUZO-UI", "ezlink start ssdp:easylink");
            searchDevices();

            startTime = System.currentTimeMillis();
            connected.set(false);
            uiTimer = new Timer();
            uiTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // When paused the tick stops the config and timer, yet updateProgress still
                    // runs once for this tick.
                    if(paused)
                    {
                        stopConfig();
                    }
                    updateProgress();
                }
            }, 0, 1000);

            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            EasyLinkConfig config = easyLinkConfig;
            // If the fragment has lost its activity or the config was released, the timer is
            // cancelled and nothing is sent.
            if (activity == null || config == null) {
                uiTimer.cancel();
                return;
            }
            String wifiPassWord = activity.getPassword();

            config.setProductType(ProductType.MAINMUZO);
            config.setCallback(new ConfigCallback() {
                @Override
                public void onConfigData(Map configData) {
                    EasyLinkNotifier.getInstance().notifyDeviceOnline(configData);
                }
            });
            config.startConfig(wifiPassWord);
        }
    };


    /**
     * Past MAX_DURATION it restarts the general search, stops, toasts when attached and shows
     * retry; otherwise it posts a progress update and sends an EasyLink search.
     */
    private void updateProgress() {
        final long elapsed = System.currentTimeMillis() - startTime;

        if (elapsed > EasyLinkConstants.MAX_DURATION) {
            AppLogger.log("MUZO-UI", "ezlink MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.instance.mainService.search();
            stopConfig();

            if (getActivity() != null) {
                String pswErr = SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.instance.showToast(getActivity(), true, pswErr);
            }

            showRetry();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressWheel.setMaxProgressStandard(EasyLinkConstants.MAX_DURATION);
                    // Elapsed milliseconds count up toward MAX_DURATION here; if MAX_DURATION were
                    // 60000, 15000 elapsed would be a quarter of the wheel's range.
                    progressWheel.setProgressStardard((int) elapsed );
                    int progress = progressWheel.currentProgress();
                    if (progress != 0) {
                        progressWheel.setText(progress+ "%");
                    }
                }
            });

            searchDevices();
        }
    }

    private void showRetry() {
        if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity))
            return;

        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
    }

    /**
     * Builds the status fragment with the reported IP and UUID and swaps it in on the handler's
     * thread; any exception there returns the activity to the music content screen.
     */
    private void linkDevice(final String ip, final String uuid) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragEasyLinkStatusOrSuccess fragEasyLinkDeviceStatus = new FragEasyLinkStatusOrSuccess();
                    fragEasyLinkDeviceStatus.setDeviceIp(ip);
                    fragEasyLinkDeviceStatus.setDeviceUuid(uuid);
                    AppLogger.log("MUZO-UI", "ezlink link device status");
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragEasyLinkDeviceStatus, true);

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


    @Override
    public synchronized void update(Observable observable, Object o) {
        if(o instanceof EasyLinkNotifier.Notice)
        {
            EasyLinkNotifier.Notice notification = (EasyLinkNotifier.Notice)o;

            NotifyType type = notification.getType();

            boolean isConnected = connected.get();

            // Only the first DEVICE_ON_LINE notice while not yet connected is acted on.
            if(type == NotifyType.DEVICE_ON_LINE && !isConnected) {

                connected.set(true);

                stopConfig();

                Map<String, String> data = notification.getValues();

                String uuid = data.get("UUID");
                String ip = data.get("IP");
                // SECURITY_MODE must be present in the notice; it is sent to the device with the
                // IP to end its setup mode.
                String type_a  = data.get("SECURITY_MODE").toString();

                EasylinkStopProxy.stopEasylink(ip, type_a);

                AppLogger.log("MUZO-UI", "ezlink 收到设备IP，关闭  uitimer");

                // Cancels and clears the timer so no later tick can time out and show retry after
                // the device replied.
                if(uiTimer != null) {
                    uiTimer.cancel();
                    uiTimer = null;
                }

                linkDevice(ip, uuid);
            }
        }
    }


    private void searchDevices() {
        AndroidUpnpService service = WAApplication.instance.upnpService;
        if (service != null) {
            service.getControlPoint().search(new EasyLinkHeader());
        }
    }

    /**
     * Calls release and then reset, stop and close on the same object, and leaves it in the field.
     */
    private void stopConfig() {
        EasyLinkNotifier.getInstance().deleteObserver(this);
        if(uiTimer!=null) {
            uiTimer.cancel();
        }
        if (easyLinkConfig != null) {
            easyLinkConfig.release();
            easyLinkConfig.reset();
            easyLinkConfig.stop();
            easyLinkConfig.close();
        }
    }


    /**
     * On message 1, after 1000 ms it removes the activity from ActivityStack, opens
     * MusicContentPagersActivity with FLAG_ACTIVITY_SINGLE_TOP and finishes the current activity.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ActivityStack.getInstance().removeActivity(getActivity());
                            Intent i = new Intent(getActivity(), MusicContentPagersActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(i);
                            getActivity().finish();
                        }
                    }, 1000);
                    break;
            }
        }
    };
}
