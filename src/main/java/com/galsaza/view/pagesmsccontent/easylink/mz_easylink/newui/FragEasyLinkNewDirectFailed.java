/*
 * Shows the failure screen after direct Wi-Fi setup, with retry, help and cancel actions. The
 * message is the localized failure string, formatted with the network name decoded from
 * LinkDeviceAddActivity.selectedModel.ssid. It is set in initText, set again in initContent, and
 * refreshed once more when the fetchDeviceStatus callback fires. fetchDeviceStatus queries
 * WAApplication.tempDevice only when that device has an IP. The retry action restarts
 * LinkDeviceAddActivity with an EASY_RETRY extra and finishes the current activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.ThemeColors;

public class FragEasyLinkNewDirectFailed extends FragEasyLinkBackBase {
    private Resources resources = null;
    private View rootView = null;
    private ImageView failedIcon = null;
    private TextView failedText = null;
    private TextView retryText = null;
    private TextView cancelText;
    private TextView helpText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // resources is set before super.onCreate, and updateTheme reads it later for the failure
        // icon.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_direct_failed, null);
        }
        AppLog.AppLogger.log("MUZO-UI", "FragEasyLinkNewDirectFailed 直连失败");
        initView();
        initListener();
        initContent();
        initHeader(rootView);
        // Runs after the views exist, because its callback writes into failedText.
        fetchDeviceStatus();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchDeviceStatus() {
        DeviceItem deviceItem = WAApplication.instance.tempDevice;
        // When there is no device or no IP, no request is made and the message is refreshed
        // directly.
        if (null != deviceItem && null != deviceItem.IP) {
            ApcliConfigAction.fetchStatus(deviceItem, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);

                    // A null result goes to onFailure, whose non-blank error text still triggers a
                    // refresh.
                    if (result == null) {
                        onFailure(new Exception("error"));
                    } else {
                        HttpResponse httpResponse = (HttpResponse) result;
                        if (null == httpResponse) {
                            onFailure(new Exception("error"));
                        } else {
                            AppLog.AppLogger.log("DIRECT-LINK", "FragEasyLinkNewDirectFailed onSuccess = " + httpResponse.body);
                            // The body is logged and passed on; showFailureMessage only checks
                            // that it is non-blank.
                            showFailureMessage(httpResponse.body);
                        }
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    super.onFailure(error);
                    showFailureMessage("error: " + error.getMessage());
                }
            });
        } else {
            showFailureMessage("error");
        }
    }

    public void initView() {
        setBackVisible(rootView, false);
        setNextVisible(rootView, false);

        failedIcon = rootView.findViewById(R.id.img_failed);
        failedText = rootView.findViewById(R.id.tvfailed);
        retryText = rootView.findViewById(R.id.vtxt_retry);
        cancelText = rootView.findViewById(R.id.cancel_all);
        helpText = rootView.findViewById(R.id.help);

        initText();
    }


    /**
     * 设置TEXT显示
     */
    private void initText() {
        // The header shows the timeout string in upper case, the same string the Wi-Fi setting
        // page uses for its timeout toast.
        setHeaderTitle(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());

        if (null != retryText) {
            retryText.setText(SkinHelper.lookupString("adddevice_Try_Again"));
        }

        if (null != helpText) {
            helpText.setText(SkinHelper.lookupString("adddevice_Help"));
            // setFlags replaces all of the paint's flags with the underline flag alone.
            helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        if (cancelText != null) {
            cancelText.setText(SkinHelper.capitalizeWords(SkinHelper.lookupString("adddevice_Cancel_setup")));
        }

        // If selectedModel is not set yet, showFailureMessage returns without touching the text.
        showFailureMessage("error");
    }

    public void initListener() {
        // Retry starts a new LinkDeviceAddActivity with the EASY_RETRY extra and finishes the
        // current one, so the flow starts over.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
                    intent.putExtra("EASY_RETRY", "zolo retry");
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        if (null != helpText) {
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_HELP);
                }
            });
        }

        if (null != cancelText) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel finishes the activity and leaves the add-device flow.
                    getActivity().finish();
                }
            });
        }
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The argument only decides whether the update happens. Blank input is ignored, while any
     * other value, including an error text, gives the same message formatted with the network
     * name. The method also returns early when there is no activity, no model, no decodable name
     * or no failedText.
     */
    private void showFailureMessage(String deviceName) {
        if (null == getActivity()) {
            return;
        }
        if (StringUtils.isBlank(deviceName)) {
            return;
        }
        if (null == LinkDeviceAddActivity.selectedModel) {
            return;
        }
        // ssid holds the network name as hex; it is decoded to text before being formatted
        // into the message.
        String wifiName = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
        if (null == wifiName) {
            return;
        }
        if (null == failedText) {
            return;
        }
        String tips = SkinHelper.lookupString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_");
        String t2 = String.format(tips, wifiName);
        failedText.setText(t2);
    }

    public void initContent() {
        // When no model is selected, the empty name is formatted into the message; a null from
        // hexToText skips the update.
        String deviceName = "";
        if (null != LinkDeviceAddActivity.selectedModel) {
            deviceName = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
        }
        if (null != deviceName && null != failedText) {
            String tips = SkinHelper.lookupString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_");
            String t2 = String.format(tips, deviceName);
            failedText.setText(t2);
        }
        // updateTheme runs last so its colors apply to the text already set.
        updateTheme();
    }

    private void updateTheme() {
        applyTheme(rootView);

        if (null != failedText) {
            failedText.setTextColor(ThemeColors.contentTextColor);
        }

        // The retry background is tinted with the normal/pressed color list when one can be built.
        // It is applied only when the drawable resource was found.
        Drawable ds = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable draw1 = SkinHelper.mutateDrawable(ds);
        ColorStateList colors = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        if (colors != null) {
            draw1 = SkinHelper.tintDrawableWithList(draw1, colors);
        }

        if (ds != null && retryText != null) {
            retryText.setBackground(draw1);
            retryText.setTextColor(ThemeColors.buttonTextColor);
        }

        if (cancelText != null) {
            cancelText.setTextColor(ThemeColors.subTextColor);
        }

        if (helpText != null) {
            helpText.setTextColor(ThemeColors.subTextColor);
        }
        // The failure icon is tinted with the secondary text color, the same color used for the
        // cancel and help links.
        Drawable failedDs = resources.getDrawable(R.drawable.deviceaddflow_addfail_001_an_2);
        failedDs = SkinHelper.tintDrawable(WAApplication.instance, failedDs, ThemeColors.subTextColor);
        if (failedDs != null && failedIcon != null) {
            failedIcon.setImageDrawable(failedDs);
        }
    }

}
