/*
 * Shows a notice that the speaker must be charged or plugged in and switched on, with a
 * highlighted note about the blinking wifi light, before the user picks a speaker. Back either
 * closes the add flow or returns to device search, depending on
 * LinkDeviceAddActivity.fromLinkLoader; Next opens FragEasySelectSpeaker.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyPoweredSpeakerNotice extends FragEasyLinkBackBase {

	private TextView speakerNotice;
	private ImageView speakerIcon;

	TextView titleLabel,bodyLabel;
	View rootView;
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The layout is inflated once and cached; later calls rebind the same view.
			if (rootView == null) {
				rootView = inflater.inflate(
						R.layout.frag_link_powered_speaker_notice, null);
			}
			bindViews();
			initListeners();
			initData();
			
			setupNavButtons(rootView);
			return rootView;
		}
	
		public void bindViews() {
			speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);
			speakerNotice = (TextView) rootView.findViewById(R.id.tv_speaker_notice);
			titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);
			// Title and body are filled only when the layout has those views, while speakerIcon
			// and speakerNotice are used without checks.
			if(null != titleLabel)
			{
				titleLabel.setText(SkinHelper.lookupString("POWERING THE SPEAKER"));
			}
	
			bodyLabel = (TextView) rootView.findViewById(R.id.tv_label2);
			if(null != bodyLabel){
			bodyLabel.setText(SkinHelper.lookupString("Ensure the speaker that you'd like to setup is fully charged or plugged into a power outlet. Turn on the speaker by pressing the power button"));
		}
		
		

			Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_002_varo");
			speakerIcon.setBackgroundDrawable(drawable);
	
			// Html.fromHtml joins three looked-up strings: a line break after the first, the wifi
			// light phrase in colour #01d5ed, and a non-breaking space before the last part.
			speakerNotice.setText(Html.fromHtml(SkinHelper
					.lookupString("Once you turn the speaker on, the ")
					+ "<br/>" + "<font color=\"#01d5ed\">"
					+ SkinHelper.lookupString("blue Wifi indicator light")
					+ "</font>" + "&nbsp;"
					+ SkinHelper.lookupString("will blink on the front of the VARO Speaker.")));
	
			setPrevText(rootView, SkinHelper.lookupString("adddevice_BACK").toUpperCase());
			setNextText(rootView, SkinHelper.lookupString("adddevice_Next").toUpperCase());
			setPrevVisible(rootView, true);
			// Both navigation buttons show uppercased labels, and the header title is hidden on
			// this page.
			setTitleShown(rootView, false);
			setNextVisible(rootView, true);
		}
	
		public void initListeners() {
		}
	
		public void initData() {
			initHints();
		}
	
		private void initHints() {
	
		}
		
		@Override
		public void goBack() {
			super.goBack();
			// getActivity() returns null once the fragment is detached, so both handlers then do
			// nothing.
			if(getActivity() != null){
				// fromLinkLoader is a static flag on the activity; when it is false the whole add
				// activity is finished.
				if(!LinkDeviceAddActivity.fromLinkLoader){
					getActivity().finish();
				}else{
					((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
				}
			}
		}
	
		@Override
		public void goNext() {
			super.goNext();
			if (getActivity() != null) {
				FragEasySelectSpeaker frag = new FragEasySelectSpeaker();
				((LinkDeviceAddActivity) getActivity()).replaceFragment(frag,true);
			}
		}
	}
