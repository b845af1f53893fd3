/*
 * Shows the setup step for a phone that is on Wi-Fi but cannot reach the internet, and probes the
 * network once in the background. onCreateView inflates the layout, looks up the views, wires the
 * buttons, then starts a NetworkCheckThread whose checkNetwork sends an HTTP GET to a URL taken
 * from the skin strings. On success the screen is replaced by a FragEasyLinkCheckInternet flagged
 * as online, and the stored Wi-Fi internet state becomes "0". On failure the state becomes "1" and
 * the screen stays. The Bluetooth device and the cancelVisible flag are passed to every
 * FragEasyLinkCheckInternet opened from here, and that flag also serves as its BLE setup flow
 * flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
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
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.PureConfigStore;

public class FragEasyLinkWifiNoInternet extends FragDirectLinkBase {
    private View rootView = null;
    private Button retryButton;
    private Button openWifiSettingsButton;
    private Button cancelButton;
    private Button prevButton;
    private ImageView imageView;
    private TextView messageText;
    private TextView hintText;
    /**
     * Null until the first startNetworkCheck, which creates it at most once per fragment instance.
     * It is interrupted in onDestroy.
     */
    private NetworkCheckThread checkThread;
    /**
     * Handed to each FragEasyLinkCheckInternet created from this screen; it stays null if
     * setDevice was never called.
     */
    private BluetoothDevice device;
    /**
     * Defaults to true. It drives three things: whether the cancel button shows, whether back pops
     * the back stack or finishes the activity, and the BLE setup flag passed to the next fragment.
     */
    private boolean cancelVisible = true;

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
    }

    public boolean isCancelVisible() {
        return cancelVisible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first inflated view is kept and returned again if the view is recreated, so later
        // calls re-run the setup on the same view tree. Inflating with a null parent means the
        // container's layout params are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_not_enable, null);
        }
        // Order matters: bindListeners and startNetworkCheck both dereference the buttons and text
        // views that initViews looks up.
        initViews();
        bindListeners();
        startNetworkCheck();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread exists only once startNetworkCheck has run, so a fragment destroyed before
        // that skips the interrupt.
        if (checkThread != null) {
            checkThread.interrupt();
        }
    }

    public void initViews() {
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
        setTitleShown(rootView, true);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        imageView = rootView.findViewById(R.id.iv_image);
        imageView.setImageResource(R.drawable.link_no_wifi_icon);
        messageText = rootView.findViewById(R.id.tv_txt1);
        hintText = rootView.findViewById(R.id.tv_txt2);
        // Button ids come from the shared layout: next opens Wi-Fi settings, next1 retries and
        // next2 cancels.
        openWifiSettingsButton = rootView.findViewById(R.id.next);
        retryButton = rootView.findViewById(R.id.next1);
        cancelButton = rootView.findViewById(R.id.next2);
        prevButton = rootView.findViewById(R.id.veasy_link_prev);
        // The cancel button mirrors cancelVisible, which must be set before the view is created to
        // take effect here.
        if (isCancelVisible()) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the system Wi-Fi settings screen with the platform action string. It is static so
     * WifiSettingsClickListener can call it with the fragment it captured.
     */
    static void openWifiSettings(FragEasyLinkWifiNoInternet internet, View view) {
        internet.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    public void bindListeners() {
        openWifiSettingsButton.setOnClickListener(WifiSettingsClickListener.create(this));
        // Retry does not call checkNetwork here. It opens a new FragEasyLinkCheckInternet, and the
        // getActivity check ignores clicks while the fragment is detached.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if (getActivity() != null) {
                    FragEasyLinkCheckInternet fragment = new FragEasyLinkCheckInternet();
                    fragment.setBluetoothDevice(getDevice());
                    fragment.setBleSetupFlow(isCancelVisible());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                }
            }
        });
        // Cancel finishes the whole hosting activity, ending the setup flow rather than stepping
        // back.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if (getActivity() != null) {
                    // With cancel shown, back pops the fragment back stack to the previous step;
                    // with cancel hidden, back ends the activity just as cancel does.
                    if (isCancelVisible()) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Only issues the request, so it can be called from NetworkCheckThread. Both callbacks check
     * getActivity first, because the fragment may be detached by the time the response arrives.
     */
    public void checkNetwork() {
        Log.i("Avalible", "验证网络开始");
        String url = SkinHelper.lookupString("http_check_wifi_internet");
        HttpClient2.getInstance().get(url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.d("HAVNETWORK", "有网络");
                if (getActivity() != null) {
                    FragEasyLinkCheckInternet fragment = new FragEasyLinkCheckInternet();
                    fragment.setInternetAvailable(true);
                    fragment.setBleSetupFlow(isCancelVisible());
                    fragment.setBluetoothDevice(getDevice());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                    // Written right after the replace is requested, so the stored state always
                    // reflects the latest probe: "0" after success, "1" after failure.
                    PureConfigStore.saveWifiInternetState(getActivity(), "0");
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // On failure nothing changes on screen; the user has to retry or open Wi-Fi
                // settings.
                Log.d("HAVNETWORK", "无网络");
                if (getActivity() != null) {
                    PureConfigStore.saveWifiInternetState(getActivity(), "1");
                }
            }
        });
    }

    /**
     * The null check means repeated onCreateView calls never start a second probe, so the network
     * is checked once per fragment instance. The views are still refreshed every time.
     */
    public void startNetworkCheck() {
        if (checkThread == null) {
            checkThread = new NetworkCheckThread();
            checkThread.start();
        }
        updateViews();
    }

    /**
     * Fills all texts and button styles from skin strings and theme colors. messageText, hintText
     * and the settings button are null-checked, but retry and cancel are not, so this depends on
     * initViews having run.
     */
    private void updateViews() {
        applyTheme(rootView);
        if (messageText != null) {
            String str = "";
            WifiInfo info = WifiHelper.getConnectionInfo2();
            // If there is no connection info, or its SSID is null, wifiName stays empty and the
            // message is formatted with an empty name. Android reports SSIDs wrapped in double
            // quotes, such as "HomeNet", and trimQuotes is applied before display.
            if (info != null) {
                str = info.getSSID();
            }
            String wifiName = "";
            if (str != null) {
                wifiName = WAApplication.trimQuotes(str);
            }
            String content = String.format(SkinHelper.lookupString("adddevice_Your_mobile_device_is_connected_to_the_Wi_Fi_network____but_there_is_no_connection_to_the_i"), wifiName);
            // The same wifiName goes into the format and into the span array, so the spanned text
            // matches what was inserted.
            FontManager.setTextWithSpans(messageText, content, new String[] {wifiName});
            messageText.setTextColor(config.ThemeColors.textColor);
        }

        if (hintText != null) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(SkinHelper.lookupString("adddevice_To_continue_check_your_mobile_device_s_Wi_Fi_settings_"));
            hintText.setTextColor(config.ThemeColors.textColor);
        }
        if (openWifiSettingsButton != null) {
            openWifiSettingsButton.setText(SkinHelper.lookupString("adddevice_Open_Wi_Fi_settings"));
            openWifiSettingsButton.setBackground(SkinHelper.getButtonBackground());
        }
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(SkinHelper.lookupString("adddevice_Retry_internet_connection"));
        retryButton.setBackground(SkinHelper.getButtonBackground());
        cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
        // The cancel button uses the secondary button color for both of its state colors, setting
        // it apart from the primary retry and settings buttons.
        cancelButton.setBackground(SkinHelper.getStateDrawable("btn_background2", config.ThemeColors.secondaryButtonColor, config.ThemeColors.secondaryButtonColor));
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * A non-static inner thread, so run can call checkNetwork on the enclosing fragment; it keeps
     * a reference to that fragment while it runs.
     */
    class NetworkCheckThread extends Thread {
        @Override
        public void run() {
            checkNetwork();
        }
    }
}
