/*
 * Retries the Amazon Alexa sign-in for a device after a failed attempt, showing a spinner while it
 * works and a failure image with Back and Retry buttons when it gives up. startLogin runs when the
 * activity is created and on each Retry. It either sends the auth code straight to the device
 * through setAccessToken, or trades it for tokens through TokenCodeCallback, which stores them in
 * tokenInfo and hands them to the device through requestAccessToken and TokenCallback. Each
 * callback retries up to three times before showLoginError. Both success paths end in
 * navigateNext. dataInfo, tokenInfo and profileInfo must be set before the fragment is attached,
 * or the error view is shown at once.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;

public class FragAmazonAlexaLoginFailed extends FragAmazonBase {

    private View rootView = null;
    private Resources resources = null;

    private Handler handler = new Handler();

    private Button prevButton = null;
    private Button nextButton = null;

    private TextView messageText = null;
    private String timeoutMessage = "";
    private String signingInMessage = "";

    private ImageView failImage = null;
    private ImageView connectingImage = null;

    private TextView deviceNameText = null;
    private ImageView settingsIcon;

    private Drawable failDrawable = null;
    private Drawable connectingDrawable = null;

    /**
     * Shared with the caller's object: TokenCodeCallback writes the new access and refresh tokens
     * into this instance, and requestAccessToken reads them from it.
     */
    private AlexaLoginResult tokenInfo = null;

    DataInfo dataInfo = null;
    AlexaProfileInfo profileInfo = null;

    public void setDataInfo(DataInfo data) {
        this.dataInfo = data;
    }

    public void setProfileInfo(AlexaProfileInfo data) {
        this.profileInfo = data;
    }

    public void setTokenInfo(AlexaLoginResult data) {
        this.tokenInfo = data;
    }

    /**
     * Picks where Back and success lead: the link-device flow inside LinkDeviceAddActivity, or the
     * FragmentNavigator frame given by dataInfo.frameId.
     */
    private boolean fromLinkFlow = false;

    public void setFromLinkFlow(boolean from) {
        this.fromLinkFlow = from;
    }

    public boolean getFromLinkFlow() {
        return this.fromLinkFlow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is created again, but
        // initView, bindSlots and initUtils rerun on every call. It is inflated without a parent,
        // so the container's layout params are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_failed, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first attempt starts here rather than in onCreateView because startLogin needs
        // getActivity() and returns early without it.
        startLogin(true);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);

        messageText = (TextView) rootView.findViewById(R.id.vtxt1);

        failImage = (ImageView) rootView.findViewById(R.id.vimg1);

        connectingImage = (ImageView) rootView.findViewById(R.id.vimg2);
        connectingImage = (ImageView) rootView.findViewById(R.id.vimg2_connecting);

        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        settingsIcon = (ImageView)rootView.findViewById(R.id.alexa_setting);
        FontManager.setButtonTextWithStyle(prevButton,SkinHelper.lookupString("alexa_Back"), 0);
        FontManager.setButtonTextWithStyle(nextButton,SkinHelper.lookupString("adddevice_Retry"), 0);
        failDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_amazon_alexa_012");
        failDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addfail_001_an_2");

        connectingDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_amazon_alexa_003");
        connectingDrawable = SkinHelper.tintDrawableWithColor(connectingDrawable, ThemeColors.tintColor);

        if (connectingDrawable != null) {
            connectingImage.setImageDrawable(connectingDrawable);
        }
        if (failDrawable != null) {
            failImage.setImageDrawable(failDrawable);
        }
        timeoutMessage = SkinHelper.lookupString("alexa_Amazon_login_timeout");
        signingInMessage = SkinHelper.lookupString("alexa_Signing_into_Amazon");

        // The name falls back to the SSID when Name is blank. For example, an empty Name with
        // ssidName "Speaker_1A" shows "Speaker_1A".
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank((deviceName)))
                deviceName = dataInfo.deviceItem.ssidName;
            if (deviceNameText != null) {
                FontManager.setTextWithStyle(deviceNameText, deviceName, 0);
            }
        }
        if (settingsIcon != null) {
            settingsIcon.setVisibility(View.GONE);
        }
        // The params are cast to RelativeLayout.LayoutParams, so the layout must keep ll_devname
        // inside a RelativeLayout. With that rule the name block sits centred in its parent.
        LinearLayout subLayout = (LinearLayout) rootView.findViewById(R.id.ll_devname);

        if (subLayout != null) {
            RelativeLayout.LayoutParams subLayout_para = (RelativeLayout.LayoutParams) subLayout.getLayoutParams();
            subLayout_para.addRule(RelativeLayout.CENTER_IN_PARENT);
            subLayout.setLayoutParams(subLayout_para);
        }
        initPageView(rootView);
    }

    @Override
    public void bindSlots() {
        // Back opens FragAmazonAlexaReadyInfo in dataInfo.frameId and passes the link-flow flag on
        // as its continue-flow flag. dataInfo is read here without a null check.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    FragAmazonAlexaReadyInfo cmf = new FragAmazonAlexaReadyInfo();
                    cmf.setDataInfo(dataInfo);
                    cmf.setContinueFlow(getFromLinkFlow());
                    FragmentNavigator.navigate(getActivity(), dataInfo.frameId, cmf, false);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both counters are cleared so that each Retry press gets a fresh set of three
                // automatic retries on either path.
                tokenCodeCallback.resetRetryCount();
                tokenCallback.resetRetryCount();

                startLogin(true);
            }
        });
    }

    /**
     * Hides the failure image and spins the connecting image around its centre, one turn per 3000
     * ms, repeated Integer.MAX_VALUE times. The spin only stops when showFailImage clears the
     * animation.
     */
    private void showConnecting() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectingImage.setVisibility(View.VISIBLE);
                failImage.setVisibility(View.GONE);

                RotateAnimation loadingAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                loadingAnim.setRepeatMode(-1);
                loadingAnim.setRepeatCount(Integer.MAX_VALUE);
                loadingAnim.setDuration(3000);
                loadingAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                connectingImage.startAnimation(loadingAnim);
            }
        });
    }

    private void showFailImage() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                failImage.setVisibility(View.VISIBLE);

                connectingImage.setVisibility(View.GONE);
                connectingImage.clearAnimation();
            }
        });
    }


    /**
     * Called from network callbacks, so the UI work is posted to the UI thread. The nested
     * runOnUiThread in showFailImage then runs at once, because it is already on that thread.
     */
    private void showLoginError() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FontManager.setTextWithStyle(messageText, (CharSequence) timeoutMessage, 0);
                setButtonsState(true, true);

                showFailImage();
            }
        });
    }

    /**
     * Both buttons follow the first flag. INVISIBLE keeps their layout space, so the page does not
     * shift between the signing-in and failed states.
     */
    private void setButtonsState(boolean showPrevButton, boolean enable) {
        prevButton.setVisibility(showPrevButton ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(showPrevButton ? View.VISIBLE : View.INVISIBLE);

        prevButton.setEnabled(enable);
        nextButton.setEnabled(enable);
    }

    TokenCallback tokenCallback = new TokenCallback();

    /**
     * Pushes the stored tokens to the device. The count starts at 0, and failures at counts 0, 1
     * and 2 raise it to 1, 2 and 3 and resend. The fourth consecutive failure shows the error, so
     * there are four attempts at most per Retry.
     */
    class TokenCallback extends EmptyResultCallback {
        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        @Override
        public void onSuccess(Object result) {

            AppLog.logger.log("AMAZON-ALEXA", "setTokenCallback success");
            // The count is zeroed so that a later failure in this fragment again gets three
            // retries.
            retryCount = 0;

            System.gc();

            navigateNext();
        }

        @Override
        public void onFailure(Exception exception) {
            AppLog.logger.log("AMAZON-ALEXA", "setAmazonAccessToken failure   " + exception.getLocalizedMessage());
            if (retryCount < 3) {
                retryCount++;
                requestAccessToken();
            } else {
                showLoginError();
            }
        }
    }

    TokenCodeCallback tokenCodeCallback = new TokenCodeCallback();

    /**
     * Handles the exchange of the auth code for tokens on the path for devices that do not take
     * the code directly. It uses the same scheme of three retries as TokenCallback, but it retries
     * through startLogin(false), which repeats the request without resetting the status text or
     * the spinner.
     */
    class TokenCodeCallback implements AlexaActions.AlexaCallback {
        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        @Override
        public void onSuccess2(AlexaLoginResult result) {
            AppLog.logger.log("AMAZON-ALEXA", "getAmazonTokenByCode onSuccess");

            // Any other token label leaves the page in the connecting state with no error and no
            // retry.
            if (result.tokenLabel.equals("access_token")) {
                retryCount = 0;

                // The tokens are written into the shared tokenInfo before requestAccessToken reads
                // them from it, so this order must stay.
                tokenInfo.accessToken = result.accessToken;
                tokenInfo.refreshToken = result.refreshToken;

                requestAccessToken();
            }
        }

        @Override
        public void onError(int err_code, Exception exception) {
            AppLog.logger.log("AMAZON-ALEXA", "getAmazonTokenByCode onFailed " + err_code + " " + exception.getLocalizedMessage());

            if (retryCount < 3) {
                retryCount++;

                startLogin(false);
            } else {
                // After the last retry the error code is also shown as a toast, because the page
                // itself only shows the generic timeout text.
                WAApplication.instance.showToast(getActivity(), true, "Code = " + err_code);
                showLoginError();
            }
        }
    }

    /**
     * Applies the same guard as startLogin, since every field in the guard is read inside the
     * posted request. The request is sent from the UI thread, and its outcome goes to
     * tokenCallback.
     */
    private void requestAccessToken() {
        if (getActivity() == null)
            return;

        if (dataInfo == null || dataInfo.deviceItem == null || tokenInfo == null || profileInfo == null) {
            showLoginError();
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlexaActions.sendAuthRequest(dataInfo.deviceItem, tokenInfo.accessToken, tokenInfo.refreshToken, tokenCallback);
            }
        });
    }

    private void startLogin(boolean showStatus) {

        if (getActivity() == null)
            return;
        if (dataInfo == null || dataInfo.deviceItem == null || tokenInfo == null || profileInfo == null) {
            showLoginError();
            return;
        }
        // Retries that come from TokenCodeCallback pass false, so the spinner and the disabled
        // buttons from the first attempt stay as they are.
        if (showStatus) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FontManager.setTextWithStyle(messageText, (CharSequence) signingInMessage, 0);
                    setButtonsState(false, false);
                    showConnecting();
                }
            });
        }

        // Devices reporting an Alexa version of 20180604 or later take the auth code directly
        DeviceItem item = dataInfo.deviceItem;
        // A blank or missing alexa_ver counts as not far-field. A value of "20180604" or
        // "20190101" gives true, and "20171101" gives false. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        boolean farField = (item != null && item.devStatus != null &&
                !StringUtils.isBlank(item.devStatus.alexa_ver) && Integer.parseInt(item.devStatus.alexa_ver) >= 20180604);

        // The direct path needs both the app setting and a capable device. If either is missing,
        // the code is exchanged through AlexaActions.requestAccessToken instead.
        if (AppConfig.alexaLoginEnabled && farField) {
            setAccessToken();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlexaActions.requestAccessToken(profileInfo, tokenInfo.authCode, tokenCodeCallback);
                }
            });
        }
    }

    private void setAccessToken() {
        // Sends the raw auth code and the profile URL to the device in a single call, with no
        // retries. The attempt succeeds only when the response body is exactly "OK". Any other
        // body, or a failure, shows the error view. A null result leaves the page unchanged.
        AlexaActions.sendAuthRefresh(dataInfo.deviceItem, tokenInfo.authCode, profileInfo.url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result != null) {
                    HttpResponse res = (HttpResponse) result;
                    if (res != null) {
                        String str = res.body;
                        AppLog.logger.log("AMAZON-ALEXA", "setAmazonAccessToken onSuccess:" + str);
                        if (!StringUtils.isBlank(str) && str.equals("OK")) {
                            navigateNext();
                        } else {
                            showLoginError();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                AppLog.logger.log("AMAZON-ALEXA", "setAmazonAccessToken failure   " + exception.getLocalizedMessage());
                showLoginError();
            }
        });
    }

    @Override
    public void initUtils() {
        setupStyle();
    }

    private void setupStyle() {
        applyStyle();
    }

    private void applyButtonStyles() {
        if (messageText != null) {
            messageText.setTextColor(ThemeColors.textColor);
        }

        Drawable d1 = resources.getDrawable(R.drawable.alexa_button1);
        d1 = SkinHelper.mutateDrawable(d1);
        ColorStateList csl1 = SkinHelper.createPressedColorList(ThemeColors.pressedColor, ThemeColors.normalColor);
        d1 = SkinHelper.tintDrawableWithList(d1, csl1);
        if (prevButton != null) {
            prevButton.setBackground(d1);
        }

        Drawable d2 = resources.getDrawable(R.drawable.alexa_button2);
        d2 = SkinHelper.mutateDrawable(d2);
        ColorStateList csl2 = SkinHelper.createPressedColorList(ThemeColors.pressedColor, ThemeColors.normalColor);
        d2 = SkinHelper.tintDrawableWithList(d2, csl2);
        nextButton.setBackground(d2);

        nextButton.setTextColor(ThemeColors.pressedColor);
    }

    /**
     * The state drawables and textColor set after applyButtonStyles replace the tinted backgrounds
     * and the pressedColor text it applied to nextButton. The later values are the ones the
     * buttons end up with.
     */
    private void applyStyle() {
        applyButtonStyles();
        nextButton.setBackground(SkinHelper.getStateDrawable("alexa_button2", ThemeColors.normalColor, ThemeColors.pressedColor));
        prevButton.setBackground(SkinHelper.getStateDrawable("alexa_button1", ThemeColors.normalColor, ThemeColors.pressedColor));

        nextButton.setTextColor(ThemeColors.textColor);
        prevButton.setTextColor(ThemeColors.textColor);
    }

    /**
     * The navigation is posted through a Handler made without a Looper argument, which binds it to
     * the thread that built the fragment. That lets network callbacks call this method from any
     * thread.
     */
    private void navigateNext() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // In the link flow, the activity must be a LinkDeviceAddActivity, because of the
                // cast. The page is replaced by language selection.
                if (getFromLinkFlow()) {
                    FragAmazonLanguageChoose cmf = new FragAmazonLanguageChoose();
                    cmf.setDataInfo(dataInfo);
                    cmf.setContinueFlow(getFromLinkFlow());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(cmf, false);
                } else {
                    // In this branch getFromLinkFlow() is false, so the far-field success page
                    // always receives false from setEnabled here.
                    FragAmazonAlexaLoginSuccess_FarField field = new FragAmazonAlexaLoginSuccess_FarField();
                    field.setDataInfo(dataInfo);
                    field.setEnabled(getFromLinkFlow());
                    FragmentNavigator.navigate(getActivity(), dataInfo.frameId, field, false);
                }


            }
        });
    }
}
