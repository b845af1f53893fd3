/*
 * Fragment in the device-add flow that shows an animated "searching" screen, polls the device
 * registry once a second, and switches hints, buttons and screens based on how many devices are
 * found and on the Wi-Fi state. A main-thread Handler drives the dot animation and also runs the
 * result updates that the background WifiPollThread posts to it. A separate NetworkCheckThread
 * makes one HTTP request and stores its outcome as "0" or "1" in PureConfigStore. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, shows or hides the setup
 * controls and sends the host LinkDeviceAddActivity to its no-Wi-Fi step when Wi-Fi is disabled.
 * Polling starts from setupViews or onResume whenever no thread exists, and onPause stops it.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.view.pagesdevcenter.local.LocalSettingActivity;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.PureConfigStore;

import config.AppConfig;
import config.ThemeColors;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host activity is cast to LinkDeviceAddActivity for step changes, so this fragment must only
 * be attached to that activity.
 */
public class FragEasyLinkNewSearchDevices extends FragDirectLinkBase {
    /**
     * Inflated once and kept; later onCreateView calls reuse the same views, but setupViews and
     * bindListeners still run again on them.
     */
    private View rootView = null;

    Button addDeviceButton = null;
    TextView statusHintView = null;
    TextView statusHintView1;
    private TextView wifiHintView;
    TextView noInternetHintView = null;
    private TextView searchHintView = null;
    /**
     * Read by the handler on every animation tick, so it is set in setupViews before the first
     * hint message fires one second later.
     */
    private String searchingText = null;
    TextView searchResultsView;
    /**
     * Null means polling is stopped; applySearchResults checks it to decide whether layout changes
     * and prompt counters apply.
     */
    WifiPollThread searchThread;
    private ImageView topImageView = null;
    /**
     * Length of the dot cycle: message codes 0 to 5 show one to six dots, then the cycle wraps.
     */
    private static int maxDotCount = 6;
    private Button confirmButton;
    private NetworkCheckThread networkCheckThread;
    Button nextButton;


    /**
     * Chosen outside the 0..5 range of dot codes so the kick-off message is never taken for an
     * animation step.
     */
    private final int showHintMessage = 200;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Kick-off message: starts the dot cycle at code 0, reveals the hint, and returns so
            // code 200 never reaches the switch below.
            if (msg.what == showHintMessage) {
                sendEmptyMessage(0);

                searchHintView.setVisibility(View.VISIBLE);

                return;
            }

            // Animate the searching text with a growing number of dots
            int index = msg.what;
            String s1 = searchingText;
            switch (index) {
                case 0:
                    searchHintView.setText(s1 + " .");
                    break;
                case 1:
                    searchHintView.setText(s1 + " ..");
                    break;
                case 2:
                    searchHintView.setText(s1 + " ...");
                    break;
                case 3:
                    searchHintView.setText(s1 + " ....");
                    break;
                case 4:
                    searchHintView.setText(s1 + " .....");
                    break;
                case 5:
                    searchHintView.setText(s1 + " ......");
                    break;
                default:
                    break;
            }

            // Example: code 5 shows six dots, the index becomes 6, which is not below 6, so it
            // resets to 0 and the next tick 500 ms later shows one dot; the loop only ends when
            // onDestroyView clears the queue.
            index = index + 1;
            if (index < maxDotCount) {

            } else {
                index = 0;
            }

            sendEmptyMessageDelayed(index, 500);
        }
    };
    private TextView buttonHintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getActivity(), so the fragment must already be attached when onCreate runs; the
        // flag inside prevents double registration.
        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_add_new, null);
        }
        // Runs on every onCreateView, which also schedules another hint message and starts the
        // threads if they are absent.
        setupViews();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // After onPause has stopped and nulled the thread, returning to the screen starts a fresh
        // poller with new prompt counters.
        if(searchThread == null) {
            searchThread = new WifiPollThread();
            searchThread.start();
        }

        // Both branches pass false, so the setup controls start hidden; the receiver or later poll
        // results reveal them.
        if (WifiHelper.isWifiDisconnected()) {
            updateWifiState(false);
        }else {
            updateWifiState(false);
        }

        // The internet check runs only when the phone is on ordinary Wi-Fi rather than on a
        // device; the thread field is never cleared, so each fragment instance checks at most
        // once.
        if (!WifiHelper.isConnectedToDevice() && WifiHelper.isWifiConnected()) {
            if (networkCheckThread == null) {
                networkCheckThread = new NetworkCheckThread();
                networkCheckThread.start();
            }
        }

    }


    /**
     * Issues a GET to the URL held in the skin string; success stores "0" and failure stores "1".
     * The activity check matters because the callback can arrive after the fragment is detached.
     */
    public void loadEntries() {

        String hostStr = SkinHelper.lookupString("http_check_wifi_internet");
        HttpClient2.getInstance().get(hostStr, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                Log.d("HAVNETWORK", "有网络");
                if(getActivity() != null) {
                    PureConfigStore.saveWifiInternetState(getActivity(), "0");
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("HAVNETWORK", "无网络");
                if(getActivity() != null) {
                    PureConfigStore.saveWifiInternetState(getActivity(), "1");
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        if (searchThread != null) {
            // The loop sees the cleared flag only after its current one-second sleep, so one more
            // update may be posted; nulling the field makes that late update skip the layout
            // changes and lets onResume start a new thread.
            searchThread.stopPolling();
            searchThread = null;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears both the endless dot messages and any queued result Runnables so none of them
        // touches views after they are destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

    public void setupViews() {
        showBackButton(rootView, false);
        showNextButton(rootView, false);
        showCloseButton(rootView, true);
        setHeaderTitle(rootView, SkinHelper.lookupString("app_title"));

        topImageView = (ImageView) rootView.findViewById(R.id.vImg_top);
        // The searching animation is loaded as a GIF with the memory cache enabled and the source
        // kept in the disk cache.
        ImageLoadConfig config1 = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsGif(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadResId(getActivity(), topImageView, R.drawable.pure_searchingspeaker, config1, null);

        noInternetHintView = (TextView) rootView.findViewById(R.id.txt_hint_dev_no_internet);
        searchHintView = (TextView) rootView.findViewById(R.id.txt_search_hint);


        statusHintView = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
        statusHintView.setVisibility(View.VISIBLE);
        statusHintView1 = (TextView) rootView.findViewById(R.id.txt_hint_dev_status1);
        statusHintView1.setVisibility(View.VISIBLE);
        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
        searchResultsView = (TextView)rootView.findViewById(R.id.txt_search_results);
        wifiHintView = (TextView) rootView.findViewById(R.id.tv_varo_wifi_hint);

        buttonHintView = (TextView) rootView.findViewById(R.id.txt_button_hint);
        nextButton = (Button) rootView.findViewById(R.id.veasy_link_next);
        Drawable rightDwable = getResources().getDrawable(R.drawable.sourcehome_006);
        // setCompoundDrawables draws with the drawable's existing bounds, so without setBounds the
        // arrow would have empty bounds and not appear.
        rightDwable.setBounds(0, 0, rightDwable.getMinimumWidth(), rightDwable.getMinimumHeight());
        nextButton.setCompoundDrawables(null,null,rightDwable,null);


        searchingText = SkinHelper.lookupString("adddevice_Looking_for_speakers");
        addDeviceButton.setText(SkinHelper.lookupString("adddevice_Begin_setup"));
        // The SSID only gates the feedback hint below; it stays an empty string when no connection
        // info is available.
        WifiInfo ssid = WifiHelper.getConnectionInfo2();
        String wifiSSID = "";
        if(ssid != null){
            wifiSSID = ssid.getSSID();
        }
        String hint1 = SkinHelper.lookupString("adddevice_Make_sure_your_speaker_is_switched_on__If_not__power_it_up_and_wait_for_the_blue_light_ring_to_turn_");
        statusHintView1.setText(hint1);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        if (confirmButton != null) {
            confirmButton.setText(SkinHelper.lookupString("adddevice_Confirm"));
        }
        if (wifiSSID != null && AppConfig.showFeedbackHint && wifiHintView != null) {
            // The text is the "problems" string, a space unless DeviceUtils reports the Chinese
            // mainland, then the feedback string in colour; Html.fromHtml turns it into styled
            // text.
            wifiHintView.setText(Html.fromHtml(String.format("%s%s",SkinHelper.lookupString("adddevice_Experiencing_any_problems__") + (DeviceUtils.isChineseMainland()  ?  "" : " "), "<font color=#10E3BC>"+ SkinHelper.lookupString("adddevice_Give_us_your_feedback___")+ "</font>")));

            // The span runs from the start of the feedback string to the end of the text, because
            // the feedback string is the last part of it.
            int sp = wifiHintView.getText().toString().indexOf(SkinHelper.lookupString("adddevice_Give_us_your_feedback___"));
            // Rebuilt from plain text, so the HTML colour is dropped; updateDrawState then paints
            // the clickable part in the accent colour with no underline.
            SpannableString styledText = new SpannableString(wifiHintView.getText().toString());
            styledText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false);
                }
                @Override
                public void onClick(View view) {
                    openFeedback();
                }
            }, sp, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            wifiHintView.setText(styledText);
            wifiHintView.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
            // Without LinkMovementMethod, taps on the TextView would never reach the
            // ClickableSpan.
            wifiHintView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Starts the dot animation one second after setup and shows the hint at the same moment.
        handler.sendEmptyMessageDelayed(showHintMessage, 1000);

        afterViewsSetup();

        if(searchThread == null) {
            searchThread = new WifiPollThread();
            searchThread.start();
        }

        if (!WifiHelper.isConnectedToDevice() && WifiHelper.isWifiConnected()) {
            if (networkCheckThread == null) {
                networkCheckThread = new NetworkCheckThread();
                networkCheckThread.start();
            }
        }
    }


    private void openFeedback() {
        if(getActivity() != null){
            getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
        }
    }

    public void bindListeners() {
        bindHeaderListeners(rootView);

        addDeviceButton.setOnClickListener(this::onAddDeviceClick);

        if (confirmButton != null) {
            confirmButton.setOnClickListener(this::onConfirmClick);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(this::onNextClick);
        }
    }

    private void onAddDeviceClick(View view) {
        // BLE-WPS mode takes priority over direct-link mode. Example: phone joined to the device's
        // network, a device selected, netstat not 2, so the next step is choosing a network;
        // otherwise BLE WPS. If neither mode is enabled, the click does nothing.
        if (AppConfig.bleWpsLinkEnabled) {
            DeviceItem device = WAApplication.instance.selectedDevice;
            if (WifiHelper.isConnectedToDevice() && device != null && device.devStatus.netstat != 2) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
            } else {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS);
            }
        } else if (AppConfig.directLinkEnabled) {
            DeviceItem device = WAApplication.instance.selectedDevice;
            if (WifiHelper.isConnectedToDevice() && device != null && device.devStatus.netstat != 2) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
            } else if (AppConfig.directDeviceListEnabled) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
            } else {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        }
    }

    private void onConfirmClick(View view) {
        if (getActivity() != null) {
            // Closes the whole add-device activity, not just this step.
            getActivity().finish();
        }
    }

    private void onNextClick(View view) {
        // The settings screen reads its title from the "setting_title" extra.
        String title = SkinHelper.lookupString("setting_App_settings");
        Intent intent = new Intent(getActivity(), LocalSettingActivity.class);
        intent.putExtra("setting_title", title);
        getActivity().startActivity(intent);
    }

    public void refreshTheme() {
        applyThemeColors();
    }

    class NetworkCheckThread extends Thread {

        public NetworkCheckThread() {
        }

        @Override
        public void run() {
            super.run();
            // Only makes the internet request; the fragment reads nothing back, because the
            // outcome is written to PureConfigStore by the callbacks.
            loadEntries();
        }
    }


    class WifiPollThread extends Thread {
        /**
         * Cleared by stopPolling from the main thread or by the loop itself when the timeout
         * branch finishes.
         */
        private boolean running = true;

        public void stopPolling() {
            running = false;
        }

        private long lastConnectedTime = 0;
        private long timeoutMillis = Long.MAX_VALUE;
        private long now = 0;
        private AtomicInteger promptConnectedCounter;
        private AtomicInteger promptNoInternetCounter;

        public boolean shouldPromptConnected() {
            // getAndAdd returns the old value, so calls see 0, 1, 2: the first two return false
            // and the third and later return true, which requires three updates that find devices
            // before leaving for the music screen.
            int counter = promptConnectedCounter.getAndAdd(1);
            return counter >= 2;
        }

        public boolean shouldPromptNoInternet() {
            // Same pattern with threshold 5: the first five zero-device updates return false, so
            // the Wi-Fi hints appear on roughly the sixth second with nothing found, and every
            // update after that shows them again.
            int counter = promptNoInternetCounter.getAndAdd(1);
            return counter >= 5;
        }

        public WifiPollThread() {
            promptConnectedCounter = new AtomicInteger(0);
            promptNoInternetCounter = new AtomicInteger(0);
        }

        @Override
        public void run() {
            super.run();
            pollWifiState();
        }

        private void pollWifiState() {
            // Reset on every disconnected reading, so the timeout measures continuous connected
            // time only.
            lastConnectedTime = System.currentTimeMillis();
            while (true) {
                try {
                    // Fixed one-second cadence; an interruption is only logged and the loop
                    // carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (WifiHelper.isWifiDisconnected()) {
                    lastConnectedTime = System.currentTimeMillis();
                } else {
                    now = System.currentTimeMillis();
                    // Once the connected time reaches timeoutMillis, a final update with
                    // finished=true is posted and the thread exits without posting the normal
                    // update.
                    if (now - lastConnectedTime >= timeoutMillis) {
                        int count = getDeviceCount();
                        updateSearchResults(count, true);
                        running = false;
                        break;
                    }
                    int count = getDeviceCount();
                    updateSearchResults(count, false);
                }
                // Checked after each iteration, so stopPolling takes effect within about one sleep
                // period.
                if (!running) {
                    break;
                }
            }
        }
    }

    private int getDeviceCount() {
        // Counts every device in the registry, with no filtering by status.
        return DeviceRegistry.getInstance().getAllDevices().size();
    }

    private void updateSearchResults(final int count, final boolean finished) {
        // The poll thread must not touch views, so the update is handed to the main-thread
        // handler.
        handler.post(() -> applySearchResults(count, finished));
    }

    private void applySearchResults(int count, boolean finished) {
        if (count > 0) {
            String devicesText = SkinHelper.lookupString("adddevice_Found____devices");
            // With count 1 the singular string is used, otherwise the plural one; the count is
            // then formatted into it.
            String foundText = count == 1 ? SkinHelper.lookupString("adddevice_Found____device") : devicesText;
            searchResultsView.setText(String.format(foundText, Integer.valueOf(count)));
            searchResultsView.setVisibility(View.VISIBLE);
            // Layout changes apply only while a poll thread is active; after onPause, a late
            // update just sets the result text.
            if (searchThread != null) {
                addDeviceButton.setVisibility(View.INVISIBLE);
                statusHintView.setVisibility(View.INVISIBLE);
                statusHintView1.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.GONE);
                // When the device is not ready, the result text is hidden again, and the setup
                // button plus a no-internet hint appear, with the setup label passed to
                // FontManager as the span text.
                boolean online = checkDeviceReady();
                if (!online) {
                    searchResultsView.setVisibility(View.INVISIBLE);
                    AppLog.logTag("DIRECT-LINK",
                            "FragEasyLinkNewSearchDevices  phone connected to speaker and speaker is not connected to internet.");
                    if (addDeviceButton != null) {
                        addDeviceButton.setVisibility(View.VISIBLE);
                    }
                    if (noInternetHintView != null) {
                        String noInternetHint = SkinHelper.lookupString("adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click_Set_up_a_new_speaker_to_connect_it_to_ne");
                        String setupText = SkinHelper.lookupString("adddevice_Begin_setup");
                        FontManager.setTextWithSpans(noInternetHintView, noInternetHint, new String[]{setupText});
                        noInternetHintView.setVisibility(View.VISIBLE);
                    }
                } else if (noInternetHintView != null) {
                    noInternetHintView.setText("");
                    noInternetHintView.setVisibility(View.INVISIBLE);
                }
                // shouldPromptConnected is evaluated first, so its counter advances on every
                // update that has devices, even while offline; a device that comes online after
                // three such updates moves to the music screen at once.
                if (searchThread.shouldPromptConnected() && getActivity() != null && online) {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), MusicContentPagersActivity.class));
                }
            }
            // A timed-out search that found devices closes the activity whatever the online state.
            if (finished && getActivity() != null) {
                getActivity().finish();
            }
        } else {
            if (searchThread != null) {
                // This counter advances only on updates with zero devices.
                if (searchThread.shouldPromptNoInternet()) {
                    searchResultsView.setText("");
                    searchResultsView.setVisibility(View.INVISIBLE);
                    updateWifiState(true);
                    if (noInternetHintView != null) {
                        noInternetHintView.setText("");
                        noInternetHintView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                searchResultsView.setText("");
                searchResultsView.setVisibility(View.INVISIBLE);
            }
            // A timed-out search with nothing found shows the setup controls and the SSID hint.
            if (finished) {
                updateWifiState(true);
            }
        }
    }

    /**
     * True shows the setup button, both status hints, the next button and the SSID hint; false
     * hides them. The early return covers calls before setupViews has found the views, such as a
     * broadcast that arrives between onCreate and onCreateView.
     */
    private void updateWifiState(boolean connected) {
        if (addDeviceButton == null || statusHintView == null || statusHintView1 == null) return;
        if (connected) {
            addDeviceButton.setVisibility(View.VISIBLE);
            statusHintView.setVisibility(View.VISIBLE);
            statusHintView1.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);

            noInternetHintView.setVisibility(View.GONE);

            WifiInfo info = WifiHelper.getConnectionInfo2();
            String wifiSSID = "";
            if(info != null) {
                wifiSSID = info.getSSID();
            }
            if (wifiSSID != null) {
                WAApplication app = WAApplication.instance;
                // Android reports SSIDs wrapped in double quotes, so they are removed before being
                // shown.
                wifiSSID = WAApplication.trimQuotes(wifiSSID);
            }else {
                wifiSSID = "";
            }
            String hint0 = String.format(SkinHelper.lookupString("adddevice_Your_mobile_device_is_connected_to_____make_sure_your_speaker_is_connected_to_the_same_network_"), wifiSSID);
            // The SSID is passed as the span text, so FontManager styles it inside the sentence.
            FontManager.setTextWithSpans(statusHintView, hint0, new String[]{wifiSSID});

            searchResultsView.setVisibility(View.INVISIBLE);
        } else {
            addDeviceButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.GONE);

            statusHintView.setVisibility(View.INVISIBLE);
            statusHintView1.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Set by registerWifiReceiver so that repeated onCreate calls on the same instance register
     * only once.
     */
    private boolean receiverRegistered = false;
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stateChange = intent.getAction();
            // Matches the two custom action strings added in registerWifiReceiver; getAction() is
            // assumed non-null.
            if (stateChange.equals("wifi  connected")) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.d("PKKO", "wifiState=" + wifiState);
                updateWifiState(true);
            } else if (stateChange.equals("wifi disconnected")) {
                updateWifiState(false);
            }
            // Checked separately from the custom actions. Only the disabled state changes
            // anything: the flow jumps to the no-Wi-Fi step unless the frame already shows
            // FragEasyLinkNewConnectNetwork.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.d("PKKO", "wifiState=" + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        if (!(getActivity().getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragEasyLinkNewConnectNetwork)) {
                            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NOWIFI);
                        }
                        break;

                    default:
                        break;
                }
            }

        }
    };

    private void registerWifiReceiver() {
        if(!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            // STATE_CHANGE and CONNECTIVITY_CHANGE are also received, but neither matches a branch
            // in onReceive, so they have no effect.
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if(receiverRegistered) {
            // Must pair with the registration in onCreate; getActivity() is still available in
            // onDestroy.
            getActivity().unregisterReceiver(wifiReceiver);
        }
    }

    private void afterViewsSetup(){
    }

    public void applyThemeColors(){
        // Each view is null-checked because refreshTheme can run before setupViews has looked the
        // views up.
        if( rootView != null ){
            applyHeaderTheme(rootView );

            if( searchHintView != null ){
                searchHintView.setTextColor(ThemeColors.hintTextColor);
            }
            if(searchResultsView!= null){
                searchResultsView.setTextColor(ThemeColors.accentColor);
            }
            if( addDeviceButton != null ){
                addDeviceButton.setBackground(SkinHelper.getButtonBackground());
                addDeviceButton.setTextColor(ThemeColors.buttonTextColor);
            }
        }
    }

}
