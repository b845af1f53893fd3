/*
 * Shows the failure page of direct-link setup and leads the user either to retry or to change the
 * phone's Wi-Fi. showFailureHint compares the network picked earlier, read as hex from the static
 * LinkDeviceAddActivity.selectedModel and then decoded, with the SSID the phone is connected to.
 * From that it chooses between a retry-with-help text and a text that names both networks along
 * with an open-settings label. The same button therefore does two jobs, chosen by its current
 * label. On each resume after the first, if the phone is now on the picked network, the activity
 * moves on to the research step.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

import me.grantland.widget.AutofitTextView;
import android.graphics.Paint;

public class FragDirectConnectFailed_Android_O extends FragDirectLinkBase {
    /**
     * False until the first onResume, so that resume, the one right after the page opens, skips
     * the connection check and only later returns to the page run it.
     */
    boolean         resumedOnce   = false;
    private View    rootView      = null;
    private TextView                 messageView;
    private TextView                 titleView, hintView;
    private TextView helpLink, cancelButton, retryButton;
    private AutofitTextView autoRetryButton;

    private ImageView    failedImage;

    public FragDirectConnectFailed_Android_O() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle bundle) {
        // Inflated once and reused; the setup below runs again on each onCreateView, so
        // showFailureHint reads the current connection each time.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.frag_direct_connect_failed_android_o, null);
        }
        setupNavButtons(this.rootView);
        setTitleShown(this.rootView, true);
        setPrevVisible(this.rootView, false);
        setNextVisible(this.rootView, false);
        setTitleText(this.rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        loadEntries();
        bindListeners();
        refreshView();
        return this.rootView;
    }

    /**
     * Left empty, so the base class's back and next navigation does nothing on this page.
     */
    @Override
    public void goBack() {
    }

    @Override
    public void goNext() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }

        activityResumed();
    }

    private void activityResumed() {
        // the first resume only sets the flag; on later ones, go on to research
        // once the phone is connected to the selected network
        if (!resumedOnce) {
            resumedOnce = true;
            return;
        }
        // Each early return leaves the page as it is: no device in setup, or no network picked.
        if (WAApplication.instance.tempDevice == null) {
            return;
        }
        String ssid = null;

        ApInfo apinfo = LinkDeviceAddActivity.selectedModel;
        if (apinfo == null) {
            return;
        }
        ssid = ByteStringUtils.hexToText(apinfo.ssid);

        // The connection SSID goes through trimQuotes before it is compared with the decoded name;
        // picked "Home" with the phone on "Home" moves on to LINK_DIRECT_RESEARCH.
        String connectedssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());

        if (ssid.equals(connectedssid)) {
            AppLog.logger.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O onResume connected to " + ssid + " ready to research...");
            LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
            act.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RESEARCH);
        } else {
            AppLog.logger.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O onResume connected to " + connectedssid);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.logger.log("DIRECT-LINK", " FragDirectConnectFailed_Android_O onDestroyView");
    }

    public void loadEntries() {
         failedImage = (ImageView)this.rootView.findViewById(R.id.img_failed);
         messageView = (TextView)this.rootView.findViewById(R.id.vtxt1);
         titleView = (TextView)this.rootView.findViewById(R.id.vtxt_top);
         hintView = (TextView)this.rootView.findViewById(R.id.vtxt2);
         helpLink = (TextView)this.rootView.findViewById(R.id.vtxt_help);
         retryButton = (TextView)this.rootView.findViewById(R.id.tv_retry);
         autoRetryButton = (AutofitTextView)this.rootView.findViewById(R.id.tv_auto_retry);
        this.cancelButton = (TextView) this.rootView.findViewById(R.id.tv_cancel);

        FontManager.setTextWithStyle(titleView, SkinHelper.lookupString("adddevice_Connection_failed"), 1);
        titleView.setVisibility(View.VISIBLE);
        helpLink.setText(SkinHelper.lookupString("adddevice_Help"));
        // The underline flag makes the help text look like a link.
        helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpLink.getPaint().setAntiAlias(true);

        // Only the autofit retry button is shown.
        this.retryButton.setVisibility(View.GONE);
        this.autoRetryButton.setVisibility(View.VISIBLE);
        this.autoRetryButton.setText(SkinHelper.lookupString("adddevice_Retry"));
        this.cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));
        showFailureHint();
    }

    private void showFailureHint() {
        // Whatever the names say, ssid_phone holds the network picked in the list and
        // ssid_coupling holds the phone's current network; with no pick, ssid_phone stays blank
        // and the retry text is shown.
        String ssid_phone = "";
        if (LinkDeviceAddActivity.selectedModel == null) {
            ssid_phone = "";
        } else {
            ssid_phone = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
        }
        String ssid_coupling = WifiHelper.getConnectionInfo2().getSSID();
        ssid_coupling = WAApplication.trimQuotes(ssid_coupling);
        // The literal "0x" from the connection info is mapped to "unkown", which the check below
        // tests for.
        if (ssid_coupling.equals("0x")) {
            ssid_coupling = "unkown";
        }
        // Retry text is shown when nothing was picked, the phone's network is unknown, or both
        // names match; otherwise the two names differ and the mismatch text is shown.
        if (ssid_phone.equals("") || ssid_coupling.equals("unkown") || ssid_phone.equals(ssid_coupling)) {
            String key5 = "adddevice_Tap_Retry_to_try_again_making_sure_that_you_enter_your_network_password_correctly_";
            String key6 = "adddevice_Retry";
            FontManager.setTextWithSpans(this.messageView,
                    SkinHelper.lookupString(key5),
                    SkinHelper.lookupString(key6));

            String key7 = "adddevice_If_you_still_can_t_connect_after_retrying__tap_Help_";
            String key8 = "adddevice_Help";
            FontManager.setTextWithSpans(this.hintView,
                    SkinHelper.lookupString(key7),
                    SkinHelper.lookupString(key8));

            this.hintView.setVisibility(View.VISIBLE);
            this.helpLink.setVisibility(View.VISIBLE);
            this.autoRetryButton.setText(SkinHelper.lookupString("adddevice_Retry"));
        } else {
            String key = "adddevice_Your_mobile_device_and_speaker_are_connected_to_different_networks__n_nMobile_device_XXXX_n_nSpeaker";
            // For picked Home with the phone on Cafe, Cafe fills XXXX and Home fills YYYY; the
            // spans mark both names, including the picked name followed by a period, and the
            // button label becomes the open-settings string.
            String str = SkinHelper.lookupString(key).replace("XXXX", ssid_coupling).replace("YYYY", ssid_phone);
            FontManager.setTextWithSpans(this.messageView, str, ssid_coupling, ssid_phone, ssid_phone + ".");
            String key3 = "adddevice_Open_Wi_Fi_settings";
            this.autoRetryButton.setText(SkinHelper.lookupString(key3));
            this.hintView.setVisibility(View.GONE);
            this.helpLink.setVisibility(View.GONE);
        }
    }

    public void bindListeners() {
        this.helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes the next resume of this page count as a first one, so
                // coming back from the help screen does not run the connection check.
                FragDirectConnectFailed_Android_O.this.resumedOnce = false;
                AppLog.logger.log("DIRECT-LINK", "ip:" + (WAApplication.instance.tempDevice == null ? null : WAApplication.instance.tempDevice.IP));
                FragDirectHelp_Android_O FragDirectHelp_Android_O = new FragDirectHelp_Android_O();
                LinkDeviceAddActivity lda = (LinkDeviceAddActivity) FragDirectConnectFailed_Android_O.this.getActivity();
                lda.replaceFragment(FragDirectHelp_Android_O, true);
            }
        });
        this.autoRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the label: if it equals the open-settings string that
                // showFailureHint sets for a mismatch, Wi-Fi settings open; any other label goes
                // back to device selection.
                if (FragDirectConnectFailed_Android_O.this.autoRetryButton.getText().equals(SkinHelper.lookupString("adddevice_Open_Wi_Fi_settings"))) {
                    // The intent opens the system Wi-Fi settings; when the user comes back,
                    // onResume runs the connection check, because resumedOnce is already true by
                    // then.
                    FragDirectConnectFailed_Android_O.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } else if (FragDirectConnectFailed_Android_O.this.getActivity() != null) {
                    ((LinkDeviceAddActivity) FragDirectConnectFailed_Android_O.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only while the fragment is attached to an activity.
                if (FragDirectConnectFailed_Android_O.this.getActivity() != null) {
                    FragDirectConnectFailed_Android_O.this.exitToSearchOrFinish();
                }
            }
        });
    }

    public void refreshView() {
        applyTheme();
    }

    /**
     * Colors come from ThemeColors; both buttons get backgrounds tinted with the same
     * normal/pressed color list, the retry button on btn_background and the cancel button on
     * btn_background2.
     */
    private void applyTheme() {
        this.messageView.setTextColor(ThemeColors.contentTextColor);
        this.hintView.setTextColor(ThemeColors.contentTextColor);
        this.helpLink.setTextColor(ThemeColors.highlightColor);
        this.autoRetryButton.setTextColor(ThemeColors.buttonTextColor);
        this.autoRetryButton.setBackground(SkinHelper.tintDrawableWithList(
                SkinHelper.mutateDrawable(
                        WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)),
                SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor)));
        this.cancelButton.setTextColor(ThemeColors.secondaryButtonTextColor);
        this.cancelButton.setBackground(SkinHelper.tintDrawableWithList(SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2)), SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor)));
        applyTheme(this.rootView);
    }
}
