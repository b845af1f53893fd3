/*
 * Shows the help page for when a speaker is not found: steps to charge it and power it on, an
 * image for the chosen model, and a button that returns to the device search step. The model image
 * depends on FragEasyLinkBackBase.linkMode, which the device list page sets, and is shared through
 * the application's bitmap cache. When the fragment is destroyed, both possible model images are
 * dropped from that cache.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

public class FragFabriqDirectHelp extends FragEasyLinkBackBase {
	private View rootView = null;
	private ImageView imageStep1 = null;
	private ImageView imageStep2 = null;
	private ImageView imageStep3 = null;
	private ImageView resultImage = null;
	private Button searchAgainButton = null;
	TextView chargeTitle;
	TextView chargeHintText;
	TextView powerOnText;
	TextView pressHoldText;

	private Resources resources = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused, while views, texts, listeners and images are set again on
		// each creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_help, null);
		}
		initViews();
		setListeners();
		initContent();
		return rootView;
	}

	public void initViews(){
		// Resources are read here rather than when the field is declared, so loadImages can use
		// them for its fallback color.
		resources = WAApplication.instance.getResources();
		
		imageStep1 = (ImageView) rootView.findViewById(R.id.vimg1);
		imageStep2 = (ImageView) rootView.findViewById(R.id.vimg2);
		imageStep3 = (ImageView) rootView.findViewById(R.id.vimg3);
		resultImage = (ImageView) rootView.findViewById(R.id.vimg4);
		
		searchAgainButton = (Button) rootView.findViewById(R.id.vbtn1);
		
		chargeTitle = (TextView) rootView.findViewById(R.id.vtxt1);
		chargeHintText = (TextView) rootView.findViewById(R.id.vtxt2);
		
		powerOnText = (TextView) rootView.findViewById(R.id.vtxt3);
		pressHoldText = (TextView) rootView.findViewById(R.id.vtxt4);
		
		// Each text view is checked because findViewById returns null when the layout has no such
		// id; the page then skips that text.
		if(chargeTitle != null) {
			chargeTitle.setText(SkinHelper.lookupString("CHARGE YOUR \n SPEAKER"));
		}
		if(chargeHintText != null) {
			chargeHintText.setText(SkinHelper.lookupString("if necessary plug in your speaker to charge it up."));
		}
		if(powerOnText != null) {
			powerOnText.setText(SkinHelper.lookupString("POWER ON"));
		}
		if(pressHoldText != null) {
			pressHoldText.setText(SkinHelper.lookupString("Press and hold the power button for 3 seconds until you see the light begin to flash."));
		}
		
		searchAgainButton.setText(SkinHelper.lookupString("SEARCH AGAIN"));
	}
	
	public void setListeners(){
		searchAgainButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
			}
		});
	}
	
	public void initContent() {
		loadImages();
	}

	@Override
	public void onBack() {
		if (getActivity() == null)
			return;
	}

	
	private void loadImages() {
		if(rootView == null) {
			return;
		}
		
		Drawable drawable = SkinHelper.getDrawableByName(
				WAApplication.instance, 0, "launchflow_help_fabriq_003");

		// Without the step image the view gets a transparent background rather than keeping an old
		// drawable.
		if (drawable != null) {
			imageStep2.setImageDrawable(drawable);

		} else {
			imageStep2.setBackgroundColor(resources
					.getColor(R.color.transparent));
		}
		
		Bitmap bitmap = null;
		// linkMode 1 (Riff) uses the _004 image and 2 (Chorus) uses _004_1. Any other value leaves
		// bitmap null, which falls through to the transparent background below.
		if(FragEasyLinkBackBase.linkMode == 1) {			
			bitmap = WAApplication.instance.getBitmap("launchflow_help_fabriq_004");
			// Both branches look in the application cache first and decode and cache on a miss, so
			// later visits reuse the decoded image.
			if (bitmap == null) {
				bitmap = BitmapUtils.decodeRawBitmap(
						WAApplication.instance.getResources(),
						ResourceHelper.getDrawableId("launchflow_help_fabriq_004"));

				WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004", bitmap);
			}
		} else if(FragEasyLinkBackBase.linkMode == 2) {
			bitmap = WAApplication.instance.getBitmap("launchflow_help_fabriq_004_1");
			if (bitmap == null) {
				bitmap = BitmapUtils.decodeRawBitmap(
						WAApplication.instance.getResources(),
						ResourceHelper.getDrawableId("launchflow_help_fabriq_004_1"));

				WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004_1", bitmap);
			}	
		}
		
		if (bitmap != null) {
			resultImage.setImageBitmap(bitmap);
		} else {
			resultImage.setBackgroundColor(resources.getColor(R.color.transparent));
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both model images are removed whichever one was shown, so they are decoded again the
		// next time the help page loads.
		WAApplication.instance.removeBitmap("launchflow_help_fabriq_004");
		WAApplication.instance.removeBitmap("launchflow_help_fabriq_004_1");
	}
}
