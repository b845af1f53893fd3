/*
 * Runs the "connecting" screen of a direct device-link flow. When the view is built, it plays a
 * looping frame animation, picks a connect image by link mode, and starts one background thread
 * that polls the device registry every 2.5 seconds for the remembered temp device. When that
 * device reports a netstat of 2, the thread stores it on the application and the host activity and
 * posts the success step to the main thread. If about 60 seconds pass after the first poll without
 * that, it posts the failed step instead. Tearing down the view clears the thread's running flag,
 * and the loop exits on its next check.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

public class FragFabriqDirectResearch extends FragDirectLinkBase {
    private View rootView = null;
    private ImageView imageView;
    private ImageView connectImage;

    private TextView hintText1;
    private TextView hintText2;

    private Activity activity;

    Resources resources = WAApplication.instance.getResources();

    /**
     * This handler is bound to the main looper, so runnables posted from the worker thread run on
     * the UI thread; handleMessage only defers to the superclass, so the handler is used only
     * through post.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    DeviceItem selectedDevice = null;
    WifiStatusThread statusThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance and then reused, but the view
        // lookup, image and content setup below run again on every onCreateView.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_connecting, null);
        activity = getActivity();
        initViews();
        setConnectImage();
        initContent();
        return rootView;
    }

    public void initViews() {
        imageView = rootView.findViewById(R.id.vimg1);
        connectImage = rootView.findViewById(R.id.vimg2);
        hintText1 = rootView.findViewById(R.id.txt_hint1);
        hintText2 = rootView.findViewById(R.id.txt_hint2);
        // The animation and the polling thread start as part of view setup, not in onResume.
        startAnimation();
    }

    public void setConnectImage() {
        Drawable drawable = null;
        // A link mode other than 1 or 2 leaves the drawable null, so the connect image is cleared.
        if (FragEasyLinkBackBase.linkMode == 1) {
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
        } else if (FragEasyLinkBackBase.linkMode == 2) {
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
        }
        connectImage.setImageDrawable(drawable);
    }

    public void initContent() {
        initListeners();
    }

    private void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startAnimation() {
        // With no temp device, neither the animation nor the polling thread starts, and the screen
        // stays static.
        selectedDevice = WAApplication.instance.tempDevice;
        if (selectedDevice != null) {
            // This cast requires the layout's image to be an AnimationDrawable; setOneShot(false)
            // makes it loop until the view goes away.
            AnimationDrawable frameAnim = (AnimationDrawable) imageView.getDrawable();
            if (frameAnim != null) {
                frameAnim.setOneShot(false);
                frameAnim.start();
            }
            startStatusThread();
        }
    }

    private void startStatusThread() {
        // Only one thread is ever created per fragment instance, so a later onCreateView does not
        // start a second one, even after onDestroyView has stopped the first.
        if (statusThread == null) {
            statusThread = new WifiStatusThread();
            statusThread.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch onDestroyView");
        if (statusThread != null) {
            // This only clears the flag. The thread may still be in its 2.5 second sleep, so it
            // can finish at most one more poll before it exits.
            statusThread.setRunning(false);
        }
    }


    private void notifyConnectSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    // The static ready flag is set before showStep, so the activity sees it when
                    // it handles the success step.
                    LinkDeviceAddActivity.ready = true;
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });

    }

    class WifiStatusThread extends Thread {
        private boolean running = true;

        public void setRunning(boolean r1) {
            running = r1;
        }

        @Override
        public void run() {
            // A value of -1 marks that no poll has run yet; the timeout clock starts only at the
            // first poll.
            long firstConnectTime = -1;
            WAApplication.releaseDeviceResources();
            try {
                // The loop also sleeps first, so the first poll runs about 5 seconds after the
                // thread starts.
                sleep(2500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            while (running) {
                try {
                    sleep(2500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // give up 60s after the first poll
                if (firstConnectTime > 0 && System.currentTimeMillis() - firstConnectTime > 60 * 1000) {
                    // Polls fall every 2500 ms after the first poll, and the elapsed time must
                    // exceed 60000. The first check that qualifies is at 25 × 2500 = 62500 ms, so
                    // failure shows about 67.5 seconds after the thread starts.
                    if (getActivity() != null) {
                        AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread---    timeout 60s");
                        AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- finished");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                    }
                    // Returning here skips the final "finished" log, which is why it is also
                    // logged above.
                    return;
                }
                // The current SSID is read only for the log line below; it does not affect success
                // or failure.
                String curConnectedSsid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
                if (firstConnectTime < 0) {
                    firstConnectTime = System.currentTimeMillis();
                }
                AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- connected to wifi: " + curConnectedSsid + "  pass " + (System.currentTimeMillis()-firstConnectTime) + "ms");
                // selectedDevice cannot be null here, because the thread starts only when it is
                // set.
                DeviceItem fetchedDevice = DeviceRegistry.getInstance().findDevice(selectedDevice.uuid);
                if (fetchedDevice != null) {
                    int netStatus = fetchedDevice.devStatus.netstat;
                    AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- netstat: " + netStatus + " ip: " + fetchedDevice.IP);
                    // Only a netstat of exactly 2 counts as success; any other value logs and
                    // keeps polling.
                    if (netStatus == 2) {
                        AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- device online success: " + fetchedDevice.ssidName + " netstat: " + netStatus + "   ip:" + fetchedDevice.IP);
                        WAApplication.instance.tempDevice = fetchedDevice;
                        Activity hostActivity = getActivity();
                        if (hostActivity instanceof LinkDeviceAddActivity) {
                            ((LinkDeviceAddActivity) hostActivity).setSelectedDevice(fetchedDevice);
                        }
                        // Clearing running lets this iteration finish, including the property
                        // request below, and then the loop ends.
                        running = false;
                        notifyConnectSuccess();
                    } else {
                        AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- device online success: " + fetchedDevice.ssidName + " has not connected to internet");
                    }
                    // Each found device gets a property refresh, and the callback replaces
                    // devStatus, which the next poll reads netstat from. Without this refresh, the
                    // netstat value seen by the loop would not change.
                    DeviceCommands.fetchDeviceProperty(fetchedDevice, new DeviceCommands.PropertyCallback() {
                        @Override
                        public void onSuccess(String response, DeviceProperty deviceProperty) {
                            if(deviceProperty != null){
                                AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + deviceProperty.netstat);
                            }
                            fetchedDevice.devStatus = deviceProperty;
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            if (error != null) {
                                AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                            }
                        }
                    });
                } else {
                    AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- device not online, go on...");
                }

            }
            AppLogger.log("DIRECT-LINK", " FragFabriqDirectResearch  WifiStatusThread--- finished");
        }
    }

}
