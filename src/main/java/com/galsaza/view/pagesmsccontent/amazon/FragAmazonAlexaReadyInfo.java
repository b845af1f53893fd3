/*
 * Shows an Alexa onboarding screen whose title, description and two button labels depend on
 * whether the user is already logged in, and routes each button to the next setup step. The
 * primary button reads the device's reported Alexa version, fetches an Alexa profile through one
 * of two AlexaActions calls, and opens FragAmazonAlexaLogin only when the profile carries a name,
 * client id, secret and URL. The secondary button, only inside LinkDeviceAddActivity, moves on to
 * FragSpotifyReadyInfo when the app is online or to FragDirectSwitchNetwork_Android_O when it is
 * not. The setters must be called before the view is created, because initView and applyTheme read
 * dataInfo, loggedIn and nextHidden only at that point.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpotifyReadyInfo;
import config.AppConfig;
import config.ThemeColors;

public class FragAmazonAlexaReadyInfo extends FragAmazonBase {
    /**
     * Kept across view recreation: onCreateView inflates the layout only once and afterwards
     * reuses this same tree.
     */
    private View rootView = null;
    private Resources resources = null;
    private ImageView logoImage, settingImage;
    private Button primaryButton, secondaryButton;
    private TextView titleText, descriptionText,deviceNameText;
    /**
     * Chooses between the switch-account/skip texts and the sign-in/cancel texts; it is read only
     * in initView, so later changes do not show until the view is rebuilt.
     */
    private boolean loggedIn = false;
    /**
     * Supplies deviceItem for the profile request and frameId for non-flow navigation, and is
     * handed on unchanged to whichever fragment comes next.
     */
    DataInfo dataInfo;
    /**
     * When true, a loaded profile replaces this page inside LinkDeviceAddActivity, and the flag is
     * passed on as easy-link mode or as the Spotify page's fromEzlink value.
     */
    private boolean continueFlow = false;
    /**
     * Read by applyTheme on every theme pass to decide whether the secondary button is shown.
     */
    private boolean nextHidden = false;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }


    public void setContinueFlow(boolean continueFlow) {
        this.continueFlow = continueFlow;
    }

    public boolean isContinueFlow() {
        return continueFlow;
    }

    public void setNextHidden(boolean nextHidden) {
        this.nextHidden = nextHidden;
    }

    public boolean isNextHidden() {
        return nextHidden;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Even when rootView is reused, the three setup steps below still run each time, so texts,
        // listeners and colours are reapplied to the existing views.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_readyinfo, null);

        // Order matters: initView assigns the view fields and resources that bindSlots and
        // applyTheme dereference, so running either of them first would hit null fields.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        logoImage = (ImageView) rootView.findViewById(R.id.vimg1);
        primaryButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        secondaryButton = (Button) rootView.findViewById(R.id.vbtn_next);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        settingImage = (ImageView) rootView.findViewById(R.id.alexa_setting);

        // The bold device name falls back to the SSID when Name is blank; for example Name "" with
        // ssidName "Speaker-1" shows "Speaker-1". Without dataInfo the name view is left
        // untouched.
        if(dataInfo!=null&&dataInfo.deviceItem!=null) {
            String deviceName = dataInfo.deviceItem.Name;
            if(StringUtils.isBlank(deviceName)){
                deviceName= dataInfo.deviceItem.ssidName;
            }
            if(deviceNameText!=null)
                FontManager.setTextWithStyle(deviceNameText,deviceName,Typeface.BOLD);
        }

        // The settings icon is hidden on this page regardless of state.
        if(settingImage!=null)
            settingImage.setVisibility(View.GONE);

        LinearLayout devNameLayout = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if(devNameLayout!=null){
            // Assumes the name row sits in a RelativeLayout; adding CENTER_IN_PARENT centres it in
            // that parent.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)devNameLayout.getLayoutParams();
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            devNameLayout.setLayoutParams(param);
        }


        // When logged in, the description is cleared and the buttons become switch account and
        // skip; otherwise the Alexa description is built from two looked-up strings joined by a
        // newline.
        if (loggedIn) {
            FontManager.setTextWithStyle(titleText, SkinHelper.lookupString("alexa_You_are_logged_into_Amazon_Alexa__If_you_don_t_need_to_switch_accounts__please_skip_this_step_"), Typeface.NORMAL);
            FontManager.setTextWithStyle(descriptionText, "", -1);
            FontManager.setTextWithStyle(primaryButton, SkinHelper.lookupString("alexa_Switch_account"), Typeface.NORMAL);
            FontManager.setTextWithStyle(secondaryButton, SkinHelper.lookupString("alexa_Skip"), Typeface.NORMAL);
        } else {
            FontManager.setTextWithStyle(titleText, SkinHelper.lookupString("alexa_Your_device_includes_access_to_Alexa__Connect_your_Amazon_account_to_access_personalized_featu"), Typeface.NORMAL);
            String descriptionString = SkinHelper.lookupString("alexa_Alexa_allows_you_to_use_your_voice_to_play_music_and_get_news__sports_scores__weather_and_more") + "\n" + SkinHelper.lookupString("alexa__All_you_have_to_do_is_ask_Alexa_");
            FontManager.setTextWithStyle(descriptionText, descriptionString, -1);
            FontManager.setTextWithStyle(primaryButton, SkinHelper.lookupString("alexa_Sign_in_with_Amazon"), Typeface.NORMAL);
            FontManager.setTextWithStyle(secondaryButton, SkinHelper.lookupString("alexa_Cancel"), Typeface.NORMAL);
        }

        // Runs after the texts are set; the base class applies the page background and tints the
        // back and settings icons.
        initPageView(rootView);
    }

    @Override
    public void bindSlots() {
        primaryButton.setOnClickListener(clickListener);
        secondaryButton.setOnClickListener(clickListener);
    }

    /**
     * Every branch needs the hosting activity, so clicks arriving after the fragment is detached
     * are dropped.
     */
    private void onButtonClick(View v) {
        if (this.getActivity() == null) {
            return;
        }

        if (v == primaryButton) {
            startProfileLoad();
        } else if (v == secondaryButton) {
            // Outside LinkDeviceAddActivity the secondary button has no effect.
            if (getActivity() instanceof LinkDeviceAddActivity) {
                // Online: the next page receives dataInfo and the continue-flow flag. Offline: the
                // network-switch page is opened without any data.
                if (WAApplication.instance.isOnline){
                    FragSpotifyReadyInfo f = new FragSpotifyReadyInfo();
                    f.setDataInfo(dataInfo);
                    f.setFromEzlink(isContinueFlow());
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(f,true);
                }else {
                    FragDirectSwitchNetwork_Android_O f = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(f,true);
                }
            }
        }
    }

    /**
     * Decides which profile fetcher to call; the log line only records the device's internet
     * access flag and netstat when that status exists.
     */
    private void startProfileLoad() {
        // load profile from device
        if (dataInfo != null && dataInfo.deviceItem != null && dataInfo.deviceItem.devStatus != null)
            AppLog.AppLogger.log("AMAZON-ALEXA","设备联网状态:"+dataInfo.deviceItem.devStatus.isInternetAccessed()+" netstat: "+dataInfo.deviceItem.devStatus.netstat);
        boolean versionMatch = false;
        // versionMatch stays false when there is no status or alexa_ver is blank, which forces the
        // older loadProfile path.
        if (dataInfo.deviceItem != null
                && dataInfo.deviceItem.devStatus != null
                && !StringUtils.isBlank(dataInfo.deviceItem.devStatus.alexa_ver)) {
            // Example: alexa_ver "20180701" parses to 20180701, which is at least 20180604, so
            // versionMatch becomes true; "20170101" leaves it false.
            int version = Integer.parseInt(dataInfo.deviceItem.devStatus.alexa_ver);
            versionMatch = version >= 20180604;

        }

        // The newer request is used only when AppConfig.alexaSupported is set and the version
        // check passed; any other combination falls back to loadProfile.
        if (AppConfig.alexaSupported && versionMatch) {
            loadProfileNew();
        } else {
            loadProfile();
        }
    }

    private void loadProfileNew()  {
        // Uses getAlexaProfileSafe; the success and failure handling here is identical to
        // loadProfile's.
        AlexaActions.getAlexaProfileSafe(dataInfo.deviceItem, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Results arriving after detach, or results that are not an AlexaProfileInfo, are
                // ignored without any message.
                if (getActivity() == null || data == null || !(data instanceof AlexaProfileInfo)) {
                    return;
                }

                AlexaProfileInfo info = (AlexaProfileInfo) data;

                if (info != null) {
                    // All four profile fields must be non-empty; an incomplete profile shows the
                    // same timeout toast that a failed request shows.
                    if (TextUtils.isEmpty(info.name) || TextUtils.isEmpty(info.client_id) ||
                            TextUtils.isEmpty(info.client_secert) || TextUtils.isEmpty(info.url)) {
                        Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // In the continue flow the activity is cast to LinkDeviceAddActivity and the
                    // login page replaces this one; otherwise FragmentNavigator shows it in
                    // dataInfo.frameId without the easy-link flag.
                    if (isContinueFlow()) {
                        FragAmazonAlexaLogin f = new FragAmazonAlexaLogin();
                        f.setProfileInfo(info);
                        f.setDeviceData(dataInfo);
                        f.setEasyLinkMode(isContinueFlow());
                        ((LinkDeviceAddActivity)getActivity()).replaceFragment(f, true);
                    } else {
                        FragAmazonAlexaLogin f = new FragAmazonAlexaLogin();
                        f.setProfileInfo(info);
                        f.setDeviceData(dataInfo);
                        FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, f, false);
                    }
                }

            }

            @Override
            public void onFailure(Exception error) {
                // resources is assigned in initView, so a failure before the view was built, or
                // after detach, produces no toast.
                if (getActivity() == null || resources == null) {
                    return;
                }
                Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void loadProfile() {
        // Same callback logic as loadProfileNew but goes through getAlexaProfile; it is used for
        // old or unknown firmware versions and whenever alexaSupported is off.
        AlexaActions.getAlexaProfile(dataInfo.deviceItem, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (getActivity() == null || data == null || !(data instanceof AlexaProfileInfo)) {
                    return;
                }

                AlexaProfileInfo info = (AlexaProfileInfo) data;

                if (info != null) {
                    if (TextUtils.isEmpty(info.name) || TextUtils.isEmpty(info.client_id) ||
                            TextUtils.isEmpty(info.client_secert) || TextUtils.isEmpty(info.url)) {
                        Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isContinueFlow()) {
                        FragAmazonAlexaLogin f = new FragAmazonAlexaLogin();
                        f.setProfileInfo(info);
                        f.setDeviceData(dataInfo);
                        f.setEasyLinkMode(isContinueFlow());
                        ((LinkDeviceAddActivity)getActivity()).replaceFragment(f, true);
                    } else {
                        FragAmazonAlexaLogin f = new FragAmazonAlexaLogin();
                        f.setProfileInfo(info);
                        f.setDeviceData(dataInfo);
                        FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, f, false);
                    }
                }

            }

            @Override
            public void onFailure(Exception error) {
                if (getActivity() == null || resources == null) {
                    return;
                }
                Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * One shared listener serves both buttons; onButtonClick tells them apart by comparing the
     * view's identity with the stored button fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    @Override
    public void initUtils() {
        // Theming runs last in onCreateView because it needs the buttons and text views that
        // initView found.
        refreshTheme();
    }


    private void applyTheme() {
        // Both button backgrounds are tinted with a pressed-state list built from the primary and
        // secondary theme colours; the secondary button's text takes the primary colour so it
        // reads as an outlined button.
        titleText.setTextColor(ThemeColors.textColor);

        Drawable primaryBkg = SkinHelper.tintDrawableWithList(
                SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1)),
                SkinHelper.createPressedColorList(ThemeColors.primaryColor,ThemeColors.secondaryColor));
        primaryButton.setBackground(primaryBkg);
        primaryButton.setTextColor(ThemeColors.buttonTextColor);

        Drawable secondBkg = SkinHelper.tintDrawableWithList(SkinHelper.mutateDrawable(
                WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2)),
                SkinHelper.createPressedColorList(ThemeColors.primaryColor,ThemeColors.secondaryColor));
        // The secondary background and text colour are applied only when both the button and its
        // tinted drawable exist.
        if (secondaryButton != null && secondBkg != null) {
            secondaryButton.setBackground(secondBkg);
            secondaryButton.setTextColor(ThemeColors.primaryColor);
        }
        // Visibility is set on every pass, so calling applyTheme again also restores the button
        // once nextHidden is cleared.
        if (isNextHidden()) {
            secondaryButton.setVisibility(View.GONE);
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Single entry point for theming; it currently just applies the theme.
     */
    private void refreshTheme() {
        applyTheme();
    }
}
