/*
 * Asks the user to confirm the phone is on 2.4G Wi-Fi before direct linking, then hands control
 * on. loadEntries fills the texts and picture from the skin, sets an upper-case toolbar title and
 * hides the toolbar's next button. The page's own next button either calls a supplied next
 * listener or asks LinkDeviceAddActivity for the device-list step. Back goes to a supplied prev
 * listener when there is one; otherwise it finishes the activity, unless the flow came from the
 * link loader.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.edge;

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
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

public class FragDirect2_4G extends FragDirectLinkBase{

	private View rootView = null;
	
	private Button nextButton = null;
	TextView titleText, subtitleText;
	ImageView imageView;
	/**
	 * Resolved from the application instance when the fragment object is constructed; applyStyle
	 * uses it for the button drawable.
	 */
	Resources resources = WAApplication.instance.getResources();
	
	public FragDirect2_4G() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_direct_2_4g, null);
		}

		loadEntries();
		bindListeners();
		setupUi();

		return rootView;
	}

	public void loadEntries() {
		nextButton = (Button)rootView.findViewById(R.id.vnext);
		titleText = (TextView)rootView.findViewById(R.id.vtxt1);
		subtitleText = (TextView)rootView.findViewById(R.id.vtxt2);
		imageView = (ImageView)rootView.findViewById(R.id.vimg);
		
		nextButton.setText(SkinHelper.lookupString("adddevice_Next"));
		titleText.setText(SkinHelper.lookupString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
		subtitleText.setText(SkinHelper.lookupString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));

		// When the skin has no such drawable, the image keeps its layout background.
		Drawable imgBg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_001");
		if(imgBg != null){
			imageView.setBackgroundDrawable(imgBg);
		}
		String pageTitle = SkinHelper.lookupString("adddevice_Add_Device").toUpperCase();
		setTitleText(rootView, pageTitle);
		setNextVisible(rootView, false);
		
		// The toolbar prev arrow appears only when the flow did not start from the link loader and
		// no prev listener is set; otherwise it is hidden.
		if(!LinkDeviceAddActivity.fromLinkLoader && prevClickListener == null){
			setPrevVisible(rootView, true);
		} else {
			setPrevVisible(rootView, false);
		}
		setTitleShown(rootView, true);
		setupNavButtons(rootView);
	}

	public void bindListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast below needs the host to be a LinkDeviceAddActivity, so a detached
				// fragment or any other host ignores the tap.
				if(getActivity() != null && getActivity() instanceof LinkDeviceAddActivity){
					if(nextClickListener != null){
						nextClickListener.onClick(nextButton);
					} else {
						((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST, false);
					}
				}
			}
		});
	}
	
	public void setupUi() {
		applyStyle();
	}
	
	public void applyStyle() {
		applyTheme(rootView);
		
		Drawable background = resources.getDrawable(R.drawable.btn_background);
		Drawable btnBkg = SkinHelper.mutateDrawable(background);
		// The button background is tinted with the theme's normal and pressed colours; if no
		// colour list comes back, the untinted copy is set.
		ColorStateList clrState = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if(clrState != null) {
			btnBkg = SkinHelper.tintDrawableWithList(btnBkg, clrState);
		}
		if(background != null) {
			if(nextButton != null) {
				nextButton.setBackground(btnBkg);
				nextButton.setTextColor(ThemeColors.buttonTextColor);
			}
		}
		
		if(titleText != null) {
			titleText.setTextColor(ThemeColors.contentTextColor);
		}
	}

	private  View.OnClickListener prevClickListener;
	
	private View.OnClickListener nextClickListener;

	@Override
	public void goBack() {
		super.goBack();
		if(prevClickListener != null){
			// The supplied listener receives the toolbar prev view as its source.
			prevClickListener.onClick(rootView.findViewById(R.id.veasy_link_prev));
		} else {
			if(!LinkDeviceAddActivity.fromLinkLoader && getActivity() != null){
				getActivity().finish();
			}
		}
	}
	
}
