/*
 * Reports a failed direct connection and offers retry, cancel and a help link. The main message
 * names the router the phone is on and the speaker network from the selected model, highlights
 * both, and links the Wi-Fi Settings label to the system Wi-Fi screen. The resumed flag ties that
 * link to onResume: after the user returns from settings, a phone that is now on the speaker
 * network moves the activity to the research step. Back and next are overridden with empty bodies,
 * so the base handling of both does not run here.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectHelp_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import config.ThemeColors;

public class FragFabriqDirectConnectFailed extends FragDirectLinkBase{

	private View rootView = null;

	private TextView messageText, detailText, helpText, retryText, cancelText;
	private ImageView topImage, bottomImage;
	/**
	 * False until the first onResume; the help action resets it so the next resume is again
	 * treated as the first.
	 */
	boolean resumed = false;

	public FragFabriqDirectConnectFailed() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_fabriq_direct_link_failed, null);
		}

		loadEntries();
		bindListeners();
		setupUi();

		// The toolbar is set after the content views: both arrows hidden and the title shown.
		setupNavButtons(rootView);
		setTitleShown(rootView, true);
		
		setPrevVisible(rootView, false);
		setNextVisible(rootView, false);
		
		setTitleText(rootView, SkinHelper.lookupString("CONNECTION FAILED"));
		
		return rootView;
	}

	public void loadEntries() {
		
		topImage = (ImageView)rootView.findViewById(R.id.vimg1);
		bottomImage = (ImageView)rootView.findViewById(R.id.vimg2);
		
		messageText = (TextView)rootView.findViewById(R.id.vtxt1);
		detailText = (TextView)rootView.findViewById(R.id.vtxt2);
		helpText = (TextView)rootView.findViewById(R.id.vtxt_help);
		retryText = (TextView)rootView.findViewById(R.id.tv_retry);
		cancelText = (TextView)rootView.findViewById(R.id.tv_cancel);

		helpText.setTextColor(ThemeColors.linkTextColor);
		helpText.setText(SkinHelper.lookupString("adddevice_Help"));
		helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpText.getPaint().setAntiAlias(true);
		// The help link is styled and bound below but starts invisible, and an invisible view
		// receives no taps.
		helpText.setVisibility(View.INVISIBLE);

		retryText.setText(SkinHelper.lookupString("RETRY"));
		cancelText.setText(SkinHelper.lookupString("CANCEL SETUP"));

		buildMessage();
	}
	
	private void buildMessage() {
		// The speaker network name is read from the hex form of the SSID bytes, and is empty when no model
		// is selected.
		String zoneName = LinkDeviceAddActivity.selectedModel == null ? "" : ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
		// The SSID comes from the current connection with its surrounding quotes removed; the text
		// 0x is swapped for a placeholder name.
		String routerName = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
		if(routerName.equals("0x")) {
			routerName = "unkown";
		}

		String strmsg = SkinHelper.lookupString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g");
		// The format placeholders are filled with the Wi-Fi Settings label first, then the XXXX
		// and YYYY markers are replaced with the router and speaker network names.
		strmsg = String.format(strmsg, SkinHelper.lookupString("adddevice_Wi_Fi_Settings"));
		strmsg = strmsg.replace("XXXX", routerName).replace("YYYY", zoneName);

		// Example: in "...connected to Home and your speaker is connected to Spk..." start1 is
		// where Home begins, start2 is the first Spk after it and start3 is the last Spk. With a
		// single Spk, start2 and start3 are equal and the same range gets two identical spans.
		int start1 = strmsg.indexOf(routerName);
		int start2 = strmsg.indexOf(zoneName, start1);
		int start3 = strmsg.lastIndexOf(zoneName);
		
		String strWifiSettings = SkinHelper.lookupString("adddevice_Wi_Fi_Settings");
		int start4 = strmsg.indexOf(strWifiSettings);
		
		SpannableString spanString = new SpannableString(strmsg);
		
		// A span is added only for an index above 0, so a name that is not found (-1), or is found
		// at the very start of the message, gets no highlight.
		if(start1>0) {
			// The name spans only recolour the text without an underline; their click handlers do
			// nothing.
			spanString.setSpan(new ClickableSpan(){
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.highlightTextColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					
				}
				
			}, start1, start1+routerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if(start2>0) {
			spanString.setSpan(new ClickableSpan(){
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.highlightTextColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					
				}
				
			}, start2, start2+zoneName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		if(start3>0) {
			spanString.setSpan(new ClickableSpan(){
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.highlightTextColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					
				}
				
			}, start3, start3+zoneName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		if(start4>0) {
			spanString.setSpan(new ClickableSpan(){
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.highlightTextColor);
					ds.setUnderlineText(true);
				}

				@Override
				public void onClick(View widget) {
					// Opens the system Wi-Fi settings; on return, onResume checks whether the
					// phone has joined the speaker network.
					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)); 
				}
				
			}, start4, start4+strWifiSettings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		messageText.setText(spanString);
		// A transparent highlight hides the press flash on spans, and LinkMovementMethod is needed
		// for taps on a ClickableSpan to reach its onClick.
		messageText.setHighlightColor(Color.TRANSPARENT);
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
		
		String desc = SkinHelper.lookupString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");
		detailText.setText(desc);
	}

	public void bindListeners() {
		
		helpText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the flag makes the resume after returning from the help page act as a
				// first resume, so it does not run the network check.
				resumed = false;
				AppLogger.log("DIRECT-LINK", "ip:" + WAApplication.instance.tempDevice.IP);
				FragDirectHelp_Android_O step2 = new FragDirectHelp_Android_O();
				((LinkDeviceAddActivity)getActivity()).replaceFragment(step2, true);
			}
		});
		
		retryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					// Retry opens a new FragFabriqDirectStep2 in place of this page.
					FragFabriqDirectStep2 step2 = new FragFabriqDirectStep2();
					((LinkDeviceAddActivity)getActivity()).replaceFragment(step2, true);
				}
			}
		});
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){
					// Cancel leaves through the base class exit path, and only while the fragment
					// is attached.
					exitToSearchOrFinish();
				}
			}
		});
	}
	
	public void setupUi() {
		applyImages();
	}
	
	private void applyImages() {
		
		setStepBackground(rootView, new ColorDrawable(ThemeColors.pageBackgroundColor));

		Drawable failIcon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addfail_fabriq_001");
		if(failIcon != null){
			topImage.setImageDrawable(failIcon);
		} else {
			topImage.setBackgroundColor(Color.TRANSPARENT);
		}
		
		Drawable stepImg = null;
		// linkMode 1 and 2 each pick their own step picture; any other value leaves it null, so
		// the bottom image only gets a transparent background.
		if(FragEasyLinkBackBase.linkMode == 1)
			stepImg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
		else if(FragEasyLinkBackBase.linkMode == 2)
			stepImg = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
		if(stepImg != null){
			bottomImage.setImageDrawable(stepImg);
		} else {
			bottomImage.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	public void goBack() {
	}
	
	@Override
	public void goNext() {
	}

	@Override
	public void onResume() {
		super.onResume();

		if(getActivity() == null) {
			return;
		}
		
		// the first resume only arms the check; later resumes come back from the Wi-Fi settings
		if(!resumed) {
			resumed = true;
			return;
		}
		
		// The check runs only when there is a temp device and a selected model; the speaker SSID
		// is decoded from hex and compared exactly with the current SSID.
		if(WAApplication.instance.tempDevice != null) {
			ApInfo zone = LinkDeviceAddActivity.selectedModel;
			if(zone != null) {
				String zoneName = ByteStringUtils.hexToText(zone.ssid);
				String routerName = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
				// On a match the flow moves to the research step; otherwise only the current
				// network is logged and the page stays.
				if(zoneName.equals(routerName)) {
					AppLogger.log("DIRECT-LINK", " FragFabriqDirectConnectFailed onResume connected to " + zoneName + " ready to research...");
					((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RESEARCH);
				} else {
					AppLogger.log("DIRECT-LINK", " FragFabriqDirectConnectFailed onResume connected to " + routerName);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppLogger.log("DIRECT-LINK", " FragFabriqDirectConnectFailed onDestroyView");
	}
}
