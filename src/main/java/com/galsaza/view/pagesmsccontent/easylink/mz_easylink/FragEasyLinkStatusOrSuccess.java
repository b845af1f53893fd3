/*
 * Shows the outcome of adding a device. It starts in a waiting state with an animation and polls
 * DeviceRegistry every 2 seconds for a device whose uuid and IP match the values set through
 * setDeviceIp and setDeviceUuid. A java.util.Timer runs the polling off the UI thread and sends
 * message 1 on a match or 0 after 15 seconds, and the Handler then switches which layout groups
 * are visible. After a failure, retry restarts the waiting state and a fresh poll. After a
 * success, the buttons either start another add flow or continue through goNext, which opens alias
 * setting for unnamed devices or returns to the main screen.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FragEasyLinkStatusOrSuccess extends FragEasyLinkBackBase {
    View rootView;

    FrameLayout successBox;
    TextView successLabel1;
    TextView successHint;
    TextView successLabel2;
    TextView progressHint;
    TextView successLabel3;
    TextView failLabel4;
    /**
     * Both ids must be set before onCreateView, which starts polling with them. If either is null,
     * every tick skips the lookup and the screen reports failure after the timeout.
     */
    private String deviceIp = null;
    private String deviceUuid = null;
    private Button addAnotherButton;
    private Button notNowButton;
    private Button retryButton;
    private Button skipButton;
    private ImageView waitingIcon;
    /**
     * Moves Timer results onto the UI thread: 0 means the poll timed out and 1 means the device
     * was found. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    FragEasyLinkStatusOrSuccess.this.showFailedState();
                    return;
                case 1:
                    FragEasyLinkStatusOrSuccess.this.showSuccessState();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * One listener serves all four buttons and tells them apart by identity. Add another opens a
     * new LinkDeviceAddActivity before finishing this one, and retry reuses the stored IP and
     * uuid.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == FragEasyLinkStatusOrSuccess.this.addAnotherButton) {
                Intent intent = new Intent(FragEasyLinkStatusOrSuccess.this.getActivity(), LinkDeviceAddActivity.class);
                FragEasyLinkStatusOrSuccess.this.startActivity(intent);
                FragEasyLinkStatusOrSuccess.this.getActivity().finish();
                return;
            }
            if (view == FragEasyLinkStatusOrSuccess.this.notNowButton) {
                FragEasyLinkStatusOrSuccess.this.goNext();
            } else if (view == FragEasyLinkStatusOrSuccess.this.retryButton) {
                FragEasyLinkStatusOrSuccess.this.showWaitingState();
                FragEasyLinkStatusOrSuccess.this.startPolling(FragEasyLinkStatusOrSuccess.this.deviceIp, FragEasyLinkStatusOrSuccess.this.deviceUuid);
            } else if (view == FragEasyLinkStatusOrSuccess.this.skipButton) {
                FragEasyLinkStatusOrSuccess.this.getActivity().finish();
            }
        }
    };

    public void setDeviceIp(String ip) {
        this.deviceIp = ip;
    }

    public void setDeviceUuid(String uuid) {
        this.deviceUuid = uuid;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_status_or_success, null);
        }
        // initViews finds the buttons and the waiting icon that setListeners and the state methods
        // need, so polling starts last. Polling restarts on every onCreateView, even when rootView
        // is reused.
        prepareView();
        initViews();
        setListeners();
        afterViewsInit();
        setupNavButtons(this.rootView);
        startPolling(this.deviceIp, this.deviceUuid);
        return this.rootView;
    }

    /**
     * Each call builds its own Timer, which cancels itself on a match or timeout. Ticks fire at
     * about 0, 2, 4 seconds and so on. The check is strictly greater than 15000 ms, so ticks up to
     * about 14 s search, and the one near 16 s reports failure after roughly eight lookups.
     */
    private void startPolling(final String ip, final String devUUID) {
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (System.currentTimeMillis() - startTime > 15000) {
                    timer.cancel();
                    FragEasyLinkStatusOrSuccess.this.handler.sendEmptyMessage(0);
                } else if (ip != null && devUUID != null) {
                    String uuid;
                    // The lookup uses the prefixed form: abc becomes uuid:abc, while a value
                    // already containing the prefix is used unchanged.
                    if (devUUID.contains("uuid:")) {
                        uuid = devUUID;
                    } else {
                        uuid = "uuid:" + devUUID;
                    }
                    AppLogger.log("EZLINK", "devUUID: " + devUUID + " uuid: " + uuid);
                    DeviceItem target = DeviceRegistry.getInstance().findDevice(uuid);
                    // A device counts as found only when its uuid matches and its IP equals the
                    // expected one. A match at another address keeps the poll going. getActivity
                    // can be null once the fragment has detached, so the selection is skipped
                    // then.
                    if (target != null && target.IP.equals(ip)) {
                        timer.cancel();
                        FragEasyLinkStatusOrSuccess.this.handler.sendEmptyMessage(1);
                        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) FragEasyLinkStatusOrSuccess.this.getActivity();
                        if (activity != null) {
                            activity.setSelectedDevice(target);
                        }
                    }
                    // Runs on every tick that has both ids, including the tick that found the
                    // device.
                    WAApplication.instance.mainService.search();
                }
            }
        }, 0, 2000);
    }

    private void prepareView() {
    }

    /**
     * Each state method stops or starts the waiting animation and shows one group: fail with
     * retry, success with add another, or waiting. They are reached through the Handler or the
     * retry button.
     */
    private void showFailedState() {
        AnimationDrawable waitingAnim = (AnimationDrawable) this.waitingIcon.getBackground();
        if (waitingAnim != null && waitingAnim.isRunning()) {
            waitingAnim.stop();
        }
        this.rootView.findViewById(R.id.line_fail).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.rl_retry).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.line_suc_hint).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.line_add_another).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.line_wait).setVisibility(View.GONE);
    }

    private void showSuccessState() {
        AnimationDrawable waitingAnim = (AnimationDrawable) this.waitingIcon.getBackground();
        if (waitingAnim != null && waitingAnim.isRunning()) {
            waitingAnim.stop();
        }
        this.rootView.findViewById(R.id.line_fail).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.rl_retry).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.line_suc_hint).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.line_add_another).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.line_wait).setVisibility(View.GONE);
    }

    private void showWaitingState() {
        AnimationDrawable waitingAnim = (AnimationDrawable) this.waitingIcon.getBackground();
        // Starts the animation only if it is not already running.
        if (waitingAnim != null && !waitingAnim.isRunning()) {
            waitingAnim.start();
        }
        this.rootView.findViewById(R.id.line_fail).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.rl_retry).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.line_suc_hint).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.line_add_another).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.line_wait).setVisibility(View.VISIBLE);
    }

    public void initViews() {
        // The bottom step bar is hidden, and each label is filled only when its view is found.
        this.rootView.findViewById(R.id.easy_link_step_btm).setVisibility(View.GONE);
        this.successLabel1 = (TextView) this.rootView.findViewById(R.id.tv_label1);
        if (this.successLabel1 != null) {
            this.successLabel1.setText(SkinHelper.lookupString("adddevice_Success").toUpperCase());
        }
        this.successHint = (TextView) this.rootView.findViewById(R.id.vezlink_success_hintb);
        if (this.successHint != null) {
            this.successHint.setText(SkinHelper.lookupString("Your VARO speaker is now connected"));
        }
        this.successLabel2 = (TextView) this.rootView.findViewById(R.id.tv_label2);
        if (this.successLabel2 != null) {
            this.successLabel2.setText(SkinHelper.lookupString("adddevice_Success").toUpperCase());
        }
        this.progressHint = (TextView) this.rootView.findViewById(R.id.tv_progress_hint);
        if (this.progressHint != null) {
            this.progressHint.setText(SkinHelper.lookupString("adddevice_Please_wait"));
        }
        this.successLabel3 = (TextView) this.rootView.findViewById(R.id.tv_label3);
        if (this.successLabel3 != null) {
            this.successLabel3.setText(SkinHelper.lookupString("adddevice_Success").toUpperCase());
        }
        this.failLabel4 = (TextView) this.rootView.findViewById(R.id.tv_label4);
        if (this.failLabel4 != null) {
            this.failLabel4.setText(SkinHelper.lookupString("Failed to get Device Info , please retry or skip."));
        }
        this.successBox = (FrameLayout) this.rootView.findViewById(R.id.vezlink_success_box);
        DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (device != null) {
            // Uses the same test as goNext. A blank name, or one equal to ssidName, gets NEXT,
            // which leads to alias setting; any other name gets Finish, which returns to the main
            // screen. With no selected device the label is left unchanged.
            if (device.Name.trim().length() == 0 || device.Name.equals(device.ssidName)) {
                setNextText(this.rootView, SkinHelper.lookupString("adddevice_NEXT"));
            } else {
                setNextText(this.rootView, SkinHelper.lookupString("adddevice_Finish"));
            }
        }
        setTitleText(this.rootView, SkinHelper.lookupString("adddevice_Connected").toUpperCase());
        this.waitingIcon = (ImageView) this.rootView.findViewById(R.id.iv_wating);
        // Starting the animation here keeps the spinner running through the first poll.
        AnimationDrawable waitingAnim = (AnimationDrawable) this.waitingIcon.getBackground();
        if (waitingAnim != null) {
            waitingAnim.start();
        }
        this.addAnotherButton = (Button) this.rootView.findViewById(R.id.btn_add_another);
        this.notNowButton = (Button) this.rootView.findViewById(R.id.btn_not_now);
        this.retryButton = (Button) this.rootView.findViewById(R.id.btn_retry);
        this.skipButton = (Button) this.rootView.findViewById(R.id.btn_skip);
        if (this.addAnotherButton != null) {
            this.addAnotherButton.setText(SkinHelper.lookupString("ADD ANOTHER SPEAKER"));
        }
        if (this.notNowButton != null) {
            this.notNowButton.setText(SkinHelper.lookupString("NOT NOW, IM READY TO PLAY MUSIC"));
        }
        if (this.skipButton != null) {
            this.skipButton.setText(SkinHelper.lookupString("adddevice_Cancel"));
        }
        if (this.retryButton != null) {
            this.retryButton.setText(SkinHelper.lookupString("adddevice_Retry"));
        }
        setPrevVisible(this.rootView, false);
        setTitleShown(this.rootView, false);
    }

    public void setListeners() {
        // Listeners are attached only when the add-another and not-now buttons were found.
        if (this.addAnotherButton != null && this.notNowButton != null) {
            this.addAnotherButton.setOnClickListener(this.clickListener);
            this.notNowButton.setOnClickListener(this.clickListener);
            this.retryButton.setOnClickListener(this.clickListener);
            this.skipButton.setOnClickListener(this.clickListener);
        }
    }

    public void afterViewsInit() {
    }

    @Override
    public void goBack() {
        super.goBack();
        // Back leaves the whole add flow instead of returning to an earlier step.
        getActivity().finish();
    }

    @Override
    public void goNext() {
        super.goNext();
        // A blank name, or one equal to ssidName, sends the device to AliasSettingActivity through
        // the static currentDevice, wrapped as a upnp DeviceWFUPItem, and finishes this activity.
        // A named device goes straight to the main screen, and with no selected device nothing
        // happens beyond super.goNext().
        DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (item != null) {
            if (item.Name.trim().length() == 0 || item.Name.equals(item.ssidName)) {
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", item);
                Intent it = new Intent(getActivity(), AliasSettingActivity.class);
                it.putExtra("fromWPS", "fromWPS");
                startActivity(it);
                getActivity().finish();
                return;
            }
            ActivityStack.getInstance().returnToMain(getActivity());
        }
    }
}
