/*
 * Runs the device-configuration step of a direct link. When the view is created, it shows a
 * connecting page, starts a spinning loading icon and passes the access-point device, device name
 * and PIN code to DuerlinkConfigManager. If configuration succeeds, the returned DuerDevice is
 * kept and DevicePairWrapper pairs it with the account. A successful pairing registers the device
 * in SessionState and on the application's selected device, then opens FragBaiduDirectSuccess with
 * the DeviceItem whose IP matches. Each failure callback asks LinkDeviceAddActivity for the
 * LINK_BAIDU_DIRECT_FAILED step, and onStop stops both configuration and any pairing still
 * running.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.config.DuerlinkConfigManager;
import com.baidu.duer.smartmate.duerlink.config.DuerlinkConfigState;
import com.baidu.duer.smartmate.duerlink.config.IDuerlinkConfigListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.BaiduFinalListManager;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.auth.DevicePairWrapper;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.session.SessionState;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import config.ThemeColors;

import java.util.Iterator;

/**
 * 百度直连-配网中
 */
public class FragBaiduDirectConfiguration extends FragBaiduLinkBase {

    private Activity activity;

    /**
     * Inflated once and reused by later onCreateView calls, so the fragment keeps the same view
     * tree while it lives.
     */
    private View rootView = null;

    private TextView connectingText;
    private TextView label1Text;
    private TextView label0Text;
    private ImageView loadingIcon;

    private PasswordStore activityHelper;

    /**
     * Null until configuration has succeeded and bindAccount has run; onStop uses that null check
     * to stop only a pairing that was actually started.
     */
    private DevicePairWrapper baiduBinder;

    private BaiduFinalListManager.AuthenticationType authenticationType = BaiduFinalListManager.AuthenticationType.PASSPORT_PAIR;

    /**
     * Created in initViews, so it stays null if the view was never built, which is why onStop
     * checks it.
     */
    private DuerlinkConfigManager duerlinkManager = null;

    /**
     * Set by the configuration success callback and then read by bindAccount, the pairing success
     * callback and openSuccessPage.
     */
    private DuerDevice duerDevice = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the inflation is cached: initViews still runs on every onCreateView, so each call
        // looks up the views again and starts a fresh configuration attempt.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.frag_baidu_direct_configuration, null);
        }

        activity = getActivity();

        // initViews must come before applyTheme, because the theme colors the views that initViews
        // looks up.
        initViews();

        initData();

        applyTheme();

        initPageView(rootView);

        return rootView;
    }

    public void initViews(){
        // 工具类初始化
        activityHelper = new PasswordStore(getActivity());
        // Uses the application context rather than the activity for the configuration manager.
        duerlinkManager = new DuerlinkConfigManager(getActivity().getApplicationContext());

        connectingText = (TextView)rootView.findViewById(R.id.txt_connecting);
        label1Text = (TextView)rootView.findViewById(R.id.txt_label1);
        loadingIcon = (ImageView)rootView.findViewById(R.id.anim_load);
        label0Text = (TextView)rootView.findViewById(R.id.tv_label0);

        showLeftButton(rootView,false);
        showRightButton(rootView,true);
        setTitleText(rootView,SkinHelper.lookupString("adddevice_CONNECTING"));

        if(label0Text != null){
            label0Text.setText(SkinHelper.lookupString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }
        FontManager.setTextWithStyle(connectingText, SkinHelper.lookupString("adddevice_Connecting___"), Typeface.NORMAL);

        // "YYYY" is the placeholder for the selected network's name; with no selected network it
        // becomes an empty string, leaving the sentence without a name.
        String connectingLabel = "智能音箱连接到网络YYYY。";
        // The ssid is stored as hex text and hexToText turns it back into a readable name before
        // it is put into the sentence.
        connectingLabel = connectingLabel.replace("YYYY",LinkDeviceAddActivity.selectedModel != null ? ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid) : "");

        FontManager.setTextWithStyle(label1Text, connectingLabel, Typeface.NORMAL);

        // Configuration starts as part of building the view, with no user action needed.
        startConnection();
    }

    public void initData(){

    }

    public void applyTheme(){
        applyThemeColors();
    }

    private void applyThemeColors(){
        if(connectingText != null){
            connectingText.setTextColor(ThemeColors.primaryTextColor);
        }

        if(label1Text != null){
            label1Text.setTextColor(ThemeColors.secondaryTextColor);
        }

        setPageBackground(rootView,new ColorDrawable(ThemeColors.pageBackgroundColor));
        setTitleTextColor(rootView,ThemeColors.titleTextColor);
    }

    @Override
    public void goBack() {
        super.goBack();
        exitLink();
    }

    @Override
    public void goNext() {
        super.goNext();
    }

    private void startConnection(){

        // ローディング開始
        startLoadingAnimation();

        // AP配網開始
        connectAp();
    }

    /**
     * ロードアニメーションを開始する
     */
    private void startLoadingAnimation(){
        // The pivot at 0.5 of the view's own width and height makes the icon spin about its
        // center.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatMode(Animation.INFINITE);
        anim.setRepeatCount(Integer.MAX_VALUE);
        // With the linear interpolator below, the icon makes one full turn every 3000 ms at
        // constant speed.
        anim.setDuration(3000);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        loadingIcon.startAnimation(anim);
    }

    /**
     * AP配網開始（直連成功/失敗に対応）
     */
    private void connectAp() {
        // The access-point device, device name and PIN come from helpers inherited from
        // FragBaiduLinkBase and are passed unchanged to startConfig.
        DuerApDevice duerApDevice = loadEntries();
        String clientId = getDeviceName();
        String pinCode = getPinCode();
        AppLogger.info("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp 开始配网");

        // Only onSuccess with a non-null device moves the flow on to account pairing; a null
        // device and onFail both lead to the failed step, and onStateChanged only logs.
        duerlinkManager.startConfig(duerApDevice, clientId, pinCode, new IDuerlinkConfigListener() {
            @Override
            public void onSuccess(DuerDevice device) {
                AppLogger.info("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp onSuccess, ClientId: " + (SessionState.getInstance().isEnabled() ? "YOUR_CLIENT_ID" : (device != null ? device.getClientId() : null)));

                if(device != null){
                    FragBaiduDirectConfiguration.this.duerDevice = device;

                    bindAccount();
                }else{
                    AppLogger.error("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp onSuccess, but device is null");

                    // The callback can arrive after the fragment has left its activity, and this
                    // check keeps the cast and step change from running without one.
                    if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_FAILED);
                    }
                }
            }
            @Override
            public void onFail(DuerlinkError error) {
                AppLogger.error("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp onFail:" + error.toString());

                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_FAILED);
                }
            }

            @Override
            public void onStateChanged(DuerlinkConfigState state) {
                AppLogger.info("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration connectAp onStateChanged:" + state.toString());

            }
        });
    }

    /**
     * Stopping configuration and pairing here means leaving the page cancels the link, and a later
     * onCreateView starts it again from the beginning.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(duerlinkManager != null){
            duerlinkManager.stopConfig();
        }

        // 处理绑定的情况下退出时
        if(baiduBinder != null){
            baiduBinder.stop();
        }
    }

    private void bindAccount(){
        // The callback is given duerDevice, which the configuration success callback has already
        // set, so pairing always works on the device that was just configured.
        baiduBinder = new DevicePairWrapper(getActivity(), duerDevice, new IResponseCallback() {
            @Override
            public void onSuccess() {
                // The device is recorded in the session and on the selected device before the
                // success page opens.
                SessionState.getInstance().addDevice(duerDevice);
                WAApplication.instance.selectedDevice.setDuerDevice(duerDevice);

                AppLogger.info("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration 帐号绑定成功");
                openSuccessPage();
            }

            @Override
            public void onError(long errCode, String msg) {
                AppLogger.info("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration 帐号绑定失败, code:" + errCode+", msg:" + msg);

                if (getActivity() != null) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_FAILED);
                }

            }
        });

        // The OAuth type is chosen by SessionState from its own enabled flag.
        baiduBinder.startPairing(SessionState.getInstance().getOauthType(SessionState.getInstance().isEnabled()));
    }

    private void openSuccessPage(){
        if(getActivity()!=null){
            // The registry lookup uses the IP that the configured device reports and may return
            // null, in which case the success page receives a null DeviceItem.
            DeviceItem deviceItem = findDeviceByIp(duerDevice.getIp());

            FragBaiduDirectSuccess f2 = new FragBaiduDirectSuccess();
            f2.setDeviceItem(deviceItem);

            ((LinkDeviceAddActivity)getActivity()).replaceFragment(f2,true);
        }
    }

    private DeviceItem findDeviceByIp(String ip){
        Iterator<DeviceItem> iterator = DeviceRegistry.getInstance().getAllDevices().iterator();
        DeviceItem deviceItem;
        while (iterator.hasNext()){
            deviceItem  = iterator.next();
            if( !StringUtils.isBlank(deviceItem.IP)) {
                if( deviceItem.IP.equals(ip)) {
                    AppLogger.info("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration getWiimuDeviceItemByIP:" + deviceItem);
                    return deviceItem;
                }
            }
        }

        AppLogger.info("XIAODUZHIJIA_LINK", "FragBaiduDirectConfiguration getWiimuDeviceItemByIP: NONE!!!");
        return null;
    }

}
