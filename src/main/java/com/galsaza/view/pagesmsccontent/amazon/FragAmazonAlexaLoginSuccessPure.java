/*
 * Shows the screen that confirms an Amazon sign-in succeeded and offers a Continue button.
 * onCreateView inflates the layout once, then calls initView, bindSlots and initUtils in that
 * order; the later two use the continueButton that initView looks up. initView writes the device
 * name (Name, or ssidName when Name is blank) and the localized message and button text.
 * applyTheme tints the button and hides the settings icon. Continue hands dataInfo and the enabled
 * flag to a new FragSpotifyReadyInfo that LinkDeviceAddActivity swaps in.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpotifyReadyInfo;
import config.ThemeColors;

public class FragAmazonAlexaLoginSuccessPure extends FragAmazonBase {
	/**
	 * Cached across onCreateView calls, so the layout is inflated only once; a later call re-runs
	 * setup on the same views.
	 */
	private View rootView = null;
	private Resources resources = null;
	private Button continueButton = null;
    private TextView messageView, deviceNameView;
    private ImageView logoView, settingsIcon;
	
	/**
	 * Device and frame data passed on to the next screen; when it or its deviceItem is null, the
	 * device-name step is skipped.
	 */
	DataInfo dataInfo = null;
    /**
     * Stays false in this class and is forwarded as the from-Ezlink flag of the next screen.
     */
    private boolean enabled = false;
    public boolean isEnabled() { return this.enabled; }

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null)
			rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success, null);

        initView();
        bindSlots();
        initUtils();

		return rootView;
	}

    @Override
	public void initView()
    {
        resources = WAApplication.instance.getResources();
        messageView = (TextView)rootView.findViewById(R.id.vtxt1);
        logoView = (ImageView)rootView.findViewById(R.id.vimg1);
        settingsIcon = (ImageView)rootView.findViewById(R.id.alexa_setting);
        deviceNameView = (TextView)rootView.findViewById(R.id.device_name);

        // Example: Name "" and ssidName "Speaker_1A" shows "Speaker_1A"; a non-blank Name always
        // wins.
        if (dataInfo!=null && dataInfo.deviceItem != null)
        {
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(deviceName))
                deviceName = dataInfo.deviceItem.ssidName;

            if (deviceNameView != null)
                FontManager.setTextWithStyle(deviceNameView, deviceName, 1);
        }

        messageView.setText(SkinHelper.lookupString("alexa_Amazon_sign_in_successful"));
		continueButton = (Button)rootView.findViewById(R.id.vbtn1);
        FontManager.setButtonTextWithStyle(continueButton, SkinHelper.lookupString("alexa_Continue"), 0);

        initPageView(rootView);
	}

    @Override
	public void bindSlots() {
        // The cast assumes the host activity is LinkDeviceAddActivity; any other host throws
        // ClassCastException on click.
        continueButton.setOnClickListener(v -> {
            FragSpotifyReadyInfo readyInfo = new FragSpotifyReadyInfo();
            readyInfo.setDataInfo(dataInfo);
            readyInfo.setFromEzlink(isEnabled());

            LinkDeviceAddActivity act = (LinkDeviceAddActivity)getActivity();
            act.replaceFragment(readyInfo, false);
        });
	}
	
	@Override
	public void initUtils() {
        applyTheme();
	}

    private void applyTheme() {
        if (messageView != null)
            messageView.setTextColor(ThemeColors.primaryTextColor);

        // The drawable is passed through mutateDrawable before the normal/pressed color list is
        // applied, so the button changes shade when pressed.
        Drawable buttonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        buttonDrawable = SkinHelper.mutateDrawable(buttonDrawable);
        ColorStateList buttonColor = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        buttonDrawable = SkinHelper.tintDrawableWithList(buttonDrawable, buttonColor);

        continueButton.setBackground(buttonDrawable);
        continueButton.setTextColor(ThemeColors.buttonTextColor);

        if (settingsIcon != null) settingsIcon.setVisibility(View.GONE);
    }
}
