/*
 * Shows the WPS step of the device add flow: the page tells the user to press the device's WPS
 * key, and Next moves on to device configuration. onCreateView builds the layout once, then
 * bindViews sets the navigation labels, skins the top and bottom images and calls showMode, which
 * picks one of eight content blocks by a mode code. getMode returns the intro code, so the intro
 * block with its looping WPS animation is the one shown. Back behaviour depends on
 * AppConfig.WPS_BACK_TO_SEARCH and on whether DeviceRegistry already holds devices.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.app.ActivityStack;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.animation.WpsAnimationUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

public class FragEasyLinkWPS extends FragEasyLinkBackBase {

	private View rootView;
	private ImageView topBg, bottomBg;
	private FrameLayout contentBox;
	
	private AnimationDrawable loadingAnim;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in rootView and reused on later calls; the binding steps
		// still run every time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_wpsgif, null);
		}

		bindViews();
		initListeners();
		initData();
		
		setupNavButtons(rootView);
		
		setTitleShown(rootView, true);
		return rootView;
	}
	
	public void bindViews() {
		
		
		setPrevText(rootView, SkinHelper.lookupString("adddevice_BACK"));
		setNextText(rootView, SkinHelper.lookupString("adddevice_Continue"));
		setTitleText(rootView, SkinHelper.lookupString("adddevice_Setup_Wi_Fi").toUpperCase());
		// contentBox, topBg and bottomBg must be found before applyBackgrounds and showMode, which
		// both read them.
		contentBox = (FrameLayout) rootView.findViewById(R.id.vcontent_box);
		topBg = (ImageView) rootView.findViewById(R.id.vezlink_wps_topb);
		bottomBg = (ImageView) rootView.findViewById(R.id.vezlink_wps_btmb);
		applyBackgrounds();
		
		showMode();
	}
	
	/**
	 * Codes 0x41 to 0x48 select the layout blocks modeA to modeH in order; showMode compares them
	 * by equality only.
	 */
	private int modeIntro = 0x41;
	private int modePressKey = 0x42;
	private int modeStepC = 0x43;
	private int modeStepD = 0x44;
	private int modeStepE = 0x45;
	private int modeStepF = 0x46;
	private int modeStepG = 0x47;
	private int modeStepH = 0x48;
	
	public void initListeners() {
	}
	
	public void initData() {
	}	
	
	public void applyBackgrounds() {
		// Each skin image is applied only when both the drawable and its view exist; otherwise the
		// view keeps the background from the layout.
		if (rootView != null) {
			Drawable wpsTopbBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_vezlink_wps_topb");
			if (wpsTopbBg != null && topBg != null) {
				topBg.setBackgroundDrawable(wpsTopbBg);
			}
			
			Drawable wpsBtmbBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_vezlink_wps_btmb");
			if (wpsBtmbBg != null && bottomBg != null) {
				bottomBg.setBackgroundDrawable(wpsBtmbBg);
			}
		}
	}
	
	@Override
	public void goBack() {
		super.goBack();
		
		// With WPS_BACK_TO_SEARCH off, Back returns to the password step. With it on, the flow
		// closes when DeviceRegistry has devices and otherwise falls back to device search.
		if (!AppConfig.WPS_BACK_TO_SEARCH) {
			((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD, false);
		} else {
			if (DeviceRegistry.getInstance().hasDevices()) {
				ActivityStack.getInstance().finishActivity(getActivity());
			} else {
					((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
			}
		}
	}
	
	@Override
	public void goNext() {
		// Next moves straight to the device config step; nothing on this page is checked first.
		super.goNext();
		
		((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
	}

	/**
	 * Returns modeIntro, so showMode runs showModeIntro.
	 */
	private int getMode() {
		int mode = 0;
		mode = modeIntro;
		return mode;
	}
	
	/**
	 * Each branch makes only its own content block visible; the other blocks keep the visibility
	 * set in the layout.
	 */
	private void showMode() {
		int mode = getMode();
		
		if (mode == modeIntro) {
			showModeIntro();
		} else if (mode == modePressKey) {
			showModePressKey();
		} else if (mode == modeStepC) {
			showModeStepC();
		} else if (mode == modeStepD) {
			showModeStepD();
		} else if (mode == modeStepE) {
			showModeStepE();
		} else if (mode == modeStepF) {
			showModeStepF();
		} else if (mode == modeStepG) {
			showModeStepG();
		} else if (mode == modeStepH) {
			showModeStepH();
		}
	}
	


	private void showModeIntro() {
		// A missing skin background falls back to plain white.
		Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
		if (drawable == null) {
			rootView.setBackgroundColor(Color.WHITE);
		} else {
			rootView.setBackgroundDrawable(drawable);
		}
		
		TextView wpsHint = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
		// The hint, the content block and the animation are set up only when the intro hint view
		// exists in the layout.
		if (wpsHint != null) {
			wpsHint.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
			
			contentBox.findViewById(R.id.vcontent_layout_modeA).setVisibility(View.VISIBLE);
			
			ImageView imageview = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxa);
			imageview.setVisibility(View.VISIBLE);
			
			// setOneShot(false) makes the WPS animation loop until stopped; the drawable is kept
			// in loadingAnim.
			loadingAnim = WpsAnimationUtil.getWpsAnimation();
			if (loadingAnim != null && imageview != null) {
				imageview.setImageDrawable(loadingAnim);
				loadingAnim.setOneShot(false);
				loadingAnim.start();
			}
		}
	}
	
	private void showModePressKey() {
		contentBox.findViewById(R.id.vcontent_layout_modeB).setVisibility(View.VISIBLE);
		
		// Replaces the top image that applyBackgrounds set with the first WPS tip drawable, when
		// both are present.
		ImageView topLayout = (ImageView) rootView.findViewById(R.id.vezlink_wps_topb);
		Drawable wpsTopbBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
		if (topLayout != null && wpsTopbBg != null) {
			topLayout.setBackground(wpsTopbBg);
		}
		
		TextView wpsHint = (TextView) contentBox.findViewById(R.id.txt_press_wps);
		
		if (wpsHint != null) {
			wpsHint.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}
		
		Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
		if (drawable == null) {
			rootView.setBackgroundColor(Color.WHITE);
		} else {
			rootView.setBackgroundDrawable(drawable);
		}
	}
	
	private void showModeStepC() {
		contentBox.findViewById(R.id.vcontent_layout_modeC).setVisibility(View.VISIBLE);
		
		TextView wpsHint = (TextView) contentBox.findViewById(R.id.vezlink_wps_hintc);
		if (wpsHint != null) {
			wpsHint.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}
		
		// Unlike the intro block there is no white fallback; setBackgroundDrawable with null
		// clears the root background.
		Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(drawable);
	}

	private void showModeStepD() {
		contentBox.findViewById(R.id.vcontent_layout_modeD).setVisibility(View.VISIBLE);
		
		Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
		
		// Two layers: the second tip drawable goes behind boxd and the first tip drawable onto the
		// front image, each applied only if found.
		ImageView wpsBD = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd);
		Drawable wpsBdBackground = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_wpstips_002");
		
		ImageView frontImageView = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxd_front);
		Drawable frontDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
		
		if (wpsBD != null && wpsBdBackground != null) {
			wpsBD.setBackground(wpsBdBackground);
		}
		
		if (frontDrawable != null && frontImageView != null) {
			frontImageView.setBackground(frontDrawable);
		}
		
		if (drawable == null) {
			rootView.setBackgroundColor(Color.WHITE);
		} else {
			rootView.setBackgroundDrawable(drawable);
		}
	}
	
	private void showModeStepE() {
		contentBox.findViewById(R.id.vcontent_layout_modeE).setVisibility(View.VISIBLE);
		
		ImageView tipView = (ImageView) rootView.findViewById(R.id.vezlink_wps_boxe);
		// Reuses the first tip drawable as the background of boxe, applied only when both view and
		// drawable exist.
		Drawable tipDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
		if (tipView != null && tipDrawable != null) {
			tipView.setBackground(tipDrawable);
		}
		
		TextView wpsHint = (TextView) contentBox.findViewById(R.id.vezlink_wps_hinte);
		if (wpsHint != null) {
			wpsHint.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}
		
		// This button lives inside block E and is separate from the shared navigation buttons
		// wired by setupNavButtons.
		Button nextButton = (Button) contentBox.findViewById(R.id.vezlink_wps_nexte);
		if (nextButton != null) {
			nextButton.setText(SkinHelper.lookupString("adddevice_Next"));
		}
		
		Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(drawable);
	}
	
	private void showModeStepF() {
		View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeF);
		contentLayout.setVisibility(View.VISIBLE);
		
		// Block F shows the global logo, a divider line and a device switch animation; these views
		// are used without null checks, so the layout must contain all of them.
		Drawable logoDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_logo");
		
		ImageView logoView = (ImageView) contentLayout.findViewById(R.id.vezlink_wps_logof);

		logoView.setImageDrawable(logoDrawable);
		
		ImageView v = (ImageView)contentLayout.findViewById(R.id.vezlink_wps_boxf);
		// The animation starts only when the skin supplies it; otherwise boxf keeps its layout
		// background.
		AnimationDrawable deviceSwitchDrawable = (AnimationDrawable) SkinHelper.getDrawableByName(WAApplication.instance, 0, "anim_device_switch");
        if(deviceSwitchDrawable != null)
        {
        	v.setBackgroundDrawable(deviceSwitchDrawable);
        	deviceSwitchDrawable.start();
        }
        
		Drawable lineDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_line");
		((ImageView) contentLayout.findViewById(R.id.vezlink_wps_linef)).setImageDrawable(lineDrawable);

		// The font is loaded from the app assets on each call and applied only to this hint.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
		TextView wpsHint = (TextView) contentLayout.findViewById(R.id.vezlink_wps_hintf);
		
		wpsHint.setText(SkinHelper.lookupString("Press the CONNECT button\n on the back of speaker to\n connect your network"));
		wpsHint.setTypeface(font);
	}
	
	private void showModeStepG() {
		Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_bg");
		if (drawable == null) {
			rootView.setBackgroundColor(Color.WHITE);
		} else {
			rootView.setBackgroundDrawable(drawable);
		}
		
		View contentLayout = contentBox.findViewById(R.id.vcontent_layout_modeG);
		contentLayout.setVisibility(View.VISIBLE);
		
		TextView wpsHint = (TextView) rootView.findViewById(R.id.vezlink_wps_hintg);
		if (wpsHint != null) {
			wpsHint.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}
		
		ImageView v = (ImageView)contentLayout.findViewById(R.id.vezlink_wps_boxg);
        // Block G shows the wifi_load_switch animation, started only when the skin supplies it.
        AnimationDrawable deviceSwitchDrawable = (AnimationDrawable) SkinHelper.getDrawableByName(WAApplication.instance, 0, "wifi_load_switch");
        if(deviceSwitchDrawable != null)
        {
        	v.setBackgroundDrawable(deviceSwitchDrawable);
        	deviceSwitchDrawable.start();
        }
	}
	
	private void showModeStepH() {
		contentBox.findViewById(R.id.vcontent_layout_modeH).setVisibility(View.VISIBLE);
		
		TextView wpsHint = (TextView) contentBox.findViewById(R.id.vezlink_wps_hinth);
		if (wpsHint != null) {
			wpsHint.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
		}
		
		Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
		rootView.setBackgroundDrawable(drawable);
	}
}
