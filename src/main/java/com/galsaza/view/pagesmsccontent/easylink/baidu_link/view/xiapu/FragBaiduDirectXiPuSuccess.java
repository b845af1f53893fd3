/*
 * Shows a short success screen after the login page, then restarts the device-add flow. Each
 * onCreateView styles the page and starts a one-second countdown. When it ends, the countdown
 * sends a message to a main-thread handler. The handler starts LinkDeviceAddActivity with a
 * "LinkLoader" extra that reflects the Wi-Fi state, and finishes the current activity. Each resume
 * also runs the base class deleteWifiConfiguration.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.xiapu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

public class FragBaiduDirectXiPuSuccess extends FragEasyLinkBackBase {
    private View contentView = null;
    /**
     * Created in the constructor and started from startCountdown, so it exists before any view is
     * built.
     */
    private CountDownTimer countDown = null;
    /**
     * Message code shared by the countdown sender and the handler check; other codes are ignored.
     */
    private final int redirectWhat = 11;
    // Restarts the device-add flow and closes the current activity
    private Handler redirectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == FragBaiduDirectXiPuSuccess.this.redirectWhat) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FragBaiduDirectXiPuSuccess.this.getActivity(), LinkDeviceAddActivity.class);
                        // The extra reads "no wifi" when the queried network is not connected, and
                        // "home oncreated" otherwise.
                        if (!FragBaiduDirectXiPuSuccess.this.isWifiConnected()) {
                            intent.putExtra("LinkLoader", "no wifi");
                        } else {
                            intent.putExtra("LinkLoader", "home oncreated");
                        }
                        FragBaiduDirectXiPuSuccess.this.startActivity(intent);
                    }
                }).start();
                // Runs on the main thread right after the thread starts, without waiting for the
                // new activity to be launched.
                FragBaiduDirectXiPuSuccess.this.getActivity().finish();
            }
        }
    };

    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService("connectivity");
        // True only when the state of the network type queried here is exactly CONNECTED.
        // Connecting or any other state counts as not connected.
        return connManager.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.contentView == null) {
            this.contentView = layoutInflater.inflate(R.layout.frag_baidu_direct_xiapu_success, null);
        }
        initViews();
        setupListeners();
        // Called on every onCreateView, so rebuilding the view starts the countdown again.
        startCountdown();
        return this.contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        deleteWifiConfiguration();
    }

    public void initViews() {
        setTitleShown(this.contentView, true);
        setNextVisible(this.contentView, false);
        setPrevVisible(this.contentView, false);
        setTitleText(this.contentView, SkinHelper.lookupString("富连网").toUpperCase());
    }

    public void setupListeners() {
    }

    public void startCountdown() {
        // Styling happens here rather than in initViews, so it has to follow initViews, which sets
        // up the title this styling colors.
        applyStyle();
        this.countDown.start();
    }

    private void applyStyle() {
        setStepBackground(this.contentView, new ColorDrawable(ThemeColors.stepBackgroundColor));
        setTitleColor(this.contentView, ThemeColors.titleTextColor);
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void goNext() {
        super.goNext();
    }

    public FragBaiduDirectXiPuSuccess() {
        // The total is 1000 ms and the interval 3000 ms, so onFinish fires after about one second.
        // onTick is empty, so ticks have no effect.
        countDown = new CountDownTimer(1000, 3000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                FragBaiduDirectXiPuSuccess.this.redirectHandler.sendEmptyMessage(FragBaiduDirectXiPuSuccess.this.redirectWhat);
            }
        };
    }
}
