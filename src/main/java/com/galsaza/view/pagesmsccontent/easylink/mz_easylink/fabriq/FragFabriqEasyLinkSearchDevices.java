/*
 * Drives the device search step of the link flow. While the fragment is resumed, a background
 * thread checks Wi-Fi and the number of master devices in DeviceRegistry once a second. It posts
 * each result through the fragment's handler, which updates the status text. After enough repeated
 * results, the handler either finishes the host activity (devices found) or stores the current
 * Wi-Fi info on LinkDeviceAddActivity (no devices). A receiver registered in onCreate and removed
 * in onDestroy switches between the connected and disconnected layouts. When Wi-Fi is off,
 * onResume shows a clickable link to the system Wi-Fi settings. Background and logo bitmaps go
 * through the application's bitmap cache and are removed from it in onDestroyView.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class FragFabriqEasyLinkSearchDevices extends FragEasyLinkBackBase implements View.OnClickListener {
    private View rootView = null;
    private ImageView logoImage = null;
    private ImageView secondaryImage = null;
    private TextView messageText = null;
    private TextView statusText = null;
    private RelativeLayout connectedLayout = null;
    private RelativeLayout disconnectedLayout = null;

    private Resources resources = null;
    private Typeface lightFont;
    private Typeface regularFont;
    private WifiSearchThread searchThread;
    /**
     * It is created with no Looper argument, so it runs messages and posted runnables on the
     * looper of the thread that constructed the fragment; updateDeviceCount relies on this to
     * reach views from the polling thread. handleMessage treats msg.what as a device count: 0 or 1
     * picks the singular string and 2 or more the plural, and the text goes into messageText
     * unformatted.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int deviceCount = msg.what;
            String message = SkinHelper.lookupString("Search for existing speaker...") + "\n";
            if (deviceCount <= 1) {
                message += SkinHelper.lookupString("adddevice_Found____device");
            } else {
                message += SkinHelper.lookupString("adddevice_Found____devices");
            }
            messageText.setText(message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.otf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.otf");
        // The receiver is registered against the activity here and unregistered in onDestroy, so
        // the two calls pair up over the fragment's lifetime.
        registerNetworkReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_fabriq_link_search, null);
        }
        initViews();
        bindListeners();
        initSkin();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new polling thread starts on a resume only if none exists. onPause stops it and clears
        // the field, so each resume cycle starts at most one thread.
        if (searchThread == null) {
            searchThread = new WifiSearchThread();
            searchThread.start();
        }
        boolean disconnected = WifiHelper.isWifiDisconnected();
        updateNetworkState(disconnected);
        if (disconnected) {
            String msgR = SkinHelper.lookupString("Your device is not currently connected to a Wi-Fi network. Please go to your %s and log on to a network to continue.");
            String target = SkinHelper.lookupString("adddevice_Wi_Fi_Settings");
            msgR = String.format(msgR, target);
            SpannableStringBuilder msg = new SpannableStringBuilder(msgR);
            UnderlineSpan uspan = new UnderlineSpan();

            // The link covers the Wi-Fi settings text inside the formatted message. For example,
            // if that text starts at index 40 and is 17 characters long, both spans cover 40 to
            // 57. If the text is not found, indexOf returns -1 and the start check skips both
            // spans, leaving plain text.
            int start = msgR.indexOf(target);
            int end = start + SkinHelper.lookupString("adddevice_Wi_Fi_Settings").length();
            if (start >= 0 && end >= 0) {
                msg.setSpan(uspan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (start >= 0 && end >= 0) {
                msg.setSpan(new WifiSettingsSpan(this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementMethod lets the ClickableSpan receive taps. The disconnected message
            // goes into messageText, while the connected branch writes statusText.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setText(msg);
        } else {
            statusText.setText(SkinHelper.lookupString("Search for existing speaker..."));
        }
    }

    private void updateNetworkState(boolean disconnected) {
        // When disconnected, shows a solid color and the disconnected layout. When connected,
        // shows the cached search background (decoding and caching it on a miss), keeps the
        // previous background if decoding returns null, and shows the connected layout.
        if (disconnected) {
            rootView.setBackgroundColor(resources.getColor(R.color.color_44a1dc));
            disconnectedLayout.setVisibility(View.VISIBLE);
            connectedLayout.setVisibility(View.GONE);
        } else {
            Bitmap bkg = WAApplication.instance.getBitmap("devicesearch_bg_fabriq_001");
            if (bkg == null) {
                bkg = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("devicesearch_bg_fabriq_001"));
                WAApplication.instance.cacheBitmap("devicesearch_bg_fabriq_001", bkg);
            }
            if (bkg != null) {

                rootView.setBackground(new BitmapDrawable(bkg));
            }
            disconnectedLayout.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopSearch only clears the running flag. The thread therefore ends after its current
        // sleep and poll, not at once, and may still post one more update; onDestroyView clears
        // such pending posts.
        if (searchThread != null) {
            searchThread.stopSearch();
            searchThread = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Removing every pending message and runnable keeps updates posted by the polling thread
        // from reaching views after they are torn down. Both cached bitmaps are then dropped from
        // the application cache.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        WAApplication.instance.removeBitmap("devicesearch_bg_fabriq_001");
        WAApplication.instance.removeBitmap("global_launchflow_fabriq_001");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
    }

    public void initViews() {
        this.resources = WAApplication.instance.getResources();
        disconnectedLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        connectedLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout2);
        messageText = (TextView) this.rootView.findViewById(R.id.vtxt1);
        statusText = (TextView) this.rootView.findViewById(R.id.vtxt4);
        logoImage = (ImageView) rootView.findViewById(R.id.vlogo);
    }

    public void bindListeners() {
    }

    public void initSkin() {
        applySkinImages();
    }

    private int countDevices() {
        // Counts the master devices currently in DeviceRegistry; it is called from the polling
        // thread.
        return DeviceRegistry.getInstance().getMasterDevices().size();
    }

    private void updateDeviceCount(final int count, final boolean networkError) {
        // The runnable runs on the handler's thread and does nothing once the fragment has no
        // activity.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // When devices are found, the status shows the found string, formatted with
                    // the count as its argument. hasConnectionStabilized advances its counter on
                    // every call, so the activity finishes on the third call that finds devices.
                    // It finishes at once when the poll reports networkError.
                    if (count > 0) {
                        String message = SkinHelper.lookupString("Search for existing speaker...") + "\n";
                        if (count <= 1) {
                            message += SkinHelper.lookupString("adddevice_Found____device");
                        } else {
                            message += SkinHelper.lookupString("adddevice_Found____devices");
                        }
                        statusText.setText(String.format(message, String.valueOf(count)));
                        if (searchThread != null && searchThread.hasConnectionStabilized() && getActivity() != null) {
                            getActivity().finish();
                        }
                        if(networkError){
                            if (getActivity() != null) {getActivity().finish();}
                        }

                    } else {
                        // With no devices, hasSearchTimedOut also counts its calls and returns
                        // true from the sixth empty result on. Each such result stores the current
                        // connection info in the static LinkDeviceAddActivity.wifiInfo.
                        if (searchThread != null && searchThread.hasSearchTimedOut()) {
                            LinkDeviceAddActivity activity = (LinkDeviceAddActivity)getActivity();
                            LinkDeviceAddActivity.wifiInfo = WifiHelper.getConnectionInfo2();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    private boolean receiverRegistered = false;

    private void registerNetworkReceiver() {
        // The flag prevents a second registration. The action strings here must match the ones
        // compared in onReceive character for character.
        if (!receiverRegistered) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("wifi  connected");
            myIntentFilter.addAction("wifi disconnected");
            getActivity().registerReceiver(networkReceiver, myIntentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterNetworkReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these two custom actions are handled; they switch layouts without touching the
            // polling thread.
            if (action.equals("wifi  connected")) {
                FragFabriqEasyLinkSearchDevices.this.updateNetworkState(false);
            } else if (action.equals("wifi disconnected")) {
                FragFabriqEasyLinkSearchDevices.this.updateNetworkState(true);
            }
        }
    };

    /**
     * View.setBackground needs API 16, hence the annotation. The search background comes from the
     * cache or is decoded and cached, with a solid color when it is missing. The logo is loaded
     * only if the logo view is visible in the layout.
     */
    @TargetApi(16)
    public void applySkinImages() {
        if (this.rootView != null) {

            Bitmap bkg = WAApplication.instance.getBitmap("devicesearch_bg_fabriq_001");
            if (bkg == null) {
                bkg = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("devicesearch_bg_fabriq_001"));
                WAApplication.instance.cacheBitmap("devicesearch_bg_fabriq_001", bkg);
            }
            if (bkg != null) {
                rootView.setBackground(new BitmapDrawable(bkg));
            } else {
                rootView.setBackgroundColor(resources.getColor(R.color.color_44a1dc));
            }
            if (logoImage.getVisibility() == View.VISIBLE) {
                bkg = WAApplication.instance.getBitmap("global_launchflow_fabriq_001");
                if (bkg == null) {
                    bkg = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("global_launchflow_fabriq_001"));
                    WAApplication.instance.cacheBitmap("global_launchflow_fabriq_001", bkg);
                }

                if (bkg != null) {
                    this.logoImage.setImageBitmap(bkg);
                } else {
                    this.logoImage.setBackgroundColor(resources.getColor(R.color.transparent));
                }
            }
        }
    }

    /**
     * The polling thread runs until stopSearch or the timeout branch clears running. The two
     * counters count calls to the check methods, not polls.
     */
    class WifiSearchThread extends Thread {
        private boolean running;
        private long startTime;
        private long timeoutMillis;
        private long lastCheckTime;
        private AtomicInteger connectedPollCount;
        private AtomicInteger noDeviceCount;

        WifiSearchThread() {
            this.running = true;
            startTime = 0;
            // With Long.MAX_VALUE as the limit, the elapsed time in pollLoop would have to reach
            // that value before the timeout branch runs.
            timeoutMillis = Long.MAX_VALUE;
            lastCheckTime = 0;
            this.connectedPollCount = new AtomicInteger(0);
            this.noDeviceCount = new AtomicInteger(0);
        }

        public void stopSearch() {
            this.running = false;
        }

        public boolean hasConnectionStabilized() {
            // getAndAdd returns the old value, so calls 1 and 2 return false and call 3 onward
            // returns true; every call advances the counter.
            return this.connectedPollCount.getAndAdd(1) >= 2;
        }

        public boolean hasSearchTimedOut() {
            // Same pattern with a threshold of 5: false for the first five calls and true from the
            // sixth.
            return this.noDeviceCount.getAndAdd(1) >= 5;
        }

        @Override
        public void run() {
            super.run();
            pollLoop();
        }

        private void pollLoop() {
            this.startTime = System.currentTimeMillis();
            // Each pass sleeps one second first. An interrupt is only logged, so only the running
            // flag, checked at the end of each pass, ends the loop.
            do {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // While Wi-Fi is down, startTime is reset on each pass, so the timeout measures
                // connected time since the last disconnected pass. Nothing is posted on
                // disconnected passes.
                if (WifiHelper.isWifiDisconnected()) {
                    this.startTime = System.currentTimeMillis();
                } else {
                    this.lastCheckTime = System.currentTimeMillis();
                    // When the limit is reached, the final count is posted with networkError true,
                    // which finishes the activity if any devices were found, and the loop ends.
                    if (this.lastCheckTime - this.startTime >= this.timeoutMillis) {
                        int count = countDevices();
                        updateDeviceCount(count, true);
                        this.running = false;
                        return;
                    }
                    int count = countDevices();
                    updateDeviceCount(count, false);
                }
            } while (this.running);
        }
    }

    /**
     * Clickable span for the Wi-Fi settings link. It draws in color_2151af with an underline, and
     * a tap opens the system Wi-Fi settings screen through the fragment's startActivity.
     */
    class WifiSettingsSpan extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener clickListener;

        public WifiSettingsSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            TextPaint textPaint = ds;
            textPaint.setColor(resources.getColor(R.color.color_2151af));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
    }
}
