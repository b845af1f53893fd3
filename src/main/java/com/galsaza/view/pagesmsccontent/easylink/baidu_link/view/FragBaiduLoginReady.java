/*
 * Shows the account login step of device setup; its texts and actions depend on whether DuerSDK
 * reports a login. When logged in, the left button switches account, the right button skips to the
 * next link step and a third button leaves the flow. When logged out, the left button starts login
 * and the right one closes the flow. Login results come back through loginCallback, which moves to
 * the login success step, and through loginAdaptor, which stores the account uid with
 * SessionHelper. onCreateView must bind views before listeners and styling, since both read the
 * view fields.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.ILoginCallback;
import com.baidu.duer.smartmate.out.oauth.LogoutAccountCallback;
import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.session.SessionHelper;

import config.AppConfig;
import config.ThemeColors;

public class FragBaiduLoginReady extends FragBaiduLinkBase {

    private View rootView;
    private TextView titleText;
    private TextView descriptionText;
    private Button prevButton;
    private Button nextButton;
    private Button easyLinkButton;
    private TextView headerText;
    private final String logTag = "FragBaiduLoginReady ";
    /**
     * One listener serves all three buttons, and onButtonClick tells them apart by identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Handles the outcome of DuerSDK.login. Cancel and error only log and show a toast, which
     * leaves the user on this screen to try again, while completion advances to the login success
     * step.
     */
    private ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onCancel() {
           AppLogger.info("XIAODUZHIJIA_LINK", logTag + "DuerSDK login to cancel");
           WAApplication.instance.showToast(getActivity(), true, "已取消登录");
        }

        @Override
        public void onError(int code, String message) {
            AppLogger.info("XIAODUZHIJIA_LINK", logTag + "DuerSDK login is failed, code:" + code + ", msg:" + message);
            WAApplication.instance.showToast(getActivity(), true, "登录失败, code:" + code + ", msg:" + message);
        }

        @Override
        public void onCompleted() {
            AppLogger.info("XIAODUZHIJIA_LINK", logTag + "DuerSDK login is completed");
            // The activity can be gone by the time this callback arrives, and the cast assumes it
            // is a LinkDeviceAddActivity.
            if (getActivity() != null) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_SUCCESS);
            }
        }
    };

    /**
     * Switching account is a logout followed by a login. When logout completes, the uid entry
     * under the Baidu_dumiUid_ key is cleared through SessionHelper before login starts.
     */
    private LogoutAccountCallback logoutCallback = new LogoutAccountCallback() {
        @Override
        public void onComplete() {
            AppLogger.info("XIAODUZHIJIA_LINK", logTag + "注销成功");
            // 清楚登录信息
            SessionHelper.clearUid("Baidu_dumiUid_");
            DuerSDK.login(getActivity(), loginCallback);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and reused when onCreateView runs again, but views,
        // listeners, styles and the adaptor are set up again each time, so the texts follow the
        // current login state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_login_ready, null);
        }
        bindViews();
        bindListeners();
        initLoginAdaptor();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void goBack() {
        super.goBack();
        // After the base class handles back, this screen leaves the flow the same way its exit
        // button does.
        exitToSearchOrFinish();
    }

    public void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        prevButton = (Button)rootView.findViewById(R.id.vbtn_prev);
        nextButton = (Button)rootView.findViewById(R.id.vbtn_next);
        easyLinkButton = (Button)rootView.findViewById(R.id.veasy_link_prev);
        headerText = (TextView) rootView.findViewById(R.id.device_name_header);

        // The header shows the looked-up DUEROS string in both login states.
        headerText.setText(SkinHelper.lookupString("DUEROS"));

        // Texts are chosen from the login state at bind time, and the exit button is shown only
        // when logged in.
        if(DuerSDK.isLogin()) {
            easyLinkButton.setVisibility(View.VISIBLE);
            FontManager.setTextWithStyle(titleText, SkinHelper.lookupString("您已登录DUEROS。如果您不需要切换账户，请跳过此步骤。"), 0);
            FontManager.setTextWithStyle(descriptionText, "", -1);
            FontManager.setButtonTextWithStyle(prevButton,SkinHelper.lookupString("切换账号"), 0);
            FontManager.setButtonTextWithStyle(nextButton,SkinHelper.lookupString("跳过"), 0);
        } else {
            // INVISIBLE hides the button but keeps its layout space, so the other buttons do not
            // shift between the two states.
            easyLinkButton.setVisibility(View.INVISIBLE);
            FontManager.setTextWithStyle(titleText, SkinHelper.lookupString("您的设备支持DuerOS服务，请登录您的百度账号以访问更多功能"), 0);
            String strTmp = SkinHelper.lookupString("您可以通过DuerOS播放音乐、订阅有声节目、询问各种问题、设置闹钟等\n小度还会支持更多功能");
            FontManager.setTextWithStyle(descriptionText, strTmp, -1);
            FontManager.setButtonTextWithStyle(prevButton,SkinHelper.lookupString("登录百度账户"), 0);
            FontManager.setButtonTextWithStyle(nextButton,SkinHelper.lookupString("关闭"), 0);
        }

    }

    public void bindListeners(){
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        easyLinkButton.setOnClickListener(clickListener);
    }

    private void onButtonClick(View view) {
        // Clicks are ignored when the fragment has no activity, since every action needs one.
        if (getActivity() != null) {
            if (view == prevButton) {
                //click Switch Accounts button
                switchAccount();
            } else if (view == nextButton) {
                // click skip button
                onNextClicked();
            } else if (view == easyLinkButton) {
                exitToSearchOrFinish();
            }
        }
    }

    private void switchAccount() {
        // The left button's action follows the current login state, matching the label that
        // bindViews gave it.
        if (DuerSDK.isLogin()) {
            DuerSDK.logout(getActivity(), logoutCallback);
        } else {
            DuerSDK.login(getActivity(), loginCallback);
        }
    }

    /**
     * When logged in, the next step depends on AppConfig.useBaiduDeviceList: true opens the device
     * list and false opens the direct ready step. When logged out, the button leaves the flow.
     */
    public void onNextClicked() {
        if (DuerSDK.isLogin()) {  // 登录状态
            if (getActivity() != null) {
                if (AppConfig.useBaiduDeviceList) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_DEVICE_LIST);
                } else {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY);
                }
            }
        } else {   // 未登录状态
            exitToSearchOrFinish();

        }
    }

    
    /**
     * 初始化百度sdk登陆Adaptor
     */
    public void initLoginAdaptor() {
        // Styles are applied before the adaptor is set, and both run on every onCreateView.
        applyThemeStyles();
        DuerSDK.setLoginAdaptor(loginAdaptor);
    }

    /**
     * Receives SDK login events: the oauth code and errors are only logged, and the uid from a
     * successful login is saved via SessionHelper.
     */
    private ILoginAdaptor loginAdaptor = new ILoginAdaptor() {
        @Override
        public void onOauthCodeRecieved(String oauthCode) {
            AppLogger.debug("XIAODUZHIJIA_LINK", "oauthCode received");
        }

        @Override
        public void onLoginError(long errorCode, String errorMsg) {
            AppLogger.info("XIAODUZHIJIA_LINK", "登录失败 errorCode:" + errorCode + " msg: " + errorMsg);
        }

        @Override
        public void onLoginSuccess(String uid) {
            AppLogger.info("XIAODUZHIJIA_LINK", "登录成功 dumiUid:" + uid);
            SessionHelper.saveUid(uid);
        }
    };

    /**
     * The left button always gets the first button drawable tinted with the normal and pressed
     * button colors. The right button gets the same look when logged in; when logged out, it gets
     * the second button drawable with its text in the button color instead of the button text
     * color.
     */
    private void updateButtonStyles(){
        titleText.setTextColor(ThemeColors.contentTextColor);
        Drawable buttonLeft = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        int stateUnpresssColor = ThemeColors.buttonColor;
        int statePressedColor = ThemeColors.buttonPressedColor;
        ColorStateList colorLeft = SkinHelper.createPressedColorList(stateUnpresssColor, statePressedColor);
        buttonLeft = SkinHelper.tintDrawableWithList(buttonLeft, colorLeft);
        prevButton.setBackground(buttonLeft);
        prevButton.setTextColor(ThemeColors.buttonTextColor);

        if(DuerSDK.isLogin()) {
            Drawable buttonRight = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
            ColorStateList colorRight = SkinHelper.createPressedColorList(stateUnpresssColor, statePressedColor);
            buttonRight = SkinHelper.tintDrawableWithList(buttonRight, colorRight);
            nextButton.setBackground(buttonRight);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        } else {
            Drawable buttonRight = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2));
            ColorStateList colorRight = SkinHelper.createPressedColorList(stateUnpresssColor, statePressedColor);
            buttonRight = SkinHelper.tintDrawableWithList(buttonRight, colorRight);
            if (null != nextButton && null != buttonRight) {
                nextButton.setBackground(buttonRight);
                nextButton.setTextColor(ThemeColors.buttonColor);
            }
        }
    }

    /**
     * Single entry point for theming, called from initLoginAdaptor.
     */
    private void applyThemeStyles(){
        updateButtonStyles();
    }

}
