/*
 * Shows the welcome page where the user picks which speaker model to set up, and moves on to the
 * next page of the direct-link flow. Each button stores its model in the shared
 * FragEasyLinkBackBase.linkMode, which the connecting and help pages later read to choose their
 * images. It also registers a broadcast receiver for two Wi-Fi actions for as long as the fragment
 * exists, guarded by a flag so it is never registered or unregistered twice.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

public class FragFabriqDirectDeviceList extends FragDirectLinkBase {

	private View rootView = null;
	
	private TextView titleText = null;
	private TextView setupText = null;
	private TextView descriptionText = null;
	
	private ImageView deviceImage = null;
	
	private Button chorusButton = null;
	private Button riffButton = null;
	
	private Resources resources = WAApplication.instance.getResources();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() must be non-null here, which holds once the fragment is attached during
		// onCreate.
		registerWifiReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver is removed when the view is destroyed, not in onDestroy, so a view rebuilt
		// later runs without it.
		unregisterWifiReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused, but the lookups, texts, listeners and image below are
		// applied again each time, which only resets the same values.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_fabriq_link_select_devmode1, null);
		}
		loadEntries();
		setListeners();
		setupImage();
		return rootView;
	}

	public void loadEntries() {
		titleText = (TextView) rootView.findViewById(R.id.vtxt1);
		setupText = (TextView) rootView.findViewById(R.id.vtxt2);
		descriptionText = (TextView) rootView.findViewById(R.id.vtxt3);
		
		deviceImage = (ImageView) rootView.findViewById(R.id.vimg1);
		
		chorusButton = (Button) rootView.findViewById(R.id.vbtn1);
		riffButton = (Button) rootView.findViewById(R.id.vbtn2);
		
		titleText.setText(SkinHelper.lookupString("WELCOME!"));
		chorusButton.setText(SkinHelper.lookupString("CHORUS"));
		riffButton.setText(SkinHelper.lookupString("RIFF"));
		// The model name is filled in with an empty string, so the sentence reads without a brand.
		setupText.setText(String.format(SkinHelper.lookupString("Let's setup your %s speaker."), ""));
		descriptionText.setText(String.format(SkinHelper.lookupString("Please choose the model of %s speaker you would like to setup."), SkinHelper.lookupString("app_title")));
	}
	
	public void setListeners() {
		chorusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chorus sets linkMode 2 and Riff below sets 1. The connecting and help pages pick
				// their images from these values, so the numbers must stay in step with those
				// pages.
				FragEasyLinkBackBase.linkMode = 2;
				onEntrySelected(0);
				applyEntry(0);
				navigateNext();
			}
		});

		riffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragEasyLinkBackBase.linkMode = 1;
				onEntrySelected(1);
				applyEntry(1);
				navigateNext();
			}
		});
	}

	private void navigateNext() {
		// The activity's showStartPage flag decides whether the start page comes before step 1.
		// The cast assumes the host is LinkDeviceAddActivity.
		if(LinkDeviceAddActivity.showStartPage) {
			FragFabriqDirectStartPage fragment = new FragFabriqDirectStartPage();
			((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
		} else {
			FragFabriqDirectStep1 fragment = new FragFabriqDirectStep1();
			((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
		}
	}

	private boolean receiverRegistered = false;

	private void registerWifiReceiver() {
		// The flag makes repeated calls harmless, and unregisterWifiReceiver clears it so the pair
		// can run again.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			// The action strings are matched exactly, including their spacing, by the receiver
			// below, so senders must use the same text.
			filter.addAction("wifi  connected");
			filter.addAction("wifi disconnected");
			getActivity().registerReceiver(wifiReceiver, filter);
			receiverRegistered = true;
		}
	}

	private void unregisterWifiReceiver() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(wifiReceiver);
			receiverRegistered = false;
		}
	}

	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();

			if (strAction.equals("wifi  connected")) {
			} else if (strAction.equals("wifi disconnected")) {

			}
		}
	};

	/**
	 * The override has an empty body, so the base class's goBack does not run from this page.
	 */
	@Override
	public void goBack() {
		
	}
	
	public void setupImage() {
		loadDeviceBitmap();
	}
	
	private void loadDeviceBitmap() {
		// The bitmap is first looked up in the application's cache under its resource name. On a
		// miss it is decoded from the raw drawable and cached for later pages.
		Bitmap bitmap = WAApplication.instance.getBitmap("deviceaddflow_selectdevice_001");
		
		if (bitmap == null) {
			bitmap = BitmapUtils.decodeRawBitmap(
					WAApplication.instance.getResources(),
					ResourceHelper.getDrawableId("deviceaddflow_selectdevice_001"));

			WAApplication.instance.cacheBitmap("deviceaddflow_selectdevice_001", bitmap);
		}

		if (bitmap != null) {
			deviceImage.setImageBitmap(bitmap);
		} else {
			// If the image can't be found or decoded, the view gets a transparent background
			// instead of showing nothing specific.
			deviceImage.setBackgroundColor(resources.getColor(R.color.transparent));
		}
	}

}
