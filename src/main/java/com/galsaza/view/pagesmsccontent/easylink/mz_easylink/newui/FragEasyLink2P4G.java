/*
 * Shows the 2.4 GHz Wi-Fi reminder step of device setup, with two hint texts, an illustration and
 * a Next button that moves the hosting LinkDeviceAddActivity to the password-input step.
 * onCreateView runs initViews, bindListeners and applyTheme in that order, so the button and texts
 * are found before listeners and colours are attached to them. Back navigation is overridden to
 * choose the previous step from app configuration and activity state.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.AppConfig;
import config.ThemeColors;

public class FragEasyLink2P4G extends FragEasyLinkBackBase {
	/**
	 * Resources come from the application singleton rather than from the fragment's own context.
	 */
	Resources resources = WAApplication.instance.getResources();

	private View rootView = null;
	private Button nextButton = null;
	TextView hintText1;
	TextView hintText2;
	ImageView illustrationImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_2p4g, null);
		}
		initViews();
		bindListeners();
		applyTheme();
		return rootView;
	}

	public void initViews() {
		nextButton = (Button) rootView.findViewById(R.id.vnext);
		hintText1 = (TextView) rootView.findViewById(R.id.vtxt1);
		hintText2 = (TextView) rootView.findViewById(R.id.vtxt2);
		illustrationImage = (ImageView) rootView.findViewById(R.id.vimg);
		nextButton.setText(SkinHelper.lookupString("adddevice_Next"));
		hintText1.setText(SkinHelper.lookupString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
		hintText2.setText(
				SkinHelper.lookupString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));
		// The illustration is looked up by name in the skin. When the skin returns null, the
		// layout's own background stays.
		Drawable back = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_001");
		if (back != null)
			illustrationImage.setBackgroundDrawable(back);
		String title = SkinHelper.lookupString("adddevice_Add_Device").toUpperCase();
		setTitleText(rootView, title);
		// Only the previous arrow is shown, so moving forward goes through the in-page Next
		// button.
		setNextVisible(rootView, false);
		setPrevVisible(rootView, true);
		setTitleShown(rootView, true);

		setupNavButtons(rootView);
	}

	public void bindListeners() {
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_INPUT_PWD);
			}
		});
	}

	public void applyTheme() {
		applyThemeColors();
	}

	public void applyThemeColors() {
		applyTheme(rootView);
		// The shared button background is tinted with a normal/pressed colour list. If no list is
		// returned, the drawable from mutateDrawable is used untinted. The button is restyled only
		// when the base drawable loaded.
		Drawable normalDrawable = resources.getDrawable(R.drawable.btn_background);
		Drawable mutableDrawable = SkinHelper.mutateDrawable(normalDrawable);
		ColorStateList colorStateList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if (colorStateList != null) {
			mutableDrawable = SkinHelper.tintDrawableWithList(mutableDrawable, colorStateList);
		}
		if (normalDrawable != null && nextButton != null) {
			nextButton.setBackground(mutableDrawable);
			nextButton.setTextColor(config.ThemeColors.buttonTextColor);

		}
		if (hintText1 != null) {
			hintText1.setTextColor(ThemeColors.textColor);
		}
	}

	@Override
	public void goBack() {
		// After the base back handling, the target step is chosen. With showSpeakerCompatible on,
		// a set setting flag pushes a new compatibility fragment, and otherwise the compatibility
		// step is shown. With it off, arriving from the link loader returns to device search, and
		// any other case closes the activity.
		super.goBack();
		if (AppConfig.showSpeakerCompatible) {
			if (((LinkDeviceAddActivity) getActivity()).getSettingFlag()) {
				FragEasyLinkSpeakerCompatible linkSelectCompatible = new FragEasyLinkSpeakerCompatible();
				((LinkDeviceAddActivity) getActivity()).replaceFragment(linkSelectCompatible, true);
			} else
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_SPEAKER_COMPATIBLE);
		} else {
			if (LinkDeviceAddActivity.fromLinkLoader) {
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DEVICES_SEARCH);
			} else {
				getActivity().finish();
			}

		}
	}

}
