/*
 * Shows a device-search screen in the link-device flow. While the fragment is resumed and Wi-Fi is
 * up, a background thread polls the device registry once a second and posts each master-device
 * count to a handler. showSearchResult turns that count into UI: a found message, a setup hint and
 * button when checkDeviceReady is false, finishing the activity after repeated ready results, or
 * moving LinkDeviceAddActivity to a device list or selection step after repeated empty results.
 * onPause stops and drops the thread, so each resume starts a new one with fresh counters, and
 * background bitmaps are cached in the application under fixed keys.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.concurrent.atomic.AtomicInteger;

public class FragFabriqSearchDevices extends FragDirectLinkBase implements View.OnClickListener {
    /**
     * Null while paused: onResume creates it, and onPause stops it and clears the reference, so
     * showSearchResult also sees null after a pause.
     */
    private DeviceSearchThread searchThread;

    private View rootView = null;
    private ImageView logoView = null;
    private TextView searchingText = null;
    private TextView resultText = null;
    private TextView hintText = null;
    private TextView feedbackText = null;
    private Button addDeviceButton = null;
    private Resources resources = null;

    /**
     * Created with the fragment, so it runs posts on the looper of the constructing thread;
     * showSearchResult uses it to carry results off the search thread before touching views.
     */
    private Handler handler = new Handler();
    private boolean receiverRegistered = false;

    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
            } else if (action.equals("wifi disconnected")) {
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered against the activity here and unregistered in onDestroy, so the receiver
        // spans the whole fragment lifetime rather than each view.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view across view recreation; later calls return the same view
        // and only re-bind its widgets and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_search1, null);
        }

        // Must run before setAddButtonListener and setupBackgrounds, which use the widget fields
        // it fills.
        loadEntries();

        setAddButtonListener();
        setupBackgrounds();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without Wi-Fi the activity switches to the no-Wi-Fi step and no search thread starts, so
        // the widget resets below are skipped too.
        if (WifiHelper.isWifiDisconnected()) {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NOWIFI);
            return;
        }
        // The null check prevents a second poller; after onPause has cleared the field, a new
        // thread starts with both limit counters back at zero.
        if (searchThread == null) {
            searchThread = new DeviceSearchThread();
            searchThread.start();
        }
        // Resets the screen to the searching state; results from the thread reveal the other
        // widgets again.
        searchingText.setText(SkinHelper.lookupString("Search for existing speaker..."));
        resultText.setText("");
        resultText.setVisibility(View.INVISIBLE);
        hintText.setText("");
        hintText.setVisibility(View.INVISIBLE);
        feedbackText.setVisibility(View.INVISIBLE);
        addDeviceButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (searchThread != null) {
            // stopSearch only clears the loop flag, so the thread can still post one more result
            // after its current sleep before it exits.
            searchThread.stopSearch();
            searchThread = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            // Drops pending result runnables so none run against the views of a destroyed view
            // hierarchy.
            handler.removeCallbacksAndMessages(null);
        }
        // Releases the bitmaps loadBackgrounds cached under the same keys; the next
        // loadBackgrounds decodes them again.
        WAApplication.instance.removeBitmap("devicesearch_bg_fabriq_001");
        WAApplication.instance.removeBitmap("global_launchflow_fabriq_001");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    /**
     * The widget fields stay null until this runs, so onResume depends on onCreateView having run
     * first.
     */
    public void loadEntries() {
        resources = WAApplication.instance.getResources();

        searchingText = (TextView) rootView.findViewById(R.id.vtxt_searching);
        resultText = (TextView) rootView.findViewById(R.id.vtxt_search_result);

        hintText = (TextView) rootView.findViewById(R.id.vtxt_search_hint);
        feedbackText = (TextView) rootView.findViewById(R.id.vtxt_feedback);
        addDeviceButton = (Button) rootView.findViewById(R.id.vbtn_add_device);
        logoView = (ImageView) rootView.findViewById(R.id.vlogo);
        addDeviceButton.setText(SkinHelper.lookupString("GET STARTED"));

        setupFeedbackLink();
    }

    private void setupFeedbackLink() {
        if (feedbackText != null) {
            // The link covers only the second string, found by indexOf in the joined text; with
            // parts "Problems? " and "Feedback", linkStart is 10 and the span covers characters 10
            // to 18.
            String str = SkinHelper.lookupString("adddevice_Experiencing_any_problems__") + SkinHelper.lookupString("adddevice_Give_us_your_feedback___");
            int linkStart = str.indexOf(SkinHelper.lookupString("adddevice_Give_us_your_feedback___"));
            // A result of 0 or -1 (empty first part, or second part not found) leaves feedbackText
            // without any text set here.
            if (linkStart > 0) {
                SpannableString spannableString = new SpannableString(str);
                spannableString.setSpan(new ClickableSpan() {

                    // Guards against a click arriving after the fragment is detached, when
                    // getActivity returns null.
                    public void onClick(View view) {
                        if (FragFabriqSearchDevices.this.getActivity() != null) {
                            FragFabriqSearchDevices.this.getActivity().startActivity(new Intent(FragFabriqSearchDevices.this.getActivity(), FeedbackActivity.class));
                        }
                    }

                    public void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        textPaint.setColor(ThemeColors.linkColor);
                        // Draws the link in the theme link color without the default underline.
                        textPaint.setUnderlineText(false);
                    }
                }, linkStart, str.length(), 33);
                feedbackText.setText(spannableString);
                // Color 0 is fully transparent, which hides the highlight shown while the link is
                // pressed.
                feedbackText.setHighlightColor(0);
                // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod.
                feedbackText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public void setAddButtonListener() {
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicks do nothing unless direct linking is enabled in AppConfig.
                if (AppConfig.directLinkEnabled) {
                    DeviceItem deviceItem = WAApplication.instance.tempDevice;
                    // Goes to the device list or select step when the phone is not connected to
                    // the device, no temporary device is held, or its netstat is 2; otherwise the
                    // flow goes to choosing a network.
                    if (!WifiHelper.isConnectedToDevice() || deviceItem == null || deviceItem.devStatus.netstat == 2) {
                        if (AppConfig.showDeviceList) {
                            ((LinkDeviceAddActivity) FragFabriqSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                        } else {
                            ((LinkDeviceAddActivity) FragFabriqSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                        }
                    } else {
                        ((LinkDeviceAddActivity) FragFabriqSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                    }
                }
            }
        });
    }

    public void setupBackgrounds() {
        loadBackgrounds();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Uses getActivity(), so it must run while the fragment is attached; onCreate satisfies that.
     */
    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("wifi  connected");
            intentFilter.addAction("wifi disconnected");
            getActivity().registerReceiver(this.wifiReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            // Unregisters only if registerWifiReceiver ran, since unregistering an unknown
            // receiver throws IllegalArgumentException.
            getActivity().unregisterReceiver(this.wifiReceiver);
        }
    }

    private int getDeviceCount() {
        // Called from the search thread on every poll.
        return DeviceRegistry.getInstance().getMasterDevices().size();
    }

    /**
     * Called from the search thread; all view work happens inside the posted runnable on the
     * handler's thread.
     */
    private void showSearchResult(final int deviceCount, final boolean finishOnFound) {
        handler.post(new Runnable() {
            public void run() {
                // Drops results that arrive after the fragment has left its activity.
                if (FragFabriqSearchDevices.this.getActivity() == null) {
                    return;
                }
                if (deviceCount > 0) {
                    String str = null;
                    // Uses the singular string for exactly one device and the plural otherwise;
                    // the count is formatted as a string, so 3 fills the placeholder with "3".
                    if (deviceCount <= 1) {
                        str = SkinHelper.lookupString("adddevice_Found____device");
                    } else {
                        str = SkinHelper.lookupString("adddevice_Found____devices");
                    }
                    resultText.setText(String.format(str, new Object[]{String.valueOf(deviceCount)}));
                    resultText.setVisibility(View.VISIBLE);
                    addDeviceButton.setVisibility(View.INVISIBLE);
                    feedbackText.setVisibility(View.INVISIBLE);
                    hintText.setText("");
                    hintText.setVisibility(View.INVISIBLE);
                    // The hint and the button reappear only when this check is false; a ready
                    // device leaves them hidden.
                    boolean isConnected = checkDeviceReady();
                    // 设备未连接到互联网时提示开始设置
                    if (!isConnected) {
                        AppLogger.log("DIRECT-LINK", "FragEasyLinkNewSearchDevices  phone connected to speaker and speaker is not connected to internet.");
                        String str1 = SkinHelper.lookupString("adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click_Set_up_a_new_speaker_to_connect_it_to_ne");
                        String str2 = SkinHelper.lookupString("adddevice_Begin_setup");
                        FontManager.setTextWithSpans(hintText, str1, new String[]{str2});
                        hintText.setVisibility(View.VISIBLE);
                        addDeviceButton.setVisibility(View.VISIBLE);
                    }
                    // 检查次数已达上限且设备已联网时，退出添加设备流程
                    if (searchThread != null && searchThread.isWifiCheckLimitReached() && isConnected) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    // finishOnFound is true only from the timeout branch of pollDevices.
                    if (finishOnFound) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } else if (searchThread != null && searchThread.isSearchLimitReached()) {
                    resultText.setText("");
                    if (AppConfig.showDeviceList) {
                        ((LinkDeviceAddActivity) FragFabriqSearchDevices.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                    }
                }
            }
        });
    }

    /**
     * Polls once a second until stopSearch or the timeout; the counters are atomics because the UI
     * thread increments them through the limit checks.
     */
    class DeviceSearchThread extends Thread {
        private boolean running = true;
        private long lastActiveTime = 0L;
        private long timeoutMillis = Long.MAX_VALUE;  // 永不超时
        private long currentTime = 0L;
        private AtomicInteger wifiCheckCount = new AtomicInteger(0);
        private AtomicInteger searchCount = new AtomicInteger(0);

        public void stopSearch() {
            this.running = false;
        }

        public boolean isWifiCheckLimitReached() {
            // getAndAdd returns the old value, so the first two calls return false and every later
            // call returns true.
            return this.wifiCheckCount.getAndAdd(1) >= 2;
        }

        public boolean isSearchLimitReached() {
            // The same post-increment rule applies: the first five calls return false, and the
            // sixth and later calls return true.
            return this.searchCount.getAndAdd(1) >= 5;
        }

        @Override
        public void run() {
            super.run();
            pollDevices();
        }

        private void pollDevices() {
            this.lastActiveTime = System.currentTimeMillis();

            do {
                try {
                    // Sleeps before the first check, so the first result arrives about one second
                    // after start.
                    sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop carries on and re-checks running.
                    e.printStackTrace();
                }

                if (WifiHelper.isWifiDisconnected()) {
                    // While Wi-Fi is down the timeout base keeps moving and no result is posted,
                    // so only connected time counts toward timeoutMillis.
                    this.lastActiveTime = System.currentTimeMillis();
                } else {
                    this.currentTime = System.currentTimeMillis();
                    // With timeoutMillis at Long.MAX_VALUE this difference never reaches it, so
                    // results are posted through the branch below with finishOnFound false.
                    if ((this.currentTime - this.lastActiveTime) >= this.timeoutMillis) {
                        int deviceCount = getDeviceCount();
                        showSearchResult(deviceCount, true);
                        this.running = false;
                        break;
                    }

                    int deviceCount = getDeviceCount();
                    showSearchResult(deviceCount, false);
                }
            } while (this.running);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void loadBackgrounds() {
        // Does nothing before a view exists; loadEntries must already have set logoView and
        // resources for the branches below.
        if (rootView != null) {
            Bitmap bgBitmap = WAApplication.instance.getBitmap("devicesearch_bg_fabriq_001");
            // Decodes and caches on a miss, so later views reuse the shared bitmap until
            // onDestroyView removes the key.
            if (null == bgBitmap) {
                int drawableId = ResourceHelper.getDrawableId("devicesearch_bg_fabriq_001");
                bgBitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), drawableId);
                WAApplication.instance.cacheBitmap("devicesearch_bg_fabriq_001", bgBitmap);
            }
            if (bgBitmap != null) {
                rootView.setBackground(new BitmapDrawable(bgBitmap));
            } else {
                // Falls back to a solid color when no bitmap could be decoded.
                rootView.setBackgroundColor(resources.getColor(R.color.color_44a1dc));
            }
            // The logo bitmap is loaded only when the layout shows the logo, which spares a decode
            // otherwise.
            if (logoView.getVisibility() == View.VISIBLE) {
                Bitmap bgBitmap1 = WAApplication.instance.getBitmap("global_launchflow_fabriq_001");
                if (null == bgBitmap1) {
                    int drawableId = ResourceHelper.getDrawableId("global_launchflow_fabriq_001");
                    bgBitmap1 = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), drawableId);
                    WAApplication.instance.cacheBitmap("global_launchflow_fabriq_001", bgBitmap1);
                }
                if (bgBitmap1 != null) {
                    logoView.setImageBitmap(bgBitmap1);
                } else {
                    logoView.setBackgroundColor(resources.getColor(R.color.transparent));
                }
            }
        }
    }
}
