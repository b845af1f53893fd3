/*
 * Shows the failure screen of direct-link setup, with an image, a failure message, a Retry action
 * that returns to the network-connect step and a Cancel action that closes the hosting activity.
 * onCreateView inflates the layout once. It then finds the views, wires the two clicks and paints
 * the theme colours in that order, because each later step reads the view fields that initViews
 * fills.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragDirectLinkFailed extends FragEasyLinkBackBase {
	private Resources resources;

	private View rootView;
	private ImageView failedImage;
	private TextView failedText;
	private TextView retryButton;
	private TextView cancelButton;
	private View stepBottomLayout;

	public FragDirectLinkFailed() {
		resources = null;
		rootView = null;
		failedImage = null;
		failedText = null;
		retryButton = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView across onCreateView calls, so a rebuilt view
		// reuses the same tree instead of inflating a new one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_link_failed, null);
		}
		initViews();
		bindListeners();
		applyTheme();
		setupNavButtons(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initViews() {
		stepBottomLayout = rootView.findViewById(R.id.easy_link_step_btm);
		failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
		failedText = (TextView) rootView.findViewById(R.id.tvfailed);
		retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
		cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);

		retryButton.setText(SkinHelper.lookupString("adddevice_Retry"));
		cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel_setup"));

		// Hides the base-class previous and next controls, which leaves Retry and Cancel as the
		// actions on this screen.
		setPrevVisible(rootView, false);
		setNextVisible(rootView, false);
		setTitleText(rootView, SkinHelper.lookupString("orbitsound_connection_failed"));
	}

	public void bindListeners() {
		// Retry goes back to the connect-network step through the activity's back-stack variant,
		// passing false as its second argument. It then asks FragmentNavigator to refresh that
		// same activity.
		retryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(STEPLINK.LINK_SET_CONNECT_NETWORK, false);
				FragmentNavigator.refresh(FragDirectLinkFailed.this.getActivity());

			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check matters because a click can arrive after the fragment is detached, and
				// getActivity() then returns null.
				if (getActivity() != null)
					getActivity().finish();
			}
		});

	}

	public void applyTheme() {
		applyThemeColors();
	}

	private void applyThemeColors() {
		cancelButton.setTextColor(config.ThemeColors.highlightColor);
		retryButton.setTextColor(config.ThemeColors.buttonTextColor);
		rootView.setBackgroundColor(config.ThemeColors.backgroundColor);
		stepBottomLayout.setBackgroundColor(config.ThemeColors.bottomBarColor);
	}
}
