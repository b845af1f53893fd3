/*
 * Shows a "connected" screen after a device joins directly, then, one second later, picks the next
 * step from the device held in WAApplication.instance.tempDevice. Devices with an enabled voice
 * assistant (Alexa, then TVS, then DuerOS) get a login check that leads to that assistant's ready
 * page. Other devices either finish the activity or open alias setting first. One main-looper
 * handler carries the delayed step and the callback results onto the UI thread. onActivityResult
 * continues the flow after the alias screen returns, and onResume finishes the activity once the
 * TVS helper reports a login request.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosAccountApi;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.tencent_tvs.action.TencentTVSAction;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSLoginInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.view.TencentTVSReadyInfoHelper;

import config.AppConfig;
import config.ThemeColors;

public class FragEasyLinkNewDirectSuccess extends FragEasyLinkBackBase {
    private Resources resources = null;
    private View rootView = null;
    private ImageView successImage = null;
    private TextView successText = null;
    private RelativeLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated only once and reused if the view is created again, so
        // initViews rebinds its fields to the same views; it is inflated with no parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_direct_success, null);
        }
        AppLog.logger.log("MUZO-UI", "FragEasyLinkNewDirectSuccess 直连成功");
        initViews();
        setupListeners();
        // Each call to onCreateView schedules another delayed step, so a recreated view posts a
        // second one.
        scheduleNextStep();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        // Both navigation buttons are hidden because this page moves on by itself after the delay.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        successImage = (ImageView) rootView.findViewById(R.id.img_success);
        successText = (TextView) rootView.findViewById(R.id.tv_Success);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
        updateTexts();
    }

    private void updateTexts() {
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Connected").toUpperCase());
        successText.setText(SkinHelper.lookupString("adddevice_The_speaker_has_connected_successfully_"));
    }

    public void setupListeners() {
    }

    /**
     * Posts the decision step 1000 ms later on the main-looper handler; applySkin at the end runs
     * at once, not after the delay.
     */
    public void scheduleNextStep() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay may outlast the fragment; with no activity the intents and finish
                // calls below would fail, so the step is dropped.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // tempDevice and its devStatus are used without null checks, so they must be set
                // before this page is shown.
                final DeviceItem deviceItem = WAApplication.instance.tempDevice;
                // NOTE: Alexa
                boolean isAlexaDevice = AppConfig.alexaEnabled && !TextUtils.isEmpty(deviceItem.devStatus.alexa_ver);
                if (isAlexaDevice) {
                    // A Name that is non-blank and differs from ssidName counts as already named;
                    // e.g. ssidName "Speaker" with Name "Speaker" fails the test and goes to alias
                    // setting first.
                    if (!deviceItem.ssidName.equals(deviceItem.Name) && deviceItem.Name.trim().length() != 0) {
                        checkAlexaLogin(deviceItem);
                    } else {
                        // The content is hidden while alias setting runs; request code 1 is the
                        // one onActivityResult waits for before continuing to the assistant page.
                        contentLayout.setVisibility(View.INVISIBLE);
                        Intent aliasBackIntent = new Intent(getActivity(), AliasSettingActivity.class);
                        aliasBackIntent.putExtra("fromWPS", "fromWPS");
                        startActivityForResult(aliasBackIntent, 1);
                    }
                    // NOTE: TVS (Tencent)
                } else if (AppConfig.tvsEnabled && !StringUtils.isBlank(deviceItem.devStatus.tvs_ver)) {
                    checkTvsLogin(deviceItem);
                    // NOTE: DUEROS
                } else if (AppConfig.duerosEnabled && !TextUtils.isEmpty(deviceItem.devStatus.dueros_ver)) {
                    checkDuerosLogin(deviceItem);
                } else {
                    // Without an assistant, a named device notifies RightFragObservable and ends
                    // the flow, while an unnamed one opens alias setting (no result expected) and
                    // ends this activity.
                    if (!deviceItem.ssidName.equals(deviceItem.Name) && deviceItem.Name.trim().length() != 0) {
                        RightFragObservable.getInstance().notifyDataChanged();
                        getActivity().finish();
                    } else {
                        Intent aliasIntent = new Intent(getActivity(), AliasSettingActivity.class);
                        startActivity(aliasIntent);
                        getActivity().finish();
                    }
                    handler.removeCallbacks(this);
                }
            }
        }, 1000);
        applySkin();
    }

    private void applySkin() {
        setStepBackgroundView(rootView);
        if (successText != null) successText.setTextColor(ThemeColors.textColor);

        // If the skin has no such drawable or tinting returns null, the image keeps its layout
        // default.
        Drawable origSuccess = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_alternateaddsucess_001_2");
        Drawable tintedSuccess = SkinHelper.tintDrawable(WAApplication.instance, origSuccess, ThemeColors.highlightColor);
        if (tintedSuccess != null && successImage != null) successImage.setImageDrawable(tintedSuccess);
    }

    /**
     * Shows a wait dialog and queries DuerOS account state; the result is moved to the main thread
     * before the ready page opens. Nothing is queried when handler is null.
     */
    private void checkDuerosLogin(final DeviceItem deviceItem) {
        final String waitText = SkinHelper.lookupString("adddevice_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, waitText);
        if (handler != null) {
            // Hides the dialog after 20000 ms in case no callback ever arrives.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000L);
            DuerosAccountApi.getUserInfo(deviceItem, "ALEXA", new DuerosAccountApi.DuerosLoginCallback() {
                @Override
                public void onLoginInfo(final DuerosLoginInfo info) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only "login" means signed in; "not login" and any other message
                                // both open the page as signed out.
                                boolean isSignIn = false;
                                if (info.msg.equals("login")) {
                                    isSignIn = true;
                                } else if (info.msg.equals("not login")) {
                                    isSignIn = false;
                                }
                                openDuerosReadyPage(deviceItem, isSignIn);
                            }
                        });
                    }
                }

                @Override
                public void onError(int status, Exception e) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Fail"));
                }
            });
        }
    }

    /**
     * Set in the TVS success callback and read in onResume to see whether its login flow was
     * started.
     */
    TencentTVSReadyInfoHelper tvsReadyInfoHelper;

    @Override
    public void onResume() {
        super.onResume();
        // On return from the TVS login started by clickLogin, a pending login request ends the
        // whole add-device activity.
        if (tvsReadyInfoHelper != null && tvsReadyInfoHelper.getLoginRequest()) {
            getActivity().finish();
        }
    }

    /**
     * Holds the login flag taken from the alias result, read later by the posted Alexa runnable.
     */
    boolean loggedIn;

    /**
     * deviceItem is the one queried here, and the same deviceItem is handed to the ready page.
     */
    private void checkTvsLogin(final DeviceItem deviceItem) {
        // A result that is not a TVSLoginInfo is dropped after hiding the loading dialog.
        // Otherwise a ready helper is built with fromAddr 1, this device and the add frame, and
        // clickLogin is called at once.
        TencentTVSAction.getUserInfo(deviceItem, "ALEXA", new TVSCallbackImp() {
            @Override
            public void onSuccess(final Object o) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (!(o instanceof TVSLoginInfo) || handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSignin = false;
                        TVSLoginInfo info = (TVSLoginInfo) o;
                        if (info.msg.equals("login")) {
                            isSignin = true;
                        } else if (info.msg.equals("not login")) {
                            isSignin = false;
                        }
                        TencentTVSDataInfo tvsDataInfo = new TencentTVSDataInfo();
                        tvsDataInfo.setFromAddr(1);
                        tvsDataInfo.setDeviceItem(deviceItem);
                        tvsDataInfo.setFrameId(R.id.vlink_add_frame);
                        tvsReadyInfoHelper = new TencentTVSReadyInfoHelper(getActivity(), tvsDataInfo, isSignin);
                        tvsReadyInfoHelper.clickLogin();
                    }
                });
            }

            @Override
            public void onFailure(int status, Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
            }
        });
    }

    /**
     * Bound to the main looper so work posted from network callbacks runs on the UI thread;
     * handleMessage adds nothing to the default.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * A "login" or "not login" message opens the Alexa ready page as signed in or out; any other
     * message opens nothing. An error opens it as signed out and shows a failure toast.
     */
    private void checkAlexaLogin(final DeviceItem deviceItem) {
        AlexaActions.getUserInfo(deviceItem, "ALEXA", new AlexaActions.AlexaCallback() {
            @Override
            public void onSuccess2(final AlexaLoginResult result) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.msg.equals("login")) {
                                openAlexaReadyPage(deviceItem, true);
                            } else if (result.msg.equals("not login")) {
                                openAlexaReadyPage(deviceItem, false);
                            }
                            handler.removeCallbacks(this);
                        }
                    });
                }
            }

            @Override
            public void onError(int status, Exception error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openAlexaReadyPage(deviceItem, false);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Fail"));

                    }
                });
            }
        });
    }

    private void openAlexaReadyPage(DeviceItem deviceItem, boolean isSignin) {
        // Only opens the page while attached, because the cast activity's replaceFragment needs a
        // live activity.
        if (getActivity() != null && isAdded()) {
            FragAmazonAlexaReadyInfo fragAmazonAlexaReadyInfo = new FragAmazonAlexaReadyInfo();
            DataInfo dataInfo = new DataInfo();
            dataInfo.deviceItem = deviceItem;
            dataInfo.frameId = R.id.vlink_add_frame;
            fragAmazonAlexaReadyInfo.setDataInfo(dataInfo);
            fragAmazonAlexaReadyInfo.setLoggedIn(isSignin);
            // The ready page is told to continue the add-device flow and replaces this fragment in
            // the add frame; the false argument is passed as is to replaceFragment.
            fragAmazonAlexaReadyInfo.setContinueFlow(true);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragAmazonAlexaReadyInfo, false);
        }
    }

    private void openDuerosReadyPage(DeviceItem deviceItem, boolean isSignin) {
        // Unlike the Alexa page, this checks only that the activity is present, not isAdded.
        if (getActivity() != null) {
            FragDuerosReadyInfo fragDuerosReadyInfo = new FragDuerosReadyInfo();
            DuerosDataInfo dataInfo = new DuerosDataInfo(1);
            dataInfo.deviceItem = deviceItem;
            dataInfo.frameId = R.id.vlink_add_frame;
            fragDuerosReadyInfo.setDataInfo(dataInfo);
            fragDuerosReadyInfo.setLoggedIn(isSignin);
            if (fragDuerosReadyInfo != null) {
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDuerosReadyInfo, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 2 continues; any other pair, such as leaving alias
        // setting without that result, finishes the activity.
        if (requestCode == 1 && resultCode == 2) {
            final DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
            if (item != null) {
                // The extras are tried in the order Alexa, tvs, DUEROS; with none of them the
                // activity finishes. data is read without a null check, so result 2 must come with
                // an intent.
                if (data.hasExtra("Alexa")) {
                    loggedIn = data.getBooleanExtra("Alexa", false);
                    // The Alexa page is opened through the handler, the DuerOS page directly, and
                    // TVS reruns the login query.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            openAlexaReadyPage(item, loggedIn);
                        }
                    });
                } else if (data.hasExtra("tvs")) {
                    AppLog.logger.log("TVS_LOG", "FragEasyLinkNewDirectSuccess has tvs");
                    checkTvsLogin(item);
                } else if (data.hasExtra("DUEROS")) {
                    loggedIn = data.getBooleanExtra("DUEROS", false);
                    openDuerosReadyPage(item, loggedIn);
                } else {
                    getActivity().finish();
                }
            }
        } else {
            getActivity().finish();
        }
    }
}
