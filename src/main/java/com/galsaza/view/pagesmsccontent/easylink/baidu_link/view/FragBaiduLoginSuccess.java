/*
 * Shows a brief login success screen and then moves on by itself to the next link step.
 * onCreateView inflates the layout once, hides the prev and next controls, sets the title and
 * background, and starts a countdown. When the countdown finishes, it sends navigateMessage to a
 * main-looper handler. The handler calls navigateNext, which picks the same next step as the login
 * screen's skip button, based on AppConfig.useBaiduDeviceList.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

public class FragBaiduLoginSuccess extends FragEasyLinkBackBase {

    private View rootView;
    /**
     * The message code the handler acts on; any other code is ignored.
     */
    private final int navigateMessage = 11;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == navigateMessage) {
                navigateNext();
            }
        }
    };

    /**
     * The timer finishes 1000 ms after start. The 3000 ms tick interval is longer than that, and
     * onTick does nothing.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(1000, 3000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // Sending through the handler runs the navigation on the main thread.
            handler.sendEmptyMessage(navigateMessage);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.frag_baidu_login_success, null);
        }

        initViews();
        initData();
        startCountdown();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    public void initViews(){
        setTitleShown(rootView, true);
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        // The title is the looked-up dueros string in upper case.
        setTitleText(rootView, SkinHelper.lookupString("dueros").toUpperCase());
    }

    public void initData(){

    }

    public void startCountdown(){
        applyBackground();
        countdownTimer.start();
    }

    private void applyBackground() {
        setStepBackground(rootView, new ColorDrawable(ThemeColors.pageBackgroundColor));
        setTitleColor(rootView, ThemeColors.titleColor);
    }
    @Override
    public void goBack(){
        super.goBack();
    }

    @Override
    public void goNext(){
        super.goNext();
    }

    private void navigateNext(){
        // Navigation is skipped if the fragment was detached before the timer finished.
        if (getActivity() != null) {
            if (AppConfig.useBaiduDeviceList) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_DEVICE_LIST);
            } else {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY);
            }
        }
    }
}
