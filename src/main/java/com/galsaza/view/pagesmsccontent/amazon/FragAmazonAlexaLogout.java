/*
 * Shows that the speaker is signed in to Amazon Alexa, with a Sign out button and a back arrow
 * that finishes the activity. When no dataInfo was supplied, initView builds one from
 * WAApplication.instance.tempDevice. Sign out first asks for confirmation through DialogHelper.
 * Confirming shows a loading indicator and calls AlexaManager.logOut, whose callback finishes the
 * activity (onLoginRequired), replaces this screen with FragAlexaSplash carrying the returned
 * profile (onProfileLoaded), or shows a failure toast (onError).
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.alexa.AlexaCallback;
import com.galsaza.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;
import config.ThemeColors;

public class FragAmazonAlexaLogout extends FragAmazonBase {
    private boolean loggingOut = false;
    private View rootView = null;
	private Resources resources = null;
	private Button signOutButton = null, secondaryButton = null;
    /**
     * deviceLabelView and deviceNameView are both looked up by R.id.device_name, so they refer to
     * one TextView.
     */
    private TextView deviceLabelView, deviceNameView = null, titleView, subtitleView, tipsView;
    private ImageView backButton, settingsIcon, imageView;
    private String deviceName = "";
    DataInfo dataInfo = null;
    private boolean active = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * onLoginRequired posts through it.
     */
    Handler handler = new Handler();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_logged_in, null);

        initView();
        bindSlots();
        initUtils();

		return rootView;
	}

    @Override
	public void initView()
    {
        resources = WAApplication.instance.getResources();

        titleView = (TextView)rootView.findViewById(R.id.vtxt1);
        subtitleView = (TextView)rootView.findViewById(R.id.vtxt2);
        tipsView = (TextView)rootView.findViewById(R.id.vtips);
        imageView = (ImageView)rootView.findViewById(R.id.vimg1);
        backButton = (ImageView)rootView.findViewById(R.id.alexa_back);
        // The back arrow is made visible here and finishes the activity when tapped.
        backButton.setVisibility(View.VISIBLE);
        deviceLabelView = (TextView)rootView.findViewById(R.id.device_name);
        signOutButton = (Button)rootView.findViewById(R.id.vbtn_next);
        deviceNameView = (TextView)rootView.findViewById(R.id.device_name);
        settingsIcon = (ImageView)rootView.findViewById(R.id.alexa_setting);

        // Only in this fallback is the title set to the device name, using Name or, when blank,
        // ssidName. Example: Name "" with ssidName "Kitchen" shows "Kitchen". A dataInfo supplied
        // beforehand leaves the layout's title text.
        if (dataInfo == null) {
            dataInfo = new DataInfo();
            dataInfo.deviceItem = WAApplication.instance.tempDevice;
            dataInfo.frameId = R.id.vlink_add_frame;
            if (dataInfo.deviceItem!=null) {
                deviceName = dataInfo.deviceItem.Name;
                if (StringUtils.isBlank(deviceName))
                    deviceName = dataInfo.deviceItem.ssidName;
                FontManager.setTextWithStyle(titleView, deviceName, 1);
            }
        }

        // The shared device_name view shows the "Amazon Alexa" label, not the device name.
        FontManager.setTextWithStyle(deviceLabelView, SkinHelper.lookupString("devicelist_Amazon_Alexa"), 1);

        if (settingsIcon != null)
            settingsIcon.setVisibility(View.GONE);

        LinearLayout devName= (LinearLayout)rootView.findViewById(R.id.ll_devname);
        if (devName != null) {
            RelativeLayout.LayoutParams devNameParams = (RelativeLayout.LayoutParams)devName.getLayoutParams();
            devNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            devName.setLayoutParams(devNameParams);
        }

        subtitleView.setText(SkinHelper.lookupString("alexa_This_speaker_is_signed_in_to_Amazon_Alexa_"));
        tipsView.setText(SkinHelper.lookupString("alexa_To_sign_in_with_a_different_account__first_sign_out__"));
        signOutButton.setText(SkinHelper.lookupString("alexa_Sign_out"));

        initPageView(rootView);
	}

    @Override
	public void bindSlots() {
        // Ask for confirmation before signing out
        signOutButton.setOnClickListener(v -> DialogHelper.showOptionDialog(getActivity(), "",
                SkinHelper.lookupString("alexa_Signing_out_will_disable_Amazon_Alexa_for_this_speaker__n_n_NOTE__this_will_also_remove_any_Quick_Co"),
                SkinHelper.lookupString("alexa_Cancel"), SkinHelper.lookupString("alexa_Sign_Out"), new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void clickCancel() {
                        DialogHelper.dismissDialog();
                    }

                    @Override
                    public void clickOption() {
                        signOut();
                        DialogHelper.dismissDialog();
                    }
                }));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, so the finish is
                // skipped in that case.
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
	}

    private void signOut() {
        String logginMessage = SkinHelper.lookupString("alexa_Logging_out___");
        // The loading indicator appears before the request. onLoginRequired, onProfileLoaded and
        // onError hide it, and onLoggedIn leaves it as it is.
        WAApplication.instance.showLoading(this.getActivity(), true, logginMessage);

        if (handler != null)
        {
            // dataInfo is non-null here because initView fills it in, but its deviceItem is null
            // when tempDevice was null.
            AlexaManager.logOut(this.dataInfo.deviceItem, new AlexaCallback() {
                @Override
                public void onLoginRequired() {
                    WAApplication.instance.showLoading(FragAmazonAlexaLogout.this.getActivity(), false, null);

                    // Close the screen on the UI thread.
                    handler.post(() -> FragAmazonAlexaLogout.this.getActivity().finish());
                }

                @Override
                public void onLoggedIn() {

                }

                @Override
                public void onProfileLoaded(AlexaProfileInfo profile) {
                    WAApplication.instance.showLoading(FragAmazonAlexaLogout.this.getActivity(), false, "");
                    // The splash uses tempDevice rather than dataInfo.deviceItem; when tempDevice
                    // is null, the callback only hides the loading indicator.
                    DeviceItem di = WAApplication.instance.tempDevice;
                    if (di != null)
                    {
                        FragAlexaSplash aSplash = new FragAlexaSplash();
                        DataInfo info = new DataInfo();
                        info.deviceItem = di;
                        // The splash takes over the amazon_alexa_logout_rl container with link
                        // flow off and the profile just returned.
                        info.frameId = R.id.amazon_alexa_logout_rl;
                        aSplash.setDataInfo(info);
                        aSplash.setLinkFlowEnabled(false);
                        aSplash.setProfileInfo(profile);
                        FragmentNavigator.replaceFragment(FragAmazonAlexaLogout.this.getActivity(), R.id.amazon_alexa_logout_rl, aSplash, false);
                    }
                }

                @Override
                public void onError(Exception e) {
                    String labelFailed = SkinHelper.lookupString("alexa_Log_out_failed");
                    // The toast shows the localized failure label followed by a fixed code suffix.
                    WAApplication.instance.showToast(FragAmazonAlexaLogout.this.getActivity(), true, labelFailed + " Code = " + "-1003");
                    WAApplication.instance.showLoading(FragAmazonAlexaLogout.this.getActivity(), false, null);
                }

            });
        }
    }
	
	@Override
	public void initUtils() {
        applyTheme();
	}

    private void applyTheme() {
        titleView.setTextColor(ThemeColors.primaryTextColor);
        // The sign-out button takes the shared skin background and theme text color, and the title
        // takes the primary text color.
        signOutButton.setBackground(SkinHelper.getButtonBackground());
        signOutButton.setTextColor(ThemeColors.buttonTextColor);
    }
}
